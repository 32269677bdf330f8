/*
 * Lets the user view and change the server URL. onCreate gets the settings DAO, and onResume fills
 * the text field from it each time the screen becomes visible. Choosing the save menu item writes
 * the field back and navigates up.
 */
package net.calroza.metrobel;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.core.app.NavUtils;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;

public class SettingsActivity extends MetrobelActivity {
	/**
	 * Static, so every instance shares it; onCreate sets it, and that must happen before onResume
	 * reads it.
	 */
	private static SettingsDAO settingsDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		settingsDAO = SettingsDAOSharedPreferences.instance();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EditText editTextServerUrl = (EditText)findViewById(R.id.editTextServerUrl);
		editTextServerUrl.setText(settingsDAO.getServerUrl());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.saveSettings) {
			saveSettings();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void saveSettings() {
		EditText editTextServerUrl = (EditText)findViewById(R.id.editTextServerUrl);
		settingsDAO.saveServerUrl(editTextServerUrl.getText().toString());
		NavUtils.navigateUpFromSameTask(this);
		this.backNavigation();
	}

}
