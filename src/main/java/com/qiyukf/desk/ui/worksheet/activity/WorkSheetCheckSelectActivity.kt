/*
 * A picker screen where the user selects people or groups from a list grouped by initial letter
 * and returns the chosen TargetItem entries as the activity result. It runs in one of two modes.
 * When the launch intent carries a non-empty token it uses sign mode, reads its list from the
 * companion's pendingDataMap and enforces a selection cap. Otherwise it reads a serialized
 * WorkSheetTransmitParams and may fetch related users or update a work sheet's follower list over
 * RPC. onCreate calls initData, then initView, then loadData, and showList rebuilds
 * workSheetTransmitItemList as alternating letter headers and their items.
 */
package com.qiyukf.desk.ui.worksheet.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.worksheet.adapter.WorkSheetCheckSelectAdapter
import app.http.HttpCallback
import app.color.ColorResolver
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.widget.index.IndexScrollHelper
import com.qiyukf.desk.widget.index.LetterIndexView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.services.QiyukfApi
import databinding.ActivityWorkSheetCheckSelectBinding
import app.ui.dialog.LoadingDialog
import app.worksheet.model.WorkSheetTransmitParams
import app.error.ErrorHandler
import retrofit2.Call
import app.session2.PrefsStore
import util2.ToastUtil
import app.transmit.TargetFetcher
import app.transmit.TargetItem
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class WorkSheetCheckSelectActivity : BaseActivity(), View.OnClickListener {
    private lateinit var binding: ActivityWorkSheetCheckSelectBinding
    private lateinit var adapter: WorkSheetCheckSelectAdapter
    private lateinit var workSheetCheckSelectRequestEntry: WorkSheetTransmitParams
    private var loadingDialog: LoadingDialog? = null

    /**
     * True only when the launch intent carried a non-empty data token; initView, onItemClick,
     * loadData, showList and onClick all branch on it.
     */
    private var signMode = false
    private var dataToken: String? = null
    /**
     * Set in sign mode when the token has no entry in pendingDataMap, so loadData shows the error
     * state instead of an empty list.
     */
    private var listMissing = false
    /**
     * Selection cap used only in sign mode; initData overwrites the default with the intent value,
     * raised to at least 1.
     */
    private var maxCount = 10
    /**
     * Display order of the index bar and of the groups in the list; groupKeyOf only yields these
     * keys, so every group it builds has a slot here.
     */
    private val indexLetters =
        arrayOf(
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z",
            "#"
        )

    /**
     * These getters read through binding, so none of them may be used before onCreate inflates it.
     */
    private val okButton: Button get() = binding.btnCheckSelectOk
    private val listContainer: FrameLayout get() = binding.flCheckSelectList
    private val noDataImage: ImageView get() = binding.ivCheckSelectNoData
    private val indexView: LetterIndexView get() = binding.livCheckSelectIndex
    private val noDataLayout: LinearLayout get() = binding.llWorkSheetCheckSelectNoData
    private val listView: ListView get() = binding.lvWorkSheetCheckSelect
    private val selectAllView: TextView get() = binding.tvCheckSelectAll
    private val noDataText: TextView get() = binding.tvWorkSheetCheckSelectNoData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWorkSheetCheckSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // initData must run first because initView reads signMode and the params object it
        // creates, and loadData needs the adapter built in initView.
        initData()
        initView()
        loadData()
    }

    private fun initView() {
        // Sign mode and selectType 0 both hide the select-all view and pull the list up to the top
        // of its container by zeroing its top margin.
        if (signMode) {
            setTitle(if (workSheetCheckSelectRequestEntry.selectType == 2) "选择加签审批组" else "选择加签审批人")
            selectAllView.setVisibility(View.GONE)
            val layoutParams = listView.getLayoutParams() as FrameLayout.LayoutParams
            layoutParams.topMargin = 0
            listView.setLayoutParams(layoutParams)
        } else if (workSheetCheckSelectRequestEntry.selectType == 0) {
            setTitle("工单关注人")
            selectAllView.setVisibility(View.GONE)
            val layoutParams = listView.getLayoutParams() as FrameLayout.LayoutParams
            layoutParams.topMargin = 0
            listView.setLayoutParams(layoutParams)
        } else {
            setTitle("工单关注人")
        }
        // The adapter shares the params' item list, so showList and the selection toggles only
        // need notifyDataSetChanged to refresh it.
        adapter = WorkSheetCheckSelectAdapter(this, workSheetCheckSelectRequestEntry.workSheetTransmitItemList)
        listView.setAdapter(adapter)
        listView.setOnItemClickListener { adapterView, view, i, j ->
            this.onItemClick(
                adapterView,
                view,
                i,
                j
            )
        }
        okButton.setOnClickListener(this)
        selectAllView.setOnClickListener(this)
    }

    private fun initData() {
        dataToken = intent.getStringExtra(EXTRA_SIGN_DATA_TOKEN)
        // A null or empty token means the normal follower flow.
        signMode = !(dataToken.isNullOrEmpty())
        if (signMode) {
            maxCount = intent.getIntExtra(EXTRA_SIGN_MAX_COUNT, 10).coerceAtLeast(1)
            workSheetCheckSelectRequestEntry = WorkSheetTransmitParams()
            workSheetCheckSelectRequestEntry.selectType = intent.getIntExtra(EXTRA_SIGN_SELECT_TYPE, 1)
            // No entry is found when nothing was stored under this token or it was already removed
            // in onDestroy.
            val rawList = dataToken?.let { pendingDataMap[it] }
            listMissing = rawList == null
            rawList?.let { workSheetCheckSelectRequestEntry.workSheetTransmitItemList.addAll(it) }
        } else {
            // A missing extra falls back to empty default params rather than failing.
            workSheetCheckSelectRequestEntry =
                intent.getSerializableExtra(EXTRA_WORK_SHEET_CHECK_REQUEST)?.let {
                    it as WorkSheetTransmitParams
                } ?: WorkSheetTransmitParams()
        }
    }

    /**
     * i indexes the flattened list, header rows included, because the adapter is backed by the
     * same list.
     */
    private fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, j: Long) {
        val workSheetTransmitItem = workSheetCheckSelectRequestEntry.workSheetTransmitItemList[i]
        if (workSheetTransmitItem != null) {
            // Letter header rows are not selectable.
            if (workSheetTransmitItem.isTitle) {
                return
            }
            // The cap blocks only new selections, so deselecting is always allowed; with maxCount
            // 3 and three items selected, tapping a fourth shows the toast, while tapping a
            // selected one clears it.
            if (signMode && !workSheetTransmitItem.isSelect && getSelectedItems().size >= maxCount) {
                ToastUtil.showShort("最多选择${maxCount}个加签目标")
                return
            }
            workSheetTransmitItem.isSelect = !workSheetTransmitItem.isSelect
        }
        this.adapter.notifyDataSetChanged()
    }

    private fun loadData() {
        // A lost sign-mode list is shown as an error, and in sign mode the error view is not
        // clickable, so no retry happens.
        if (signMode && listMissing) {
            showList(emptyMap(), true)
            return
        }
        if (workSheetCheckSelectRequestEntry.workSheetTransmitItemList.size != 0) {
            // The incoming list is copied before it is cleared, because showList appends headers
            // and items back into the same list.
            val list = ArrayList(workSheetCheckSelectRequestEntry.workSheetTransmitItemList).also { markPreSelected(it) }
            val map = groupItemsByInitial(list)
            workSheetCheckSelectRequestEntry.workSheetTransmitItemList.clear()
            showList(map, false)
            return
        }
        // Sign mode never fetches from the network, so an empty handed-in list just shows the
        // empty view.
        if (signMode) {
            showList(emptyMap(), false)
            return
        }
        showLoading()
        val targetFetcher = TargetFetcher()
        val fetchCallback = HttpCallback<ArrayList<TargetItem>> { code, list ->
            dismissLoading()
            if (code == 200 && list != null) {
                markPreSelected(list)
                showList(groupItemsByInitial(list), false)
            } else {
                showList(emptyMap(), true)
            }
        }
        // Only selectType 0 loads related users; other types close the dialog right away and show
        // the empty state.
        if (workSheetCheckSelectRequestEntry.selectType == 0) {
            targetFetcher.fetchRelatedUsers(fetchCallback)
        } else {
            dismissLoading()
            showList(emptyMap(), false)
        }
    }

    /**
     * An item is marked when its name equals the name of any previously selected item; the labeled
     * continue stops at the first match.
     */
    private fun markPreSelected(list: List<TargetItem?>) {
        enumerateTargetItem@ for (workSheetCheckResponseItem in list) {
            for (selectedItem in workSheetCheckSelectRequestEntry.selectWorkSheetTransmitItem) {
                if (selectedItem.name == workSheetCheckResponseItem?.name && workSheetCheckResponseItem != null) {
                    workSheetCheckResponseItem.isSelect = true
                    continue@enumerateTargetItem
                }
            }
        }
    }

    /**
     * Groups items into buckets keyed by groupKeyOf; every bucket it creates holds at least one
     * item.
     */
    private fun groupItemsByInitial(data: List<TargetItem?>?): Map<String, List<TargetItem?>> {
        val map = HashMap<String, MutableList<TargetItem?>>()
        data?.forEach { item ->
            map.getOrPut(groupKeyOf(item)) { mutableListOf() }.add(item)
        }
        return map
    }

    /**
     * Takes the uppercased first character of pinyin; "zhang" gives "Z", while "3abc", an empty or
     * null pinyin, or a null item gives "#".
     */
    private fun groupKeyOf(item: TargetItem?): String {
        val key = item?.pinyin
        if (!key.isNullOrEmpty()) {
            val initial = key[0].uppercaseChar()
            if (initial in 'A'..'Z') return initial.toString()
        }
        return "#"
    }

    /**
     * Appends to workSheetTransmitItemList rather than replacing it, so callers clear the list
     * first when it may hold data.
     */
    private fun showList(map: Map<String, List<TargetItem?>>, isError: Boolean) {
        // Sized to the number of groups; since every group key appears in indexLetters and every
        // group is non-empty, each slot gets filled.
        val letters = arrayOfNulls<String>(map.size)
        val groupIndexMap = HashMap<String, Int>()
        var index = 0
        // Walking indexLetters rather than the map keeps groups in A–Z order with "#" last; with
        // groups B (2 items) and D (1), B's header lands at 0 and D's at 3.
        indexLetters.forEach { letter ->
            val group = map[letter]
            if (!group.isNullOrEmpty()) {
                letters[index] = letter
                index++
                groupIndexMap[letter] = this.workSheetCheckSelectRequestEntry.workSheetTransmitItemList.size
                val groupItem = TargetItem(true, 0, letter, letter)
                this.workSheetCheckSelectRequestEntry.workSheetTransmitItemList.add(groupItem)
                this.workSheetCheckSelectRequestEntry.workSheetTransmitItemList.addAll(group)
            }
        }
        val scrollHelper = IndexScrollHelper(listView, indexView, groupIndexMap)
        indexView.setLetters(letters)
        indexView.setNormalColor(ColorResolver.getColor(this, R.color.theme_color_primary_text))
        scrollHelper.attach()
        adapter.notifyDataSetChanged()
        // Only an empty list after rebuilding shows the placeholder; otherwise the list container
        // is shown.
        if (workSheetCheckSelectRequestEntry.workSheetTransmitItemList.size == 0) {
            noDataLayout.visibility = View.VISIBLE
            listContainer.visibility = View.GONE
            if (isError) {
                // A sign-mode error means the handed-in list is gone, so the text asks the user to
                // go back and retry (a network error message is used otherwise).
                noDataText.text = if (signMode) "加签目标数据已失效，请返回重试" else getString(R.string.network_error)
                noDataImage.setImageResource(R.drawable.png_server_error)
                // Tapping the error view retries loadData only outside sign mode, since there is
                // nothing to re-fetch in sign mode.
                noDataLayout.setOnClickListener(if (signMode) null else View.OnClickListener { onEmptyClick(it) })
                return
            }
            // The empty text depends on selectType: 0 uses a string resource, while 1 and 2 say
            // there are no approvers or no approval groups.
            when (workSheetCheckSelectRequestEntry.selectType) {
                0 -> {
                    noDataText.setText(R.string.broadcast_message_empty)
                    noDataImage.setImageResource(R.drawable.png_no_info)
                }
                1 -> {
                    noDataText.text = "暂无加签审批人"
                    noDataImage.setImageResource(R.drawable.png_no_info)
                }
                2 -> {
                    noDataText.text = "暂无加签审批组"
                    noDataImage.setImageResource(R.drawable.png_no_info)
                }
            }
            noDataLayout.setOnClickListener(null)
        } else {
            noDataLayout.visibility = View.GONE
            listContainer.visibility = View.VISIBLE
        }
    }

    private fun onEmptyClick(view: View) {
        loadData()
    }

    /**
     * The dialog is created once and reused for later loads.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog =
                LoadingDialog(this).apply {
                    setMessage("正在加载…")
                }
        }
        loadingDialog?.show()
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Collects every non-null selected entry of the shared list in list order.
     */
    private fun getSelectedItems(): ArrayList<TargetItem> {
        val list = arrayListOf<TargetItem>()
        workSheetCheckSelectRequestEntry.workSheetTransmitItemList.forEach {
            if (it != null && it.isSelect) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * The two branches are picked by view id: one confirms the selection and the other toggles
     * select-all.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.button) {
            val selectedItems = getSelectedItems()
            // Sign mode requires at least one and at most maxCount selections before it returns
            // the list and finishes.
            if (signMode) {
                if (selectedItems.isEmpty()) {
                    ToastUtil.showShort(if (workSheetCheckSelectRequestEntry.selectType == 2) "请选择加签审批组" else "请选择加签审批人")
                    return
                }
                if (selectedItems.size > maxCount) {
                    ToastUtil.showShort("最多选择${maxCount}个加签目标")
                    return
                }
                setResult(
                    RESULT_OK,
                    Intent().putExtra(
                        "WORK_SHEET_CHECK_ITEM_LIST", selectedItems
                    )
                )
                finish()
                return
            }
            if (workSheetCheckSelectRequestEntry.selectType == 0) {
                // fromPage 0 only hands the selection and fieldId back to the caller, while other
                // values save the followers on the server first.
                if (workSheetCheckSelectRequestEntry.fromPage == 0) {
                    setResult(
                        RESULT_OK,
                        Intent()
                            .putExtra("WORK_SHEET_CHECK_ITEM_LIST", selectedItems)
                            .putExtra("data", workSheetCheckSelectRequestEntry.fieldId)
                    )
                    ToastUtil.showShortRes(R.string.tip_toast_set_success)
                    finish()
                } else {
                    showLoading()
                    // The follower ids go as a set, and the result is sent later by
                    // FollowerUpdateCallback once the server accepts the update.
                    RPCApiFactory.create(QiyukfApi::class.java)
                        .updateWorkSheetFollowerList(
                            workSheetCheckSelectRequestEntry.worksheetId,
                            HashSet<Long>().apply { selectedItems.forEach { add(it.id) } },
                            2,
                            PrefsStore.getTokenValue(),
                            PrefsStore.getTokenValue()
                        )
                        .enqueue(FollowerUpdateCallback(selectedItems, this))
                }
            }
        } else if (id == R.id.title_view) {
            // Toggles: if every entry is already selected they are all cleared, otherwise all are
            // selected.
            if (isAllSelected()) {
                setAllSelected(false)
            } else {
                setAllSelected(true)
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns true when no non-null entry is unselected, so an empty list counts as all selected.
     */
    private fun isAllSelected(): Boolean {
        var isAllSelected = true
        workSheetCheckSelectRequestEntry.workSheetTransmitItemList.forEach {
            if (it != null && !it.isSelect) {
                isAllSelected = false
            }
        }
        return isAllSelected
    }

    /**
     * Sets the flag on every non-null entry in the shared list.
     */
    private fun setAllSelected(isAllSelected: Boolean) {
        workSheetCheckSelectRequestEntry.workSheetTransmitItemList.forEach {
            it?.isSelect = isAllSelected
        }
    }

    override fun onDestroy() {
        // The pending list is dropped only on a real finish, so an instance recreated after a
        // configuration change still finds it under the same token.
        if (isFinishing) {
            dataToken?.let { pendingDataMap.remove(it) }
        }
        dismissLoading()
        super.onDestroy()
    }

    /**
     * Handles the follower-update response and holds the activity so it can set the result, finish
     * and close the loading dialog.
     */
    class FollowerUpdateCallback(
        private val list: ArrayList<TargetItem>,
        private val activity: WorkSheetCheckSelectActivity
    ) : ActivityCallback<QiyukfApiBase<Any>>(activity) {
        override fun onResponse(response: QiyukfApiBase<Any>) {
            // On code 200 it returns the selection and fieldId, the same extras the fromPage 0
            // path returns.
            if (response.code == 200) {
                ToastUtil.showLongRes(R.string.tip_toast_set_success)
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent()
                        .putExtra("WORK_SHEET_CHECK_ITEM_LIST", list)
                        .putExtra("data", activity.workSheetCheckSelectRequestEntry.fieldId)
                )
                ToastUtil.showShortRes(R.string.tip_toast_set_success)
                activity.finish()
            } else if (response.code == 8802) {
                ToastUtil.showLong(response.message)
            } else {
                ErrorHandler.handle(response.code)
                ToastUtil.showLongRes(R.string.tip_query_toast_fail)
            }
        }

        override fun onFail(call: Call<QiyukfApiBase<Any>>?, t: Throwable?) {
            super.onFail(call, t)
            ToastUtil.showLongRes(R.string.tip_query_toast_fail)
        }

        /**
         * Runs on both success and failure, so the loading dialog closes in every case.
         */
        override fun onFinish(call: Call<QiyukfApiBase<Any>>?, hasError: Boolean) {
            super.onFinish(call, hasError)
            activity.dismissLoading()
        }
    }

    companion object {
        private const val EXTRA_WORK_SHEET_CHECK_REQUEST = "EXTRA_WORK_SHEET_CHECK_REQUEST"
        private const val EXTRA_SIGN_DATA_TOKEN = "sign_data_token"
        private const val EXTRA_SIGN_SELECT_TYPE = "sign_select_type"
        private const val EXTRA_SIGN_MAX_COUNT = "sign_max_count"

        // Item lists for sign mode, keyed by the token passed in the launch intent.
        private val pendingDataMap = ConcurrentHashMap<String, ArrayList<TargetItem>>()

        /**
         * Starts the normal follower flow, passing the params as a serialized extra.
         */
        fun startForActivity(activity: Activity, requestCode: Int, params: WorkSheetTransmitParams) {
            val intent = Intent(activity, WorkSheetCheckSelectActivity::class.java)
            intent.putExtra(EXTRA_WORK_SHEET_CHECK_REQUEST, params)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startForResult(fragment: Fragment, requestCode: Int, params: WorkSheetTransmitParams) {
            val intent = Intent(fragment.context, WorkSheetCheckSelectActivity::class.java)
            intent.putExtra(EXTRA_WORK_SHEET_CHECK_REQUEST, params)
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * Starts sign mode: the list goes into the in-memory map, and only a token for it goes in
         * the intent.
         */
        @JvmStatic
        fun launchWithLists(
            activity: Activity,
            requestCode: Int,
            dataList: ArrayList<TargetItem>,
            preSelected: ArrayList<TargetItem>?,
            selectType: Int,
            maxCount: Int
        ) {
            // Pre-selection is matched by identityKeyOf, not by object identity, so separate
            // copies of the same target still match.
            val selected = (preSelected ?: emptyList()).mapTo(HashSet()) { identityKeyOf(it) }
            // Each item is copied into a new non-header TargetItem, so selection changes in the
            // picker never touch the caller's objects.
            val dataSource = dataList.map { item ->
                TargetItem(false, item.id, item.name, item.pinyin).apply {
                    strId = item.strId
                    rawId = item.rawId
                    holderPlatformId = item.holderPlatformId
                    isSelect = identityKeyOf(item) in selected
                }
            }
            // A random UUID keeps concurrent launches from sharing or overwriting each other's map
            // entries.
            val token = UUID.randomUUID().toString()
            pendingDataMap[token] = ArrayList(dataSource)
            val intent = Intent(activity, WorkSheetCheckSelectActivity::class.java)
                .putExtra(EXTRA_SIGN_DATA_TOKEN, token)
                .putExtra(EXTRA_SIGN_SELECT_TYPE, selectType)
                .putExtra(EXTRA_SIGN_MAX_COUNT, maxCount)
            // If the launch throws, the stored list is removed, since no activity would ever clear
            // it in onDestroy.
            try {
                activity.startActivityForResult(intent, requestCode)
            } catch (t: RuntimeException) {
                pendingDataMap.remove(token)
                throw t
            }
        }

        /**
         * Prefers rawId, then strId, then id, and includes the runtime class name so equal-looking
         * ids of different types stay apart; Long 5 gives "java.lang.Long:5:…" while String "5"
         * gives "java.lang.String:5:…".
         */
        private fun identityKeyOf(item: TargetItem): String {
            val id = item.rawId ?: item.strId ?: item.id
            return "${id.javaClass.name}:$id:${item.holderPlatformId}"
        }
    }
}
