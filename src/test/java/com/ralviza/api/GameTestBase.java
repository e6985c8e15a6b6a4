/*
 * Base for the Robolectric tests. Before each test it starts a fresh StubServer and points
 * NetRequest at it, and after each test it tears down the game activity and stops the server.
 * Tests take a zero-timer copy of the server's config from config(), change it, then call start()
 * or launch(). waitFor polls by stepping the main looper and real time until a condition holds or
 * 30 seconds pass. received() picks the server's logged requests of one operation.
 */
package com.ralviza.api;

import static org.junit.Assert.assertTrue;

import com.ralviza.host.Device;
import com.ralviza.host.GameActivity;
import com.ralviza.host.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the stand-in server and the stand-in game activity for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected StubServer mServer;
    /**
     * Null when no activity was started. Tests that destroy the activity themselves set it back to
     * null.
     */
    protected ActivityController<GameActivity> mController;

    @Before
    public void startServer() throws Exception {
        mServer = new StubServer();
        NetRequest.setURL(mServer.getURL());
    }

    @After
    public void stopGame() {
        if (mController != null) {
            // setup() leaves the activity resumed, so it is paused first. Destroying it also
            // removes Api's receiver, as lifecycleIsForwardedToApi checks.
            mController.pause().stop().destroy();
        }
        mServer.stop();
    }

    /** The server's config with no delays and no repeats, for a test to change. */
    protected Message.PbMcConfigGetBase.Builder config() {
        // toBuilder gives a copy, so changes reach the server only when start() sets it.
        Message.PbMcConfigGetBase.Builder config = mServer.getConfig().toBuilder();
        config.getMADConfigPopBuilder().setMDelaySeconds(0).setMRepeatSeconds(0);
        config.getMADConfigCustomBannerBuilder().setMDelaySeconds(0).setMShowTotalSeconds(0).setMRepeatSeconds(0).setMChangeSeconds(0);
        config.getMADConfigCustomPopBuilder().setMDelaySeconds(0).setMShowTotalSeconds(0).setMRepeatSeconds(0).setMChangeSeconds(0);
        return config;
    }

    /** Starts the game with this config, without waiting for the reply. */
    protected GameActivity start(Message.PbMcConfigGetBase.Builder config) {
        // The config is set before the activity is built, because onCreate sends the config
        // request right away.
        mServer.setConfig(config.build());
        mController = Robolectric.buildActivity(GameActivity.class).setup();
        return mController.get();
    }

    /** Starts the game with this config and waits until it has its ADManager. */
    protected GameActivity launch(Message.PbMcConfigGetBase.Builder config) throws Exception {
        final GameActivity activity = start(config);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ADManager exists only once the config reply has been handled on the main looper,
                // which waitFor keeps stepping.
                return Api.getInstance(activity).getADManager() != null;
            }
        });
        return activity;
    }

    /** Runs the main looper, its clock and real time on until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            // Fails the test once 30000 ms have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Device.step();
        }
    }

    protected List<com.google.protobuf.Message> received(int operation) {
        List<com.google.protobuf.Message> messages = new ArrayList<com.google.protobuf.Message>();
        for (StubServer.Request request : mServer.getRequests()) {
            // Requests are kept in arrival order, so get(0) is the earliest one of that operation.
            if (request.mOperation == operation) {
                messages.add(request.mMessage);
            }
        }
        return messages;
    }

    protected void waitForRequests(final int operation, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least count, because repeating timers can send more while the test waits.
                return received(operation).size() >= count;
            }
        });
    }

    protected void waitForRequest(int operation) throws Exception {
        waitForRequests(operation, 1);
    }
}
