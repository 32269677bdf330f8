/*
 * Shows the details and purchase requirements of one purchasable pass, picked by its position in
 * the shared purchasable-pass adapter. The position comes from an intent extra and is saved to
 * private shared preferences, so a later start without the extra shows the last pass again.
 * updateView fills every widget from that pass. The activity listens for notifications only
 * between onResume and onPause. A data-set change runs some background work and then redraws on
 * the UI thread, while a passbook change navigates back up.
 */
package net.calroza.metrobel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import net.calroza.metrobel.adapter.PurchasablePassesListAdapter;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.PassbookChangeEventListener;
import net.calroza.metrobel.model.PurchasablePass;
import net.calroza.metrobel.model.ServiceFee;
import net.calroza.metrobel.utils.DrawableUtils;
import net.calroza.metrobel.utils.StringUtils;

public class BuyRequirementsActivity extends MetrobelActivity implements DataSetChangeEventListener, PassbookChangeEventListener{

	private static final String BUY_DETAIL_SHARED_PREFERENCES = "BuyDetailSharedPreferences";
	public static final String PERSISTENT_PURCHASABLE_PASS_LOCATION_KEY = "purchasablePassLocation";

	private static final String TAG_LOG = "BuyRequirementsActivity";
    private PurchasablePass purchasablePass;

	private DataManager dataManager;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentViewIntoMenuLayout(R.layout.activity_buy_requirements);
		this.dataManager = DataManagerImpl.instance();
        // Reads the position before updateView, which dereferences purchasablePass throughout.
        this.purchasablePass = PurchasablePassesListAdapter.instance().getItem(getPurchasablePassLocation());
        updateView();
		resolvePurchaseTabButton();
    }

	private void resolvePurchaseTabButton(){
		Button buttonShowBuy = (Button) findViewById(R.id.show_buy );
		// Marks the purchase tab of the shared button bar as the current one.
		buttonShowBuy.setSelected(true);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
		NotificationCenter.addObserver(this, "DataSetChangeEvent");
		NotificationCenter.addObserver(this, "PassbookChangeEventListener");
	    }

    @Override
    protected void onPause() {
    	NotificationCenter.removeObserver(this, "DataSetChangeEvent");
    	NotificationCenter.removeObserver(this, "PassbookChangeEventListener");
    	super.onPause();
    } 
    
	@Override
	public void onDataSetChange() {
		// These two calls run on the notifying thread; only the view refresh is posted to the UI
		// thread, because widgets may only be touched there.
		updateTitsaCancellationRequest();
		startBackgroundLocationService();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateView();
			}
		});

	}

	@Override
	public void onPassbookChange() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				backToBuyActivity();
			}
		});
	}

	/**
	 * Resolves which pass to show. A real extra (anything but -1) overwrites the stored value, so
	 * the stored value always follows the latest explicit request; with no extra and nothing
	 * stored the result is 0, the first item.
	 */
	private int getPurchasablePassLocation(){
		int receivedPurchasablePassLocation = getIntent().getIntExtra("net.calroza.metrobel.PURCHASABLE_PASS", -1);
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(BUY_DETAIL_SHARED_PREFERENCES,
				Context.MODE_PRIVATE);

		if( receivedPurchasablePassLocation != -1 ){
			// commit writes synchronously, so the value read back just below is the one just
			// stored.
			sharedPreferences.edit().putInt(PERSISTENT_PURCHASABLE_PASS_LOCATION_KEY, receivedPurchasablePassLocation).commit();
		}

		return sharedPreferences.getInt(PERSISTENT_PURCHASABLE_PASS_LOCATION_KEY, 0);
	}

    private void updateView() {
        ImageView card = (ImageView) findViewById(R.id.card);
        TextView name = (TextView) findViewById(R.id.name);
        TextView commercialDescription = (TextView) findViewById(R.id.commercialDescription);
        View colorLine = (View) findViewById(R.id.colorLine);
        TextView price = (TextView) findViewById(R.id.price);
        TextView priceSufix = (TextView) findViewById(R.id.priceSuffix);
        TextView requirements = (TextView) findViewById(R.id.requirementInfo);
        requirements.setText(purchasablePass.getRequirementComercialDescription());

        ImageView tramIcon = (ImageView) findViewById(R.id.tramIcon);
        ImageView busIcon = (ImageView) findViewById(R.id.busIcon);
        Button buttonRequires = (Button) findViewById(R.id.buyButton);

        // The button stays as the layout defines it unless the pass has a usable requirement URL;
        // onClickButtomRequires repeats this check to decide between opening the URL and going
        // back.
        if(isWithUrl()){
        	buttonRequires.setText(purchasablePass.getRequirementUrlName());
        	buttonRequires.setVisibility(  (View.VISIBLE));
        }

        card.setImageBitmap(DrawableUtils.getBitmap(purchasablePass.getIconBase64()));
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
		// pass color must be a valid color string.
		Integer parsedColor = Color.parseColor(purchasablePass.getColor());
        card.setBackgroundColor(  parsedColor );
        name.setText(purchasablePass.getName());
        
        // Each service fee is appended as HTML after the commercial description: a bold black
        // title with its amount in euros, then its description. Html.fromHtml turns the result
        // into styled text.
        String description=purchasablePass.getCommercialDescription();
		if(purchasablePass.getServiceFeeDtos().size()>0){
			for (ServiceFee serviceFee : purchasablePass.getServiceFeeDtos()) {
				description += "<br><br><span style='color:#000000;'><b>" + serviceFee.getServiceFeeTitle() + " (" + StringUtils.formatDouble(serviceFee.getServiceFeeAmount()) + " €) </b></span>" + "<br>" + serviceFee.getServiceFeeDescription();
			}
		}
        commercialDescription.setText(Html.fromHtml(description));

        colorLine.setBackgroundColor(parsedColor);


        Double priceValue = purchasablePass.getPrice();
        dataManager.getRewardAccumulatedPoints();
        
		// Points prices show only the whole part, with right padding in pixels so the text clears
		// the points tag background.
		if (purchasablePass.getPriceType().isPoints()) {
			price.setBackgroundResource(R.drawable.buy_price_points_tag);
			price.setText(formatPriceInteger(purchasablePass.getPrice()));
			price.setPadding(0, 0, convertToPx(36), 0);
			price.setTextSize(15f);
			priceSufix.setTextSize(12f);
			priceSufix.setText(purchasablePass.getPriceType().getCurrency());
		}  else {
			// euros
			price.setText(formatPriceInteger(priceValue));
			price.setContentDescription(StringUtils.formatDouble(priceValue) + ' ' + purchasablePass.getPriceType().getCurrency());
			priceSufix.setText(formatPriceSufix(priceValue) +' '+purchasablePass.getPriceType().getCurrency());
			priceSufix.setContentDescription(StringUtils.formatDouble(priceValue) + ' ' + purchasablePass.getPriceType().getCurrency());
		}

		// Gives the scroll view a plain-text summary for accessibility: name, price label, price,
		// description and service fees, without the HTML used on screen.
		findViewById(R.id.scrollView).setContentDescription(
						purchasablePass.getName()
								+ ". " + getString(R.string.label_item_purchasable_pass_price)+ " "
								+ StringUtils.formatDouble(priceValue) + ' ' + purchasablePass.getPriceType().getCurrency()
								+ ' ' + purchasablePass.getCommercialDescription() + ". "
								+ serviceFeeInformation()
				);

		// A missing operator counts as allowing both tram and bus. An operator that matches none
		// of the three checks leaves both icons as the layout sets them.
		if (purchasablePass.getOperator() == null || purchasablePass.getOperator().isViamovil()) {
			tramIcon.setImageResource(R.drawable.tram_allowed);
			busIcon.setImageResource(R.drawable.bus_allowed);
		} else {
			if (purchasablePass.getOperator().isMtsa()) {
				tramIcon.setImageResource(R.drawable.tram_allowed);
				busIcon.setImageResource(R.drawable.bus_not_allowed);
			} else if (purchasablePass.getOperator().isTitsa()) {
				tramIcon.setImageResource(R.drawable.tram_not_allowed);
				busIcon.setImageResource(R.drawable.bus_allowed);
			}
		}
    }

	/**
	 * Converts dp to pixels, rounding to nearest: 36 dp at density 2.0 gives 72.5, truncated to
	 * 72.
	 */
	private int convertToPx(int dp) {
		Resources r = this.getResources();
		int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);
		return px;
	}


	/**
	 * Plain-text version of the fee block used in updateView, joined with ". " for screen readers;
	 * it is empty when there are no fees.
	 */
	private String serviceFeeInformation(){
		String description = "";
		if(purchasablePass.getServiceFeeDtos().size() == 0){
			return description;
		}

		for (ServiceFee serviceFee : purchasablePass.getServiceFeeDtos()) {
			description += ". " + serviceFee.getServiceFeeTitle() + ". " + StringUtils.formatDouble(serviceFee.getServiceFeeAmount()) + " €. " + serviceFee.getServiceFeeDescription();
		}

		return description;
	}
	/**
	 * Drops the fraction, then groups thousands with '.': 1234.56 becomes 1234 and then "1.234".
	 */
	private String formatPriceInteger(Double price) {
		BigDecimal bigDecimalPrice = new BigDecimal(price).setScale(0, RoundingMode.DOWN);

		DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols();
		unusualSymbols.setGroupingSeparator('.');

		DecimalFormat formatterMiles = new DecimalFormat("###,###.##", unusualSymbols);
		return formatterMiles.format(bigDecimalPrice);
	}

	/**
	 * Only the fraction is printed, since integer digits are capped at 0, with ',' as separator:
	 * 12.5 gives ",50".
	 */
	private String formatPriceSufix(Double price) {
		DecimalFormat format = new DecimalFormat(".00");
		format.setMaximumIntegerDigits(0);

		DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols();
		unusualSymbols.setDecimalSeparator(',');
		format.setDecimalFormatSymbols(unusualSymbols);
		return format.format(price);
	}

	@Override
	public void onButtonBarSelected(View view) {
		// The passbook tab leaves this screen the same way as a passbook change. Every other tab
		// is handled by the superclass.
		if(view.getId() == R.id.show_passbook){
			backToBuyActivity();
		} else {
			super.onButtonBarSelected(view);
		}
	}

    private void backToBuyActivity(){
		NavUtils.navigateUpFromSameTask(this);
		backNavigation();
    }

	@Override
	protected String getTitle(int fragmentLayoutId) {
		return getResources().getString(R.string.label_buy);
	}

	public void onClickButtomRequires(View view) {
		if(isWithUrl()){
			showWeb(purchasablePass.getRequirementUrl());
		}else{
			backToBuyActivity();
		}
	}

	/**
	 * A URL counts as usable only if it is non-null, non-empty and not the literal text "null" in
	 * any case. condition1 guards the other two against a NullPointerException.
	 */
	private boolean isWithUrl(){
		boolean condition1 = (purchasablePass.getRequirementUrl() != null);
		boolean condition2 = condition1 && (!purchasablePass.getRequirementUrl().isEmpty());
		boolean condition3 = condition1 && (!purchasablePass.getRequirementUrl().equalsIgnoreCase("null"));

		return condition1 && condition2 && condition3;
	}

	private void showWeb(String definitionUrl) {
		startActivity(new  Intent(Intent.ACTION_VIEW, Uri.parse(definitionUrl)));
	}

}
