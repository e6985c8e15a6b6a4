/*
 * Game-side callbacks; Api calls onADManagerEnable once the config reply creates ADManager.
 */
package com.ralviza.api;

public abstract class AppApiNotify {

    public abstract boolean onOfferWallPointUpdate(int points);

    public abstract void onTimestampUpdated(int timestamp);

    public abstract void onADManagerEnable();
}
