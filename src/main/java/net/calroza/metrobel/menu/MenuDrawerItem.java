/*
 * Contract for menu entries: id, label, type, enabled flag, title-update answer.
 */
package net.calroza.metrobel.menu;

public interface MenuDrawerItem {
    int getId();

    String getLabel();

    int getType();

    boolean isEnabled();

    boolean updateActionBarTitle();
}
