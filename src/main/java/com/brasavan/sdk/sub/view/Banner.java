/*
 * Pages come from the list given to setData, one view per item, made through the loader. The
 * adapter rebuilds every page whenever that list changes. Auto play runs on the view's message
 * queue: startAutoPlay schedules nextPage, which reposts itself while the flag stays on, and
 * stopAutoPlay removes it. The touch listener hears each finger-down before the pager handles it.
 */
package com.brasavan.sdk.sub.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of banner pages, each made and bound by the BannerLoader. While auto play runs it turns to the next page
 * every few seconds, back to the first after the last.
 */
public class Banner extends ViewPager {
    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private static final long AUTO_PLAY_DELAY = 3000;

    public interface BannerTouchListener {
        void onTouch();
    }

    /**
     * The adapter reads this list directly, so it is changed only through setData, which notifies
     * the adapter.
     */
    private final List<Object> data = new ArrayList<>();
    private BannerLoader loader;
    private BannerTouchListener touchListener;
    private boolean autoPlay;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Ends the chain when auto play is off or there are no items, so the modulo never
            // divides by zero. With 3 items, page 2 wraps to 0.
            if (!autoPlay || data.isEmpty()) return;
            setCurrentItem((getCurrentItem() + 1) % data.size());
            postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A loader must be set before the first page is made; each page gets a fresh view.
                View page = loader.getView(getContext());
                loader.bindView(getContext(), data.get(position), page);
                container.addView(page);
                return page;
            }

            /** Every page is made again when the data change, so a new list shows its own items. */
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setBannerLoader(BannerLoader loader) {
        this.loader = loader;
    }

    public void setPageTransformer(PageTransformer transformer) {
        setPageTransformer(false, transformer);
    }

    public void setData(List<?> items) {
        data.clear();
        data.addAll(items);
        getAdapter().notifyDataSetChanged();
    }

    public void setOnBannerTouchListener(BannerTouchListener listener) {
        touchListener = listener;
    }

    public void startAutoPlay() {
        // Removing any pending run first keeps a single chain, so repeated starts do not make the
        // pages turn faster.
        stopAutoPlay();
        autoPlay = true;
        postDelayed(nextPage, AUTO_PLAY_DELAY);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        removeCallbacks(nextPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch();
        }
        // The listener only observes, and the event is dispatched as usual, so swiping still
        // works.
        return super.dispatchTouchEvent(ev);
    }
}
