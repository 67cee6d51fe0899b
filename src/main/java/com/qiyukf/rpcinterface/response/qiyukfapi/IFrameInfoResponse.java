/*
 * Holds the right-side embedded panel configuration that Gson fills from a JSON response, and
 * flattens it into one entry per tab. Each IFramesBean carries parallel lists of tab names, iframe
 * ids, urls and parameter objects. getRightIFramesList pairs these lists up by index into
 * RightIFrameBean objects and caches the result. getDefaultOrder and the caller's tab list both
 * read that cache, and RightIFrameBean.getCompleteUrl joins a tab's url with its TabParamsBean
 * fields as a query string.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 右侧内嵌表单信息
 */
public class IFrameInfoResponse implements Serializable {

    /**
     * 用户信息
     */
    public static final int USER_INFO_TAG = -1;
    /**
     * 更多
     */
    public static final int IFRAME_MORE_INFO_TAG = -2;
    /**
     * Each element holds its own set of parallel lists, and one element can yield several tabs.
     */
    @SerializedName("iframes")
    private List<IFramesBean> iframes;
    /**
     * 应用id
     */
    @SerializedName("appId")
    private String appId;
    /**
     * 在线用户地址
     */
    @SerializedName("onlineUserUrl")
    private String onlineUserUrl;

    /**
     * Filled lazily by getRightIFramesList from iframes and kept for later calls.
     */
    private List<RightIFrameBean> rightIFramesList;

    /**
     * 获取默认表单项的顺序
     * 格式为 -1,各表单的iframeId,-2
     */
    public String getDefaultOrder() {
        StringBuilder orderBuilder = new StringBuilder();
        // The order always starts with the user-info tag and ends with the more-info tag, even
        // when there are no tabs, so an empty response gives "-1,-2".
        orderBuilder.append(USER_INFO_TAG);
        // Calling the getter here builds the tab list on first use. Tabs with ids 5 and 7 give
        // "-1,5,7,-2", in the same order getRightIFramesList produced them.
        List<RightIFrameBean> rightIFramesList = getRightIFramesList();
        for (RightIFrameBean iFrameBean : rightIFramesList) {
            orderBuilder.append(",").append(iFrameBean.iframeId);
        }
        orderBuilder.append(",").append(IFRAME_MORE_INFO_TAG);
        return orderBuilder.toString();
    }

    public String getAppId() {
        return appId;
    }


    /**
     * A null list is replaced by an empty one that is stored in the field, so callers never get
     * null.
     */
    public List<IFramesBean> getIframes() {
        if (iframes == null) {
            iframes = new ArrayList<>();
        }
        return iframes;
    }


    public String getOnlineUserUrl() {
        return onlineUserUrl;
    }


    /**
     * The list is built only on the first call and then returned as is, so it reflects iframes as
     * they were at that moment. Tabs come out grouped by IFramesBean in list order, and by index
     * within each bean.
     */
    public List<RightIFrameBean> getRightIFramesList() {
        if (rightIFramesList != null) {
            return rightIFramesList;
        }
        rightIFramesList = new ArrayList<>();
        // With no source entries, the empty list is still cached, so later calls return it without
        // rebuilding.
        if (iframes == null || iframes.size() == 0) {
            return rightIFramesList;
        }
        for (IFramesBean iFramesBean : iframes) {
            // Only as many tabs as the shortest list are produced, and extra entries in longer
            // lists are dropped. For example, 3 names, 3 ids, 2 urls and 3 params give 2 tabs.
            // An entry missing tabName or iframeIdList yields no tabs.
            if (iFramesBean.getTabName() == null || iFramesBean.getIframeIdList() == null) {
                continue;
            }
            int minLen = Math.min(iFramesBean.getTabName().size(), iFramesBean.getIframeIdList().size());
            // getTabUrl and getTabParams turn null into an empty list, so a missing url or params
            // list makes minLen 0 and skips the entry instead of failing.
            minLen = Math.min(iFramesBean.getTabUrl().size(), minLen);
            minLen = Math.min(iFramesBean.getTabParams().size(), minLen);
            // Index i takes the i-th value from all four lists, so the lists must line up position
            // by position for a tab to get matching data.
            for (int i = 0; i < minLen; i++) {
                RightIFrameBean rightIFrameBean = new RightIFrameBean();
                rightIFrameBean.setTabName(iFramesBean.getTabName().get(i));
                rightIFrameBean.setIframeId(iFramesBean.getIframeIdList().get(i));
                rightIFrameBean.setTabUrl(iFramesBean.getTabUrl().get(i));
                rightIFrameBean.setTabParams(iFramesBean.getTabParams().get(i));
                rightIFramesList.add(rightIFrameBean);
            }
        }
        return rightIFramesList;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setIframes(List<IFramesBean> iframes) {
        this.iframes = iframes;
    }

    public void setOnlineUserUrl(String onlineUserUrl) {
        this.onlineUserUrl = onlineUserUrl;
    }

    /**
     * The lists are read together by index in getRightIFramesList, and key is not copied into the
     * built tabs.
     */
    public static class IFramesBean implements Serializable {

        @SerializedName("tabName")
        private List<String> tabName;
        @SerializedName("iframeIdList")
        private List<Integer> iframeIdList;
        @SerializedName("tabUrl")
        private List<String> tabUrl;
        @SerializedName("key")
        private String key;
        @SerializedName("tabParams")
        private List<TabParamsBean> tabParams;

        public List<Integer> getIframeIdList() {
            return iframeIdList;
        }


        public String getKey() {
            return key;
        }

        public List<String> getTabName() {
            return tabName;
        }

        /**
         * Returning a stored empty list keeps the length checks in getRightIFramesList free of
         * null handling.
         */
        public List<TabParamsBean> getTabParams() {
            if (tabParams == null) {
                tabParams = new ArrayList<>();
            }
            return tabParams;
        }

        public List<String> getTabUrl() {
            if (tabUrl == null) {
                tabUrl = new ArrayList<>();
            }
            return tabUrl;
        }

        public void setIframeIdList(List<Integer> iframeIdList) {
            this.iframeIdList = iframeIdList;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setTabName(List<String> tabName) {
            this.tabName = tabName;
        }

        public void setTabParams(List<TabParamsBean> tabParams) {
            this.tabParams = tabParams;
        }

        public void setTabUrl(List<String> tabUrl) {
            this.tabUrl = tabUrl;
        }
    }

    /**
     * Each field is optional. The getKeyAnd methods render each one as a query fragment for
     * getCompleteUrl.
     */
    public static class TabParamsBean implements Serializable {
        @SerializedName("fixParams")
        private String fixParams;
        @SerializedName("foreignId")
        private String foreignId;
        @SerializedName("phone")
        private String phone;
        @SerializedName("md5Key")
        private String md5Key;
        @SerializedName("anyId")
        private String anyId;
        @SerializedName("account")
        private String account;
        @SerializedName("target")
        private String target;

        public String getAccount() {
            return account;
        }

        public String getAnyId() {
            return anyId;
        }

        public String getFixParams() {
            return fixParams;
        }

        public String getForeignId() {
            return foreignId;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so an absent or blank account adds
         * nothing. Otherwise the value is appended after "&account=" as it is. The other getKeyAnd
         * methods follow the same rule.
         */
        public String getKeyAndAccount() {
            String acc = getAccount();
            return TextUtils.isEmpty(acc) ? "" : "&account=" + acc;
        }

        public String getKeyAndAnyId() {
            String anyId = getAnyId();
            return TextUtils.isEmpty(anyId) ? "" : "&anyId=" + anyId;
        }

        public String getKeyAndFixParams() {
            String fixParams = getFixParams();
            return TextUtils.isEmpty(fixParams) ? "" : "&fixParams=" + fixParams;
        }

        public String getKeyAndForeignId() {
            String foreignId = getForeignId();
            return TextUtils.isEmpty(foreignId) ? "" : "&foreignId=" + foreignId;
        }

        public String getKeyAndMd5Key() {
            String md5Key = getMd5Key();
            return TextUtils.isEmpty(md5Key) ? "" : "&md5Key=" + md5Key;
        }

        public String getKeyAndPhone() {
            String phone = getPhone();
            return TextUtils.isEmpty(phone) ? "" : "&phone=" + phone;
        }

        public String getKeyAndTarget() {
            String target = getTarget();
            return TextUtils.isEmpty(target) ? "" : "&target=" + target;
        }

        public String getMd5Key() {
            return md5Key;
        }

        public String getPhone() {
            return phone;
        }

        public String getTarget() {
            return target;
        }
    }

    /**
     * 实际使用的右侧面板数据实体类
     */
    public static class RightIFrameBean implements Serializable {

        /**
         * getRightIFramesList sets iframeId, tabName, tabUrl and tabParams but not key, so tabs
         * built there keep a null key unless setKey is called.
         */
        private String key;
        private Integer iframeId;
        private String tabName;
        private String tabUrl;
        private TabParamsBean tabParams;

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * 获取有效url
         */
        public String getCompleteUrl() {
            String url = getTabUrl();
            // A null or empty url gives "", and the parameters are then ignored entirely.
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            StringBuilder builder = new StringBuilder(getTabUrl());
            TabParamsBean params = getTabParams();
            // Parameters are appended in a fixed order as &name=value, and empty ones are skipped.
            // For example, url "u" with fixParams "a" and phone "p" gives "u?&fixParams=a&phone=p".
            // If every param is empty, the result ends with "?".
            if (params != null) {
                // The "?" is added only when params exist, so a tab without params returns its url
                // unchanged.
                builder.append("?").append(tabParams.getKeyAndFixParams());
                builder.append(tabParams.getKeyAndForeignId());
                builder.append(tabParams.getKeyAndPhone());
                builder.append(tabParams.getKeyAndMd5Key());
                builder.append(tabParams.getKeyAndAnyId());
                builder.append(tabParams.getKeyAndAccount());
                builder.append(tabParams.getKeyAndTarget());
            }
            return builder.toString();
        }

        public Integer getIframeId() {
            return iframeId;
        }

        public String getKey() {
            return key;
        }

        public String getTabName() {
            return tabName;
        }

        public TabParamsBean getTabParams() {
            return tabParams;
        }

        public String getTabUrl() {
            return tabUrl;
        }

        public void setIframeId(Integer iframeId) {
            this.iframeId = iframeId;
        }

        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        public void setTabParams(TabParamsBean tabParams) {
            this.tabParams = tabParams;
        }

        public void setTabUrl(String tabUrl) {
            this.tabUrl = tabUrl;
        }
    }

}
