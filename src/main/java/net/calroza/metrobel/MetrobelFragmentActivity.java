package net.calroza.metrobel;

import android.Manifest;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import net.calroza.metrobel.location.BackgroundLocationService;
import net.calroza.metrobel.utils.PermissionUtils;

/**
 * Base fragment activity that marks the app as in the foreground on each resume and in the
 * background on each pause, in AppLifeCycleStatus. Each resume also starts
 * BackgroundLocationService when fine location is granted; the two start methods differ only in
 * the boolean extra they pass.
 */
public class MetrobelFragmentActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        AppLifeCycleStatus.getInstance().setInBackground(false);
        startBackgroundLocationService();
    }

    protected void startBackgroundLocationService() {
        // Without fine location permission nothing is started and no request is made.
        if (!PermissionUtils.hasPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        Log.d("LocationService", "starting BackgroundLocationService from activity.");
        Intent intent = new Intent(this, BackgroundLocationService.class);
        // false here; the after-cancellation variant below passes true for the same extra.
        intent.putExtra("SCHEDULE_NEXT_LOCATING_WITH_TRAVEL_TIMEOUT", false);
        startService(intent);
    }

    protected void startBackgroundLocationServiceAfterCancellation() {
        if (!PermissionUtils.hasPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        Log.d("LocationService", "starting BackgroundLocationService from activity after cancellation.");
        Intent intent = new Intent(this, BackgroundLocationService.class);
        intent.putExtra("SCHEDULE_NEXT_LOCATING_WITH_TRAVEL_TIMEOUT", true);
        startService(intent);
    }

    @Override
    protected void onPause() {
        // The background flag is set before the framework's onPause runs.
        AppLifeCycleStatus.getInstance().setInBackground(true);
        super.onPause();
    }
}
