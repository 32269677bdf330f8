package net.calroza.metrobel;

import android.content.Context;

import net.calroza.metrobel.menu.MenuDrawerItem;

/**
 * Opción del menú lateral (tipo 1 en MenuDrawerAdapter). The icon is the drawable named in
 * R.array.img_options_menu, resolved by name.
 */
public class MetrobelMenuItem implements MenuDrawerItem {

    private static final int ITEM_TYPE = 1;

    private int id;
    private String label;
    private int icon;
    private boolean enabled;
    private boolean checkable;

    private MetrobelMenuItem() {

    }

    public static MetrobelMenuItem create(int id, String label, String iconName, boolean enabled,
                                          boolean checkable, Context context) {
        MetrobelMenuItem item = new MetrobelMenuItem();
        item.id = id;
        item.label = label;
        item.icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        item.enabled = enabled;
        item.checkable = checkable;
        return item;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * @return the drawable resource id, or 0 when no drawable has that name
     */
    public int getIcon() {
        return icon;
    }

    @Override
    public int getType() {
        return ITEM_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A checkable entry is the one shown as the current screen.
     */
    @Override
    public boolean updateActionBarTitle() {
        return checkable;
    }
}
