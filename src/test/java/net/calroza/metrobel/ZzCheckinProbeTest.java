package net.calroza.metrobel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.stubserver.StubServer;
import net.calroza.qrscanner.camera.CameraSourceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

// Temporary probe (not committed).
@RunWith(AndroidJUnit4.class)
public class ZzCheckinProbeTest {
    private StubServer server;
    private final PassbookScreens screens = new PassbookScreens();

    @Before public void setUp() throws Exception { server = PassbookScreens.startApp(); }
    @After public void tearDown() throws Exception { PassbookScreens.stopApp(server); }

    @Test
    public void probe() {
        ServerTestSupport.logIn(server, "ana.garcia@example.org");
        // one receipt first
        CancellationActivity sc = screens.open(CancellationActivity.class, new Intent().putExtra(CancellationActivity.EXTRA_ID_PASS, 101L));
        ((CameraSourceView) sc.findViewById(R.id.cameraSourcePreview)).scan("mtsa010001");
        PassbookScreens.idle();
        screens.next(ReceiptListActivity.class);
        ServerTestSupport.waitFor(() -> !net.calroza.metrobel.sender.impl.CancellationRequestSenderImpl.instance().isRunningCancellationRequestSenderTask());
        PassbookScreens.idle();
        ReceiptListActivity l0 = screens.open(ReceiptListActivity.class, new Intent());
        ListView v0 = l0.findViewById(R.id.receiptsListView);
        System.out.println("PROBE0 adapter=" + v0.getAdapter().getCount() + " list=" + v0.getCount() + " children=" + v0.getChildCount());

        SettingsDAOSharedPreferences.instance().saveServerUrl("http://127.0.0.1:9");
        sc = screens.open(CancellationActivity.class, new Intent().putExtra(CancellationActivity.EXTRA_ID_PASS, 100L));
        ((CameraSourceView) sc.findViewById(R.id.cameraSourcePreview)).scan("T000000033");
        PassbookScreens.idle();
        ReceiptListActivity list = screens.next(ReceiptListActivity.class);
        ServerTestSupport.waitFor(() -> !net.calroza.metrobel.sender.impl.CancellationRequestSenderImpl.instance().isRunningCancellationRequestSenderTask());
        PassbookScreens.idle();
        ListView v = list.findViewById(R.id.receiptsListView);
        System.out.println("PROBE1 adapter=" + v.getAdapter().getCount() + " list=" + v.getCount() + " children=" + v.getChildCount());
        v0 = l0.findViewById(R.id.receiptsListView);
        System.out.println("PROBE2 first list adapter=" + v0.getAdapter().getCount() + " list=" + v0.getCount() + " children=" + v0.getChildCount());
        list.onDeleteButtonClick(null);
    }
}
