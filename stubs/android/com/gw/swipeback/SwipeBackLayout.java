// Small replacement for the SwipeBack library: a FrameLayout whose child can be dragged sideways
// and dismissed with ViewDragHelper.
package com.gw.swipeback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeBackListener {

        void onViewPositionChanged(View view, float fractionScreen, float fractionAnchor);

        void onViewSwipeFinished(View view, boolean isEnd);
    }

    private final ViewDragHelper dragHelper;
    private OnSwipeBackListener listener;
    private int maskAlpha = 125;
    private float swipeBackFactor = 0.5f;
    private float swipeFraction;
    private View releasedView;
    private boolean releasedToEnd;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = Math.max(0, Math.min(255, maskAlpha));
        invalidate();
    }

    public void setSwipeBackFactor(float swipeBackFactor) {
        this.swipeBackFactor = swipeBackFactor;
    }

    public void setSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The mask sits behind the content and fades out as the content leaves the screen.
        if (swipeFraction > 0f && maskAlpha > 0) {
            canvas.drawColor(Color.argb((int) (maskAlpha * (1f - swipeFraction)), 0, 0, 0));
        }
        super.dispatchDraw(canvas);
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child.getVisibility() == VISIBLE;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(-getWidth(), Math.min(getWidth(), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int width = Math.max(1, getWidth());
            swipeFraction = Math.min(1f, Math.abs(left) / (float) width);
            invalidate();
            if (listener != null) {
                float anchor = Math.min(1f, Math.abs(left) / Math.max(1f, swipeBackFactor * width));
                listener.onViewPositionChanged(changedView, swipeFraction, anchor);
            }
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int left = child.getLeft();
            boolean fling = Math.abs(xvel) > dragHelper.getMinVelocity()
                    && Math.signum(xvel) == Math.signum(left);
            releasedToEnd = left != 0 && (Math.abs(left) > swipeBackFactor * getWidth() || fling);
            releasedView = child;
            int finalLeft = releasedToEnd ? (left > 0 ? getWidth() : -getWidth()) : 0;
            if (dragHelper.settleCapturedViewAt(finalLeft, child.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // After a release the helper goes idle once the view has settled (or at once if it
            // was already in place); report the outcome then, once.
            if (state == ViewDragHelper.STATE_IDLE && releasedView != null) {
                View view = releasedView;
                releasedView = null;
                if (listener != null) {
                    listener.onViewSwipeFinished(view, releasedToEnd);
                }
            }
        }
    }
}
