/*
 * Backs a list of the user's passes with one static list shared by every caller of instance(),
 * which creates the adapter and the empty list on first use. Callers fill the list with add or
 * addAll, empty it with clear, and set the reward points text with addRewardPointsBalance. getView
 * inflates each row once, keeps its views in a ViewHolder tag, and then draws one of three row
 * kinds: a ZCT logo row, a reward points row, or a regular pass row with an operator-tinted
 * balance, current or not-current styling and optional line and stop details.
 */
package net.calroza.metrobel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.utils.DrawableUtils;

/**
 * This adapter handles (pool) in mem ({@link #passes}) user passes
 * 
 * 
 */
public class PassesListAdapter extends BaseAdapter {

	/**
	 * All of these fields are static, so the list, the reward text and the cached tinted drawables
	 * are shared across every use of the adapter.
	 */
	private static PassesListAdapter passesListAdapter;
	private static List<Pass> passes;
	/**
	 * Text shown only in the reward points row; it keeps the last value passed to
	 * addRewardPointsBalance.
	 */
	private static String rewardPointsBalance;
	/**
	 * Tinted balance backgrounds, each built on first need and then reused as the source of
	 * per-row copies.
	 */
	private static GradientDrawable backgroundDrawableBlue;
	private static GradientDrawable backgroundDrawableGreen;
	private static GradientDrawable backgroundDrawableGray;

	public static PassesListAdapter instance() {
		// The first call creates the adapter and list; later calls return the same adapter with
		// its items intact.
		if (passesListAdapter == null) {
			passesListAdapter = new PassesListAdapter();
			passes = new ArrayList<>();
		}
		return passesListAdapter;
	}

	@Override
	public int getCount() {
		return passes.size();
	}

	@Override
	public Pass getItem(int position) {
		return passes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Rows are inflated and styled with the context from AppContext rather than the parent's
		// context.
		Context context = AppContext.getContext();
		View vi = convertView;

		// Only a new row is inflated and given its ViewHolder; recycled rows reuse the holder
		// stored in the tag.
		if (vi == null) {
			LayoutInflater vi2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = vi2.inflate(R.layout.item_passes_list, null);

			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) vi.findViewById(R.id.name);
			viewHolder.balance = (TextView) vi.findViewById(R.id.balance);
			viewHolder.rewardBalance = (TextView) vi.findViewById(R.id.rewardPointsBalance);
			viewHolder.card = (ImageView) vi.findViewById(R.id.card);
			viewHolder.iconNotCurrent = (ImageView) vi.findViewById(R.id.iconNotCurrent);
			viewHolder.iconNew = (ImageView) vi.findViewById(R.id.iconNew);
			viewHolder.itemLayout = (RelativeLayout) vi.findViewById(R.id.item);
			viewHolder.zctLogo = (ImageView) vi.findViewById(R.id.zctLogo);
			viewHolder.rewardLogo = (ImageView) vi.findViewById(R.id.rewardLogo);
			viewHolder.extendedDescription = (TextView) vi.findViewById(R.id.extendedDescription);
			vi.setTag(viewHolder);
		}

		Pass pass = getItem(position);
		if (pass == null) {
			return vi;
		} else if (pass.isZCTPassType()) {
			viewHolder = (ViewHolder) vi.getTag();
			viewHolder.name.setVisibility(View.GONE);
			viewHolder.iconNew.setVisibility(View.GONE);
			viewHolder.iconNotCurrent.setVisibility(View.GONE);
			viewHolder.balance.setVisibility(View.GONE);
			viewHolder.card.setVisibility(View.GONE);
			viewHolder.zctLogo.setVisibility(View.VISIBLE);
			viewHolder.rewardLogo.setVisibility(View.GONE);
			viewHolder.rewardBalance.setVisibility(View.GONE);
			viewHolder.extendedDescription.setVisibility(View.GONE);
			// Clears any accessibility text left from a regular pass row that used this view
			// before.
			vi.setContentDescription(null);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.itemLayout.getLayoutParams();
			// The top margin is raw pixels, not dp: 50 here and in the reward row, and 0 in the
			// regular row.
			layoutParams.setMargins(0, 50, 0, 0);
			viewHolder.itemLayout.setLayoutParams(layoutParams);
		} else if (pass.isRewardPointsEntriesType()) {
			viewHolder = (ViewHolder) vi.getTag();
			viewHolder.name.setVisibility(View.VISIBLE);
			viewHolder.name.setText(context.getString(R.string.reward_points_entrie));
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.black));
			vi.setContentDescription(null);
			viewHolder.iconNew.setVisibility(View.GONE);
			viewHolder.iconNotCurrent.setVisibility(View.GONE);
			viewHolder.balance.setVisibility(View.GONE);
			viewHolder.card.setVisibility(View.GONE);
			viewHolder.zctLogo.setVisibility(View.GONE);
			viewHolder.rewardLogo.setVisibility(View.VISIBLE);
			// Shows whatever was last given to addRewardPointsBalance, so it must be set before
			// this row is drawn to show a value.
			viewHolder.rewardBalance.setText(rewardPointsBalance);
			viewHolder.rewardBalance.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.name.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// The name is anchored next to the reward logo here; regular rows re-anchor it to the
			// card, which replaces this anchor.
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rewardLogo);
			viewHolder.name.setLayoutParams(layoutParams);
			viewHolder.extendedDescription.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParamsItem = (RelativeLayout.LayoutParams) viewHolder.itemLayout.getLayoutParams();
			layoutParamsItem.setMargins(0, 50, 0, 0);
			viewHolder.itemLayout.setLayoutParams(layoutParamsItem);
		} else {
			viewHolder = (ViewHolder) vi.getTag();
			viewHolder.zctLogo.setVisibility(View.GONE);
			viewHolder.rewardLogo.setVisibility(View.GONE);
			viewHolder.rewardBalance.setVisibility(View.GONE);
			viewHolder.card.setVisibility(View.VISIBLE);
			viewHolder.name.setVisibility(View.VISIBLE);
			viewHolder.name.setText(pass.getName());
			viewHolder.balance.setVisibility(View.VISIBLE);
			viewHolder.balance.setText(pass.getBalance());
			// Regular rows always get the white box background and zero margins, undoing layout
			// set by the other row kinds.
			viewHolder.itemLayout.setBackgroundResource(R.drawable.white_box_background);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.itemLayout.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			viewHolder.itemLayout.setLayoutParams(layoutParams);
			// A missing operator gets the same gray as Viamovil. Each tinted drawable is built the
			// first time it is needed and each row of that operator gets its own copy. An operator
			// matching none of the three keeps whatever balance background the view already had.
			if (pass.getOperator() == null || pass.getOperator().isViamovil()) {
				if (backgroundDrawableGray == null) {
					backgroundDrawableGray = DrawableUtils.getBackgroundDrawable(context.getResources().getColor(R.color.gray_viamovil), R.drawable.pass_balance_background);
				}
				viewHolder.balance.setBackground(backgroundDrawableGray.getConstantState().newDrawable());
			} else if (pass.getOperator().isMtsa()) {
				if (backgroundDrawableBlue == null) {
					backgroundDrawableBlue = DrawableUtils.getBackgroundDrawable(context.getResources().getColor(R.color.blue_mtsa), R.drawable.pass_balance_background);
				}
				viewHolder.balance.setBackground(backgroundDrawableBlue.getConstantState().newDrawable());
			} else if (pass.getOperator().isTitsa()) {
				if (backgroundDrawableGreen == null) {
					backgroundDrawableGreen = DrawableUtils.getBackgroundDrawable(context.getResources().getColor(R.color.green_titsa), R.drawable.pass_balance_background);
				}
				viewHolder.balance.setBackground(backgroundDrawableGreen.getConstantState().newDrawable());
			}
			// Current passes show the coloured icon, the pass colour and the balance; others show
			// a grayscale icon, a transparent card background, no balance and the not-current
			// icon.
			boolean currentPass = pass.isCurrentPass();
			if (currentPass) {
				viewHolder.name.setTextColor(context.getResources().getColor(R.color.black));
				viewHolder.card.setImageBitmap(DrawableUtils.getBitmap(pass.getIconBase64()));
				// Color.parseColor throws IllegalArgumentException if the pass colour string is
				// not a colour it can parse.
				viewHolder.card.setBackgroundColor(Color.parseColor(pass.getColor()));
				viewHolder.balance.setVisibility(View.VISIBLE);
				viewHolder.iconNotCurrent.setVisibility(View.GONE);
				// For example a current pass named Monthly with balance 10 reads as the name, the
				// balance label and then the balance, joined as "Monthly. <label> 10".
				vi.setContentDescription(
						pass.getName() + ". " + context.getString(R.string.label_item_pass_balance) + " " + pass.getBalance());
			} else {
				viewHolder.name.setTextColor(context.getResources().getColor(R.color.gray_light));
				viewHolder.card.setImageBitmap(DrawableUtils.getBitmapGrayscale(pass.getIconBase64()));
				viewHolder.card.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				viewHolder.balance.setVisibility(View.GONE);
				viewHolder.iconNotCurrent.setVisibility(View.VISIBLE);
				vi.setContentDescription(pass.getName() + ". " + context.getString(R.string.label_pass_item_not_current));
			}
			// The new badge appears only on a current pass with no expiry date; a pass that is not
			// current never shows it, even without an expiry.
			boolean hasExpiryDate = pass.getExpires() != null;
			if (!hasExpiryDate && currentPass) {
				viewHolder.iconNew.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iconNew.setVisibility(View.GONE);
			}
			// When line and stop data exist, the description is shown and vertical centring is
			// removed from the name so the two texts can stack.
			if (pass.hasOriginDestinationInformation()) {
				String extendedDescription = buildExtendedDescription(pass,context);
				viewHolder.extendedDescription.setText(extendedDescription);
				viewHolder.extendedDescription.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParamsName = (RelativeLayout.LayoutParams) viewHolder.name.getLayoutParams();
				layoutParamsName.removeRule(RelativeLayout.CENTER_VERTICAL);
				layoutParamsName.addRule(RelativeLayout.RIGHT_OF, R.id.card);
				viewHolder.name.setLayoutParams(layoutParamsName);
			} else {
				// Without line and stop data the name is centred again, which a recycled row from
				// the other case would otherwise lack.
				RelativeLayout.LayoutParams layoutParamsName = (RelativeLayout.LayoutParams) viewHolder.name.getLayoutParams();
				layoutParamsName.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParamsName.addRule(RelativeLayout.RIGHT_OF, R.id.card);
				viewHolder.name.setLayoutParams(layoutParamsName);
				viewHolder.extendedDescription.setVisibility(View.GONE);
			}
		}
		return vi;
	}

	/**
	 * Appends without removing anything, so call clear first when replacing the list.
	 */
	public void addAll(List<Pass> createPassesListFromResponse) {
		passes.addAll(createPassesListFromResponse);
	}

	public void add(Pass pass) {
		passes.add(pass);
	}

	public void addRewardPointsBalance(String rewardPointsBalance) {
		PassesListAdapter.rewardPointsBalance = rewardPointsBalance;
	}

	/**
	 * Remove the current items in the adapter/pool to favor the new ones
	 */
	public void clear() {
		passes.clear();
	}

	/**
	 * Builds two lines: the line label and line value, then origin and destination joined by an
	 * arrow, for example "<label> 12\nCentral -> Airport".
	 */
	private String buildExtendedDescription(Pass pass, Context context) {
		return String.format("%s %s\n%s -> %s", context.getString(R.string.label_line), pass.getLine(), pass.getOriginStop(), pass.getDestinationStop());
	}

	/**
	 * Holds all the ui elements to be recycled constantly
	 * 
	 * 
	 */
	private class ViewHolder {
		/**
		 * Fields are filled once when a row is inflated and reused each time that row is recycled.
		 */
		TextView name;
		TextView balance;
		TextView rewardBalance;
		TextView extendedDescription;
		ImageView card;
		ImageView iconNotCurrent;
		ImageView iconNew;
		ImageView zctLogo;
		ImageView rewardLogo;
		RelativeLayout itemLayout;
	}

}
