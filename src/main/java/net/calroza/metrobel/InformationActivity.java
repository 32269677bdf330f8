/*
 * Shows a page of links, each click handler passing one fixed address to showWeb, which opens it
 * with an ACTION_VIEW intent. The passbook button returns to PassbookActivity instead of starting
 * a fresh copy on top of this screen; other bar buttons go to the base class.
 */
package net.calroza.metrobel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class InformationActivity extends MetrobelActivity {
    private static final String URL_HOW_IT_WORKS = "https://www.transit-app.example";
    private static final String URL_FRONT_OFFICE = "https://app.ticketing.example/ticketing-server/ui/web/fo/loginFo";

    private static final String URL_TITSA = "https://www.bus-operator.example";
    private static final String URL_CABILDO = "https://www.island-council.example";

    /**
     * The tel: scheme makes the same ACTION_VIEW path open the phone dialer with this number
     * rather than a browser.
     */
    private static final String URL_PHONE_SUPPORT = "tel:555010000";
    private static final String URL_METROPOLITANO = "https://tram.tram-operator.example/#informacion";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentViewIntoMenuLayout(R.layout.activity_information);
        Button infoButton = (Button) this.findViewById(R.id.show_info);
        infoButton.setSelected(true);
    }

    public void onHowItWorksClick(View view) {
        showWeb(URL_HOW_IT_WORKS);
    }

    public void onFrontOfficeClick(View view) {
        showWeb(URL_FRONT_OFFICE);
    }

    public void onSupportTelephoneButtonClick(View view) {
        showWeb(URL_PHONE_SUPPORT);
    }

    public void onMetropolitanoClick(View view) {
        showWeb(URL_METROPOLITANO);
    }

    public void onTitsaClick(View view) {
        showWeb(URL_TITSA);
    }

    public void onCabildoClick(View view) {
        showWeb(URL_CABILDO);
    }

    /**
     * Android picks the handling app from the URI scheme; if no installed app can handle it,
     * startActivity throws ActivityNotFoundException.
     */
    private void showWeb(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private static final String EMAIL_SUPPORT = "soporte@ticketing.example";

    /**
     * Builds a plain-text ACTION_SEND intent with the address as the only entry of EXTRA_EMAIL and
     * lets the user choose the mail app from a chooser titled with label_send_mail.
     */
    private void sendMail(String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        startActivity(Intent.createChooser(intent, getString(R.string.label_send_mail)));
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
        // With CLEAR_TOP, an existing PassbookActivity in the task is brought forward and the
        // activities above it are finished, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
        backNavigation();
    }
}
