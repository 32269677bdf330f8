/*
 * Shows the user's bookings in two lists, active and previous, both read from DataManager, and
 * opens a tapped booking in a detail panel laid over the lists. From that panel the user can
 * cancel an active booking, rate a booking, or start a new booking; rating and new bookings are
 * handed to a TadWebBridge. onResume registers seven NotificationCenter event names and starts a
 * download, and onPause removes the same seven names. Download, cancel and connection events
 * refresh the lists, stop the swipe spinner or show messages. Selecting a row stores it in
 * currentTadBooking, and the cancel and rating handlers read it, so a row must be opened before
 * those buttons are used.
 */
package net.calroza.metrobel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.calroza.metrobel.adapter.TadBookingListAdapter;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.CancelTadBookingErrorMessageEventListener;
import net.calroza.metrobel.events.CancelTadBookingMessageEventListener;
import net.calroza.metrobel.events.ConnectionErrorEventListener;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.DownloadUserTadBookingsComunicationFinishedEventListener;
import net.calroza.metrobel.events.DownloadUserTadBookingsErrorMessageEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.OnRatingBookingsClickEventListener;
import net.calroza.metrobel.model.TadBooking;
import net.calroza.metrobel.model.TadBookingIdentifier;
import net.calroza.metrobel.model.TadBookingStateLabel;
import net.calroza.metrobel.service.CancelTadBookingService;
import net.calroza.metrobel.service.DownloadUserTadBookingsService;
import net.calroza.metrobel.service.impl.CancelTadBookingServiceImpl;
import net.calroza.metrobel.service.impl.DownloadUserTadBookingsServiceImpl;
import net.calroza.metrobel.utils.ObjectUtils;
import net.calroza.metrobel.webbridge.tad.NewBookingTadProcess;
import net.calroza.metrobel.webbridge.tad.RatingTadProcess;
import net.calroza.metrobel.webbridge.tad.TadWebBridge;
import net.calroza.metrobel.webbridge.support.WebBridge;

import org.json.JSONObject;

/**
 * Each listener interface is the callback for one of the NotificationCenter event names registered
 * in onResume, so the services can reach this screen while it is in the foreground.
 */
public class TadActivity extends MetrobelActivity implements DataSetChangeEventListener, SwipeRefreshLayout.OnRefreshListener, DownloadUserTadBookingsErrorMessageEventListener, DownloadUserTadBookingsComunicationFinishedEventListener, ConnectionErrorEventListener, OnRatingBookingsClickEventListener, CancelTadBookingMessageEventListener, CancelTadBookingErrorMessageEventListener {

    /**
     * Log tag, used only when building or sending a cancel command throws.
     */
    private final static String TAG_LOG = TadActivity.class.getSimpleName();
    private DataManager dataManager;
    private DownloadUserTadBookingsService downloadUserTadBookingsService;
    private CancelTadBookingService cancelTadBookingService;

    private RelativeLayout tadBookingListLayout;
    private RelativeLayout tadBookingSelection;

    // Swipe refresh content
    private SwipeRefreshLayout tadBookingsSwipeRefresh;
    /**
     * Adapter for the active bookings; its item click opens the detail panel.
     */
    private TadBookingListAdapter tadBookingListAdapter;
    /**
     * Adapter for past bookings; rows open the same detail panel, which then shows rating or back
     * buttons instead of cancel.
     */
    private TadBookingListAdapter prevTadBookingListAdapter;
    /**
     * Booking shown in the detail panel, set only by setTadBookingContent. The cancel and rating
     * handlers use it, so it stays null until a row has been opened.
     */
    private TadBooking currentTadBooking;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIntoMenuLayout(R.layout.activity_tad);
        dataManager = DataManagerImpl.instance();
        downloadUserTadBookingsService = DownloadUserTadBookingsServiceImpl.instance();
        cancelTadBookingService = CancelTadBookingServiceImpl.instance();

        // List of bookings
        tadBookingsSwipeRefresh = findViewById(R.id.tadBookingsSwipeRefresh);
        // A pull gesture calls onRefresh, which starts a new download; the spinner is cleared
        // later by onDataSetChange or onDownloadUserTadBookingsComunicationFinished.
        tadBookingsSwipeRefresh.setOnRefreshListener(this);

        tadBookingListAdapter = TadBookingListAdapter.instance(this);
        // The listener looks the booking up by position in this adapter's own data, which is why
        // each list gets its own listener.
        tadBookingListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                TadBooking tadBooking = tadBookingListAdapter.getItem(position);
                showTadBookingSelection(tadBooking, view);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.tadBookingsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(tadBookingListAdapter);

        // List of previous bookings
        prevTadBookingListAdapter = TadBookingListAdapter.instance(this);
        prevTadBookingListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                TadBooking tadBooking = prevTadBookingListAdapter.getItem(position);
                showTadBookingSelection(tadBooking, view);
            }
        });
        recyclerView = findViewById(R.id.prevTadBookingsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(prevTadBookingListAdapter);


        // Main layouts
        tadBookingListLayout = findViewById(R.id.tadBookingListLayout);
        tadBookingSelection = findViewById(R.id.tadBookingSelection);

        Button showTadButton = findViewById(R.id.show_tad);
        // Marks this screen's entry in the shared button bar as the selected one.
        showTadButton.setSelected(true);

        // Fills both lists from the data already cached in DataManager, so something shows before
        // any download; onResume repeats this.
        updateViewTadBookings();
    }

    /**
     * The order matters: closeNotificationBox, animate the tapped row, fill the panel (this also
     * sets currentTadBooking), then slide the panel in over the list.
     */
    public void showTadBookingSelection(final TadBooking tadBooking, final View view) {
        closeNotificationBox();
        showEmptyItemOpenAnimation(view);
        setTadBookingContent(tadBookingSelection, tadBooking);
        showSelectionOpenAnimation();
    }

    /**
     * Plays the row's open animation and briefly shows its itemContent child over it; the listener
     * hides that child again when the row animation ends.
     */
    private void showEmptyItemOpenAnimation(final View view) {
        final View itemContent = view.findViewById(R.id.itemContent);

        Animation openAnimation = AnimationUtils.loadAnimation(this, R.anim.item_open);
        openAnimation.setZAdjustment(Animation.ZORDER_TOP);
        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                itemContent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
        view.startAnimation(openAnimation);
        // itemContent must be VISIBLE before its own animation starts, or the animation would not
        // be seen.
        itemContent.setVisibility(View.VISIBLE);
        itemContent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.item_content_open));
    }

    /**
     * Binds every field of the detail panel to the booking and picks which action buttons to show.
     */
    private void setTadBookingContent(final View tadBookingView, final TadBooking tadBooking) {
        this.currentTadBooking = tadBooking;
        TextView bookingReference = tadBookingView.findViewById(R.id.bookingReference);
        // The reference is placed between bold tags and parsed as HTML, so the label shows plain
        // and the reference bold.
        bookingReference.setText(Html.fromHtml(getString(R.string.label_booking_reference) + " <b>" + tadBooking.getBookingReference() + "</b>"));

        TextView bookingDate = tadBookingView.findViewById(R.id.bookingDate);
        bookingDate.setText(tadBooking.getBookingDate());

        TextView bookingState = tadBookingView.findViewById(R.id.bookingState);
        TadBookingStateLabel tadBookingStateLabel = tadBooking.getTadBookingStateLabel();
        // When the label is shown, its style string selects resources by name. For example, style
        // "x" looks up a color named x and a drawable named label_border_x. getIdentifier returns
        // 0 when no such resource exists, and then that color or background is left as it was.
        if (tadBookingStateLabel.isShow()) {
            bookingState.setText(tadBookingStateLabel.getLabel());
            int fontId = getResources().getIdentifier(tadBookingStateLabel.getStyle(), "color", getPackageName());
            if (fontId != 0) {
                bookingState.setTextColor(getResources().getColor(fontId));
            }
            int borderId = getResources().getIdentifier("label_border_" + tadBookingStateLabel.getStyle(), "drawable", getPackageName());
            if (borderId != 0) {
                bookingState.setBackground(getResources().getDrawable(borderId));
            }
            bookingState.setVisibility(View.VISIBLE);
        } else {
            bookingState.setVisibility(View.GONE);
        }

        TextView bookingTimeIn = tadBookingView.findViewById(R.id.bookingTimeIn);
        bookingTimeIn.setText(tadBooking.getBookingTimeIn());

        TextView bookingOriginAddress = tadBookingView.findViewById(R.id.bookingOriginAddress);
        bookingOriginAddress.setText(tadBooking.getOriginAddress());

        TextView bookingTimeOut = tadBookingView.findViewById(R.id.bookingTimeOut);
        bookingTimeOut.setText(tadBooking.getBookingTimeOut());

        TextView bookingDestinationAddress = tadBookingView.findViewById(R.id.bookingDestinationAddress);
        bookingDestinationAddress.setText(tadBooking.getDestinationAddress());

        TextView bookingNumPassengers = tadBookingView.findViewById(R.id.bookingNumPassengers);
        bookingNumPassengers.setText(Html.fromHtml(getString(R.string.label_booking_num_passengers) + " <b>" + tadBooking.getNumPassengers() + "</b>"));

        String tadInfo = dataManager.getTadBookingsInfo();
        // The separator line and info text are only ever switched to VISIBLE here, never hidden.
        if (ObjectUtils.notNullOrEmpty(tadInfo)) {
            View lineCenter = tadBookingView.findViewById(R.id.lineCenter);
            lineCenter.setVisibility(View.VISIBLE);

            TextView bookingInfo = tadBookingView.findViewById(R.id.bookingInfo);
            bookingInfo.setText(tadInfo);
            bookingInfo.setVisibility(View.VISIBLE);
        }

        Button cancelBookingButton = tadBookingView.findViewById(R.id.cancelTadBookingButton);
        LinearLayout ratingTadBookingButtonsLayout = tadBookingView.findViewById(R.id.ratingTadBookingButtonsLayout);
        Button backButton = tadBookingView.findViewById(R.id.backButton);

        // contains uses the booking's equals to check membership in the active list. An active
        // booking gets cancel and back. Otherwise a booking pending rating gets the rating buttons
        // and no back button, and any other booking gets only back.
        List<TadBooking> tadBookings = dataManager.getActiveTadBookings();
        if (tadBookings.contains(tadBooking)) {
            cancelBookingButton.setVisibility(View.VISIBLE);
            ratingTadBookingButtonsLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        } else if (tadBooking.isPendingRating()) {
            cancelBookingButton.setVisibility(View.GONE);
            ratingTadBookingButtonsLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else {
            cancelBookingButton.setVisibility(View.GONE);
            ratingTadBookingButtonsLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }

        LinearLayout ratingsLayout = tadBookingView.findViewById(R.id.ratesBookingLayout);
        // Ratings are rebuilt only for rated bookings; otherwise the ratings block is hidden.
        if (tadBooking.isRated()) {
            setTadBookingRatings(ratingsLayout, tadBookingView, tadBooking.getRatings());
        } else {
            ratingsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one inflated row per map entry, each with the key as its label and the value as its
     * stars. removeAllViews comes first so that opening the panel again does not stack rows from
     * the previous booking. Rows follow the map's own iteration order.
     */
    private void setTadBookingRatings(final LinearLayout ratingsLayoutList, final View tadBookingView, final Map<String, Integer> ratings) {
        ratingsLayoutList.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Set<Map.Entry<String, Integer>> ratingEntries = ratings.entrySet();
        for (Map.Entry<String, Integer> ratingEntry : ratingEntries) {
            LinearLayout ratingLayout = (LinearLayout) inflater.inflate(R.layout.tad_booking_rating_row, null);

            String ratingLabel = ratingEntry.getKey();
            TextView ratingLabelText = ratingLayout.findViewById(R.id.ratingLabel);
            ratingLabelText.setText(ratingLabel);

            Integer ratingValue = ratingEntry.getValue();
            RatingBar ratingBar = ratingLayout.findViewById(R.id.ratingBar);
            // The guard turns a missing value into 0 stars; unboxing a null Integer straight into
            // setRating would throw.
            ratingBar.setRating(ObjectUtils.notNullOrEmpty(ratingValue) ? ratingValue : 0);

            ratingsLayoutList.addView(ratingLayout);
        }

        ratingsLayoutList.setVisibility(View.VISIBLE);
    }

    private void showSelectionOpenAnimation() {
        // The panel is made visible and scrolled to its top before animating, so it does not
        // reopen at the scroll position left by a previous booking.
        tadBookingSelection.setVisibility(View.VISIBLE);
        ScrollView scrollView = tadBookingSelection.findViewById(R.id.tadBookingScrollView);
        scrollView.fullScroll(View.FOCUS_UP);

        Animation openAnimation = AnimationUtils.loadAnimation(this, R.anim.selection_open);
        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The list is hidden only after the slide finishes, so it stays visible behind the
                // panel during the animation.
                tadBookingListLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
        tadBookingSelection.startAnimation(openAnimation);
    }

    /**
     * Each adapter is cleared, given the current list from DataManager, then notified, so both
     * lists always match DataManager.
     */
    private void updateViewTadBookings() {
        tadBookingListAdapter.clear();
        tadBookingListAdapter.setTadBookings(dataManager.getActiveTadBookings());
        tadBookingListAdapter.notifyDataSetChanged();

        prevTadBookingListAdapter.clear();
        prevTadBookingListAdapter.setTadBookings(dataManager.getPrevTadBookings());
        prevTadBookingListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateViewTadBookings();
        // These seven names must match the ones removed in onPause, or a paused activity would
        // keep receiving events.
        NotificationCenter.addObserver(this, "DataSetChangeEvent");
        NotificationCenter.addObserver(this, "DownloadUserTadBookingsErrorMessageEvent");
        NotificationCenter.addObserver(this, "DownloadUserTadBookingsComunicationFinishedEventListener");
        NotificationCenter.addObserver(this, "ConnectionErrorEventListener");
        NotificationCenter.addObserver(this, "OnRatingBookingsClickEventListener");
        NotificationCenter.addObserver(this, "CancelTadBookingServiceMessageEvent");
        NotificationCenter.addObserver(this, "CancelTadBookingErrorMessageEvent");
        // Start refreshing after create the activity.
        tadBookingsSwipeRefresh.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       if (tadBookingListAdapter.isEmpty()) {
                                           tadBookingsSwipeRefresh.setRefreshing(true);
                                       }
                                       downloadUserTadBookingsService.executeNewDownloadUserTadBookingsServiceTask();
                                   }
                               }
        );
    }

    @Override
    protected void onPause() {
        // Removes the same names added in onResume before the superclass pause.
        NotificationCenter.removeObserver(this, "DataSetChangeEvent");
        NotificationCenter.removeObserver(this, "ConnectionErrorEventListener");
        NotificationCenter.removeObserver(this, "DownloadUserTadBookingsErrorMessageEvent");
        NotificationCenter.removeObserver(this, "DownloadUserTadBookingsComunicationFinishedEventListener");
        NotificationCenter.removeObserver(this, "OnRatingBookingsClickEventListener");
        NotificationCenter.removeObserver(this, "CancelTadBookingServiceMessageEvent");
        NotificationCenter.removeObserver(this, "CancelTadBookingErrorMessageEvent");
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Only starts the download; the event callbacks below update the list and the spinner.
        downloadUserTadBookingsService.executeNewDownloadUserTadBookingsServiceTask();
    }

    @Override
    public void onButtonBarSelected(final View view) {
        // The passbook button navigates up to the parent and then calls backNavigation; every
        // other button uses the inherited handling.
        if (view.getId() == R.id.show_passbook) {
            NavUtils.navigateUpFromSameTask(this);
            backNavigation();
        } else {
            super.onButtonBarSelected(view);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail panel, and leaves the screen only when no panel is
        // showing.
        if (tadBookingSelection.isShown()) {
            hideTadBookingSelection();
        } else {
            super.onBackPressed();
        }
    }

    public void onBackButtonClick(final View view) {
        hideTadBookingSelection();
    }

    /**
     * Starts the close animation but sets INVISIBLE at once, with the animation still drawing the
     * panel out. The list is made visible again because the open animation set it GONE.
     */
    public void hideTadBookingSelection() {
        final Animation closeAnimation = AnimationUtils.loadAnimation(this, R.anim.selection_close);
        closeAnimation.setZAdjustment(Animation.ZORDER_TOP);
        tadBookingSelection.startAnimation(closeAnimation);
        tadBookingSelection.setVisibility(View.INVISIBLE);
        tadBookingListLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataSetChange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tadBookingsSwipeRefresh.isRefreshing()) {
                    tadBookingsSwipeRefresh.setRefreshing(false);
                }
                updateViewTadBookings();
            }
        });
    }

    @Override
    public void onDownloadUserTadBookingsErrorMessage(final String message) {
        // Shows the download error through the inherited alertMessage.
        alertMessage(message);
    }

    @Override
    public void onDownloadUserTadBookingsComunicationFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tadBookingsSwipeRefresh.isRefreshing()) {
                    tadBookingsSwipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * The confirm action sits on the negative button and "back" on the positive one. The negative
     * button is fetched after show(), because AlertDialog buttons do not exist before the dialog
     * is shown. It is then styled red and bold.
     */
    public void onCancelBookingButtonClick(final View view) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.message_cancel_tad_booking)
                .setNegativeButton(R.string.confirm_cancel_tad_booking, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        try {
                            // The command is built from currentTadBooking. If building or sending
                            // it throws, the error is only logged and the panel stays open.
                            JSONObject cancelTadBookingCommand = cancelTadBookingService.createCancelTadBookingCommand(currentTadBooking);
                            cancelTadBookingService.executeNewCancelTadBookingServiceTask(cancelTadBookingCommand);
                            // The panel closes only after the cancel task has been started.
                            hideTadBookingSelection();
                        } catch (Exception exception) {
                            Log.e(TAG_LOG, String.valueOf(exception.getMessage()), exception);
                        }
                    }
                })
                .setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();

        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.red));
        negativeButton.setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onCancelTadBookingMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                downloadUserTadBookingsService.executeNewDownloadUserTadBookingsServiceTask();
            }
        });
    }

    @Override
    public void onCancelTadBookingErrorMessage(final String message) {
        // Shows the cancel error through the inherited alertMessage.
        alertMessage(message);
    }

    /**
     * Rather than opening the bridge directly, this posts an event carrying the booking's
     * identifier. The activity receives it in onRatingBookingsClick while it is registered.
     */
    public void onRatingTadBookingClick(final View view) {
        NotificationCenter.notify("OnRatingBookingsClickEventListener", currentTadBooking.getTadBookingIdentifier());
    }

    @Override
    public void onRatingBookingsClick(final TadBookingIdentifier tadBookingIdentifier) {
        final Context context = AppContext.getContext();
        final String token = dataManager.getTadJwt();
        // The bridge gets the base URL, a rating process carrying the identifier's parameter name
        // and value, the language "es" and the stored JWT, and is started with the application
        // context.
        WebBridge tadWebBridge = TadWebBridge.newInstance(dataManager.getTadBaseUrl(), new RatingTadProcess(tadBookingIdentifier.getParamName(), tadBookingIdentifier.getParamValue()), "es", token);
        tadWebBridge.init(context);
    }

    public void onCreateBookingButtonClick(final View view) {
        final Context context = AppContext.getContext();
        final String token = dataManager.getTadJwt();
        // Same bridge setup as rating, but with a NewBookingTadProcess, which takes no booking
        // data.
        WebBridge tadWebBridge = TadWebBridge.newInstance(dataManager.getTadBaseUrl(), new NewBookingTadProcess(), "es", token);
        tadWebBridge.init(context);
    }

    @Override
    public void onConnectionError(final String errorMessage) {
        // Runs on the UI thread. It dismisses any progress dialog, then shows a long toast made of
        // the fixed string resource, a space, and the received error message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                String message = getString(R.string.message_sync_tad_bookings_connection_disabled) + " " + errorMessage;
                Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
}
