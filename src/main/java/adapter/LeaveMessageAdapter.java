/*
 * Feeds leave-message records to a list through BaseAdapter and reuses rows through a holder
 * stored in each view's tag. Each row shows the user's name, the last message text, the formatted
 * close time, a status badge, an avatar and the VIP level. Tapping a row opens either a form
 * detail screen or the message history, depending on the record's leave type. The fragment
 * supplies the context for both the inflater and the screens that are launched.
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

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.ui.main.staff.activity.LeaveMessageFormDetailActivity;
import com.qiyukf.desk.widget.imageview.HeadImageView;
import com.qiyukf.rpcinterface.response.qiyukfapi.LeaveMessageRecordItemEntry;

import java.util.ArrayList;
import java.util.List;

import util2.TimeUtil;

public class LeaveMessageAdapter extends BaseAdapter {
    private Fragment fragment;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this list with the caller's list, which is then used by reference
     * and not copied.
     */
    private List<LeaveMessageRecordItemEntry> records = new ArrayList<>();

    /**
     * Caches a row's child views once per inflated row, so rebinding skips repeated findViewById
     * lookups.
     */
    protected static class LeaveRecordHolder {
        private HeadImageView avatarView;
        private TextView closeTimeView;
        private TextView lastMessageView;
        private TextView nameView;
        private ConstraintLayout root;
        private TextView statusView;
        private ImageView vipView;

        public LeaveRecordHolder(View itemView) {
            this.root = (ConstraintLayout) itemView.findViewById(R.id.leave_message_root);
            this.avatarView = (HeadImageView) itemView.findViewById(R.id.leave_message_avatar_view);
            this.vipView = (ImageView) itemView.findViewById(R.id.leave_message_vip_view);
            this.nameView = (TextView) itemView.findViewById(R.id.leave_message_name_view);
            this.lastMessageView = (TextView) itemView.findViewById(R.id.leave_message_last_message_view);
            this.closeTimeView = (TextView) itemView.findViewById(R.id.leave_message_close_time_view);
            this.statusView = (TextView) itemView.findViewById(R.id.leave_message_status_view);
        }
    }

    public LeaveMessageAdapter(Fragment fragment, List<LeaveMessageRecordItemEntry> records) {
        this.fragment = fragment;
        // The inflater is fixed to the fragment's context here, so the fragment must already have
        // a context when the adapter is built.
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.records = records;
    }

    /**
     * Maps the treatment status to a badge: 0 gives back_unsolve, 1 gives back_solveed, -2 gives
     * back_unassigned, and any other value gives back_solveing.
     */
    private int getStatusIcon(int treatType) {
        if (treatType == 0) {
            return R.drawable.back_unsolve;
        }
        if (treatType == 1) {
            return R.drawable.back_solveed;
        }
        return treatType == -2 ? R.drawable.back_unassigned : R.drawable.back_solveing;
    }

    private void bindView(final LeaveMessageRecordItemEntry entry, LeaveRecordHolder holder) {
        String avatarText;
        holder.nameView.setText(entry.getUser().getRealname());
        // A record without a last message gets empty text, which clears whatever a recycled row
        // showed before.
        if (entry.getLastMessageBean() == null) {
            holder.lastMessageView.setText("");
        } else {
            holder.lastMessageView.setText(entry.getLastMessageBean().getMsgShowText());
        }
        holder.closeTimeView.setText(TimeUtil.formatShortTime(entry.getCloseTime()));
        holder.statusView.setBackgroundResource(getStatusIcon(entry.getTreatedStatus()));
        String name = entry.getUser().getRealname();
        // The avatar shows the last character of the name.
        if (TextUtils.isEmpty(name)) {
            avatarText = "";
        } else {
            // For a three-character name, charAt(2) becomes the avatar text. A null or empty name
            // gives an empty string.
            avatarText = String.valueOf(name.charAt(name.length() - 1));
        }
        holder.avatarView.setText(avatarText);
        holder.avatarView.setBgColor(entry.getHeadColor());
        holder.avatarView.loadImage(entry.getUser().getAvatar(), 0);
        // The VIP level is applied as the drawable level of the vip image.
        holder.vipView.setImageLevel(entry.getVipLevel());
        // The listener is replaced on every bind and captures this entry, so a recycled row opens
        // the record it currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leave type 0 opens the form detail screen with the raw entry. Any other type
                // converts the entry to a ChatSession and opens the message history for a result
                // from the fragment's activity.
                if (entry.getLeaveType() == 0) {
                    LeaveMessageFormDetailActivity.start(LeaveMessageAdapter.this.fragment.getContext(), entry, 0);
                } else {
                    MessageHistoryActivity.launchForResult(LeaveMessageAdapter.this.fragment.getActivity(), ChatSession.transferLeaveMessageRecord(entry), -1, 1, 8);
                }
            }
        });
    }

    @Override
    public LeaveMessageRecordItemEntry getItem(int position) {
        return this.records.get(position);
    }

    @Override
    public int getCount() {
        return this.records.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row position and not the record.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. Its holder is created once and
        // kept in the tag for later binds.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_leave_message, null);
            convertView.setTag(new LeaveRecordHolder(convertView));
        }
        bindView(getItem(position), (LeaveRecordHolder) convertView.getTag());
        return convertView;
    }
}
