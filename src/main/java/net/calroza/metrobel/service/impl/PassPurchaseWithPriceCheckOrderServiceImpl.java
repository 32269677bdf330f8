/*
 * Drives a two-step pass purchase against the server: first a price-check order is created and its
 * price returned, then that order is committed with a chosen number of units. Each step builds a
 * JSON command, stores it in a static field and starts an AsyncTask that is handed this singleton.
 * The matching post method reads the stored command, sends it with the saved username and session
 * code, and turns the HTTP status into NotificationCenter events. The commit command needs the
 * orderId delivered by the creation success event, and a dialog click cancels whichever task is
 * running.
 */
package net.calroza.metrobel.service.impl;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.math.BigDecimal;
import java.util.UUID;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.PassPurchaseWithPriceCheckOrderService;
import net.calroza.metrobel.task.CommitPassPurchaseWithPriceCheckOrderTask;
import net.calroza.metrobel.task.CreatePassPriceCheckOrderTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PassPurchaseWithPriceCheckOrderServiceImpl implements PassPurchaseWithPriceCheckOrderService {

    private static final String TAG_LOG = PassPurchaseWithPriceCheckOrderServiceImpl.class.getSimpleName();

    private static final String CREATE_PURCHASE_ORDER_POST_URL = "/createPassPriceCheckOrderFo";
    private static final String COMMIT_PURCHASE_ORDER_POST_URL = "/commitPassPurchaseWithPriceCheckOrderAndUnitsFo";

    private static final int TIMEOUT = 10000;

    /**
     * Commands and tasks live in static fields so the background post methods can read the last
     * command stored by the executeNew methods; only one task of each kind is tracked at a time.
     */
    private static PassPurchaseWithPriceCheckOrderServiceImpl passPurchaseWithPriceCheckOrderService = null;
    private static JSONObject createPassPriceCheckOrderTaskCommand;
    private static CreatePassPriceCheckOrderTask createPassPriceCheckOrderTask;
    private static JSONObject commitPassPurchaseWithPriceCheckOrderTaskCommand;
    private static CommitPassPurchaseWithPriceCheckOrderTask commitPassPurchaseWithPriceCheckOrderTask;
    private static UserCredentialsDAO userCredentialsDAO;
    private static SettingsDAO settingsDAO;
    private static DataManager dataManager;
    
    /**
     * Lazily creates the singleton and, only on that first call, looks up the DAO and data manager
     * singletons that the post methods depend on; later calls return the same instance.
     */
    public static PassPurchaseWithPriceCheckOrderService instance(){
        if(passPurchaseWithPriceCheckOrderService==null){
            passPurchaseWithPriceCheckOrderService = new PassPurchaseWithPriceCheckOrderServiceImpl();
            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
            dataManager = DataManagerImpl.instance();
        }
        return passPurchaseWithPriceCheckOrderService;
    }

    private PassPurchaseWithPriceCheckOrderServiceImpl(){

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(isRunningCreatePassPriceCheckOrderTask()){
            createPassPriceCheckOrderTask.cancel(true);
        }
        if(isRunningCommitPassPurchaseWithPriceCheckOrderTask()){
            commitPassPurchaseWithPriceCheckOrderTask.cancel(true);
        }
        dialog.cancel();
    }

    @Override
    public JSONObject createPassPriceCheckOrderTaskCommand(Long idUserFo, Long idPassType, String line, String direction, String originStop, String destinationStop) throws JSONException {
        JSONObject commandJson = new JSONObject();
        commandJson.put("idUserFo", idUserFo);
        commandJson.put("idPassType", idPassType);
        commandJson.put("line", line);
        commandJson.put("direction", Integer.parseInt(direction));
        commandJson.put("originStop", originStop);
        commandJson.put("destinationStop", destinationStop);
        // A fresh random UUID on each call identifies the order, so building the command twice
        // yields two distinct orderIds.
        commandJson.put("orderId", UUID.randomUUID().toString());

        return commandJson;
    }

    @Override
    public boolean isRunningCreatePassPriceCheckOrderTask() {
        // False when no task was ever started or the last one is pending or finished, so a
        // completed task does not block a new one.
        return createPassPriceCheckOrderTask!=null && createPassPriceCheckOrderTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    @Override
    public void executeNewCreatePassPriceCheckOrderTask(JSONObject createPassPriceCheckOrderTaskCommand) {
        // A call made while a creation task runs is dropped silently, and the stored command is
        // left unchanged.
        if(isRunningCreatePassPriceCheckOrderTask()){
            return;
        }
        // The command must be stored before the task starts because
        // postCreatePassPurchaseOrderRequestTask reads it from this static field rather than
        // taking it as an argument.
        PassPurchaseWithPriceCheckOrderServiceImpl.createPassPriceCheckOrderTaskCommand = createPassPriceCheckOrderTaskCommand;
        createPassPriceCheckOrderTask = new CreatePassPriceCheckOrderTask();
        // Plain execute runs on AsyncTask's default executor, and the task receives this
        // singleton.
        createPassPriceCheckOrderTask.execute(passPurchaseWithPriceCheckOrderService);
    }

    /**
     * Posts the stored creation command and maps the status: 200 publishes the orderId and price,
     * 304 is only logged, 406 publishes the server's error message, 403 and 410 publish the shared
     * forbidden and version events, and any other code publishes the raw body as a connection
     * error.
     */
    public void postCreatePassPurchaseOrderRequestTask() {
        // The endpoint is the configured server URL joined directly to the versioned session path
        // and the creation endpoint.
        String url = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + CREATE_PURCHASE_ORDER_POST_URL;
        String username = userCredentialsDAO.getUsername();
        String usercode = userCredentialsDAO.getSessionCode();

        HttpConnectionResponse httpResponse = HttpConnectionUtils.httpPost(createPassPriceCheckOrderTaskCommand, url, username, usercode, TIMEOUT);

        int responseCode = httpResponse.getResponseCode();
        String responseBody = httpResponse.getResponseBody();

        try {
            if (responseCode == 200) {
                notifyCreationSuccessEvent(responseBody);
                Log.i(TAG_LOG, "HTTP_OK");
            } else if (responseCode == 304) {
                Log.i(TAG_LOG, "HTTP_NOT_MODIFIED");
            } else if (responseCode == 406) {
                String message = HttpConnectionUtils.getErrorMessage(responseBody);
                notifyCreationErrorEvent(message);
                Log.w(TAG_LOG, message);
            } else if(responseCode == 403){
                Log.w(TAG_LOG, "HTTP_FORBIDDEN");
                NotificationCenter.notify("ForbiddenEvent");
            } else if(responseCode == 410){
                Log.w(TAG_LOG, "HTTP_GONE");
                NotificationCenter.notify("VersionNotSupportedEvent");
            }else {
                notifyCreationConnectionErrorEvent(responseBody);
            }
        } catch (JSONException jsonException) {
            notifyCreationConnectionErrorEvent(responseBody);
            Log.e(TAG_LOG, jsonException.getMessage());
        }
    }

    private void notifyCreationSuccessEvent(String body) throws JSONException {
        // A missing orderId or passPrice, or a non-numeric price, throws JSONException, which the
        // caller turns into a connection-error event.
        JSONObject responseBody = new JSONObject(body);
        String orderId = responseBody.getString("orderId");
        // BigDecimal.valueOf followed by doubleValue gives back the same double as read; for
        // example 2.5 stays 2.5.
        Double quantity = BigDecimal.valueOf(responseBody.getDouble("passPrice")).doubleValue();

        NotificationCenter.notify("CreatePassPriceCheckOrderSuccessEvent", orderId, quantity);
    }

    private void notifyCreationErrorEvent(String message) {
        NotificationCenter.notify("CreatePassPriceCheckOrderErrorEvent", message);
    }

    private void notifyCreationConnectionErrorEvent(String body) {
        NotificationCenter.notify("CreatePassPriceCheckOrderConnectionErrorEvent", body);
    }

    @Override
    public JSONObject createCommitPassPurchaseWithPriceCheckOrderCommand(Long idUserFo, Long idPassType, String orderId, String units) throws JSONException {
        JSONObject commandJson = new JSONObject();
        commandJson.put("idUserFo", idUserFo);
        commandJson.put("idPassType", idPassType);
        commandJson.put("orderId", orderId);
        commandJson.put("commitId", UUID.randomUUID().toString());
        commandJson.put("units", units);

        return commandJson;
    }

    @Override
    public boolean isRunningCommitPassPurchaseWithPriceCheckOrderTask() {
        return commitPassPurchaseWithPriceCheckOrderTask!=null && commitPassPurchaseWithPriceCheckOrderTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    @Override
    public void executeNewCommitPassPurchaseWithPriceCheckOrderTask(JSONObject commitPurchaseWithPriceCheckOrderTaskCommand) {
        // As with creation, a call during a running commit task is ignored and the earlier command
        // is kept.
        if(isRunningCommitPassPurchaseWithPriceCheckOrderTask()){
            return;
        }
        PassPurchaseWithPriceCheckOrderServiceImpl.commitPassPurchaseWithPriceCheckOrderTaskCommand = commitPurchaseWithPriceCheckOrderTaskCommand;
        commitPassPurchaseWithPriceCheckOrderTask = new CommitPassPurchaseWithPriceCheckOrderTask();
        commitPassPurchaseWithPriceCheckOrderTask.execute(passPurchaseWithPriceCheckOrderService);
    }

    /**
     * Uses the same status mapping as the creation post, except that a 200 publishes the server's
     * success message and then invalidates the data manager's stats pass-types cache.
     */
    public void postCommitPassPurchaseWithPriceCheckOrderRequestTask() {
        String url = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + COMMIT_PURCHASE_ORDER_POST_URL;
        String username = userCredentialsDAO.getUsername();
        String usercode = userCredentialsDAO.getSessionCode();

        HttpConnectionResponse httpResponse = HttpConnectionUtils.httpPost(commitPassPurchaseWithPriceCheckOrderTaskCommand, url, username, usercode, TIMEOUT);

        int responseCode = httpResponse.getResponseCode();
        String responseBody = httpResponse.getResponseBody();

        try {
            if (responseCode == 200) {
                String message = HttpConnectionUtils.getSuccessMessage(responseBody);
                notifyCommitSuccessEvent(message);
                // Runs only on 200 and after the success event is published, so failed or
                // unmodified commits leave the cache as it was.
                invalidateStatsPassTypesDataCache();
                Log.i(TAG_LOG, message);
            } else if (responseCode == 304) {
                Log.i(TAG_LOG, "HTTP_NOT_MODIFIED");
            } else if (responseCode == 406) {
                String message = HttpConnectionUtils.getErrorMessage(responseBody);
                notifyCommitErrorEvent(message);
                Log.w(TAG_LOG, message);
            } else if(responseCode == 403){
                Log.w(TAG_LOG, "HTTP_FORBIDDEN");
                NotificationCenter.notify("ForbiddenEvent");
            } else if(responseCode == 410){
                Log.w(TAG_LOG, "HTTP_GONE");
                NotificationCenter.notify("VersionNotSupportedEvent");
            }else {
                notifyCommitConnectionErrorEvent(responseBody);
            }
        } catch (JSONException jsonException) {
            notifyCommitConnectionErrorEvent(responseBody);
            Log.e(TAG_LOG, jsonException.getMessage());
        }
    }

    private void notifyCommitSuccessEvent(String message) {
        NotificationCenter.notify("CommitPassPurchaseWithPriceCheckOrderSuccessEvent", message);
    }

    private void notifyCommitErrorEvent(String message) {
        NotificationCenter.notify("CommitPassPurchaseWithPriceCheckOrderErrorEvent", message);
    }

    private void notifyCommitConnectionErrorEvent(String body) {
        NotificationCenter.notify("CommitPassPurchaseWithPriceCheckOrderConnectionErrorEvent", body);
    }

    private void invalidateStatsPassTypesDataCache() {
        dataManager.invalidateStatsPassTypesDataCache();
    }
}
