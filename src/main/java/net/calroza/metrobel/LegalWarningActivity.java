/*
 * Shows the legal warning screen: an upper-cased title, an HTML message, and a clickable link
 * built from the configured server address plus a fixed path. The passbook bar button returns to
 * an existing PassbookActivity; other buttons go to the base class.
 */
package net.calroza.metrobel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;

public class LegalWarningActivity extends MetrobelActivity {
    /**
     * A relative path, appended to whatever settingsDAO.getServerUrl() returns.
     */
    private static final String URL_LOPD = "/ui/web/register/showLOPD";
    private static SettingsDAO settingsDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentViewIntoMenuLayout(R.layout.activity_legal_warning);
        settingsDAO = SettingsDAOSharedPreferences.instance();
        TextView textView =  (TextView) this.findViewById(R.id.legalWarningTitle);
        // toUpperCase uses the device's default locale.
        textView.setText(getString(R.string.title_activity_legal_warning).toUpperCase());
        textView =  (TextView) this.findViewById(R.id.legalWarningMessage);
        textView.setText(Html.fromHtml(getString(R.string.message_activity_legal_warning)));
        textView =  (TextView) this.findViewById(R.id.legalWarningMessageLink);
        // Plain concatenation: a server URL S gives S + "/ui/web/register/showLOPD", so a trailing
        // slash in S yields a double slash.
        Uri uri = Uri.parse(settingsDAO.getServerUrl() + URL_LOPD);
        // The URI fills the format argument of the string resource, and the result is then parsed
        // as HTML.
        textView.setText(Html.fromHtml(getString(R.string.message_activity_legal_warning_link, uri)));
        // Without LinkMovementMethod the link would be drawn but taps on it would not open it.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Button infoButton = (Button) this.findViewById(R.id.show_info);
        infoButton.setSelected(true);
    }

    @Override
    public void onButtonBarSelected(View view) {
        if (view.getId() == R.id.show_passbook) {
            backToPassbookActivity();
        } else {
            super.onButtonBarSelected(view);
        }
    }

    private void backToPassbookActivity() {
        Intent intent = new Intent(this, PassbookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
        backNavigation();
    }
}
