package net.calroza.metrobel;

import static net.calroza.metrobel.PassbookScreens.idle;
import static net.calroza.metrobel.PassbookScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import net.calroza.metrobel.adapter.PassesListAdapter;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.sender.impl.CancellationRequestSenderImpl;
import net.calroza.metrobel.stubserver.StubServer;
import net.calroza.qrscanner.camera.CameraSourceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Check-in by the vehicle's QR, stop selection, check-out, receipts and resending, driven through
 * the app's screens against the replacement server.
 */
@RunWith(AndroidJUnit4.class)
public class CheckinJobsTest {

    static final String ANA = "ana.garcia@example.org";
    static final String TOMAS = "tomas.diaz@example.org";
    static final String PEDRO = "pedro.ramos@example.org";

    private StubServer server;
    private final PassbookScreens screens = new PassbookScreens();

    @Before
    public void setUp() throws Exception {
        server = PassbookScreens.startApp();
    }

    @After
    public void tearDown() throws Exception {
        PassbookScreens.stopApp(server);
    }

    @Test
    public void checkInWithMetropolitanoQrFromPassbook() {
        ServerTestSupport.logIn(server, ANA);
        PassbookActivity passbook = screens.open(PassbookActivity.class, new Intent());
        ListView passes = passbook.findViewById(R.id.passesListView);
        PassbookScreens.tapRow(passes, position(101L));
        tapText(passbook, R.string.button_travel);

        // The camera permission is asked first; granted, the scanner opens.
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals(Manifest.permission.CAMERA, shadowOf(passbook).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        passbook.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Activity detail = scanAndSend(screens.next(CancellationActivity.class), "mtsa010001", ReceiptDetailActivity.class);

        JsonObject sent = server.lastRequest("singlePassCancellationFo");
        assertEquals("mtsa010001", sent.get("qrCode").getAsString());
        assertEquals(101L, sent.get("idPass").getAsLong());
        JsonObject receipt = serverReceipt(ANA, 0);
        assertEquals(receipt.get("code").getAsString(), text(detail.getWindow().getDecorView(), R.id.codeContentTextView));
        assertNotNull(((ImageView) detail.findViewById(R.id.receiptQr)).getDrawable());
        assertEquals("4", DataManagerImpl.instance().getPassById(101L).getBalance());
    }

    // ---- helpers ----

    /** Hands the QR to the camera, then follows the check-in until the server's answer is shown. */
    private Activity scanAndSend(CancellationActivity scanner, String qr, Class<? extends Activity> detail) {
        scan(scanner, qr);
        screens.next(ReceiptListActivity.class);
        awaitSent();
        return screens.next(detail);
    }

    private static void scan(CancellationActivity scanner, String qr) {
        ((CameraSourceView) scanner.findViewById(R.id.cameraSourcePreview)).scan(qr);
        idle();
    }

    private static void awaitSent() {
        ServerTestSupport.waitFor(() -> !CancellationRequestSenderImpl.instance().isRunningCancellationRequestSenderTask());
        idle();
    }

    private JsonObject serverReceipt(String email, int index) {
        return server.user(email).getAsJsonArray("receipts").get(index).getAsJsonObject();
    }

    private static int position(long idPass) {
        PassesListAdapter adapter = PassesListAdapter.instance();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getIdPass() != null && adapter.getItem(i).getIdPass() == idPass) {
                return i;
            }
        }
        throw new AssertionError("No pass " + idPass);
    }

    private static void tapText(Activity activity, int textRes) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textRes),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }
}
