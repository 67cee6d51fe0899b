/*
 * Loads lists of transfer targets (staff, groups, related and associated users, third-platform
 * corps, departments and staff) from the server and turns each into TargetItem lists sorted by
 * name. Each fetch method first sets its cached list to null, then enqueues an asynchronous
 * request. On reply it builds the list and passes it, with a status code, to the optional
 * callback. A failed request hands back -1 and usually a null list.
 */
package app.transmit;

import app.chat.network.ChatApi;
import app.http.HttpCallback;
import app.model3.StaffAccount;
import app.model3.StaffGroup;
import app.session2.PrefsStore;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.BaseCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.worksheet.AssociatedUserItemEntry;
import com.qiyukf.rpcinterface.response.worksheet.RelatedUserItemEntry;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.error.ErrorHandler;

import com.qiyukf.logmodule.Logger;

import app.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TargetFetcher {

    /**
     * Each list stays null from the start of its fetch until a good reply has been parsed.
     */
    private ArrayList<TargetItem> associatedList;
    private ArrayList<TargetItem> relatedList;
    private ArrayList<TargetItem> userList;
    private ArrayList<TargetItem> groupList;
    private ArrayList<TargetItem> corpList;
    private ArrayList<TargetItem> departmentList;
    private ArrayList<TargetItem> staffList;

    /**
     * Builds a fresh list rather than appending, so repeated fetches never duplicate items.
     * Sorting uses TargetItem.compareTo, which orders by name.
     */
    private void setRelatedUsers(List<RelatedUserItemEntry> entryList) {
        this.relatedList = new ArrayList<>();
        for (RelatedUserItemEntry entry : entryList) {
            TargetItem item = new TargetItem(false, entry.getId(), entry.getRealname(), entry.getPinyin());
            relatedList.add(item);
        }
        Collections.sort(relatedList);
    }

    private void setUsers(List<StaffGroup> entryList) {
        this.userList = new ArrayList<>();
        for (StaffGroup entry : entryList) {
            TargetItem item = new TargetItem(false, entry.getId(), entry.getName(), entry.getPinyin());
            userList.add(item);
        }
        Collections.sort(userList);
    }

    /**
     * Shared reply path for fetchUsers. Only code 200 rebuilds userList; any other code goes to
     * ErrorHandler, and the callback receives the list that fetchUsers nulled.
     */
    private void onUsersFetched(HttpCallback<ArrayList<TargetItem>> callback, int code, List<StaffGroup> items) {
        if (code == 200) {
            setUsers(items);
        } else {
            ErrorHandler.handle(code);
        }

        if (callback != null) {
            callback.onResult(code, userList);
        }
    }

    /**
     * Same flow as onUsersFetched, but for groupList, fed by fetchGroups.
     */
    private void onGroupsFetched(HttpCallback<ArrayList<TargetItem>> callback, int code, List<StaffAccount> items) {
        if (code == 200) {
            setGroups(items);
        } else {
            ErrorHandler.handle(code);
        }

        if (callback != null) {
            callback.onResult(code, groupList);
        }
    }

    private void setGroups(List<StaffAccount> entryList) {
        this.groupList = new ArrayList<>();
        for (StaffAccount entry : entryList) {
            TargetItem item = new TargetItem(false, entry.getId(), entry.getRealname(), entry.getPinyin());
            groupList.add(item);
        }
        Collections.sort(groupList);
    }

    /**
     * The numeric id is only the entry's position in the server list before sorting, for example
     * 0, 1, 2. The server id is kept as strId.
     */
    private void setCorps(List<AssociatedUserItemEntry> entryList) {
        this.corpList = new ArrayList<>();
        int count = 0;
        for (AssociatedUserItemEntry entry : entryList) {
            TargetItem item = new TargetItem(false, count++, entry.getThirdPlatformCorpFullName(), entry.getThirdPlatformCorpFullNamePinyin());
            item.setStrId(entry.getId());
            corpList.add(item);
        }
        Collections.sort(corpList);
    }

    private void setStaffs(List<AssociatedUserItemEntry> entryList) {
        this.staffList = new ArrayList<>();
        for (AssociatedUserItemEntry entry : entryList) {
            // The string id must parse as a long, or Long.parseLong throws NumberFormatException
            // out of the reply handler.
            TargetItem item = new TargetItem(false, Long.parseLong(entry.getId()), entry.getStaffRealName(), entry.getPinyin());
            item.setStrId(entry.getId());
            staffList.add(item);
        }
        Collections.sort(staffList);
    }

    // Leaf departments are collected; nodes with children are walked recursively
    private void collectDepartments(JSONObject node) {
        // departmentList must already be non-null, which fetchDepartments ensures before walking.
        // Recursion goes as deep as the department tree.
        if (node == null) {
            return;
        }
        JSONArray departments = node.getJSONArray("childrenThirdPlatformDepartmentList");
        if (departments == null) {
            // A leaf uses its groupId as id and its path as the name. The sort key is that path
            // turned into upper-case pinyin.
            TargetItem item = new TargetItem(false, node.getLong("groupId"), node.getString("path"), PinyinUtils.toPinyin(node.getString("path")).toUpperCase());
            this.departmentList.add(item);
        } else {
            for (int i = 0; i < departments.size(); i++) {
                this.collectDepartments(departments.getJSONObject(i));
            }
        }
    }

    private void setAssociatedUsers(List<AssociatedUserItemEntry> entryList) {
        this.associatedList = new ArrayList<>();
        // Numbered by position before sorting, as with corps, with the server id stored as strId.
        int count = 0;
        for (AssociatedUserItemEntry entry : entryList) {
            TargetItem item = new TargetItem(false, count++, entry.getName(), entry.getPinyin());
            item.setStrId(entry.getId());
            associatedList.add(item);
        }
        Collections.sort(associatedList);
    }

    /**
     * Reloads users and groups (the latter with id 0) without a callback, so results only land in
     * userList and groupList.
     */
    public void refresh() {
        fetchUsers(null);
        fetchGroups(null, 0);
    }

    /**
     * Requests with the fixed arguments 1000, 0 and an empty string, plus the stored token.
     */
    public void fetchAssociatedUsers(final HttpCallback<ArrayList<TargetItem>> callback) {
        associatedList = null;
        BaseCallback<QiyukfApiBase<List<AssociatedUserItemEntry>>> base = new BaseCallback<QiyukfApiBase<List<AssociatedUserItemEntry>>>() {

            @Override
            public void onFailure(Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> call, Throwable t) {
                super.onFailure(call, t);
                Logger.error("TransmitTargetFetcher", "获取企业权限错误", t);
                if (callback != null) {
                    // associatedList was cleared at the start of this fetch, so the callback
                    // normally gets null here.
                    callback.onResult(-1, associatedList);
                }
            }

            @Override
            public void onResponse(Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> call, Response<QiyukfApiBase<List<AssociatedUserItemEntry>>> response) {
                super.onResponse(call, response);
                // A reply without a body or result leaves associatedList null and reports the HTTP
                // code to ErrorHandler. The callback still gets that code.
                if (response != null && response.body() != null && response.body().getResult() != null) {
                    setAssociatedUsers(response.body().getResult());
                } else {
                    ErrorHandler.handle(response.code());
                }

                if (callback != null) {
                    callback.onResult(response.code(), associatedList);
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class).selectAssociatedUserApi(1000, 0, "", PrefsStore.getTokenValue()).enqueue(base);
    }

    public void fetchRelatedUsers(final HttpCallback<ArrayList<TargetItem>> callback) {
        // Same flow as fetchAssociatedUsers, with the fixed arguments 1000 and 0 plus the token.
        relatedList = null;
        BaseCallback<QiyukfApiBase<List<RelatedUserItemEntry>>> base = new BaseCallback<QiyukfApiBase<List<RelatedUserItemEntry>>>() {

            @Override
            public void onFailure(Call<QiyukfApiBase<List<RelatedUserItemEntry>>> call, Throwable t) {
                super.onFailure(call, t);
                Logger.error("TransmitTargetFetcher", "获取企业权限错误", t);
                if (callback != null) {
                    callback.onResult(-1, relatedList);
                }
            }

            @Override
            public void onResponse(Call<QiyukfApiBase<List<RelatedUserItemEntry>>> call, Response<QiyukfApiBase<List<RelatedUserItemEntry>>> response) {
                super.onResponse(call, response);
                if (response != null && response.body() != null && response.body().getResult() != null) {
                    setRelatedUsers(response.body().getResult());
                } else {
                    ErrorHandler.handle(response.code());
                }

                if (callback != null) {
                    callback.onResult(response.code(), relatedList);
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class).selectRelatedUserApi(1000, 0, PrefsStore.getTokenValue()).enqueue(base);
    }

    public void fetchUsers(final HttpCallback<ArrayList<TargetItem>> callback) {
        userList = null;
        // ChatApi delivers a code and a list, which onUsersFetched parses and forwards.
        ChatApi.getKefuGroups((code, result) -> onUsersFetched(callback, code, result));
    }

    public void fetchCorps(final HttpCallback<ArrayList<TargetItem>> callback) {
        corpList = null;
        BaseCallback<QiyukfApiBase<List<AssociatedUserItemEntry>>> base = new BaseCallback<QiyukfApiBase<List<AssociatedUserItemEntry>>>() {
            @Override
            public void onFailure(Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> call, Throwable t) {
                super.onFailure(call, t);
                Logger.error("TransmitTargetFetcher", "获取企业权限错误", t);
                if (callback != null) {
                    callback.onResult(-1, corpList);
                }
            }

            @Override
            public void onResponse(Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> call, Response<QiyukfApiBase<List<AssociatedUserItemEntry>>> response) {
                super.onResponse(call, response);
                // Unlike most other fetches, a bad reply here is not passed to ErrorHandler.
                if (response != null && response.body() != null && response.body().getResult() != null) {
                    setCorps(response.body().getResult());
                }

                if (callback != null) {
                    // When a callback is given, the fixed entry with id -1 is added after sorting,
                    // so it sits at the end. It is added even when no corps came back. It goes
                    // into corpList itself, so the field holds it too.
                    if (corpList == null) {
                        corpList = new ArrayList<>();
                    }
                    corpList.add(new TargetItem(false, -1, "工单系统", "gongdanxitong"));
                    callback.onResult(response.code(), corpList);
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getThirdPLatFormAssociatedUserApi(PrefsStore.getTokenValue()).enqueue(base);
    }

    public void fetchGroups(HttpCallback<ArrayList<TargetItem>> callback, long id) {
        groupList = null;
        // id is passed straight to ChatApi.getSimpleKefuList; refresh passes 0.
        ChatApi.getSimpleKefuList(id, (code, result) -> onGroupsFetched(callback, code, result));
    }

    public void fetchDepartments(long corpId, final HttpCallback<ArrayList<TargetItem>> callback) {
        departmentList = null;
        BaseCallback<QiyukfApiBase<List<AssociatedUserItemEntry>>> base = new BaseCallback<QiyukfApiBase<List<AssociatedUserItemEntry>>>() {

            @Override
            public void onFailure(Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> call, Throwable t) {
                super.onFailure(call, t);
                Logger.error("TransmitTargetFetcher", "获取企业权限错误", t);
                if (callback != null) {
                    callback.onResult(-1, departmentList);
                }
            }

            @Override
            public void onResponse(Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> call, Response<QiyukfApiBase<List<AssociatedUserItemEntry>>> response) {
                super.onResponse(call, response);
                // The list is created before parsing so collectDepartments can append to it. On a
                // bad reply it stays empty rather than null.
                departmentList = new ArrayList<>();
                if (response != null && response.body() != null && response.body().getResult() != null) {
                    for (AssociatedUserItemEntry entry : response.body().getResult()) {
                        JSONArray dps = entry.getChildrenThirdPlatformDepartmentList();
                        // Entries with no children add nothing. Each child subtree is walked, and
                        // only its leaves are added.
                        if (dps == null) {
                            continue;
                        }
                        for (int i = 0; i < dps.size(); i++) {
                            collectDepartments(dps.getJSONObject(i));
                        }
                    }

                } else {
                    ErrorHandler.handle(response.code());
                }

                // Sorted once after all subtrees are collected, because collectDepartments only
                // appends.
                Collections.sort(departmentList);

                if (callback != null) {
                    callback.onResult(response.code(), departmentList);
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getThirdGroupFormAssociatedUserApi(corpId, PrefsStore.getTokenValue()).enqueue(base);
    }

    public void fetchStaffs(long corpId, final HttpCallback<ArrayList<TargetItem>> callback) {
        staffList = null;
        BaseCallback<QiyukfApiBase<List<AssociatedUserItemEntry>>> base = new BaseCallback<QiyukfApiBase<List<AssociatedUserItemEntry>>>() {

            @Override
            public void onFailure(Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> call, Throwable t) {
                super.onFailure(call, t);
                Logger.error("TransmitTargetFetcher", "获取企业权限错误", t);
                if (callback != null) {
                    callback.onResult(-1, staffList);
                }
            }

            @Override
            public void onResponse(Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> call, Response<QiyukfApiBase<List<AssociatedUserItemEntry>>> response) {
                super.onResponse(call, response);
                // A bad reply leaves staffList null and is not passed to ErrorHandler. The
                // callback still gets the HTTP code.
                if (response != null && response.body() != null && response.body().getResult() != null) {
                    setStaffs(response.body().getResult());
                }

                if (callback != null) {
                    callback.onResult(response.code(), staffList);
                }
            }
        };
        // The corp id and the stored token are the only request arguments.
        RPCApiFactory.create(QiyukfApi.class).getThirdStaffFormAssociatedUserApi(corpId, PrefsStore.getTokenValue()).enqueue(base);
    }
}
