/*
 * Runs a slideshow of two images that cross-fade while each slowly zooms and pans. setResourceIds
 * loads both images and starts the first zoom. Each zoom posts swapRunnable to fire one fade
 * length before the zoom ends. swapImages then flips activeIndex, fades the two views over each
 * other and starts the incoming view's zoom, which posts the next swap. The loop goes on until
 * setResourceIds restarts it or the view is detached, which removes the pending swap and cancels
 * the zooms.
 */
package com.dalbetix.status.Class;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * Two stacked ImageViews. The visible one slowly zooms and pans; shortly before its zoom ends the
 * other one cross-fades in and starts its own zoom, and so on back and forth.
 */
public class KenBurnsView extends FrameLayout {

    /**
     * Both are in milliseconds. The swap is posted at 10000 - 1000 = 9000 ms, so the fade overlaps
     * the last second of the outgoing zoom.
     */
    private static final long ZOOM_DURATION = 10000;
    private static final long FADE_DURATION = 1000;

    private final ImageView[] imageViews = new ImageView[2];
    private final Random random = new Random();
    /**
     * Index into imageViews of the view that is shown or fading in. The other view ends at alpha 0
     * once its fade completes.
     */
    private int activeIndex = 0;

    private final Runnable swapRunnable = new Runnable() {
        @Override
        public void run() {
            swapImages();
        }
    };

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KenBurnsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageViews[i] = imageView;
        }
        imageViews[1].setAlpha(0f);
    }

    public void setResourceIds(int firstResId, int secondResId) {
        // Removes a swap still pending from an earlier call, so the old loop cannot post another
        // swap.
        removeCallbacks(swapRunnable);
        imageViews[0].setImageResource(firstResId);
        imageViews[1].setImageResource(secondResId);
        activeIndex = 0;
        imageViews[0].setAlpha(1f);
        imageViews[1].setAlpha(0f);
        animateImage(imageViews[0]);
    }

    private void animateImage(ImageView view) {
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);

        // The pan stays within the extra size gained by the zoom, so no edge is uncovered.
        float scale = 1.15f + random.nextFloat() * 0.15f;
        // Before layout the size is 0, so the display size sets the pan limits instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // With the default centered pivot, the zoom adds (scale - 1) * width / 2 on each side. For
        // example, width 1000 and scale 1.2 allow a pan of up to 100 px either way.
        float maxX = (scale - 1f) * width / 2f;
        float maxY = (scale - 1f) * height / 2f;

        view.animate()
                .scaleX(scale)
                .scaleY(scale)
                .translationX((random.nextFloat() * 2f - 1f) * maxX)
                .translationY((random.nextFloat() * 2f - 1f) * maxY)
                .setDuration(ZOOM_DURATION)
                .setInterpolator(new LinearInterpolator())
                .start();
        postDelayed(swapRunnable, ZOOM_DURATION - FADE_DURATION);
    }

    private void swapImages() {
        ImageView outgoing = imageViews[activeIndex];
        activeIndex = 1 - activeIndex;
        ImageView incoming = imageViews[activeIndex];
        ObjectAnimator.ofFloat(outgoing, View.ALPHA, outgoing.getAlpha(), 0f).setDuration(FADE_DURATION).start();
        ObjectAnimator.ofFloat(incoming, View.ALPHA, incoming.getAlpha(), 1f).setDuration(FADE_DURATION).start();
        animateImage(incoming);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(swapRunnable);
        for (ImageView imageView : imageViews) {
            imageView.animate().cancel();
        }
        super.onDetachedFromWindow();
    }
}
