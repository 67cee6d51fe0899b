/*
 * Edits a work sheet text plus up to ten attachments, and returns both with an opaque EXTRA_FIELD
 * through setResult. Intent extras are read in initArgument, which must run before initAnnexList
 * because the adapter is built on listItem. While slots remain, listItem ends with one placeholder
 * tagged EMPTY_TYPE_TAG, and refreshAnnexItems restores this after every change. Files are picked
 * through request code 20 and then resolved asynchronously. isPickingFile and isProcessingMedia
 * block add, remove and done while either is set, and pendingSelectRequestId makes callbacks from
 * superseded or cancelled loads return without effect.
 */
package com.qiyukf.desk.ui.worksheet.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import app.worksheet.adapter.AnnexAdapter
import com.qiyukf.desk.model.media.SelectedMediaItem
import com.qiyukf.desk.ui.BaseActivity
import app.binding.WorkSheetContentBinding
import app.ui.dialog.LoadingDialog
import util2.ToastUtil
import app.util2.MediaUtils

/**
 * 可编辑内容,附件工单编辑界面
 */
class EditWorkSheetContentActivity : BaseActivity() {

    companion object

    private lateinit var binding: WorkSheetContentBinding

    // 工单内容文本
    private var contentText: String? = null

    // 额外字段,原样回传给调用方
    private var extraField = 0

    // 附件tag数据源
    private var listItem = ArrayList<SelectedMediaItem>()

    // 附件列表适配器
    private lateinit var addAnnexAdapter: AnnexAdapter

    // 编辑框提示语
    private var edHint: String? = null

    // 是否仅仅编辑附件
    private var isOnlyAnnex = false
    /**
     * A single placeholder instance is reused; removal matches on typeTag, so any placeholder
     * passed in through the intent is also removed.
     */
    private val emptyItem = SelectedMediaItem.createEmptyItem()
    private lateinit var doneButton: TextView
    private val getEdContent: EditText get() = binding.etWorkSheetContent
    private val getAnnexList: GridView get() = binding.gvWorkSheetAnnexList
    /**
     * Set for the whole asynchronous load, from setMediaProcessing(true) until the result is
     * applied or the load is cancelled.
     */
    private var isProcessingMedia = false
    private var isPickingFile = false
    /**
     * Incremented for each new load, on cancel, and in onDestroy; each callback compares it with
     * the id it captured.
     */
    private var pendingSelectRequestId = 0
    /**
     * Kept so that a cancel or onDestroy can call cancel(true) on the running load.
     */
    private var pendingSelectTask: AsyncTask<*, *, *>? = null
    /**
     * Created lazily on the first load and reused by later loads.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WorkSheetContentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // doneButton must exist before any setMediaProcessing call, and initArgument must fill
        // listItem before initAnnexList wraps it in the adapter.
        setupTopMenu()
        initArgument()
        initAnnexList()
    }

    override fun onDestroy() {
        // Bumping the id makes a callback that arrives after destruction return early, even if
        // cancel does not stop the task.
        pendingSelectRequestId++
        pendingSelectTask?.cancel(true)
        pendingSelectTask = null
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }

    // 初始化附件列表
    private fun initAnnexList() {
        // Appends the add-placeholder to the incoming list when fewer than ten real items exist.
        refreshAnnexItems()
        if (isOnlyAnnex) {
            getEdContent.visibility = View.GONE
            title = "添加附件"
        }
        addAnnexAdapter = AnnexAdapter(this, listItem, object : AnnexAdapter.AnnexAdapterListener {
            override fun onAddClick() {
                // Taps are ignored while the picker is open or a load is running.
                if (!isProcessingMedia && !isPickingFile) {
                    openAnnexSelect()
                }
            }

            override fun onRemoveClick(pos: Int) {
                if (isProcessingMedia || isPickingFile) {
                    return
                }
                // After removal, refreshAnnexItems re-adds the placeholder; for example, ten real
                // items and no placeholder become nine items plus a placeholder.
                if (pos in 0..listItem.size - 1) {
                    listItem.removeAt(pos)
                    refreshAnnexItems()
                    addAnnexAdapter.notifyDataSetChanged()
                }
            }

        })
        // Caps the content at 5000 characters.
        getEdContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5000))
        if (!TextUtils.isEmpty(contentText)) {
            getEdContent.setText(contentText)
        }
        if (edHint != null) {
            getEdContent.hint = edHint
        }
        getAnnexList.adapter = addAnnexAdapter
    }

    // 初始化传递过来的参数
    private fun initArgument() {
        contentText = intent.getStringExtra("WORK_SHEET_CONTENT_TEXT")
        extraField = intent.getIntExtra("EXTRA_FIELD", 0)
        // A missing extra gives an empty list, which refreshAnnexItems then turns into a single
        // placeholder.
        listItem = intent.getParcelableArrayListExtra("ANNEX_LIST_TAG") ?: ArrayList<SelectedMediaItem>()
        edHint = intent.getStringExtra("WORK_SHEET_HINT")
        isOnlyAnnex = intent.getBooleanExtra("WORK_SHEET_ANNEX", false)
    }

    // 打开文件选择器
    private fun openAnnexSelect() {
        val requestSize = getRemainingSlots()
        // The picker is not opened when all ten slots are used.
        if (requestSize <= 0) {
            return
        }
        isPickingFile = true
        try {
            // The boolean passed to createFilePickIntent is true only when more than one slot
            // remains. If launching throws, the flag is reset so the add button works again.
            startActivityForResult(MediaUtils.createFilePickIntent(requestSize > 1), 20)
        } catch (e: Exception) {
            isPickingFile = false
            ToastUtil.showShort("无法打开文件选择器")
        }
    }

    private fun setupTopMenu() {
        doneButton = createTextButton("完成")
        doneButton.setOnClickListener { onDoneClick() }
    }

    private fun onDoneClick() {
        if (isProcessingMedia || isPickingFile) {
            return
        }
        val data = Intent()
        data.putParcelableArrayListExtra("ANNEX_LIST_TAG", listItem)
        data.putExtra("EXTRA_FIELD", extraField)
        data.putExtra("WORK_SHEET_CONTENT_TEXT", getEdContent.text.toString())
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * 处理文件选择结果，异步读取所选附件
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20) {
            // The flag is cleared for every result, including cancellation, before the result code
            // is checked.
            isPickingFile = false
        }
        if (resultCode != RESULT_OK || data == null) {
            return
        }
        if (requestCode == 20) {
            // A second result is ignored while an earlier load is still running.
            if (isProcessingMedia) {
                return
            }
            val remainingSlots = getRemainingSlots()
            if (remainingSlots <= 0) {
                return
            }
            setMediaProcessing(true)
            // The pre-incremented id is captured by this callback; any later increment makes the
            // callback stale.
            val requestId = ++pendingSelectRequestId
            pendingSelectTask = MediaUtils.resolveFilesAsync(this, data, remainingSlots) { items ->
                onMediaSelected(requestId, items)
            }
        }
    }

    // 仅处理最近一次且未被取消的读取结果
    private fun onMediaSelected(requestId: Int, items: ArrayList<SelectedMediaItem>) {
        // Drops results from an older load, or from a load already cancelled through the dialog.
        if (requestId != pendingSelectRequestId || !isProcessingMedia) {
            return
        }
        pendingSelectTask = null
        if (isFinishing || isDestroyedCompat()) {
            return
        }
        // Re-limits to the current free slots; for example, with eight real items, a callback
        // returning five adds only two.
        items.take(getRemainingSlots()).forEach { item -> addAnnexItem(item) }
        addAnnexAdapter.notifyDataSetChanged()
        setMediaProcessing(false)
    }

    private fun addAnnexItem(item: SelectedMediaItem) {
        // Each add rechecks capacity and rejects placeholder items.
        if (getRemainingSlots() <= 0 || "EMPTY_TYPE_TAG" == item.typeTag) {
            return
        }
        // The placeholder is removed before appending, so the new item lands ahead of the
        // placeholder that refreshAnnexItems puts back.
        listItem.removeAll { "EMPTY_TYPE_TAG" == it.typeTag }
        listItem.add(item)
        refreshAnnexItems()
    }

    // 最多支持10个附件上传
    private fun getRemainingSlots(): Int {
        val selectedSize = listItem.count { "EMPTY_TYPE_TAG" != it.typeTag }
        // Placeholders are not counted; for example, three real items plus a placeholder leave
        // seven slots.
        return (10 - selectedSize).coerceAtLeast(0)
    }

    // 移除占位项，仍可添加时在末尾追加一个占位项
    private fun refreshAnnexItems() {
        listItem.removeAll { "EMPTY_TYPE_TAG" == it.typeTag }
        // The placeholder is added only while space remains, so a full list shows no add cell.
        if (getRemainingSlots() > 0) {
            listItem.add(emptyItem)
        }
    }

    private fun setMediaProcessing(processing: Boolean) {
        isProcessingMedia = processing
        // The done button is disabled during a load, so a partial list cannot be returned.
        doneButton.isEnabled = !processing
        if (processing) {
            val dlg = (loadingDialog ?: LoadingDialog(this).apply {
                setCancelable(true)
                setCanceledOnTouchOutside(false)
                setMessage("正在读取附件，请稍后...")
                // Dismissing the dialog with back cancels the load, because the dialog is
                // cancelable but not on outside touch.
                setOnCancelListener { cancelPendingMediaLoad() }
                this@EditWorkSheetContentActivity.loadingDialog = this
            })
            dlg.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    private fun cancelPendingMediaLoad() {
        // Does nothing unless a load is actually running.
        if (!isProcessingMedia) {
            return
        }
        // Bumping the id before cancelling makes any late callback from this load return early.
        pendingSelectRequestId++
        pendingSelectTask?.cancel(true)
        pendingSelectTask = null
        isPickingFile = false
        setMediaProcessing(false)
    }
}
