/*
 * Shows the user's notifications followed by one extra information row, and offers buttons that
 * open the info, thanks and legal warning screens or a support web page. Each resume rebuilds the
 * list from the data manager, registers for "DataSetChangeEvent" and starts two data manager
 * update tasks. onPause removes the observer, so change events are handled only while the screen
 * is in the foreground. When an event arrives, the list is rebuilt on the UI thread.
 */
package net.calroza.metrobel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.app.NavUtils;

import java.util.List;

import net.calroza.metrobel.adapter.MessagesListAdapter;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.Notification;

public class InfoActivity extends MetrobelActivity implements DataSetChangeEventListener {
    private DataManager dataManager;
    private MessagesListAdapter messagesListAdapter;
    private static final String URL_SUPPORT = "https://www.transit-app.example/home/como-funciona";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentViewIntoMenuLayout(R.layout.activity_info);
        dataManager = DataManagerImpl.instance();
        messagesListAdapter = MessagesListAdapter.instance(this);
        ListView listView =  (ListView) this.findViewById(R.id.messagesListView);
        listView.setSelector(R.drawable.list_selector);
        listView.setAdapter(messagesListAdapter);
        Button infoButton = (Button) this.findViewById(R.id.show_info);
        infoButton.setSelected(true);
    }

    @Override
    protected void onResume() {
        // The list is filled from the data already held before the update tasks start, so the
        // screen shows something at once.
        updateViewMessages();
        super.onResume();
        // The observer is registered before the two update tasks below are started, so a change
        // event they raise is not missed; onPause removes it.
        NotificationCenter.addObserver(this, "DataSetChangeEvent");
        dataManager.executeNewUpdatePersonalDataManagerTask();
        dataManager.executeNewUpdateStatsPassTypesDataManagerTask();
    }

    @Override
    protected void onPause() {
        NotificationCenter.removeObserver(this, "DataSetChangeEvent");
        super.onPause();
    }

    @Override
    public void onButtonBarSelected(View view) {
        if (view.getId() == R.id.show_passbook) {
            // The passbook button navigates up to the parent screen rather than starting a new
            // one; every other button is handled by the base class.
            NavUtils.navigateUpFromSameTask(this);
            backNavigation();
        } else {
            super.onButtonBarSelected(view);
        }
    }

    @Override
    public void onDataSetChange() {
        updateTitsaCancellationRequest();
        startBackgroundLocationService();
        // The event may arrive off the UI thread, so the adapter is only touched inside
        // runOnUiThread.
        InfoActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewMessages();
            }
        });
    }

    private void updateViewMessages() {
        List<Notification> notifications = dataManager.getNotifications();
        // With at least one notification, the first one's id is stored as the last one read; with
        // an empty list nothing is stored.
        if (notifications.size() > 0) {
            Notification notification = notifications.get(0);
            dataManager.saveLastNotificationReadId(notification.getId());
        }

        // A notification flagged as information is appended last, so the list always has at least
        // one row: with no notifications it shows only this row.
        Notification informationDetail = new Notification();
        informationDetail.setInformation(true);
        notifications.add(informationDetail);

        // clear then addAll replaces the adapter's contents, and notifyDataSetChanged redraws the
        // ListView.
        messagesListAdapter.clear();
        messagesListAdapter.addAll(notifications);
        messagesListAdapter.notifyDataSetChanged();
    }

    public void showInfo(View view) {
        Intent intent = new Intent(this, InformationActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showThanks(View view) {
        Intent intent = new Intent(this, ThanksActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showLegalWarning(View view) {
        Intent intent = new Intent(this, LegalWarningActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showSupport(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_SUPPORT));
        startActivity(browserIntent);
    }

    /**
     * Left empty, so a request to load the info screen does nothing here.
     */
    @Override
    public void loadInfoActivity() {

    }
}
