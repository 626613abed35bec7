package com.dalbetix.status.Class.fall;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView that changes its text with an animation.
 */
public abstract class HTextView extends AppCompatTextView {

    /**
     * Constructors only pass through. Each subclass keeps its own animation state and decides when
     * setText happens.
     */
    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the new text and animates it in.
     */
    public abstract void animateText(CharSequence text);
}
