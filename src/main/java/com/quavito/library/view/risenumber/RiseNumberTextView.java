/*
 * Animates the text from zero up to a target number and then sets the exact target. The withNumber
 * methods and setDuration only store settings and return this for chaining. start reads those
 * settings and builds a fresh ValueAnimator that writes each frame's value as text. On a normal
 * end it writes the final text and calls the end listener. Frames and final text both go through
 * format, so they look alike.
 */
package com.quavito.library.view.risenumber;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * TextView that counts up from 0 to a number when started, and ends showing the number itself.
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

    public interface EndListener {
        void onEndFinish();
    }

    private static final long DEFAULT_DURATION = 1500;

    private float mNumber;
    private int mIntNumber;
    /**
     * Chooses whether start animates mIntNumber or mNumber and how values are formatted; the last
     * withNumber call decides.
     */
    private boolean mIsInt = true;
    private String mUnit = "";
    private boolean mPrecise;
    private long mDuration = DEFAULT_DURATION;
    private EndListener mEndListener;
    private ValueAnimator mAnimator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RiseNumberTextView withNumber(int number) {
        mIntNumber = number;
        mIsInt = true;
        // Integers are shown without a unit, so an earlier unit is dropped.
        mUnit = "";
        return this;
    }

    /**
     * unit is appended to the number; precise shows two decimals, otherwise none.
     */
    @Override
    public RiseNumberTextView withNumber(float number, String unit, boolean precise) {
        mNumber = number;
        mIsInt = false;
        mUnit = unit == null ? "" : unit;
        mPrecise = precise;
        return this;
    }

    @Override
    public RiseNumberTextView setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    @Override
    public void setOnEnd(EndListener callback) {
        mEndListener = callback;
    }

    @Override
    public void start() {
        // A running animation is cancelled before the new one starts, so only one animator writes
        // the text at a time.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mIsInt) {
            mAnimator = ValueAnimator.ofInt(0, mIntNumber);
        } else {
            mAnimator = ValueAnimator.ofFloat(0f, mNumber);
        }
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Number value = (Number) animation.getAnimatedValue();
                // mIsInt is read on every frame, not fixed when start runs.
                setText(mIsInt ? String.valueOf(value.intValue()) : format(value.floatValue()));
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animator also ends. The flag keeps a cancelled run, for example one
                // replaced by a new start, from writing its final text or calling the listener.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                setText(mIsInt ? String.valueOf(mIntNumber) : format(mNumber));
                if (mEndListener != null) {
                    mEndListener.onEndFinish();
                }
            }
        });
        mAnimator.start();
    }

    private String format(float value) {
        // Locale.US keeps a dot as the decimal mark. For example, 3.5 with unit "%" shows "3.50%"
        // when precise and "4%" otherwise.
        return String.format(Locale.US, mPrecise ? "%.2f" : "%.0f", value) + mUnit;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // end jumps to the final value and runs the end handling, so the view shows the full
            // number and the listener is called.
            mAnimator.end();
        }
    }
}
