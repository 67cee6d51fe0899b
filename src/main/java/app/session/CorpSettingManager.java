/*
 * Keeps one corporation's settings in memory: its permission set, whether it is a platform
 * corporation, the staff language, the iframe tab configuration and tab order, and the iframe
 * appId and token. init records the cache key, restores the saved permission entry from PrefsStore
 * at once, then starts three asynchronous requests whose callbacks overwrite these fields and
 * write fresh results back to PrefsStore. Until a response arrives, getters return the restored
 * values or built-in defaults. Tab order is loaded lazily from PrefsStore and saved again whenever
 * setTabOrder replaces it. reset clears the corporation state so init can run again with another
 * key.
 */
package app.session;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.BaseCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.qiyukfapi.CorpPermission;
import com.qiyukf.rpcinterface.response.qiyukfapi.FreeTimeAndPermissionEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.IFrameInfoResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.IFrameTokenResponse;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.qiyukf.logmodule.Logger;
import app.error.ErrorHandler;
import app.session2.PrefsStore;
import retrofit2.Call;
import retrofit2.Response;

public class CorpSettingManager {

    /**
     * Stays false until a permission entry is parsed from the store or the network.
     */
    private boolean platformCorp = false;

    /**
     * Lower-cased language code, or "" when none was found or it could not be read.
     */
    private String staffLanguage = "";

    /**
     * Null until a permission entry is loaded; getPermission substitutes a default object in that
     * case.
     */
    private CorpPermission permission;

    /**
     * 最近一次获取到的 iframe 页签配置 JSON
     */
    private String resultJson;

    /**
     * Empty means no order is loaded yet; getIFrameOrderIdList fills it from the store on first use.
     */
    private final List<String> orderedTabs = new ArrayList<>();

    /**
     * PrefsStore key for the cached iframe data, permission entry and tab order; set by init and
     * blanked by reset. Callbacks read this field when they run, not when they are enqueued.
     */
    private String cacheKey;

    /**
     * Parsed iframe configuration from the latest response, or from the stored copy when the
     * request fails.
     */
    private IFrameInfoResponse iFrameInfo;

    /**
     * Filled by fetchIFrameToken with the response token, or with its secret when the token is
     * empty; null before the first successful response.
     */
    private String token;

    /**
     * Filled by fetchIFrameToken; null before the first successful response.
     */
    private String appId;

    /**
     * Reads the platform flag from any of the places findPlatformCorpElement checks. A missing or
     * JSON-null value, or a value that cannot be read, gives false.
     */
    private boolean parsePlatformCorp(JsonObject json) {
        JsonElement isPlatformCorpElement = findPlatformCorpElement(json);
        if (isPlatformCorpElement == null || isPlatformCorpElement.isJsonNull()) {
            return false;
        }
        try {
            // 兼容 boolean、数字(非 0 为 true)、字符串(空串或 "0" 为 false，其余为 true)
            if (isPlatformCorpElement.getAsJsonPrimitive().isBoolean()) {
                return isPlatformCorpElement.getAsBoolean();
            } else if (isPlatformCorpElement.getAsJsonPrimitive().isNumber()) {
                return isPlatformCorpElement.getAsInt() != 0;
            } else {
                String v = isPlatformCorpElement.getAsString();
                if (TextUtils.equals(v, "true")) {
                    return true;
                }
                return !TextUtils.isEmpty(v) && !"0".equals(v);
            }
        } catch (Exception e) {
            Logger.error("CorpSettingManager", "parse isPlatformCorp error", e);
            return false;
        }
    }

    /**
     * Reads the language from the places findLangElement checks. A missing, null or empty value,
     * or a value that is not a primitive, gives "".
     */
    private String parseStaffLanguage(JsonObject json) {
        JsonElement langElement = findLangElement(json);
        if (langElement == null || langElement.isJsonNull()) {
            return "";
        }
        try {
            // Lower-casing with Locale.ROOT keeps the result the same whatever the device locale
            // is.
            String langValue = langElement.getAsString();
            // 转小写
            return TextUtils.isEmpty(langValue) ? "" : langValue.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            Logger.error("CorpSettingManager", "parse staff language error", e);
            return "";
        }
    }

    /**
     * Returns the first match in a fixed priority order. Because has is true for a member holding
     * JSON null, a top-level null stops the search and the flag becomes false, even if a nested
     * node has a value.
     */
    private JsonElement findPlatformCorpElement(JsonObject json) {
        if (json == null) {
            return null;
        }
        // 1) 顶层直接包含
        if (json.has("isPlatformCorp")) {
            return json.get("isPlatformCorp");
        }
        // 2) 顶层的 corpSetting 下包含
        JsonElement corpSettingEl = json.get("corpSetting");
        if (corpSettingEl != null && corpSettingEl.isJsonObject() && corpSettingEl.getAsJsonObject().has("isPlatformCorp")) {
            return corpSettingEl.getAsJsonObject().get("isPlatformCorp");
        }
        // 3) setting 节点下的 corpSetting 包含
        JsonElement settingEl = json.get("setting");
        if (settingEl != null && settingEl.isJsonObject()) {
            JsonObject settingObj = settingEl.getAsJsonObject();
            JsonElement settingCorpEl = settingObj.get("corpSetting");
            if (settingCorpEl != null && settingCorpEl.isJsonObject() && settingCorpEl.getAsJsonObject().has("isPlatformCorp")) {
                return settingCorpEl.getAsJsonObject().get("isPlatformCorp");
            }
        }
        // 4) merchantInfo 节点包含
        JsonElement merchantInfoEl = json.get("merchantInfo");
        if (merchantInfoEl != null && merchantInfoEl.isJsonObject() && merchantInfoEl.getAsJsonObject().has("isPlatformCorp")) {
            return merchantInfoEl.getAsJsonObject().get("isPlatformCorp");
        }
        return null;
    }

    /**
     * Searches the same four places, in the same priority order, as findPlatformCorpElement, this
     * time for "lang".
     */
    private JsonElement findLangElement(JsonObject json) {
        if (json == null) {
            return null;
        }

        if (json.has("lang")) {
            return json.get("lang");
        }

        JsonElement corpSettingEl = json.get("corpSetting");
        if (corpSettingEl != null && corpSettingEl.isJsonObject() && corpSettingEl.getAsJsonObject().has("lang")) {
            return corpSettingEl.getAsJsonObject().get("lang");
        }

        JsonElement settingEl = json.get("setting");
        if (settingEl != null && settingEl.isJsonObject()) {
            JsonObject settingObj = settingEl.getAsJsonObject();
            JsonElement settingCorpEl = settingObj.get("corpSetting");
            if (settingCorpEl != null && settingCorpEl.isJsonObject() && settingCorpEl.getAsJsonObject().has("lang")) {
                return settingCorpEl.getAsJsonObject().get("lang");
            }
        }

        JsonElement merchantInfoEl = json.get("merchantInfo");
        if (merchantInfoEl != null && merchantInfoEl.isJsonObject() && merchantInfoEl.getAsJsonObject().has("lang")) {
            return merchantInfoEl.getAsJsonObject().get("lang");
        }
        return null;
    }

    private void fetchIFrameData() {
        // The stored copy is read before the request and captured by the callback, so it is the
        // fallback when the network fails.
        String cachedResult = PrefsStore.getIframeData(cacheKey);
        BaseCallback<QiyukfApiBase<JsonObject>> iFrameCallback =
                new BaseCallback<QiyukfApiBase<JsonObject>>() {
                    @Override
                    public void onFailure(Call<QiyukfApiBase<JsonObject>> call, Throwable t) {
                        super.onFailure(call, t);
                        if (!TextUtils.isEmpty(cachedResult)) {
                            iFrameInfo = new Gson().fromJson(cachedResult, IFrameInfoResponse.class);
                        }
                    }

                    @Override
                    public void onResponse(Call<QiyukfApiBase<JsonObject>> call, Response<QiyukfApiBase<JsonObject>> response) {
                        super.onResponse(call, response);
                        // A result is used only when the HTTP call succeeded and the body carries
                        // a non-null result; any other case falls through to the error branch and
                        // the cached copy.
                        if (response != null && response.body() != null && response.body().getResult() != null && response.isSuccessful()) {
                            resultJson = response.body().getResult().toString();
                            iFrameInfo = new Gson().fromJson(response.body().getResult().toString(), IFrameInfoResponse.class);
                            if (!resultJson.equals(cachedResult)) {
                                // The data is written back only when it differs from the stored
                                // copy. The page order for this key is reset to the server default
                                // at the same time, replacing any saved custom order.
                                PrefsStore.setIframeData(cacheKey, resultJson);
                                // 存放默认排序
                                PrefsStore.setIframePageOrder(AccountSession.getCorpId(), cacheKey, iFrameInfo.getDefaultOrder());
                            } else if (!TextUtils.isEmpty(cachedResult)) {
                                iFrameInfo = new Gson().fromJson(cachedResult, IFrameInfoResponse.class);
                            }
                        } else {
                            ErrorHandler.handleCode(response.code());
                            if (cachedResult != null) {
                                iFrameInfo = new Gson().fromJson(cachedResult, IFrameInfoResponse.class);
                            }
                        }
                    }
                };

        int corpId = AccountSession.getStaff().getCorpSer().getCorpId();
        RPCApiFactory.create(QiyukfApi.class).getIFrameDataApi(corpId, PrefsStore.getTokenValue()).enqueue(iFrameCallback);
    }


    /**
     * Loads the permission entry. The result is parsed twice: once into FreeTimeAndPermissionEntry
     * for the permission set, and once as raw JSON for the platform flag and language. The raw
     * JSON is then stored so loadCachedSettings can rebuild the same three fields on the next
     * init. On failure the previous values are kept.
     */
    private void fetchPermission() {
        BaseCallback<QiyukfApiBase<JsonObject>> getCorpPermissionCallBack = new BaseCallback<QiyukfApiBase<JsonObject>>() {
            @Override
            public void onFailure(Call<QiyukfApiBase<JsonObject>> call, Throwable t) {
                super.onFailure(call, t);
                Logger.warn("CorpSettingManager", "获取企业权限错误", t);
            }

            @Override
            public void onResponse(Call<QiyukfApiBase<JsonObject>> call, Response<QiyukfApiBase<JsonObject>> response) {
                super.onResponse(call, response);
                if (response != null && response.body() != null && response.body().getResult() != null) {
                    FreeTimeAndPermissionEntry permissionEntry = new Gson().fromJson(response.body().getResult(), FreeTimeAndPermissionEntry.class);
                    permission = permissionEntry.getPermissionJson();
                    platformCorp = parsePlatformCorp(response.body().getResult());
                    staffLanguage = parseStaffLanguage(response.body().getResult());
                    PrefsStore.setFreeAndCorpPermissionEntry(cacheKey, response.body().getResult().toString());
                } else {
                    Logger.info("CorpSettingManager", "获取企业权限失败" + response);
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getFreeTimeAndPermissionReturnStr(PrefsStore.getTokenValue()).enqueue(getCorpPermissionCallBack);
    }

    /**
     * Fetches the iframe appId and token. A failed or empty response leaves both fields as they
     * were.
     */
    private void fetchIFrameToken() {
        BaseCallback<QiyukfApiBase<IFrameTokenResponse>> getIFrameToken = new BaseCallback<QiyukfApiBase<IFrameTokenResponse>>() {
            @Override
            public void onFailure(Call<QiyukfApiBase<IFrameTokenResponse>> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<QiyukfApiBase<IFrameTokenResponse>> call, Response<QiyukfApiBase<IFrameTokenResponse>> response) {
                super.onResponse(call, response);
                if (response != null && response.body() != null && response.body().getResult() != null && response.isSuccessful()) {
                    IFrameTokenResponse entry = response.body().getResult();
                    appId = entry.getAppid();
                    token = !TextUtils.isEmpty(entry.getToken()) ? entry.getToken() : entry.getSecret();
                } else {
                    ErrorHandler.handleCode(response.code());
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getIFrameTokenApi(1, PrefsStore.getTokenValue()).enqueue(getIFrameToken);
    }

    /**
     * cacheKey must be set first, because the cache load and every callback read it. The cached
     * settings are restored synchronously before the requests start, so getters have usable values
     * while the requests are in flight.
     */
    public void init(String cacheKey) {
        this.cacheKey = cacheKey;
        loadCachedSettings();
        fetchPermission();
        fetchIFrameData();
        fetchIFrameToken();
    }

    /**
     * With nothing stored under cacheKey, the permission, flag and language fields are left
     * unchanged.
     */
    private void loadCachedSettings() {
        if (!TextUtils.isEmpty(PrefsStore.getFreeAndCorpPermissionEntry(cacheKey))) {
            String json = PrefsStore.getFreeAndCorpPermissionEntry(cacheKey);
            FreeTimeAndPermissionEntry entry = new Gson().fromJson(json, FreeTimeAndPermissionEntry.class);
            permission = entry.getPermissionJson();
            JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
            platformCorp = parsePlatformCorp(jsonObject);
            staffLanguage = parseStaffLanguage(jsonObject);
        }
    }

    public boolean isPlatformCorp() {
        return platformCorp;
    }

    public void reset() {
        cacheKey = "";
        permission = null;
        platformCorp = false;
        staffLanguage = "";
        iFrameInfo = null;
        resultJson = "";
        orderedTabs.clear();
    }

    /**
     * Replaces the in-memory order and saves it as a comma-joined string with a trailing comma.
     * For example, ["3","1"] becomes "3,1,". Reading it back with split(",") drops the trailing
     * empty piece and gives ["3","1"] again.
     */
    public void setTabOrder(List<String> order) {
        orderedTabs.clear();
        orderedTabs.addAll(order);

        StringBuilder orderStr = new StringBuilder();
        for (String i : orderedTabs) {
            orderStr.append(i)
                    .append(",");
        }
        PrefsStore.setIframePageOrder(AccountSession.getCorpId(), AccountSession.getAccount(), orderStr.toString());
    }

    /**
     * When nothing has been loaded, it builds a default permission set with four flags set to 1
     * and stores it in the field. Later calls return that same object until a fetched entry
     * replaces it.
     */
    public CorpPermission getPermission() {
        if (permission == null) {
            permission = new CorpPermission();
            permission.BACKCALL = 1;
            permission.OUTCALL_TASK = 1;
            permission.SESSION_MARK_MESSAGE_READ = 1;
            permission.START_OFFLINE_SESSION = 1;
        }
        return permission;
    }


    public String getAppId() {
        return appId;
    }


    /**
     * Never returns null; an empty response object stands in until data arrives.
     */
    public IFrameInfoResponse getIFrameInfo() {
        if (iFrameInfo == null) {
            iFrameInfo = new IFrameInfoResponse();
        }
        return iFrameInfo;
    }

    /**
     * Looks up a tab name by matching the numeric id against each iframe entry. A non-numeric id
     * is logged, and both that case and a missing entry return "".
     */
    public String getTabName(String id) {
        if (iFrameInfo == null) {
            return "";
        }
        try {
            for (IFrameInfoResponse.RightIFrameBean item : iFrameInfo.getRightIFramesList()) {
                if (Integer.parseInt(id) == item.getIframeId()) {
                    return item.getTabName();
                }
            }
        } catch (NumberFormatException e) {
            Logger.error("IFrameInfoResponse", "getIdForTabName is exception id: " + id, e);
        }
        return "";
    }

    /**
     * When orderedTabs is empty it loads the saved order for this corporation and key. If nothing
     * is saved, it returns a new list split from the server default order without storing it, so
     * orderedTabs stays empty and the next call checks the store again. For example, a default of
     * "2,5" gives ["2","5"]. Otherwise it returns the live orderedTabs list itself.
     */
    public List<String> getIFrameOrderIdList() {
        if (orderedTabs.size() == 0) {
            String defaultOrder = PrefsStore.getIframePageOrder(AccountSession.getCorpId(), cacheKey);
            if (TextUtils.isEmpty(defaultOrder)) {
                return Arrays.asList(getIFrameInfo().getDefaultOrder().split(","));
            } else {
                orderedTabs.addAll(Arrays.asList(defaultOrder.split(",")));
            }
        }
        return orderedTabs;
    }

    public String getToken() {
        return token;
    }

    public String getStaffLanguage() {
        return staffLanguage;
    }
}
