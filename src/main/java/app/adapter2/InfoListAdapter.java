/*
 * Shows label/value rows, each a String array with the label at index 0, as list items. getView
 * reuses a view holder kept in the row view's tag and hides the divider under the last row. It
 * then picks how to show the value from the label and the array length: a star image level, plain
 * or masked phone text, terminal text with a channel icon, or a tappable link built by TextSpans.
 * The channel icon comes from iconFor, which maps a channel type string to a drawable.
 */
package app.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.annotation.FieldTag;
import com.qiyukf.common.util.inject.ViewInjector;
import app.chat.TextSpans;
import app.crypto.TextUtil;
import app.session.AccountSession;

import java.util.List;

public class InfoListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each array holds the value at index 1. Three-entry rows also carry index 2, which is used as
     * the channel type or as the link target.
     */
    private List<String[]> rows;

    public InfoListAdapter(Context context, List<String[]> rows) {
        this.context = context;
        this.rows = rows;
    }

    /**
     * Matching ignores case, so "WX" and "wx" give the same icon. "wx_ma" and "wx_sdk" share the
     * app icon, and null or any unlisted type falls through to chat_channel_x.
     */
    private int iconFor(String type) {
        if ("web".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_web;
        } else if ("H5".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_h5;
        } else if ("wx".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_wx;
        } else if ("wb".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_wb;
        } else if ("wx_ma".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_app;
        } else if ("wx_sdk".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_app;
        } else if ("open".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_api;
        } else if ("wx_work".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_wx_work;
        } else if ("douyin".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_douyin;
        } else if ("baidu".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_baidu;
        } else if ("wxkf".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_wxkf;
        } else if ("facebook".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_facebook;
        } else if ("line".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_line;
        } else if ("twitter".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_twitter;
        } else if ("xiaohongshu".equalsIgnoreCase(type)) {
            return R.drawable.chat_channel_xiaohongshu;
        }

        return R.drawable.chat_channel_x;
    }

    /**
     * Hides the divider only under the last row: with five rows, position 4 gets GONE and
     * positions 0 to 3 get VISIBLE.
     */
    private void setDividerVisible(View divider, int position) {
        divider.setVisibility(position == rows.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoViewHolder holder;
        // A new row view is inflated and its holder is stored as the tag. A recycled view hands
        // back that holder, so every field below is set again for the current row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_info_list, null);
            holder = new InfoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InfoViewHolder) convertView.getTag();
        }

        setDividerVisible(holder.divider, position);

        String[] row = rows.get(position);

        holder.labelView.setText(row[0]);

        // For the "等级" label the value must be an integer string, since Integer.valueOf throws
        // NumberFormatException otherwise. The parsed number becomes the drawable level of
        // icon_star.
        if (TextUtils.equals(row[0], "等级")) {
            holder.valueView.setVisibility(View.GONE);
            holder.actionIcon.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.icon_star);
            holder.iconView.setImageLevel(Integer.valueOf(row[1]));
        } else {
            // Both icons are hidden first because a recycled row may still show them from an
            // earlier level or terminal row.
            holder.actionIcon.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.valueView.setVisibility(View.VISIBLE);

            if (TextUtils.equals(row[0], "终端")) {
                holder.valueView.setMaxLines(2);
            }

            if (row.length == 2) {
                // The phone number is masked when the account may not view phones. An empty number
                // clears the text.
                if (TextUtils.equals(row[0], "手机") && !AccountSession.canViewPhone()) {
                    if (!TextUtils.isEmpty(row[1])) {
                        holder.valueView.setText(TextUtil.maskNumber(row[1]));
                    } else {
                        holder.valueView.setText("");
                    }
                } else {
                    holder.valueView.setText(row[1]);
                }
            } else if (row.length == 3) {
                // Example: {"终端", "Android", "wx"} shows "Android" beside chat_channel_wx. Any
                // other three-entry row becomes a link span built from row[1] and row[2], and
                // LinkMovementMethod lets that span receive taps.
                if (TextUtils.equals(row[0], "终端")) {
                    holder.valueView.setText(row[1]);
                    holder.actionIcon.setVisibility(View.VISIBLE);
                    holder.actionIcon.setImageResource(iconFor(row[2]));
                } else {
                    holder.valueView.setText(TextSpans.createLinkSpan(context, row[1], row[2]));
                    holder.valueView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

        return convertView;
    }

    /**
     * ViewInjector fills these fields from the view ids in their FieldTag annotations, once per
     * inflated row view.
     */
    private static class InfoViewHolder {

        @FieldTag(R.id.text_label)
        private TextView labelView;

        @FieldTag(R.id.text_value)
        private TextView valueView;

        @FieldTag(R.id.icon_action)
        private ImageView actionIcon;

        @FieldTag(R.id.icon_level)
        private ImageView iconView;

        @FieldTag(R.id.view_divider)
        private View divider;

        public InfoViewHolder(View view) {
            ViewInjector.inject(this, view);
        }

    }
}
