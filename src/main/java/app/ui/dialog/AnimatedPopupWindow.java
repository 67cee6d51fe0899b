/*
 * A full-width drop-down menu that slides down into place when shown and slides back up before it
 * closes, with one row per string and an optional check mark. showAsDropDown and dismiss each
 * start a 200 ms TranslateAnimation on the row container and call show or hide on the
 * MeetingEventListener helper. The real PopupWindow dismissal waits until the slide-out ends. Call
 * setItems before setSelectedIndex, because marking walks the rows that are present at the time.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiyukf.desk.R;

import popup.MeetingEventListener;

public class AnimatedPopupWindow extends PopupWindow {

    private LinearLayout container;

    private ItemSelectListener listener;

    private MeetingEventListener helper;

    private int selectedIndex;

    public AnimatedPopupWindow(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_menu, null);
        container = view.findViewById(R.id.container);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);

        // Turns off the window's own animation, so the container's translate animations are the
        // only motion.
        setAnimationStyle(0);
        // The cast requires an Activity context; any other context throws ClassCastException here.
        helper = new MeetingEventListener((Activity) context, 200l);
    }

    /**
     * Calls the PopupWindow dismissal directly, skipping the animated override; the delayed
     * callback in dismiss uses it.
     */
    private void superDismiss() {
        super.dismiss();
    }

    /**
     * Starts the close animation first, then reports the tapped row's position in the items array.
     */
    private void onItemClick(int index, View v) {
        dismiss();
        if (listener != null) {
            listener.onSelect(index);
        }
    }

    @Override
    public void dismiss() {
        helper.hide();
        // Moves from its own place to one full height above (toY of -1 relative to self), so it
        // slides up out of view.
        Animation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f
        );
        animation.setDuration(200l);
        container.startAnimation(animation);
        // really dismiss once the slide-out animation has finished
        container.postOnAnimationDelayed(() -> superDismiss(), 200l);
    }

    public void setItems(String[] items) {
        // Rebuilds every row from scratch. Each click lambda captures its own copy of i, so the
        // third row always reports 2.
        container.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            View item = LayoutInflater.from(container.getContext()).inflate(R.layout.item_popup_list, container, false);
            TextView textView = item.findViewById(R.id.popup_item_text);
            textView.setText(items[i]);
            int index = i;
            item.setOnClickListener((v) -> onItemClick(index, v));
            container.addView(item);
        }
    }

    public void setOnItemSelectedListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only the row whose index matches gets the selected text state and a visible check. An index
     * outside 0 to count-1 clears every mark.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View item = container.getChildAt(i);
            TextView textView = item.findViewById(R.id.popup_item_text);
            textView.setSelected(i == selectedIndex);
            ImageView checkIcon = item.findViewById(R.id.popup_item_check);
            checkIcon.setVisibility(selectedIndex == i ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        helper.show(anchor);
        // Starts one full height above and slides down to its place, the reverse of dismiss.
        Animation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f
        );
        animation.setDuration(200l);
        container.startAnimation(animation);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    public interface ItemSelectListener {

        void onSelect(int index);
    }
}
