/*
 * Lets the user edit the attachment list of one worksheet field and hands the result back to the
 * calling screen. The starting list, template id, field id and title come from the intent. The
 * list is shown in a grid that ends with a placeholder entry while fewer than ten real attachments
 * exist. Picked files are first read in the background and then uploaded one after another through
 * the messaging service's file sending, and each success appends an entry. On Done, the real
 * entries are turned into a JSON array that is either returned at once or first submitted through
 * WorkSheetService. The submitting, picking and loading flags block taps while work runs, and
 * requestId with pendingTask lets a cancel or destroy discard a late read result.
 */
package com.qiyukf.desk.ui.worksheet.activity

import adapter.AddAnnexAdapter
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.qiyukf.desk.R
import com.qiyukf.rpcinterface.model.ApiResponse
import com.qiyukf.desk.model.media.SelectedMediaItem
import com.qiyukf.desk.nimlib.sdk.NIMClient
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper
import com.qiyukf.desk.nimlib.sdk.msg.MsgService
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem
import app.binding.WorkSheetContentBinding
import app.ui.dialog.LoadingDialog
import app.error.ErrorHandler
import app.util2.MediaUtils
import org.json.JSONArray
import org.json.JSONObject
import com.qiyukf.desk.util.storage.StorageType
import util2.ToastUtil
import app.worksheet.WorkSheetService
import java.io.File
import java.util.UUID

class ModifyWorkSheetContentActivity : BaseActivity() {
    private lateinit var binding: WorkSheetContentBinding
    /**
     * Replaced by the caller's list in readIntentExtras. The adapter holds this same instance, so
     * every change here needs notifyDataSetChanged to show in the grid.
     */
    private var annexList = ArrayList<AttachFieldBean>()
    private var loadingDialog: LoadingDialog? = null
    private var templateId: Long = 0
    private var customId = 0
    private lateinit var doneButton: TextView
    /**
     * True while the loading dialog is up for a read or a submit. Add, remove and Done taps are
     * ignored while it is set.
     */
    private var submitting = false
    /**
     * True from opening the file picker until its result arrives, so a second picker cannot be
     * opened.
     */
    private var picking = false
    /**
     * True only while the cancelable read dialog is showing; cancelPending and onFilesLoaded act
     * only in that state.
     */
    private var loading = false
    private var pendingTask: AsyncTask<*, *, *>? = null
    /**
     * Each read takes the next value; a result whose captured value no longer matches is dropped.
     */
    private var requestId = 0
    private lateinit var addAnnexAdapter: AddAnnexAdapter

    // Trailing entry that the adapter shows in place of an attachment
    private val placeholderField = AttachFieldBean().apply {
        name = EMPTY_ATTACH_FIELD_TYPE_TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WorkSheetContentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before setupAnnexAdapter, which builds the adapter on the list this replaces;
        // initDoneMenu must also run before any showLoading touches doneButton.
        readIntentExtras()
        initDoneMenu()
        setupAnnexAdapter()
    }

    private fun getContentEditText(): EditText {
        return binding.etWorkSheetContent
    }

    private fun getAnnexGrid(): GridView {
        return binding.gvWorkSheetAnnexList
    }

    private fun setupAnnexAdapter() {
        getContentEditText().visibility = View.GONE
        refreshAnnexListItems()
        addAnnexAdapter = AddAnnexAdapter(this, annexList, object : AddAnnexAdapter.OnAnnexActionListener {
            override fun onAddClick() {
                if (submitting || picking) {
                    return
                }
                // With 3 real entries this gives 7, so the picker is opened in multi-select mode;
                // only at exactly 1 is it single-select.
                val remaining: Int = countRemainingSlots()
                if (remaining <= 0) {
                    return
                }
                picking = true
                try {
                    // Request code 20 is the one onActivityResult checks for.
                    startActivityForResult(MediaUtils.createFilePickIntent(remaining > 1), 20)
                } catch (e: Exception) {
                    // Clears the flag so a later tap can try again when no picker activity could
                    // start.
                    picking = false
                    ToastUtil.showShort("无法打开文件选择器")
                }
            }

            override fun onRemoveClick(position: Int) {
                if (submitting || picking) {
                    return
                }
                if (position >= 0 && position < annexList.size) {
                    annexList.removeAt(position)
                    // Re-adds the placeholder; removing one of ten real entries makes it appear
                    // again.
                    refreshAnnexListItems()
                    addAnnexAdapter.notifyDataSetChanged()
                }
            }
        })
        getAnnexGrid().adapter = addAnnexAdapter
    }

    private fun readIntentExtras() {
        val intent = intent
        // The grid works on this list object, so edits go into the list that arrived in the
        // intent.
        annexList = intent.getSerializableExtra("ANNEX_LIST_TAG") as ArrayList<AttachFieldBean>
        templateId = intent.getLongExtra("WORK_SHEET_TEMPLATE_ID", 0)
        customId = intent.getIntExtra("WORK_SHEET_CUSTOM_ID", 0)
        title = intent.getStringExtra("title")
    }

    // Free slots out of ten; the placeholder entry is not counted
    private fun countRemainingSlots(): Int {
        var uploaded = 0
        for (field in annexList) {
            if (EMPTY_ATTACH_FIELD_TYPE_TAG != field.name) {
                uploaded++
            }
        }
        // Entries beyond ten give a negative value, clamped here: 12 real entries return 0.
        return (10 - uploaded).coerceAtLeast(0)
    }

    private fun initDoneMenu() {
        doneButton = createTextButton("完成")
        doneButton.setOnClickListener { v: View? -> this.onDoneClicked() }
    }

    private fun onDoneClicked() {
        if (submitting || picking) {
            return
        }
        val array = JSONArray()
        for (field in annexList) {
            // The placeholder is skipped, so only real attachments are written, each as an object
            // with name, size, url and uid.
            if (EMPTY_ATTACH_FIELD_TYPE_TAG != field.name) {
                val obj = JSONObject()
                obj.put("name", field.name)
                obj.put("size", field.size)
                obj.put("url", field.url)
                obj.put("uid", field.uid)
                array.put(obj)
            }
        }
        // A template id of 0 means nothing is sent to the server; the JSON goes back to the caller
        // as the item's value.
        if (templateId == 0L) {
            val result = Intent()
            val item = WorkSheetFiledItem()
            item.id = customId
            item.value = array.toString()
            result.putExtra("data", item)
            setResult(RESULT_OK, result)
            ToastUtil.showShortRes(R.string.worksheet_attach_saved)
            finish()
            return
        }
        // Not cancelable, so cancelPending does nothing during a submit and only the server
        // callback ends it.
        showLoading("正在提交，请稍后...", false)
        WorkSheetService.modifyField(templateId, customId.toLong(), 0, array.toString()) { statusCode, body ->
            this.onSubmitResult(
                array,
                statusCode,
                body
            )
        }
    }

    private fun onSubmitResult(array: JSONArray, statusCode: Int, body: ApiResponse<*>?) {
        if (!isActive()) {
            return
        }
        // Runs before the status check so a failed submit closes the dialog and enables Done
        // again.
        resetDoneState()
        if (statusCode == 200) {
            val result = Intent()
            val item = WorkSheetFiledItem()
            item.id = customId
            item.value = array.toString()
            result.putExtra("data", item)
            setResult(RESULT_OK, result)
            ToastUtil.showShortRes(R.string.worksheet_attach_saved)
            finish()
        } else {
            ErrorHandler.handleCode(statusCode)
        }
    }

    private fun showLoading(message: String, cancelable: Boolean) {
        submitting = true
        loading = cancelable
        doneButton.isEnabled = false
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.setCanceledOnTouchOutside(false)
            // The listener is set once, because the same dialog object is reused for reads and
            // submits.
            loadingDialog!!.setOnCancelListener { dialog: DialogInterface? -> this.cancelPending() }
        }
        loadingDialog!!.setCancelable(cancelable)
        loadingDialog!!.setMessage(message)
        loadingDialog!!.show()
    }

    // Bumping requestId makes a still running read ignore its result
    private fun cancelPending() {
        if (!loading) {
            return
        }
        requestId++
        if (pendingTask != null) {
            pendingTask!!.cancel(true)
            pendingTask = null
        }
        // A cancel can arrive while a read is still running, so both flags are cleared here as
        // well.
        picking = false
        resetDoneState()
    }

    private fun resetDoneState() {
        submitting = false
        loading = false
        doneButton.isEnabled = true
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20) {
            // Cleared before the result check so that backing out of the picker also unlocks the
            // add button.
            picking = false
        }
        if (resultCode != RESULT_OK || data == null) {
            return
        }
        if (requestCode == 20) {
            if (submitting) {
                return
            }
            // Counted again because the list may have changed since the picker was opened.
            val remaining = countRemainingSlots()
            if (remaining <= 0) {
                return
            }
            showLoading("正在读取附件，请稍后...", true)
            // Example: this read takes id 3; if the user cancels, requestId becomes 4 and
            // onFilesLoaded(3, ...) returns without doing anything.
            val id = ++requestId
            pendingTask = MediaUtils.extractUrisAsync(this, data, remaining) { items ->
                this.onFilesLoaded(
                    id,
                    items
                )
            }
        }
    }

    private fun onFilesLoaded(id: Int, items: ArrayList<SelectedMediaItem>) {
        // A cancel leaves loading false, so a result that is still delivered after it is ignored.
        if (id != requestId || !loading) {
            return
        }
        pendingTask = null
        if (isFinishing || isDestroyedCompat()) {
            return
        }
        // Trims to the free slots: with 4 free and 6 items returned, only the first 4 are kept.
        val selected: List<SelectedMediaItem> = items.take(countRemainingSlots())
        if (selected.isNotEmpty()) {
            // Calls showLoading again, which turns the same dialog non-cancelable for the upload.
            uploadSelectedMedia(selected)
        } else {
            resetDoneState()
        }
    }

    private fun uploadSelectedMedia(selected: List<SelectedMediaItem>) {
        // Sets loading to false, so back cannot cancel the upload chain.
        showLoading("正在提交，请稍后...", false)
        val uris = ArrayList<Uri>()
        if (selected.isNotEmpty()) {
            for (item in selected.take(countRemainingSlots())) {
                if ("EMPTY_TYPE_TAG" != item.typeTag) {
                    uris.add(item.getUri())
                }
            }
        }
        uploadFrom(uris, 0)
    }

    private fun refreshAnnexListItems() {
        // Removing and appending keeps at most one placeholder and keeps it last, and only while a
        // slot is free.
        annexList.removeAll { field: AttachFieldBean -> EMPTY_ATTACH_FIELD_TYPE_TAG == field.name }
        if (countRemainingSlots() > 0) {
            annexList.add(placeholderField)
        }
    }

    /**
     * Uploads uris[i], and its success callback calls this again with i + 1. Files therefore go
     * one at a time in order. The chain stops at the end of the list, when the slots are full, or
     * at the first failure.
     */
    private fun uploadFrom(uris: List<Uri>, i: Int) {
        if (!isActive()) {
            return
        }
        // Reached on the normal end of the chain. The placeholder is restored before the grid is
        // redrawn and the dialog closed.
        if (uris.size == i || countRemainingSlots() == 0) {
            refreshAnnexListItems()
            addAnnexAdapter.notifyDataSetChanged()
            resetDoneState()
            return
        }
        MediaUtils.resolveFileAsync(this, uris[i], StorageType.TYPE_VIDEO) { file: File? ->
            if (!isActive()) {
                return@resolveFileAsync
            }
            if (file != null) {
                val attachment = FileAttachment()
                attachment.setPath(file.path)
                attachment.setSize(file.length())
                attachment.setDisplayName(file.name)
                // The resolved local file is sent through the messaging service, and the returned
                // attachment supplies the name, size and url of the new entry.
                NIMClient.getService(MsgService::class.java).sendFile(attachment)
                    .setCallback(object : RequestCallbackWrapper<FileAttachment>() {
                        override fun onResult(code: Int, result: FileAttachment?, exception: Throwable?) {
                            if (!isActive()) {
                                return
                            }
                            if (code == 200) {
                                val field = AttachFieldBean()
                                field.name = result?.displayName
                                field.size = result?.size ?: 0L
                                field.url = result?.url
                                // Each entry gets a fresh random uid, so two uploads of the same
                                // file stay distinct.
                                field.uid = UUID.randomUUID().toString()
                                if (countRemainingSlots() > 0) {
                                    // The placeholder is removed before appending, and
                                    // refreshAnnexListItems puts it back last if a slot is still
                                    // free.
                                    annexList.removeAll { bean: AttachFieldBean -> EMPTY_ATTACH_FIELD_TYPE_TAG == bean.name }
                                    annexList.add(field)
                                    refreshAnnexListItems()
                                }
                                uploadFrom(uris, i + 1)
                            } else {
                                // A failed send ends the chain; entries added for earlier files
                                // stay in the list.
                                addAnnexAdapter.notifyDataSetChanged()
                                resetDoneState()
                                ToastUtil.showShort("上传附件失败")
                            }
                        }
                    })
            } else {
                // Stops the chain when the file could not be resolved; entries already added are
                // kept.
                addAnnexAdapter.notifyDataSetChanged()
                resetDoneState()
                ToastUtil.showShort("上传附件异常")
            }
        }
    }

    override fun onDestroy() {
        // Bumping the id makes any read result that still arrives after destruction a no-op.
        requestId++
        if (pendingTask != null) {
            pendingTask!!.cancel(true)
            pendingTask = null
        }
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Name that marks the placeholder entry; every count and the JSON export skip entries with
         * this name.
         */
        val EMPTY_ATTACH_FIELD_TYPE_TAG = "EMPTY_ATTACH_FIELD_TYPE_TAG"
    }
}
