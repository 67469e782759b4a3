/*
 * Immutable event carrying an integer fragment index chosen by the poster.
 */
package com.fenlalix.braincar.event;

public class FragmentSwitchoverEvent {
    private int index;
    public FragmentSwitchoverEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
