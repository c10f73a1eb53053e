/*
 * Shifts the main content sideways as a drawer slides and resets it when the drawer closes, taking
 * the content view as child 0 of the DrawerLayout.
 */
package com.bridalia.app.v4.listener;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

/**
 * 侧滑菜单滑出时，主内容（DrawerLayout的第一个子View）跟随菜单一起平移
 */
public class CustomDrawerListener implements DrawerLayout.DrawerListener {

    private final DrawerLayout mDrawerLayout;

    public CustomDrawerListener(DrawerLayout drawerLayout) {
        this.mDrawerLayout = drawerLayout;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        View content = mDrawerLayout.getChildAt(0);
        // Skips when there is no child, or when child 0 is the drawer itself, so this code never
        // moves the drawer.
        if (content == null || content == drawerView) {
            return;
        }
        int gravity = ((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity;
        // Resolves START and END gravity against the layout direction, so a START drawer in a
        // right-to-left layout counts as RIGHT.
        int absGravity = GravityCompat.getAbsoluteGravity(gravity, mDrawerLayout.getLayoutDirection());
        // 左侧菜单向右推，右侧菜单向左推
        float offset = drawerView.getWidth() * slideOffset;
        // The shift follows the drawer width. For example, a 300px drawer at slideOffset 0.5 moves
        // the content 150px, and the value is negative for a right-side drawer.
        content.setTranslationX((absGravity & Gravity.RIGHT) == Gravity.RIGHT ? -offset : offset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        View content = mDrawerLayout.getChildAt(0);
        if (content != null && content != drawerView) {
            // Resets the shift to zero so that no offset from the last slide callback remains.
            content.setTranslationX(0);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
