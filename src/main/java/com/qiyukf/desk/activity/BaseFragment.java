/*
 * Gives fragments the same title bar wrapper as the activities, but only when a subclass builds
 * its view through onCreateViewWithTitleBar, the only place mTitleBar is set. Once the view
 * exists, onViewCreated binds fields with ViewBinder and creates mHandler. The title, back and
 * right-menu helpers all read mTitleBar, so the wrapper must be built before any of them is
 * called.
 */
package com.qiyukf.desk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.utils.binding.ViewBinder;

public class BaseFragment extends Fragment {


    /**
     * Created in onViewCreated, so it is null until the fragment's view exists.
     */
    protected Handler mHandler;

    private ViewGroup mTitleBar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewBinder.bind(this, view);
        mHandler = new Handler();
    }

    /**
     * Meant to be returned from onCreateView: it wraps content under an inflated title bar in a
     * vertical layout, and unlike the activity wrapper it does not set fitsSystemWindows.
     */
    public View onCreateViewWithTitleBar(View content) {
        LinearLayout realContent = new LinearLayout(getActivity());
        realContent.setOrientation(LinearLayout.VERTICAL);

        mTitleBar = (ViewGroup) LayoutInflater.from(getActivity()).inflate(titleBarLayout(), null);
        realContent.addView(mTitleBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        realContent.addView(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Needs an attached activity, since setupTitleBar reads the activity's title and routes
        // back clicks to it.
        setupTitleBar();

        return realContent;
    }

    protected int titleBarLayout() {
        return R.layout.title_bar;
    }

    private void setupTitleBar() {
        setTitle(getActivity().getTitle());

        View vBackArea = mTitleBar.findViewById(R.id.ll_title_bar_back_area);
        if (vBackArea != null) {
            vBackArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Requires tv_title_bar_title in the title bar layout, because the cast result is used without
     * a null check.
     */
    public void setTitle(int resId) {
        ((TextView) mTitleBar.findViewById(R.id.tv_title_bar_title)).setText(resId);
    }

    public void setTitle(CharSequence title) {
        ((TextView) mTitleBar.findViewById(R.id.tv_title_bar_title)).setText(title);
    }

    public void showTitleBar(boolean show) {
        mTitleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * GONE hides the whole back area and releases its space; a layout without the back area is
     * skipped.
     */
    public void showBackArea(boolean show) {
        View vBackArea = mTitleBar.findViewById(R.id.ll_title_bar_back_area);
        if (vBackArea != null) {
            vBackArea.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * true shows tv_title_bar_back and hides iv_title_bar_back; false does the reverse.
     */
    public void setBackType(boolean isTextType) {
        View vBackArea = mTitleBar.findViewById(R.id.ll_title_bar_back_area);
        if (vBackArea != null) {
            vBackArea.findViewById(R.id.iv_title_bar_back).setVisibility(isTextType ? View.GONE : View.VISIBLE);
            vBackArea.findViewById(R.id.tv_title_bar_back).setVisibility(isTextType ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 添加标题右侧图标
     *
     * @param layoutId 需要添加的图标布局
     * @return 添加的图标
     */
    public View addIconOnTitleRight(int layoutId) {
        // Inflates with getContext, so the fragment must be attached.
        return addIconOnTitleRight(LayoutInflater.from(getContext()).inflate(layoutId, null));
    }

    /**
     * 添加标题右侧图标
     *
     * @param view 需要添加的图标
     * @return 添加的图标
     */
    public View addIconOnTitleRight(View view) {
        // The menu container id is required in the title bar layout; each view is appended after
        // those added earlier.
        LinearLayout container = (LinearLayout) mTitleBar.findViewById(R.id.ll_title_bar_menu_area);
        container.addView(view);
        return view;
    }

    /**
     * 添加文字按钮
     * 主要用于右侧菜单
     *
     * @param textId 文字
     * @return 按钮view
     */
    public TextView addTextIconOnTitleRight(int textId) {
        return addTextIconOnTitleRight(getString(textId));
    }

    /**
     * 添加文字按钮
     * 主要用于右侧菜单
     *
     * @param text 文字
     * @return 按钮view
     */
    public TextView addTextIconOnTitleRight(String text) {
        // The whole inflated view goes into the menu area, but only the inner TextView is
        // returned.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nim_action_bar_right_clickable_tv, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_title_bar_right_clickable);
        textView.setText(text);
        addIconOnTitleRight(view);

        return textView;
    }
}
