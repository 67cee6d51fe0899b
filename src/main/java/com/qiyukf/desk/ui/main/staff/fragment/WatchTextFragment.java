/*
 * Shows a single text or rich-text message on its own screen, and a tap anywhere on it goes back.
 * newInstance stores the type and content in the arguments; onCreateView inflates the layout and
 * keeps its TextView; onActivityCreated, which runs after it, reads the arguments and hands the
 * text to ImageUrlUtil.display.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qiyukf.common.util.JsonUtils;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseFragment;

import app.util2.ImageUrlUtil;

public class WatchTextFragment extends BaseFragment {

    private TextView textView;

    /**
     * Both values go in as Serializable under the "type" and "content" keys, which
     * onActivityCreated reads back and casts to String.
     */
    public static WatchTextFragment newInstance(String type, String content) {
        WatchTextFragment fragment = new WatchTextFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        bundle.putSerializable("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Needs getView(), so it only works once onCreateView has returned; without an activity it
     * does nothing.
     */
    private void initViews() {
        if (getActivity() == null){
            return;
        }

        if (getView() != null){
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();

        String type = (String) getArguments().getSerializable("type");
        String text = (String) getArguments().getSerializable("content");
        // getDimension yields pixels as a float, truncated here, so 48.5 becomes 48.
        int len = (int) getActivity().getResources().getDimension(R.dimen.bottom_bar_height);
        // rich text arrives as JSON; only its "content" field is shown
        text = TextUtils.equals("richtext", type)
                ? JsonUtils.getString(JsonUtils.parse(text), "content") : text;

        ImageUrlUtil.display(textView, text, len, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_content, container, false);
        textView = (TextView) parent.findViewById(R.id.content);
        return parent;
    }
}
