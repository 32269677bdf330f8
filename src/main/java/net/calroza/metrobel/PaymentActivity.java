/*
 * Loads a payment page inside a WebView by POSTing the order data from the launching intent.
 * Result detection is handed to a PaymentWebViewClient built with the success and failure return
 * addresses taken from that same order data. Which screen follows a back press or a successful
 * payment depends on which origin marker extra the launching intent carries. When the order came
 * from the buy detail screen, the optional variable-price details and the paid amounts are sent
 * back to a new detail screen.
 */
package net.calroza.metrobel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;

import net.calroza.metrobel.webViewClient.PaymentWebViewClient;

public class PaymentActivity extends MetrobelActivity {
	
	/**
	 * Names of parameters inside the POST body whose values are the addresses the payment page
	 * returns to on failure and on success.
	 */
	private static final String KEY_PARAMETER_URL_ERROR_TO_INTERCEPT = "Ds_Merchant_UrlKO";
	private static final String KEY_PARAMETER_URL_SUCCESS_TO_INTERCEPT = "Ds_Merchant_UrlOK";

	/**
	 * Stays null unless the launching intent carries the variable-price details extra; it is only
	 * forwarded to the detail screen, never read here.
	 */
	private BuyDetailActivity.VariablePricePassOrderDetails variablePricePassOrderDetails = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewIntoMenuLayout(R.layout.activity_payment);
		
		Intent intent = getIntent();
		String paymentSystemUrl = intent.getStringExtra("net.calroza.metrobel.PAYMENT_SYSTEM_URL");
    	String paymentOrderPostData = intent.getStringExtra("net.calroza.metrobel.PAYMENT_ORDER_POST_DATA");
    	
    	if (getIntent().hasExtra("net.calroza.metrobel.VARIABLE_PRICE_PASS_DETAILS")) {
    		variablePricePassOrderDetails = (BuyDetailActivity.VariablePricePassOrderDetails) intent.getSerializableExtra("net.calroza.metrobel.VARIABLE_PRICE_PASS_DETAILS");
    	}
    	
    	// Appends the POST body as a query string only so Uri can parse its parameters; with base
    	// B and data a=1&Ds_Merchant_UrlOK=X, the success address read below is X.
    	paymentSystemUrl = paymentSystemUrl + "?" + paymentOrderPostData;
    	Uri uri = Uri.parse(paymentSystemUrl);
    	
    	String urlSuccess = uri.getQueryParameter(KEY_PARAMETER_URL_SUCCESS_TO_INTERCEPT);
    	String urlFail = uri.getQueryParameter(KEY_PARAMETER_URL_ERROR_TO_INTERCEPT);
    	
    	WebView webView = findViewById(R.id.paymentWebView);
    	webView.getSettings().setJavaScriptEnabled(true);
    	try {
			// Posts to the address from the extra, not the concatenated string above, sending the
			// order data as the request body.
			webView.postUrl(intent.getStringExtra("net.calroza.metrobel.PAYMENT_SYSTEM_URL"), paymentOrderPostData.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset if UTF-8 is reported unsupported.
			webView.postUrl(intent.getStringExtra("net.calroza.metrobel.PAYMENT_SYSTEM_URL"), paymentOrderPostData.getBytes());
		}
    	webView.setWebViewClient(PaymentWebViewClient.instance(PaymentActivity.this, urlSuccess, urlFail));
	}
	
	@Override
	public void onBackPressed() {
		// An order started on the buy screen returns there on back, clearing the activities above
		// it.
		if (getIntent().hasExtra("net.calroza.metrobel.FROM_BUY_ACTIVITY")) {
			proceedToActivityCleaningTop(this, BuyActivity.class);
		} else if (getIntent().hasExtra("net.calroza.metrobel.FROM_BUY_DETAIL_ACTIVITY")) {
			Intent intent = new Intent(this, BuyDetailActivity.class);
			if (isVariablePricePassOrderDetailsPresent()) {
	    		intent.putExtra("net.calroza.metrobel.VARIABLE_PRICE_PASS_DETAILS", variablePricePassOrderDetails);
	    	}
			// Starts a new detail screen with request code 1 rather than popping back, which is
			// why the variable-price details are passed again in the intent.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Notify a payment success
	 */
	public void notifyTpvOkMessage() {
		// If the intent carries none of the three origin markers, success leaves this screen open.
		if (getIntent().hasExtra("net.calroza.metrobel.FROM_BUY_ACTIVITY")) {
			proceedToActivityCleaningTop(this, BuyActivity.class);
		} else if (getIntent().hasExtra("net.calroza.metrobel.FROM_PASSBOOK_ACTIVITY")) {
			proceedToActivityCleaningTop(this, PassbookActivity.class);
		} else if (getIntent().hasExtra("net.calroza.metrobel.FROM_BUY_DETAIL_ACTIVITY")) {
			// Missing amounts default to 0.0; both are copied into the new detail screen's intent
			// under the recharge keys.
			Double quantityRecharge = getIntent().getDoubleExtra("net.calroza.metrobel.PAYMENT_QUANTITY", 0.0);
    		Double walletRecharge = getIntent().getDoubleExtra("net.calroza.metrobel.PAYMENT_WALLET", 0.0);
    		Intent intent = new Intent(this, BuyDetailActivity.class);
    		intent.putExtra("net.calroza.metrobel.RECHARGE_QUANTITY", quantityRecharge);
    		intent.putExtra("net.calroza.metrobel.RECHARGE_WALLET", walletRecharge);
    		if (isVariablePricePassOrderDetailsPresent()) {
    			intent.putExtra("net.calroza.metrobel.VARIABLE_PRICE_PASS_DETAILS",
    					variablePricePassOrderDetails);
    		}
    		startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
	}
	
	private boolean isVariablePricePassOrderDetailsPresent() {
		return variablePricePassOrderDetails != null;
	}
	
}
