/*
 * Keeps one process-wide adapter whose static list of purchasable passes feeds a list. instance()
 * creates the adapter and an empty list once; addAll appends and clear empties. getView reuses
 * rows through a ViewHolder tag, sets the icon, colour and name, then draws the price in one of
 * three styles chosen by the pass's price type: points, money split into integer part and decimal
 * suffix, or an unknown value shown as dashes. It then measures the row to cap the name's width so
 * the name leaves room for the card and price.
 */
package net.calroza.metrobel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.model.PurchasablePass;
import net.calroza.metrobel.model.enums.PriceType;
import net.calroza.metrobel.utils.DrawableUtils;
import net.calroza.metrobel.utils.StringUtils;

/**
 * This adapter handles (pool) in mem ({@link #purchasablePasses}) purchasable passes
 * 
 */
public class PurchasablePassesListAdapter extends BaseAdapter {

	/**
	 * Static, so all callers share this adapter and its pass list for the life of the process.
	 */
	private static PurchasablePassesListAdapter purchasablePassesListAdapter;
	private static List<PurchasablePass> purchasablePasses;

	private PurchasablePassesListAdapter() {
	}

	public static PurchasablePassesListAdapter instance() {
		if (purchasablePassesListAdapter == null) {
			purchasablePassesListAdapter = new PurchasablePassesListAdapter();
			purchasablePasses = new ArrayList<>();
		}
		return purchasablePassesListAdapter;
	}

	@Override
	public int getCount() {
		return purchasablePasses.size();
	}

	@Override
	public PurchasablePass getItem(int position) {
		return purchasablePasses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		Context context = AppContext.getContext();
		View vi = convertView;

		if (convertView == null) {
			LayoutInflater vi2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = vi2.inflate(R.layout.item_purchasable_passes_list, null);

			viewHolder = new ViewHolder();
			viewHolder.card = (ImageView) vi.findViewById(R.id.card);
			viewHolder.name = (TextView) vi.findViewById(R.id.name);
			viewHolder.priceLayout = (RelativeLayout) vi.findViewById(R.id.priceLayout);
			viewHolder.price = (TextView) vi.findViewById(R.id.price);
			viewHolder.priceSuffix = (TextView) vi.findViewById(R.id.priceSuffix);

			vi.setTag(viewHolder);
		}

		// A null pass leaves the row as it was last drawn.
		PurchasablePass purchasablePass = getItem(position);
		if (purchasablePass != null) {
			viewHolder = (ViewHolder) vi.getTag();
			viewHolder.card.setImageBitmap(DrawableUtils.getBitmap(purchasablePass.getIconBase64()));
			viewHolder.card.setBackgroundColor(Color.parseColor(purchasablePass.getColor()));
			viewHolder.name.setText(purchasablePass.getName());

			String priceContentDescription;
			PriceType priceType = purchasablePass.getPriceType();
			// Points prices show only the truncated integer part followed by the currency, in
			// smaller text than money prices.
			if (priceType.isPoints()) {
				priceContentDescription = "" + StringUtils.formatDouble(purchasablePass.getPrice());
				viewHolder.priceLayout.setBackgroundResource(R.drawable.buy_price_points_tag);
				viewHolder.price.setText(formatPriceInteger(purchasablePass.getPrice()));
				viewHolder.priceSuffix.setText(purchasablePass.getPriceType().getCurrency());
				viewHolder.price.setTextSize(15);
				viewHolder.priceSuffix.setTextSize(12);
			} else if (priceType.isMoney()) {
				priceContentDescription = "" + StringUtils.formatDouble(purchasablePass.getPrice());
				viewHolder.priceLayout.setBackgroundResource(R.drawable.buy_price_tag);
				viewHolder.price.setText(formatPriceInteger(purchasablePass.getPrice()));
				viewHolder.priceSuffix
						.setText(String.format("%s %s ", formatPriceSufix(purchasablePass.getPrice()), purchasablePass.getPriceType().getCurrency()));
				viewHolder.price.setTextSize(18);
				viewHolder.priceSuffix.setTextSize(14);
			} else {
				priceContentDescription = "" + context.getString(R.string.variable_value);
				viewHolder.priceLayout.setBackgroundResource(R.drawable.buy_price_tag);
				viewHolder.price.setText("--");
				viewHolder.priceSuffix.setText(String.format("%s %s ", ",--", purchasablePass.getPriceType().getCurrency()));
				viewHolder.price.setTextSize(18);
				viewHolder.priceSuffix.setTextSize(14);
			}
			// Builds the accessibility text from the name, the price text chosen above, the
			// currency and the commercial description.
			vi.setContentDescription(String.format("%s. Price: %s %s %s", purchasablePass.getName(), priceContentDescription,
					purchasablePass.getPriceType().getCurrency(), purchasablePass.getCommercialDescription()));

			// Measuring with unspecified size gives the card and price their natural widths before
			// the name limit is set.
			vi.measure(0, 0);
			DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

			int pixels = metrics.widthPixels;
			int cardWidth = viewHolder.card.getMeasuredWidth();
			int priceWidth = viewHolder.priceLayout.getMeasuredWidth();
			int separators = convertToPx(context, 43);
			// The name may use the screen width minus the card, the price tag and 43 dp of
			// spacing; for example 1080 - 150 - 200 - 129 at density 3.0 leaves 601 pixels.
			viewHolder.name.setMaxWidth(pixels - cardWidth - priceWidth - separators);
		}

		return vi;
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel, for example 43 dp at density 1.5
	 * gives 64.5 + 0.5 = 65.
	 */
	private int convertToPx(Context context, int sizeInDp) {
		int sizeInPixels = (int) (sizeInDp * context.getResources().getDisplayMetrics().density + 0.5f);
		return sizeInPixels;
	}

	/**
	 * Truncates toward zero, then groups thousands with '.', so 1234567.89 becomes "1.234.567".
	 */
	private String formatPriceInteger(Double price) {
		/** This method formats the value as an integer without the fractional part. */
		BigDecimal priceBigDecimal = new BigDecimal(price).setScale(0, RoundingMode.DOWN);
		DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
		formatSymbols.setGroupingSeparator('.');
		DecimalFormat df2 = new DecimalFormat("###,###.##", formatSymbols);
		return df2.format(priceBigDecimal);
	}

	/**
	 * Keeps only the fraction with two digits and a ',' separator, so 1234.56 becomes ",56" and
	 * 5.0 becomes ",00".
	 */
	private String formatPriceSufix(Double price) {
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		decimalFormat.setMaximumIntegerDigits(0);
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		decimalFormatSymbols.setDecimalSeparator(',');
		decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
		return decimalFormat.format(price);
	}

	public void addAll(List<PurchasablePass> purchasablePasses) {
		PurchasablePassesListAdapter.purchasablePasses.addAll(purchasablePasses);
	}

	/**
	 * Remove the current items in the adapter/pool to favor the new ones
	 */
	public void clear() {
		purchasablePasses.clear();
	}

	/**
	 * True when the pass has a requirement commercial description; an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	public Boolean getIsRequirementPass(int position) {
		return purchasablePasses.get(position).getRequirementComercialDescription() != null;
	}

	/**
	 * Holds all the ui elements to be recycled constantly
	 * 
	 * 
	 */
	private static class ViewHolder {
		ImageView card;
		TextView name;
		RelativeLayout priceLayout;
		TextView price;
		TextView priceSuffix;
	}

}
