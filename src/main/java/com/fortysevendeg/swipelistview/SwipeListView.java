/*
 * Adds one-row sideways swiping to a ListView by handling touches in dispatchTouchEvent before the
 * list sees them. A DOWN picks the row and keeps its views and the touch origin. A MOVE then
 * either drops that row on a vertical drag or starts the swipe; after that, each move shifts the
 * front and is kept from the list. UP or CANCEL passes the final offset to the listener, and its
 * ReleaseState chooses between sliding the front back and dismissing the row (slide out, then fold
 * up). All of these steps share the animating flag, which blocks new swipes and closeOpenedItems
 * until the running animation ends.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.soltavia.lite.R;

/**
 * A ListView whose rows slide sideways. The row's R.id.front follows the finger and uncovers
 * R.id.back_left when dragged right, R.id.back when dragged left. The listener is asked with
 * canSwipe(position) whether a row may slide, gets onMove(position, offset) on every move and
 * onRelease(position, offset, state) when the finger lifts. If it sets state.dismiss, the row is
 * dismissed: it folds up and onDismiss(positions) reports it; otherwise the front slides back.
 * One row slides at a time.
 */
public class SwipeListView extends ListView {
    /**
     * Duration in ms of every animation here: slide back, slide out and fold-up.
     */
    private static final long ANIMATION_TIME = 200;

    private SwipeListViewListener swipeListener = null;
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * The swipe* fields describe the row picked on the last DOWN. swipeRow being non-null marks a
     * live candidate; the other fields keep their last values after it is cleared.
     */
    private int swipePosition = INVALID_POSITION;
    private View swipeRow = null;
    private View swipeFront = null;
    private View swipeBack = null;
    private View swipeBackLeft = null;
    /**
     * swiping is true from the move that passes the slop until UP or CANCEL. animating is true
     * while a slide-back, slide-out or fold-up runs.
     */
    private boolean swiping = false;
    private boolean animating = false;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Init hook, run by both constructors. Subclasses override it and call super first; it runs
     * before their field initialisers.
     */
    protected void init(Context context, AttributeSet attrs) {
        // Touch slop in px for this display: the distance a finger may travel before it counts as
        // a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the swipe listener.
     */
    public void setSwipeListViewListener(SwipeListViewListener listener) {
        swipeListener = listener;
    }

    /**
     * Puts every slid row back at rest. A row that is still animating finishes on its own.
     */
    public void closeOpenedItems() {
        // During an animation nothing is reset, so the row that is moving keeps its translation
        // until its own end listener runs.
        if (!animating) {
            // Only the attached children are visited, each through its R.id.front view; children
            // without one are skipped.
            for (int i = 0; i < getChildCount(); i++) {
                View front = getChildAt(i).findViewById(R.id.front);
                if (front != null) {
                    ViewHelper.setTranslationX(front, 0);
                }
            }
            swiping = false;
            swipeRow = null;
        }
    }

    /**
     * A move past the touch slop that is more sideways than vertical starts a swipe. From then on
     * the moves are kept from the rows and the list, which get a cancel instead, so nothing is
     * clicked or scrolled. The closing up or cancel is passed on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits, so multi-touch actions compare equal to their base
        // action.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            findSwipeRow(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            // Example with touchSlop 8: dx 5, dy 12 drops the candidate. dx 12, dy 5 starts a
            // swipe. dx 6, dy 6 waits for the next move. dx 12, dy 12 counts as vertical, because
            // ties go to dy.
            if (!swiping && swipeRow != null) {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
                    // A vertical drag scrolls or pulls the list; this touch is no swipe.
                    swipeRow = null;
                } else if (Math.abs(dx) > touchSlop) {
                    startSwipe(ev);
                }
            }
            // Returning true keeps every move after the swipe starts away from super, so the list
            // neither scrolls nor presses a row.
            if (swiping) {
                moveSwipe(ev.getX() - downX);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                // A cancelled swipe is let go at 0, which asks for no action.
                boolean up = (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
                releaseSwipe(up ? ev.getX() - downX : 0.0f);
            }
            // The candidate is cleared on every UP or CANCEL, so the next gesture always starts
            // over in findSwipeRow.
            swipeRow = null;
            break;
        }
        // DOWN, UP, CANCEL and moves that are not part of a swipe always reach the list and its
        // rows as usual.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Picks the row under a DOWN as the swipe candidate. swipeRow stays null, and the whole
     * gesture goes to the list, when there is no listener, an animation runs, the touch is outside
     * any row, canSwipe refuses, or the row lacks R.id.front.
     */
    private void findSwipeRow(MotionEvent ev) {
        swiping = false;
        swipeRow = null;
        if (swipeListener == null || animating) {
            return;
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION || !swipeListener.canSwipe(position)) {
            return;
        }
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index. Example: position 12 with first visible 10 is child 2.
        View row = getChildAt(position - getFirstVisiblePosition());
        View front = row.findViewById(R.id.front);
        if (front != null) {
            swipePosition = position;
            swipeRow = row;
            swipeFront = front;
            swipeBack = row.findViewById(R.id.back);
            swipeBackLeft = row.findViewById(R.id.back_left);
            downX = ev.getX();
            downY = ev.getY();
        }
    }

    private void startSwipe(MotionEvent ev) {
        // The parent is asked not to intercept, so an enclosing scrolling container does not take
        // over the gesture mid-swipe.
        swiping = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The cancel copies the current event's coordinates. It comes from the MotionEvent pool
        // via obtain, so it is recycled after both calls below.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // The row under the finger, if it took the touch, and the list's own tracking both end.
        super.dispatchTouchEvent(cancel);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * The offset is measured from the DOWN point, not from the previous move, so the front follows
     * the finger's total travel. Only the back on the uncovered side is shown; at 0 both are
     * hidden.
     */
    private void moveSwipe(float offset) {
        ViewHelper.setTranslationX(swipeFront, offset);
        if (swipeBackLeft != null) {
            swipeBackLeft.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (swipeBack != null) {
            swipeBack.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
        }
        swipeListener.onMove(swipePosition, offset);
    }

    private void releaseSwipe(float offset) {
        // A fresh state has both flags false, so a listener that sets nothing gets the slide-back.
        ReleaseState state = new ReleaseState();
        swipeListener.onRelease(swipePosition, offset, state);
        if (state.dismiss) {
            dismiss(swipePosition, swipeRow, swipeFront, offset, state.slideOut);
        } else {
            // animating stays true until the slide-back ends, so no new swipe can start on any row
            // in the meantime.
            animating = true;
            ViewPropertyAnimator.animate(swipeFront).translationX(0).setDuration(ANIMATION_TIME)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                        }
                    });
        }
    }

    /**
     * Takes the position and views as arguments rather than reading the fields, because
     * dispatchTouchEvent clears swipeRow right after the release that calls this.
     */
    private void dismiss(final int position, final View row, final View front, float offset, boolean slideOut) {
        animating = true;
        if (slideOut) {
            // The front slides a full list width toward the side it was dragged; an offset of
            // exactly 0 goes left.
            ViewPropertyAnimator.animate(front).translationX(offset > 0 ? getWidth() : -getWidth())
                    .setDuration(ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            foldUp(position, row, front);
                        }
                    });
        } else {
            foldUp(position, row, front);
        }
    }

    /**
     * Shrinks the row to 1 px, reports it, then gives the row view its height and front back for
     * reuse.
     */
    private void foldUp(final int position, final View row, final View front) {
        // The row's original layout height is saved so the same row view can get it back once the
        // fold ends.
        final ViewGroup.LayoutParams params = row.getLayoutParams();
        final int paramsHeight = params.height;
        // Example: a 96 px row animates its height from 96 down to 1 over 200 ms and is laid out
        // again on every frame.
        ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                row.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Order at the end: clear animating, report the position, then restore the front's
                // translation and the saved height so the view is back at rest.
                animating = false;
                swipeListener.onDismiss(new int[] { position });
                ViewHelper.setTranslationX(front, 0);
                params.height = paramsHeight;
                row.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * What the listener decides when a row is let go: dismiss dismisses the row, slideOut slides
     * its front out of sight before it folds up.
     */
    public static class ReleaseState {
        /**
         * Both flags start false; slideOut is read only when dismiss is set.
         */
        public boolean dismiss;
        public boolean slideOut;
    }
}
