/*
 * An immutable value for one menu entry; PopuJar reads its id, title and icon once, when the item
 * is added.
 */
package com.renvevia.kingscleanmaster.view.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of a PopuJar menu: the action id its listener gets, its title and an optional icon.
 */
public class PopuItem {
    private final int mActionId;
    private final String mTitle;
    private final Drawable mIcon;

    public PopuItem(int actionId, String title) {
        // With no icon, PopuJar hides the icon view for this row.
        this(actionId, title, null);
    }

    public PopuItem(int actionId, String title, Drawable icon) {
        mActionId = actionId;
        mTitle = title;
        mIcon = icon;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
