/*
 * Lets callers have a Runnable run on the game's GL thread.
 */
package com.ralviza.api;

public interface IGameControlInterface {

    public void runOnGLThread(Runnable runnable);

}
