/*
 * Checks, for a user without and then with a TAD record, that ThanksActivity swaps its info
 * entries for TAD entries in both the side menu and the bottom bar. Each loop pass saves personal
 * data through DataManagerDAOSharedPreferences before building a fresh ThanksActivity, so every
 * activity is created against the data written just before it. setUp and tearDown run each test
 * against the app and stub server that PassbookScreens starts and stops.
 */
package net.calroza.metrobel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import net.calroza.metrobel.dao.impl.DataManagerDAOSharedPreferences;
import net.calroza.metrobel.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The side menu's and bottom bar's TAD entries, shown only to TAD users. */
@RunWith(AndroidJUnit4.class)
public class NavRulesTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PassbookScreens.startApp();
    }

    @After
    public void tearDown() throws Exception {
        PassbookScreens.stopApp(server);
    }

    @Test
    public void tadEntriesOnlyForTadUsers() throws Exception {
        // Labels come from the options_menu string array, so the last drawer row is compared by
        // index rather than by fixed text; with 5 entries the expected label is labels[4].
        String[] labels = context.getResources().getStringArray(R.array.options_menu);
        for (boolean tad : new boolean[]{false, true}) {
            DataManagerDAOSharedPreferences.instance().saveUpdatePersonalData(
                    new JSONObject(tad ? "{\"hash\":1,\"userTad\":{\"jwt\":\"j\"}}" : "{\"hash\":1}"));
            ThanksActivity screen = Robolectric.buildActivity(ThanksActivity.class).create().get();

            ListView drawer = screen.findViewById(R.id.list_options_menu);
            // A TAD user gets one extra drawer row, 5 instead of 4, so the last row checked is
            // index 4 for a TAD user and index 3 otherwise.
            int entries = tad ? 5 : 4;
            assertEquals(entries, drawer.getAdapter().getCount());
            View last = drawer.getAdapter().getView(entries - 1, null, drawer);
            assertEquals(labels[entries - 1], PassbookScreens.text(last, R.id.navmenuitem_label));

            // Exactly one of show_info and show_tad is visible at a time, and a click on the
            // visible one must start TadActivity for a TAD user or InfoActivity otherwise.
            assertEquals(tad ? View.GONE : View.VISIBLE, screen.findViewById(R.id.show_info).getVisibility());
            assertEquals(tad ? View.VISIBLE : View.GONE, screen.findViewById(R.id.show_tad).getVisibility());
            screen.findViewById(tad ? R.id.show_tad : R.id.show_info).performClick();
            NavJobsTest.assertStarted(screen, tad ? TadActivity.class : InfoActivity.class);
        }
    }
}
