package popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Dims the activity's content below an anchor while a drop-down popup is showing: show fades a
 * mask in under the anchor, hide fades it out and removes it. Both take the given duration.
 */
public class MeetingEventListener {

    private static final int MASK_COLOR = 0x99000000;

    private final Activity activity;

    private final long duration;

    private View mask;

    public MeetingEventListener(Activity activity, long duration) {
        this.activity = activity;
        this.duration = duration;
    }

    public void show(View anchor) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (mask == null) {
            mask = new View(activity);
            mask.setBackgroundColor(MASK_COLOR);
        }
        if (mask.getParent() == null) {
            int[] anchorLocation = new int[2];
            int[] contentLocation = new int[2];
            anchor.getLocationInWindow(anchorLocation);
            content.getLocationInWindow(contentLocation);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = anchorLocation[1] + anchor.getHeight() - contentLocation[1];
            content.addView(mask, params);
        }
        mask.animate().cancel();
        mask.setAlpha(0f);
        mask.animate().alpha(1f).setDuration(duration).start();
    }

    public void hide() {
        if (mask == null || mask.getParent() == null) {
            return;
        }
        final View shown = mask;
        shown.animate().cancel();
        shown.animate().alpha(0f).setDuration(duration).withEndAction(() -> {
            if (shown.getParent() instanceof ViewGroup) {
                ((ViewGroup) shown.getParent()).removeView(shown);
            }
        }).start();
    }
}
