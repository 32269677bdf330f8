/*
 * Shows the thank-you screen inside the menu layout with the info button highlighted. Its button
 * bar handles the passbook choice by returning to a PassbookActivity and leaves every other button
 * to the parent class.
 */
package net.calroza.metrobel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ThanksActivity extends MetrobelActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewIntoMenuLayout(R.layout.activity_thanks);

        Button button = (Button)findViewById(R.id.show_info);
        button.setSelected(true);
    }

    @Override
    public void onButtonBarSelected(View button) {

        if (button.getId() == R.id.show_passbook) {
            backToPassbookActivity();
        } else {
            super.onButtonBarSelected(button);
        }

    }

    private void backToPassbookActivity() {
        Intent intent = new Intent(this, PassbookActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a PassbookActivity already in the task and removes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
        backNavigation();
    }

}
