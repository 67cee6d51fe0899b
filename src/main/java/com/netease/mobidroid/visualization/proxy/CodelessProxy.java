/*
 * Reports the views of the current activity that respond to user input. doTraversal walks the tree
 * from the window's root view and records each view that checkView accepts, with its id, a layer
 * counter and its measured size and screen position. handleRequest adds that list and the page id
 * to the request payload.
 */
package com.netease.mobidroid.visualization.proxy;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.netease.mobidroid.utils.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodelessProxy extends VisualBaseProxy {
    public CodelessProxy(ProxyConfig proxyConfig) {
        super(proxyConfig);
    }

    /**
     * Accepts list views with an item click listener, clickable views or views with click
     * listeners, and any AutoCompleteTextView. hasOnClickListeners is consulted only on API 15 and
     * above, where it exists.
     */
    private boolean checkView(View view) {
        boolean checkRet = false;

        if (view instanceof AbsListView && ((AbsListView) view).getOnItemClickListener() != null) {
            checkRet = true;
        } else if (view.isClickable() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && view.hasOnClickListeners())) {
            checkRet = true;
        } else if (view instanceof AutoCompleteTextView) {
            checkRet = true;
        }

        return checkRet;
    }

    /**
     * Rejected views are still descended into, so clickable children of plain containers are
     * found. The layer counter grows exactly as in the A/B test traversal: plus 1 per group, plus
     * the child index inside FrameLayout and RelativeLayout.
     */
    private void doTraversal(View rootView, int[] intArr, JSONArray jsonArray) {
        boolean shouldHandle = checkView(rootView);
        if (shouldHandle) {
            try {
                String viewId = ViewUtil.getViewId(mConfig.activity, rootView);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("viewId", viewId);
                jsonObject.put("layer", intArr[0]);

                JSONObject positionJSON = new JSONObject();
                positionJSON.put("width", rootView.getMeasuredWidth());
                positionJSON.put("height", rootView.getMeasuredHeight());
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                positionJSON.put("left", location[0]);
                positionJSON.put("top", location[1]);
                jsonObject.put("position", positionJSON);

                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (rootView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) rootView;

            int childCount = group.getChildCount();
            ++intArr[0];

            // RelativeLayout 或者 FrameLayout，需要增加层级 intArr[0] 的值
            boolean keepLayer = (group instanceof FrameLayout) || (group instanceof RelativeLayout);
            for (int i = 0; i < childCount; i++) {
                View childView = group.getChildAt(i);
                if (childView != null) {
                    if (keepLayer) {
                        intArr[0] += i;
                    } else {
                        intArr[0] += 0;
                    }

                    doTraversal(childView, intArr, jsonArray);
                }
            }
        }
    }

    private void prepareViewArray(JSONArray jsonArray) {
        int[] intArr = {0};
        doTraversal(mConfig.activity.getWindow().getDecorView().getRootView(), intArr, jsonArray);
    }

    /**
     * Runs after the base request handling. A payload missing from mJSONBase throws, and the catch
     * leaves the request without the page id and view list.
     */
    @Override
    public void handleRequest() {
        super.handleRequest();

        try {
            JSONObject payload = mJSONBase.getJSONObject("payload");

            String pageId = ViewUtil.getPageId(mConfig.activity);
            payload.put("pageUniqueId", pageId);

            JSONArray array = new JSONArray();
            prepareViewArray(array);
            payload.put("views", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
