/*
 * Shows or hides a list of layouts when a checkout cancellation window ends. If the end time has
 * already passed, schedule switches the buttons at once; if it is still ahead, it posts the switch
 * to run after the remaining time. cancel removes that pending switch.
 */
package net.calroza.metrobel;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.List;

public class CheckoutCancellationActiveHandler extends Handler {
	private static final String TAG = "CheckoutCancellationActiveHandler";
    private List<RelativeLayout> buttons;
    private Runnable runnable;

	public CheckoutCancellationActiveHandler(List<RelativeLayout> buttons) {
		this.buttons = buttons;
		// One Runnable instance is kept so cancel can remove exactly the callback that schedule
		// posted.
		runnable  = new Runnable() {

			@Override
			public void run() {
				refreshButtonsStatus();
			}
			
		};
	}

	public void schedule(Date cancellationEnd) {
		// A null end date means no window, so nothing is shown or scheduled.
		if (cancellationEnd == null) {
			return;
		}
		refreshButtonsStatusIfRequired(cancellationEnd);
		refreshButtonsStatusWhenExpireIfRequired(cancellationEnd);
	}

	private void refreshButtonsStatusIfRequired(Date cancellationEnd) {
		Date date = new Date();
		if (date.after(cancellationEnd)) {
			refreshButtonsStatus();
		}
	}

	private void refreshButtonsStatus() {
		Log.d(TAG, "Refresh buttons status");
		for (RelativeLayout button : buttons) {
			// Only the layout with id pendingCheckout stays visible; every other layout in the
			// list is hidden.
			if (button.getId() == R.id.pendingCheckout) {
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	private void refreshButtonsStatusWhenExpireIfRequired(Date cancellationEnd) {
		Date date = new Date();
		// If now equals the end time, neither helper acts. With an end 5000 ms ahead, the delay is
		// 5000 ms.
		if (date.before(cancellationEnd)) {
			long millisecondsInFuture = cancellationEnd.getTime() - date.getTime();
			refreshButtonsStatusDelayed(millisecondsInFuture);
		}
	}

	private void refreshButtonsStatusDelayed(long delayed) {
		Log.d(TAG, "Refresh buttons status at: " + delayed);
		postDelayed(runnable, delayed);
	}

	public void cancel() {
		Log.d(TAG, "Refresh buttons status cancelled");
		removeCallbacks(runnable);
	}

}
