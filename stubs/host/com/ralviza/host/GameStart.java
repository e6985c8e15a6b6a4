/*
 * The start (stubs/): runs the stand-in game activity under Robolectric against the stand-in
 * server through some seconds of the config's timings, and prints what the SDK shows and what
 * the server receives; then a CPA tap, its package broadcast, "More games" and "Quit".
 * Not part of the test run: mvn -q test -Dtest=GameStart (see README.md).
 */
package com.ralviza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenrodor.umicd.R;
import com.google.protobuf.TextFormat;
import com.qq.e.ads.AdView;
import com.ralviza.api.Api;
import com.ralviza.api.NetRequest;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

    private GameActivity mActivity;
    private String mShown = "";
    private long mStart;

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        NetRequest.setURL(server.getURL());
        System.out.println("[game] stand-in server at " + server.getURL());
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        mActivity = controller.get();
        long end = System.currentTimeMillis() + 30000;
        while (Api.getInstance(mActivity).getADManager() == null && System.currentTimeMillis() < end) {
            Device.step();
        }
        System.out.println("[game] ADManager " + (Api.getInstance(mActivity).getADManager() != null ? "enabled" : "missing")
                + ", config: " + TextFormat.printer().escapingNonAscii(false).shortDebugString(server.getConfig()));
        // the config's timings count from here
        mStart = System.currentTimeMillis();
        runUntil(6);

        Dialog pop = ShadowDialog.getLatestDialog();
        if (pop != null && pop.isShowing()) {
            say("back pressed on the SDK pop");
            pop.cancel();
        }
        runUntil(8);

        AutoScrollViewPager pager = (AutoScrollViewPager) mActivity.findViewById(android.R.id.custom).findViewById(R.id.scroll_pager);
        if (pager != null) {
            pager.setCurrentItem(0, false);
            say("tap on the custom banner's first page (CPA)");
            Device.tap(pager);
        }
        runUntil(10);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        say("started: " + started);
        say("system broadcast: package added com.example.gameone");
        Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gameone");
        runUntil(12);

        say("click \"More games\"");
        findButton("More games").performClick();
        say(ShadowToast.getLatestToast() != null ? "toast: " + ShadowToast.getTextOfLatestToast() : "custom pop shown: " + (mActivity.findViewById(R.id.wrap) != null));
        runUntil(13);
        say("click \"Quit\"");
        findButton("Quit").performClick();
        say("activity finishing: " + mActivity.isFinishing());
        controller.pause().stop().destroy();
        StringBuilder operations = new StringBuilder();
        for (StubServer.Request request : server.getRequests()) {
            operations.append(request.mOperation).append(' ');
        }
        say("the server received: " + operations.toString().trim());
        server.stop();
    }

    private View findButton(String text) {
        ArrayList<View> views = new ArrayList<View>();
        mActivity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    private void say(String what) {
        System.out.println(String.format("[game %5.1fs] %s", (System.currentTimeMillis() - mStart) / 1000.0, what));
    }

    private void runUntil(int seconds) throws InterruptedException {
        while (System.currentTimeMillis() - mStart < seconds * 1000L) {
            Device.step();
            String shown = describe();
            if (!shown.equals(mShown)) {
                mShown = shown;
                say("shows: " + shown);
            }
        }
    }

    private String describe() {
        StringBuilder shown = new StringBuilder();
        ViewGroup layer = (ViewGroup) mActivity.findViewById(android.R.id.custom);
        for (int i = 0; layer != null && i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            if (child instanceof AdView) {
                shown.append("[SDK banner] ");
            } else {
                AutoScrollViewPager pager = (AutoScrollViewPager) child.findViewById(R.id.scroll_pager);
                shown.append("[custom banner page " + (pager.getCurrentItem() + 1) + "/" + pager.getAdapter().getCount() + "] ");
            }
        }
        View wrap = mActivity.findViewById(R.id.wrap);
        if (wrap != null) {
            AutoScrollViewPager pager = (AutoScrollViewPager) wrap.findViewById(R.id.scroll_pager);
            shown.append("[custom pop " + wrap.getLayoutParams().width + "x" + wrap.getLayoutParams().height
                    + "px page " + (pager.getCurrentItem() + 1) + "/" + pager.getAdapter().getCount() + "] ");
        }
        Dialog pop = ShadowDialog.getLatestDialog();
        if (pop != null && pop.isShowing()) {
            shown.append("[SDK pop] ");
        }
        return shown.length() == 0 ? "nothing" : shown.toString().trim();
    }
}
