/*
 * Builds the cells of the grid of input-panel actions, reusing a recycled cell view when one is
 * passed in. Each cell shows an action's icon and title. The icon comes from a drawable resource
 * id, or from an image URL loaded asynchronously through ImageLoader when that id is 0. Each view
 * is tagged with the action it currently shows, so a late image result for a view that has since
 * been recycled is dropped. Titles likewise come from a string resource id, or from the plain
 * title text when that id is 0.
 */
package com.qiyukf.uikit.session.module.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.uikit.ImageLoader;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.customization.action.BaseAction;

import java.util.List;

/**
 * 输入面板更多里的GridView适配器
 */
public class ActionsGridviewAdapter extends BaseAdapter {

    private Context context;

    /**
     * Backing list read directly by getCount and getView; the constructor stores the caller's
     * reference, so the caller's changes show up on the next refresh.
     */
    private List<BaseAction> baseActions;

    public ActionsGridviewAdapter(Context context, List<BaseAction> baseActions) {
        this.context = context;
        this.baseActions = baseActions;
    }

    @Override
    public int getCount() {
        return baseActions.size();
    }

    @Override
    public Object getItem(int position) {
        return baseActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays tied to an action only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with a null parent, so the inflater applies no layout params from the item
            // layout's root.
            convertView = LayoutInflater.from(context).inflate(R.layout.ysf_actions_item_layout, null);
        }
        final View itemlayout = convertView;
        final BaseAction baseAction = baseActions.get(position);
        // Remember which action this row view currently shows, so a late image callback can tell.
        itemlayout.setTag(baseAction);

        if (baseAction.getIconResId() == 0) {

            ImageView iconView = (ImageView) convertView.findViewById(R.id.imageView);
            // Background and bitmap are both cleared before loading, so a recycled cell that
            // showed a resource icon or another URL image stays blank until this image arrives.
            iconView.setBackgroundResource(0);
            iconView.setImageBitmap(null);
            ImageLoader.load((baseAction).getImageUrl(), new ImageLoaderListener() {
                @Override
                public void onLoadFailed(Throwable e) {

                }

                @Override
                public void onLoadComplete(Bitmap bitmap) {
                    // The cell may have been rebound to another action while the image loaded; an
                    // identity check against the tag drops the stale bitmap.
                    if (itemlayout.getTag() != baseAction) {
                        return;
                    }
                    ImageView imageView = (ImageView) itemlayout.findViewById(R.id.imageView);
                    imageView.setImageBitmap(bitmap);
                }
            });
        } else {

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            // Clears any bitmap left by an earlier URL-loaded action, because resource icons are
            // drawn as the background, not as the image.
            imageView.setImageBitmap(null);
            imageView.setBackgroundResource(baseAction.getIconResId());
        }

        if (baseAction.getTitleId() == 0) {

            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(baseAction.getTitle());
        } else {

            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(context.getString(baseAction.getTitleId()));

        }
        // The font color is applied on every bind, so a recycled cell never keeps the previous
        // action's color.
        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        textView.setTextColor(baseAction.getActionFontColor());

        return convertView;
    }
}
