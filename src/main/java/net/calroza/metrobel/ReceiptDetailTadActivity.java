/*
 * Shows the detail of one receipt chosen by list position, using its own layout and one builder
 * method per screen section. onCreate takes the receipt from the shared adapter at the intent's
 * index and calls updateViewReceipt, which runs the builders in a fixed order. A
 * DataSetChangeEvent received while resumed looks the receipt up again by code and reruns the
 * builders on the UI thread. checkOutCancellation opens CancellationActivity with the receipt code
 * and the list index, and the close action calls the parent's loadReceiptActivity past the empty
 * override here.
 */
package net.calroza.metrobel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import net.calroza.metrobel.adapter.ReceiptsListAdapter;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.CancellationPromotion;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.model.User;
import net.calroza.metrobel.utils.DrawableUtils;
import net.calroza.metrobel.utils.StringUtils;

public class ReceiptDetailTadActivity extends MetrobelActivity implements DataSetChangeEventListener {

    private static final String TAG = "ReceiptDetailTadActivity";

    private ReceiptsListAdapter receiptsAdapter;
    /**
     * Receipt currently on screen. It is replaced on each successful refresh, and its code is sent
     * on to the cancellation screen.
     */
    private Receipt tadReceipt;

    private DataManager dataManager;

    /**
     * Adapter position from the intent extra, 0 when absent. It is passed on as the receipt index
     * when starting a checkout cancellation.
     */
    private int location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receipt_detail_tad);

        receiptsAdapter = ReceiptsListAdapter.instance();

        dataManager = DataManagerImpl.instance();

        Intent intent = getIntent();
        location = intent.getIntExtra("net.calroza.metrobel.RECEIPT", 0);
        // With a missing extra this reads position 0, the first receipt in the adapter.
        tadReceipt = receiptsAdapter.getItem(location);

        updateViewReceipt(tadReceipt);

        Button showReceipt = (Button) findViewById(R.id.show_receipt);
        // Marks the show-receipt button as selected, so it draws in its selected state.
        showReceipt.setSelected(true);
    }

    @Override
    protected void onResume() {
        // Both update tasks are started on every resume, before the observer is added.
        dataManager.executeNewUpdatePersonalDataManagerTask();
        dataManager.executeNewUpdateStatsPassTypesDataManagerTask();
        super.onResume();
        // This registration is paired with removeObserver in onPause, so change notifications are
        // handled only while the screen is resumed.
        NotificationCenter.addObserver(this, "DataSetChangeEvent");

    }

    @Override
    protected void onPause() {
        NotificationCenter.removeObserver(this, "DataSetChangeEvent");
        super.onPause();
    }

    /**
     * Does nothing until a receipt is loaded. The lookup and repaint are posted with runOnUiThread
     * because views must be changed on the UI thread; if the caller is already on it, the block
     * runs immediately.
     */
    public void onDataSetChange() {
        if (tadReceipt == null)
            return;

        runOnUiThread(new Runnable() {
            public void run() {
                // The receipt is found by code rather than by list position. If the code is
                // missing from the new data, the previous receipt and views are kept.
                Receipt updatedReceipt = dataManager.findReceiptByCode(tadReceipt.getCode());
                if (updatedReceipt == null)
                    return;

                tadReceipt = updatedReceipt;

                updateViewReceipt(updatedReceipt);
            }
        });
    }

    /**
     * Repaints the whole screen from the given receipt, whose parameter shadows the field. Each
     * builder looks up its own views and does not depend on the others. Most of them set optional
     * views both ways, so a second call for a refreshed receipt resets what the first one showed.
     */
    private void updateViewReceipt(Receipt tadReceipt) {
        TextView passName = (TextView) findViewById(R.id.passNameContentTextView);
        passName.setText(tadReceipt.getPassName());
        // The yellow background flags a driver alert. The else branch makes it transparent again,
        // so the highlight clears on refresh.
        if (tadReceipt.isAlertVehicleDriver()) {
            passName.setBackgroundColor(Color.parseColor("#FFFF55"));
        } else {
            passName.setBackgroundColor(getResources().getColor(R.color.transparent));
        }


        buildTripDetailsLayout(tadReceipt);

        // This section reads the current user from the data manager, not from the receipt, which
        // is why it takes no argument.
        buildTicketHolderLayouts();

        buildTransferLayout(tadReceipt);

        buildPromotionLayout(tadReceipt);

        buildAmountLayout(tadReceipt);

        buildImagesLayouts(tadReceipt);

        buildCheckoutLayout(tadReceipt);

        buildVerifiedImage(tadReceipt);
    }

    private void buildTripDetailsLayout(Receipt tadReceipt) {
        TextView code = (TextView) findViewById(R.id.codeContentTextView);
        TextView cancellationTime = (TextView) findViewById(R.id.cancellationTimeContentTextView);
        TextView line = (TextView) findViewById(R.id.lineContentTextView);
        TextView lineTitle = (TextView) findViewById(R.id.lineTextView);
        TextView direction = (TextView) findViewById(R.id.directionContentTextView);
        TextView directionTitle = (TextView) findViewById(R.id.directionTextView);
        TextView operator = (TextView) findViewById(R.id.operatorContentTextView);
        TextView vehicle = (TextView) findViewById(R.id.vehicleContentTextView);

        code.setText(tadReceipt.getCode());
        cancellationTime.setText(StringUtils.formatDateHour(tadReceipt.getCancellationTime()));

        line.setText(tadReceipt.getTrip().getLine());
        line.setContentDescription(lineTitle.getText() + " " + line.getText());
        lineTitle.setContentDescription(lineTitle.getText() + " " + line.getText());
        direction.setText(tadReceipt.getTrip().getDirection().toString());
        direction.setContentDescription(directionTitle.getText() + " " + direction.getText());
        directionTitle.setContentDescription(directionTitle.getText() + " " + direction.getText());

        operator.setText(tadReceipt.getTrip().getOperator());
        // The vehicle text is the localized label, a space, then the receipt's vehicle
        // description.
        vehicle.setText(getString(R.string.label_receipt_detail_vehicle) + " " + tadReceipt.getVehicleDescription());
    }

    /**
     * Shows the holder as name and surname joined by a space. The id number is written only when
     * it is not the literal text null; otherwise the id view keeps its previous text and
     * accessibility text.
     */
    private void buildTicketHolderLayouts() {
        User user = dataManager.getUser();
        TextView userName = (TextView) findViewById(R.id.holderContentTextView);
        TextView userNameTitle = (TextView) findViewById(R.id.holderTextView);
        userName.setText(user.getName() + " " + user.getSurname());
        userName.setContentDescription(userNameTitle.getText() + " " + userName.getText());
        userNameTitle.setContentDescription(userNameTitle.getText() + " " + userName.getText());

        TextView idNumber = (TextView) findViewById(R.id.idNumberContentTextView);
        TextView idNumberTitle = (TextView) findViewById(R.id.idNumberTextView);
        if (! "null".equals(user.getIdNumber())) {
            idNumber.setText(user.getIdNumber());
            idNumber.setContentDescription(idNumberTitle.getText() + " " + idNumber.getText());
            idNumberTitle.setContentDescription(idNumberTitle.getText() + " " + idNumber.getText());
        }

    }

    private void buildTransferLayout(Receipt tadReceipt) {
        TextView transfer = (TextView) findViewById(R.id.transferTextView);
        TextView transferTitle = (TextView) findViewById(R.id.transferLabelTextView);

        // Both transfer views start hidden and are shown only for a transfer trip, so a repaint
        // for a receipt without a transfer hides them again.
        transferTitle.setVisibility(View.GONE);
        transfer.setVisibility(View.GONE);
        if (tadReceipt.getTrip().isTransfer()) {
            transferTitle.setVisibility(View.VISIBLE);
            transfer.setVisibility(View.VISIBLE);
            String transferFromLineNumber = tadReceipt.getTrip().getTransferFromLineNumber();
            if (transferFromLineNumber != null) {
                transfer.setText(transferFromLineNumber);
                transfer.setContentDescription(transferTitle.getText() + " " + transfer.getText());
                transferTitle.setContentDescription(transferTitle.getText() + " " + transfer.getText());
            } else {
                // A transfer without a source line number shows a dash.
                transfer.setText("-");
            }
        }
    }

    /**
     * Shows the promotion description, or the localized none label when the receipt has no
     * promotion. The accessibility text is set in both cases.
     */
    private void buildPromotionLayout(Receipt tadReceipt) {
        TextView promotion = (TextView) findViewById(R.id.promotionContentTextView);
        TextView promotionTitle = (TextView) findViewById(R.id.promotionTextView);

        if (tadReceipt.getCancellationPromotion() != null) {
            promotion.setText(formatPromotion(tadReceipt.getCancellationPromotion()));
        } else {
            promotion.setText(getString(R.string.label_receipt_detail_promotion_none));
        }
        promotion.setContentDescription(promotionTitle.getText() + " " + promotion.getText());
        promotionTitle.setContentDescription(promotionTitle.getText() + " " + promotion.getText());
    }

    private void buildAmountLayout(Receipt tadReceipt) {
        TextView totalAmount = (TextView) findViewById(R.id.totalAmountContentTextView);
        TextView totalAmountTitle = (TextView) findViewById(R.id.totalAmountTextView);
        totalAmount.setText(tadReceipt.getTotalAmount());
        totalAmount.setContentDescription(totalAmountTitle.getText() + " " + totalAmount.getText());
        totalAmountTitle.setContentDescription(totalAmountTitle.getText() + " " + totalAmount.getText());
    }

    /**
     * Loads the user image and the three receipt images. The user image is replaced only when one
     * is stored; each receipt image is either set and animated, or cleared, so no stale bitmap
     * survives a refresh.
     */
    private void buildImagesLayouts(Receipt tadReceipt) {
        ImageView userImage = (ImageView) findViewById(R.id.userImage);
        String userImageBase64 = dataManager.getUserImageBase64();
        if (userImageBase64 != null) {
            userImage.setImageBitmap(DrawableUtils.getBitmap(userImageBase64));
        }

        // Becomes true when any of the antifraud, inverted antifraud or QR images is present. The
        // user image does not affect it.
        boolean anyImageView = false;
        ImageView antifraudImage = (ImageView) findViewById(R.id.antifraudImage);
        if (tadReceipt.getCurrentAntifraudImageBase64() != null) {
            anyImageView = true;
            antifraudImage.setImageBitmap(DrawableUtils.getBitmap(tadReceipt.getCurrentAntifraudImageBase64()));
            Animation antifraudAnimation = AnimationUtils.loadAnimation(this, R.anim.receipt_detail_antifraud_image);
            antifraudImage.startAnimation(antifraudAnimation);
        } else {
            antifraudImage.setImageBitmap(null);
        }

        ImageView antifraudImageInverted = (ImageView) findViewById(R.id.antifraudImageInverted);
        if (tadReceipt.getCurrentAntifraudImageInvertedBase64() != null) {
            anyImageView = true;
            antifraudImageInverted.setImageBitmap(DrawableUtils.getBitmap(tadReceipt.getCurrentAntifraudImageInvertedBase64()));
            Animation antifraudAnimation = AnimationUtils.loadAnimation(this, R.anim.receipt_detail_antifraud_image_inverted);
            antifraudImageInverted.startAnimation(antifraudAnimation);
        } else {
            antifraudImageInverted.setImageBitmap(null);
        }

        ImageView receiptQr = (ImageView) findViewById(R.id.receiptQr);
        if (tadReceipt.getReceiptQrImageBase64() != null) {
            anyImageView = true;
            receiptQr.setImageBitmap(DrawableUtils.getBitmap(tadReceipt.getReceiptQrImageBase64()));
            // A visible QR code raises the window to full brightness, and nothing in this class
            // lowers it again.
            setMaxBrightness();
        } else {
            receiptQr.setImageBitmap(null);
        }

        // This layout uses its own container id for the images. The container is hidden when none
        // of the three receipt images exists.
        RelativeLayout imagesLayout = (RelativeLayout) findViewById(R.id.imagesLayoutTad);
        if (anyImageView) {
            imagesLayout.setVisibility(View.VISIBLE);
        } else {
            imagesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Completed shows the ok panel, pending shows the pending or the inactive panel, expired shows
     * the inactive panel, and not-required hides all three. A status that fails all four checks
     * leaves the panels unchanged.
     */
    private void buildCheckoutLayout(Receipt tadReceipt) {
        RelativeLayout inactiveCheckout = (RelativeLayout) findViewById(R.id.inactiveCheckout);
        RelativeLayout pendingCheckout = (RelativeLayout) findViewById(R.id.pendingCheckout);
        RelativeLayout okCheckout = (RelativeLayout) findViewById(R.id.okCheckout);

        if (tadReceipt.getCheckoutStatus().isCompleted()) {
            inactiveCheckout.setVisibility(View.GONE);
            pendingCheckout.setVisibility(View.GONE);
            okCheckout.setVisibility(View.VISIBLE);
        } else if (tadReceipt.getCheckoutStatus().isPending()) {
            // The device time is shifted by the receipt's checkout gap. With a gap of 60000 ms, a
            // checkoutFrom 30 seconds in the future already counts as reached, so the pending
            // panel appears if checkoutUntil is still ahead of the shifted time.
            Date now = new Date(System.currentTimeMillis() + tadReceipt.getCheckoutGapMillis());
            // Strict comparisons mean a shifted time equal to either bound falls outside the
            // window and shows the inactive panel.
            if (tadReceipt.getCheckoutFrom().before(now) && tadReceipt.getCheckoutUntil().after(now)) {
                inactiveCheckout.setVisibility(View.GONE);
                pendingCheckout.setVisibility(View.VISIBLE);
                okCheckout.setVisibility(View.GONE);
            } else {
                inactiveCheckout.setVisibility(View.VISIBLE);
                pendingCheckout.setVisibility(View.GONE);
                okCheckout.setVisibility(View.GONE);
            }
        } else if (tadReceipt.getCheckoutStatus().isExpired()) {
            inactiveCheckout.setVisibility(View.VISIBLE);
            pendingCheckout.setVisibility(View.GONE);
            okCheckout.setVisibility(View.GONE);
        } else if (tadReceipt.getCheckoutStatus().isNotRequired()) {
            inactiveCheckout.setVisibility(View.GONE);
            pendingCheckout.setVisibility(View.GONE);
            okCheckout.setVisibility(View.GONE);
        }
    }

    private void buildVerifiedImage(Receipt tadReceipt) {
        ImageView verifiedProfileImage = (ImageView) findViewById(R.id.verifiedProfileImage);

        // The verified badge follows the receipt flag both ways, so a refresh can hide it again.
        if (tadReceipt.isVerifiedProfile()) {
            verifiedProfileImage.setVisibility(View.VISIBLE);
        } else {
            verifiedProfileImage.setVisibility(View.GONE);
        }
    }

    /**
     * Calls the parent directly, with false for the current QR check and the current temporary QR
     * check, because the override below does nothing.
     */
    public void closeReceipt(View view) {
        super.loadReceiptActivity(false, false);
    }

    // Disabled in this screen; closeReceipt goes to the parent implementation directly
    @Override
    public void loadReceiptActivity(boolean isQrCheck, boolean isTempQrCheck) {
    }

    /**
     * Opens CancellationActivity for this receipt as a checkout cancellation that is not express.
     * It also passes the list index and waits for a result under request code 1.
     */
    public void checkOutCancellation(View view) {
        Intent intent = new Intent(this, CancellationActivity.class);
        intent.putExtra("net.calroza.metrobel.RECEIPT_CODE", tadReceipt.getCode());
        intent.putExtra("net.calroza.metrobel.CHECKOUT_CANCELLATION", true);
        intent.putExtra("net.calroza.metrobel.CHECKOUT_EXPRESS_CANCELLATION", false);
        intent.putExtra("net.calroza.metrobel.EXTRA_RECEIPT_INDEX", location);
        startActivityForResult(intent, 1);
        // Replaces the default transition with a slide in from the right. It must follow the start
        // call to apply to that transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
   }

    private String formatPromotion(CancellationPromotion promotion) {
        return promotion.getDescription();
    }

    /**
     * Sets this window's brightness attribute to the maximum 1.0, affecting only this window. Any
     * exception while reading or writing the attributes is logged as a warning and the brightness
     * is left unchanged.
     */
    private void setMaxBrightness() {
        try {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = 1.0F;
            window.setAttributes(layoutParams);
        } catch (Exception e) {
            Log.w(TAG, "setMaxBrightness error: " + e);
        }
    }

}
