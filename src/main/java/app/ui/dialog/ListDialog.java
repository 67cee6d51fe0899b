/*
 * A title-less dialog that lists title and subtitle pairs from a string-array resource in a
 * RecyclerView and closes from its close button. The view is inflated, injected and set as content
 * in the constructor. A global-layout listener then caps the window at two thirds of the screen
 * height whenever the content grows taller. Each array entry is split on '#' into the two texts of
 * one row.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.FieldTag;
import com.qiyukf.common.util.inject.ViewInjector;
import com.qiyukf.desk.R;
import util2.ScreenUtil;

public class ListDialog extends Dialog implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    @FieldTag(R.id.close_btn)
    private ImageView closeButton;

    @FieldTag(R.id.list)
    private RecyclerView recyclerView;
    /**
     * Set once in the static initializer to two thirds of the screen height; 1920 px gives 1280.
     * It keeps that value for the life of the process.
     */
    private static final int maxHeight;
    private View contentView;

    public ListDialog(Context context, int contentId) {
        super(context, R.style.NoTitleDialog);
        initView(contentId);
    }

    private void initView(int contentId) {
        // Inflated against the content frame only to get layout params (attachToRoot is false);
        // those params then go to setContentView.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.bsd_layout_list_dialog,
                (ViewGroup) findViewById(android.R.id.content), false);
        // Registered here and never removed, so onGlobalLayout runs on every layout pass of the
        // content.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Fills the @FieldTag fields from contentView, so it must run before recyclerView and
        // closeButton are used below.
        ViewInjector.inject(this, contentView);
        setContentView(contentView, contentView.getLayoutParams());

        // contentId must name a string-array resource.
        String[] contents = getContext().getResources().getStringArray(contentId);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new ListAdapter(contents));
        closeButton.setOnClickListener(this);
    }

    public static void show(Context context, int contentId) {
        new ListDialog(context, contentId).show();
    }

    @Override
    public void onClick(View v) {
        cancel();
    }

    @Override
    public void onGlobalLayout() {
        // Only ever shrinks the window. Content 1500 px tall on a 1920 px screen caps the window
        // at 1280; shorter content leaves the height alone.
        if (contentView.getHeight() > maxHeight) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = maxHeight;
            getWindow().setAttributes(lp);
        }
    }

    private static class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> {

        private String[] contents;

        public ListAdapter(String[] contents) {
            this.contents = contents;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // each entry is "title#subtitle"
            String[] content = contents[position].split("#");
            // Every entry must contain '#'. Without one, split returns a single element and
            // content[1] throws ArrayIndexOutOfBoundsException; text after a second '#' is
            // ignored.
            holder.titleText.setText(content[0]);
            holder.subtitleText.setText(content[1]);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bsd_item_help_left, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return contents.length;
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {

            @FieldTag(R.id.key_tv)
            private TextView titleText;

            @FieldTag(R.id.sub_key_tv)
            private TextView subtitleText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ViewInjector.inject(this, itemView);
            }

        }

    }

    static {
        // Runs once when the class loads, before any dialog is built.
        int height = ScreenUtil.getScreenHeight();
        maxHeight = height * 2 / 3;
    }
}
