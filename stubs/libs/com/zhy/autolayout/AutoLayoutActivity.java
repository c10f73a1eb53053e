/*
 * Stand-in for AutoLayout (com.zhy.autolayout.AutoLayoutActivity): the Activity base the app's share demo screen
 * extends. Subclasses use only Activity members (onCreate, setContentView, findViewById, onActivityResult); the
 * design-size scaling of the real library is not used by the code (no design size is declared), so none is done.
 */
package com.zhy.autolayout;

import android.app.Activity;

/**
 * The empty body changes no inflation, unlike AutoLayout's activity, whose onCreateView puts its
 * Auto layouts in place of FrameLayout, LinearLayout and RelativeLayout.
 */
public class AutoLayoutActivity extends Activity {
}
