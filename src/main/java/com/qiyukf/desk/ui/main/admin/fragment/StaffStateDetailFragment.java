/*
 * Shows a slide-up detail panel for one staff member. It inflates an invisible layout, and once
 * the activity exists it sets the title and reads two serializable arguments, binding each one
 * that is present. Each bind method fills in the name, the status text and icon, and an avatar
 * with a letter fallback. It then builds a list of items that a two-column grid of animated values
 * displays. When both arguments are present, the session bind runs first and the call bind second,
 * so the call record's header texts and grid adapter replace the session ones.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DrawableUtil;
import com.qiyukf.common.util.inject.ViewInject;
import util2.TimeUtil;
import util2.ScreenUtil;
import com.qiyukf.desk.R;
import app.metrics.StaffRecord;
import app.metrics.StaffInfo;
import com.qiyukf.desk.ui.main.admin.SlideUpFragment;
import app.ui.adapter.AnimatedTextRecyclerAdapter;
import app.ui.decoration.SpacingItemDecoration;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.desk.widget.imageview.HeadImageView;
import com.qiyukf.desk.widget.textview.RiseTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StaffStateDetailFragment extends SlideUpFragment {

    @ViewInject(R.id.item_staff_info_icon)
    private ImageView statusIcon;
    @ViewInject(R.id.item_staff_info_name_txt)
    private TextView nameText;
    @ViewInject(R.id.item_staff_info_status)
    private TextView statusText;
    @ViewInject(R.id.detail_list)
    private RecyclerView detailList;
    @ViewInject(R.id.staff_state_detail_avater_img)
    private HeadImageView headImage;
    /**
     * Set from the fragment arguments in loadArguments; either may stay null, and its bind method
     * is then skipped.
     */
    private StaffInfo sessionDetail;
    private StaffRecord callDetail;

    /**
     * Computed once when the class loads and used as both width and height of the requested avatar
     * bitmap, for example 159 px on a density-3 screen.
     */
    private static final int avatarSize = ScreenUtil.dpToPx(53.0f);

    /**
     * Returns the epoch second of local midnight: a time of 14:30 is truncated to 00:00:00.000 of
     * the same day, and the milliseconds are divided by 1000 so the result compares directly with
     * the seconds-based first online time.
     */
    private long todayStartSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    private void showAvatar(String imgUrl, String name, int color) {
        headImage.setBgColor(color);
        // the last character of the name is shown until the image is loaded
        headImage.setText(TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(name.length() - 1)));
        // Only a non-null bitmap replaces the letter fallback; on failure the background color and
        // letter stay as set above.
        ImageLoader.fetchBitmap(imgUrl, avatarSize, avatarSize, new ImageLoader.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    headImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    private void bindCallDetail() {
        List<AnimatedTextRecyclerAdapter.AnimatedItem> items = new ArrayList<>();
        statusText.setText(callDetail.getStatusStr());
        String userName = callDetail.getUserName();
        nameText.setText(userName);
        statusIcon.setImageResource(callDetail.getStatusIcon());
        // The avatar color is chosen from the length of the user name, so names of equal length
        // get the same color.
        showAvatar(callDetail.getPortrait(), userName, DrawableUtil.headColor(callDetail.getUserName().length()));
        // Each item holds the raw value as a string, a label, and a TextType that tells
        // RiseTextView how to render it (integer, time capped at hours, or ratio); these four
        // items fill two rows of the grid.
        items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(String.valueOf(callDetail.getAnsweredIn()), getResources().getString(R.string.admin_staff_send_in), RiseTextView.TextType.INTEGER));
        items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(String.valueOf(callDetail.getOutTotal()), getResources().getString(R.string.admin_staff_outbound_total), RiseTextView.TextType.INTEGER));
        items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(String.valueOf(callDetail.getOnlineDuration()), getResources().getString(R.string.admin_staff_online_time), RiseTextView.TextType.TIME_MAX_HOUR));
        items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(String.valueOf(callDetail.getRelativeSatisfactionRatio()), getResources().getString(R.string.admin_staff_satisfaction_ratio), RiseTextView.TextType.RATIO));
        AnimatedTextRecyclerAdapter adapter = new AnimatedTextRecyclerAdapter(items);
        // The layout manager, adapter and spacing are set up inside each bind rather than once, so
        // every bind call adds another spacing decoration.
        detailList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        detailList.setAdapter(adapter);
        detailList.addItemDecoration(new SpacingItemDecoration(ScreenUtil.dpToPx(5)));
    }

    private void bindSessionDetail() {
        List<AnimatedTextRecyclerAdapter.AnimatedItem> items = new ArrayList<>();
        statusText.setText(sessionDetail.getStatusStr(true));
        String name = sessionDetail.getName();
        nameText.setText(name);
        statusIcon.setImageResource(sessionDetail.getStatusIcon());
        // Unlike the call path, the color here is keyed on the staff id, so the same staff member
        // keeps the same color.
        showAvatar(sessionDetail.getImgUrl(), name, DrawableUtil.headColor(sessionDetail.getId()));
        items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(String.valueOf(sessionDetail.getOnlineDuration()), getString(R.string.admin_staff_online_duration), RiseTextView.TextType.TIME_MAX_HOUR));
        items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(String.valueOf(sessionDetail.getCurrentSession()), getString(R.string.admin_staff_received_count), RiseTextView.TextType.INTEGER));
        items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(String.valueOf(sessionDetail.getAccuSession()), getString(R.string.admin_staff_completed_today_count), RiseTextView.TextType.INTEGER));
        items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(String.valueOf(sessionDetail.getMessages()), getString(R.string.admin_staff_send_message_count), RiseTextView.TextType.INTEGER));
        // a first online time before today is shown as a placeholder text
        if (sessionDetail.getFirstOnlineTime() < todayStartSeconds()) {
            items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(getString(R.string.admin_staff_first_online_time_none), getString(R.string.admin_staff_first_online_time), RiseTextView.TextType.INVALID));
        } else {
            items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(TimeUtil.formatTime(sessionDetail.getFirstOnlineTime() * 1000L), getString(R.string.admin_staff_first_online_time), RiseTextView.TextType.TIME_NORMAL));
        }
        // Seven items in two columns give four rows, with one cell in the last row.
        items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(String.valueOf(sessionDetail.getOnlineDuration()), getString(R.string.admin_staff_online_time), RiseTextView.TextType.TIME_MAX_HOUR));
        items.add(new AnimatedTextRecyclerAdapter.AnimatedItem(String.valueOf(sessionDetail.getStatisfaction()), getString(R.string.admin_staff_satisfaction_ratio), RiseTextView.TextType.RATIO));
        AnimatedTextRecyclerAdapter adapter = new AnimatedTextRecyclerAdapter(items);
        detailList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        detailList.setAdapter(adapter);
        detailList.addItemDecoration(new SpacingItemDecoration(ScreenUtil.dpToPx(5)));
    }

    /**
     * Assumes getArguments() is non-null. The session argument is bound before the call argument,
     * and the later bind wins for the shared views.
     */
    private void loadArguments() {
        sessionDetail = (StaffInfo) getArguments().getSerializable("kefuSessionDetail");
        if (sessionDetail != null) {
            bindSessionDetail();
        }
        callDetail = (StaffRecord) getArguments().getSerializable("kefuCallDetail");
        if (callDetail != null) {
            bindCallDetail();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding runs here, after onCreateView has returned the layout, so the views that the
        // bind methods touch already exist.
        setTitle(R.string.admin_staff_info);
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frag_admin_staff_detail, container, false);
        // The view starts invisible; nothing in this class makes it visible.
        contentView.setVisibility(View.INVISIBLE);
        return contentView;
    }
}
