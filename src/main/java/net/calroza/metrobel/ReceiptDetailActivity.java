/*
 * Shows the full detail of one receipt, chosen by its position in the list. onCreate reads the
 * index from the launching intent, takes that receipt from the shared list adapter and fills the
 * views through updateViewReceipt. While the screen is resumed it listens for DataSetChangeEvent
 * notifications. Each one looks the receipt up again by its code in the data manager and repaints
 * the same views on the UI thread. updateViewReceipt rewrites the views on every call, so it can
 * run again on a newer copy of the receipt. The close action skips this class's empty
 * loadReceiptActivity override and calls the parent version directly.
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

public class ReceiptDetailActivity extends MetrobelActivity implements DataSetChangeEventListener {

    private static final String TAG = "ReceiptDetailActivity";

    private ReceiptsListAdapter receiptsAdapter;
    /**
     * Receipt currently on screen. onDataSetChange replaces it with the refreshed copy, and its
     * code drives the next lookup.
     */
    private Receipt mtsaReceipt;

    private DataManager dataManager;

    /**
     * Position of the receipt in the adapter, taken from the intent extra.
     */
    private int location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receipt_detail);

        receiptsAdapter = ReceiptsListAdapter.instance();

        dataManager = DataManagerImpl.instance();

        Intent intent = getIntent();
        // When the extra is absent the index falls back to 0, so the first receipt in the adapter
        // is shown.
        location = intent.getIntExtra("net.calroza.metrobel.RECEIPT", 0);
        mtsaReceipt = receiptsAdapter.getItem(location);

        updateViewReceipt(mtsaReceipt);

        Button showReceipt = (Button) findViewById(R.id.show_receipt);
        // Marks the show-receipt button as selected, so it draws in its selected state on this
        // screen.
        showReceipt.setSelected(true);

    }

    @Override
    protected void onResume() {
        // Both data manager update tasks are started on every resume, before the observer is
        // registered below.
        dataManager.executeNewUpdatePersonalDataManagerTask();
        dataManager.executeNewUpdateStatsPassTypesDataManagerTask();
        super.onResume();
        // This registration is paired with removeObserver in onPause, so change notifications are
        // handled only between onResume and onPause.
        NotificationCenter.addObserver(this, "DataSetChangeEvent");
    }

    @Override
    protected void onPause() {
        NotificationCenter.removeObserver(this, "DataSetChangeEvent");
        super.onPause();
    }

    /**
     * Refreshes the screen after a data change and does nothing if no receipt was loaded. The
     * lookup and repaint are posted with runOnUiThread because views may only be touched on the UI
     * thread. If the caller is already on that thread, the block runs at once.
     */
    public void onDataSetChange() {
        if (mtsaReceipt == null)
            return;

        runOnUiThread(new Runnable() {
            public void run() {
                // The lookup uses the receipt code, not the stored list position. If the code is
                // no longer found, the old receipt and its views stay as they are.
                Receipt updatedReceipt = dataManager.findReceiptByCode(mtsaReceipt.getCode());
                if (updatedReceipt == null)
                    return;

                mtsaReceipt = updatedReceipt;

                updateViewReceipt(updatedReceipt);
            }
        });
    }

    /**
     * Fills every detail view from the given receipt and the current user. The parameter shadows
     * the field, so this paints exactly the receipt passed in. It runs from onCreate and again on
     * each data change, which is why most optional views are set both ways rather than only shown.
     */
    private void updateViewReceipt(Receipt mtsaReceipt) {
        TextView passName = (TextView) findViewById(R.id.passNameContentTextView);
        TextView code = (TextView) findViewById(R.id.codeContentTextView);
        TextView cancellationTime = (TextView) findViewById(R.id.cancellationTimeContentTextView);
        TextView line = (TextView) findViewById(R.id.lineContentTextView);
        TextView lineTitle = (TextView) findViewById(R.id.lineTextView);
        TextView direction = (TextView) findViewById(R.id.directionContentTextView);
        TextView directionTitle = (TextView) findViewById(R.id.directionTextView);
        TextView operator = (TextView) findViewById(R.id.operatorContentTextView);
        TextView vehicle = (TextView) findViewById(R.id.vehicleContentTextView);
        TextView userName = (TextView) findViewById(R.id.holderContentTextView);
        TextView userNameTitle = (TextView) findViewById(R.id.holderTextView);
        TextView mtsaIdNumber = (TextView) findViewById(R.id.idNumberContentTextView);
        TextView mtsaIdNumberTitle = (TextView) findViewById(R.id.idNumberTextView);
        TextView transfer = (TextView) findViewById(R.id.transferTextView);
        TextView transferTitle = (TextView) findViewById(R.id.transferLabelTextView);
        TextView promotion = (TextView) findViewById(R.id.promotionContentTextView);
        TextView promotionTitle = (TextView) findViewById(R.id.promotionTextView);
        TextView totalAmount = (TextView) findViewById(R.id.totalAmountContentTextView);
        TextView totalAmountTitle = (TextView) findViewById(R.id.totalAmountTextView);
        ImageView userImage = (ImageView) findViewById(R.id.userImage);
        RelativeLayout inactiveCheckout = (RelativeLayout) findViewById(R.id.inactiveCheckout);
        RelativeLayout pendingCheckout = (RelativeLayout) findViewById(R.id.pendingCheckout);
        RelativeLayout okCheckout = (RelativeLayout) findViewById(R.id.okCheckout);
        ImageView verifiedProfileImage = (ImageView) findViewById(R.id.verifiedProfileImage);

        passName.setText(mtsaReceipt.getPassName());
        // A driver alert gives the pass name a yellow background. The else branch restores
        // transparency, so a later repaint clears the highlight.
        if (mtsaReceipt.isAlertVehicleDriver()) {
            passName.setBackgroundColor(Color.parseColor("#FFFF55"));
        } else {
            passName.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        code.setText(mtsaReceipt.getCode());
        cancellationTime.setText(StringUtils.formatDateHour(mtsaReceipt.getCancellationTime()));

        line.setText(mtsaReceipt.getTrip().getLine());
        line.setContentDescription(lineTitle.getText() + " " + line.getText());
        lineTitle.setContentDescription(lineTitle.getText() + " " + line.getText());
        direction.setText(mtsaReceipt.getTrip().getDirection().toString());
        direction.setContentDescription(directionTitle.getText() + " " + direction.getText());
        directionTitle.setContentDescription(directionTitle.getText() + " " + direction.getText());

        operator.setText(mtsaReceipt.getTrip().getOperator());
        vehicle.setText(getString(R.string.label_receipt_detail_vehicle) + " " + mtsaReceipt.getVehicleDescription());

        User user = dataManager.getUser();
        userName.setText(user.getName() + " " + user.getSurname());
        userName.setContentDescription(userNameTitle.getText() + " " + userName.getText());
        userNameTitle.setContentDescription(userNameTitle.getText() + " " + userName.getText());

        totalAmount.setText(mtsaReceipt.getTotalAmount());
        totalAmount.setContentDescription(totalAmountTitle.getText() + " " + totalAmount.getText());
        totalAmountTitle.setContentDescription(totalAmountTitle.getText() + " " + totalAmount.getText());

        // The id number is written only when it is not the literal text null. Otherwise the view
        // keeps whatever text it already had.
        if (! "null".equals(user.getIdNumber())) {
            mtsaIdNumber.setText(user.getIdNumber());
            mtsaIdNumber.setContentDescription(mtsaIdNumberTitle.getText() + " " + mtsaIdNumber.getText());
            mtsaIdNumberTitle.setContentDescription(mtsaIdNumberTitle.getText() + " " + mtsaIdNumber.getText());
        }

        String userImageBase64 = dataManager.getUserImageBase64();
        // Without a stored user image, the view keeps its current picture.
        if (userImageBase64 != null) {
            userImage.setImageBitmap(DrawableUtils.getBitmap(userImageBase64));
        }

        // Both transfer views are hidden first and shown only for a transfer trip. A repaint for a
        // receipt without a transfer therefore hides them again.
        transferTitle.setVisibility(View.GONE);
        transfer.setVisibility(View.GONE);
        if (mtsaReceipt.getTrip().isTransfer()) {
            transferTitle.setVisibility(View.VISIBLE);
            transfer.setVisibility(View.VISIBLE);
            String transferFromLineNumber = mtsaReceipt.getTrip().getTransferFromLineNumber();
            if (transferFromLineNumber != null) {
                transfer.setText(transferFromLineNumber);
                transfer.setContentDescription(transferTitle.getText() + " " + transfer.getText());
                transferTitle.setContentDescription(transferTitle.getText() + " " + transfer.getText());
            } else {
                // A transfer with no source line number shows a dash.
                transfer.setText("-");
            }
        }

        if (mtsaReceipt.getCancellationPromotion() != null) {
            promotion.setText(formatPromotion(mtsaReceipt.getCancellationPromotion()));
        } else {
            promotion.setText(getString(R.string.label_receipt_detail_promotion_none));
        }
        promotion.setContentDescription(promotionTitle.getText() + " " + promotion.getText());
        promotionTitle.setContentDescription(promotionTitle.getText() + " " + promotion.getText());

        // Becomes true when any of the three receipt images below is present. The user image does
        // not count.
        boolean anyImageView = false;
        ImageView antifraudImage = (ImageView) findViewById(R.id.antifraudImage);
        if (mtsaReceipt.getCurrentAntifraudImageBase64() != null) {
            anyImageView = true;
            antifraudImage.setImageBitmap(DrawableUtils.getBitmap(mtsaReceipt.getCurrentAntifraudImageBase64()));
            Animation antifraudAnimation = AnimationUtils.loadAnimation(this, R.anim.receipt_detail_antifraud_image);
            antifraudImage.startAnimation(antifraudAnimation);
        } else {
            // Clearing the bitmap stops a refresh from leaving an older image on screen.
            antifraudImage.setImageBitmap(null);
        }

        ImageView antifraudImageInverted = (ImageView) findViewById(R.id.antifraudImageInverted);
        if (mtsaReceipt.getCurrentAntifraudImageInvertedBase64() != null) {
            anyImageView = true;
            antifraudImageInverted.setImageBitmap(DrawableUtils.getBitmap(mtsaReceipt.getCurrentAntifraudImageInvertedBase64()));
            Animation antifraudAnimation = AnimationUtils.loadAnimation(this, R.anim.receipt_detail_antifraud_image_inverted);
            antifraudImageInverted.startAnimation(antifraudAnimation);
        } else {
            antifraudImageInverted.setImageBitmap(null);
        }

        ImageView receiptQr = (ImageView) findViewById(R.id.receiptQr);
        if (mtsaReceipt.getReceiptQrImageBase64() != null) {
            anyImageView = true;
            receiptQr.setImageBitmap(DrawableUtils.getBitmap(mtsaReceipt.getReceiptQrImageBase64()));
            // Showing a QR code raises the window to full brightness, and nothing in this class
            // lowers it again.
            setMaxBrightness();
        } else {
            receiptQr.setImageBitmap(null);
        }

        // The images container is hidden when none of the antifraud, inverted antifraud or QR
        // images exists.
        RelativeLayout imagesLayout = (RelativeLayout) findViewById(R.id.imagesLayout);
        if (anyImageView) {
            imagesLayout.setVisibility(View.VISIBLE);
        } else {
            imagesLayout.setVisibility(View.GONE);
        }

        // The panels map to the status as follows: completed shows the ok panel, pending shows the
        // pending or the inactive panel, expired shows the inactive panel, and not-required hides
        // all three. A status that matches none of the four checks leaves the panels as they were.
        if (mtsaReceipt.getCheckoutStatus().isCompleted()) {
            inactiveCheckout.setVisibility(View.GONE);
            pendingCheckout.setVisibility(View.GONE);
            okCheckout.setVisibility(View.VISIBLE);
        } else if (mtsaReceipt.getCheckoutStatus().isPending()) {
            // The current time is shifted by the receipt's checkout gap before the window test.
            // With a gap of 60000 ms and checkoutFrom 30 seconds ahead of the device clock, the
            // shifted time is already past checkoutFrom. The pending panel then shows as long as
            // checkoutUntil is still later.
            Date now = new Date(System.currentTimeMillis() + mtsaReceipt.getCheckoutGapMillis());
            // Both comparisons are strict, so a shifted time exactly equal to either bound counts
            // as outside the window and shows the inactive panel.
            if (mtsaReceipt.getCheckoutFrom().before(now) && mtsaReceipt.getCheckoutUntil().after(now)) {
                inactiveCheckout.setVisibility(View.GONE);
                pendingCheckout.setVisibility(View.VISIBLE);
                okCheckout.setVisibility(View.GONE);
            } else {
                inactiveCheckout.setVisibility(View.VISIBLE);
                pendingCheckout.setVisibility(View.GONE);
                okCheckout.setVisibility(View.GONE);
            }
        } else if (mtsaReceipt.getCheckoutStatus().isExpired()) {
            inactiveCheckout.setVisibility(View.VISIBLE);
            pendingCheckout.setVisibility(View.GONE);
            okCheckout.setVisibility(View.GONE);
        } else if (mtsaReceipt.getCheckoutStatus().isNotRequired()) {
            inactiveCheckout.setVisibility(View.GONE);
            pendingCheckout.setVisibility(View.GONE);
            okCheckout.setVisibility(View.GONE);
        }

        // The verified badge follows the receipt flag in both directions, so a refresh can hide it
        // again.
        if (mtsaReceipt.isVerifiedProfile()) {
            verifiedProfileImage.setVisibility(View.VISIBLE);
        } else {
            verifiedProfileImage.setVisibility(View.GONE);
        }
    }

    public void checkOutCancellation(View view) {
    }

    /**
     * Calls the parent directly, passing false for both the current QR check and the current
     * temporary QR check, because the override below does nothing.
     */
    public void closeReceipt(View view) {
        super.loadReceiptActivity(false, false);
    }

    // Disabled in this screen; closeReceipt goes to the parent implementation directly
    @Override
    public void loadReceiptActivity(boolean isQrCheck, boolean isTempQrCheck) {
    }

    private String formatPromotion(CancellationPromotion promotion) {
        return promotion.getDescription();
    }

    /**
     * Sets this window's brightness to the maximum value 1.0, which affects only this window's
     * attributes. Any exception while reading or writing the attributes is logged as a warning,
     * and the brightness stays unchanged.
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
