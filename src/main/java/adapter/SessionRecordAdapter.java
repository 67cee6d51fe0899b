/*
 * Shows session records in a list through BaseAdapter and recycles rows through a holder kept in
 * each view's tag. A row shows the user's name, the category path or a fixed fallback label, the
 * close time, a ticket-status badge, an avatar and the VIP level. A video-call icon appears when
 * the session had a video call. Tapping a row converts the entry into a ChatSession and opens the
 * message history for a result from the fragment's activity.
 */
package adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.model3.ChatSession;
import app.model2.TicketStatus;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.widget.imageview.HeadImageView;
import com.qiyukf.rpcinterface.response.qiyukfapi.SessionRecordItemEntry;

import java.util.List;

import util2.TimeUtil;

public class SessionRecordAdapter extends BaseAdapter {
    private Fragment fragment;
    private LayoutInflater inflater;
    /**
     * The list is held by reference, so callers that change it must call notifyDataSetChanged.
     */
    private List<SessionRecordItemEntry> records;

    /**
     * Caches a row's child views once per inflated row, so rebinding skips repeated findViewById
     * lookups.
     */
    protected static class SessionRecordHolder {
        private HeadImageView avatarView;
        private TextView categoryView;
        private TextView nameView;
        private ConstraintLayout root;
        private ImageView statusView;
        private TextView timeView;
        private ImageView vipView;
        private ImageView videoIcon;

        public SessionRecordHolder(View itemView) {
            this.avatarView = (HeadImageView) itemView.findViewById(R.id.session_record_avatar_view);
            this.vipView = (ImageView) itemView.findViewById(R.id.session_record_vip_view);
            this.nameView = (TextView) itemView.findViewById(R.id.session_record_name_view);
            this.categoryView = (TextView) itemView.findViewById(R.id.session_record_category_view);
            this.timeView = (TextView) itemView.findViewById(R.id.session_record_time_view);
            this.statusView = (ImageView) itemView.findViewById(R.id.session_record_status_view);
            this.root = (ConstraintLayout) itemView.findViewById(R.id.session_record_root);
            this.videoIcon = (ImageView) itemView.findViewById(R.id.session_record_video_icon);
        }
    }

    public SessionRecordAdapter(Fragment fragment, List<SessionRecordItemEntry> records) {
        this.fragment = fragment;
        this.records = records;
        // The inflater is bound to the fragment's context here, so the fragment must have a
        // context at construction.
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    /**
     * RESOLVED maps to back_solveed and OPEN maps to back_unsolve. Every other status, including
     * unknown ones, maps to back_solveing.
     */
    private int getStatusIcon(int status) {
        if (status == TicketStatus.RESOLVED.value()) {
            return R.drawable.back_solveed;
        }
        if (status == TicketStatus.OPEN.value()) {
            return R.drawable.back_unsolve;
        }
        return R.drawable.back_solveing;
    }

    private void bindView(final SessionRecordItemEntry entry, SessionRecordHolder holder) {
        String name;
        // getUser() must not be null; the same name is read again below to build the avatar text.
        holder.nameView.setText(entry.getUser().getRealname());
        // getCategory() itself must not be null. A null or empty path shows the fixed fallback
        // label instead.
        if (TextUtils.isEmpty(entry.getCategory().getPath())) {
            holder.categoryView.setText("无分类");
        } else {
            holder.categoryView.setText(entry.getCategory().getPath());
        }
        holder.timeView.setText(TimeUtil.formatShortTime(entry.getCloseTime()));
        holder.statusView.setBackgroundResource(getStatusIcon(entry.getStatus()));
        String appellation = entry.getUser().getRealname();
        // The avatar shows the last character of the name.
        if (TextUtils.isEmpty(appellation)) {
            name = "";
        } else {
            // For a three-character name, charAt(2) becomes the avatar text. A null or empty name
            // leaves it blank.
            name = String.valueOf(appellation.charAt(appellation.length() - 1));
        }
        holder.avatarView.setText(name);
        holder.avatarView.setBgColor(entry.getHeadColor());
        holder.avatarView.loadImage(entry.getUser().getAvatar(), 0);
        holder.vipView.setImageLevel(entry.getVipLevel());
        // 8 is View.GONE and 0 is View.VISIBLE, so the icon appears only for sessions with a video
        // call. A recycled row is hidden again when rebound.
        int i = 8;
        ImageView imageView = holder.videoIcon;
        if (entry.hasVideoCall()) {
            i = 0;
        }
        imageView.setVisibility(i);
        // The listener is replaced on each bind and captures this entry, so a recycled row opens
        // the session it currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageHistoryActivity.launchForResult(SessionRecordAdapter.this.fragment.getActivity(), ChatSession.transferSessionRecordItem(entry), 0, 0, 8);
            }
        });
    }

    @Override
    public SessionRecordItemEntry getItem(int position) {
        return this.records.get(position);
    }

    @Override
    public int getCount() {
        return this.records.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the row position and not the record.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. Its holder is stored in the tag
        // so later binds reuse the cached views.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_session_record, null);
            convertView.setTag(new SessionRecordHolder(convertView));
        }
        bindView(getItem(position), (SessionRecordHolder) convertView.getTag());
        return convertView;
    }
}
