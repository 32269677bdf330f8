/*
 * Feeds the navigation drawer list with two kinds of rows: entries of type 1 become icon-and-label
 * rows from MetrobelMenuItem, all others label-only section headers from MenuSection.
 * getItemViewType returns the entry's own type and getViewTypeCount reports two kinds, so the
 * ListView only hands back a recycled row of the same kind. Each row stores a holder in its tag so
 * its child views are looked up only when it is first inflated.
 */
package net.calroza.metrobel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.calroza.metrobel.menu.MenuDrawerItem;

public class MenuDrawerAdapter extends ArrayAdapter<MenuDrawerItem> {
    private LayoutInflater inflater;

    public MenuDrawerAdapter(Context context, int layout, MenuDrawerItem[] objects) {
        super(context, layout, objects);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuDrawerItem navMenuItem = getItem(position);
        // Type 1 is a regular menu item, anything else a section header
        return navMenuItem.getType() == 1 ?
                getItemView(convertView, parent, navMenuItem) :
                getSectionView(convertView, parent, navMenuItem);
    }

    public View getItemView(View convertView, ViewGroup parentView, MenuDrawerItem navMenuItem) {

        // Type 1 entries must be MetrobelMenuItem instances, otherwise this cast throws
        // ClassCastException.
        MetrobelMenuItem navMenuItem1 = (MetrobelMenuItem) navMenuItem;
        NavMenuItemHolder navMenuItemHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_list_item, parentView, false);

            TextView labelView = (TextView) convertView.findViewById(R.id.navmenuitem_label);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.navmenuitem_icon);

            navMenuItemHolder = new NavMenuItemHolder();
            navMenuItemHolder.labelView = labelView;
            navMenuItemHolder.iconView = iconView;

            convertView.setTag(navMenuItemHolder);

            // A freshly inflated row is drawn at a quarter of full opacity when its entry is
            // disabled and fully opaque otherwise.
            if (!navMenuItem1.isEnabled()) {
                convertView.setAlpha(0.25f);
            } else {
                convertView.setAlpha(1.00f);
            }
        }

        // A null holder means convertView was recycled, so the holder saved in its tag is reused.
        if (navMenuItemHolder == null) {
            navMenuItemHolder = (NavMenuItemHolder) convertView.getTag();
        }

        navMenuItemHolder.labelView.setText(navMenuItem1.getLabel());
        navMenuItemHolder.iconView.setImageResource(navMenuItem1.getIcon());

        return convertView;
    }

    public View getSectionView(View convertView, ViewGroup parentView, MenuDrawerItem navMenuItem) {
        // Every entry whose type is not 1 must be a MenuSection, or this cast throws
        // ClassCastException.
        MenuSection menuSection = (MenuSection) navMenuItem;
        NavMenuSectionHolder navMenuItemHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navdrawer_section, parentView, false);
            TextView labelView = (TextView) convertView.findViewById(R.id.navmenusection_label);

            navMenuItemHolder = new NavMenuSectionHolder();
            navMenuItemHolder.labelView = labelView;

            convertView.setTag(navMenuItemHolder);
        }

        if (navMenuItemHolder == null) {
            navMenuItemHolder = (NavMenuSectionHolder) convertView.getTag();
        }

        navMenuItemHolder.labelView.setText(menuSection.getLabel());

        return convertView;
    }

    /**
     * ListView requires this value to lie between 0 and getViewTypeCount() minus 1, so entry types
     * must be 0 or 1.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled entries cannot be clicked or selected in the list.
        return getItem(position).isEnabled();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class NavMenuItemHolder {
        private TextView labelView;
        private ImageView iconView;
    }

    private class NavMenuSectionHolder {
        private TextView labelView;
    }
}
