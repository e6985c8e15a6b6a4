/*
 * Replacement (stubs/) for the AutoScrollViewPager library, which no reachable registry
 * serves: a support-v4 ViewPager that pages by itself and reports taps on a page.
 */
package me.angeldevil.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

    public interface OnPageClickListener {
        void onPageClick(AutoScrollViewPager autoScrollViewPager, int position);
    }

    private double mScrollFactor = 1.0d;
    private int mInterval;
    private boolean mAutoScroll = false;
    private OnPageClickListener mOnPageClickListener;
    private float mDownX;
    private float mDownY;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                // From the last page this scrolls back through every page to the first, unlike the
                // library, which wraps the adapter so paging loops on forward.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(context, (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
                }
            });
        } catch (ReflectiveOperationException e) {
            // pages still change, at ViewPager's own speed
        }
    }

    public void setScrollFactgor(double scrollFactor) {
        mScrollFactor = scrollFactor;
    }

    public void startAutoScroll(int interval) {
        mInterval = interval;
        mAutoScroll = true;
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, interval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    // pages change only while the pager is shown
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            startAutoScroll(mInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        mOnPageClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch does not pause auto-scrolling here, unlike the library, which stops paging while
        // a finger is down and restarts it on release.
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mOnPageClickListener != null) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
                mOnPageClickListener.onPageClick(this, getCurrentItem());
            }
        }
        return handled;
    }
}
