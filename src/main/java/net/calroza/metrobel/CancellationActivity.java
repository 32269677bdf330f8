/*
 * Scans a QR code with the camera to validate a pass at check-in, or a receipt at checkout, either
 * normal or express. Intent extras choose the mode in setupEnvironment, which builds the
 * QrCancellationManager that owns the process state. decodeQr validates each scanned code, and
 * continueCancellation acts on the status the manager returns. It can finish on the receipt list,
 * open the origin selector, or show an error. onResume restarts the camera while the process is
 * still starting. Otherwise it resumes the process, for example after the origin selector returns
 * through onActivityResult.
 */
package net.calroza.metrobel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.calroza.metrobel.location.impl.LocationServiceImpl;
import net.calroza.metrobel.manager.CancellationAudioManager;
import net.calroza.metrobel.manager.QrCancellationManager;
import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.CheckoutCancellationRequest;
import net.calroza.metrobel.model.CheckoutExpressCancellationRequest;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.enums.LocationType;
import net.calroza.metrobel.model.enums.QrCancellationProcessStatus;
import net.calroza.metrobel.utils.ObjectUtils;
import net.calroza.qrscanner.camera.CameraSourceView;

public class CancellationActivity extends MetrobelActivity {

	public static final String EXTRA_TRANSACTION_ID_EXPRESS = "net.calroza.metrobel.TRANSACTION_ID_EXPRESS";
	public static final String EXTRA_CANCELLATION_REQUEST = "net.calroza.metrobel.CANCELLATION_REQUEST";
	public static final String EXTRA_CHECKOUT_CANCELLATION_REQUEST = "net.calroza.metrobel.CHECKOUT_CANCELLATION_REQUEST";
	public static final String EXTRA_CHECKOUT_CANCELLATION = "net.calroza.metrobel.CHECKOUT_CANCELLATION";
	public static final String EXTRA_CHECKOUT_EXPRESS_CANCELLATION = "net.calroza.metrobel.CHECKOUT_EXPRESS_CANCELLATION";
	public static final String EXTRA_RECEIPT_INDEX = "net.calroza.metrobel.EXTRA_RECEIPT_INDEX";
	public static final String EXTRA_ID_PASS = "net.calroza.metrobel.ID_PASS";
	public static final String EXTRA_ID_ADVERTISEMENT = "net.calroza.metrobel.ID_ADVERTISEMENT";
	public static final String EXTRA_CHECKOUT_EXPRESS_CANCELLATION_REQUEST = "net.calroza.metrobel.CHECKOUT_EXPRESS_CANCELLATION_REQUEST";
	public static final String EXTRA_RECEIPT_CODE = "net.calroza.metrobel.RECEIPT_CODE";

	private QrCancellationManager qrCancellationManager;
	/**
	 * Static, so it is shared by every instance and replaced by each onCreate.
	 */
	private static CancellationAudioManager cancellationAudioManager;
	private CameraSourceView cameraSourceView;
	private boolean isCheckinCancellation;
	private boolean isCheckoutCancellation;
	private boolean isCheckoutExpressCancellation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupEnvironment();
		setupTitle();
		createContent();
	}

	private void setupEnvironment() {
		Intent receivedIntent = getIntent();
		// The location type is passed to the manager in every mode.
		LocationType locationType = LocationServiceImpl.getLocationType(this);
		isCheckoutCancellation = receivedIntent.getBooleanExtra(EXTRA_CHECKOUT_CANCELLATION, false);
		isCheckoutExpressCancellation = receivedIntent.getBooleanExtra(EXTRA_CHECKOUT_EXPRESS_CANCELLATION, false);
		cancellationAudioManager = CancellationAudioManager.instance(this);

		// Either checkout flag selects checkout mode. Check-in is the mode used only when both are
		// false. A receipt code picks a stored receipt; without one, the temporary receipt from
		// the data manager is used.
		if( isCheckoutCancellation || isCheckoutExpressCancellation) {
			isCheckinCancellation = false;
			String receiptCode = getIntent().getStringExtra(EXTRA_RECEIPT_CODE);
			if(ObjectUtils.notNullOrEmpty(receiptCode)){
				qrCancellationManager = QrCancellationManager.initForCheckout(dataManager.findReceiptByCode(receiptCode),
						locationType);
			}else {
				qrCancellationManager = QrCancellationManager.initForCheckout(dataManager.getTempReceipt(),
						locationType);
			}

		}else{
			isCheckinCancellation = true;
			Pass cancellingPass = getCancellingPass();
			qrCancellationManager = QrCancellationManager.initForCheckin(cancellingPass, getIntent().getLongExtra(EXTRA_ID_ADVERTISEMENT, 0L), locationType, cancellationAudioManager);
		}
	}

	private Pass getCancellingPass() {
		// Without the extra, the pass id defaults to 0L.
		Long cancellingPassId = getIntent().getLongExtra(EXTRA_ID_PASS, 0L);
		return (Pass) dataManager.getPassById(cancellingPassId);
	}

	private void setupTitle(){
		if (isCheckoutCancellation || isCheckoutExpressCancellation){
			setTitle(getString(R.string.label_checkout_scan_info));
		} else {
			setTitle(getString(R.string.label_cancellation_info));
		}
	}

	private void createContent() {
		View contentView = createActivityView();
		Window window = getWindow();
		// Keeps the screen on while the camera preview is showing.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setContentView(contentView);
		cameraSourceView = (CameraSourceView) contentView.findViewById(R.id.cameraSourcePreview);
	}

	private View createActivityView() {
		LayoutInflater inflater = getLayoutInflater();
		View cancellationView = inflater.inflate(R.layout.activity_cancellation, null);
		TextView descriptionCancellation = (TextView) cancellationView.findViewById(R.id.descriptionCancellationTextView);
		if (isCheckoutCancellation || isCheckoutExpressCancellation){
			descriptionCancellation.setText(getString(R.string.label_checkout_scan_info));
		} else {
			descriptionCancellation.setText(getString(R.string.label_cancellation_info));
		}
		return cancellationView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The old camera source must be released before createContent replaces the
		// cameraSourceView reference, or the old one could no longer be released. Once the process
		// has moved past its start, the camera is not restarted and the process continues instead.
		if(startingProcess()) {
			cameraSourceView.release();
			createContent();
			cameraSourceView.createCameraSource(this);
			cameraSourceView.startCameraSource();
		} else {
			continueCancellation();
		}
	}

	private boolean startingProcess() {
		return qrCancellationManager.isProcessStarting();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is stopped on every pause. It is released when onResume makes a new one, and
		// in onDestroy.
		stopScanning();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the camera that onPause only stopped.
		cameraSourceView.release();
	}

	@Override
	public void onBackPressed() {

		Intent intent = getIntent();

		// In checkout modes, Back goes to a receipt detail screen instead of closing. Normal
		// checkout picks the detail screen that matches the receipt's operator and passes the list
		// position. Express checkout asks for the temporary receipt. Both use request code 1.
		if(isCheckoutCancellation) {
			int receiptListPosition = intent.getIntExtra(EXTRA_RECEIPT_INDEX, 0);
			Intent intent3 = new Intent(this, dataManager.findReceiptByCode(intent.getStringExtra(EXTRA_RECEIPT_CODE)).isTadOperator()
					? ReceiptDetailTadActivity.class : ReceiptDetailTitsaActivity.class);
			intent3.putExtra("net.calroza.metrobel.RECEIPT", receiptListPosition);
			startActivityForResult(intent3, 1);
			overridePendingTransition(R.anim.slide_in_right,
									  R.anim.slide_out_left);
		} else if (isCheckoutExpressCancellation){
			Intent intent4 = new Intent(this, ReceiptDetailTitsaActivity.class);
			intent4.putExtra("net.calroza.metrobel.SHOW_TEMP_RECEIPT", true);
			startActivityForResult(intent4, 1);
			overridePendingTransition(R.anim.slide_in_right,
									  R.anim.slide_out_left);
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void alertMessage(final String message) {
		
		runOnUiThread(new Runnable() {
			  public void run() {
				  // The dialog is posted to the UI thread so it can be raised from any thread.
				  // Dismissing it resumes scanning, so the user can try another code.
				  new AlertDialog.Builder(CancellationActivity.this)
				  .setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								startScanning();
							}
				  }).show();
			  }
			});
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Every successful request-code-1 result is read as an origin selection. Its line,
	    // direction and stop are passed to the manager. Because onResume runs after this and the
	    // process is no longer starting, continueCancellation then takes the next step.
	    if (requestCode == 1 && resultCode == RESULT_OK) {
	    	String departureLine = data.getStringExtra("net.calroza.metrobel.ORIGIN_SELECTOR_LINE");
	    	String departureDirection = data.getStringExtra("net.calroza.metrobel.ORIGIN_SELECTOR_DIRECTION");
	    	String departureStop = data.getStringExtra("net.calroza.metrobel.ORIGIN_SELECTOR_STOP");

	    	qrCancellationManager.updateCancellationProcess(departureLine, departureDirection, departureStop);
	    }

        super.onActivityResult(requestCode, resultCode, data);
	}

	public void decodeQr(String qr) {
		// Only VALID_QR moves the process on. Every other status goes to handleQrValidationError.
		QrCancellationProcessStatus status = qrCancellationManager.validate(qr);
		if(QrCancellationProcessStatus.VALID_QR.equals(status)){
			continueCancellation();
		} else {
			handleQrValidationError(status);
		}
	}

	private void continueCancellation() {
		QrCancellationProcessStatus status = qrCancellationManager.executeCancellationProcess();

		switch (status) {
			// A completed origin selection plays the success sound before leaving for the receipt
			// list.
			case ORIGINSELECTION_COMPLETED:
				cancellationAudioManager.playOkCancellationSound();
				navigateToReceiptListActivity();
				break;
			case ORIGINSELECTION_NEEDED:
				navigateToOriginSelectorActivity();
				break;
			// A line that is not allowed, or too little balance, plays the error sound. showAlert
			// then finishes the activity with a message for the caller.
			case QRNOTALLOWED_LINE:
			case ORIGINSELECTION_NOT_ENOUGH_BALANCE:
				cancellationAudioManager.playErrorCancellationSound();
				showAlert(status);
				break;
			// For express check-in, the process runs again and the next returned status decides
			// what to do.
			case CHECKIN_EXPRESS:
				continueCancellation();
				break;
			default:
				navigateToReceiptListActivity();
				break;
		}
	}

	private void navigateToOriginSelectorActivity() {
		Pass cancellingPass = getCancellingPass();
		Intent originSelectorIntent = new Intent(this, TripOriginSelectorActivity.class);
		// The selector gets the pass id. Its result comes back to onActivityResult under request
		// code 1.
		originSelectorIntent.putExtra("net.calroza.metrobel.EXTRA_ORIGIN_SELECTOR_PASS_ID", cancellingPass.getIdPass());
		startActivityForResult(originSelectorIntent, 1);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);

	}

	private void navigateToReceiptListActivity() {
		// Check-in is tested first, then express checkout, then normal checkout. The background
		// location service is started after any of them.
		if (isCheckinCancellation){
			proceedToReceiptListActivityAfterCheckin();
		} else if (isCheckoutExpressCancellation){
			proceedToReceiptListActivityAfterCheckoutExpress();
		} else if (isCheckoutCancellation){
			proceedToReceiptListActivityAfterCheckout();
		}

		startBackgroundLocationServiceAfterCancellation();
	}

	private void proceedToReceiptListActivityAfterCheckin() {
		CancellationRequest cancellationRequest = qrCancellationManager.getCancellationRequest();
		Intent intent = new Intent(this, ReceiptListActivity.class);
		intent.putExtra(EXTRA_CANCELLATION_REQUEST, cancellationRequest);
		intent.putExtra("net.calroza.metrobel.ReceiptListActivity.CURRENT_TEMP_QR_CHECK", true);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	private void proceedToReceiptListActivityAfterCheckout() {
		CheckoutCancellationRequest checkoutCancellationRequest = qrCancellationManager.getCheckoutCancellationRequest();
		Intent intent2 = new Intent(this, ReceiptListActivity.class);
		intent2.putExtra(EXTRA_CHECKOUT_CANCELLATION_REQUEST, checkoutCancellationRequest);
		startActivity(intent2);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	private void proceedToReceiptListActivityAfterCheckoutExpress() {
		CheckoutExpressCancellationRequest checkoutExpressCancellationRequest = qrCancellationManager.getCheckoutExpressCancellationRequest();
		Intent intent = new Intent(this, ReceiptListActivity.class);
		intent.putExtra(EXTRA_CHECKOUT_EXPRESS_CANCELLATION_REQUEST, checkoutExpressCancellationRequest);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	private void handleQrValidationError(QrCancellationProcessStatus status) {
		// A badly formatted code restarts the camera quietly, with no dialog.
		if(QrCancellationProcessStatus.INVALID_QRFORMAT.equals(status)){
			startScanning();
		} else {
			showAlert(status);
		}
	}

	private void showAlert(QrCancellationProcessStatus status) {
		Intent intent = getIntent();
		// INVALID_CHECKOUTQR, CHECKOUTQR_NOT_FOR_CHECKIN and unknown statuses show a
		// dialog and keep scanning. The remaining cases finish with RESULT_FIRST_USER + 1 and a
		// "message" extra for the caller to show.
		switch (status){
			case INVALID_CHECKOUTQR:
				alertMessage(getString(R.string.label_scan_checkout_qr_error));
				break;
			case CHECKOUTQR_NOT_FOR_CHECKIN:
				alertMessage(getString(R.string.label_scan_checkout_qr_to_travel_error));
				break;
			case QRNOTALLOWED_LINE:
				intent.putExtra("message",getString(R.string.message_line_not_allowed));
				setResult(Activity.RESULT_FIRST_USER +1,intent);
				finish();
				break;
			case ORIGINSELECTION_NOT_ENOUGH_BALANCE:
				intent.putExtra("message",getString(R.string.not_enough_balance_last_stop));
				setResult(Activity.RESULT_FIRST_USER +1,intent);
				finish();
				break;
			case QRNOTALLOWED_TITSA:
				showMessageOperatorNotAllowedWithOperator("TITSA");
				break;
			case QRNOTALLOWED_MTSA:
				showMessageOperatorNotAllowedWithOperator("Metropolitano");
				break;
			default :
				alertMessage(getString(R.string.label_scan_checkout_qr_error));
		}
	}

	/**
	 * Finishes with the same RESULT_FIRST_USER + 1 result as the other finishing errors. The
	 * operator label is appended to the not-allowed message.
	 */
	private void showMessageOperatorNotAllowedWithOperator(String operator){
		Intent intent = getIntent();
		intent.putExtra("message",getString(R.string.qr_capture_operator_not_allowed)+" "+operator);
		setResult(Activity.RESULT_FIRST_USER +1,intent);
		finish();
	}

    private void startScanning() {
        // Restarts the camera after a rejected code or a dismissed dialog. stopScanning only stops
        // it, which leaves restart possible.
        cameraSourceView.restartCameraSource();
    }

    private void stopScanning() {
        cameraSourceView.stop();
    }
}
