/*
 * ListView that tracks whether the current touch gesture is mostly horizontal or vertical, so a
 * surrounding pull-to-refresh container can ask isCanDoRefresh before it starts a refresh.
 * Horizontal gestures are not intercepted by the list.
 */
package com.quavito.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**List view与PtrFrameLayout的触摸事件冲突处理*/
public class PtrConflictListView extends ListView {
	/**
	 * The distances add up the absolute movement on each axis since ACTION_DOWN; xLast and yLast
	 * hold the previous pointer position.
	 */
	private float xDistance, yDistance, xLast, yLast;
    private boolean canDoRefresh = true;

    public PtrConflictListView(Context context) {
        super(context);
    }

    public PtrConflictListView(Context context, AttributeSet attrs){
        super(context, attrs);
    	setFadingEdgeLength(0); 
    }

    public PtrConflictListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Any touch that reaches the list's own onTouchEvent turns refresh back on.
    	canDoRefresh = true;
    	return super.onTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        canDoRefresh = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	canDoRefresh = false;
            xDistance = yDistance = 0f;
            xLast = ev.getX();
            yLast = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            final float curX = ev.getX();
            final float curY = ev.getY();
            // Compares total travel, not the latest step: after a move 5px right and then 3px
            // left, xDistance is 8.
            xDistance += Math.abs(curX - xLast);
            yDistance += Math.abs(curY - yLast);
            xLast = curX;
            yLast = curY;
            // A tie goes to the vertical branch, which allows a refresh.
            if (xDistance > yDistance) {
            	canDoRefresh = false;
                // 横向滑动时不拦截，交给子View处理
                return false;
            }else{
            	canDoRefresh = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	canDoRefresh = true;
        	break;
        default:
        	break;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    public boolean isCanDoRefresh(){
    	return canDoRefresh;
    }
}
