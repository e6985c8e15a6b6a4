/*
 * Checks the custom banner's timing with one-second show and repeat times: the pager appears, is
 * taken away and replaced by the SDK banner, then comes back, and each showing is logged.
 */
package com.ralviza.api;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.fenrodor.umicd.R;
import com.qq.e.ads.AdView;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Alone in its class: the banner's timers go on after the test, so it gets a JVM of its own. */
public class CustomTimingTest extends GameTestBase {

    private static Callable<Boolean> shown(final ViewGroup layer, final boolean shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True when the pager's presence in the layer matches the wanted state.
                return (layer.findViewById(R.id.scroll_pager) != null) == shown;
            }
        };
    }

    @Test
    public void customBannerIsRemovedAfterShowTotalAndShownAgainAfterRepeat() throws Exception {
        Message.PbMcConfigGetBase.Builder config = config().clearMADConfigCustomPop();
        config.getMADConfigCustomBannerBuilder().setMShowTotalSeconds(1).setMRepeatSeconds(1);
        ViewGroup layer = (ViewGroup) launch(config).findViewById(android.R.id.custom);

        waitFor(shown(layer, true));
        waitFor(shown(layer, false));
        assertTrue(layer.getChildAt(0) instanceof AdView);
        waitFor(shown(layer, true));
        // At least two, not exactly two, because the banner keeps cycling while the test waits.
        assertTrue(received(PbMap.LogCustomBannerShow).size() >= 2);
    }
}
