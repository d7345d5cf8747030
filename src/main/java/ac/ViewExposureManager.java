/*
 * Logs a "bav2b_exposure" event through AppLogImpl once an observed view is shown and has some
 * visible area on screen. observeViewExposure checks at once. If the view is not exposed yet, a
 * pre-draw listener checks again before each frame and removes itself after the check that logs
 * the event.
 */
package ac;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import ic.AppLogImpl;

/**
 * Records a "bav2b_exposure" event the first time an observed view shows on screen.
 */
public class ViewExposureManager {

    private final AppLogImpl appLog;

    public ViewExposureManager(AppLogImpl appLog) {
        this.appLog = appLog;
    }

    public void observeViewExposure(final View view) {
        if (exposed(view)) {
            return;
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (exposed(view)) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the pending draw go ahead; the listener only watches and
                // never cancels a frame.
                return true;
            }
        });
    }

    /**
     * Every true result also logs the event. getGlobalVisibleRect returns false when no part of
     * the view is visible, for example when it is scrolled fully off screen.
     */
    private boolean exposed(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        appLog.onEventV3("bav2b_exposure", appLog.viewParams(view, null));
        return true;
    }
}
