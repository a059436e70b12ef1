package com.ss.union.vapp.buoy;

import com.ss.union.gamecommon.util.SpUtils;

/**
 * The ball's last position, kept across starts; -1 until one is saved.
 */
public class BuoyPosition {
    private static final String SP = "lg_float_ball_position";

    public static void saveX(int x) {
        SpUtils.with(SP).putInt("x", x);
    }

    public static void saveY(int y) {
        SpUtils.with(SP).putInt("y", y);
    }

    public static int getLastX() {
        return SpUtils.with(SP).getInt("x", -1);
    }

    public static int getLastY() {
        return SpUtils.with(SP).getInt("y", -1);
    }
}
