/*
 * Callback contract for SwipeListView. The list asks canSwipe on each DOWN over a row and reports
 * onMove on every move once a swipe has started. It calls onRelease exactly once per swipe, when
 * the finger lifts or the gesture is cancelled (offset 0 then). It calls onDismiss with a
 * one-element array after a dismissed row has folded up.
 */
package com.fortysevendeg.swipelistview;

/**
 * Listener of a SwipeListView. Positions are list positions, header views included.
 * SwipeListView calls canSwipe, onMove, onRelease and onDismiss; the other methods are part of
 * the listener's shape and are not called by the list.
 */
public interface SwipeListViewListener {
    /** The row at position is being dragged; offset is the front's horizontal offset in px (right is positive). */
    void onMove(int position, float offset);

    /**
     * The row at position was let go at offset. Setting state.dismiss dismisses the row, which is
     * then reported through onDismiss; otherwise it slides back.
     */
    void onRelease(int position, float offset, SwipeListView.ReleaseState state);

    void a(int position, boolean toRight);

    void b(int position, boolean toRight);

    void c(int position, boolean toRight);

    void d(int position, boolean toRight);

    void a(int position, int action, boolean toRight);

    void a();

    void b(int position);

    void c(int position);

    /** The rows at these positions were dismissed. */
    void onDismiss(int[] positions);

    int d(int position);

    void b();

    void c();

    void d();

    void e();

    boolean a(int position);

    /** Whether the row at position may be swiped. */
    boolean canSwipe(int position);
}
