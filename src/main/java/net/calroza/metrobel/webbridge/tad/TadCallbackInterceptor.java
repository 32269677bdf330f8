package net.calroza.metrobel.webbridge.tad;

import android.util.Base64;
import android.widget.Toast;

import java.util.Map;
import java.util.Objects;

import net.calroza.metrobel.R;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.service.DownloadUserTadBookingsService;
import net.calroza.metrobel.service.impl.DownloadUserTadBookingsServiceImpl;
import net.calroza.metrobel.utils.ObjectUtils;
import net.calroza.metrobel.webbridge.support.interceptors.AbstractCallbackInterceptor;

public class TadCallbackInterceptor extends AbstractCallbackInterceptor {

    private static final String CALLBACK_URL = "tenmasmovil://callback";
    private static final String STATUS = "status";
    private static final String MESSAGE = "message";
    private static final String SYNC = "sync";
    private static final String TARGET_WINDOW = "target_window";

    /**
     * Shared instances fetched when the interceptor is created.
     */
    private final DataManager dataManager = DataManagerImpl.instance();
    private final DownloadUserTadBookingsService downloadUserTadBookingsService = DownloadUserTadBookingsServiceImpl.instance();

    protected TadCallbackInterceptor() {
        super(CALLBACK_URL, STATUS, MESSAGE, SYNC, TARGET_WINDOW);
    }

    @Override
    protected void callback(Map<String, String> parameters) {
        String process = webBridge.getConfiguration().getInitializationParameters().get("process");

        // valueOf needs the exact constant name, such as "ERROR"; any other text throws
        // IllegalArgumentException.
        TadProcessStatus status = parameters.containsKey(STATUS) ? TadProcessStatus.valueOf(parameters.get(STATUS)) : TadProcessStatus.SUCCESS;
        // A present message is never empty, because the base class drops empty values; it is
        // decoded from Base64, otherwise a string resource is used.
        String message = parameters.containsKey(MESSAGE)
                ? new String(Base64.decode(parameters.get(MESSAGE), Base64.DEFAULT))
                : webBridge.getActivity().getString(R.string.web_process_finished);
        // Only the exact text "true" turns sync on; "TRUE" or "1" leave it off.
        boolean sync = parameters.containsKey(SYNC) && Objects.equals(parameters.get(SYNC), TRUE);
        // The values must be lowercase, "home" or "tad"; a missing value means tad.
        TadTargetWindow targetWindow = parameters.containsKey(TARGET_WINDOW) ? TadTargetWindow.valueOf(parameters.get(TARGET_WINDOW)) : TadTargetWindow.tad;

        handleCallbackParameters(message, sync);
        loadTargetWindow(targetWindow);
    }

    private void handleCallbackParameters(String message, boolean sync) {
        if(ObjectUtils.notNullOrEmpty(message)) {
            Toast.makeText(webBridge.getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        if(sync) {
            // The cache is cleared before the new download task is started.
            dataManager.invalidateTadBookingsCache();
            downloadUserTadBookingsService.executeNewDownloadUserTadBookingsServiceTask();
        }
    }

    private void loadTargetWindow(TadTargetWindow targetWindow) {
        // home opens the passbook screen; tad closes the current activity.
        switch (targetWindow) {
            case home:
                webBridge.getActivity().loadPassbookActivity();
                break;
            case tad:
            default:
                webBridge.getActivity().finish();
                break;
        }
    }
}
