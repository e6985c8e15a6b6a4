/*
 * Runs every ad surface for one Activity from a server-supplied base config: an SDK banner and an
 * interstitial from the GDT SDK, carousels of custom banner and pop ads defined in the config, and
 * a cross-promotion init. The constructor lays a full-screen RelativeLayout over the Activity
 * content and starts each surface after its configured delay; timer work always hops back to the
 * UI thread through runOnUiThread before touching views. SDK no-ad, close and click events fall
 * back to a replacement type looked up in the config, while custom ads cycle through render, timed
 * removal and timed reshow using four reusable Timers. Each impression, click and CPA step is
 * reported twice, as a StatService key-value event and as a protobuf message passed to NetRequest.
 * Package callbacks from the interface are mapped back to the custom ad that advertised that
 * package.
 */
package com.ralviza.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cm.frame.service.MobileManager;

import com.ralviza.api.Message.PbADBannerType;
import com.ralviza.api.Message.PbADConfigCustom;
import com.ralviza.api.Message.PbADConfigCustomData;
import com.ralviza.api.Message.PbADCrossType;
import com.ralviza.api.Message.PbADCustomType;
import com.ralviza.api.Message.PbADFailReplaceBanner;
import com.ralviza.api.Message.PbADFailReplacePop;
import com.ralviza.api.Message.PbADPopType;
import com.ralviza.api.Message.PbADSDKKey;
import com.ralviza.api.Message.PbMcConfigGetBase;
import com.ralviza.api.Message.PbMsLogCpaActive;
import com.ralviza.api.Message.PbMsLogCpaActiveSucc;
import com.ralviza.api.Message.PbMsLogCpaDownload;
import com.ralviza.api.Message.PbMsLogCpaDownloadSucc;
import com.ralviza.api.Message.PbMsLogCpaInstall;
import com.ralviza.api.Message.PbMsLogCpaInstallSucc;
import com.ralviza.api.Message.PbMsLogCpaUninstalled;
import com.ralviza.api.Message.PbMsLogCustomBannerClick;
import com.ralviza.api.Message.PbMsLogCustomBannerShow;
import com.ralviza.api.Message.PbMsLogCustomPopClick;
import com.ralviza.api.Message.PbMsLogCustomPopShow;
import com.ralviza.api.Message.PbMsLogSDKBannerClick;
import com.ralviza.api.Message.PbMsLogSDKBannerRequest;
import com.ralviza.api.Message.PbMsLogSDKBannerShow;
import com.ralviza.api.Message.PbMsLogSDKPopClick;
import com.ralviza.api.Message.PbMsLogSDKPopRequest;
import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImage;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;
import com.fenrodor.umicd.R;
import com.stericson.RootTools.RootTools;
import com.tencent.stat.StatService;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;

/**
 * The cpa* overrides near the end are the IADManagerInterface callbacks; everything else is driven
 * from the constructor, Timers and view listeners.
 */
public class ADManager implements IADManagerInterface{
    /**
     * Host Activity; supplies the UI thread, the content root used by the pop, the layout inflater
     * and the context for every log call.
     */
    private Activity mActivity;
    /**
     * Shared by the SDK banner and the custom banner, so both occupy the same slot: full width,
     * centered, pinned to top or bottom with the configured margin.
     */
    private RelativeLayout.LayoutParams mBannerParams;
    /**
     * Full-screen overlay holding the banner slot; showBanner(int) empties it with removeAllViews,
     * which also detaches a showing custom banner while mCustomBanner stays set.
     */
    private ViewGroup mBannerParent;
    /**
     * Current SDK banner view or null; destroyed and replaced on every showBanner(int) call.
     */
    private AdView mBannerGDT;
    /**
     * Custom banner carousel; null means the next render inflates a fresh one, non-null means the
     * existing view is re-added.
     */
    private ViewGroup mCustomBanner;
    /**
     * Custom pop carousel, attached to android.R.id.content rather than to mBannerParent; set to
     * null on close, click and timed removal.
     */
    private ViewGroup mCustomPop;
    /**
     * Current interstitial or null; closed and dropped before each new showPop(int).
     */
    private InterstitialAd mPopGDT;
    private boolean mInitedGDT = false;
    /**
     * Told about each CPA ad before its APK download starts.
     */
    private IAppServiceInterface mDelegate;

    /**
     * Held so a new schedule can cancel the pending one, keeping at most one pending removal for
     * the custom banner.
     */
    private Timer mDelayRemoveCustomerTimerBanner;
    /**
     * At most one pending custom banner reshow; replaced, not queued, when scheduled again.
     */
    private Timer mDelayShowCustomerBannerTimer;
    /**
     * At most one pending custom pop removal, same cancel-then-replace rule.
     */
    private Timer mDelayRemoveCustomerTimerPop;
    /**
     * At most one pending custom pop reshow.
     */
    private Timer mDelayShowCustomerPopTimer;
    /**
     * Read on every show call and never changed here; filtered variants are built as copies
     * through toBuilder.
     */
    private PbMcConfigGetBase mSDKConfig;

    /**
     * When above zero, replaces whatever type showBanner(int) receives, fallback types included.
     */
    private int DEBUG_BANNER = 0;
    /**
     * When true, showCustomPop returns false at once.
     */
    private boolean DEBUG_NO_CUSTOMER_POP = false;
    /**
     * When true, showCustomBanner returns false at once.
     */
    private boolean DEBUG_NO_CUSTOMER_BANNER = false;
    /**
     * When above zero, replaces whatever type showPop(int) receives.
     */
    private int DEBUG_POP = 0;


    // 预缓存标志
    private boolean mCustomADBannerCached = false;
    /**
     * Set true on the UI thread once at least one image loaded; later shows then render directly
     * without the worker thread.
     */
    private boolean mCustomADPopCached = false;

    /**
     * Last carousel page selected; used to log the visible item when the banner is shown again,
     * and -1 suppresses that log.
     */
    private int mCustomBannerIndex = 0;
    /**
     * Same as mCustomBannerIndex, for the pop carousel.
     */
    private int mCustomPopIndex = 0;


    /**
     * Must run on the UI thread: it calls addContentView and, with zero delays, builds ad views
     * synchronously.
     */
    public ADManager(PbMcConfigGetBase config, IAppServiceInterface delegate, AppApiNotify appApiNotify, Activity activity){
        mActivity = activity;
        mDelegate = delegate;
        mSDKConfig = config;
        mBannerParent = new RelativeLayout(mActivity);
        mBannerParent.setId(android.R.id.custom);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added last through addContentView, so the overlay draws above the existing content.
        mActivity.addContentView(mBannerParent, params);
        mBannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The margin arrives in dp and is converted only when positive; zero or negative values
        // are used as raw pixels.
        int bannerMargin = mSDKConfig.getMADConfigBanner().getMMargin();
        if(bannerMargin > 0) {
            bannerMargin = ManifestReader.dip2px(mActivity, bannerMargin);
        }
        // A position other than top or bottom adds no vertical rule, so RelativeLayout places the
        // banner at the top with no margin.
        switch (mSDKConfig.getMADConfigBanner().getMPos()) {
            case BANNER_POS_BOTTOM:
                mBannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mBannerParams.bottomMargin = bannerMargin;
                break;
            case BANNER_POS_TOP:
                mBannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mBannerParams.topMargin = bannerMargin;
                break;
        }

        // Delay is seconds turned into Timer milliseconds, e.g. 5 gives 5000 ms; zero or less
        // shows the interstitial at once on the calling thread.
        if (mSDKConfig.getMADConfigPop().getMDelaySeconds() > 0) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer runs its task on its own thread, so the show is posted back to the UI
                    // thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPop();
                        }
                    });
                }
            }, mSDKConfig.getMADConfigPop().getMDelaySeconds() * 1000);
        } else {
            showPop();
        }

        // Same delay pattern for the SDK banner; it is added to the overlay before any custom
        // banner shown at the same moment.
        if (mSDKConfig.getMADConfigBanner().getMDelaySeconds() > 0) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBanner();
                        }
                    });
                }
            }, mSDKConfig.getMADConfigBanner().getMDelaySeconds() * 1000);
        } else {
            showBanner();
        }

        // Same delay pattern for the custom pop; the boolean result of showCustomPop is ignored
        // here.
        if (mSDKConfig.getMADConfigCustomPop().getMDelaySeconds() > 0) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCustomPop();
                        }
                    });
                }
            }, mSDKConfig.getMADConfigCustomPop().getMDelaySeconds() * 1000);
        } else {
            showCustomPop();
        }

        // Custom banner last, so with no delays it is added after the SDK banner and draws on top
        // of it.
        if (mSDKConfig.getMADConfigCustomBanner().getMDelaySeconds() > 0) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCustomBanner();
                        }
                    });
                }
            }, mSDKConfig.getMADConfigCustomBanner().getMDelaySeconds() * 1000);
        } else {
            showCustomBanner();
        }

        // Cross promotion has no delay setting and starts at once.
        this.showCross();
    }


    /**
     * Removes the custom banner after showTotalSeconds, brings back the SDK banner, then schedules
     * a reshow after repeatSeconds; zero or less leaves it until closed or clicked.
     */
    private void delayRemoveCustomerBanner(final PbADConfigCustom pCustom) {
        if (pCustom.getMShowTotalSeconds() > 0) {
            // A render that repeats before expiry cancels the old removal, so only the latest one
            // fires.
            if (mDelayRemoveCustomerTimerBanner != null) {
                mDelayRemoveCustomerTimerBanner.cancel();
                mDelayRemoveCustomerTimerBanner = null;
            }
            mDelayRemoveCustomerTimerBanner = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBannerParent.removeView(mCustomBanner);
                            mCustomBanner = null;
                            // The SDK banner is rebuilt in the freed slot; showBanner(int) also
                            // clears the overlay first.
                            showBanner();

                            // Closes the loop render, remove, reshow, which repeats as long as
                            // both second values are positive.
                            delayShowCustomerBanner(pCustom.getMRepeatSeconds());
                        }
                    });
                }
            };
            mDelayRemoveCustomerTimerBanner.schedule(task, pCustom.getMShowTotalSeconds() * 1000);
        }
    }

    /**
     * Pop variant of the timed removal; the root view is passed in because the pop lives in
     * android.R.id.content, and no SDK ad is restored afterwards.
     */
    private void delayRemoveCustomerPop(final PbADConfigCustom pCustom, final ViewGroup pRootView) {
        if (pCustom.getMShowTotalSeconds() > 0) {
            if (mDelayRemoveCustomerTimerPop != null) {
                mDelayRemoveCustomerTimerPop.cancel();
                mDelayRemoveCustomerTimerPop = null;
            }
            mDelayRemoveCustomerTimerPop = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pRootView.removeView(mCustomPop);
                            mCustomPop = null;

                            delayShowCustomerPop(pCustom.getMRepeatSeconds());
                        }
                    });
                }
            };
            mDelayRemoveCustomerTimerPop.schedule(task, pCustom.getMShowTotalSeconds() * 1000);
        }
    }


    /**
     * Schedules showCustomBanner after the given seconds; zero or less means no automatic reshow.
     */
    private void delayShowCustomerBanner(int seconds) {
        if (seconds > 0) {
            if (mDelayShowCustomerBannerTimer != null) {
                mDelayShowCustomerBannerTimer.cancel();
                mDelayShowCustomerBannerTimer = null;
            }
            mDelayShowCustomerBannerTimer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCustomBanner();
                        }
                    });
                }
            };
            mDelayShowCustomerBannerTimer.schedule(task, seconds * 1000);
        }
    }

    /**
     * Schedules showCustomPop after the given seconds, cancelling any pending one; zero or less
     * means no automatic reshow.
     */
    private void delayShowCustomerPop(int seconds) {
        if (seconds > 0) {
            if (mDelayShowCustomerPopTimer != null) {
                mDelayShowCustomerPopTimer.cancel();
                mDelayShowCustomerPopTimer = null;
            }
            mDelayShowCustomerPopTimer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCustomPop();
                        }
                    });
                }
            };
            mDelayShowCustomerPopTimer.schedule(task, seconds * 1000);
        }
    }

    /**
     * Maps a failed banner type to the replacement named in the config. Only BANNER_GDT_VALUE has
     * a case; any other id leaves bannerType null and yields GDT, e.g. an id of 7 returns
     * BANNER_GDT_VALUE.
     */
    private int getBannerFailReplace(int resID) {
        PbADFailReplaceBanner pbADFailReplaceBanner = mSDKConfig.getMADConfigBanner().getMFailReplace();
        PbADBannerType bannerType = null;
        switch (resID) {
            case PbADBannerType.BANNER_GDT_VALUE:
                bannerType = pbADFailReplaceBanner.getMGDT();
                break;
        }
        if (bannerType == null) {
            return PbADBannerType.BANNER_GDT_VALUE;
        } else {
            return bannerType.getNumber();
        }
    }

    /**
     * Linear search of the unfiltered banner list, then the pop list; the first entry with a
     * matching CPA package wins, so the banner entry takes priority over a pop entry for the same
     * package. Disabled ads still match here, so their later callbacks still log. packageName must
     * be non-null once an entry with a CPA package is reached.
     */
    private PbADConfigCustomData getCPAData(String packageName) {
        PbADConfigCustomData ret = null;
        for(PbADConfigCustomData customData: mSDKConfig.getMADConfigCustomBanner().getMDataList()) {
            if (customData.hasMCpaPackage() && packageName.equals(customData.getMCpaPackage())) {
                ret = customData;
                break;
            }
        }

        if (ret == null) {
            for(PbADConfigCustomData customData: mSDKConfig.getMADConfigCustomPop().getMDataList()) {
                if (customData.hasMCpaPackage() && packageName.equals(customData.getMCpaPackage())) {
                    ret = customData;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Pop counterpart of getBannerFailReplace: only POP_GDT_VALUE has a case, and any other id
     * yields POP_GDT_VALUE.
     */
    private int getPopFailReplace(int resID) {
        PbADFailReplacePop pbADFailReplacePop = mSDKConfig.getMADConfigPop().getMFailReplace();
        PbADPopType popType = null;
        switch (resID) {
            case PbADPopType.POP_GDT_VALUE:
                popType = pbADFailReplacePop.getMGDT();
                break;
        }
        if (popType == null) {
            return PbADPopType.POP_GDT_VALUE;
        } else {
            return popType.getNumber();
        }
    }

    /**
     * Idempotent: the flag flips once and later calls do nothing.
     */
    private void initGDT() {
        if (!mInitedGDT) {
            mInitedGDT = true;
        }
    }

    /**
     * SDK event pattern used by every log*Click/Request/Show method: a StatService event through
     * logSDK, then a protobuf message with type, SDK name and client info sent through logCPA.
     */
    private void logBannerClick(PbADBannerType pbADBannerType, String SDKName) {
        logSDK("sdk_banner_click", pbADBannerType.getNumber(), SDKName);

        PbMsLogSDKBannerClick.Builder builder = PbMsLogSDKBannerClick.newBuilder();
        builder.setMSDKID(pbADBannerType);
        builder.setMSDKName(SDKName);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogSDKBannerClick, builder.build());
    }

    private void logBannerRequest(PbADBannerType pbADBannerType, String SDKName) {
        logSDK("sdk_banner_request", pbADBannerType.getNumber(), SDKName);

        PbMsLogSDKBannerRequest.Builder builder = PbMsLogSDKBannerRequest.newBuilder();
        builder.setMSDKID(pbADBannerType);
        builder.setMSDKName(SDKName);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogSDKBannerRequest, builder.build());
    }

    private void logBannerShow(PbADBannerType pbADBannerType, String SDKName) {
        logSDK("sdk_banner_show", pbADBannerType.getNumber(), SDKName);

        PbMsLogSDKBannerShow.Builder builder = PbMsLogSDKBannerShow.newBuilder();
        builder.setMSDKID(pbADBannerType);
        builder.setMSDKName(SDKName);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogSDKBannerShow, builder.build());
    }

    /**
     * Fire-and-forget: both callbacks are empty, so a failed send is dropped without retry or
     * notice.
     */
    private void logCPA(int cmdID, com.google.protobuf.Message message) {
        NetRequest.create(mActivity, cmdID, message, new INetRequestInterface() {
            @Override
            public void onSucc(int operation, int subOperation, com.google.protobuf.Message message, byte[] data) {

            }

            @Override
            public void onFail(int operation) {

            }
        });
    }

    /**
     * Custom and CPA event pattern: a StatService event with id and title, then a protobuf message
     * with the same values plus client info sent through logCPA.
     */
    private void logCpaAppActive(int ID, String Title) {
        Properties prop = new Properties();
        prop.setProperty("id", ID + "");
        prop.setProperty("title", Title);
        StatService.trackCustomKVEvent(mActivity, "cpa_active", prop);

        PbMsLogCpaActive.Builder builder = PbMsLogCpaActive.newBuilder();
        builder.setMID(ID);
        builder.setMTitle(Title);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogCpaActive, builder.build());
    }

    private void logCpaAppActiveSucc(int ID, String Title) {
        Properties prop = new Properties();
        prop.setProperty("id", ID + "");
        prop.setProperty("title", Title);
        StatService.trackCustomKVEvent(mActivity, "cpa_active_succ", prop);

        PbMsLogCpaActiveSucc.Builder builder = PbMsLogCpaActiveSucc.newBuilder();
        builder.setMID(ID);
        builder.setMTitle(Title);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogCpaActiveSucc, builder.build());
    }

    private void logCpaAppDownload(int ID, String Title) {
        Properties prop = new Properties();
        prop.setProperty("id", ID + "");
        prop.setProperty("title", Title);
        StatService.trackCustomKVEvent(mActivity, "cpa_download", prop);

        PbMsLogCpaDownload.Builder builder = PbMsLogCpaDownload.newBuilder();
        builder.setMID(ID);
        builder.setMTitle(Title);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogCpaDownload, builder.build());
    }

    private void logCpaAppDownloadSucc(int ID, String Title) {
        Properties prop = new Properties();
        prop.setProperty("id", ID + "");
        prop.setProperty("title", Title);
        StatService.trackCustomKVEvent(mActivity, "cpa_download_succ", prop);

        PbMsLogCpaDownloadSucc.Builder builder = PbMsLogCpaDownloadSucc.newBuilder();
        builder.setMID(ID);
        builder.setMTitle(Title);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogCpaDownloadSucc, builder.build());
    }

    private void logCpaAppInstall(int ID, String Title) {
        Properties prop = new Properties();
        prop.setProperty("id", ID + "");
        prop.setProperty("title", Title);
        StatService.trackCustomKVEvent(mActivity, "cpa_install", prop);

        PbMsLogCpaInstall.Builder builder = PbMsLogCpaInstall.newBuilder();
        builder.setMID(ID);
        builder.setMTitle(Title);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogCpaInstall, builder.build());
    }

    /**
     * Besides logging, writes the disabled_custom_ flag for this ID, the same key the custom show
     * methods filter on and onCustomWebClick writes.
     */
    private void logCpaAppInstallSucc(int ID, String Title) {
        Properties prop = new Properties();
        prop.setProperty("id", ID + "");
        prop.setProperty("title", Title);
        StatService.trackCustomKVEvent(mActivity, "cpa_install_succ", prop);

        PbMsLogCpaInstallSucc.Builder builder = PbMsLogCpaInstallSucc.newBuilder();
        builder.setMID(ID);
        builder.setMTitle(Title);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogCpaInstallSucc, builder.build());

        // 写入禁用标记，不再展示该条自定义广告
        GlobalData.storeBoolean("disabled_custom_" + ID, true);
    }

    private void logCpaAppUninstalled(int ID, String Title) {
        Properties prop = new Properties();
        prop.setProperty("id", ID + "");
        prop.setProperty("title", Title);
        StatService.trackCustomKVEvent(mActivity, "cpa_uninstalled", prop);

        PbMsLogCpaUninstalled.Builder builder = PbMsLogCpaUninstalled.newBuilder();
        builder.setMID(ID);
        builder.setMTitle(Title);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogCpaUninstalled, builder.build());
    }

    private void logCustomBannerClick(int ID, String Title) {
        Properties prop = new Properties();
        prop.setProperty("id", ID + "");
        prop.setProperty("title", Title);
        StatService.trackCustomKVEvent(mActivity, "custom_banner_click", prop);

        PbMsLogCustomBannerClick.Builder builder = PbMsLogCustomBannerClick.newBuilder();
        builder.setMID(ID);
        builder.setMTitle(Title);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogCustomBannerClick, builder.build());
    }

    private void logCustomBannerShow(int ID, String Title) {
        Properties prop = new Properties();
        prop.setProperty("id", ID + "");
        prop.setProperty("title", Title);
        StatService.trackCustomKVEvent(mActivity, "custom_banner_show", prop);

        PbMsLogCustomBannerShow.Builder builder = PbMsLogCustomBannerShow.newBuilder();
        builder.setMID(ID);
        builder.setMTitle(Title);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogCustomBannerShow, builder.build());
    }

    private void logCustomPopClick(int ID, String Title) {
        Properties prop = new Properties();
        prop.setProperty("id", ID + "");
        prop.setProperty("title", Title);
        StatService.trackCustomKVEvent(mActivity, "custom_pop_click", prop);

        PbMsLogCustomPopClick.Builder builder = PbMsLogCustomPopClick.newBuilder();
        builder.setMID(ID);
        builder.setMTitle(Title);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogCustomPopClick, builder.build());
    }

    private void logCustomPopShow(int ID, String Title) {
        Properties prop = new Properties();
        prop.setProperty("id", ID + "");
        prop.setProperty("title", Title);
        StatService.trackCustomKVEvent(mActivity, "custom_pop_show", prop);

        PbMsLogCustomPopShow.Builder builder = PbMsLogCustomPopShow.newBuilder();
        builder.setMID(ID);
        builder.setMTitle(Title);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogCustomPopShow, builder.build());
    }

    private void logPopClick(PbADPopType pbADPopType, String SDKName) {
        logSDK("sdk_pop_click", pbADPopType.getNumber(), SDKName);

        PbMsLogSDKPopClick.Builder builder = PbMsLogSDKPopClick.newBuilder();
        builder.setMSDKID(pbADPopType);
        builder.setMSDKName(SDKName);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogSDKPopClick, builder.build());
    }

    private void logPopRequest(PbADPopType pbADPopType, String SDKName) {
        logSDK("sdk_pop_request", pbADPopType.getNumber(), SDKName);

        PbMsLogSDKPopRequest.Builder builder = PbMsLogSDKPopRequest.newBuilder();
        builder.setMSDKID(pbADPopType);
        builder.setMSDKName(SDKName);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogSDKPopRequest, builder.build());
    }

    private void logPopShow(PbADPopType pbADPopType, String SDKName) {
        logSDK("sdk_pop_show", pbADPopType.getNumber(), SDKName);

        PbMsLogSDKPopRequest.Builder builder = PbMsLogSDKPopRequest.newBuilder();
        builder.setMSDKID(pbADPopType);
        builder.setMSDKName(SDKName);
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));

        logCPA(PbMap.LogSDKPopShow, builder.build());
    }

    /**
     * Shared StatService helper; the SDK id becomes its decimal string under sdk_id.
     */
    private void logSDK(String eventName, int sdkID, String sdkName) {
        Properties prop = new Properties();
        prop.setProperty("sdk_id", sdkID + "");
        prop.setProperty("sdk_name", sdkName);
        StatService.trackCustomKVEvent(mActivity, eventName, prop);
    }

    /**
     * Registers with the delegate before downloading, so the later install callback can be matched
     * back through getCPAData. The file name is package, version and .apk, e.g. package x.y with
     * version 3 gives x.y.3.apk. It goes to the external cache when RootTools reports enough SD
     * space for the configured size, else to the internal cache. The task then logs download
     * start, download success and install start; install success arrives later through
     * cpaAppInstallSucc.
     */
    private void onCustomCpaClick(final PbADConfigCustomData pCustomData){
        String pkg = pCustomData.getMCpaPackage();
        mDelegate.registerCpaInstallToService(pCustomData);

        String downloadURL = pCustomData.getMCpaDownloadURL();
        int apkSize = pCustomData.getMCpaSize();
        String apkName = pkg + "." + pCustomData.getMCpaVersion() + ".apk";
        String apkLoc;
        if(RootTools.hasEnoughSpaceOnSdCard(apkSize)){
            apkLoc = mActivity.getExternalCacheDir().getPath() + "/" + apkName;
        } else{
            apkLoc = mActivity.getCacheDir() + "/" + apkName;
        }

        DownloadApkAndInstallAsync asyncTask = new DownloadApkAndInstallAsync(mActivity, downloadURL, apkLoc){
            @Override
            public void onDownload() {
                logCpaAppDownload(pCustomData.getMID(), pCustomData.getMTitle());
            }

            @Override
            public void onDownloadSucc() {
                logCpaAppDownloadSucc(pCustomData.getMID(), pCustomData.getMTitle());
            }

            @Override
            public void onInstall() {
                logCpaAppInstall(pCustomData.getMID(), pCustomData.getMTitle());
            }
        };
        asyncTask.execute();
    }

    /**
     * Opens WebviewActivity with the ad's URL under the key url.
     */
    private void onCustomWebClick(PbADConfigCustomData pCustomData){
        Bundle bundle = new Bundle();
        bundle.putString("url", pCustomData.getMWebURL());

        Intent intent = new Intent(mActivity, WebviewActivity.class);
        intent.putExtras(bundle);

        mActivity.startActivity(intent);

        // A web ad that also carries a non-empty CPA download URL is disabled after this one
        // click.
        if (pCustomData.hasMCpaDownloadURL() && !pCustomData.getMCpaDownloadURL().equals("")) {
            // 写入禁用标记，不再展示该条自定义广告
            GlobalData.storeBoolean("disabled_custom_" + pCustomData.getMID(), true);
        }
    }

    /**
     * Re-shows the interstitial after repeatSeconds once the user backs out of it; zero or less
     * means no reshow.
     */
    private void popClosed() {
        int delay = mSDKConfig.getMADConfigPop().getMRepeatSeconds();
        if (delay > 0) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The one-shot Timer cancels itself so its thread ends after this run.
                    timer.cancel();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPop();
                        }
                    });
                }
            }, delay * 1000);
        }
    }

    /**
     * Logs an impression for the remembered page, schedules the timed removal, then either re-adds
     * the existing view or inflates and wires a new one. A reused view keeps the adapter and
     * listeners bound to the pCustom captured when it was inflated, so later filtering does not
     * reach it until it is inflated again.
     */
    private void renderCustomBanner(final PbADConfigCustom pCustom) {

        if ( pCustom.getMDataCount() > 0) {
            // An index of -1, set when the filtered list shrank, skips this log until a page is
            // selected.
            if (mCustomBannerIndex >= 0 && mCustomBannerIndex < pCustom.getMDataCount()) {
                PbADConfigCustomData pCustomData = pCustom.getMData(mCustomBannerIndex);
                logCustomBannerShow(pCustomData.getMID(), pCustomData.getMTitle());
            }
        }

        delayRemoveCustomerBanner(pCustom);

        if(mCustomBanner != null) {
            // addView throws if the view still has a parent, so this path relies on it having been
            // detached, e.g. by showBanner(int)'s removeAllViews while the field stayed set.
            mBannerParent.addView(mCustomBanner, mBannerParams);
        } else {
            // Inflated with attachToRoot false so the view takes mBannerParams when added.
            mCustomBanner = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.bannerview, mBannerParent, false);
            mBannerParent.addView(mCustomBanner, mBannerParams);

            ImageButton btnClose = (ImageButton) mCustomBanner.findViewById(R.id.close);
            AutoScrollViewPager scrollViewPager = (AutoScrollViewPager) mCustomBanner.findViewById(R.id.scroll_pager);

            // Close drops the view so the next render inflates a fresh one, schedules the reshow
            // and restores the SDK banner.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBannerParent.removeView(mCustomBanner);
                    mCustomBanner = null;
                    delayShowCustomerBanner(pCustom.getMRepeatSeconds());
                    showBanner();
                }
            });

            // One SmartImageView per item, loaded from the item's image URL; instantiateItem
            // returns the view itself, hence the identity check in isViewFromObject.
            scrollViewPager.setAdapter(new PagerAdapter() {
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    return pCustom.getMDataCount();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    SmartImageView smartImageView = new SmartImageView(container.getContext());
                    smartImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    smartImageView.setImageUrl(pCustom.getMData(position).getMImage().getMURL());
                    container.addView(smartImageView);
                    return smartImageView;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });
            scrollViewPager.setScrollFactgor(5.0d);
            // Keeps up to four pages on each side of the current page built, so short carousels
            // are not rebuilt while scrolling.
            scrollViewPager.setOffscreenPageLimit(4);
            // changeSeconds becomes the auto-scroll interval in ms, e.g. 4 gives 4000; zero or
            // less leaves scrolling manual.
            if (pCustom.getMChangeSeconds() > 0) {
                scrollViewPager.startAutoScroll(pCustom.getMChangeSeconds() * 1000);
            }

            scrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int pos) {
                    // Stores the page so a later render logs the same item; logs only while
                    // attached, so scrolling on a detached view records no impression.
                    mCustomBannerIndex = pos;
                    if (mCustomBanner.getParent() != null) {
                        PbADConfigCustomData pCustomData = pCustom.getMData(pos);
                        logCustomBannerShow(pCustomData.getMID(), pCustomData.getMTitle());
                    }
                }
            });

            scrollViewPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
                @Override
                public void onPageClick(AutoScrollViewPager autoScrollViewPager, int pos) {
                    PbADConfigCustomData pCustomData = pCustom.getMData(pos);
                    if (pCustomData.getMType() == PbADCustomType.CUSTOM_CPA) {
                        onCustomCpaClick(pCustomData);
                    } else if (pCustomData.getMType() == PbADCustomType.CUSTOM_WEB) {
                        onCustomWebClick(pCustomData);
                    }

                    mBannerParent.removeView(mCustomBanner);
                    mCustomBanner = null;
                    delayShowCustomerBanner(pCustom.getMRepeatSeconds());
                    showBanner();
                    logCustomBannerClick(pCustomData.getMID(), pCustomData.getMTitle());
                }
            });
        }
    }

    /**
     * Pop counterpart of renderCustomBanner: it attaches to android.R.id.content, re-adds a reused
     * view only when it has no parent, sizes the image frame from the screen, and restores no SDK
     * ad on close.
     */
    private void renderCustomPop(final PbADConfigCustom pCustom) {
        if ( pCustom.getMDataCount() > 0) {
            if (mCustomPopIndex >= 0 && mCustomPopIndex < pCustom.getMDataCount()) {
                PbADConfigCustomData pCustomData = pCustom.getMData(mCustomPopIndex);
                logCustomPopShow(pCustomData.getMID(), pCustomData.getMTitle());
            }
        }

        final ViewGroup rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);

        delayRemoveCustomerPop(pCustom, rootView);

        if(mCustomPop != null) {
            if (mCustomPop.getParent() == null) {
                rootView.addView(mCustomPop);
            }
        } else {
            mCustomPop = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.popview, rootView, false);
            rootView.addView(mCustomPop);

            ImageButton btnClose = (ImageButton) mCustomPop.findViewById(R.id.close);
            final AutoScrollViewPager scrollViewPager = (AutoScrollViewPager) mCustomPop.findViewById(R.id.scroll_pager);
            ViewGroup wrap = (ViewGroup)mCustomPop.findViewById(R.id.wrap);

            // 自动适配图片的宽度
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // 80% of screen width with the config's aspect ratio; e.g. 1080 px wide and 600x400
            // gives 864 by 864*400/600 = 576. The 1.0d keeps the division from truncating to an
            // integer.
            int pageWidth = (int)(0.8 * metrics.widthPixels);
            int pageHeight = (int)(1.0d * pageWidth * pCustom.getMHeight() / pCustom.getMWidth());
            wrap.setLayoutParams(new LinearLayout.LayoutParams(pageWidth, pageHeight));

            // Close only discards the view and schedules the reshow; the next render inflates a
            // new carousel.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rootView.removeView(mCustomPop);
                    mCustomPop = null;
                    delayShowCustomerPop(pCustom.getMRepeatSeconds());
                }
            });

            scrollViewPager.setAdapter(new PagerAdapter() {
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View)object);
                }

                @Override
                public int getCount() {
                    return pCustom.getMDataCount();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    SmartImageView smartImageView = new SmartImageView(container.getContext());
                    smartImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    smartImageView.setImageUrl(pCustom.getMData(position).getMImage().getMURL());
                    container.addView(smartImageView);
                    return smartImageView;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });
            scrollViewPager.setScrollFactgor(5.0d);
            scrollViewPager.setOffscreenPageLimit(4);
            if (pCustom.getMChangeSeconds() > 0) {
                scrollViewPager.startAutoScroll(pCustom.getMChangeSeconds() * 1000);
            }

            scrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int pos) {
                    mCustomPopIndex = pos;
                    if (mCustomPop.getParent() != null) {
                        PbADConfigCustomData pCustomData = pCustom.getMData(pos);
                        logCustomPopShow(pCustomData.getMID(), pCustomData.getMTitle());
                    }
                }
            });

            scrollViewPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
                @Override
                public void onPageClick(AutoScrollViewPager autoScrollViewPager, int pos) {
                    PbADConfigCustomData pCustomData = pCustom.getMData(pos);
                    if (pCustomData.getMType() == PbADCustomType.CUSTOM_CPA) {
                        onCustomCpaClick(pCustomData);
                    } else if (pCustomData.getMType() == PbADCustomType.CUSTOM_WEB) {
                        onCustomWebClick(pCustomData);
                    }

                    rootView.removeView(mCustomPop);
                    mCustomPop = null;

                    delayShowCustomerPop(pCustom.getMRepeatSeconds());
                    // Stops auto-scroll on the carousel being discarded.
                    scrollViewPager.stopAutoScroll();
                    logCustomPopClick(pCustomData.getMID(), pCustomData.getMTitle());
                }
            });
        }

    }

    /**
     * Uses the configured banner type; the fallback paths call showBanner(int) with a replacement
     * type instead.
     */
    private void showBanner() {
        showBanner(mSDKConfig.getMADConfigBanner().getMType().getNumber());
    }

    /**
     * Clears the overlay and destroys the previous SDK banner before choosing a type, so at most
     * one SDK banner exists. Only GDT is handled; any other id leaves the slot empty.
     */
    private void showBanner(int resID) {
        mBannerParent.removeAllViews();

        if (mBannerGDT != null) {
            mBannerGDT.destroy();
            mBannerGDT = null;
        }

        int actualResID;
        if (DEBUG_BANNER > 0) {
            actualResID = DEBUG_BANNER;
        } else {
            actualResID = resID;
        }

        switch (actualResID) {
            case PbADBannerType.BANNER_GDT_VALUE:
                showBannerGDT();
                break;
            default:
                break;
        }
    }

    /**
     * Logs the request, creates the AdView from the config's app id and banner position id, adds
     * it to the slot, then fetches. Click, close and no-ad all go to showFailBanner, which
     * rebuilds the banner with the replacement type, so a click also replaces the banner.
     */
    private void showBannerGDT() {
        initGDT();

        logBannerRequest(PbADBannerType.BANNER_GDT, "\u5e7f\u70b9\u901a");

        PbADSDKKey keys = mSDKConfig.getMADConfigKeys().getMGDT();
        mBannerGDT = new AdView(mActivity, AdSize.BANNER, keys.getMAppID(), keys.getMPosIDBanner());

        mBannerParent.addView(mBannerGDT, mBannerParams);

        AdRequest adRequest = new AdRequest();
        adRequest.setRefresh(30);
        adRequest.setShowCloseBtn(true);

        mBannerGDT.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // The banner is replaced before the click is logged.
                showFailBanner(PbADBannerType.BANNER_GDT_VALUE);
                logBannerClick(PbADBannerType.BANNER_GDT, "\u5e7f\u70b9\u901a");
            }

            @Override
            public void onAdExposure() {
                // Impressions are logged on exposure, not on receive.
                logBannerShow(PbADBannerType.BANNER_GDT, "\u5e7f\u70b9\u901a");
            }

            @Override
            public void onAdReceiv() {
            }

            @Override
            public void onBannerClosed() {
                showFailBanner(PbADBannerType.BANNER_GDT_VALUE);
            }

            @Override
            public void onNoAd() {
                showFailBanner(PbADBannerType.BANNER_GDT_VALUE);
            }
        });
        mBannerGDT.fetchAd(adRequest);
    }

    /**
     * Uses the configured cross type; only CROSS_GSERVICES_VALUE does anything.
     */
    private void showCross() {
        showCross(mSDKConfig.getMADConfigCross().getMType().getNumber());
    }

    private void showCross(int type) {
        switch (type) {
            case PbADCrossType.CROSS_GSERVICES_VALUE:
                showCrossGServices();
                break;
            default:
                break;
        }
    }

    private void showCrossGServices() {
        // Given the application context rather than the Activity.
        MobileManager.init(mActivity.getApplicationContext());
    }

    /**
     * Used from SDK listeners to swap in the configured replacement banner.
     */
    private void showFailBanner(int resID) {
        showBanner(getBannerFailReplace(resID));
    }

    /**
     * Used from the interstitial listener on failure; there is no delay between the failed and the
     * replacement request.
     */
    private void showFailPop(int resID) {
        showPop(getPopFailReplace(resID));
    }

    /**
     * Uses the configured pop type from the base config.
     */
    private void showPop() {
        showPop(mSDKConfig.getMADConfigPop().getMType().getNumber());
    }

    /**
     * Closes any previous interstitial first, applies the DEBUG_POP override, and only GDT is
     * handled; other ids show nothing.
     */
    private void showPop(int resID) {
        if (mPopGDT != null) {
            mPopGDT.closePopupWindow();
            mPopGDT = null;
        }

        int actualResID;
        if (DEBUG_POP > 0) {
            actualResID = DEBUG_POP;
        } else {
            actualResID = resID;
        }

        switch (actualResID) {
            case PbADPopType.POP_GDT_VALUE:
                showPopGDT();
                break;
            default:
                break;
        }

    }

    /**
     * Logs the request, builds the interstitial from the config keys and loads it; it is shown
     * only once the ad arrives. Backing out schedules a reshow through popClosed, and a failure
     * goes straight to the replacement type.
     */
    private void showPopGDT() {
        initGDT();

        logPopRequest(PbADPopType.POP_GDT, "\u5e7f\u70b9\u901a");

        PbADSDKKey keys = mSDKConfig.getMADConfigKeys().getMGDT();
        mPopGDT = new InterstitialAd(mActivity, keys.getMAppID(), keys.getMPosIDPop());

        mPopGDT.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReceive() {
                mPopGDT.show();
            }

            @Override
            public void onBack() {
                popClosed();
            }

            @Override
            public void onClicked() {
                logPopClick(PbADPopType.POP_GDT, "\u5e7f\u70b9\u901a");
            }

            @Override
            public void onExposure() {
                logPopShow(PbADPopType.POP_GDT, "\u5e7f\u70b9\u901a");
            }

            @Override
            public void onFail() {
                showFailPop(PbADPopType.POP_GDT_VALUE);
            }
        });

        mPopGDT.loadAd();
    }

    @Override
    public void cpaAppActive(String packageName) {
        PbADConfigCustomData customData = this.getCPAData(packageName);
        if (customData != null) {
            logCpaAppActive(customData.getMID(), customData.getMTitle());
        }
    }

    @Override
    public void cpaAppActiveSucc(String packageName) {
        PbADConfigCustomData customData = this.getCPAData(packageName);
        if (customData != null) {
            logCpaAppActiveSucc(customData.getMID(), customData.getMTitle());
        }
    }

    @Override
    public void cpaAppInstallSucc(String packageName) {
        PbADConfigCustomData customData = this.getCPAData(packageName);
        if (customData != null) {
            logCpaAppInstallSucc(customData.getMID(), customData.getMTitle());
        }
    }

    @Override
    public void cpaAppReInstallSucc(String packageName) {
        PbADConfigCustomData customData = this.getCPAData(packageName);
        if (customData != null) {
            logCpaAppInstallSucc(customData.getMID(), customData.getMTitle());
        }
    }

    @Override
    public void cpaAppUninstalled(String packageName) {
        PbADConfigCustomData customData = this.getCPAData(packageName);
        if (customData != null) {
            logCpaAppUninstalled(customData.getMID(), customData.getMTitle());
        }
    }

    /**
     * Delegates with immediate set to false.
     */
    public boolean showCustomBanner() {
        return showCustomBanner(false);
    }

    /**
     * Returns false when the config lacks a custom banner, the debug flag is set, or every item is
     * disabled; otherwise true, even if image loading later fails and the SDK banner is shown
     * instead. Disabled items are filtered into a fresh copy on every call. On first use a worker
     * thread prefetches each image, because WebImage.getBitmap blocks, and keeps only items whose
     * bitmap loaded.
     */
    public boolean showCustomBanner(boolean immediate) {

        if (!mSDKConfig.hasMADConfigCustomBanner() || DEBUG_NO_CUSTOMER_BANNER) {
            return false;
        }
        final PbADConfigCustom customBanner = mSDKConfig.getMADConfigCustomBanner();

        if (customBanner == null) {
            return false;
        } else {
            PbADConfigCustom.Builder customBuilder = customBanner.toBuilder();
            customBuilder.clearMData();
            for(PbADConfigCustomData customData: customBanner.getMDataList()) {
                if (!GlobalData.getBoolean("disabled_custom_" + customData.getMID(), false)) {
                    customBuilder.addMData(customData);
                }
            }
            final PbADConfigCustom customBannerFinal = customBuilder.build();
            if (customBannerFinal.getMDataCount() == 0) {
                return false;
            }

            // e.g. index 3 with two items left becomes -1, so the render logs no impression until
            // a page is selected.
            if (mCustomBannerIndex >= customBannerFinal.getMDataCount()) {
                mCustomBannerIndex = -1;
            }

            if (mCustomADBannerCached) {
                renderCustomBanner(customBannerFinal);
            } else {
                final Activity activity = mActivity;
                Thread cacheThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PbADConfigCustom.Builder customBuilder = customBannerFinal.toBuilder();
                        customBuilder.clearMData();
                        for (PbADConfigCustomData customData: customBannerFinal.getMDataList()) {
                            Bitmap bitmap = new WebImage(customData.getMImage().getMURL()).getBitmap(activity);
                            if (bitmap != null) {
                                customBuilder.addMData(customData);
                            } else {
                                // The UI step below sets the flag true whenever any item survives,
                                // so a partial load still counts as cached.
                                mCustomADBannerCached = false;
                            }
                        }
                        final PbADConfigCustom customFinal = customBuilder.build();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (customFinal.getMDataCount() == 0) {
                                    // Every image failed, so the SDK banner is used instead.
                                    showBanner();
                                } else {
                                    mCustomADBannerCached = true;
                                    renderCustomBanner(customFinal);
                                }
                            }
                        });
                    }
                });
                cacheThread.start();
            }
            return true;
        }
    }

    /**
     * Same flow as showCustomBanner, with an extra early exit when the config list is empty; if
     * every image fails it falls back to the interstitial rather than the banner.
     */
    public boolean showCustomPop() {
        if (!mSDKConfig.hasMADConfigCustomPop() || DEBUG_NO_CUSTOMER_POP) {
            return false;
        }
        final PbADConfigCustom customPop = mSDKConfig.getMADConfigCustomPop();

        if (customPop == null) {
            return false;
        } else {
            if(customPop.getMDataCount() == 0) {
                return false;
            }
            PbADConfigCustom.Builder customBuilder = customPop.toBuilder();
            customBuilder.clearMData();
            for(PbADConfigCustomData customData: customPop.getMDataList()) {
                if (!GlobalData.getBoolean("disabled_custom_" + customData.getMID(), false)) {
                    customBuilder.addMData(customData);
                }
            }
            final PbADConfigCustom customPopFinal = customBuilder.build();
            if (customPopFinal.getMDataCount() == 0) {
                return false;
            }

            // Index past the filtered list becomes -1, skipping the initial impression log.
            if (mCustomPopIndex >= customPopFinal.getMDataCount()) {
                mCustomPopIndex = -1;
            }

            if (mCustomADPopCached) {
                renderCustomPop(customPopFinal);
            } else {
                final Activity activity = mActivity;
                Thread cacheThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PbADConfigCustom.Builder customBuilder = customPopFinal.toBuilder();
                        customBuilder.clearMData();
                        for (PbADConfigCustomData customData: customPopFinal.getMDataList()) {
                            Bitmap bitmap = new WebImage(customData.getMImage().getMURL()).getBitmap(activity);
                            if (bitmap != null) {
                                customBuilder.addMData(customData);
                            } else {
                                mCustomADPopCached = false;
                            }
                        }
                        final PbADConfigCustom customFinal = customBuilder.build();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (customFinal.getMDataCount() == 0) {
                                    // No pop image loaded, so the SDK interstitial is requested
                                    // instead.
                                    showPop();
                                } else {
                                    mCustomADPopCached = true;
                                    renderCustomPop(customFinal);
                                }
                            }
                        });
                    }
                });
                cacheThread.start();
            }
            return true;
        }
    }
}
