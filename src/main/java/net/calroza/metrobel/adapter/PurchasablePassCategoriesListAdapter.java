/*
 * Keeps one process-wide adapter whose static list of purchasable pass categories feeds a list.
 * instance() creates the adapter and an empty list once; addAll appends categories and clear
 * empties them. getView inflates each row once, keeps its name and container views in a ViewHolder
 * tag, and for each category sets the name and tints the row background with the category's
 * colour.
 */
package net.calroza.metrobel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.model.PurchasablePassCategory;

/**
 * This adapter handles (pool) in mem ({@link #purchasablePassCategories}) categories
 * 
 */
public class PurchasablePassCategoriesListAdapter extends BaseAdapter {

	/**
	 * Static, so every caller of instance() sees the same adapter and the same category list.
	 */
	private static PurchasablePassCategoriesListAdapter purchasablePassCategoriesListAdapter;
	private static List<PurchasablePassCategory> purchasablePassCategories;

	private PurchasablePassCategoriesListAdapter() {
	}

	public static PurchasablePassCategoriesListAdapter instance() {
		// Only the first call builds the list; later calls return the existing adapter with its
		// items.
		if (purchasablePassCategoriesListAdapter == null) {
			purchasablePassCategoriesListAdapter = new PurchasablePassCategoriesListAdapter();
			purchasablePassCategories = new ArrayList<>();
		}
		return purchasablePassCategoriesListAdapter;
	}

	@Override
	public int getCount() {
		return purchasablePassCategories.size();
	}

	@Override
	public PurchasablePassCategory getItem(int position) {
		return purchasablePassCategories.get(position);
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

		// New rows are inflated and get a ViewHolder; recycled rows reuse the holder from their
		// tag.
		if (convertView == null) {
			LayoutInflater vi2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = vi2.inflate(R.layout.item_purchasable_pass_categories_list, null);

			viewHolder = new ViewHolder();
			viewHolder.item = (RelativeLayout) vi.findViewById(R.id.purchasablePassCategoryItem);
			viewHolder.name = (TextView) vi.findViewById(R.id.categoryName);
			vi.setTag(viewHolder);
		}

		PurchasablePassCategory purchasablePassCategory = getItem(position);
		// A null category leaves the row exactly as it was last drawn.
		if (purchasablePassCategory != null) {
			viewHolder = (ViewHolder) vi.getTag();
			viewHolder.name.setText(purchasablePassCategory.getName());
			// MULTIPLY blends the category colour into the existing background, and
			// Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
			viewHolder.item.getBackground().setColorFilter(Color.parseColor(purchasablePassCategory.getColor()), PorterDuff.Mode.MULTIPLY);
		}

		return vi;
	}

	/**
	 * Appends to the shared list without removing earlier items, so call clear first to replace
	 * them.
	 */
	public void addAll(List<PurchasablePassCategory> purchasablePassCategories) {
		PurchasablePassCategoriesListAdapter.purchasablePassCategories.addAll(purchasablePassCategories);
	}

	/**
	 * Remove the current items in the adapter/pool to favor the new ones
	 */
	public void clear() {
		purchasablePassCategories.clear();
	}

	/**
	 * Holds all the ui elements to be recycled constantly
	 * 
	 * 
	 */
	private static class ViewHolder {
		RelativeLayout item;
		TextView name;
	}

}
