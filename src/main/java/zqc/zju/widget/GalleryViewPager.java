/*
 * Keeps the pager from taking drags that the current TouchImageView needs for panning. Both touch
 * hooks measure the horizontal distance from the last press. They pass the event to the pager only
 * when pagerCanScroll allows it, or when the image's onLeftSide or onRightSide flag is set and the
 * drag points out of that edge.
 */
package zqc.zju.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 为了避免viewPager和touchImageView的滑动冲突 */
public class GalleryViewPager extends ViewPager {

    /**
     * Must be assigned before the first touch, since both hooks read it on every event.
     */
    public TouchImageView mCurrentView;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryViewPager(Context context) {
        super(context);
    }

    //down point
    PointF last;

    /**
     * Returns the offset from the press point for MOVE and UP, and null for DOWN and every other
     * action.
     */
    private float[] handleMotionEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                last = new PointF(ev.getX(0), ev.getY(0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF curr = new PointF(ev.getX(0), ev.getY(0));
                return new float[]{curr.x - last.x, curr.y - last.y};
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A release always reaches the pager here, even when the checks below hold the event back,
        // so the pager always sees a gesture end.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(ev);
        }
        float[] xy = handleMotionEvent(ev);
        boolean ret = false;
        // Otherwise only outward edge drags, or presses at an edge, get through. At the right edge
        // a drag of dx = -40 passes, while dx = +40 is kept for the image.
        if (mCurrentView.pagerCanScroll()) {
            ret = super.onTouchEvent(ev);
        } else if (xy != null && mCurrentView.onRightSide && xy[0] < 0) {
            ret = super.onTouchEvent(ev);
        } else if (xy != null && mCurrentView.onLeftSide && xy[0] > 0) {
            ret = super.onTouchEvent(ev);
        } else if (xy == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            ret = super.onTouchEvent(ev);
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(ev);
        }
        float[] xy = handleMotionEvent(ev);
        boolean ret = false;
        if (mCurrentView.pagerCanScroll()) {
            ret = super.onInterceptTouchEvent(ev);
        } else if (xy != null && mCurrentView.onRightSide && xy[0] < 0) {
            ret = super.onInterceptTouchEvent(ev);
        } else if (xy != null && mCurrentView.onLeftSide && xy[0] > 0) {
            ret = super.onInterceptTouchEvent(ev);
        } else if (xy == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            ret = super.onInterceptTouchEvent(ev);
        }
        return ret;
    }
}
