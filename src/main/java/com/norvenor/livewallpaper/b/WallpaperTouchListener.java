/*
 * Reports single taps on RecyclerView children without consuming any touch. The GestureDetector
 * returns true only when a tap ends, and that is the moment the child under the pointer and its
 * adapter position go to the listener. Because onInterceptTouchEvent always returns false, the
 * RecyclerView still scrolls and its children still get their own clicks.
 */
package com.norvenor.livewallpaper.b;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class WallpaperTouchListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public WallpaperTouchListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent report true on the up
                // event of a single tap.
                return true;
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        View childView = rv.findChildViewUnder(event.getX(), event.getY());

        // Because && short-circuits, events that land outside any child, or that arrive with no
        // listener set, never reach the detector.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(event)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION when the child's adapter
            // position is not known.
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
    }
}
