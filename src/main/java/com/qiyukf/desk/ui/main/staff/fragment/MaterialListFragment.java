/*
 * Shows one kind of sendable card material in a paged, scrollable list and sends the chosen card
 * into a chat session. The kind is fixed by a nested subclass or by the "arg_type" argument, and
 * selects which ChatApi request loadData makes. The session id comes from the arguments and is
 * later replaced by the hosting tab's tag. The first page loads the first time the tab becomes
 * current, and each later page loads when the list is scrolled to its bottom. Every response is
 * merged into the shared items list, and the page, loading and hasMore fields keep the requests in
 * order.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.network.ChatApi;

import app.http.HttpCallback;

import app.model3.CardItem;

import app.model3.PagedList;

import adapter.ChatCardAdapter;

import app.message.card.CardMessageSender;

import com.qiyukf.logmodule.Logger;

import util2.ToastUtil;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.pager.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class MaterialListFragment extends TabFragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private ChatCardAdapter adapter;
    /**
     * Type 1 loads service cards, 2 social cards and 3 pages; for any other value loadData makes
     * no request. The same value goes to the adapter and to the card sender.
     */
    private int type;
    private long sessionId;

    /**
     * One-based page number; it is reset by a refresh and advanced only after a non-empty page
     * arrives.
     */
    private int page = 1;
    /**
     * True from the start of a request until its callback is handled; the scroll listener checks
     * it so repeated scroll events do not start duplicate requests.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    /**
     * The adapter is built with this list, so each change here is followed by a matching notify
     * call.
     */
    private final List<CardItem> items = new ArrayList<>();

    /**
     * Each subclass fixes the type, so a tab can create it by class alone without arguments.
     */
    public static class ServiceCardFragment extends MaterialListFragment {

        @Override
        protected int getDataType() {
            return 1;
        }
    }

    public static class CardFragment extends MaterialListFragment {

        @Override
        protected int getDataType() {
            return 2;
        }
    }

    public static class LandingPageFragment extends MaterialListFragment {
        @Override
        protected int getDataType() {
            return 3;
        }
    }

    // 0 means the type is taken from the arguments
    protected int getDataType() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass type is applied first, and then a non-zero "arg_type" overrides it; for
        // example, a ServiceCardFragment given arg_type 3 ends with type 3.
        int dataType = getDataType();
        if (dataType != 0) {
            this.type = dataType;
        }

        if (getArguments() != null) {
            int argType = getArguments().getInt("arg_type", 0);
            if (argType != 0) {
                this.type = argType;
            }
            // The id defaults to 0 when missing, and sendCard refuses to send with 0.
            sessionId = getArguments().getLong("arg_session_id", 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyText = view.findViewById(R.id.empty_text);

        // The adapter created here captures type, which onCreate has already set; loadData needs
        // this adapter, so it relies on this step having run.
        initRecyclerView();
    }

    @Override
    protected void onCurrent() {
        super.onCurrent();

        // The tab tag set by the pager carries the session id and replaces the argument value each
        // time this tab becomes current.
        if (getTabData() != null && getTabData().getTag() instanceof Long) {
            sessionId = (long) getTabData().getTag();
        }

        // Marking the fragment loaded before the request means the first load runs once; later
        // visits keep the existing list.
        if (!isLoaded()) {
            setLoaded();
            loadData(true);
        }
    }

    private void initRecyclerView() {
        adapter = new ChatCardAdapter(items, type, this::sendCard);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // load the next page once the list is scrolled to the bottom
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once nothing is left below, which happens again
                // on every scroll event at the bottom, so the flags decide whether a request
                // starts.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!loading && hasMore) {
                        loadData(false);
                    }
                }
            }
        });
    }

    private void showProgress(boolean show) {
        if (progressBar == null) {
            return;
        }

        // The spinner shows only while the list is empty, so loading a later page never hides rows
        // behind it.
        progressBar.setVisibility(show && items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void updateEmptyView() {
        if (emptyLayout == null) {
            return;
        }

        boolean isEmpty = items.isEmpty();
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        if (isEmpty) {
            if (emptyText != null) {
                emptyText.setText("暂无数据");
            }
        }
    }

    private void loadData(boolean isRefresh) {
        // A refresh clears the list and notifies the adapter before the request, so old rows are
        // not shown next to the new first page.
        if (isRefresh) {
            page = 1;
            hasMore = true;
            items.clear();
            adapter.notifyDataSetChanged();
        }
        if (!hasMore) {
            return;
        }

        loading = true;
        if (isRefresh) {
            showProgress(true);
        }

        switch (type) {
            case 1:
                loadServiceCards();
                break;
            case 2:
                loadSocialCards();
                break;
            case 3:
                loadPages();
                break;
        }
    }

    private void loadPages() {
        // Each request asks for 20 items of the current page for the current session.
        ChatApi.getXhsMaterialPage(page, 20, sessionId, new HttpCallback<PagedList>() {
            @Override
            public void onResult(int code, PagedList pagedList) {
                // When canContinue() is false, the response is dropped without touching views or
                // state.
                if (!canContinue()) {
                    return;
                }
                if (code == 200) {
                    onLoadSuccess(pagedList);
                } else {
                    Logger.error("XhsMaterialListFragment", "loadPages failed, code: " + code);
                    onLoadFailed();
                }
            }
        });
    }

    private void loadServiceCards() {
        ChatApi.getXhsServiceMaterials(page, 20, sessionId, new HttpCallback<PagedList>() {
            @Override
            public void onResult(int code, PagedList pagedList) {
                if (!canContinue()) {
                    return;
                }
                if (code == 200) {
                    onLoadSuccess(pagedList);
                } else {
                    Logger.error("XhsMaterialListFragment", "loadServiceCards failed, code: " + code);
                    onLoadFailed();
                }
            }
        });
    }

    private void loadSocialCards() {
        ChatApi.getXhsSocialCardMaterials(page, 20, sessionId, new HttpCallback<PagedList>() {
            @Override
            public void onResult(int code, PagedList pagedList) {
                if (!canContinue()) {
                    return;
                }
                if (code == 200) {
                    onLoadSuccess(pagedList);
                } else {
                    Logger.error("XhsMaterialListFragment", "loadSocialCards failed, code: " + code);
                    onLoadFailed();
                }
            }
        });
    }

    private void onLoadFailed() {
        showProgress(false);
        loading = false;
        updateEmptyView();

        // When rows are already shown, a failed page is silent. Page and hasMore stay as they
        // were, so scrolling to the bottom asks for the same page again.
        if (items.isEmpty()) {
            ToastUtil.showShort("加载失败，请稍后重试");
        }
    }

    private void onLoadSuccess(PagedList pagedList) {
        showProgress(false);
        loading = false;

        // A null or empty response ends paging, because hasMore becomes false.
        List<CardItem> cards = pagedList != null ? pagedList.getList() : null;
        if (cards != null && !cards.isEmpty()) {
            int oldSize = items.size();
            items.addAll(cards);
            // The new rows are inserted after the old ones. For example, with 20 rows and 20 new
            // cards, positions 20 to 39 are inserted and page moves from 2 to 3.
            adapter.notifyItemRangeInserted(oldSize, cards.size());
            page++;
            // Whether more pages remain is decided by the PagedList from the page size 20 and the
            // number of cards received.
            hasMore = pagedList.hasMore(20, cards.size());
        } else {
            hasMore = false;
        }
        updateEmptyView();
    }

    private void sendCard(CardItem card) {
        // An id of 0 means no session is known, so the user sees a message and nothing is sent.
        if (sessionId == 0) {
            ToastUtil.showShort("会话信息异常，无法发送");
            return;
        }

        CardMessageSender.sendCardMessage(sessionId, type, card);
    }
}
