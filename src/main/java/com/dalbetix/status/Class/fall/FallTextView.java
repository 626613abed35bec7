/*
 * Animates new text by drawing it one code point at a time, each dropping onto its baseline while
 * fading in, with start times staggered along the text. animateText sets the text and runs a
 * ValueAnimator whose value goes into elapsed and triggers a redraw. While animating is true,
 * onDraw turns elapsed into a progress for each letter; otherwise TextView draws as usual. The end
 * listener clears animating so the finished text is drawn normally.
 */
package com.dalbetix.status.Class.fall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * Each letter falls in from above its place and fades in, one after the other. The text is set
 * at the start of the animation, so getText() already returns the new text while it runs.
 */
public class FallTextView extends HTextView {

    private static final long CHAR_DURATION = 600;
    private static final long CHAR_STAGGER = 60;

    private ValueAnimator animator;
    private float elapsed;
    private boolean animating = false;

    public FallTextView(Context context) {
        super(context);
    }

    public FallTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FallTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void animateText(CharSequence text) {
        if (animator != null) {
            animator.cancel();
        }
        setText(text);
        int length = text == null ? 0 : text.length();
        if (length == 0) {
            animating = false;
            invalidate();
            return;
        }
        // Gives the last letter its full time. For 5 characters, total is 600 + 60 * 4 = 840, and
        // letter 4 reaches (840 - 240) / 600 = 1.
        long total = CHAR_DURATION + CHAR_STAGGER * (length - 1);
        // No interpolator is set, so the value follows ValueAnimator's default curve rather than
        // growing evenly with time.
        animator = ValueAnimator.ofFloat(0f, total);
        animator.setDuration(total);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                elapsed = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                invalidate();
            }
        });
        // Reset before start so no value from a previous run is drawn before the first update.
        elapsed = 0f;
        animating = true;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        CharSequence text = getText();
        if (!animating || layout == null || text.length() == 0) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        int color = getCurrentTextColor();
        float fallDistance = getTextSize() * 1.5f;
        int index = 0;
        int letter = 0;
        while (index < text.length()) {
            // Steps by code point, so a surrogate pair is drawn as one letter.
            int end = index + Character.charCount(Character.codePointAt(text, index));
            // Letter k starts at k * 60 and lasts 600. For example, elapsed 300 at letter 2 gives
            // 0.3 and eased 0.51, so the letter sits 0.49 * 1.5 text sizes above its baseline at
            // 51% of the color's alpha.
            float progress = (elapsed - letter * CHAR_STAGGER) / CHAR_DURATION;
            progress = Math.max(0f, Math.min(1f, progress));
            if (progress > 0f) {
                // Ease out: fast at first, settling gently onto the baseline.
                float eased = 1f - (1f - progress) * (1f - progress);
                int line = layout.getLineForOffset(index);
                float x = getTotalPaddingLeft() + layout.getPrimaryHorizontal(index);
                float y = getTotalPaddingTop() + layout.getLineBaseline(line) - (1f - eased) * fallDistance;
                paint.setColor(color);
                paint.setAlpha((int) (Color.alpha(color) * eased));
                canvas.drawText(text, index, end, x, y, paint);
            }
            index = end;
            letter++;
        }
        // Restores the alpha changed in the loop, since this paint is the TextView's own.
        paint.setColor(color);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
