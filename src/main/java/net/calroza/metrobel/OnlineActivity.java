/*
 * Offers two external online pages, each opened by whatever app handles a view intent for its
 * address. While resumed, the screen listens for "DataSetChangeEvent" and starts two data refresh
 * tasks. When a refresh reports a change, it runs the inherited cancellation-request update and
 * starts the location service. The button bar sends the passbook button back up the task and
 * forwards every other button to the base class.
 */
package net.calroza.metrobel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.NavUtils;

import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.NotificationCenter;

public class OnlineActivity extends MetrobelActivity implements DataSetChangeEventListener {
	
	private static final String URL_TRAM_ONLINE = "https://tranviaonline.metrotenerife.com";
	private static final String URL_TITSA_ONLINE = "https://movil.titsa.com/index.php";
	
	private DataManager dataManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewIntoMenuLayout(R.layout.activity_online);
		dataManager = DataManagerImpl.instance();

        Button showOnlineButton = findViewById(R.id.show_online);
        // Marks the online button in the shared button bar as the current screen.
        showOnlineButton.setSelected(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the removal in onPause, so notifications reach only the visible screen; the
		// two tasks started next report back through this observer.
		NotificationCenter.addObserver(this, "DataSetChangeEvent");
		/* Actualizamos informacion */
		dataManager.executeNewUpdatePersonalDataManagerTask();
		dataManager.executeNewUpdateStatsPassTypesDataManagerTask();
	}
	
	@Override
	protected void onPause() {
		NotificationCenter.removeObserver(this, "DataSetChangeEvent");
		super.onPause();
	}

	@Override
	public void onDataSetChange() {
		updateTitsaCancellationRequest();
		startBackgroundLocationService();
	}

    @Override
    public void loadOnlineActivity() {
        // Do nothing, we are already in online activity
    }

    @Override
    public void onButtonBarSelected(final View item) {
        if (item.getId() == R.id.show_passbook) {
            // Returns to the parent activity declared for this screen instead of starting a new
            // one, then applies the base class back transition.
            NavUtils.navigateUpFromSameTask(this);
            backNavigation();
        } else {
            super.onButtonBarSelected(item);
        }
    }

    /**
     * Opens the tram online web page
     * @param view
     */
    public void showTramOnline(View view) {
		showWeb(URL_TRAM_ONLINE);
	}
	
	/**
	 * Opens the Titsa online web page
	 * @param view
	 */
	public void showTitsaOnline(View view){
		showWeb(URL_TITSA_ONLINE);
	}

	private void showWeb(String urlTramOnline) {
		// ACTION_VIEW lets the system choose a browser or other handler for the address.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTramOnline));
		startActivity(browserIntent);
	}
}
