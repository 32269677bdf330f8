/*
 * Keeps the app's cached server data in step with the backend and turns that cache back into model
 * objects. The executeNew and execute methods start AsyncTasks on the shared thread pool, handing
 * each one this singleton, and refuse to start one while a task of the same kind, or an
 * overlapping one, is still running. The update methods POST the hash of the cached block, then
 * save the returned JSON through the DAO or keep the cache on 304, and announce the outcome as
 * NotificationCenter events. Getters read JSON blocks from the DAO and pass them to converters,
 * falling back to empty lists, default objects or null when a block is absent or unreadable.
 * Receipts, the temporary receipt and the stats antifraud block are stored as strings encrypted by
 * FraudPreventionManager and are decrypted on every read.
 */
package net.calroza.metrobel.data.impl;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.calroza.metrobel.MetrobelActivity;
import net.calroza.metrobel.dao.DataManagerDAO;
import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.DataManagerDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.converter.AdvertisementConverter;
import net.calroza.metrobel.data.converter.LinesStopsMaxRatesConverter;
import net.calroza.metrobel.data.converter.LocationConfigurationConverter;
import net.calroza.metrobel.data.converter.NotificationConverter;
import net.calroza.metrobel.data.converter.PassConverterFactory;
import net.calroza.metrobel.data.converter.PurchasablePassCategoryConverter;
import net.calroza.metrobel.data.converter.PurchasablePassConverter;
import net.calroza.metrobel.data.converter.ReceiptConverter;
import net.calroza.metrobel.data.converter.ReceiptConverterFactory;
import net.calroza.metrobel.data.converter.RewardPointsEntriesConverter;
import net.calroza.metrobel.data.converter.SinglePassCancellationConfigurationConverter;
import net.calroza.metrobel.data.converter.StatsUserNextTripConverter;
import net.calroza.metrobel.data.converter.TadBookingConverter;
import net.calroza.metrobel.data.converter.UserConverter;
import net.calroza.metrobel.data.converter.UserStatsPassTypesConverter;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.Advertisement;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.model.LinesStopsMaxRates;
import net.calroza.metrobel.model.LocationConfiguration;
import net.calroza.metrobel.model.Notification;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.PurchasablePass;
import net.calroza.metrobel.model.PurchasablePassCategory;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.model.RewardPointsEntrie;
import net.calroza.metrobel.model.SinglePassCancellationConfiguration;
import net.calroza.metrobel.model.StatsUserNextTrip;
import net.calroza.metrobel.model.TadBooking;
import net.calroza.metrobel.model.TempReceipt;
import net.calroza.metrobel.model.UpdateMoneyPassResponse;
import net.calroza.metrobel.model.UpdatePassResponse;
import net.calroza.metrobel.model.UpdateReceiptResponse;
import net.calroza.metrobel.model.UpdateRechargeableMoneyPassResponse;
import net.calroza.metrobel.model.UpdateSlideWindowPassResponse;
import net.calroza.metrobel.model.UpdateTempReceiptResponse;
import net.calroza.metrobel.model.UpdateTripPassResponse;
import net.calroza.metrobel.model.User;
import net.calroza.metrobel.model.UserStatsPassTypes;
import net.calroza.metrobel.model.enums.PassTypeEnum;
import net.calroza.metrobel.service.CancellationRequestService;
import net.calroza.metrobel.service.LoginService;
import net.calroza.metrobel.service.impl.CancellationRequestServiceImpl;
import net.calroza.metrobel.service.impl.LoginServiceImpl;
import net.calroza.metrobel.task.StartUpSyncDataManagerTask;
import net.calroza.metrobel.task.UpdateAdvertisementDataManagerTask;
import net.calroza.metrobel.task.UpdateCatalogDataManagerTask;
import net.calroza.metrobel.task.UpdateLinesStopsMaxRatesDataManagerTask;
import net.calroza.metrobel.task.UpdatePersonalAndAdvertisementDataManagerTask;
import net.calroza.metrobel.task.UpdatePersonalDataManagerTask;
import net.calroza.metrobel.task.UpdateStatsPassTypesDataManagerTask;
import net.calroza.metrobel.task.UpdateUserImageDataManagerTask;
import net.calroza.metrobel.utils.DateUtils;
import net.calroza.metrobel.utils.FraudPreventionManager;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton DataManager whose collaborators all sit in static fields filled by instance(). Because
 * the constructor is private, instance() is the only way to get an object, so every instance
 * method runs with those fields already set.
 */
public class DataManagerImpl implements DataManager {

    private static final String TAG_LOG = "DataManagerImpl";

    /**
     * Endpoint suffixes, each appended to the configured server URL plus
     * "/ui/rest/fo/session/v11", either by httpPost or by the update methods that build their URL
     * inline.
     */
    private static final String URL_DOWNLOAD_CATALOG_DATA             = "/downloadCatalogData";
    private static final String URL_DOWNLOAD_PERSONAL_DATA            = "/downloadPersonalData";
    private static final String URL_DOWNLOAD_STATS_PASS_TYPES_DATA    = "/downloadStatsPassTypes";
    private static final String URL_DOWNLOAD_USER_IMAGE_DATA          = "/downloadUserImageData";
    private static final String URL_DOWNLOAD_ADVERTISEMENT_DATA       = "/downloadAdvertisementData";
    private static final String URL_DOWNLOAD_LINES_STOPS_MAX_RATES    = "/downloadLinesStopsMaxRates";

    /**
     * Persistence handles for the cached JSON blocks, the stored username and session code, and
     * the server URL setting.
     */
    private static DataManagerDAO dataManagerDAO;
    private static UserCredentialsDAO userCredentialsDAO;
    private static SettingsDAO settingsDAO;

    /**
     * Source of the session-code check that gates every update method, and of the base JSON body
     * for the personal, catalog, advertisement and user image requests.
     */
    private static LoginService loginService;

    /**
     * Handle of the most recently started task of each kind, or null before the first start; the
     * isRunning helpers read its status to prevent a duplicate start.
     */
    private static UpdatePersonalDataManagerTask updatePersonalDataManagerTask;
    private static UpdateStatsPassTypesDataManagerTask updateStatsPassTypesDataManagerTask;
    private static UpdateCatalogDataManagerTask updateCatalogDataManagerTask;
    private static UpdateAdvertisementDataManagerTask updateAdvertisementDataManagerTask;
    private static UpdateUserImageDataManagerTask updateUserImageDataManagerTask;
    private static UpdatePersonalAndAdvertisementDataManagerTask updatePersonalAndAdvertisementDataManagerTask;
    private static StartUpSyncDataManagerTask startUpSyncDataManagerTask;
    private static UpdateLinesStopsMaxRatesDataManagerTask updateLinesStopsMaxRatesDataManagerTask;

    /**
     * Converters from cached JSON to model objects. Passes and receipts go through factories that
     * pick a converter by the element's "type" value.
     */
    private static PurchasablePassConverter purchasablePassConverter;
    private static PurchasablePassCategoryConverter purchasablePassCategoryConverter;
    private static NotificationConverter notificationConverter;
    private static PassConverterFactory passConverterFactory;
    private static ReceiptConverterFactory receiptConverterFactory;
    private static UserConverter userConverter;
    private static TadBookingConverter tadBookingConverter;
    private static AdvertisementConverter advertisementConverter;
    private static StatsUserNextTripConverter statsUserNextTripConverter;
    private static LocationConfigurationConverter locationConfigurationConverter;
    private static UserStatsPassTypesConverter userStatsPassTypesConverter;
    private static LinesStopsMaxRatesConverter linesStopsMaxRatesConverter;
    private static SinglePassCancellationConfigurationConverter singlePassCancellationConfigurationConverter;
    private static RewardPointsEntriesConverter rewardPointsEntriesConverter;

    /**
     * Consulted by isProcessCancellationActive; while it reports true, most task starters return
     * without doing anything.
     */
    private static CancellationRequestService cancellationRequestService;

    /**
     * The single object returned by instance(). It is also the argument handed to every task and
     * the receiver used in getLastNotification.
     */
    private static DataManagerImpl dataManager;

    /**
     * Timeout in milliseconds (30 seconds) passed to HttpConnectionUtils.httpPost on every request
     * in this class.
     */
    private static final int TIMEOUT_HTTP_POST = 30000;

    private DataManagerImpl() {

    }

    /**
     * The first call creates the object and fetches every DAO, service and converter from its own
     * singleton accessor. Later calls skip the block and return the same object, so the static
     * fields are assigned only once.
     */
    public static DataManager instance() {
        if (dataManager == null) {
            dataManager = new DataManagerImpl();

            dataManagerDAO = DataManagerDAOSharedPreferences.instance();
            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();

            loginService = LoginServiceImpl.instance();
            userConverter = UserConverter.instance();
            tadBookingConverter = TadBookingConverter.instance();

            passConverterFactory = PassConverterFactory.instance();
            receiptConverterFactory = ReceiptConverterFactory.instance();
            purchasablePassConverter = PurchasablePassConverter.instance();
            purchasablePassCategoryConverter = PurchasablePassCategoryConverter.instance();
            notificationConverter = NotificationConverter.instance();
            advertisementConverter = AdvertisementConverter.instance();

            locationConfigurationConverter = LocationConfigurationConverter.instance();
            singlePassCancellationConfigurationConverter = SinglePassCancellationConfigurationConverter.instance();

            cancellationRequestService = CancellationRequestServiceImpl.instance();

            userStatsPassTypesConverter = UserStatsPassTypesConverter.instance();

            statsUserNextTripConverter = StatsUserNextTripConverter.instance();

            rewardPointsEntriesConverter = RewardPointsEntriesConverter.instance();

            linesStopsMaxRatesConverter = LinesStopsMaxRatesConverter.instance();
        }

        return dataManager;
    }

    /**
     * True while the cancellation service reports an active process; the update starters check it
     * first and back off.
     */
    private boolean isProcessCancellationActive() {
        return cancellationRequestService.isProcessCancellationActive();
    }

    /**
     * Null means this kind of task has never been started. Only AsyncTask.Status.RUNNING counts as
     * busy, so a task that is FINISHED, or still PENDING, lets a new one be created. The seven
     * helpers below follow the same rule for their own task fields.
     */
    private boolean isRunningUpdatePersonalDataManagerTask() {
        if (updatePersonalDataManagerTask == null) {
            return false;
        } else {
            return updatePersonalDataManagerTask.getStatus().equals(AsyncTask.Status.RUNNING);
        }
    }

    private boolean isRunningUpdateStatsPassTypesDataManagerTask() {
        if (updateStatsPassTypesDataManagerTask == null) {
            return false;
        } else {
            return updateStatsPassTypesDataManagerTask.getStatus().equals(AsyncTask.Status.RUNNING);
        }
    }

    private boolean isRunningUpdateCatalogDataManagerTask() {
        if (updateCatalogDataManagerTask == null) {
            return false;
        } else {
            return updateCatalogDataManagerTask.getStatus().equals(AsyncTask.Status.RUNNING);
        }
    }

    private boolean isRunningUpdateAdvertisementDataManagerTask() {
        if (updateAdvertisementDataManagerTask == null) {
            return false;
        } else {
            return updateAdvertisementDataManagerTask.getStatus().equals(AsyncTask.Status.RUNNING);
        }
    }

    private boolean isRunningUpdateUserImageDataManagerTask() {
        if (updateUserImageDataManagerTask == null) {
            return false;
        } else {
            return updateUserImageDataManagerTask.getStatus().equals(AsyncTask.Status.RUNNING);
        }
    }

    private boolean isRunningUpdateLinesStopsMaxRatesDataManagerTask() {
        if (updateLinesStopsMaxRatesDataManagerTask == null) {
            return false;
        } else {
            return updateLinesStopsMaxRatesDataManagerTask.getStatus().equals(AsyncTask.Status.RUNNING);
        }
    }

    private boolean isRunningStartUpSyncDataManagerTask() {
        if (startUpSyncDataManagerTask == null) {
            return false;
        } else {
            return startUpSyncDataManagerTask.getStatus().equals(AsyncTask.Status.RUNNING);
        }
    }

    private boolean isRunningUpdatePersonalAndAdvertisementDataManagerTask() {
        if (updatePersonalAndAdvertisementDataManagerTask == null) {
            return false;
        } else {
            return updatePersonalAndAdvertisementDataManagerTask.getStatus().equals(AsyncTask.Status.RUNNING);
        }
    }

    /**
     * Starts a personal data refresh unless a cancellation is active or a task that covers the
     * same work is running. The start-up sync and personal-plus-advertisement tasks are checked as
     * well, because the methods of the same names, startUpSyncData and
     * updatePersonalAndAdvertisementData, both call updatePersonalData.
     */
    @Override
    public void executeNewUpdatePersonalDataManagerTask() {
        if (isProcessCancellationActive()) return;

        if (isRunningUpdatePersonalDataManagerTask()) return;
        if (isRunningStartUpSyncDataManagerTask()) return;
        if (isRunningUpdatePersonalAndAdvertisementDataManagerTask()) return;

        updatePersonalDataManagerTask = new UpdatePersonalDataManagerTask();
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other tasks
        // instead of queuing behind them on AsyncTask's default serial executor.
        updatePersonalDataManagerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataManager);
    }

    /**
     * Blocked by its own running task and by the start-up sync task, since startUpSyncData also
     * calls updateStatsPassTypesData. The personal-plus-advertisement task is not checked here
     * because that method does not refresh stats.
     */
    @Override
    public void executeNewUpdateStatsPassTypesDataManagerTask() {
        if (isProcessCancellationActive()) return;

        if (isRunningUpdateStatsPassTypesDataManagerTask()) return;
        if (isRunningStartUpSyncDataManagerTask()) return;

        updateStatsPassTypesDataManagerTask = new UpdateStatsPassTypesDataManagerTask();
        updateStatsPassTypesDataManagerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataManager);
    }

    /**
     * Only the cancellation state and another running catalog task prevent a new start; no other
     * task refreshes the catalog.
     */
    @Override
    public void executeNewUpdateCatalogDataManagerTask() {
        if (isProcessCancellationActive()) return;

        if (isRunningUpdateCatalogDataManagerTask()) return;

        updateCatalogDataManagerTask = new UpdateCatalogDataManagerTask();
        updateCatalogDataManagerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataManager);
    }

    /**
     * Same gating as the catalog starter. A running personal-plus-advertisement task is not
     * consulted, even though its method also calls updateAdvertisementData.
     */
    @Override
    public void executeNewUpdateAdvertisementDataManagerTask() {
        if (isProcessCancellationActive()) return;

        if (isRunningUpdateAdvertisementDataManagerTask()) return;

        updateAdvertisementDataManagerTask = new UpdateAdvertisementDataManagerTask();
        updateAdvertisementDataManagerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataManager);
    }

    /**
     * Gated only by the cancellation state and a running user image task.
     */
    @Override
    public void executeNewUpdateUserImageDataManagerTask() {
        if (isProcessCancellationActive()) return;

        if (isRunningUpdateUserImageDataManagerTask()) return;

        updateUserImageDataManagerTask = new UpdateUserImageDataManagerTask();
        updateUserImageDataManagerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataManager);
    }

    /**
     * Unlike the starters above, this one does not consult the cancellation state. Only its own
     * running task prevents a new start.
     */
    @Override
    public void executeNewUpdateLinesStopsMaxRatesTask() {
        if (isRunningUpdateLinesStopsMaxRatesDataManagerTask()) return;

        updateLinesStopsMaxRatesDataManagerTask = new UpdateLinesStopsMaxRatesDataManagerTask();
        updateLinesStopsMaxRatesDataManagerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataManager);
    }

    /**
     * Start-up sync ignores the cancellation state and other tasks. While it runs, the personal
     * and stats starters return early instead.
     */
    @Override
    public void executeStartUpSyncDataManagerTask() {
        if (isRunningStartUpSyncDataManagerTask()) return;

        startUpSyncDataManagerTask = new StartUpSyncDataManagerTask();
        startUpSyncDataManagerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataManager);
    }

    /**
     * Guarded only by its own status; its RUNNING state also blocks
     * executeNewUpdatePersonalDataManagerTask.
     */
    @Override
    public void executeUpdatePersonalAndAdvertisementDataManagerTask() {
        if (isRunningUpdatePersonalAndAdvertisementDataManagerTask()) return;

        updatePersonalAndAdvertisementDataManagerTask = new UpdatePersonalAndAdvertisementDataManagerTask();
        updatePersonalAndAdvertisementDataManagerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataManager);
    }

    /**
     * Refreshes the cached personal data. Without a session code it returns at once and sends no
     * event. On 200 it stores the body with its receipts encrypted, records the connection timing
     * and posts DataSetChangeEvent. On 304 it keeps the cache, records the timing and posts
     * DataSetNotModifiedEvent. The other listed codes map to account or version events. A 500
     * response is only logged, and any code not listed produces neither a log line nor an event.
     */
    public void updatePersonalData() {
        boolean existsSessionCode = loginService.existsSessionCode();

        if (!existsSessionCode) return;

        try {
            // Taken before the request so that updateDegradedConnectionData measures the whole
            // round trip, including the time to build the body.
            Date requestTime = new Date();
            Log.i(TAG_LOG, "POST downloadPersonalData");
            // The hash of the cached block is null when nothing is cached. The server can reply
            // 304 when the hash matches its current data.
            HttpConnectionResponse httpConnectionResponse = httpPostPersonalData(getHashPersonalData());

            int code = httpConnectionResponse.getResponseCode();
            String message = httpConnectionResponse.getResponseBody();

            if (code == HttpURLConnection.HTTP_OK) {
                Log.i(TAG_LOG, "HTTP_OK (downloadPersonalData)");
                JSONObject personalDataJSON = new JSONObject(message);

                // The server sends receipts as plain JSON objects. Each one is serialized and
                // encrypted into a string before saving, so the stored "receipts" array holds only
                // encrypted strings, which is what getReceipts, getLastReceipt and insertReceipt
                // expect to read back.
                List<String> encryptedReceipts = encryptReceipts(personalDataJSON.getJSONArray("receipts"));
                JSONArray encryptedJSON = new JSONArray(encryptedReceipts);
                personalDataJSON.put("receipts", encryptedJSON);
                dataManagerDAO.saveUpdatePersonalData(personalDataJSON);

                // Runs after the save, so the threshold it reads through
                // getSinglePassCancellationConfiguration comes from the personal data just stored.
                updateDegradedConnectionData(requestTime, code);

                NotificationCenter.notify("DataSetChangeEvent");
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log.i(TAG_LOG, "HTTP_NOT_MODIFIED (downloadPersonalData)");

                updateDegradedConnectionData(requestTime, code);

                NotificationCenter.notify("DataSetNotModifiedEvent");
            } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                Log.w(TAG_LOG, "HTTP_FORBIDDEN (downloadPersonalData)");
                NotificationCenter.notify("ForbiddenEvent");
            } else if (code == 604) {
                Log.w(TAG_LOG, "UserDisabledException (downloadPersonalData)");
                NotificationCenter.notify("UserDisableEvent");
            } else if (code == 605) {
                Log.w(TAG_LOG, "UserLockedException (downloadPersonalData)");
                NotificationCenter.notify("UserLockedEvent");
            } else if (code == 606) {
                Log.w(TAG_LOG, "UserAccountExpiredException (downloadPersonalData)");
                NotificationCenter.notify("UserAccountExpiredEvent");
            } else if (code == 607) {
                Log.w(TAG_LOG, "UserCredentialsExpiredException (downloadPersonalData)");
                NotificationCenter.notify("UserCredentialsExpiredEvent");
            } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Log.w(TAG_LOG, "HTTP_INTERNAL_ERROR (downloadPersonalData): " + message);
            } else if (code == HttpURLConnection.HTTP_GONE) {
                Log.w(TAG_LOG, "HTTP_GONE (downloadPersonalData)");
                NotificationCenter.notify("VersionNotSupportedEvent");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    @Override
    public void invalidateStatsPassTypesDataCache() {
        dataManagerDAO.invalidateStatsPassTypesDataCache();
    }

    /**
     * Refreshes the stats block. The body is built inline from only the cached hash and the device
     * clock, without the login JSON or the push token. Connection timing is not recorded for this
     * request. Status handling matches updatePersonalData.
     */
    public void updateStatsPassTypesData() {
        boolean existsSessionCode = loginService.existsSessionCode();

        if (!existsSessionCode) return;

        try {
            Log.i(TAG_LOG, "POST downloadStatsPassTypesData");

            // Same base path as httpPost, with the stats suffix appended.
            String url = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_DOWNLOAD_STATS_PASS_TYPES_DATA;
            String username = userCredentialsDAO.getUsername();
            // The session code is sent as the password credential for the request.
            String password = userCredentialsDAO.getSessionCode();

            JSONObject json = new JSONObject();
            json.put("hash", getHashStatsPassTypesData());
            // Device time in milliseconds since the epoch, sent alongside the hash.
            json.put("mobileDateTime", System.currentTimeMillis());

            HttpConnectionResponse httpConnectionResponse = HttpConnectionUtils.httpPost(json, url, username, password, TIMEOUT_HTTP_POST);

            int code = httpConnectionResponse.getResponseCode();
            String message = httpConnectionResponse.getResponseBody();

            if (code == HttpURLConnection.HTTP_OK) {
                Log.i(TAG_LOG, "HTTP_OK (downloadStatsPassTypesData)");
                JSONObject statsPassTypesDataJSON = new JSONObject(message);

                // The "statsAntifraud" object is replaced with its encrypted string before saving;
                // getUserStatsPassTypes decrypts it back into an object on read.
                String encryptedStatsAntifraud = encryptStatsAntifraud(statsPassTypesDataJSON.getJSONObject("statsAntifraud"));
                statsPassTypesDataJSON.put("statsAntifraud", encryptedStatsAntifraud);
                dataManagerDAO.saveUpdateStatsPassTypesData(statsPassTypesDataJSON);

                NotificationCenter.notify("DataSetChangeEvent");
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log.i(TAG_LOG, "HTTP_NOT_MODIFIED (downloadStatsPassTypesData)");
                NotificationCenter.notify("DataSetNotModifiedEvent");
            } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                Log.w(TAG_LOG, "HTTP_FORBIDDEN (downloadStatsPassTypesData)");
                NotificationCenter.notify("ForbiddenEvent");
            } else if (code == 604) {
                Log.w(TAG_LOG, "UserDisabledException (downloadStatsPassTypesData)");
                NotificationCenter.notify("UserDisableEvent");
            } else if (code == 605) {
                Log.w(TAG_LOG, "UserLockedException (downloadStatsPassTypesData)");
                NotificationCenter.notify("UserLockedEvent");
            } else if (code == 606) {
                Log.w(TAG_LOG, "UserAccountExpiredException (downloadStatsPassTypesData)");
                NotificationCenter.notify("UserAccountExpiredEvent");
            } else if (code == 607) {
                Log.w(TAG_LOG, "UserCredentialsExpiredException (downloadStatsPassTypesData)");
                NotificationCenter.notify("UserCredentialsExpiredEvent");
            } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Log.w(TAG_LOG, "HTTP_INTERNAL_ERROR (downloadStatsPassTypesData): " + message);
            } else if (code == HttpURLConnection.HTTP_GONE) {
                Log.w(TAG_LOG, "HTTP_GONE (downloadStatsPassTypesData)");
                NotificationCenter.notify("VersionNotSupportedEvent");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Refreshes the catalog and, unlike the other updates, always ends with
     * CatalogComunicationFinishedEvent. The event is sent on the early exit when there is no
     * session code, and after every outcome of the request, so a listener waiting on it is always
     * released.
     */
    public void updateCatalogData() {
        boolean existsSessionCode = loginService.existsSessionCode();

        if (!existsSessionCode) {
            NotificationCenter.notify("CatalogComunicationFinishedEvent");
            return;
        }

        try {
            Log.i(TAG_LOG, "POST \tdownloadCatalogData");
            // getHashCatalogData returns null unless the cached catalog contains
            // "featuredPurchasablePasses". A catalog cached without that key is therefore
            // requested without a hash.
            HttpConnectionResponse httpConnectionResponse = httpPost(URL_DOWNLOAD_CATALOG_DATA, getHashCatalogData());

            int code = httpConnectionResponse.getResponseCode();
            String message = httpConnectionResponse.getResponseBody();

            if (code == HttpURLConnection.HTTP_OK) {
                Log.i(TAG_LOG, "HTTP_OK (downloadCatalogData)");
                JSONObject catalogDataJSON = new JSONObject(message);
                // The catalog is stored exactly as received, with no encryption step.
                dataManagerDAO.saveUpdateCatalogData(catalogDataJSON);

                NotificationCenter.notify("DataSetChangeEvent");
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log.i(TAG_LOG, "HTTP_NOT_MODIFIED (downloadCatalogData)");
                NotificationCenter.notify("DataSetNotModifiedEvent");
            } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                Log.w(TAG_LOG, "HTTP_FORBIDDEN (downloadCatalogData)");
                NotificationCenter.notify("ForbiddenEvent");
            } else if (code == 604) {
                Log.w(TAG_LOG, "UserDisabledException (downloadCatalogData)");
                NotificationCenter.notify("UserDisableEvent");
            } else if (code == 605) {
                Log.w(TAG_LOG, "UserLockedException (downloadCatalogData)");
                NotificationCenter.notify("UserLockedEvent");
            } else if (code == 606) {
                Log.w(TAG_LOG, "UserAccountExpiredException (downloadCatalogData)");
                NotificationCenter.notify("UserAccountExpiredEvent");
            } else if (code == 607) {
                Log.w(TAG_LOG, "UserCredentialsExpiredException (downloadCatalogData)");
                NotificationCenter.notify("UserCredentialsExpiredEvent");
            } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Log.w(TAG_LOG, "HTTP_INTERNAL_ERROR (downloadCatalogData): " + message);
            } else if (code == HttpURLConnection.HTTP_GONE) {
                Log.w(TAG_LOG, "HTTP_GONE (downloadCatalogData)");
                NotificationCenter.notify("VersionNotSupportedEvent");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        // Reached after both catch blocks as well as after every status branch, because neither
        // catch returns.
        NotificationCenter.notify("CatalogComunicationFinishedEvent");
    }

    /**
     * Refreshes the advertisement block using the shared httpPost body. Status handling matches
     * the other updates, and no finishing event is sent.
     */
    public void updateAdvertisementData() {
        boolean existsSessionCode = loginService.existsSessionCode();

        if (!existsSessionCode) return;

        try {
            Log.i(TAG_LOG, "POST downloadAdvertisementData");
            HttpConnectionResponse httpConnectionResponse = httpPost(URL_DOWNLOAD_ADVERTISEMENT_DATA, getHashAdvertisementData());

            int code = httpConnectionResponse.getResponseCode();
            String message = httpConnectionResponse.getResponseBody();

            if (code == HttpURLConnection.HTTP_OK) {
                Log.i(TAG_LOG, "HTTP_OK (downloadAdvertisementData)");
                JSONObject advertisementDataJSON = new JSONObject(message);
                // Stored as received; getAdvertisements and getHashAdvertisementData read the
                // "advertisements" and "hash" keys from this block.
                dataManagerDAO.saveUpdateAdvertisementData(advertisementDataJSON);

                NotificationCenter.notify("DataSetChangeEvent");
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log.i(TAG_LOG, "HTTP_NOT_MODIFIED (downloadAdvertisementData)");
                NotificationCenter.notify("DataSetNotModifiedEvent");
            } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                Log.w(TAG_LOG, "HTTP_FORBIDDEN (downloadAdvertisementData)");
                NotificationCenter.notify("ForbiddenEvent");
            } else if (code == 604) {
                Log.w(TAG_LOG, "UserDisabledException (downloadAdvertisementData)");
                NotificationCenter.notify("UserDisableEvent");
            } else if (code == 605) {
                Log.w(TAG_LOG, "UserLockedException (downloadAdvertisementData)");
                NotificationCenter.notify("UserLockedEvent");
            } else if (code == 606) {
                Log.w(TAG_LOG, "UserAccountExpiredException (downloadAdvertisementData)");
                NotificationCenter.notify("UserAccountExpiredEvent");
            } else if (code == 607) {
                Log.w(TAG_LOG, "UserCredentialsExpiredException (downloadAdvertisementData)");
                NotificationCenter.notify("UserCredentialsExpiredEvent");
            } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Log.w(TAG_LOG, "HTTP_INTERNAL_ERROR (downloadAdvertisementData): " + message);
            } else if (code == HttpURLConnection.HTTP_GONE) {
                Log.w(TAG_LOG, "HTTP_GONE (downloadAdvertisementData)");
                NotificationCenter.notify("VersionNotSupportedEvent");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Refreshes the cached user image block. It follows the same request, save and event pattern
     * as the advertisement update.
     */
    public void updateUserImageData() {
        boolean existsSessionCode = loginService.existsSessionCode();

        if (!existsSessionCode) return;

        try {
            Log.i(TAG_LOG, "POST downloadUserImageData");
            HttpConnectionResponse httpConnectionResponse = httpPost(URL_DOWNLOAD_USER_IMAGE_DATA, getHashUserImageData());

            int code = httpConnectionResponse.getResponseCode();
            String message = httpConnectionResponse.getResponseBody();

            if (code == HttpURLConnection.HTTP_OK) {
                Log.i(TAG_LOG, "HTTP_OK (downloadUserImageData)");
                JSONObject userImageDataJSON = new JSONObject(message);
                // getUserImageBase64 later reads "userImageBase64" from this saved block.
                dataManagerDAO.saveUpdateUserImageData(userImageDataJSON);

                NotificationCenter.notify("DataSetChangeEvent");
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log.i(TAG_LOG, "HTTP_NOT_MODIFIED (downloadUserImageData)");
                NotificationCenter.notify("DataSetNotModifiedEvent");
            } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                Log.w(TAG_LOG, "HTTP_FORBIDDEN (downloadUserImageData)");
                NotificationCenter.notify("ForbiddenEvent");
            } else if (code == 604) {
                Log.w(TAG_LOG, "UserDisabledException (downloadUserImageData)");
                NotificationCenter.notify("UserDisableEvent");
            } else if (code == 605) {
                Log.w(TAG_LOG, "UserLockedException (downloadUserImageData)");
                NotificationCenter.notify("UserLockedEvent");
            } else if (code == 606) {
                Log.w(TAG_LOG, "UserAccountExpiredException (downloadUserImageData)");
                NotificationCenter.notify("UserAccountExpiredEvent");
            } else if (code == 607) {
                Log.w(TAG_LOG, "UserCredentialsExpiredException (downloadUserImageData)");
                NotificationCenter.notify("UserCredentialsExpiredEvent");
            } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Log.w(TAG_LOG, "HTTP_INTERNAL_ERROR (downloadUserImageData): " + message);
            } else if (code == HttpURLConnection.HTTP_GONE) {
                Log.w(TAG_LOG, "HTTP_GONE (downloadUserImageData)");
                NotificationCenter.notify("VersionNotSupportedEvent");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Refreshes the lines, stops and maximum rates block. The inline body carries only the hash:
     * no device time, login JSON or push token. Status handling matches the other updates.
     */
    public void updateLinesStopsMaxRates() {
        boolean existsSessionCode = loginService.existsSessionCode();

        if (!existsSessionCode) return;

        try {
            Log.i(TAG_LOG, "POST downloadLinesStopsMaxRates");

            String url = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_DOWNLOAD_LINES_STOPS_MAX_RATES;
            String username = userCredentialsDAO.getUsername();
            String password = userCredentialsDAO.getSessionCode();

            JSONObject json = new JSONObject();
            json.put("hash", getHashLinesStopsMaxRatesData());

            HttpConnectionResponse httpConnectionResponse = HttpConnectionUtils.httpPost(json, url, username, password, TIMEOUT_HTTP_POST);

            int code = httpConnectionResponse.getResponseCode();
            String message = httpConnectionResponse.getResponseBody();

            if (code == HttpURLConnection.HTTP_OK) {
                Log.i(TAG_LOG, "HTTP_OK (downloadLinesStopsMaxRates)");
                JSONObject linesStopsMaxRatesJSON = new JSONObject(message);

                // Saved unconverted; getLinesStopsMaxRates converts only its "maxRates" object
                // when read.
                dataManagerDAO.saveUpdateLinesStopsMaxRatesData(linesStopsMaxRatesJSON);

                NotificationCenter.notify("DataSetChangeEvent");
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log.i(TAG_LOG, "HTTP_NOT_MODIFIED (downloadLinesStopsMaxRates)");
                NotificationCenter.notify("DataSetNotModifiedEvent");
            } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                Log.w(TAG_LOG, "HTTP_FORBIDDEN (downloadLinesStopsMaxRates)");
                NotificationCenter.notify("ForbiddenEvent");
            } else if (code == 604) {
                Log.w(TAG_LOG, "UserDisabledException (downloadLinesStopsMaxRates)");
                NotificationCenter.notify("UserDisableEvent");
            } else if (code == 605) {
                Log.w(TAG_LOG, "UserLockedException (downloadLinesStopsMaxRates)");
                NotificationCenter.notify("UserLockedEvent");
            } else if (code == 606) {
                Log.w(TAG_LOG, "UserAccountExpiredException (downloadLinesStopsMaxRates)");
                NotificationCenter.notify("UserAccountExpiredEvent");
            } else if (code == 607) {
                Log.w(TAG_LOG, "UserCredentialsExpiredException (downloadLinesStopsMaxRates)");
                NotificationCenter.notify("UserCredentialsExpiredEvent");
            } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Log.w(TAG_LOG, "HTTP_INTERNAL_ERROR (downloadLinesStopsMaxRates): " + message);
            } else if (code == HttpURLConnection.HTTP_GONE) {
                Log.w(TAG_LOG, "HTTP_GONE (downloadLinesStopsMaxRates)");
                NotificationCenter.notify("VersionNotSupportedEvent");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Runs three refreshes one after another on the calling thread: personal data, then stats,
     * then lines, stops and rates. Each one returns on its own when there is no session code.
     * StartUpSyncFinishedEvent is sent regardless of how the individual steps ended.
     */
    public void startUpSyncData() {
        Log.i(TAG_LOG, "startUpSyncData started");

        updatePersonalData();

        updateStatsPassTypesData();

        updateLinesStopsMaxRates();

        Log.i(TAG_LOG, "startUpSyncData finished");

        NotificationCenter.notify("StartUpSyncFinishedEvent");
    }

    /**
     * Runs the personal refresh and then the advertisement refresh on the calling thread. No
     * combined finishing event is sent; each step posts its own events.
     */
    public void updatePersonalAndAdvertisementData() {
        updatePersonalData();
        updateAdvertisementData();
    }

    /**
     * Builds the personal data request from the login request JSON, adding the push token, the
     * fixed platform string "GCM", the cached hash and the device time. With org.json, putting a
     * null value removes the key, so when nothing is cached the body carries no "hash" at all.
     */
    private HttpConnectionResponse httpPostPersonalData(Integer hash) throws JSONException, PackageManager.NameNotFoundException {
        String url = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_DOWNLOAD_PERSONAL_DATA;
        String username = userCredentialsDAO.getUsername();
        String password = userCredentialsDAO.getSessionCode();

        JSONObject json = loginService.getLoginRequestJSON();
        json.put("notificationToken", MetrobelActivity.getPushNotificationToken());
        json.put("notificationPlatform", "GCM");
        json.put("hash", hash);
        json.put("mobileDateTime", System.currentTimeMillis());

        return HttpConnectionUtils.httpPost(json, url, username, password, TIMEOUT_HTTP_POST);
    }

    /**
     * Shared request for the catalog, advertisement and user image endpoints. The url parameter
     * arrives as a path suffix and is rebuilt into the full URL. The body matches
     * httpPostPersonalData except that no "mobileDateTime" is added.
     */
    private HttpConnectionResponse httpPost(String url, Integer hash) throws JSONException, PackageManager.NameNotFoundException {
        url = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + url;
        String username = userCredentialsDAO.getUsername();
        String password = userCredentialsDAO.getSessionCode();

        JSONObject json = loginService.getLoginRequestJSON();
        json.put("notificationToken", MetrobelActivity.getPushNotificationToken());
        json.put("notificationPlatform", "GCM");
        json.put("hash", hash);

        return HttpConnectionUtils.httpPost(json, url, username, password, TIMEOUT_HTTP_POST);
    }

    /**
     * Encrypts each receipt object into a string, keeping the array order, so an array of three
     * objects yields three strings in the same positions. An empty array yields an empty list. If
     * an element is already a string, getJSONObject throws JSONException, which aborts the whole
     * call.
     */
    private List<String> encryptReceipts(JSONArray receiptsArray) throws JSONException {
        FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();
        List<String> encryptedReceipts = new ArrayList<>(receiptsArray.length());

        for (int i=0;i<receiptsArray.length();i++) {
            JSONObject receiptJSON = receiptsArray.getJSONObject(i);
            String encryptedReceipt = fraudPreventionManager.encrypt(receiptJSON.toString());
            encryptedReceipts.add(encryptedReceipt);
        }

        return encryptedReceipts;
    }

    /**
     * Serializes the stats antifraud object and returns its encrypted string for storage in place
     * of the object.
     */
    private String encryptStatsAntifraud(JSONObject statsAntifraudJSON) {
        FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();

        String encryptedStatsAntifraud = fraudPreventionManager.encrypt(statsAntifraudJSON.toString());
        return encryptedStatsAntifraud;
    }

    /**
     * Has three outcomes: an empty User when no personal data is cached, the converted "user"
     * object when it is, and null when the block cannot be read, for example when "user" is absent
     * or not an object.
     */
    @Override
    public User getUser() {
        User user = new User();
        JSONObject personalDataJSON;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();
            if (personalDataJSON == null) {
                return user;
            }
            user = userConverter.convert(personalDataJSON.getJSONObject("user"));
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            user = null;
        }

        return user;
    }

    /**
     * getJSONObject throws JSONException when "userTad" is absent, JSON null or not an object.
     * That case lands in the catch and yields false. The result is true exactly when the cached
     * personal data holds an object under "userTad".
     */
    @Override
    public boolean isUserTad() {
        boolean isTad = false;
        JSONObject personalDataJSON;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();
            if (personalDataJSON != null) {
                JSONObject tadJSON = personalDataJSON.getJSONObject("userTad");
                if (tadJSON != null) {
                    isTad = true;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            isTad = false;
        }

        return isTad;
    }

    /**
     * Returns the "jwt" string inside "userTad". It is null when no personal data is cached, and
     * null (with an error log) when either key is absent.
     */
    @Override
    public String getTadJwt() {
        String tadJwt = null;
        JSONObject personalDataJSON;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();
            if (personalDataJSON != null) {
                JSONObject tadJSON = personalDataJSON.getJSONObject("userTad");
                if (tadJSON != null) {
                    tadJwt = tadJSON.getString("jwt");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            tadJwt  = null;
        }

        return tadJwt;
    }

    /**
     * Reads the top-level "webBridgeBaseUrl" string from the personal data. It is null when
     * nothing is cached or the key cannot be read.
     */
    @Override
    public String getTadBaseUrl() {
        String tadBaseUrl = null;
        JSONObject personalDataJSON;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();
            if (personalDataJSON != null) {
                tadBaseUrl = personalDataJSON.getString("webBridgeBaseUrl");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, Objects.requireNonNull(e.getMessage()));
            tadBaseUrl  = null;
        }

        return tadBaseUrl;
    }

    /**
     * Bookings come from a DAO block separate from the personal data. The result is an empty list
     * when that block is absent or when "activeTadBookings" cannot be read or converted.
     */
    @Override
    public List<TadBooking> getActiveTadBookings() {
        List<TadBooking> activeTadBookings = new ArrayList<>();
        JSONObject userTadBookingsJSON;
        JSONArray activeTadBookingsJSONArray;

        try {
            userTadBookingsJSON = dataManagerDAO.getUserTadBookings();

            if (userTadBookingsJSON != null) {
                activeTadBookingsJSONArray = userTadBookingsJSON.getJSONArray("activeTadBookings");
                activeTadBookings = tadBookingConverter.convert(activeTadBookingsJSONArray);
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, Objects.requireNonNull(e.getMessage()));
            return new ArrayList<>();
        }

        return activeTadBookings;
    }

    /**
     * Same pattern as getActiveTadBookings, reading the "historyTadBookings" array instead.
     */
    @Override
    public List<TadBooking> getPrevTadBookings() {
        List<TadBooking> prevTadBookings = new ArrayList<>();
        JSONObject userTadBookingsJSON;
        JSONArray prevTadBookingsJSONArray;

        try {
            userTadBookingsJSON = dataManagerDAO.getUserTadBookings();

            if (userTadBookingsJSON != null) {
                prevTadBookingsJSONArray = userTadBookingsJSON.getJSONArray("historyTadBookings");
                prevTadBookings = tadBookingConverter.convert(prevTadBookingsJSONArray);
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, Objects.requireNonNull(e.getMessage()));
            return new ArrayList<>();
        }

        return prevTadBookings;
    }

    /**
     * Returns the "info" string from the bookings block, or an empty string when the block or the
     * key is absent.
     */
    @Override
    public String getTadBookingsInfo() {
        String tadBookingsInfo = "";
        JSONObject userTadBookingsJSON;

        try {
            userTadBookingsJSON = dataManagerDAO.getUserTadBookings();

            if (userTadBookingsJSON != null) {
                tadBookingsInfo = userTadBookingsJSON.getString("info");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            tadBookingsInfo  = "";
        }

        return tadBookingsInfo;
    }

    @Override
    public void invalidateTadBookingsCache() {
        dataManagerDAO.invalidateTadBookingsCache();
    }

    /**
     * Passes are kept as plain JSON inside the personal data. Any failure while reading or
     * converting them returns an empty list rather than a partial one.
     */
    @Override
    public List<Pass> getPasses() {
        List<Pass> passes = new ArrayList<>();
        JSONObject personalDataJSON;
        JSONArray passesJSONArray;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();

            if (personalDataJSON != null) {
                passesJSONArray = personalDataJSON.getJSONArray("passes");
                passes = convertPassesJSONToPasses(passesJSONArray);
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return new ArrayList<>();
        }

        return passes;
    }

    /**
     * Picks a converter for each pass from its "type" string through PassTypeEnum.get and the
     * factory. One unreadable pass makes the whole method throw, so getPasses returns nothing in
     * that case. Receipts are handled differently: an unreadable receipt is skipped.
     */
    private List<Pass> convertPassesJSONToPasses(JSONArray passesJSONArray) throws JSONException {
        List<Pass> passes = new ArrayList<>();

        for (int i=0;i<passesJSONArray.length();i++) {
            JSONObject passJSON = passesJSONArray.getJSONObject(i);
            String typePass = passJSON.getString("type");
            PassTypeEnum typePassEnum = PassTypeEnum.get(typePass);
            passes.add(passConverterFactory.getConverter(typePassEnum).convert(passJSON));
        }

        return passes;
    }

    /**
     * The has() check means a catalog without "featuredPurchasablePasses" silently yields an empty
     * list. Only a malformed array is logged.
     */
    @Override
    public List<PurchasablePass> getFeaturedPurchasablePasses() {
        List<PurchasablePass> featuredPurchasablePasses = new ArrayList<>();
        JSONObject catalogDataJSON;
        JSONArray featuredPurchasablePassesJSONArray;

        try {
            catalogDataJSON = dataManagerDAO.getCatalogData();

            if (catalogDataJSON != null && catalogDataJSON.has("featuredPurchasablePasses")) {
                featuredPurchasablePassesJSONArray = catalogDataJSON.getJSONArray("featuredPurchasablePasses");
                featuredPurchasablePasses = purchasablePassConverter.convert(featuredPurchasablePassesJSONArray);
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return featuredPurchasablePasses;
    }

    /**
     * Unlike the featured list, an absent "purchasablePassCategories" key throws, is logged and
     * leaves the empty default in place.
     */
    @Override
    public List<PurchasablePassCategory> getPurchasablePassCategories() {
        List<PurchasablePassCategory> purchasablePassCategories = new ArrayList<>();
        JSONObject catalogDataJSON;
        JSONArray purchasablePassCategoriesJSONArray;

        try {
            catalogDataJSON = dataManagerDAO.getCatalogData();

            if (catalogDataJSON != null) {
                purchasablePassCategoriesJSONArray = catalogDataJSON.getJSONArray("purchasablePassCategories");
                purchasablePassCategories = purchasablePassCategoryConverter.convert(purchasablePassCategoriesJSONArray);
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return purchasablePassCategories;
    }

    /**
     * Decrypts and converts every stored receipt. Unreadable entries are dropped inside
     * convertReceiptsJSONToReceipts, and only a problem with the "receipts" array itself empties
     * the result.
     */
    @Override
    public List<Receipt> getReceipts() {
        List<Receipt> receipts = new ArrayList<>();
        JSONObject personalDataJSON;
        JSONArray receiptsJSONArray;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();

            if (personalDataJSON != null) {
                receiptsJSONArray = personalDataJSON.getJSONArray("receipts");
                receipts = convertReceiptsJSONToReceipts(receiptsJSONArray);
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return new ArrayList<>();
        }

        return receipts;
    }

    /**
     * Index 0 is the newest receipt because insertReceipt always puts new receipts first. Returns
     * null when nothing is cached, when the array is empty, or when the first entry cannot be read
     * or decrypted into JSON.
     */
    @Override
    public Receipt getLastReceipt() {
        Receipt lastReceipt;
        JSONObject personalDataJSON;
        JSONArray receiptsJSONArray;
        String receiptEncrypted;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();

            if (personalDataJSON == null) {
                return null;
            }

            receiptsJSONArray = personalDataJSON.getJSONArray("receipts");

            if (receiptsJSONArray.length() == 0) {
                return null;
            }

            receiptEncrypted = receiptsJSONArray.getString(0);

            lastReceipt = convertReceiptJSONToReceipt(receiptEncrypted);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            lastReceipt = null;
        }

        return lastReceipt;
    }

    /**
     * The temporary receipt is a single encrypted string stored apart from the personal data. The
     * result is null when none is stored or when it cannot be parsed.
     */
    @Override
    public Receipt getTempReceipt() {
        Receipt temporalReceipt;

        String tempReceiptEncrypted = dataManagerDAO.getTempReceipt();

        if (tempReceiptEncrypted == null) {
            return null;
        }

        temporalReceipt = convertReceiptJSONToReceipt(tempReceiptEncrypted);

        return temporalReceipt;
    }

    @Override
    public void clearTempReceipt() {
        dataManagerDAO.clearTempReceipt();
    }

    /**
     * Linear scan over freshly decrypted receipts that returns the first one whose code equals
     * receiptCode, or null. Every call decrypts and converts the whole list again.
     */
    @Override
    public Receipt findReceiptByCode(String receiptCode) {
        Receipt foundReceipt = null;
        List<Receipt> receipts = getReceipts();

        for (Receipt receipt : receipts) {
            if (receipt.getCode().equals(receiptCode)) {
                foundReceipt = receipt;
                break;
            }
        }

        return foundReceipt;
    }

    /**
     * Each element has its own try block, so a receipt that fails to parse or lacks "type" is
     * dropped and the rest keep their order. For example, with three stored receipts and an
     * unreadable middle one, two are returned.
     */
    private List<Receipt> convertReceiptsJSONToReceipts(JSONArray receiptsJSONArray) {
        List<Receipt> receipts = new ArrayList<>();
        FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();

        for (int i=0;i<receiptsJSONArray.length();i++) {
            try {
                String receiptEncrypted = receiptsJSONArray.getString(i);
                JSONObject receiptJSON = decryptReceipt(fraudPreventionManager, receiptEncrypted);
                String receiptType = receiptJSON.getString("type");
                ReceiptConverter receiptConverter = receiptConverterFactory.getConverter(receiptType);
                Receipt receipt = receiptConverter.convert(receiptJSON);
                receipts.add(receipt);
            } catch (JSONException e) {
                // receipts that cannot be read are skipped
            }
        }

        return receipts;
    }

    /**
     * Decrypts, parses and converts a single receipt using the converter chosen by its "type". Any
     * JSONException turns into a null return.
     */
    private Receipt convertReceiptJSONToReceipt(String receiptEncrypted) {
        Receipt receipt;
        FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();

        try {
            JSONObject receiptJSON = decryptReceipt(fraudPreventionManager, receiptEncrypted);
            String receiptType = receiptJSON.getString("type");
            ReceiptConverter receiptConverter = receiptConverterFactory.getConverter(receiptType);
            receipt = receiptConverter.convert(receiptJSON);
        } catch (JSONException e) {
            receipt = null;
        }

        return receipt;
    }

    /**
     * Decrypts first and then parses. A decrypted text that is not a JSON object throws
     * JSONException, which each caller handles in its own way.
     */
    private JSONObject decryptReceipt(FraudPreventionManager fraudPreventionManager, String receiptEncrypted) throws JSONException{
        String receiptDecrypted = fraudPreventionManager.decrypt(receiptEncrypted);

        JSONObject receiptJSONObject = new JSONObject(receiptDecrypted);

        return receiptJSONObject;
    }

    @Override
    public Date getLastUpdate() {
        return dataManagerDAO.getLastUpdate();
    }

    /**
     * Reads notifications from the personal data in stored order. getLastNotification and
     * isLastNotificationRead treat the first entry as the latest.
     */
    @Override
    public List<Notification> getNotifications() {
        List<Notification> notifications = new ArrayList<>();
        JSONObject personalDataJSON;
        JSONArray notificationsJSONArray;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();

            if (personalDataJSON != null) {
                notificationsJSONArray = personalDataJSON.getJSONArray("notifications");
                notifications = notificationConverter.convert(notificationsJSONArray);
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return new ArrayList<>();
        }

        return notifications;
    }

    /**
     * Any failure while reading or converting "advertisements" gives an empty list.
     */
    @Override
    public List<Advertisement> getAdvertisements() {
        List<Advertisement> advertisements = new ArrayList<>();
        JSONObject advertisementsJSON;
        JSONArray advertisementsJSONArray;

        try {
            advertisementsJSON = dataManagerDAO.getAdvertisementData();
            if (advertisementsJSON != null) {
                advertisementsJSONArray = advertisementsJSON.getJSONArray("advertisements");
                advertisements = advertisementConverter.convert(advertisementsJSONArray);
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return new ArrayList<>();
        }

        return advertisements;
    }

    /**
     * Null when no user image block is cached or when "userImageBase64" cannot be read. The string
     * is returned as stored, not decoded.
     */
    @Override
    public String getUserImageBase64() {
        String userImageBase64S = null;
        JSONObject userImageDataJSON;

        try {
            userImageDataJSON = dataManagerDAO.getUserImageData();

            if (userImageDataJSON != null) {
                userImageBase64S = userImageDataJSON.getString("userImageBase64");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return userImageBase64S;
    }

    /**
     * Converts only the "maxRates" object of the cached block. Returns null when the block is
     * absent or the key cannot be read.
     */
    @Override
    public LinesStopsMaxRates getLinesStopsMaxRates() {
        LinesStopsMaxRates linesStopsMaxRates = null;
        JSONObject linesStopsMaxRatesDataJSON;
        JSONObject maxRatesJSON;

        try {
            linesStopsMaxRatesDataJSON = dataManagerDAO.getLinesStopsMaxRatesData();

            if (linesStopsMaxRatesDataJSON != null) {
                maxRatesJSON = linesStopsMaxRatesDataJSON.getJSONObject("maxRates");
                linesStopsMaxRates = linesStopsMaxRatesConverter.convert(maxRatesJSON);
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return linesStopsMaxRates;
    }

    /**
     * Stores the id that isLastNotificationRead compares against the first notification.
     */
    @Override
    public void saveLastNotificationReadId(Long notificationId) {
        dataManagerDAO.saveLastNotificationReadId(notificationId);
    }

    /**
     * Null when nothing is cached or when "hash" is absent or not an integer. The request builders
     * then drop the key, because org.json removes a key when its value is null.
     */
    private Integer getHashPersonalData() {
        JSONObject personalDataJSON;
        Integer hash = null;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();
            if (personalDataJSON != null) {
                hash = personalDataJSON.getInt("hash");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return hash;
    }

    /**
     * Overwrites the stored hash with 0 and saves the block, so the next personal data request
     * sends 0 instead of the last hash the server supplied.
     */
    @Override
    public void clearHashPersonalData() {
        JSONObject personalDataJSON;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();
            if (personalDataJSON == null) return;
            personalDataJSON.put("hash", 0);
            dataManagerDAO.saveUpdatePersonalData(personalDataJSON);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Stats hash for updateStatsPassTypesData. Null when no stats block is cached or it has no
     * integer "hash".
     */
    private Integer getHashStatsPassTypesData() {
        JSONObject statsPassTypesJSON;
        Integer hash = null;

        try {
            statsPassTypesJSON = dataManagerDAO.getUserStatsPassTypesData();
            if (statsPassTypesJSON != null) {
                hash = statsPassTypesJSON.getInt("hash");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return hash;
    }

    /**
     * Advertisement hash used by updateAdvertisementData, with the same null rules.
     */
    private Integer getHashAdvertisementData() {
        JSONObject advertisementDataJSON;
        Integer hash = null;

        try {
            advertisementDataJSON = dataManagerDAO.getAdvertisementData();
            if (advertisementDataJSON != null) {
                hash = advertisementDataJSON.getInt("hash");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return hash;
    }

    /**
     * User image hash used by updateUserImageData, with the same null rules.
     */
    private Integer getHashUserImageData() {
        JSONObject userImageDataJSON;
        Integer hash = null;

        try {
            userImageDataJSON = dataManagerDAO.getUserImageData();
            if (userImageDataJSON != null) {
                hash = userImageDataJSON.getInt("hash");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return hash;
    }

    /**
     * Hash sent by updateLinesStopsMaxRates; null when nothing is cached.
     */
    private Integer getHashLinesStopsMaxRatesData() {
        JSONObject linesStopsMaxRatesDataJSON;
        Integer hash = null;

        try {
            linesStopsMaxRatesDataJSON = dataManagerDAO.getLinesStopsMaxRatesData();
            if (linesStopsMaxRatesDataJSON != null) {
                hash = linesStopsMaxRatesDataJSON.getInt("hash");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return hash;
    }

    /**
     * Uses the same condition as getFeaturedPurchasablePasses. A cached catalog without
     * "featuredPurchasablePasses" sends no hash, so the request does not reuse that catalog's
     * hash.
     */
    private Integer getHashCatalogData() {
        JSONObject catalogDataJSON;
        Integer hash = null;

        try {
            catalogDataJSON = dataManagerDAO.getCatalogData();
            if (catalogDataJSON != null && catalogDataJSON.has("featuredPurchasablePasses")) {
                hash = catalogDataJSON.getInt("hash");
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return hash;
    }

    /**
     * Goes through the dataManager field rather than this, which refers to the same object.
     * Returns null when the list is empty, including when no personal data is cached.
     */
    @Override
    public Notification getLastNotification() {
        Notification lastNotification = null;
        List<Notification> notifications = dataManager.getNotifications();

        if (notifications.size() > 0) {
            lastNotification = notifications.get(0);
        }

        return lastNotification;
    }

    /**
     * With no notifications the answer is true. With notifications and no stored read id it is
     * false. Otherwise the stored id must equal the first notification's id: a stored 42 against a
     * first id of 42 gives true, and against 43 gives false.
     */
    @Override
    public boolean isLastNotificationRead() {
        boolean lastNotificationRead = true;

        Notification lastNotification = getLastNotification();

        if (lastNotification == null) {
            lastNotificationRead = true;
        } else {
            Long lastNotificationReadId = dataManagerDAO.getLastNotificationReadId();

            if (lastNotificationReadId == null) {
                lastNotificationRead = false;
            } else if (lastNotificationReadId.equals(lastNotification.getId())) {
                lastNotificationRead = true;
            } else {
                lastNotificationRead = false;
            }
        }

        return lastNotificationRead;
    }

    /**
     * Linear scan over freshly converted passes that returns the first pass with a matching id, or
     * null when none matches or the passes cannot be read.
     */
    @Override
    public Pass getPassById(Long idPass) {
        Pass passSelected;
        List<Pass> passes = getPasses();
        passSelected = null;

        for (Pass pass : passes) {
            if (pass.getIdPass().equals(idPass)) {
                passSelected = pass;
                break;
            }
        }

        return passSelected;
    }

    /**
     * Starts from a default LocationConfiguration, which is kept when no personal data is cached
     * or when "locationConfiguration" cannot be read.
     */
    @Override
    public LocationConfiguration getLocationConfiguration() {
        LocationConfiguration locationConfiguration = new LocationConfiguration();
        JSONObject personalDataJSON;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();

            if (personalDataJSON != null) {
                locationConfiguration = locationConfigurationConverter.convert(personalDataJSON.getJSONObject("locationConfiguration"));
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return locationConfiguration;
    }

    /**
     * The null check covers a converter returning null. Otherwise the answer comes from the
     * configuration, or from the default object that getLocationConfiguration falls back to.
     */
    @Override
    public boolean isLocationRequired() {
        LocationConfiguration locationConfiguration = getLocationConfiguration();
        if (locationConfiguration == null) return false;
        return locationConfiguration.isLocationRequired();
    }

    /**
     * Falls back to a default configuration object, as getLocationConfiguration does.
     * updateDegradedConnectionData reads its time threshold from this result.
     */
    @Override
    public SinglePassCancellationConfiguration getSinglePassCancellationConfiguration() {
        SinglePassCancellationConfiguration singlePassCancellationConfiguration = new SinglePassCancellationConfiguration();
        JSONObject personalDataJSON;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();

            if (personalDataJSON != null) {
                singlePassCancellationConfiguration = singlePassCancellationConfigurationConverter.convert(personalDataJSON.getJSONObject("singlePassCancellationConfiguration"));
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return singlePassCancellationConfiguration;
    }

    @Override
    public void clearData() {
        dataManagerDAO.clearData();
    }

    /**
     * Re-encrypts the receipts of the stored personal data, turning each plain receipt object into
     * an encrypted string. If the array already holds strings, encryptReceipts throws, the
     * exception is logged at debug level and the stored data is left unchanged.
     */
    @Override
    public void encryptData() {
        Log.d(TAG_LOG, "Encrypting main data, only the receipts are encrypted.");
        JSONObject data;

        try {
            data = dataManagerDAO.getPersonalData();
            if (data == null) return;

            List<String> receiptsEncrypted = encryptReceipts(data.getJSONArray("receipts"));
            JSONArray newJSONArray = new JSONArray(receiptsEncrypted);
            data.put("receipts", newJSONArray);

            dataManagerDAO.saveUpdatePersonalData(data);
        } catch (JSONException e) {
            Log.d(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Adds a receipt to the front of the stored list only when it is strictly newer than the
     * current first receipt, judged by cancellation time. For example, if the stored newest has
     * time T, a receipt at T minus one minute or at exactly T is ignored, and one at T plus one
     * minute is prepended. Nothing is saved when no personal data is cached.
     */
    @Override
    public void insertReceipt(Receipt receipt) {
        JSONObject receiptJSON;
        JSONObject data;
        JSONArray receiptsJSONArray;

        try {
            String receiptType = receipt.getType();
            ReceiptConverter receiptConverter = receiptConverterFactory.getConverter(receiptType);
            receiptJSON = receiptConverter.convertToJSON(receipt);

            data = dataManagerDAO.getPersonalData();
            if (data == null) return;
            receiptsJSONArray = data.getJSONArray("receipts");

            FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();
            if (receiptsJSONArray.length() > 0) {
                JSONObject lastReceiptJSON = decryptReceipt(fraudPreventionManager, receiptsJSONArray.getString(0));
                // The stored receipt keeps its time as formatted text, which DateUtils.convert
                // parses back into a Date so it can be compared with the new receipt.
                Date lastReceiptCancellationTime = DateUtils.convert(lastReceiptJSON.getString("cancellationTimeFormatted"));

                if ((lastReceiptCancellationTime.after(receipt.getCancellationTime())) || (lastReceiptCancellationTime.equals(receipt.getCancellationTime()))) {
                    return;
                }
            }

            String receiptEncrypted = fraudPreventionManager.encrypt(receiptJSON.toString());

            // To put the new receipt first, a new array is built: the encrypted new receipt at
            // index 0, followed by the existing encrypted strings, copied unchanged in order.
            JSONArray newJSONArray = new JSONArray();
            newJSONArray.put(receiptEncrypted);

            for (int i=0;i<receiptsJSONArray.length();i++) {
                newJSONArray.put(receiptsJSONArray.getString(i));
            }

            data.put("receipts", newJSONArray);

            dataManagerDAO.saveUpdatePersonalData(data);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Turns the TempReceipt into a Receipt through the converter for its type, then serializes and
     * encrypts it. The result replaces whatever temporary receipt was stored before.
     */
    @Override
    public void insertTempReceipt(TempReceipt receipt) {
        JSONObject receiptJSON;
        String tempReceiptType;

        try {
            tempReceiptType = receipt.getType();
            ReceiptConverter receiptConverter = receiptConverterFactory.getConverter(tempReceiptType);
            receiptJSON = receiptConverter.convertToJSON(receiptConverter.convertTempReceipt(receipt));

            FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();
            String tempReceiptEncrypted = fraudPreventionManager.encrypt(receiptJSON.toString());

            dataManagerDAO.saveTempReceipt(tempReceiptEncrypted);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Stores an already built Receipt as the temporary receipt, replacing the previous one.
     * updateTempReceipt calls this to save a status change.
     */
    @Override
    public void insertTempReceipt(Receipt receipt) {
        try {
            String receiptType = receipt.getType();
            ReceiptConverter receiptConverter = receiptConverterFactory.getConverter(receiptType);
            JSONObject receiptJSON = receiptConverter.convertToJSON(receipt);

            FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();
            String receiptEncrypted = fraudPreventionManager.encrypt(receiptJSON.toString());

            dataManagerDAO.saveTempReceipt(receiptEncrypted);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Applies a server update to the cached pass whose "idPass" matches the response: it sets the
     * balance for the money, trips and rechargeable money types, or "expiresFormatted" for slide
     * window. The casts only work when the response object is the subclass that matches its type.
     * Other types leave the pass unchanged, but the data is still saved.
     */
    @Override
    public void updatePass(UpdatePassResponse passResponse) {
        // Checked against the converted passes before the raw JSON is edited. An unknown id
        // returns without touching storage.
        if (!existPassWithIdPass(passResponse.getIdPass())) {
            return;
        }

        JSONObject data;
        JSONArray passesJSONArray;

        try {
            data = dataManagerDAO.getPersonalData();

            if (data == null) {
                return;
            }

            passesJSONArray = data.getJSONArray("passes");

            for (int i=0;i<passesJSONArray.length();i++) {
                JSONObject passJSON = passesJSONArray.getJSONObject(i);
                long idPass = passJSON.getLong("idPass");

                if (idPass == passResponse.getIdPass()) {
                    PassTypeEnum type = passResponse.getType();

                    switch (type) {
                        case MONEY:
                            passJSON.put("balance", ((UpdateMoneyPassResponse) passResponse).getBalance());
                            break;
                        case TRIPS:
                            passJSON.put("balance", ((UpdateTripPassResponse) passResponse).getBalance());
                            break;
                        case RECHARGEABLE_MONEY:
                            passJSON.put("balance", ((UpdateRechargeableMoneyPassResponse) passResponse).getBalance());
                            break;
                        case SLIDE_WINDOW:
                            passJSON.put("expiresFormatted", ((UpdateSlideWindowPassResponse) passResponse).getExpiresFormatted());
                            break;
                        default: break;
                    }
                }
            }

            dataManagerDAO.saveUpdatePersonalData(data);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Rebuilds the receipts array: every entry is decrypted, the one whose "code" matches gets the
     * enum name of the new checkout status and is re-encrypted, and the others are copied as
     * stored. Unlike getReceipts, one undecryptable entry aborts the whole update and nothing is
     * saved. Returns the updated receipt converted back into a model object.
     */
    @Override
    public Receipt updateReceipt(UpdateReceiptResponse updateReceiptResponse) {
        if (!existReceiptWithReceiptNumber(updateReceiptResponse.getReceiptNumber())) {
            return null;
        }

        JSONObject data;
        JSONArray receiptsJSONArray;
        JSONArray encryptedUpdatertReceiptsJSONArray;
        String encryptedUpdatedReceipt = null;

        try {
            data = dataManagerDAO.getPersonalData();

            if (data == null) {
                return null;
            }

            encryptedUpdatertReceiptsJSONArray = new JSONArray();
            receiptsJSONArray = data.getJSONArray("receipts");
            FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();

            for (int i=0;i<receiptsJSONArray.length();i++) {
                JSONObject receiptJSON = decryptReceipt(fraudPreventionManager, receiptsJSONArray.getString(i));
                String number = receiptJSON.getString("code");

                if (number.equals(updateReceiptResponse.getReceiptNumber())) {
                    receiptJSON.put("checkoutStatus", updateReceiptResponse.getCheckoutStatus().name());
                    encryptedUpdatedReceipt = fraudPreventionManager.encrypt(receiptJSON.toString());
                    encryptedUpdatertReceiptsJSONArray.put(encryptedUpdatedReceipt);
                } else {
                    encryptedUpdatertReceiptsJSONArray.put(receiptsJSONArray.getString(i));
                }
            }

            data.put("receipts", encryptedUpdatertReceiptsJSONArray);
            dataManagerDAO.saveUpdatePersonalData(data);

            return convertReceiptJSONToReceipt(encryptedUpdatedReceipt);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return null;
    }

    @Override
    public void updateTempReceipt(UpdateTempReceiptResponse response) {
        // The transaction id is checked here, by decrypting the stored temporary receipt, and
        // again below after decrypting it a second time.
        if (!existTempReceiptWithReceiptNumber(response.getTransactionId())) return;

        try {
            String tempReceiptEncrypted = dataManagerDAO.getTempReceipt();
            if (tempReceiptEncrypted == null) return;

            // The broad Exception catch around this block also covers failures that are not
            // JSON-related, such as a null transaction id. They are only logged.
            Receipt temporalReceipt = convertReceiptJSONToReceipt(tempReceiptEncrypted);

            if (temporalReceipt == null) return;
            if (!temporalReceipt.getTransactionId().equals(response.getTransactionId())) return;

            temporalReceipt.setCheckoutStatus(response.getCheckoutStatus());

            insertTempReceipt(temporalReceipt);
        } catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * getJSONObject returns the nested "user" object itself, so writing "walletBalance" into it
     * changes data directly before the whole block is saved. An absent "user" key throws, is
     * logged, and nothing is saved.
     */
    @Override
    public void updateWalletBalance(Double balance) {
        JSONObject data;
        JSONObject userJSON;

        try {
            data = dataManagerDAO.getPersonalData();

            if (data == null) {
                return;
            }

            userJSON = data.getJSONObject("user");
            userJSON.put("walletBalance", balance);

            dataManagerDAO.saveUpdatePersonalData(data);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    @Override
    public boolean isDegradedConnectionMode() {
        return dataManagerDAO.getDegradedConnectionMode();
    }

    /**
     * Returns the round-trip time that updateDegradedConnectionData saves after a 200 personal
     * data response.
     */
    @Override
    public Long getSyncPersonalDataElapsedTime() {
        return dataManagerDAO.getSyncPersonalDataElapsedTime();
    }

    /**
     * The stored "statsAntifraud" is an encrypted string. It is decrypted and parsed back into an
     * object before conversion, because the converter receives the rebuilt block. Returns null,
     * without logging, when nothing is cached or any step fails.
     */
    @Override
    public UserStatsPassTypes getUserStatsPassTypes() {
        JSONObject statsPassTypesJSON = null;

        try {
            statsPassTypesJSON = dataManagerDAO.getUserStatsPassTypesData();
            if (statsPassTypesJSON == null) {
                return null;
            }
            String encryptedStatsAntifraud = statsPassTypesJSON.getString("statsAntifraud");
            JSONObject statsAntifraudJSON = decryptStatsAntifraud(encryptedStatsAntifraud);
            statsPassTypesJSON.put("statsAntifraud", statsAntifraudJSON);

            UserStatsPassTypes userStatsPassTypes = userStatsPassTypesConverter.convert(statsPassTypesJSON);

            return userStatsPassTypes;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reverses encryptStatsAntifraud: decrypts the string and parses the text as a JSON object.
     */
    private JSONObject decryptStatsAntifraud(String encryptedStatsAntifraud) throws JSONException{
        FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();
        String statsAntifraudDecrypted =  fraudPreventionManager.decrypt(encryptedStatsAntifraud);

        JSONObject statsAntifraudJSONObject = new JSONObject(statsAntifraudDecrypted);

        return statsAntifraudJSONObject;
    }

    /**
     * The has() and isNull() checks mean that an absent key or a JSON null both give null without
     * an exception. Only a value that is present but not an object is logged.
     */
    @Override
    public StatsUserNextTrip getStatsUserNextTrip() {
        JSONObject personalDataJSON;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();

            if (personalDataJSON == null) {
                return null;
            }

            if (personalDataJSON.has("statsUserNextTrip") && !personalDataJSON.isNull("statsUserNextTrip")) {
                return statsUserNextTripConverter.convert(personalDataJSON.getJSONObject("statsUserNextTrip"));
            } else {
                return null;
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return null;
        }
    }

    /**
     * Returns an empty list when no personal data is cached, when "rewardPointsEntries" is absent,
     * or when the array cannot be converted.
     */
    @Override
    public List<RewardPointsEntrie> getRewardPointsEntries() {
        List<RewardPointsEntrie> rewardPointsEntries = new ArrayList<>();
        JSONObject personalDataJSON;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();

            if (personalDataJSON == null) {
                return rewardPointsEntries;
            }

            if (personalDataJSON.has("rewardPointsEntries")) {
                return rewardPointsEntriesConverter.convert(personalDataJSON.getJSONArray("rewardPointsEntries"));
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return rewardPointsEntries;
    }

    /**
     * Takes the actual balance of the first entry, so the order of the entry list decides the
     * result. Returns 0 when there are no entries.
     */
    @Override
    public Long getRewardAccumulatedPoints() {
        Long rewardPoints = Long.valueOf(0L);
        List<RewardPointsEntrie> rewardPointsEntries = getRewardPointsEntries();

        if (rewardPointsEntries.size() > 0) {
            rewardPoints = rewardPointsEntries.get(0).getActualBalance();
        }

        return rewardPoints;
    }

    /**
     * When no personal data is cached, a fixed list of seven line codes is returned. When the data
     * holds "interurbanDriverQrLines", those strings are returned in order. When the data is
     * cached but lacks the key, the result is an empty list, not the fixed seven.
     */
    @Override
    public List<String> getInterurbanDriverQrLines() {
        List<String> interurbanDriverQrLinesCodes = new ArrayList<>();
        JSONObject personalDataJSON;

        try {
            personalDataJSON = dataManagerDAO.getPersonalData();

            if (personalDataJSON == null) {
                interurbanDriverQrLinesCodes.addAll(Arrays.asList("0101","0363","0473","0416","0120","0311","0111"));
                return interurbanDriverQrLinesCodes;
            }

            if (personalDataJSON.has("interurbanDriverQrLines")) {
                JSONArray interurbanDriverQrLinesJSON = personalDataJSON.getJSONArray("interurbanDriverQrLines");
                for (int i=0;i<interurbanDriverQrLinesJSON.length();i++) {
                    interurbanDriverQrLinesCodes.add(interurbanDriverQrLinesJSON.getString(i));
                }
                return interurbanDriverQrLinesCodes;
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return interurbanDriverQrLinesCodes;
    }

    /**
     * Converts all passes and looks for a matching id. updatePass uses it as a guard before
     * editing the raw JSON.
     */
    private boolean existPassWithIdPass(Long idPass) {
        boolean existsPass = false;
        List<Pass> passes = getPasses();

        for (Pass pass : passes) {
            if (pass.getIdPass().equals(idPass)) {
                existsPass = true;
                break;
            }
        }

        return existsPass;
    }

    /**
     * Matches on the receipt code, which is the same "code" field that updateReceipt compares
     * while rewriting the array.
     */
    private boolean existReceiptWithReceiptNumber(String receiptNumber) {
        boolean existsReceipt = false;
        List<Receipt> receipts = getReceipts();

        for (Receipt receipt : receipts) {
            if (receipt.getCode().equals(receiptNumber)) {
                existsReceipt = true;
                break;
            }
        }

        return existsReceipt;
    }

    /**
     * False when no temporary receipt is stored or it cannot be read. Otherwise it compares its
     * transaction id with the one from the response.
     */
    private boolean existTempReceiptWithReceiptNumber(String responseTransactionId) {
        Receipt tempReceipt = getTempReceipt();

        if (tempReceipt == null) {
            return false;
        }

        String currentTransactionId = tempReceipt.getTransactionId();

        if (currentTransactionId.equals(responseTransactionId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Measures the personal data round trip against the degraded-connection threshold. After a 200
     * it always saves the elapsed time and the flag, true or false. After a 304 it saves only a
     * true flag. For example, with a threshold of 5000 ms, a 6200 ms round trip sets the flag on
     * either code, while a 1200 ms round trip clears it only after a 200; a fast 304 leaves the
     * earlier flag as it was.
     */
    private void updateDegradedConnectionData(Date requestTime, int code) {
        Date responseTime = new Date();
        int degradedConnectionElapsedThresholdTime = getSinglePassCancellationConfiguration().getDegradedConnectionElapsedTimeMillis();
        long requestTimeMilis = requestTime.getTime();
        long responseTimeMilis = responseTime.getTime();
        long elapsedTimeMilis = responseTimeMilis - requestTimeMilis;
        boolean degradedConnectionMode = elapsedTimeMilis >= degradedConnectionElapsedThresholdTime;

        if (code == HttpURLConnection.HTTP_OK) {
            dataManagerDAO.saveSyncPersonalDataElapsedTime(elapsedTimeMilis);
            dataManagerDAO.saveDegradedConnectionMode(degradedConnectionMode);
        }

        if (degradedConnectionMode && code == HttpURLConnection.HTTP_NOT_MODIFIED) {
            dataManagerDAO.saveDegradedConnectionMode(degradedConnectionMode);
        }
    }
}
