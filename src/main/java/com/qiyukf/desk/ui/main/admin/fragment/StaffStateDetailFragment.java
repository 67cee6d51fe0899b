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

import com.qiyukf.common.util.ColorUtils;
import com.qiyukf.common.util.inject.ViewInject;
import com.qiyukf.common.util.tool.AppUserInfo;
import com.qiyukf.common.util.helper.DisplayUtils;
import com.qiyukf.desk.R;
import com.qiyukf.desk.model.admin.KefuCallDetail;
import com.qiyukf.desk.model.admin.KefuSessionDetail;
import com.qiyukf.desk.ui.main.admin.SlideUpFragment;
import com.qiyukf.desk.ui.main.admin.adapter.StaffStateDetailAdapter;
import com.qiyukf.desk.ui.main.admin.decoration.GridSpacingDecoration;
import com.qiyukf.desk.widget.imageview.AvatarLoader;
import com.qiyukf.desk.widget.imageview.HeadImageView;
import com.qiyukf.desk.widget.textview.RiseTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Detail page for one staff member, opened by a slide-up host. Its arguments hold a
 * KefuSessionDetail under "kefuSessionDetail" or a KefuCallDetail under "kefuCallDetail". Each one
 * present is bound into the header and a two-column stats grid.
 */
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
    private KefuSessionDetail sessionDetail;
    private KefuCallDetail callDetail;

    /**
     * The avatar is decoded at a 53dp square in pixels. This is computed once, when the class
     * loads.
     */
    private static final int avatarSize = DisplayUtils.dpToPx(53.0f);

    /**
     * Returns the start of today in the default time zone, in epoch seconds. For example,
     * 14:35:20.250 becomes 00:00:00.000 of the same day, and the millis are divided by 1000.
     */
    private long todayStartSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * The background color and the text initial are set first, so they stay visible when the load
     * fails or returns a null bitmap.
     */
    private void showAvatar(String imgUrl, String name, int color) {
        headImage.setBgColor(color);
        // the last character of the name is shown until the image is loaded
        headImage.setText(TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(name.length() - 1)));
        AvatarLoader.loadAvatar(imgUrl, avatarSize, avatarSize, new AvatarLoader.AvatarLoadCallback() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                if (bitmap != null) {
                    headImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(Throwable error) {
            }
        });
    }

    private void bindCallDetail() {
        List<StaffStateDetailAdapter.StatItem> items = new ArrayList<>();
        statusText.setText(callDetail.getStatusStr());
        String userName = callDetail.getUserName();
        nameText.setText(userName);
        statusIcon.setImageResource(callDetail.getStatusIcon());
        // For calls the color is picked from the user name's length. Sessions pick it from the
        // staff id.
        showAvatar(callDetail.getPortrait(), userName, ColorUtils.pickColor(callDetail.getUserName().length()));
        // Values are passed as strings. ValueFormat tells RiseTextView how to render each one.
        // With a span of 2, these four items fill two rows.
        items.add(new StaffStateDetailAdapter.StatItem(String.valueOf(callDetail.getAnsweredIn()), getResources().getString(R.string.admin_staff_send_in), RiseTextView.ValueFormat.INTEGER));
        items.add(new StaffStateDetailAdapter.StatItem(String.valueOf(callDetail.getOutTotal()), getResources().getString(R.string.admin_staff_outbound_total), RiseTextView.ValueFormat.INTEGER));
        items.add(new StaffStateDetailAdapter.StatItem(String.valueOf(callDetail.getOnlineDuration()), getResources().getString(R.string.admin_staff_online_time), RiseTextView.ValueFormat.TIME_MAX_HOUR));
        items.add(new StaffStateDetailAdapter.StatItem(String.valueOf(callDetail.getRelativeSatisfactionRatio()), getResources().getString(R.string.admin_staff_satisfaction_ratio), RiseTextView.ValueFormat.RATIO));
        StaffStateDetailAdapter adapter = new StaffStateDetailAdapter(items);
        detailList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        detailList.setAdapter(adapter);
        detailList.addItemDecoration(new GridSpacingDecoration(getContext()));
    }

    private void bindSessionDetail() {
        List<StaffStateDetailAdapter.StatItem> items = new ArrayList<>();
        statusText.setText(sessionDetail.getStatusStr(true));
        String name = sessionDetail.getName();
        nameText.setText(name);
        statusIcon.setImageResource(sessionDetail.getStatusIcon());
        showAvatar(sessionDetail.getImgUrl(), name, ColorUtils.pickColor(sessionDetail.getId()));
        items.add(new StaffStateDetailAdapter.StatItem(String.valueOf(sessionDetail.getOnlineDuration()), getString(R.string.admin_staff_online_duration), RiseTextView.ValueFormat.TIME_MAX_HOUR));
        items.add(new StaffStateDetailAdapter.StatItem(String.valueOf(sessionDetail.getCurrentSession()), getString(R.string.admin_staff_received_count), RiseTextView.ValueFormat.INTEGER));
        items.add(new StaffStateDetailAdapter.StatItem(String.valueOf(sessionDetail.getAccuSession()), getString(R.string.admin_staff_completed_today_count), RiseTextView.ValueFormat.INTEGER));
        items.add(new StaffStateDetailAdapter.StatItem(String.valueOf(sessionDetail.getMessages()), getString(R.string.admin_staff_send_message_count), RiseTextView.ValueFormat.INTEGER));
        // a first online time before today is shown as a placeholder text
        if (sessionDetail.getFirstOnlineTime() <= todayStartSeconds()) {
            items.add(new StaffStateDetailAdapter.StatItem(getString(R.string.admin_staff_first_online_time_none), getString(R.string.admin_staff_first_online_time), RiseTextView.ValueFormat.INVALID));
        } else {
            items.add(new StaffStateDetailAdapter.StatItem(AppUserInfo.formatTime(sessionDetail.getFirstOnlineTime()), getString(R.string.admin_staff_first_online_time), RiseTextView.ValueFormat.TIME_NORMAL));
        }
        items.add(new StaffStateDetailAdapter.StatItem(String.valueOf(sessionDetail.getOnlineDuration()), getString(R.string.admin_staff_online_time), RiseTextView.ValueFormat.TIME_MAX_HOUR));
        items.add(new StaffStateDetailAdapter.StatItem(String.valueOf(sessionDetail.getStatisfaction()), getString(R.string.admin_staff_satisfaction_ratio), RiseTextView.ValueFormat.RATIO));
        StaffStateDetailAdapter adapter = new StaffStateDetailAdapter(items);
        detailList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        detailList.setAdapter(adapter);
        detailList.addItemDecoration(new GridSpacingDecoration(getContext()));
    }

    /**
     * Session data is bound first and call data second. If both arguments are present, the call
     * binding's name, status, avatar and adapter replace the session ones. The fragment needs
     * arguments set before it is attached, which openDetail always does.
     */
    private void loadArguments() {
        sessionDetail = (KefuSessionDetail) getArguments().getSerializable("kefuSessionDetail");
        if (sessionDetail != null) {
            bindSessionDetail();
        }
        callDetail = (KefuCallDetail) getArguments().getSerializable("kefuCallDetail");
        if (callDetail != null) {
            bindCallDetail();
        }
    }

    /**
     * Binding runs here, after onCreateView, so the injected views exist when the arguments are
     * applied.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.admin_staff_info);
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frag_admin_staff_detail, container, false);
        // The view is inflated hidden. This class never makes it visible, so showing it is left to
        // SlideUpFragment.
        contentView.setVisibility(View.INVISIBLE);
        return contentView;
    }
}
