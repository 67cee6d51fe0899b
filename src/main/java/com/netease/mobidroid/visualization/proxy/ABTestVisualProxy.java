/*
 * Lets a visual A/B test tool read and change the TextViews of the current activity. On a request,
 * doTraversal walks the view tree, records each visible TextView in mViewMap and reports its id,
 * layer, position and text style in the payload. Config, version-change and running-version data
 * are applied by configView, which matches views by id, sets text, color and pixel size, and first
 * stores each view's original values in mViewInfoMap. Each new round of changes, and onDestroy,
 * restores those originals first. View changes from config, version-change and destroy handling
 * are posted to mUIHandler.
 */
package com.netease.mobidroid.visualization.proxy;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ABTestVisualProxy extends VisualBaseProxy {

    private static final String TAG = "ABTestVisualProxy";

    /**
     * TextViews keyed by view id, filled by a request traversal or rebuilt by config, and targeted
     * by config and version-change data.
     */
    private Map<String, View> mViewMap = new HashMap<>();
    /**
     * Original text, color and size of each changed TextView, kept until the next restore.
     */
    private Map<String, ViewInfo> mViewInfoMap = new HashMap<>();
    /**
     * Separate id-to-TextView map rebuilt for each running-version update.
     */
    private Map<String, View> mRunningViewMap = new HashMap<>();

    public ABTestVisualProxy(ProxyConfig proxyConfig) {
        super(proxyConfig);
    }

    /**
     * Stores originals only the first time an id is seen since the last restore, so changing the
     * same view twice still remembers its true original values.
     */
    private void addViewInfo(View view) {
        String viewId = ViewUtil.getViewId(mConfig.activity, view);
        if (!mViewInfoMap.containsKey(viewId)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                ViewInfo viewInfo = new ViewInfo();
                viewInfo.text = textView.getText().toString();
                viewInfo.textColor = textView.getCurrentTextColor();
                viewInfo.textSize = textView.getTextSize();
                mViewInfoMap.put(viewId, viewInfo);
            }
        }
    }

    private void config(JSONObject jsonObject) {

        try {
            // Without an activity there is no view tree to match against, so the config is
            // dropped.
            if (mConfig.activity == null) {
                return;
            }

            String pageUniqueId = jsonObject.optString("pageUniqueId");
            // An empty pageUniqueId applies the config to whatever page is showing. A non-empty
            // one must match the current activity.
            if (!TextUtils.isEmpty(pageUniqueId) &&
                    !ViewUtil.isTheSamePage(pageUniqueId, mConfig.activity)) {
                return;
            }

            // getJSONArray throws when "views" is absent; the catch below logs it and nothing is
            // applied.
            JSONArray array = jsonObject.getJSONArray("views");

            prepareViewMap(mViewMap);
            configView(array, mViewMap);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one set of property changes to the views in viewMap, matched by viewId. Ids not in
     * the map, and views that are not TextViews, are skipped.
     */
    private void configView(JSONArray array, Map<String, View> viewMap) throws Exception {

        // 恢复原始数据
        recoverViewInfo(viewMap);

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String viewId = object.optString("viewId");

            JSONObject property = object.optJSONObject("property");
            View view = viewMap.get(viewId);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;

                // 记录原始数据，以便恢复
                addViewInfo(textView);

                String text = property.optString("text");
                String textColor = property.optString("textColor");
                // optInt yields 0 when fontSize is missing, so 0 means keep the current size. The
                // value is in pixels, the same unit doTraversal reports through getTextSize.
                int fontSize = property.optInt("fontSize");
                // An empty or missing text leaves the current text, so a change can never blank a
                // view.
                if (!TextUtils.isEmpty(text)) {
                    textView.setText(text);
                }

                if (!TextUtils.isEmpty(textColor)) {
                    textView.setTextColor(parseH5FormatColor(textColor));
                }

                if (fontSize != 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                }
            }

        }
    }

    /**
     * Collects every TextView under rootView, whether visible or not, keyed by view id.
     */
    private void doRunningTraversal(Map<String, View> viewMap, View rootView) {

        if (rootView instanceof TextView) {
            String viewId = ViewUtil.getViewId(mConfig.activity, rootView);
            viewMap.put(viewId, (TextView) rootView);
        }
        if (rootView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) rootView;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = group.getChildAt(i);
                if (childView != null) {
                    doRunningTraversal(viewMap, childView);
                }
            }
        }
    }

    /**
     * Walks the view tree depth-first, adding one JSON entry per visible TextView to array and to
     * mViewMap. intArr[0] is a layer counter shared by the whole walk and never decremented. Each
     * ViewGroup adds 1, and inside a FrameLayout or RelativeLayout the child index is added before
     * visiting that child. For example, starting at 0, a FrameLayout root with three leaf children
     * gives layers 1, 2 and 4.
     */
    private void doTraversal(View rootView, int[] intArr, JSONArray array) {
        if (rootView instanceof TextView) {
            // Only the TextView itself is filtered on visibility. The children of an invisible
            // group are still visited.
            if (rootView.getVisibility() == View.VISIBLE) {
                try {
                    TextView textView = (TextView) rootView;
                    String viewId = ViewUtil.getViewId(mConfig.activity, textView);
                    mViewMap.put(viewId, textView);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("viewId", viewId);
                    jsonObject.put("layer", intArr[0]);

                    JSONObject positionJSON = new JSONObject();
                    positionJSON.put("width", textView.getMeasuredWidth());
                    positionJSON.put("height", textView.getMeasuredHeight());
                    int[] location = new int[2];
                    textView.getLocationOnScreen(location);
                    positionJSON.put("left", location[0]);
                    positionJSON.put("top", location[1]);
                    jsonObject.put("position", positionJSON);

                    JSONObject styleJSON = new JSONObject();
                    styleJSON.put("text", textView.getText().toString());
                    styleJSON.put("textColor", getColorAsH5Format(textView.getCurrentTextColor()));
                    styleJSON.put("fontSize", textView.getTextSize());
                    jsonObject.put("property", styleJSON);

                    array.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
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

                    doTraversal(childView, intArr, array);
                }
            }
        }
    }

    /**
     * Applies the config on the UI thread, then after 250 ms sets the thumbnail flag, so the next
     * handleRequest adds "version": true once.
     */
    private void handleConfig(final JSONObject jsonObject) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                config(jsonObject);
            }
        });

        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DAConfig.getInstance().setThumbnail(true);
            }
        }, 250);
    }

    private void handleConfigView(final JSONArray array, final Map<String, View> viewMap) {
        // Without a UI handler the changes are dropped.
        if (mUIHandler != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        configView(array, viewMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void handleDebug(JSONObject jsonObject) {
        handleVersionList(jsonObject);
    }

    /**
     * Starts the request traversal at the activity window's root view with the layer counter at 0.
     */
    private void prepareViewArray(JSONArray array) {
        int[] intArr = {0};
        doTraversal(mConfig.activity.getWindow().getDecorView().getRootView(), intArr, array);
    }

    /**
     * Clears the map before walking the tree, so views that are gone no longer match.
     */
    private void prepareViewMap(Map<String, View> viewMap) {
        viewMap.clear();
        doRunningTraversal(viewMap, mConfig.activity.getWindow().getDecorView().getRootView());
    }

    /**
     * Writes the stored originals back to those views in viewMap that have an entry, then forgets
     * all stored originals, including any whose view was not in the map.
     */
    private void recoverViewInfo(Map<String, View> viewMap) {
        Set<String> keySet = mViewInfoMap.keySet();
        for (String key : keySet) {
            if (viewMap.containsKey(key)) {
                View view = viewMap.get(key);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    ViewInfo value = mViewInfoMap.get(key);
                    textView.setText(value.text);
                    textView.setTextColor(value.textColor);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value.textSize);
                }
            }
        }

        mViewInfoMap.clear();
    }

    /**
     * After the base request handling, adds the page id and the visible TextView list to the
     * payload. A missing payload throws, and the catch leaves the request without these fields.
     */
    @Override
    public void handleRequest() {
        super.handleRequest();

        try {
            JSONObject payload = mJSONBase.getJSONObject("payload");

            String pageId = ViewUtil.getPageId(mConfig.activity);
            payload.put("pageUniqueId", pageId);

            // The flag is reset here, so "version" is sent with only one request per config.
            if (DAConfig.getInstance().isThumbnail()) {
                payload.put("version", true);
                DAConfig.getInstance().setThumbnail(false);
            }

            JSONArray array = new JSONArray();
            prepareViewArray(array);
            payload.put("views", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mRunningViewMap from the current view tree and applies the running version data as
     * a JSON array. Empty data or a missing activity does nothing.
     */
    protected void handleRunningVersion(String runningData) {
        if (!TextUtils.isEmpty(runningData) && mConfig.activity != null) {
            try {
                prepareViewMap(mRunningViewMap);

                JSONArray array = new JSONArray(runningData);
                configView(array, mRunningViewMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handleVersionChangeResponse(JSONObject jsonObject) {
        super.handleVersionChangeResponse(jsonObject);

        try {
            String varValue = jsonObject.optString("varValue");
            JSONArray array = null;
            // An empty varValue leaves array null. configView still restores the recorded
            // originals before it reads the array.
            if (!TextUtils.isEmpty(varValue)) {
                array = new JSONArray(varValue);
            }
            handleConfigView(array, mViewMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the scheme action: "config" stores the version as current and applies it,
     * "debug" passes the data to handleVersionList, and any other action, including none, ignores
     * the response.
     */
    @Override
    protected void handleVersionResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        String schemeDataAction = DAConfig.getInstance().getSchemeDataAction();
        if (!TextUtils.isEmpty(schemeDataAction)) {
            if ("config".equals(schemeDataAction)) {
                DAConfig.getInstance().setCurrentConfigVersion(jsonObject);
                handleConfig(jsonObject);
            } else if ("debug".equals(schemeDataAction)) {
                handleDebug(jsonObject);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on the UI thread together with the posted view changes. It restores from mViewMap
        // when a scheme data type is set, otherwise from mRunningViewMap, and calls the base
        // onDestroy only after that cleanup.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                String schemeDataType = DAConfig.getInstance().getSchemeDataType();
                if (!TextUtils.isEmpty(schemeDataType)) {
                    recoverViewInfo(mViewMap);
                } else {
                    recoverViewInfo(mRunningViewMap);
                }

                mRunningViewMap.clear();
                mViewMap.clear();
                mViewInfoMap.clear();

                ABTestVisualProxy.super.onDestroy();
            }
        });
    }

    /**
     * Original text, text color and text size in pixels of one TextView, as written back by
     * recoverViewInfo.
     */
    private static class ViewInfo {
        String text;
        int textColor;
        float textSize;
    }
}
