/*
 * Eight constants, each holding the reciprocal of its name's number; for example, MV_2P5 holds 1 /
 * 2.5 = 0.4.
 */
package com.fenlalix.braincar.ui;

/**
 * 对应 MV
 */

public enum MV {
    MV_2   (0.500f),
    MV_2P5 (0.400f),
    MV_5   (0.200f),
    MV_10  (0.100f),
    MV_25  (0.040f),
    MV_50  (0.020f),
    MV_100 (0.010f),
    MV_200 (0.005f);

    private float mv;

    MV(float mv) {
        this.mv = mv;
    }

    public float getMv() {
        return mv;
    }

}
