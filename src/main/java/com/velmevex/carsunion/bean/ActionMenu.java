/*
 * Describes one home-menu entry. Only state can change after construction, and MenuAdapter reads
 * it on every bind to decide how faded the cell is drawn.
 */
package com.velmevex.carsunion.bean;

/**
 * One entry of the home menu grid: the screen it opens, its name and icon, and whether it is
 * open to the user (state false only shows a toast).
 */
public class ActionMenu {
    private Class<?> clazz;
    private String menuName;
    /**
     * A drawable resource id, handed to setImageResource.
     */
    private int iconRes;
    private boolean state;

    public ActionMenu(Class<?> clazz, String menuName, int iconRes, boolean state) {
        this.clazz = clazz;
        this.menuName = menuName;
        this.iconRes = iconRes;
        this.state = state;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isState() {
        return state;
    }

    /**
     * Changes take effect on the grid at its next bind, which usually follows
     * notifyDataSetChanged.
     */
    public void setState(boolean state) {
        this.state = state;
    }
}
