package com.fenbebex.boost.clean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped away to the left or right. A row dragged further than a
 * third of the list's width slides out and is reported to the RemoveListener with its position;
 * a shorter drag springs back. Taps and vertical scrolls work as in any ListView.
 */
public class SlideCutListView extends ListView {

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    private RemoveListener mRemoveListener;
    private final int touchSlop;
    private int slidePosition = INVALID_POSITION;
    private View itemView;
    private float downX, downY;
    private boolean isSlide;
    private boolean animating;

    public SlideCutListView(Context context) {
        this(context, null);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.mRemoveListener = removeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (animating) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isSlide && isHorizontalDrag(ev)) {
                    isSlide = true;
                    // the list forgets the press, so the drag is neither a tap nor a scroll
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (isSlide) {
                    itemView.setTranslationX(ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSlide) {
                    isSlide = false;
                    endSlide(ev.getAction() == MotionEvent.ACTION_UP ? ev.getX() - downX : 0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        isSlide = false;
        slidePosition = pointToPosition((int) downX, (int) downY);
        itemView = slidePosition == INVALID_POSITION ? null : getChildAt(slidePosition - getFirstVisiblePosition());
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return itemView != null && !animating && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    /**
     * Slides the row out past the edge it was dragged towards and reports it, or brings it back.
     */
    private void endSlide(float dx) {
        final View view = itemView;
        final int position = slidePosition;
        final boolean remove = Math.abs(dx) > getWidth() / 3f;
        final RemoveDirection direction = dx > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT;
        float target = remove ? (dx > 0 ? getWidth() : -getWidth()) : 0;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), target);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // the row's view is reused for the next item
                view.setTranslationX(0);
                if (remove && mRemoveListener != null) {
                    mRemoveListener.removeItem(direction, position);
                }
            }
        });
        animating = true;
        animator.start();
    }
}
