package com.ralviza.api;

public abstract class AppApiNotify {

    public abstract boolean onOfferWallPointUpdate(int i);

    public abstract void onTimestampUpdated(int i);

    public abstract void onADManagerEnable();
}
