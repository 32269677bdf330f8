/*
 * Shows one receipt in detail: trip data, holder, transfer, promotion, amount, images, pass name,
 * checkout state, verified badge and origin and destination stops. The receipt comes either from
 * the data manager's temporary receipt or from the list adapter at the position passed in the
 * intent. If the cancellation service has an active request for that receipt's code, the data
 * manager marks it PENDING_REQUEST before it is drawn. While the activity is resumed it observes
 * four NotificationCenter events and runs two timed handlers, one for antifraud image expiry and
 * one for when checkout becomes available; onPause undoes both. Cancellation callbacks either
 * redraw from the data manager or return to the receipt list through the superclass, because this
 * class's own loadReceiptActivity override does nothing.
 */
package net.calroza.metrobel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;

import net.calroza.metrobel.adapter.ReceiptsListAdapter;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.CancellationMessageEventListener;
import net.calroza.metrobel.events.CancellationOkEventListener;
import net.calroza.metrobel.events.CheckoutCancellationMessageEventListener;
import net.calroza.metrobel.events.CheckoutCancellationOkEventListener;
import net.calroza.metrobel.events.CheckoutExpressCancellationConnectionErrorEventListener;
import net.calroza.metrobel.events.CheckoutExpressCancellationOkEventListener;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.CancellationPromotion;
import net.calroza.metrobel.model.LinesStopsMaxRates;
import net.calroza.metrobel.model.NotEnoughBalanceErrorData;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.model.ReceiptTitsa;
import net.calroza.metrobel.model.UpdateReceiptResponse;
import net.calroza.metrobel.model.User;
import net.calroza.metrobel.model.enums.CheckoutStatus;
import net.calroza.metrobel.service.CheckoutCancellationRequestService;
import net.calroza.metrobel.service.impl.CheckoutCancellationRequestServiceImpl;
import net.calroza.metrobel.utils.DrawableUtils;
import net.calroza.metrobel.utils.StringUtils;

/**
 * Each listener interface matches a callback further down; which callbacks actually arrive depends
 * on the event names registered in onResume.
 */
public class ReceiptDetailTitsaActivity extends MetrobelActivity implements DataSetChangeEventListener,
        CancellationMessageEventListener, CancellationOkEventListener,
        CheckoutCancellationOkEventListener, CheckoutCancellationMessageEventListener,
        CheckoutExpressCancellationOkEventListener, CheckoutExpressCancellationConnectionErrorEventListener {

    /**
     * Log tag, used by setMaxBrightness when changing the window brightness fails.
     */
    private static final String TAG = "ReceiptDetailTitsaActivity";
    private DataManager dataManager;
    private CheckoutCancellationRequestService checkoutCancellationRequestService;
    /**
     * Loaded once in onCreate and read by buildStopName to turn stop codes into stop names for
     * temporary receipts.
     */
    private LinesStopsMaxRates linesStopsMaxRates;
    /**
     * Built in onCreate over both antifraud image views, scheduled in onResume with the receipt's
     * expiration date (null for non-Titsa-operator receipts) and cancelled in onPause.
     */
    private AntifraudImageExpirationHandler antifraudImageExpirationHandler;
    /**
     * Built in onCreate over the inactive and pending checkout layouts, scheduled in onResume only
     * when checkout opens later than now plus the gap, and cancelled in onPause.
     */
    private CheckoutCancellationActiveHandler checkoutCancellationActiveHandler;
    /**
     * The receipt currently on screen. onResume dereferences it, so it must be set by onCreate;
     * onDataSetChange and onCancellationOk can replace it later.
     */
    private Receipt titsaReceipt;
    /**
     * List position from the intent, 0 when the extra is missing; it stays 0 for temporary
     * receipts and is only sent on by proceedToCheckoutCancellation.
     */
    private int location;

    /**
     * The data manager and cancellation service must be assigned before isCheckoutPending runs.
     * The receipt must be resolved before updateViewReceipt, and the handlers are built last from
     * views that already exist.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_detail_titsa);

        dataManager = DataManagerImpl.instance();
        checkoutCancellationRequestService = CheckoutCancellationRequestServiceImpl.instance();

        Intent intent = getIntent();


        // Must be loaded before updateViewReceipt, because buildOriginDestinationLayouts calls
        // buildStopName, which reads this field.
        linesStopsMaxRates = dataManager.getLinesStopsMaxRates();

        // Without the extra the flag is false, so the receipt is taken from the list adapter.
        boolean openTempReceipt = intent.getBooleanExtra("net.calroza.metrobel.SHOW_TEMP_RECEIPT", false);
        if (openTempReceipt) {
            titsaReceipt = dataManager.getTempReceipt();

        } else {
            location = intent.getIntExtra("net.calroza.metrobel.RECEIPT", 0);
            // A missing position falls back to 0, which shows the adapter's first item.
            titsaReceipt = ReceiptsListAdapter.instance().getItem(location);

            // A receipt that is still PENDING but already has an active cancellation request is
            // stored as PENDING_REQUEST. The screen then shows the pending-request layout instead
            // of offering checkout again. Temporary receipts skip this check.
            if (isCheckoutPending(titsaReceipt)) {
                UpdateReceiptResponse update = UpdateReceiptResponse.instance(titsaReceipt.getCode(), CheckoutStatus.PENDING_REQUEST);
                titsaReceipt = dataManager.updateReceipt(update);
            }
        }

        updateViewReceipt(titsaReceipt);
        Button btn = (Button) findViewById(R.id.show_receipt);
        // Keeps the show-receipt button in its selected state while this screen is open.
        btn.setSelected(true);

        ImageView antifraudImage = (ImageView) findViewById(R.id.antifraudImage);
        ImageView antifraudImageInverted = (ImageView) findViewById(R.id.antifraudImageInverted);

        // Both antifraud views go to one handler, so they share a single expiration schedule.
        antifraudImageExpirationHandler = new AntifraudImageExpirationHandler(Arrays.asList(antifraudImage, antifraudImageInverted));

        RelativeLayout checkoutInactiveLayout = (RelativeLayout) findViewById(R.id.inactiveCheckout);
        RelativeLayout checkoutPendingLayout = (RelativeLayout) findViewById(R.id.pendingCheckout);
        // These are the two layouts that buildCheckoutLayout switches between in the PENDING case,
        // depending on the time window.
        checkoutCancellationActiveHandler = new CheckoutCancellationActiveHandler(Arrays.asList(checkoutInactiveLayout, checkoutPendingLayout));

    }

    /**
     * Starts the personal-data and stats/pass-types refresh tasks before calling super.onResume.
     * It then registers observers and schedules both handlers, which onPause cancels.
     */
    protected void onResume() {
        dataManager.executeNewUpdatePersonalDataManagerTask();
        dataManager.executeNewUpdateStatsPassTypesDataManagerTask();
        super.onResume();
        // Observers are added here and removed in onPause, so these four events only reach the
        // activity while it is in the foreground.
        NotificationCenter.addObserver(this, "DataSetChangeEvent");
        NotificationCenter.addObserver(this, "CancellationMessageEvent");
        NotificationCenter.addObserver(this, "CancellationOkEvent");
        NotificationCenter.addObserver(this, "CheckoutCancellationOkEvent");

        Date antifraudImageExpirationDate = getAntifraudExpirationDate();
        antifraudImageExpirationHandler.schedule(antifraudImageExpirationDate);

        // A receipt whose checkout status is not pending needs no activation timer, so scheduling
        // stops here.
        if (!titsaReceipt.getCheckoutStatus().isPending()) {
            return;
        }

        // Checkout counts as open once checkoutFrom is earlier than now plus the gap. Example: now
        // 1,000,000 ms, gap 300,000 ms and checkoutFrom 2,000,000 ms give checkoutUntil 1,300,000.
        // checkoutFrom is after that, so the handler is scheduled for 2,000,000 − 300,000 + 60 =
        // 1,700,060 ms, just after the threshold is crossed.
        long checkoutGapMillis = titsaReceipt.getCheckoutGapMillis();
        Date checkoutUntil = new Date(System.currentTimeMillis() + checkoutGapMillis);
        if (titsaReceipt.getCheckoutFrom().after(checkoutUntil)) {
            Date checkoutFrom = new Date(titsaReceipt.getCheckoutFrom().getTime() - checkoutGapMillis + 60);
            checkoutCancellationActiveHandler.schedule(checkoutFrom);
        }
    }

    /**
     * Returns null for receipts whose operator is not Titsa; otherwise returns the expiration date
     * stored in the receipt's ReceiptTitsa part.
     */
    private Date getAntifraudExpirationDate() {
        if (!titsaReceipt.isTitsaOperator()) {
            return null;
        }

        return titsaReceipt.getReceiptTitsa().getAntifraudImageExpirationDate();
    }


    /**
     * Removes the same four event names that onResume added, then cancels both handlers so no
     * timed callback runs while paused; onResume schedules them again.
     */
    protected void onPause() {
        NotificationCenter.removeObserver(this, "DataSetChangeEvent");
        NotificationCenter.removeObserver(this, "CancellationMessageEvent");
        NotificationCenter.removeObserver(this, "CancellationOkEvent");
        NotificationCenter.removeObserver(this, "CheckoutCancellationOkEvent");
        super.onPause();

        antifraudImageExpirationHandler.cancel();
        checkoutCancellationActiveHandler.cancel();
    }

    /**
     * Calls dispatched through this instance do nothing. Methods here that need the receipt list
     * call super.loadReceiptActivity directly.
     */
    @Override
    public void loadReceiptActivity(boolean isQrCheck, boolean isTempQrCheck) {
        //Do nothing
    }

    /**
     * Returns to the receipt list through the superclass implementation, with both QR-check flags
     * false.
     */
    public void closeReceipt(View view) {
        super.loadReceiptActivity(false, false);
    }

    /**
     * Temporary receipts are cancelled through the express path keyed by transaction id; all
     * others go through the path keyed by receipt code.
     */
    public void checkOutCancellation(View view) {
        if (titsaReceipt.isTempReceipt()) {
            proceedToCheckoutExpressCancellation();
        } else {
            proceedToCheckoutCancellation();
        }
    }

    /**
     * Opens CancellationActivity for a normal checkout cancellation, with the receipt code, both
     * mode flags set explicitly and the list position. It uses request code 1, the same as the
     * express path.
     */
    private void proceedToCheckoutCancellation() {
        Intent intent = new Intent(this, CancellationActivity.class);
        intent.putExtra("net.calroza.metrobel.RECEIPT_CODE", titsaReceipt.getCode());
        intent.putExtra("net.calroza.metrobel.CHECKOUT_CANCELLATION", true);
        intent.putExtra("net.calroza.metrobel.CHECKOUT_EXPRESS_CANCELLATION", false);
        intent.putExtra("net.calroza.metrobel.EXTRA_RECEIPT_INDEX", location);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sends the transaction id instead of a receipt code, and no list index, with the express flag
     * true and the normal flag false.
     */
    private void proceedToCheckoutExpressCancellation() {
        Intent intent = new Intent(this, CancellationActivity.class);
        intent.putExtra("net.calroza.metrobel.TRANSACTION_ID_EXPRESS", titsaReceipt.getTransactionId());
        intent.putExtra("net.calroza.metrobel.CHECKOUT_EXPRESS_CANCELLATION", true);
        intent.putExtra("net.calroza.metrobel.CHECKOUT_CANCELLATION", false);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Receipts are looked up and redrawn inside runOnUiThread, so views are only touched on the UI
     * thread. It returns early while no receipt has been loaded yet.
     */
    @Override
    public void onDataSetChange() {
        if (titsaReceipt == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looks up the receipt again by the shown code; if the data manager no longer has
                // it, the screen stays as it is.
                final Receipt receipt = dataManager.findReceiptByCode(titsaReceipt.getCode());
                if (receipt == null) {
                    return;
                }

                Receipt updatedReceipt = receipt;
                // Repeats the PENDING_REQUEST check from onCreate, so a data refresh does not
                // switch back to the plain pending layout while a request is active.
                if (isCheckoutPending(receipt)) {
                    UpdateReceiptResponse update = UpdateReceiptResponse.instance(titsaReceipt.getCode(), CheckoutStatus.PENDING_REQUEST);
                    updatedReceipt = dataManager.updateReceipt(update);
                }

                titsaReceipt = updatedReceipt;
                updateViewReceipt(updatedReceipt);
            }
        });
    }

    /**
     * The conditions short-circuit from left to right. The cancellation request is only read when
     * the service reports an active process, and it must belong to this receipt's code.
     */
    private boolean isCheckoutPending(Receipt receipt) {
        return receipt.getCheckoutStatus().isPending()
                && checkoutCancellationRequestService.isProcessCheckoutCancellationActive()
                && checkoutCancellationRequestService.getCheckoutCancellationRequest().getReceiptNumber().equals(receipt.getCode());
    }

    /**
     * Returns the promotion description unchanged.
     */
    private String formatPromotion(CancellationPromotion promotion) {
        return promotion.getDescription();
    }

    /**
     * Sets this window's screenBrightness to 1, the top of WindowManager.LayoutParams' 0–1 range,
     * so the QR code is easier to read. Any exception is only logged as a warning, so building the
     * rest of the view continues.
     */
    private void setMaxBrightness() {
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = 1;
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            Log.w(TAG, "setMaxBrightness error: " + e);
        }
    }


    /**
     * Rebuilds each section from the given receipt. Every builder reads the argument, not the
     * field, so callers can pass a freshly looked-up receipt without replacing titsaReceipt.
     */
    private void updateViewReceipt(Receipt titsaReceipt) {
        buildTripDetailsLayout(titsaReceipt);
        buildTicketHolderLayouts();
        buildTransferLayout(titsaReceipt);
        buildPromotionLayout(titsaReceipt);
        buildAmountLayout(titsaReceipt);
        buildImagesLayouts(titsaReceipt);
        buildRequireCredentialsLayout(titsaReceipt);
        buildCheckoutLayout(titsaReceipt);
        buildVerifiedImage(titsaReceipt);
        buildOriginDestinationLayouts(titsaReceipt);
    }

    /**
     * Fills code, cancellation time, line, direction, operator and vehicle. Line and direction get
     * a content description on both label and value, so accessibility services read them as one
     * phrase, such as label "Line" plus value "12".
     */
    private void buildTripDetailsLayout(Receipt titsaReceipt) {
        TextView codeContent = (TextView) findViewById(R.id.codeContentTextView);
        codeContent.setText(titsaReceipt.getCode());

        CharSequence cancellationTime = StringUtils.formatDateHour(titsaReceipt.getCancellationTime());
        TextView cancellationTimeContent = (TextView) findViewById(R.id.cancellationTimeContentTextView);
        cancellationTimeContent.setText(cancellationTime);

        TextView lineContent = (TextView) findViewById(R.id.lineContentTextView);
        TextView lineLabel = (TextView) findViewById(R.id.lineTextView);
        lineContent.setText(titsaReceipt.getTrip().getLine());
        lineContent.setContentDescription(lineLabel.getText() + " " + lineContent.getText());
        lineLabel.setContentDescription(lineLabel.getText() + " " + lineContent.getText());

        TextView directionContent = (TextView) findViewById(R.id.directionContentTextView);
        TextView directionLabel = (TextView) findViewById(R.id.directionTextView);
        directionContent.setText(titsaReceipt.getTrip().getDirection().toString());
        directionContent.setContentDescription(directionLabel.getText() + " " + directionContent.getText());
        directionLabel.setContentDescription(directionLabel.getText() + " " + directionContent.getText());

        TextView operatorContent = (TextView) findViewById(R.id.operatorContentTextView);
        operatorContent.setText(titsaReceipt.getTrip().getOperator());

        TextView vehicleContent = (TextView) findViewById(R.id.vehicleContentTextView);
        vehicleContent.setText(titsaReceipt.getVehicleDescription());
    }

    /**
     * The holder comes from the data manager's user, not from the receipt. The ID text is only set
     * when the stored value isn't the literal string "null"; otherwise the view keeps the text it
     * already had.
     */
    private void buildTicketHolderLayouts() {
        TextView holderContent = (TextView) findViewById(R.id.holderContentTextView);
        TextView holderLabel = (TextView) findViewById(R.id.holderTextView);
        User user = dataManager.getUser();
        holderContent.setText(String.format("%s %s", user.getName(), user.getSurname()));
        holderContent.setContentDescription(holderLabel.getText() + " " + holderContent.getText());
        holderLabel.setContentDescription(holderLabel.getText() + " " + holderContent.getText());

        TextView idNumberContent = (TextView) findViewById(R.id.idNumberContentTextView);
        TextView idNumberLabel = (TextView) findViewById(R.id.idNumberTextView);
        if (!"null".equals(user.getIdNumber())) {
            idNumberContent.setText(user.getIdNumber());
            idNumberContent.setContentDescription(idNumberLabel.getText() + " " + idNumberContent.getText());
            idNumberLabel.setContentDescription(idNumberLabel.getText() + " " + idNumberContent.getText());
        }
    }

    /**
     * Both views are hidden first and shown again only for transfer trips, so redrawing a
     * non-transfer receipt hides them. A missing source line shows "-" and leaves the content
     * descriptions unchanged.
     */
    private void buildTransferLayout(Receipt titsaReceipt) {
        TextView transferContent = (TextView) findViewById(R.id.transferTextView);
        TextView transferLabel = (TextView) findViewById(R.id.transferLabelTextView);

        transferLabel.setVisibility(View.GONE);
        transferContent.setVisibility(View.GONE);

        if (!titsaReceipt.getTrip().isTransfer()) {
            return;
        }

        transferLabel.setVisibility(View.VISIBLE);
        transferContent.setVisibility(View.VISIBLE);
        String transferContentText = titsaReceipt.getTrip().getTransferFromLineNumber();
        if (transferContentText != null) {
            transferContent.setText(transferContentText);
            transferContent.setContentDescription(transferLabel.getText() + " " + transferContent.getText());
            transferLabel.setContentDescription(transferLabel.getText() + " " + transferContent.getText());
        } else {
            transferContent.setText("-");
        }
    }

    /**
     * A receipt without a promotion shows the "none" string resource. Both views get the combined
     * content description in either case.
     */
    private void buildPromotionLayout(Receipt titsaReceipt) {
        TextView promotionContent = (TextView) findViewById(R.id.promotionContentTextView);
        TextView promotionLabel = (TextView) findViewById(R.id.promotionTextView);
        if (titsaReceipt.getCancellationPromotion() != null) {
            promotionContent.setText(formatPromotion(titsaReceipt.getCancellationPromotion()));
        } else {
            promotionContent.setText(getString(R.string.label_receipt_detail_promotion_none));
        }
        promotionContent.setContentDescription(promotionLabel.getText() + " " + promotionContent.getText());
        promotionLabel.setContentDescription(promotionLabel.getText() + " " + promotionContent.getText());
    }

    /**
     * The total amount is shown as returned by the receipt, with no formatting here.
     */
    private void buildAmountLayout(Receipt titsaReceipt) {
        TextView totalAmountContent = (TextView) findViewById(R.id.totalAmountContentTextView);
        TextView totalAmountLabel = (TextView) findViewById(R.id.totalAmountTextView);
        totalAmountContent.setText(titsaReceipt.getTotalAmount());
        totalAmountContent.setContentDescription(totalAmountLabel.getText() + " " + totalAmountContent.getText());
        totalAmountLabel.setContentDescription(totalAmountLabel.getText() + " " + totalAmountContent.getText());
    }

    /**
     * Only the two antifraud images and the QR code count toward showing the images block; the
     * user avatar does not.
     */
    private void buildImagesLayouts(Receipt titsaReceipt) {
        // The images layout is shown when at least one of the images is available
        boolean isImageLayoutVisible = false;

        ImageView userImage = (ImageView) findViewById(R.id.userImage);
        String userAvatarPhoto = dataManager.getUserImageBase64();
        // The avatar is set only when the data manager has one, and this method never clears it.
        if (userAvatarPhoto != null) {
            userImage.setImageBitmap(DrawableUtils.getBitmap(userAvatarPhoto));
        }

        ImageView antifraudImageView = (ImageView) findViewById(R.id.antifraudImage);
        String currentAntifraudImageBase64 = titsaReceipt.getCurrentAntifraudImageBase64();
        // Decodes the base64 image and starts its own animation resource. When the image is
        // missing the bitmap is cleared, so an image from an earlier drawing does not stay.
        if (currentAntifraudImageBase64 != null) {
            antifraudImageView.setImageBitmap(DrawableUtils.getBitmap(titsaReceipt.getCurrentAntifraudImageBase64()));
            Animation antifraudAnimation = AnimationUtils.loadAnimation(this, R.anim.receipt_detail_antifraud_image);
            antifraudImageView.startAnimation(antifraudAnimation);
            isImageLayoutVisible = true;
        } else {
            antifraudImageView.setImageBitmap(null);
        }

        ImageView antifraudImageInvertedView = (ImageView) findViewById(R.id.antifraudImageInverted);
        String currentAntifraudImageInvertedBase64 = titsaReceipt.getCurrentAntifraudImageInvertedBase64();
        // Same handling as the first antifraud image, but with the inverted image's own animation
        // resource.
        if (currentAntifraudImageInvertedBase64 != null) {
            antifraudImageInvertedView.setImageBitmap(DrawableUtils.getBitmap(titsaReceipt.getCurrentAntifraudImageInvertedBase64()));
            Animation img2Animation = AnimationUtils.loadAnimation(this, R.anim.receipt_detail_antifraud_image_inverted);
            antifraudImageInvertedView.startAnimation(img2Animation);
            isImageLayoutVisible = true;
        } else {
            antifraudImageInvertedView.setImageBitmap(null);
        }


        ImageView receiptQrView = (ImageView) findViewById(R.id.receiptQr);
        String receiptQrImageBase64 = titsaReceipt.getReceiptQrImageBase64();
        // Brightness is only raised when a QR image is present, and nothing in this activity
        // lowers it again.
        if (receiptQrImageBase64 != null) {
            receiptQrView.setImageBitmap(DrawableUtils.getBitmap(receiptQrImageBase64));
            setMaxBrightness();
            isImageLayoutVisible = true;
        } else {
            receiptQrView.setImageBitmap(null);
        }

        final RelativeLayout imagesLayoutTitsa = (RelativeLayout) findViewById(R.id.imagesLayoutTitsa);
        if (isImageLayoutVisible) {
            imagesLayoutTitsa.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the block keeps its space in the layout when no image
            // is available.
            imagesLayoutTitsa.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the pass name. The text is red when the pass requires credentials and black otherwise.
     * The background uses a fixed parsed colour when the vehicle driver should be alerted and is
     * transparent otherwise.
     */
    private void buildRequireCredentialsLayout(Receipt titsaReceipt) {
        TextView requiresCredentials = (TextView) findViewById(R.id.requiresCredentials);
        requiresCredentials.setText(titsaReceipt.getPassName());

        if (titsaReceipt.getReceiptTitsa().isRequiresCredentials()) {
            requiresCredentials.setTextColor(getResources().getColor(R.color.red));
        } else {
            requiresCredentials.setTextColor(getResources().getColor(R.color.black));
        }
        if (titsaReceipt.isAlertVehicleDriver()) {
            int selectedColor = Color.parseColor("#FFFF55");
            requiresCredentials.setBackgroundColor(selectedColor);
        } else {
            requiresCredentials.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * At most one of the four checkout layouts is visible, and NOT_REQUIRED hides all of them.
     * Example for PENDING: now 1,000,000 ms and gap 300,000 ms give 1,300,000. With checkoutFrom
     * 1,200,000 and checkoutUntil 2,000,000 the pending layout shows. With checkoutFrom 1,500,000
     * the inactive layout shows, and onResume schedules the activation handler for 1,200,060.
     */
    private void buildCheckoutLayout(Receipt titsaReceipt) {
        RelativeLayout checkoutInactiveLayout = (RelativeLayout) findViewById(R.id.inactiveCheckout);
        RelativeLayout checkoutPendingLayout = (RelativeLayout) findViewById(R.id.pendingCheckout);
        RelativeLayout checkoutPendingRequestLayout = (RelativeLayout) findViewById(R.id.pendingRequestCheckout);
        RelativeLayout checkoutOkLayout = (RelativeLayout) findViewById(R.id.okCheckout);

        switch (titsaReceipt.getCheckoutStatus()) {
            case NOT_REQUIRED: {
                checkoutInactiveLayout.setVisibility(View.GONE);
                checkoutPendingLayout.setVisibility(View.GONE);
                checkoutPendingRequestLayout.setVisibility(View.GONE);
                checkoutOkLayout.setVisibility(View.GONE);
                break;
            }
            case EXPIRED: {
                checkoutInactiveLayout.setVisibility(View.VISIBLE);
                checkoutPendingLayout.setVisibility(View.GONE);
                checkoutPendingRequestLayout.setVisibility(View.GONE);
                checkoutOkLayout.setVisibility(View.GONE);
                break;
            }

            case PENDING: {
                long checkoutGapMillis = titsaReceipt.getCheckoutGapMillis();
                Date checkoutUntil = new Date(System.currentTimeMillis() + checkoutGapMillis);
                // Both comparisons are strict, so a time exactly on either bound falls into the
                // inactive branch.
                if (titsaReceipt.getCheckoutFrom().before(checkoutUntil) && titsaReceipt.getCheckoutUntil().after(checkoutUntil)) {
                    checkoutInactiveLayout.setVisibility(View.GONE);
                    checkoutPendingLayout.setVisibility(View.VISIBLE);
                } else {
                    checkoutInactiveLayout.setVisibility(View.VISIBLE);
                    checkoutPendingLayout.setVisibility(View.GONE);
                }
                checkoutPendingRequestLayout.setVisibility(View.GONE);
                checkoutOkLayout.setVisibility(View.GONE);
                break;
            }
            case PENDING_REQUEST: {
                checkoutInactiveLayout.setVisibility(View.GONE);
                checkoutPendingLayout.setVisibility(View.GONE);
                checkoutPendingRequestLayout.setVisibility(View.VISIBLE);
                checkoutOkLayout.setVisibility(View.GONE);
                break;
            }
            case COMPLETED: {
                checkoutInactiveLayout.setVisibility(View.GONE);
                checkoutPendingLayout.setVisibility(View.GONE);
                checkoutPendingRequestLayout.setVisibility(View.GONE);
                checkoutOkLayout.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    /**
     * The verified badge follows the receipt's verified-profile flag and is removed from the
     * layout when that flag is false.
     */
    private void buildVerifiedImage(Receipt titsaReceipt) {
        ImageView verifiedProfileImage = (ImageView) findViewById(R.id.verifiedProfileImage);
        if (titsaReceipt.isVerifiedProfile()) {
            verifiedProfileImage.setVisibility(View.VISIBLE);
        } else {
            verifiedProfileImage.setVisibility(View.GONE);
        }
    }

    /**
     * A stop layout is made visible only when its stop is non-empty; an empty stop leaves the
     * layout's visibility as it was. Only manual selections change the label and background.
     */
    private void buildOriginDestinationLayouts(Receipt titsaReceipt) {
        final RelativeLayout originStopLayout = (RelativeLayout) findViewById(R.id.originStopLayout);
        final TextView originStopLabelContent = (TextView) findViewById(R.id.originStopTextView);
        final TextView originStopContent = (TextView) findViewById(R.id.originStopContentTextView);
        final ReceiptTitsa receiptTitsa = titsaReceipt.getReceiptTitsa();
        if (!TextUtils.isEmpty(receiptTitsa.getOriginStop())) {
            originStopLayout.setVisibility(View.VISIBLE);
            originStopContent.setText(buildStopName(titsaReceipt, receiptTitsa.getOriginStop()));
            // A manual origin gets the "manual" label suffix. With a verification warning it gets
            // black text on the red-yellow background; without one it gets green text on the red
            // background.
            if (receiptTitsa.isOriginStopManualSelection()) {
                originStopLabelContent.setText(String.format("%s %s", getString(R.string.label_origin_stop), getString(R.string.label_manual)));
                if (receiptTitsa.hasVerificationStopWarning()) {
                    originStopContent.setTextColor(getResources().getColor(R.color.black));
                    originStopLayout.setBackgroundResource(R.drawable.square_red_yellow_background);
                } else {
                    originStopContent.setTextColor(getResources().getColor(R.color.green_titsa));
                    originStopLayout.setBackgroundResource(R.drawable.square_red_background);
                }
            }
        }

        final TextView originStopLabelVerify = (TextView) findViewById(R.id.originStopVerifyTextView);
        // The verify label follows the warning flag alone, whether or not an origin stop is shown
        // or was chosen manually.
        if (receiptTitsa.hasVerificationStopWarning()) {
            originStopLabelVerify.setVisibility(View.VISIBLE);
        } else {
            originStopLabelVerify.setVisibility(View.GONE);
        }

        final RelativeLayout destinationStopLayout = (RelativeLayout) findViewById(R.id.destinationStopLayout);
        final TextView destinationStopLabelContent = (TextView) findViewById(R.id.destinationStopTextView);
        final TextView destinationStopContent = (TextView) findViewById(R.id.destinationStopContentTextView);
        if (!TextUtils.isEmpty(receiptTitsa.getDestinationStop())) {
            destinationStopLayout.setVisibility(View.VISIBLE);
            destinationStopContent.setText(buildStopName(titsaReceipt, receiptTitsa.getDestinationStop()));
            // A manual destination gets the red background and a literal "(manual)" suffix, but
            // its text colour is not changed.
            if (receiptTitsa.isDestinationStopManualSelection()) {
                destinationStopLayout.setBackgroundResource(R.drawable.square_red_background);
                destinationStopLabelContent.setText(String.format("%s (manual)", getString(R.string.label_destination_stop)));
            }
        }
    }

    /**
     * Receipts that aren't temporary return the stop code unchanged. Temporary receipts resolve it
     * to a name by the trip's line and direction string. Both origin and destination return "-"
     * when the origin stop is null.
     */
    private String buildStopName(Receipt titsaReceipt, String stopCode) {
        if (titsaReceipt.isTempReceipt()) {
            if (titsaReceipt.getReceiptTitsa().getOriginStop() == null) {
                return "-";
            }
            String line = titsaReceipt.getTrip().getLine();
            String direction = titsaReceipt.getTrip().getDirection().toString();

            return linesStopsMaxRates.obtainStopNameOn(line, direction, stopCode);
        }
        return stopCode;
    }


    /**
     * A temporary receipt is replaced by the data manager's last receipt and redrawn on the UI
     * thread, then the superclass handler runs without sound. Other receipts use the superclass's
     * default handling.
     */
    @Override
    public void onCancellationOk() {
        if (titsaReceipt.isTempReceipt()) {
            titsaReceipt = dataManager.getLastReceipt();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViewReceipt(titsaReceipt);
                }
            });
            super.onCancellationOkWithOutSound();
        } else {
            super.onCancellationOk();
        }
    }

    @Override
    public void onCancellationMessage(String message, NotEnoughBalanceErrorData notEnoughBalanceErrorData) {
        // The receipt list opens first, so that what the message opens (such as the stop
        // selector) stays above it. The override above is not used here.
        super.loadReceiptActivity(false, false);
        super.onCancellationMessage(message, notEnoughBalanceErrorData);
    }

    /**
     * The superclass handles the success first, then the receipt list opens with the QR-check flag
     * true.
     */
    @Override
    public void onCheckoutCancellationOk() {
        super.onCheckoutCancellationOk();
        super.loadReceiptActivity(true, false);
    }

    /**
     * After the superclass shows the message, the screen is redrawn from the data manager's
     * current copy of the receipt. The titsaReceipt field itself is not replaced.
     */
    @Override
    public void onCheckoutCancellationMessage(String responseMessage) {
        super.onCheckoutCancellationMessage(responseMessage);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewReceipt(dataManager.findReceiptByCode(titsaReceipt.getCode()));
            }
        });
    }

    /**
     * Same redraw pattern as the checkout cancellation message: superclass handling first, then
     * the view is rebuilt from the stored receipt with the same code.
     */
    @Override
    public void onCancellationConnectionError(String message) {
        super.onCancellationConnectionError(message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewReceipt(dataManager.findReceiptByCode(titsaReceipt.getCode()));
            }
        });
    }

    /**
     * After the superclass handles express success, the receipt list opens with both flags false.
     */
    @Override
    public void onCheckoutExpressCancellationOk() {
        super.onCheckoutExpressCancellationOk();
        super.loadReceiptActivity(false, false);
    }

    /**
     * Redraws from the data manager's stored receipt after the superclass shows the express
     * cancellation message.
     */
    @Override
    public void onCheckoutExpressCancellationMessage(String responseMessage) {
        super.onCheckoutExpressCancellationMessage(responseMessage);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewReceipt(dataManager.findReceiptByCode(titsaReceipt.getCode()));
            }
        });
    }

    /**
     * Redraws from the data manager's stored receipt after the superclass handles the express
     * connection error.
     */
    @Override
    public void onCheckoutExpressCancellationConnectionError(String message) {
        super.onCheckoutExpressCancellationConnectionError(message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewReceipt(dataManager.findReceiptByCode(titsaReceipt.getCode()));
            }
        });
    }
}
