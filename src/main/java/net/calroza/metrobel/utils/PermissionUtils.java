package net.calroza.metrobel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.R;

/**
 * Utility for handle permissions.
 */
public class PermissionUtils {

    /**
     * These codes come back in onRequestPermissionsResult and must stay distinct to tell the
     * requests apart.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 1;
    public static final int REQUEST_PERMISSION_NOTIFICATION = 2;
    public static final int REQUEST_PERMISSION_LOCATION = 3;

    private PermissionUtils() {

    }
    /**
     * Returns true if a particular permission has been granted.
     *
     * @param context    the context
     * @param permission a permission
     * @return true if a particular permission has been granted.
     */
    public static boolean hasPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true if every permission has been granted.
     *
     * @param activity    the activity
     * @param permissions a list of permissions to check
     * @return true if every permission has been granted.
     */
    public static boolean hasPermissionsGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Request a single permission to the user.
     * If the user already rejects this permission previous show an alert with a message
     * to explain why is necessary the permission. If the user accepts the permission then
     * request the permission to the system. If the user cancels the alert then do nothing.
     *
     * @param activity    the activity from where is requested the permission
     * @param permission  the permission
     * @param requestCode a unique request code is use to bind with request callback. The user
     *                    can use the same code in other requests.
     */
    public static void requestPermission(final Activity activity, final String permission, final int requestCode, int explanationMessageId) {
        // True only after the user has denied the permission before and has not chosen to stop
        // being asked. In that case the explanation is shown first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            requestPermissionsWithExplanation(activity, new String[]{permission},
                    requestCode, explanationMessageId);
        } else {
            internalRequestPermissions(activity, new String[]{permission}, requestCode, explanationMessageId);
        }
    }

    /**
     * Uses the generic explanation message.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        requestPermission(activity, permission, requestCode, R.string.message_permission_required);
    }

    /**
     * Request a list of permissions.
     * If the user already rejects at least one permission,
     * then show an alert with a message to explain why is necessary
     * the permission. If the user accepts the permission then
     * request the permission to the system. If the user cancels the alert then do nothing.
     *
     * @param activity    the activity from where is requested the permission
     * @param permissions the permissions to request
     * @param requestCode code to identify the callback
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode, int explanationMessageId) {
        // Granted permissions are left out of the request, but the rationale check covers every
        // permission. So a single previously denied permission puts the explanation in front of
        // the whole request.
        boolean shouldShowRequestPermissionRationale = false;
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermissionGranted(activity, permission)) {
                permissionsToRequest.add(permission);
            }
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                shouldShowRequestPermissionRationale = true;
            }
        }

        if (shouldShowRequestPermissionRationale) {
            requestPermissionsWithExplanation(activity,
                    permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode, explanationMessageId);
        } else {
            internalRequestPermissions(activity,
                    permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode, explanationMessageId);
        }
    }

    /**
     * The outcome arrives in the activity's onRequestPermissionsResult together with requestCode.
     */
    private static void internalRequestPermissions(Activity activity, String[] permissionsToRequest, int requestCode, int explanationMessageId) {
        ActivityCompat.requestPermissions(activity, permissionsToRequest,
                requestCode);
    }

    private static void requestPermissionsWithExplanation(final Activity activity,
                                                  final String[] permissions,
                                                  final int permissionRequestCode, final int explanationMessageId) {

        // Only OK requests the permissions. Dismissing the dialog any other way requests nothing,
        // and no result callback arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setMessage(explanationMessageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        internalRequestPermissions(activity, permissions, permissionRequestCode, explanationMessageId);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
