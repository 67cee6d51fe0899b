/*
 * Lets the user pick a staff member or a group to hand the current session to, then sends that
 * transfer. onCreate reads the session id, wires two tabbed lists backed by kefuItems and
 * groupItems, and calls loadData, whose result fillList sorts into letter-headed sections with an
 * index bar. A row click, or a result returned from the search screen, goes through setSelection,
 * which records one index per list and enables the transfer button. That button opens a remark
 * dialog; onRemarkConfirmed applies the remark rule and doTransfer sends the request, closing the
 * screen on code 200.
 */
package com.qiyukf.desk.ui.chat.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.video.MeetingVideoManager;
import com.qiyukf.desk.widget.index.IndexScrollHelper;
import com.qiyukf.desk.widget.index.LetterIndexView;
import com.qiyukf.rpcinterface.rpcmodeinterface.IPinnedEntry;

import app.annotation.FieldTag;
import app.chat.network.ChatApi;
import app.model3.TransferGroup;
import app.model3.StaffMember;
import app.model3.TransferSettings;
import app.session.SessionNotifier;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;
import app.ui.holder.MemberItemHolder;
import app.ui.holder.TextItemHolder;

import app.color.ColorResolver;

import util2.NetworkUtils;
import util2.ToastUtil;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.BaseViewHolder;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@FieldTag(R.id.nim_title_tab_start)
	private TextView kefuTab;

	@FieldTag(R.id.nim_title_tabstart_view_start)
	private View kefuTabIndicator;

	@FieldTag(R.id.nim_title_tab_end)
	private TextView groupTab;

	@FieldTag(R.id.nim_title_tabend_view_end)
	private View groupTabIndicator;

	@FieldTag(R.id.nim_transfer_kefu)
	private View kefuListContainer;

	@FieldTag(R.id.nim_transfer_kefu_search)
	private View kefuSearchButton;

	@FieldTag(R.id.nim_transfer_kefu_list)
	private ListView kefuListView;

	@FieldTag(R.id.nim_transfer_kefu_index)
	private LetterIndexView kefuLetterIndex;

	@FieldTag(R.id.nim_transfer_kefu_no_data)
	private View kefuEmptyView;

	@FieldTag(R.id.nim_transfer_group)
	private View groupListContainer;

	@FieldTag(R.id.nim_transfer_group_search)
	private View groupSearchButton;

	@FieldTag(R.id.nim_transfer_group_list)
	private ListView groupListView;

	@FieldTag(R.id.nim_transfer_group_index)
	private LetterIndexView groupLetterIndex;

	@FieldTag(R.id.nim_transfer_group_no_data)
	private View groupEmptyView;

	@FieldTag(R.id.nim_transfer_retry)
	private View retryView;

	private View transferButton;

	private long sessionId;

	/**
	 * Mixed list of String section headers and entries. The same instance is handed to the adapter
	 * and to ItemTypeProvider, so in-place changes show up after notifyDataSetChanged.
	 */
	private ArrayList<Object> kefuItems = new ArrayList<>();

	private ArrayList<Object> groupItems = new ArrayList<>();

	private BaseListAdapter<Object> kefuAdapter;

	private BaseListAdapter<Object> groupAdapter;

	/**
	 * -1 means nothing is chosen in this list. A click in one list sets the other list's index to
	 * -1.
	 */
	private int selectedKefuIndex = -1;

	private int selectedGroupIndex = -1;

	/**
	 * Set from the loaded settings and checked both when the dialog is built and when it is
	 * confirmed.
	 */
	private boolean remarkRequired = false;

	private LoadingDialog loadingDialog;

	/**
	 * Cancels only a dialog that is showing, so a call before showLoading has ever run does
	 * nothing.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	/**
	 * The blocking dialog stays up until onDataLoaded dismisses it.
	 */
	private void loadData() {
		showLoading();
		ChatApi.getKefuEntry((code, settings) -> onDataLoaded(code, settings));
	}

	private void bindData(TransferSettings settings) {
		fillList(settings.getKefuList(), kefuItems, kefuListView, kefuLetterIndex, kefuAdapter, kefuEmptyView);
		fillList(settings.getGroupList(), groupItems, groupListView, groupLetterIndex, groupAdapter, groupEmptyView);
	}

	/**
	 * Headers are appended at target.size(), and sectionMap keeps that position for
	 * IndexScrollHelper to jump to. Example: sorted entries with first letters A, A, B on an empty
	 * target give [A, a1, a2, B, b1] and {A→0, B→3}. Collections.sort reorders the settings' own
	 * list in place.
	 */
	private <T extends IPinnedEntry<? super T>> void fillList(List<T> source, List<Object> target, ListView list, LetterIndexView indexView, BaseListAdapter<Object> adapter, View emptyView) {
		Map<String, Integer> sectionMap = new HashMap<>();
		if (source != null) {
			Collections.sort(source);
			// A letter header is inserted before the first entry of each section
			for (T item : source) {
				String section = item.getFirstLetter();
				if (!sectionMap.containsKey(section)) {
					sectionMap.put(section, target.size());
					target.add(section);
				}
				target.add(item);
			}
		}
		List<String> sectionList = new ArrayList<>(sectionMap.keySet());
		// HashMap key order is unspecified, so the letters are sorted before being shown on the
		// index bar.
		Collections.sort(sectionList);
		String[] letters = sectionList.toArray(new String[sectionMap.size()]);
		IndexScrollHelper indexScrollHelper = new IndexScrollHelper(list, indexView, sectionMap);
		indexView.setLetters(letters);
		indexView.setNormalColor(ColorResolver.getColor(this, R.color.g3));
		indexScrollHelper.bind();
		adapter.notifyDataSetChanged();
		// The empty view is only ever made visible here, never hidden.
		if (adapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void onDataLoaded(int code, TransferSettings settings) {
		// The request may complete after the screen has closed; returning early keeps the views
		// from being touched.
		if (isDestroyedCompat()) {
			return;
		}
		dismissLoading();
		if (code == 200 && settings != null) {
			bindData(settings);
			// Any nonzero value makes a remark mandatory.
			remarkRequired = settings.getTransferRemarkRequired() != 0;
			retryView.setVisibility(View.GONE);
		} else {
			retryView.setVisibility(View.VISIBLE);
		}
	}

	private void onRemarkConfirmed(TextView editText, int which) {
		// Only which == 0 goes on; any other value does nothing. The text is trimmed, so a remark
		// of only spaces counts as empty when one is required.
		if (which == 0) {
			String reason = editText.getText().toString().trim();
			if (remarkRequired && TextUtils.isEmpty(reason)) {
				ToastUtil.showShort("\u8bf7\u8f93\u5165\u5907\u6ce8");
			} else {
				doTransfer(reason);
			}
		}
	}

	/**
	 * -1 clears that list's highlight. The button is enabled on every call and is not disabled
	 * again anywhere here.
	 */
	private void setSelection(int kefuIndex, int groupIndex) {
		selectedKefuIndex = kefuIndex;
		selectedGroupIndex = groupIndex;
		kefuAdapter.setSelectedIndex(kefuIndex);
		groupAdapter.setSelectedIndex(selectedGroupIndex);
		kefuAdapter.notifyDataSetChanged();
		groupAdapter.notifyDataSetChanged();
		transferButton.setEnabled(true);
	}

	/**
	 * String items are section headers: they use TextItemHolder and report themselves as not
	 * enabled. All other items use MemberItemHolder, which gives two view types.
	 */
	private static class ItemTypeProvider implements ViewHolderProvider {
		private List items;

		public ItemTypeProvider(List items) {
			this.items = items;
		}

		@Override
		public Class<? extends BaseViewHolder> getViewHolderClass(int position) {
			return items.get(position) instanceof String ? TextItemHolder.class : MemberItemHolder.class;
		}

		@Override
		public boolean isEnabled(int position) {
			return !(items.get(position) instanceof String);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}

	/**
	 * The dialog is created once and reused. Because it cannot be cancelled, it stays up until
	 * dismissLoading runs.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(getString(R.string.nim_loading));
		}
		loadingDialog.show();
	}

	/**
	 * onCreate reads the id back under the same key and finishes when it is missing or ≤ 0.
	 */
	public static void start(Context context, long sessionId) {
		Intent intent = new Intent(context, TransferActivity.class);
		intent.putExtra("extra_session_id", sessionId);
		context.startActivity(intent);
	}

	private void switchTab(boolean kefuSelected) {
		// Returns early when the requested tab is already selected. Otherwise it flips the
		// selected state of both tabs and their indicators and shows exactly one list container.
		if (kefuSelected && kefuTab.isSelected() || !kefuSelected && !kefuTab.isSelected()) {
			return;
		}
		kefuTab.setSelected(kefuSelected);
		kefuTabIndicator.setSelected(kefuSelected);
		groupTab.setSelected(!kefuSelected);
		groupTabIndicator.setSelected(!kefuSelected);
		kefuListContainer.setVisibility(kefuSelected ? View.VISIBLE : View.GONE);
		groupListContainer.setVisibility(kefuSelected ? View.GONE : View.VISIBLE);
	}

	private void doTransfer(String reason) {
		// Stops if there is no network, or if a video call is busy on this same session.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtil.showShort("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			return;
		}
		if (MeetingVideoManager.getInstance().isBusy() && sessionId == MeetingVideoManager.getInstance().getMeetingInfo().getSessionId()) {
			ToastUtil.showShort("\u89c6\u9891\u901a\u8bdd\u4e2d\uff0c\u65e0\u6cd5\u8f6c\u63a5");
			return;
		}
		showLoading();
		int transmitType;
		long targetStaffId = 0;
		long targetGroupId = 0;
		// A kefu index above 0 picks a staff member with transmit type 2 and leaves the group id
		// at 0. Otherwise the group at selectedGroupIndex is used with type 1. Example: clicking
		// kefu row 3 calls setSelection(3, -1), which sends the staff id of kefuItems[3].
		if (selectedKefuIndex > 0) {
			StaffMember staffMember = (StaffMember) kefuItems.get(selectedKefuIndex);
			targetStaffId = staffMember.getId();
			transmitType = 2;
		} else {
			TransferGroup group = (TransferGroup) groupItems.get(selectedGroupIndex);
			targetGroupId = group.getId();
			transmitType = 1;
		}
		SessionNotifier.getInstance().sendTransfer(sessionId, transmitType, targetStaffId, targetGroupId, reason, new RequestCallbackWrapper<Void>() {
			@Override
			public void onResult(int code, Void result, Throwable exception) {
				if (isDestroyedCompat()) {
					return;
				}
				dismissLoading();
				if (code == 200) {
					finish();
				} else {
					ToastUtil.showShort("\u8f6c\u63a5\u5931\u8d25");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches both search launches in onClick. An extra_type of 0 means the
		// kefu list, as passed there, and anything else means the group list. The returned index
		// is bounds-checked before it scrolls and selects.
		if (resultCode == RESULT_OK && data != null) {
			int selectedIndex;
			switch (requestCode) {
				case 1:
					int type = data.getIntExtra("extra_type", 0);
					selectedIndex = data.getIntExtra("extra_index", -1);
					if (type == 0) {
						if (selectedIndex >= 0 && selectedIndex < kefuItems.size()) {
							kefuListView.setSelection(selectedIndex);
							setSelection(selectedIndex, -1);
						}
					} else {
						if (selectedIndex >= 0 && selectedIndex < groupItems.size()) {
							groupListView.setSelection(selectedIndex);
							setSelection(-1, selectedIndex);
						}
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == transferButton) {
			// A fresh dialog view is inflated on every click, and its reason field is captured for
			// the confirm callback.
			View view = LayoutInflater.from(this).inflate(R.layout.nim_transfer_dialog, null);
			final TextView reasonText = (TextView) view.findViewById(R.id.nim_confirm_reason);
			if (remarkRequired) {
				reasonText.setHint("\uff08\u5fc5\u586b\uff09\u8bf7\u7b80\u8981\u6982\u62ec\u5ba2\u6237\u95ee\u9898");
			}
			DialogUtils.createCustomViewDialog(this, "\u5907\u6ce8", view, "\u786e\u5b9a", "\u53d6\u6d88", true, which -> onRemarkConfirmed(reasonText, which));
		} else if (v == kefuTab) {
			switchTab(true);
		} else if (v == groupTab) {
			switchTab(false);
		} else if (v == kefuSearchButton) {
			// The search screen receives the whole mixed list, headers included, so the indexes it
			// returns line up with kefuItems and groupItems.
			SearchActivity.start(this, 0, kefuItems, 1);
		} else if (v == groupSearchButton) {
			SearchActivity.start(this, 1, groupItems, 1);
		} else if (v == retryView) {
			loadData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nim_transfer_activity);
		// The -1 default turns a missing extra into the error branch below.
		sessionId = getIntent().getLongExtra("extra_session_id", -1L);
		if (sessionId <= 0) {
			ToastUtil.showShort("\u53c2\u6570\u9519\u8bef");
			finish();
			return;
		}
		setBackAndTitleVisibility(true, true);
		transferButton = createTextButtonRes(R.string.nim_transfer);
		transferButton.setEnabled(false);
		transferButton.setOnClickListener(this);
		for (View v : new View[]{kefuTab, groupTab, kefuSearchButton, groupSearchButton, retryView}) {
			v.setOnClickListener(this);
		}
		kefuTab.setSelected(true);
		kefuTabIndicator.setSelected(true);
		// Adapters must be attached before loadData, so that fillList's notifyDataSetChanged
		// reaches lists that are already showing.
		kefuAdapter = new BaseListAdapter<>(this, kefuItems, new ItemTypeProvider(kefuItems));
		groupAdapter = new BaseListAdapter<>(this, groupItems, new ItemTypeProvider(groupItems));
		kefuListView.setAdapter(kefuAdapter);
		kefuListView.setOnItemClickListener(this);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(this);
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent decides which list was clicked, and the other list's selection is cleared.
		if (parent == kefuListView) {
			setSelection(position, -1);
		} else {
			setSelection(-1, position);
		}
	}
}
