/*
 * Stand-in for the pedometer library (com.ixvivel.step, not in this source and not served): a device, so
 * plain. It counts no steps.
 */
package com.ixvivel.step.core;

import android.content.Context;

public class StepCounter {

    private static StepCounter instance;

    public static synchronized StepCounter getInstance(Context context) {
        if (instance == null) {
            instance = new StepCounter();
        }
        return instance;
    }

    /** Today's steps: none are counted here. */
    public int getStepByToday() {
        return 0;
    }
}
