/*
 * A side-menu header that can't be selected: create is the only way to build one, and it reports
 * type 0, is never enabled and never updates the action bar title.
 */
package net.calroza.metrobel;

import net.calroza.metrobel.menu.MenuDrawerItem;

/**
 * Cabecera de sección del menú lateral (tipo 0 en MenuDrawerAdapter). Not selectable.
 */
public class MenuSection implements MenuDrawerItem {

    private static final int SECTION_TYPE = 0;

    private int id;
    private String label;

    private MenuSection() {

    }

    public static MenuSection create(int id, String label) {
        // The constructor is private and there are no setters, so id and label stay exactly as
        // passed to create.
        MenuSection section = new MenuSection();
        section.id = id;
        section.label = label;
        return section;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getType() {
        return SECTION_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean updateActionBarTitle() {
        return false;
    }
}
