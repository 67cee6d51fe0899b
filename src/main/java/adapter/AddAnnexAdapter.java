package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import java.util.List;

/**
 * The attachment grid of ModifyWorkSheetContentActivity: one cell per uploaded attachment with a
 * remove button; the placeholder whose name is EMPTY_ATTACH_FIELD_TYPE_TAG is drawn as the "add"
 * cell.
 */
public class AddAnnexAdapter extends BaseAdapter {

    private static final String EMPTY_ATTACH_FIELD_TYPE_TAG = "EMPTY_ATTACH_FIELD_TYPE_TAG";

    public interface OnAnnexActionListener {
        void onAddClick();

        void onRemoveClick(int position);
    }

    private final Context context;
    private final List<AttachFieldBean> items;
    private final OnAnnexActionListener listener;

    public AddAnnexAdapter(Context context, List<AttachFieldBean> items, OnAnnexActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AttachFieldBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_work_sheet_annex_grid, parent, false);
        ImageView icon = view.findViewById(R.id.iv_annex_icon);
        TextView name = view.findViewById(R.id.tv_annex_file_name);
        View remove = view.findViewById(R.id.iv_annex_remove);
        AttachFieldBean item = items.get(position);
        if (EMPTY_ATTACH_FIELD_TYPE_TAG.equals(item.getName())) {
            icon.setImageResource(R.drawable.dash_board_add);
            name.setText(R.string.worksheet_annex_add);
            remove.setVisibility(View.GONE);
            view.setOnClickListener(v -> listener.onAddClick());
        } else {
            icon.setImageResource(R.drawable.ysf_icon_worksheet_attach);
            name.setText(item.getName());
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(v -> listener.onRemoveClick(position));
            view.setOnClickListener(null);
        }
        return view;
    }
}
