/*
 * Shows an about screen with the installed package's version and returns to the passbook screen
 * from either the button bar's passbook button or the OK button. The version text is rebuilt from
 * the package manager on every resume.
 */
package net.calroza.metrobel;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NavUtils;

public class AboutActivity extends MetrobelActivity {

    private static final String TAG_LOG = AboutActivity.class.getSimpleName();

    @Override
    public void loadAboutActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIntoMenuLayout(R.layout.activity_about);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filling the text in onResume rather than onCreate means it is rebuilt each time the
        // screen comes back to the foreground.
        updateViewAboutData();
    }

    @Override
    public void onButtonBarSelected(View view) {
        // Si se ha pulsado el boton Saldos
        if (view.getId() == R.id.show_passbook) {
            navigateBackToPassbook();

        // En otro caso
        } else {
            super.onButtonBarSelected(view);
        }
    }

    private void navigateBackToPassbook() {
        // Goes up to the parent activity declared for this one in the same task, then calls the
        // inherited backNavigation hook.
        NavUtils.navigateUpFromSameTask(AboutActivity.this);
        backNavigation();
    }

    public void onOkButtonClick(View v) {
        navigateBackToPassbook();
    }

    private void updateViewAboutData() {
        TextView versionContentTextView = findViewById(R.id.versionContentTextView);
        versionContentTextView.setText(createVersionContent());
    }

    private String createVersionContent() {
        String versionName;
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG_LOG, e.getMessage());
            // When the package lookup fails, the label shows only "unknown", without the fixed
            // suffix.
            return "unknown";
        }
        return versionName + " - PRO - 29/10/2024";
    }

}
