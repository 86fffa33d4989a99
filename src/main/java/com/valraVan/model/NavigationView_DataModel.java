package com.valraVan.model;

/**
 * A drawer row: its icon (0 for none) and its title, by which the row's click is routed.
 */
public class NavigationView_DataModel {
    private int icon;
    private String name;

    public NavigationView_DataModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
