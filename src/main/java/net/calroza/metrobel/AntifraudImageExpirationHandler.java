/*
 * Hides a list of image views once an expiration time passes. If that time is already past,
 * schedule hides them at once; otherwise it posts a delayed task for the remaining milliseconds.
 * Cancel removes that pending task. The task runs on the looper this handler was created on. A
 * single shared Runnable is posted so that removeCallbacks can find it.
 */
package net.calroza.metrobel;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;
import java.util.List;

public class AntifraudImageExpirationHandler extends Handler {

    private static final String TAG = AntifraudImageExpirationHandler.class.getSimpleName();
    private List<ImageView> antifraudImages;
    private Runnable runnable;

    public AntifraudImageExpirationHandler(List<ImageView> antifraudImages) {
        this.antifraudImages = antifraudImages;
        this.runnable = new Runnable() {
            @Override
            public void run() {
                hideAntifraudImage();
            }
        };
    }

    public void schedule(Date expirationDate) {
        // A null date leaves the images as they are and posts nothing.
        if (expirationDate == null) return;
        hideAntifraudImageIfRequired(expirationDate);
        hideAntifraudImageWhenExpireIfRequired(expirationDate);
    }

    private void hideAntifraudImageIfRequired(Date expirationDate) {
        Date now = new Date();
        if (now.after(expirationDate)) {
            hideAntifraudImage();
        }
    }

    private void hideAntifraudImage() {
        Log.d(TAG, "Hide antifraud image");
        for (ImageView image : antifraudImages) {
            image.clearAnimation();
            image.setVisibility(View.GONE);
        }
    }

    private void hideAntifraudImageWhenExpireIfRequired(Date expirationDate) {
        Date now = new Date();
        if (now.before(expirationDate)) {
            // For example, an expiration 5000 ms after now posts the hide task with a 5000 ms
            // delay. When now equals the expiration exactly, neither check is true and nothing is
            // hidden.
            hideAntifraudImageDelayed(expirationDate.getTime() - now.getTime());
        }
    }

    private void hideAntifraudImageDelayed(long timeMillis) {
        Log.d(TAG, "Hide antifraud image at: " + timeMillis);
        this.postDelayed(runnable, timeMillis);
    }

    public void cancel() {
        Log.d(TAG, "Hide antifraud image cancelled");
        this.removeCallbacks(runnable);
    }
}
