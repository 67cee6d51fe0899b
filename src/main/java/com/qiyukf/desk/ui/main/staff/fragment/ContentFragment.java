/*
 * Shows one piece of text content in a single TextView, taken from the fragment's arguments, and a
 * tap anywhere on the root view triggers the host activity's back navigation. For the "richtext"
 * type, the content is JSON; the text comes from its "legacyContent" field, or from "content" when
 * that is empty. The resulting string is then rendered through ImageUrlUtil.display, with the
 * bottom bar height as padding.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;

import com.qiyukf.common.util.JsonUtils;

import app.util2.ImageUrlUtil;

import org.json.JSONObject;

public class ContentFragment extends Fragment {
    private TextView contentView;

    /**
     * Returns early when the fragment is not attached to an activity. The listener is set only
     * when the root view exists, which holds once onCreateView has returned.
     */
    private void setBackClickListener() {
        if (getActivity() == null) {
            return;
        }
        if (getView() != null) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Both strings go into the arguments Bundle under the keys "type" and "content", so they
     * survive fragment recreation. onActivityCreated reads them back with the same keys.
     */
    public static ContentFragment newInstance(String type, String content) {
        ContentFragment fragment = new ContentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        bundle.putSerializable("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called here rather than in onCreate because getView() is non-null only after
        // onCreateView has run.
        setBackClickListener();
        String type = (String) getArguments().getSerializable("type");
        String content = (String) getArguments().getSerializable("content");

        // getDimension returns pixels as a float, and the cast truncates the fraction; for
        // example, 48.75 becomes 48.
        int padding = (int) getActivity().getResources().getDimension(R.dimen.bottom_bar_height);

        // For {"legacyContent":"","content":"<p>hi</p>"}, legacyContent yields an empty string, so
        // "<p>hi</p>" is displayed. TextUtils.isEmpty treats null the same as "". Any other type
        // is displayed unchanged.
        if (TextUtils.equals("richtext", type)) {
            JSONObject object = JsonUtils.parse(content);
            content = JsonUtils.getString(object, "legacyContent");
            if(TextUtils.isEmpty(content)){
                content = JsonUtils.getString(object, "content");
            }
        }
        ImageUrlUtil.display(contentView, content, padding, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // contentView must be assigned here, before onActivityCreated passes it to
        // ImageUrlUtil.display.
        View root = inflater.inflate(R.layout.fragment_content, container, false);
        contentView = root.findViewById(R.id.content);
        return root;
    }
}
