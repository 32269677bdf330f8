package net.calroza.qrscanner.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.calroza.metrobel.CancellationActivity;

/**
 * Stand-in for the camera QR-scanner view of a separate library that no registry serves (a
 * device). It has no camera and shows nothing: what the camera would read is handed in as text
 * through {@link #scan(String)}. The text goes to {@link CancellationActivity#decodeQr(String)} on
 * the UI thread, once; further scans are ignored until {@link #restartCameraSource()}.
 */
public class CameraSourceView extends View {

    private CancellationActivity activity;
    private boolean scanning;

    public CameraSourceView(Context context) {
        super(context);
    }

    public CameraSourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void createCameraSource(CancellationActivity activity) {
        this.activity = activity;
    }

    public synchronized void startCameraSource() {
        scanning = activity != null;
    }

    public synchronized void restartCameraSource() {
        scanning = activity != null;
    }

    public synchronized void stop() {
        scanning = false;
    }

    public synchronized void release() {
        scanning = false;
        activity = null;
    }

    /**
     * What the camera reads: passed to the activity if the view is scanning, then scanning stops.
     */
    public void scan(final String text) {
        final CancellationActivity target;
        synchronized (this) {
            if (!scanning) {
                return;
            }
            scanning = false;
            target = activity;
        }
        target.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                target.decodeQr(text);
            }
        });
    }
}
