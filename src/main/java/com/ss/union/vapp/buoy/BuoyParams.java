/*
 * setX and setY return this, so a position chains onto the constructor call; a coordinate left
 * unset stays at the int default 0.
 */
package com.ss.union.vapp.buoy;

import android.app.Activity;

/**
 * Which floating view to show, on which activity, where.
 */
public class BuoyParams {
    public Activity activity;
    public Class<? extends BaseFloatView> viewClass;
    public int x;
    public int y;

    public BuoyParams(Activity activity, Class<? extends BaseFloatView> viewClass) {
        this.activity = activity;
        this.viewClass = viewClass;
    }

    public BuoyParams setX(int x) {
        this.x = x;
        return this;
    }

    public BuoyParams setY(int y) {
        this.y = y;
        return this;
    }
}
