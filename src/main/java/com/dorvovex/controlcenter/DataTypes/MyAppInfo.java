/*
 * Mutable holder for one app entry: package and class name, label, icon, a numeric id and a
 * display order, plus an optional intent string.
 */
package com.dorvovex.controlcenter.DataTypes;

import android.graphics.drawable.Drawable;

public class MyAppInfo {

    public String packageName;
    public String className;
    public String label;
    public Drawable icon;

    public long id;
    public int order;
    /**
     * Stays null unless assigned after construction, since neither constructor sets it.
     */
    public String intent = null;

    public MyAppInfo ( String packageName, String className, String label, Drawable icon, long id, int order ) {
        this.packageName = packageName;
        this.className = className;
        this.label = label;
        this.icon = icon;
        this.id = id;
        this.order = order;
    }

    public MyAppInfo() {
    }

}
