/*
 * Carries one int count through a getter and setter, and the count is zero until setCount is
 * called.
 */
package com.branobex.allcityxiaomi.model;

/**
 * Posted through EventBus; MainActivity hides its tab bar on count 3 and shows it on 4.
 */
public class DataSynEvent {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
