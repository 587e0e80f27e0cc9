/*
 * Builds a horizontally scrolling row of width x height image pages with a "page/total" indicator
 * and an optional contact label. setData replaces the pages and returns to page one; each finger
 * lift snaps the scroll to the nearest page, updates the indicator and reports the page to the
 * listener as idle. Taps on a page or on the contact label go to the listener.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;

/**
 * 左右翻页的图集, 每页 width x height; 右下角显示 "页码/总数"
 */
public class PagerImages {

    public interface Listerner {
        void onPageScrollStateChanged(int state, int position);

        void onPageClick();

        void onContactClick();
    }

    final int width;
    final int height;
    final ZhiyueScopedImageFetcher imageFetcher;
    final Listerner listener;
    final View root;
    final HorizontalScrollView scroll;
    final LinearLayout pages;
    final TextView indicator;
    /**
     * Number of pages actually added, which can be fewer than the images given.
     */
    int count;
    /**
     * Zero-based index of the page last snapped to.
     */
    int position;

    /** contact 不为空时在图上显示这段联系文字, 点击回调 onContactClick */
    public PagerImages(Context context, int width, int height, ZhiyueScopedImageFetcher imageFetcher, String contact,
            Listerner listener) {
        this.width = width;
        this.height = height;
        this.imageFetcher = imageFetcher;
        this.listener = listener;
        // Inflated without a parent; the caller places getView() where it is needed.
        root = LayoutInflater.from(context).inflate(R.layout.pager_images, null);
        scroll = (HorizontalScrollView) root.findViewById(R.id.pager_images_scroll);
        pages = (LinearLayout) root.findViewById(R.id.pager_images_pages);
        indicator = (TextView) root.findViewById(R.id.pager_images_indicator);
        scroll.setLayoutParams(new android.widget.FrameLayout.LayoutParams(width, height));
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Rounds the scroll offset to the nearest page, e.g. width 720 and scrollX
                    // 1000 give 1.39, so page 1 at offset 720.
                    showPage(Math.round((float) scroll.getScrollX() / PagerImages.this.width));
                    // Consuming the lift keeps HorizontalScrollView from running its own fling
                    // after it.
                    return true;
                }
                // Other events fall through, so dragging still scrolls freely.
                return false;
            }
        });
        TextView contactView = (TextView) root.findViewById(R.id.pager_images_contact);
        if (contact != null) {
            contactView.setText(contact);
            contactView.setVisibility(View.VISIBLE);
            contactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerImages.this.listener.onContactClick();
                }
            });
        }
    }

    public void setData(List<ImageDraftImpl> images) {
        pages.removeAllViews();
        count = 0;
        if (images != null) {
            for (ImageDraftImpl image : images) {
                // Entries without an image or a path are skipped and not counted.
                if (image == null || image.getPath() == null) {
                    continue;
                }
                ImageView page = new ImageView(root.getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPageClick();
                    }
                });
                // Local files and remote addresses go through different fetcher calls, both sized
                // to one page.
                if (image.isLocal()) {
                    imageFetcher.loadLocalImage(image.getPath(), width, height, page, null);
                } else {
                    imageFetcher.loadImage(image.getPath(), width, height, page, null);
                }
                pages.addView(page);
                count++;
            }
        }
        position = 0;
        scroll.scrollTo(0, 0);
        showIndicator();
    }

    public View getView() {
        return root;
    }

    void showPage(int page) {
        // Clamped to the added pages; e.g. with 3 pages, 5 gives 2, and with none the position
        // stays 0.
        position = Math.max(0, Math.min(count - 1, page));
        scroll.smoothScrollTo(position * width, 0);
        showIndicator();
        // Reported after every snap, even when the page did not change.
        listener.onPageScrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_IDLE, position);
    }

    private void showIndicator() {
        indicator.setText(count == 0 ? "" : (position + 1) + "/" + count);
        // Hidden when there are no pages or just one.
        indicator.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }
}
