/*
 * Robolectric tests that run the game activity against the test server and check the SDK's ad
 * flows from the outside. They cover the config request and its client info, SDK banner placement,
 * the SDK and custom pops, the custom banner with disabled items, CPA downloads and package
 * events, the more-games and quit calls, the web page activity and lifecycle forwarding. Each test
 * takes the server's config from GameTestBase.config(), strips or tunes parts of it, launches, and
 * then waits for a logged request or a view change before asserting.
 */
package com.ralviza.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fenrodor.umicd.R;
import com.qq.e.ads.AdView;
import com.ralviza.host.Device;
import com.ralviza.host.GameActivity;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class GameFlowsTest extends GameTestBase {

    /**
     * The SDK puts its ads into the view with id android.R.id.custom. Child 0 is the ad shown at
     * the moment.
     */
    private static ViewGroup adLayer(GameActivity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.custom);
    }

    @Test
    public void startFetchesConfigWithClientInfoAndEnablesADManager() throws Exception {
        GameActivity activity = launch(config());

        // The first config request carries the client info. The expected values come from the test
        // app's manifest and from Robolectric's default screen, which is 320 px wide at mdpi.
        Message.PbClientInfo info = ((Message.PbMsConfigGetBase) received(PbMap.ConfigGetBase).get(0)).getMClientInfo();
        assertEquals("com.fenrodor.umicd", info.getMClientPackage());
        assertEquals("default", info.getMClientChannel());
        assertEquals(1, info.getMClientVsNum());
        assertEquals("1.0", info.getMClientVsName());
        assertEquals(320, info.getMDeviceScreenWidth());
        assertNotNull(Api.getInstance(activity).getADManager());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sdkBannerSitsAtBottomWithMarginInPixels() throws Exception {
        // Clearing the custom banner leaves the SDK banner as the one shown.
        Message.PbMcConfigGetBase.Builder config = config().clearMADConfigCustomBanner();
        config.getMADConfigBannerBuilder().setMPos(Message.PbADBannerPos.BANNER_POS_BOTTOM).setMMargin(10);
        GameActivity activity = launch(config);
        waitForRequest(PbMap.LogSDKBannerShow);

        View banner = adLayer(activity).getChildAt(0);
        assertTrue(banner instanceof AdView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // 10 dp at xhdpi's density of 2 gives 20 px.
        assertEquals(20, params.bottomMargin);
        assertEquals(1, received(PbMap.LogSDKBannerRequest).size());
    }

    @Test
    public void sdkPopShownAndRequestedAgainAfterBack() throws Exception {
        Message.PbMcConfigGetBase.Builder config = config();
        // A one-second repeat makes the pop request again once it has been closed.
        config.getMADConfigPopBuilder().setMRepeatSeconds(1);
        launch(config);
        waitForRequest(PbMap.LogSDKPopShow);

        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        assertEquals(1, received(PbMap.LogSDKPopRequest).size());
        // Cancelling stands for the back key. A second request and a second show must follow.
        pop.cancel();
        waitForRequests(PbMap.LogSDKPopShow, 2);
        assertEquals(2, received(PbMap.LogSDKPopRequest).size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customBannerLeavesOutDisabledItemsAndCloseBringsSdkBanner() throws Exception {
        // Writes straight to the SDK's preference file so that item 1 counts as disabled before
        // launch. Only item 2 is left in the banner, and the show log carries its ID.
        RuntimeEnvironment.getApplication().getSharedPreferences("zplay_data", 0).edit().putString("disabled_custom_1", "1").commit();
        GameActivity activity = launch(config());
        waitForRequest(PbMap.LogCustomBannerShow);

        ViewGroup layer = adLayer(activity);
        AutoScrollViewPager pager = (AutoScrollViewPager) layer.findViewById(R.id.scroll_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(2, ((Message.PbMsLogCustomBannerShow) received(PbMap.LogCustomBannerShow).get(0)).getMID());

        // Closing the custom banner puts the SDK banner in its place at child 0.
        layer.findViewById(R.id.close).performClick();
        assertNull(layer.findViewById(R.id.scroll_pager));
        assertTrue(layer.getChildAt(0) instanceof AdView);
    }

    @Test
    public void customPopIsSizedByConfigAndWebClickOpensPage() throws Exception {
        GameActivity activity = launch(config().clearMADConfigCustomBanner());
        waitForRequest(PbMap.LogCustomPopShow);

        ViewGroup.LayoutParams wrap = activity.findViewById(R.id.wrap).getLayoutParams();
        assertEquals(256, wrap.width);
        // The height keeps the 400 by 300 proportion at the shown width: 256 × 300 / 400 = 192.
        assertEquals(256 * 300 / 400, wrap.height);

        // Tapping the pop's web item opens WebviewActivity on the server's page, closes the pop
        // and logs a click with item ID 3.
        Device.tap(activity.findViewById(R.id.scroll_pager));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mServer.getURL() + "/files/page.html", started.getStringExtra("url"));
        assertNull(activity.findViewById(R.id.wrap));
        waitForRequest(PbMap.LogCustomPopClick);
        assertEquals(3, ((Message.PbMsLogCustomPopClick) received(PbMap.LogCustomPopClick).get(0)).getMID());
    }

    /** Taps the CPA item of the custom banner: the first one of the server's config. */
    private GameActivity clickCpaItem() throws Exception {
        // The custom pop is cleared, so only the banner sits on the layer to be tapped.
        GameActivity activity = launch(config().clearMADConfigCustomPop());
        waitForRequest(PbMap.LogCustomBannerShow);
        Device.tap(adLayer(activity).findViewById(R.id.scroll_pager));
        return activity;
    }

    @Test
    public void cpaClickDownloadsApkToCacheAndOpensInstaller() throws Exception {
        GameActivity activity = clickCpaItem();
        waitForRequest(PbMap.LogCpaInstall);

        assertEquals(1, received(PbMap.LogCpaDownload).size());
        assertEquals(1, received(PbMap.LogCpaDownloadSucc).size());
        assertEquals(1, received(PbMap.LogCustomBannerClick).size());
        // The APK must land in the internal cache directory under this name, byte for byte equal
        // to the file the server serves.
        File apk = new File(activity.getCacheDir(), "com.example.gameone.1.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/game1.apk").toPath()), Files.readAllBytes(apk.toPath()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void cpaApkGoesToTheAppsOwnFolderOnTheSdCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A mounted SD card with 100 blocks, all free, makes the SDK save to the external cache
        // directory instead.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        GameActivity activity = clickCpaItem();
        waitForRequest(PbMap.LogCpaInstall);

        File apk = new File(activity.getExternalCacheDir(), "com.example.gameone.1.apk");
        assertEquals(Uri.fromFile(apk), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void webviewActivityLoadsUrlAndKeepsLinksInside() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", "http://127.0.0.1/a.html");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/a.html", shadowOf(webView).getLastLoadedUrl());
        // Returning true and then loading b.html in the same view shows that links stay inside the
        // WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/b.html"));
        assertEquals("http://127.0.0.1/b.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void packageBroadcastOfRegisteredCpaAppIsLoggedAndDisablesItem() throws Exception {
        clickCpaItem();
        // The unregistered package is ignored. ADDED and REPLACED of the registered package each
        // log an install success, which makes two. Item 1 becomes disabled, and no uninstall is
        // logged.
        Device.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.other");
        Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gameone");
        Device.packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.gameone");
        waitForRequests(PbMap.LogCpaInstallSucc, 2);

        assertEquals(1, ((Message.PbMsLogCpaInstallSucc) received(PbMap.LogCpaInstallSucc).get(0)).getMID());
        assertTrue(GlobalData.getBoolean("disabled_custom_1"));
        assertTrue(received(PbMap.LogCpaUninstalled).isEmpty());
        // the relayed event stays inside this app
        for (Intent relayed : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertEquals("com.fenrodor.umicd", relayed.getPackage());
        }
    }

    @Test
    public void moreGamesShowsCustomPopOrToastWhenAllItemsDisabled() throws Exception {
        Message.PbMcConfigGetBase.Builder config = config().clearMADConfigCustomBanner();
        // A 600-second delay keeps the pop from appearing on its own, so only callPlatformMoreGame
        // shows it.
        config.getMADConfigCustomPopBuilder().setMDelaySeconds(600);
        GameActivity activity = launch(config);
        assertNull(activity.findViewById(R.id.wrap));

        GameControl.callPlatformMoreGame();
        waitForRequest(PbMap.LogCustomPopShow);
        assertNotNull(activity.findViewById(R.id.wrap));
        assertNull(ShadowToast.getLatestToast());

        // shown again after an item was disabled: that item is left out
        activity.findViewById(R.id.close).performClick();
        GlobalData.storeBoolean("disabled_custom_3", true);
        GameControl.callPlatformMoreGame();
        assertEquals(1, ((AutoScrollViewPager) activity.findViewById(R.id.scroll_pager)).getAdapter().getCount());

        // With both pop items disabled there is nothing left to show, so a toast appears instead
        // of the pop.
        GlobalData.storeBoolean("disabled_custom_4", true);
        GameControl.callPlatformMoreGame();
        assertEquals("当前没有无广告版可下载哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitFinishesActivity() throws Exception {
        GameActivity activity = launch(config());
        GameControl.callPlatformQuitGame();
        // Quit finishes the game activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crossPromotionStartsWithApplicationContext() throws Exception {
        launch(config());
        // The cross-promotion library logs "init" followed by its context. Matching the
        // application shows that it got the app context, not the activity.
        assertEquals("init " + RuntimeEnvironment.getApplication(), ShadowLog.getLogsForTag("MobileManager").get(0).msg);
    }

    @Test
    public void lifecycleIsForwardedToApi() throws Exception {
        launch(config());
        // StatService logs each call with the activity's class name. The receiver for
        // PACKAGE_ADDED stays registered until the activity is destroyed.
        mController.pause();
        assertEquals("onResume " + GameActivity.class.getName(), ShadowLog.getLogsForTag("StatService").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("StatService").toString().contains("onPause " + GameActivity.class.getName()));
        Intent added = new Intent(ReceiverPackage.PACKAGE_ADDED);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added).isEmpty());

        mController.stop().destroy();
        // Nulling it keeps stopGame from pausing and destroying this activity a second time.
        mController = null;
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added).isEmpty());
    }
}
