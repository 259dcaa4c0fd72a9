package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeBackLayout: wraps a screen's content; while enabled and the gesture is on, a
 * swipe that starts at the left edge and goes a third of the width to the right closes the screen.
 */
public class SwipeBackLayout extends FrameLayout {
    private final Activity activity;
    private boolean gestureEnabled = true;
    private float downX = -1;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float edge = 20 * getResources().getDisplayMetrics().density;
            downX = isEnabled() && gestureEnabled && event.getX() <= edge ? event.getX() : -1;
        }
        return downX >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downX < 0) {
            return false;
        }
        int action = event.getActionMasked();
        // The content does not follow the finger, unlike SwipeBackLayout, which slides the screen
        // away while it is dragged.
        if (action == MotionEvent.ACTION_UP && event.getX() - downX > getWidth() / 3f) {
            activity.finish();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            downX = -1;
        }
        return true;
    }
}
