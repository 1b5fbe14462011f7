/*
 * Draws a row or column of dots that marks the current page. Construction reads XML attributes,
 * then fills in defaults and builds the animators, and configureIndicator can repeat that with new
 * values. createIndicators adds one dot per page and selects the one at mLastPosition, using
 * zero-length animators so the dots reach their end state at once. setNextPosition then moves the
 * selection, playing the reverse animator on the old dot and the forward one on the new dot.
 */
package com.lanteren.xs.android.core.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lanteren.xs.android.core.R;

public class CircleIndicator extends LinearLayout {

    /**
     * In dp; converted to pixels with dip2px.
     */
    public static final int DEFAULT_INDICATOR_WIDTH = 5;
    /**
     * -1 means not set; checkIndicatorConfig replaces any negative size with 5 dp.
     */
    private int mIndicatorMargin = -1;
    private int mIndicatorWidth = -1;
    private int mIndicatorHeight = -1;
    private int mAnimatorResId = R.animator.scale_with_alpha;
    /**
     * 0 means no reverse animator resource, so the forward animator is played backwards through
     * ReverseInterpolator.
     */
    private int mAnimatorReverseResId = 0;
    private int mIndicatorBackgroundResId = R.drawable.white_radius;
    private int mIndicatorUnselectedBackgroundResId = R.drawable.white_radius;
    /**
     * Index of the selected dot, starting at the first page.
     */
    private int mLastPosition = 0;
    /**
     * The out animators run on the newly selected dot and the in animators on the deselected one.
     * The immediate pair has duration 0 and is used when dots are first created.
     */
    private Animator mAnimatorOut;
    private Animator mAnimatorIn;
    private Animator mImmediateAnimatorOut;
    private Animator mImmediateAnimatorIn;

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * One animator object is shared by every dot that uses it, so a running one is ended and
     * cancelled before it is retargeted at the new dot. Margins go on the axis of the orientation:
     * top and bottom when vertical, left and right when horizontal.
     */
    private void addIndicator(int orientation, int backgroundDrawableId, @NonNull Animator animator) {
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        final View indicator = new View(getContext());
        indicator.setBackgroundResource(backgroundDrawableId);
        addView(indicator, mIndicatorWidth, mIndicatorHeight);

        final LayoutParams params = (LayoutParams) indicator.getLayoutParams();

        if (orientation == VERTICAL) {
            params.topMargin = mIndicatorMargin;
            params.bottomMargin = mIndicatorMargin;
        } else {
            params.leftMargin = mIndicatorMargin;
            params.rightMargin = mIndicatorMargin;
        }

        indicator.setLayoutParams(params);
        animator.setTarget(indicator);
        animator.start();
    }

    private void checkIndicatorConfig(Context context) {
        // For example, 5 dp at a density of 2 gives 10 px.
        mIndicatorWidth = (mIndicatorWidth < 0) ? dip2px(DEFAULT_INDICATOR_WIDTH) : mIndicatorWidth;
        mIndicatorHeight = (mIndicatorHeight < 0) ? dip2px(DEFAULT_INDICATOR_WIDTH) : mIndicatorHeight;
        mIndicatorMargin = (mIndicatorMargin < 0) ? dip2px(DEFAULT_INDICATOR_WIDTH) : mIndicatorMargin;

        mAnimatorResId = (mAnimatorResId == 0) ? R.animator.scale_with_alpha : mAnimatorResId;

        // Four separate animator objects are loaded, so the timed in and out animations used by
        // setNextPosition are distinct from the zero-duration pair used by createIndicators.
        mAnimatorOut = createAnimatorOut(context);
        mImmediateAnimatorOut = createAnimatorOut(context);
        mImmediateAnimatorOut.setDuration(0);

        mAnimatorIn = createAnimatorIn(context);
        mImmediateAnimatorIn = createAnimatorIn(context);
        mImmediateAnimatorIn.setDuration(0);

        mIndicatorBackgroundResId = (mIndicatorBackgroundResId == 0) ? R.drawable.white_radius
                : mIndicatorBackgroundResId;
        // With no unselected drawable, unselected dots use the selected drawable.
        mIndicatorUnselectedBackgroundResId = (mIndicatorUnselectedBackgroundResId == 0) ? mIndicatorBackgroundResId
                : mIndicatorUnselectedBackgroundResId;
    }

    /**
     * Without a reverse resource, the forward animator is loaded again and played backwards.
     */
    private Animator createAnimatorIn(Context context) {
        Animator animatorIn;
        if (mAnimatorReverseResId == 0) {
            animatorIn = AnimatorInflater.loadAnimator(context, mAnimatorResId);
            animatorIn.setInterpolator(new ReverseInterpolator());
        } else {
            animatorIn = AnimatorInflater.loadAnimator(context, mAnimatorReverseResId);
        }
        return animatorIn;
    }

    private Animator createAnimatorOut(Context context) {
        return AnimatorInflater.loadAnimator(context, mAnimatorResId);
    }

    /**
     * Without attributes nothing is read, so orientation and gravity keep the LinearLayout
     * defaults. Any orientation value other than VERTICAL, including a missing one, becomes
     * HORIZONTAL, and a missing gravity becomes CENTER. The array is recycled after reading.
     */
    private void handleTypedArray(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
        mIndicatorWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
        mIndicatorHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
        mIndicatorMargin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);

        mAnimatorResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
        mAnimatorReverseResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);
        mIndicatorBackgroundResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.white_radius);
        mIndicatorUnselectedBackgroundResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected,
                mIndicatorBackgroundResId);

        int orientation = typedArray.getInt(R.styleable.CircleIndicator_ci_orientation, -1);
        setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

        int gravity = typedArray.getInt(R.styleable.CircleIndicator_ci_gravity, -1);
        setGravity(gravity >= 0 ? gravity : Gravity.CENTER);
        typedArray.recycle();
    }

    /**
     * Attributes must be read first, because the config check fills defaults and loads animators
     * from the resource ids just read.
     */
    private void init(Context context, AttributeSet attrs) {
        handleTypedArray(context, attrs);
        checkIndicatorConfig(context);
    }

    /**
     * Uses the default animator, no reverse animator and the same drawable for both states.
     */
    public void configureIndicator(int indicatorWidth, int indicatorHeight, int indicatorMargin) {
        configureIndicator(indicatorWidth, indicatorHeight, indicatorMargin, R.animator.scale_with_alpha, 0, R.drawable.white_radius, R.drawable.white_radius);
    }

    public void configureIndicator(int indicatorWidth, int indicatorHeight, int indicatorMargin, int animatorId,
                                   int animatorReverseId, int indicatorBackgroundId, int indicatorUnselectedBackgroundId) {
        mIndicatorWidth = indicatorWidth;
        mIndicatorHeight = indicatorHeight;
        mIndicatorMargin = indicatorMargin;

        mAnimatorResId = animatorId;
        mAnimatorReverseResId = animatorReverseId;
        mIndicatorBackgroundResId = indicatorBackgroundId;
        mIndicatorUnselectedBackgroundResId = indicatorUnselectedBackgroundId;

        checkIndicatorConfig(getContext());
    }

    /**
     * Removes all dots and adds count new ones. The dot size is the view's width divided by three
     * times the count, capped at 5 dp, and is used for width, height and margin alike. For
     * example, 300 px wide with 10 dots gives 10 px, and at density 2 the cap is also 10 px.
     * Before layout the width is 0, so the dots get size 0. A zero or negative count leaves the
     * view empty.
     */
    public void createIndicators(int count) {
        this.removeAllViews();
        if (count > 0) {
            int indiWith = (getRight() - getLeft()) / (count * 3);
            if (indiWith > dip2px(5))
                indiWith = dip2px(5);

            mIndicatorHeight = mIndicatorMargin = mIndicatorWidth = indiWith;

            int currentPage = mLastPosition;
            int orientation = getOrientation();

            if (count <= 0) return;
            for (int i = 0; i < count; i++) {
                if (currentPage == i) {
                    addIndicator(orientation, mIndicatorBackgroundResId, mImmediateAnimatorOut);
                } else {
                    addIndicator(orientation, mIndicatorUnselectedBackgroundResId, mImmediateAnimatorIn);
                }
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 2.75 is 13.75, and adding 0.5 then truncating
     * gives 14.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public int getLastPosition() {
        return mLastPosition;
    }

    /**
     * Stops any running move animations first, so each call starts its animations from a stopped
     * state. A position equal to the child count passes the check, but getChildAt returns null for
     * it, so only mLastPosition changes.
     */
    public void setNextPosition(int newPosition) {
        if (mAnimatorIn.isRunning()) {
            mAnimatorIn.end();
            mAnimatorIn.cancel();
        }
        if (mAnimatorOut.isRunning()) {
            mAnimatorOut.end();
            mAnimatorOut.cancel();
        }
        if (newPosition < 0 || newPosition > getChildCount())
            return;
        View currentIndicator;
        if (mLastPosition >= 0) {
            if ((currentIndicator = getChildAt(mLastPosition)) != null) {
                currentIndicator.setBackgroundResource(mIndicatorUnselectedBackgroundResId);
                mAnimatorIn.setTarget(currentIndicator);
                mAnimatorIn.start();
            }
        }

        currentIndicator = getChildAt(newPosition);
        if (currentIndicator != null) {
            currentIndicator.setBackgroundResource(mIndicatorBackgroundResId);
            mAnimatorOut.setTarget(currentIndicator);
            mAnimatorOut.start();
        }
        mLastPosition = newPosition;
    }

    private class ReverseInterpolator implements Interpolator {
        /**
         * Maps 0 to 1 and 1 to 0, so 0.25 becomes 0.75 and the animator runs from its end back to
         * its start.
         */
        public float getInterpolation(float input) {
            return Math.abs(1.0F - input);
        }
    }

}
