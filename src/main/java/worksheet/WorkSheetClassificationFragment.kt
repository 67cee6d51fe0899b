/*
 * Shows one classification tab of a work-sheet detail screen as rows in a vertical container, and
 * lets the user edit the sheet's fields. refreshView rebuilds every row from sheetItem, using the
 * classification whose name equals the tab title. Each edit takes one of three routes. A direct
 * WorkSheetService.modifyField call applies its result on code 200. A launched activity returns
 * its result to onActivityResult, keyed by request code. Inline inputs save when they lose focus.
 * Every route writes the new value into the in-memory field and then calls refreshView or
 * refreshSheet. canEditWorkSheet decides which rows get click listeners and whether the inline
 * inputs are editable, while the input containers and the follower list are state shared by
 * refreshView, the pickers and the result handler.
 */
package worksheet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.browser.BaseWorkSheetFragment
import app.worksheet.WorkSheetService
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.worksheet.activity.ModifyWorkSheetContentActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCategoryActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCheckSelectActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomFieldMenuActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomTextEditActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetImagePreviewActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetUpdateActivity
import com.qiyukf.desk.widget.timepicker.TimePickerDialog
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem.ClassIficationItem
import databinding.WorkSheetClassificationBinding
import app.ui.dialog.DialogUtils
import app.ui.dialog.LoadingDialog
import app.error.ErrorHandler
import com.qiyukf.common.util.JsonUtils
import com.qiyukf.logmodule.Logger
import app.worksheet.model.WorkSheetModifyParams
import app.worksheet.model.WorkSheetTransmitParams
import permission.PermissionChecker
import app.color.ColorResolver
import app.session.AccountSession
import app.crypto.TextUtil
import app.transmit.TargetItem
import util2.KeyboardUtils
import util2.ScreenUtil
import util2.TimeUtil
import util2.ToastUtil
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class WorkSheetClassificationFragment : BaseWorkSheetFragment() {

    // 类型
    private var classificationItem: ClassIficationItem? = null

    /**
     * Request codes matched in onActivityResult. The follower picker (35), the field category
     * picker (36) and the attachment editor (33) use literal codes, which must stay in step with
     * their branches there.
     */
    private val titleRequestCode = 101
    private val fieldRequestCode = 102
    private val categoryRequestCode = 103

    //实名
    private var realNameContainer: ViewGroup? = null

    /**
     * Set by refreshView when the mobile row is built and null before that, so the focus helpers
     * reach it through safe calls.
     */
    private var mobileContainer: ViewGroup? = null

    private var emailContainer: ViewGroup? = null

    // 加载框
    private var loadingDialog: LoadingDialog? = null

    /**
     * Followers currently selected. refreshView refills it by parsing the "follower" field, the
     * picker result replaces it, and openFollowerPicker passes it on as the preselection.
     */
    private val followers = ArrayList<TargetItem>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_work_sheet_information, container, false)
    }

    /**
     * Saves a custom field on the server with type 0 while the loading dialog shows. Only on code
     * 200 is the value written into the item and the tab rebuilt; otherwise ErrorHandler gets the
     * code and the item keeps its old value.
     */
    private fun updateFieldValue(item: WorkSheetFiledItem, value: String) {
        showLoadingDialog()

        WorkSheetService.modifyField(sheetItem.getId(), item.getId().toLong(), 0, value) { code, _ ->
            dismissLoadingDialog()
            if (code == 200) {
                item.setValue(value)
                refreshView()
                ToastUtil.showShortRes(R.string.modify_success)
            } else {
                ErrorHandler.handle(code)
            }
        }
    }

    /**
     * Chooses the editor for a custom field by its numeric type: text editor for 0, menu activity
     * for 1 and 2, time picker for 3, and category activity for 6. Any other type, or a sheet that
     * canEditWorkSheet rejects, gets null, so addInfoRow hides the arrow and the row stays inert.
     */
    private fun createFieldClickListener(item: WorkSheetFiledItem): View.OnClickListener? {
        if (!canEditWorkSheet()) {
            return null
        }

        return when (item.getType()) {
            0 -> OnClickListener { view -> openTextEdit(item, view) }
            1 -> OnClickListener { view -> openFieldMenu(item, view) }
            2 -> OnClickListener { view -> openSelectMenu(item, view) }
            3 -> OnClickListener { view -> openTimeEdit(item, view) }
            6 -> OnClickListener { view -> openCategoryEdit(item, view) }
            else -> null
        }
    }

    private fun openTextEdit(item: WorkSheetFiledItem, view: View) {
        WorkSheetCustomTextEditActivity.launchFromFragment(
            this,
            fieldRequestCode,
            sheetItem.getId(),
            item
        )
    }

    private fun openFieldMenu(item: WorkSheetFiledItem, view: View) {
        WorkSheetCustomFieldMenuActivity.launchFromFragment(
            this,
            fieldRequestCode,
            sheetItem.getId(),
            item
        )
    }

    private fun openSelectMenu(item: WorkSheetFiledItem, view: View) {
        WorkSheetCustomFieldMenuActivity.launchFromFragment(
            this,
            fieldRequestCode,
            sheetItem.getId(),
            item
        )
    }

    private fun openTimeEdit(item: WorkSheetFiledItem, view: View) {
        showTimePicker(item)
    }

    /**
     * Opens the category activity for a type-6 custom field with request code 36. It preselects
     * the "id" stored in the field's JSON value, or 0 when the value doesn't parse. modifyType 1
     * sets this apart from the sheet-level picker in openCategoryPicker, which passes 0.
     */
    private fun openCategoryEdit(item: WorkSheetFiledItem, view: View) {
        val categoryJson = JsonUtils.parseObject(item.getValue())
        var categoryId = 0L
        if (categoryJson != null) {
            categoryId = JsonUtils.getLong(categoryJson, "id")
        }
        val modifyParams = WorkSheetModifyParams()
        modifyParams.worksheetId = sheetItem.id
        modifyParams.lastNode = categoryId
        modifyParams.modifyType = 1
        modifyParams.fromPage = 0
        modifyParams.fieldId = item.customFieldId
        modifyParams.customFieldId = item.id
        WorkSheetCategoryActivity.startFromFragment(this, 36, modifyParams)
    }

    /**
     * Creates the cancelable loading dialog on first use and reuses that one instance for every
     * later save.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
            loadingDialog!!.setCancelable(true)
            loadingDialog!!.setMessage(getString(R.string.head_loading))
        }

        loadingDialog!!.show()
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * These properties rebind the fragment's view on each read, so they work only while a view
     * from onCreateView exists.
     */
    private val infoContainer : LinearLayout
        get() = bindLayout().llWorkSheetInfoContainer

    // 无分类情况下的数据
    private val noneClassLayout : LinearLayout
        get() = bindLayout().llWorkSheetClassNone

    // 滑动区域
    private val scrollContainer : ScrollView
        get() = bindLayout().slWorkSheetClassParent

    /**
     * view!! throws when called before onCreateView has returned a view or after the view is gone.
     */
    private fun bindLayout(): WorkSheetClassificationBinding {
        return WorkSheetClassificationBinding.bind(view!!)
    }

    /**
     * 刷新
     */
    override fun refreshView() {
        val infoContainer = infoContainer
        // Clearing first means each call rebuilds all rows from the current model instead of
        // appending duplicates, which is what lets every edit simply call refreshView again.
        infoContainer.removeAllViews()

        // 填充数据
        if (sheetItem == null || sheetItem.getClassIficationItemList() == null) {
            return
        }

        // 填充当前分类信息内容
        val classIficationItemList = sheetItem.getClassIficationItemList()
        // The tab's title picks which classification, and so which field list, this tab shows.
        val index = classIficationItemList.indexOfFirst { TextUtils.equals(it.name, tabData!!.title) }
        classificationItem = classIficationItemList[index]

        if (classificationItem == null) {
            return
        }

        val noneClassStr = getString(R.string.work_sheet_none_classification)
        // On the "no classification" tab the container gets the window background and 16dp left
        // padding. The empty-state layout is shown only when the classification has zero fields.
        if (noneClassStr == classificationItem?.name) {
            infoContainer.setBackgroundResource(R.color.window_bg)
            infoContainer.setPadding(ScreenUtil.dpToPx(16f), 0, 0, 0)
            if (classificationItem!!.getFields().size == 0) {
                noneClassLayout.visibility = View.VISIBLE
            } else {
                noneClassLayout.visibility = View.GONE
            }
        }

        val generalStr = getString(R.string.work_sheet_general)
        // The "general" tab gets fixed rows ahead of its fields: id (selectable so it can be
        // copied), creation time with seconds, originator and action status.
        if (generalStr == classificationItem?.name) {
            var title = getString(R.string.work_sheet_info_label_id)
            addInfoRow(title, sheetItem.getId().toString(), null).setTextIsSelectable(true)
            title = getString(R.string.work_sheet_info_label_create_time)
            addInfoRow(title, TimeUtil.formatTimeWithSeconds(sheetItem.getCreateTime()), null)
            title = getString(R.string.work_sheet_info_label_creator)
            addInfoRow(title, sheetItem.getOriginPerson(), null)
            title = getString(R.string.work_sheet_info_label_status)
            addInfoRow(title, sheetItem.getActionStatusDesc(), null)
        }

        // 基础分类信息
        for (item in classificationItem!!.getFields()) {
            // Default fields (isDefault 1) are dispatched by type name to built-in rows. All other
            // fields go through createFieldView, which dispatches by numeric type instead.
            if (item.isDefault == 1) {
                when (item.getTypename()) {
                    "title" -> {
                        val title = getString(R.string.work_sheet_info_label_title)
                        // The title is clickable only while the sheet isn't finished and
                        // canEditWorkSheet allows it. A finished sheet instead gets selectable
                        // text, so its title can still be copied.
                        val listener = if (!sheetItem.isFinished && canEditWorkSheet())
                            OnClickListener { view -> openTitleEdit(view) }
                        else
                            null

                        val view = addInfoRow(title, item.getValue(), listener)

                        // 已关闭的工单标题可以长按复制
                        if (sheetItem.isFinished) {
                            view.setTextIsSelectable(true)
                        }
                    }
                    "category" -> {
                        // The category shown comes from the sheet's questionType JSON, not from
                        // the field value. The "no" string covers both a value that isn't JSON and
                        // JSON without a "path" key.
                        val categoryJSON = JSON.parseObject(sheetItem.getQuestionType())

                        val categoryValue = if (categoryJSON == null) {
                            getString(R.string.work_sheet_no)
                        } else if (categoryJSON.getString("path") == null) {
                            getString(R.string.work_sheet_no)
                        } else {
                            categoryJSON.getString("path")
                        }
                        val ssb = SpannableStringBuilder()
                        // For required 2 in the done flow, the label gets a leading star. After
                        // the done button was pressed with no category set, the whole label takes
                        // the hint color; otherwise only the star at index 0 does.
                        if (item.getRequired() == 2 && sheetItem.isDoneWorksheet) {
                            ssb.append("*")
                            val default_color = ColorResolver.getColor(context!!, R.color.default_hint_text_color)
                            ssb.append(getString(R.string.work_sheet_category))
                            if (getString(R.string.work_sheet_no) == categoryValue && sheetItem.isClickDoneBtn) {
                                ssb.setSpan(ForegroundColorSpan(default_color), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            } else {
                                ssb.setSpan(ForegroundColorSpan(default_color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        } else {
                            ssb.append(getString(R.string.work_sheet_category))
                        }

                        val clickListener: OnClickListener?
                        if (!canEditWorkSheet()) {
                            clickListener = null
                        } else {
                            clickListener = OnClickListener { view -> openCategoryPicker(categoryJSON, view) }
                        }
                        addInfoRow(ssb, categoryValue, clickListener)
                    }
                    "priority" -> {
                        val title = item.getName()
                        // The stored value is parsed with toInt before sheetItem turns it into a
                        // description, so a non-numeric value throws here.
                        val value = sheetItem.getPriorityDesc(item.getValue().toInt())
                        val clickListener = if (sheetItem.isFinished || !canEditWorkSheet())
                            null
                        else
                            OnClickListener { _ -> showPriorityPicker() }
                        addInfoRow(title, value, clickListener)
                    }

                    "template" -> {
                        addInfoRow(item.getName(), item.getValue(), null)
                    }

                    "creator" -> {
                        addInfoRow(item.getName(), item.getValue(), null)
                    }

                    "person" -> {
                        addInfoRow(item.getName(), item.getValue(), null)
                    }

                    "group" -> {
                        addInfoRow(item.getName(), item.getValue(), null)
                    }

                    "realname"->{
                        // The numbers 4, 5 and 6 given to addInputRow mark realname, mobile and
                        // email. They choose the length limit, the field type sent to the server
                        // on blur, and the target in updateDefaultFieldByType.
                        realNameContainer= addInputRow(4,item.getName(),R.string.work_sheet_please_input_realname,InputType.TYPE_CLASS_TEXT,item.getRequired(),item.getValue()!!)
                        if (realNameContainer==null){
                            return
                        }
                        bindEditText(realNameContainer!!,item.getValue()!!,false)
                    }

                    "mobile"->{
                        mobileContainer= addInputRow(5,item.getName(),R.string.work_sheet_please_input_mobile, InputType.TYPE_CLASS_PHONE,item.getRequired(),item.getValue()!!)
                        if (mobileContainer==null){
                            return
                        }
                        // When the account may not see mobile numbers, force is true and the
                        // number is shown masked; the EditText tag still keeps the raw value for
                        // comparisons on blur.
                        if (!AccountSession.isMobileVisible()) {
                            bindEditText(mobileContainer!!,item.getValue()!!,true)
                        }else{
                            bindEditText(mobileContainer!!,item.getValue()!!,false)
                        }
                    }

                    "email"->{
                        emailContainer= addInputRow(6,item.getName(),R.string.work_sheet_please_input_email, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,item.getRequired(),item.getValue()!!)
                        // Email is the last inline input, so its divider is hidden and the
                        // keyboard shows a Done action instead of moving to a next field.
                        emailContainer!!.findViewById<View>(R.id.line_view).visibility=View.GONE
                        val  editText=emailContainer!!.findViewById<EditText>(R.id.input)
                        editText.imeOptions=EditorInfo.IME_ACTION_DONE
                        bindEditText(emailContainer!!,item.getValue()!!,false)
                    }

                    "follower" -> {
                        // The follower row stays clickable when canEditWorkSheet is true or when
                        // actionStatus is 50.
                        val listener = if (!canEditWorkSheet() && sheetItem.actionStatus != 50)
                            null
                        else
                            OnClickListener { view -> openFollowerPicker(item, view) }
                        // An empty value or "[]" shows the no-follow text. Otherwise each
                        // ";"-separated piece becomes a TargetItem whose id is its position; for
                        // example, "A;B" gives A with id 0 and B with id 1.
                        if (TextUtils.isEmpty(item.getValue()) || "[]" == item.getValue()) {
                            addInfoRow(item.getName(), getString(R.string.work_sheet_no_follow), listener)
                        } else {
                                followers.clear()
                                for( (i,follower) in item.getValue()!!.split(";").withIndex()){
                                    followers.add(TargetItem(false, i.toLong(), follower, ""))
                                }
                                addInfoRow(item.getName(), item.getValue(), listener)
                        }

                    }
                    else -> {
                        // Any other default type shows its raw value, or "无" when the value is
                        // null.
                        addInfoRow(item.getName(), if (item.getValue() == null) "无" else item.getValue(), null)
                    }
                }
            } else {
                createFieldView(item)
            }
        }
        //点击关闭键盘
        scrollContainer.setOnClickListener { view -> onScrollContainerClick(view) }
        infoContainer.setOnClickListener { view -> logInfoContainerClick(view) }
    }

    private fun onScrollContainerClick(view: View) {
        clearEditFocus()
    }

    private fun logInfoContainerClick(view: View) {
        Logger.info("WorkSheetClassificationFragment", "llWorkSheetInfoContainer is set click listener")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A result without data returns early, before super.onActivityResult is reached.
        if (data == null) {
            return
        }

        // The title result carries an edited WorkSheetItem. Only its title is copied into the
        // model, and the sheet is refreshed through refreshSheet instead of refreshView.
        if (requestCode == titleRequestCode && resultCode == Activity.RESULT_OK) {
            val editedSheet = data.getSerializableExtra("data") as WorkSheetItem
            updateTitle(editedSheet.getTitle())
            refreshSheet(sheetItem)
            return
        }
        // The text and menu editors return the edited field. Its value is copied onto the field
        // with the same id, and then the tab is rebuilt.
        if (requestCode == fieldRequestCode && resultCode == Activity.RESULT_OK) {
            val item = data.getSerializableExtra("data") as WorkSheetFiledItem
            updateFieldById(item.getId().toLong(), item.getValue()!!)
            refreshView()
        }else if (requestCode == categoryRequestCode && resultCode == Activity.RESULT_OK) {
            val category = data.getStringExtra("data") ?: ""
            updateCategory(category)
            refreshView()
        }else if (requestCode == 35 && resultCode == Activity.RESULT_OK) {
            val workSheetTransmitItems = data.getSerializableExtra("WORK_SHEET_CHECK_ITEM_LIST") as ArrayList<TargetItem>
            val fieldId = data.getIntExtra("data", 0)
            followers.clear()
            followers.addAll(workSheetTransmitItems)
            updateFieldById(fieldId.toLong(), getFollowerText())
            refreshView()
        }else if (requestCode==36&&resultCode==Activity.RESULT_OK){
            val  cascadeValue=data.getStringExtra("data")?:""
            val fieldId=data.getIntExtra("EXTRA_FIELD",0)
            updateFieldById(fieldId.toLong(),cascadeValue)
            refreshView()
        }else if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            val item = data.getSerializableExtra("data") as WorkSheetFiledItem
            updateFieldById(item.getId().toLong(), item.getValue()!!)
            refreshView()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Joins follower names, each followed by ";"; for example, A and B give "A;B;". An empty list
     * gives the no-follow string instead of an empty value.
     */
    private fun getFollowerText(): String {

        if (followers.size == 0) {
           return getString(R.string.work_sheet_no_follow)

        }
        val builder = StringBuilder()
        for (item in followers) {
            builder.append(item.name)
            builder.append(";")
        }

        return if (TextUtils.isEmpty(builder.toString())){
            getString(R.string.work_sheet_no_follow)
        }else{
            builder.toString()
        }
    }

    /**
     * Writes the new category into sheetItem and into the default "category" field of the current
     * classification, so the next refreshView shows it. Nothing changes when classificationItem or
     * its field list is null.
     */
    private fun updateCategory(category: String) {
        if (sheetItem != null && classificationItem != null && classificationItem!!.getFields() != null) {
            sheetItem.questionType = category

            for (item in classificationItem!!.getFields()) {
                if (item.isDefault == 1 && "category" == item.getTypename()) {
                    item.setValue(category)
                }
            }
        }
    }

    /**
     * Same pattern as updateCategory, for the numeric priority, stored as a string in the field
     * value.
     */
    private fun updatePriority(priority: Int) {
        if (sheetItem != null && classificationItem != null && classificationItem!!.getFields() != null) {
            sheetItem.priority = priority

            for (item in classificationItem!!.getFields()) {
                if (item.isDefault == 1 && "priority" == item.getTypename()) {
                    item.setValue(priority.toString())
                }
            }
        }
    }

    /**
     * Same pattern as updateCategory, for the title.
     */
    private fun updateTitle(title: String?) {
        if (sheetItem != null && classificationItem != null && classificationItem!!.getFields() != null) {
            sheetItem.title = title

            for (item in classificationItem!!.getFields()) {
                if (item.isDefault == 1 && "title" == item.getTypename()) {
                    item.setValue(title)
                }
            }
        }
    }

    // 根据字段ID更新数据
    private fun updateFieldById(id: Long, value: String) {
        // Changes only the local model, for every field whose Int id equals id.toInt(). The Long
        // id is narrowed, so it matches only ids that fit in an Int.
        if (classificationItem != null && classificationItem!!.getFields() != null) {
            for (item in classificationItem!!.getFields()) {
                if (item.getId() == id.toInt()) {
                    item.setValue(value)
                }
            }
        }
    }

    /**
     * Opens the update activity with titleRequestCode; the edited sheet comes back through
     * onActivityResult.
     */
    private fun openTitleEdit(view: View) {
        WorkSheetUpdateActivity.startWithBottomButton(this, sheetItem, 2, titleRequestCode, false)
    }

    /**
     * Builds a custom field row. The label gets a required star and a shortened name, the value is
     * formatted by type, and type 7 gets its own attachment layout. Returns the TextView that
     * shows the value, or the title for attachments.
     */
    private fun createFieldView(item: WorkSheetFiledItem): TextView {
        val ssb = SpannableStringBuilder()
        val default_color = ColorResolver.getColor(context!!, R.color.default_hint_text_color)
        // Required 1 always gets a hint-colored star. Required 2 gets one only in the done flow.
        if (item.getRequired() == 1) {
            ssb.append("*")
            ssb.setSpan(ForegroundColorSpan(default_color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (item.getRequired() == 2 && sheetItem.isDoneWorksheet) {
            ssb.append("*")
            ssb.setSpan(ForegroundColorSpan(default_color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val name = item.getName()
        // Names longer than five characters are cut to four plus "...": "ABCDEF" becomes
        // "ABCD...". A five-character name stays whole.
        if (name.length > 5) {
            val subTitle = name.substring(0, 4)
            ssb.append(subTitle).append("...")
        } else {
            ssb.append(name)
        }

        // A required-2 field left empty after the done button was pressed gets its whole label in
        // the hint color. A failing setSpan is logged, and the label keeps the star-only span.
        if (item.getRequired() == 2 && sheetItem.isDoneWorksheet
                && TextUtils.isEmpty(item.getValue())) {
            if (sheetItem.isClickDoneBtn) {
                try {
                    ssb.setSpan(ForegroundColorSpan(default_color), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                    Logger.error("WorkSheetClassificationFragment", "ssb.setSpan is error", e)
                }

            }
        }

        var value = item.getValue()
        // Type 3 stores epoch milliseconds as text, shown as "yyyy/MM/dd HH:mm". A value that
        // doesn't parse is logged and shown as stored.
        if (item.getType() == 3 && !TextUtils.isEmpty(value)) {
            try {
                value = TimeUtil.formatMillis(java.lang.Long.parseLong(value!!), "yyyy/MM/dd HH:mm")
            } catch (e: Exception) {
                Logger.info("工单事件转换出错",e.toString())
            }

        } else if (item.getType() == 1 || item.getType() == 2) {
            if (TextUtils.isEmpty(value))
                value = getString(R.string.work_sheet_not_selected)
        } else if (item.getType() == 6) {
            val categoryJSON = JsonUtils.parseObject(item.getValue())
            if (categoryJSON == null && TextUtils.isEmpty(value)) {
                value = getString(R.string.work_sheet_no)
            } else if (categoryJSON != null) {
                if (categoryJSON.getString("path") == null) {
                    value = getString(R.string.work_sheet_no)
                } else {
                    value = categoryJSON.getString("path")
                }
            }

        } else if (item.getType() == 7) {//附件
            val jsonArray = JsonUtils.parseArray(item.getValue())
            val itemView = LayoutInflater.from(activity).inflate(
                R.layout.work_sheet_information_img_item,
                null
            )
            val fieldName = itemView.findViewById(R.id.tv_img_title) as TextView
            val imgValue = itemView.findViewById(R.id.tv_img_content) as TextView
            val annex_layout = itemView.findViewById(R.id.annex_layout) as LinearLayout
            val modify_annex = itemView.findViewById(R.id.modify_annex) as ImageView
            imgValue.setVisibility(View.GONE)
            annex_layout.setVisibility(View.VISIBLE)
            modify_annex.setVisibility(View.VISIBLE)
            fieldName.setText(ssb.toString())
            val annexList = ArrayList<AttachFieldBean>()
            // Each array element becomes an AttachFieldBean with name, size, url and uid. The size
            // check before the do-while keeps an empty array from reading index 0.
            if (jsonArray != null) {
                val size = jsonArray.length()
                if (size > 0) {
                    var index = 0
                    do {
                        val annex = JsonUtils.getJSONObject(jsonArray, index++)
                        val annexBean = AttachFieldBean()
                        annexBean.setName(JsonUtils.getString(annex, "name"))
                        annexBean.setSize(JsonUtils.getLong(annex, "size"))
                        annexBean.setUrl(JsonUtils.getString(annex, "url"))
                        annexBean.setUid(JsonUtils.getString(annex, "uid"))
                        annexList.add(annexBean)
                    } while (index < size)
                }
            }

            // Opens the attachment editor with code 33, passing the sheet id, the field id, the
            // label and the current attachment list. Its result is applied in onActivityResult.
            modify_annex.setOnClickListener(OnClickListener {
                val intent = Intent(activity, ModifyWorkSheetContentActivity::class.java)
                intent.putExtra("WORK_SHEET_TEMPLATE_ID", sheetItem.id)
                intent.putExtra("WORK_SHEET_CUSTOM_ID", item.getId())
                intent.putExtra("title", ssb.toString())
                intent.putExtra("ANNEX_LIST_TAG", annexList as Serializable)
                startActivityForResult(intent, 33)
            })

            val annexSize = annexList.size
            if (annexSize > 0) {
                var index = 0
                do {
                    val annexTag =
                        LayoutInflater.from(activity).inflate(R.layout.work_sheet_modify_annex_tag, null)
                    val tagName = annexTag.findViewById(R.id.tv_annex_name) as TextView
                    tagName.setText(annexList[index++].getName())
                    // index was already incremented when the name was read, so position is index -
                    // 1. Capturing this fixed val makes each tag open its own attachment in the
                    // preview.
                    val position = index - 1
                    annexTag.setOnClickListener(OnClickListener { openAttachmentPreview(annexList, position) })
                    annex_layout.addView(annexTag)
                } while (index < annexSize)
            }
            infoContainer.addView(itemView)
            return fieldName

        }
        // Every other type becomes a plain row whose listener, if any, comes from
        // createFieldClickListener.
        return addInfoRow(ssb, value, createFieldClickListener(item))
    }

    // 添加内容
    private fun addInfoRow(sequence: CharSequence, content: String?, clickListener: OnClickListener?): TextView {
        val root = View.inflate(getContext(), R.layout.work_sheet_information_item, null) as ViewGroup
        val title = root.findViewById(R.id.tv_title) as TextView
        val contentText = root.findViewById(R.id.tv_content) as TextView
        val lineView = root.findViewById<View>(R.id.iv_arrow)

        title.text = sequence
        contentText.text = content ?: ""

        if (clickListener != null) {
            lineView.visibility = View.VISIBLE
            root.setOnClickListener(clickListener)
        } else {
            lineView.visibility = View.GONE
        }

        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        infoContainer.addView(root, layoutParams)
        return contentText
    }


    //增加可编辑输入框,必填项标题加*
    private fun addInputRow(fieldType: Int, title: String, hintId: Int, inputType: Int, required: Int, content: String): ViewGroup {
        val root = View.inflate(getContext(), R.layout.work_sheet_information_input_item, null) as LinearLayout
        // title
        val titleText = root.findViewById(R.id.title) as TextView
        titleText.setOnClickListener { view -> onInfoContainerClick(view) }

        val ssb = SpannableStringBuilder()
        // The star and the hint color appear only for required 2 in the done flow, with empty
        // content, after the done button was pressed. Any other case, required 1 included, shows
        // the plain title.
        if (required == 2 && sheetItem.isDoneWorksheet
                && TextUtils.isEmpty(content) && sheetItem.isClickDoneBtn) {
            ssb.append("*")
            ssb.append(title)
            val default_color = ColorResolver.getColor(context!!, R.color.default_hint_text_color)
            ssb.setSpan(ForegroundColorSpan(default_color), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            titleText.text = ssb
        } else {
            titleText.text = title
        }

        // value
        val editText = root.findViewById(R.id.input) as EditText
        editText.setHint(hintId)
        editText.inputType = inputType
        // Mobile (5) allows 15 characters; realname and email allow 30.
        if (fieldType == 5) {
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))
        } else {
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        }
        // Blur is the save point for inline inputs; see onEditFocusChanged.
        editText.setOnFocusChangeListener { _, hasFocus -> onEditFocusChanged(editText, required, title, fieldType, hasFocus) }
        // Touching an input makes the inputs focusable again after clearEditFocus. Returning false
        // lets the EditText still handle the touch itself.
        editText.setOnTouchListener { view, event -> onEditTouch(view, event) }

        val layoutParam = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        infoContainer.addView(root, layoutParam)
        return root
    }

    /**
     * Copies a saved inline value into the matching default field: 4 to realname, 5 to mobile and
     * 6 to email. It stops at the first match and makes no server call.
     */
    private fun updateDefaultFieldByType(fieldType: Int, content: String) {
        if (sheetItem == null || classificationItem == null || classificationItem!!.getFields() == null) {
            return
        }
        for (item in classificationItem!!.getFields()) {
            if (item.isDefault == 1) {
                val typeName = item.getTypename() ?: continue
                when (typeName) {
                    "mobile" -> if (fieldType == 5) {
                        item.value = content
                        return
                    }
                    "email" -> if (fieldType == 6) {
                        item.value = content
                        return
                    }
                    "realname" -> if (fieldType == 4) {
                        item.value = content
                        return
                    }
                }
            }
        }
    }

    private fun onEditFocusChanged(editText: EditText, required: Int, title: String, fieldType: Int, hasFocus: Boolean) {
        if (!hasFocus) {
            // The tag, set by bindEditText and after each successful save, holds the last saved
            // raw value, so blur compares against it.
            val lastOldStr = editText.tag as String
            val content = editText.text.toString()
            // A required input left empty shows a toast naming the field and restores the saved
            // value without calling the server.
            if (required != 0 && TextUtils.isEmpty(content)) {
                ToastUtil.showShort(title + getString(R.string.work_sheet_not_be_empty))
                editText.setText(lastOldStr)
                return
            }
            // With mobile hidden, text without "*" is taken as a newly typed number and sent. On
            // success the tag gets the raw number and the field shows it masked.
            if (!AccountSession.isMobileVisible() && fieldType == 5) {
                if (TextUtils.isEmpty(editText.getText())) {
                    return
                }
               if (!editText.getText().toString().contains("*")) {
                    WorkSheetService.modifyField(sheetItem.getId(), 0L, fieldType, content) { resultCode, _ ->
                        if (resultCode != 200) {
                            editText.setText(lastOldStr)
                            ErrorHandler.handle(resultCode)
                        } else {
                            editText.setTag(content)
                            editText.setText(TextUtil.maskNumber(content))
                            updateDefaultFieldByType(fieldType, content)
                        }
                    }
                }else {
                    // Text that still contains "*" but no longer equals the masked saved number
                    // can't be sent, because the real digits are unknown. It is replaced with the
                    // masked saved number after a toast.
                    if (editText.getText().toString() != TextUtil.maskNumber(lastOldStr)) {
                        ToastUtil.showLongRes(R.string.work_sheet_no_update)
                        editText.setText(TextUtil.maskNumber(lastOldStr))
                        return
                    }
                }
            } else if (!TextUtils.equals(content, lastOldStr)) {
                // Sends only when the text differs from the saved value. On failure the saved text
                // is restored; on success the tag and the model take the new value.
                WorkSheetService.modifyField(sheetItem.getId(), 0L, fieldType, content) { resultCode, _ ->
                    if (resultCode != 200) {
                        editText.setText(lastOldStr)
                        ErrorHandler.handle(resultCode)
                    }else{
                            editText.setTag(content)

                            updateDefaultFieldByType(fieldType, content)
                        }
                 }
            }
        }
    }

    private fun onInfoContainerClick(view: View) {
        enableEditFocus()
    }

    private fun onEditTouch(view: View, event: MotionEvent): Boolean {
        enableEditFocus()
        return false
    }

    // 工单状态可编辑才保存情况
    private fun canEditWorkSheet(): Boolean {
        // Returns true when flowStatus is 0, actionStatus is 5, and the user can pick the sheet or
        // created it. Otherwise actionStatus must be 10 or 25, and the user must have operate
        // permission, be the creator, or be holding it. For example, flowStatus 1, actionStatus
        // 10, no permission, but creator gives true.
        val actionStatus = sheetItem.actionStatus
        val flowStatus = sheetItem.flowStatus
        if (flowStatus == 0) {
            if (actionStatus == 5 && (sheetItem.isCanPick || sheetItem.isCreator)) {
                return true
            }
            if (PermissionChecker.canOperateWorksheet() && actionStatus != 10 && actionStatus != 25) {
                return false
            }
        }
        if (actionStatus != 10 && actionStatus != 25) {
            return false
        }
        return !(!PermissionChecker.canOperateWorksheet() && !sheetItem.isCreator && !sheetItem.isHolding)
    }

    /**
     * 优先级 选择
     */
    private fun showPriorityPicker() {

        // Option indexes map to priorities 0→2, 1→5, 2→8 and 3→10. The preselected index comes
        // from the current priority, and any unlisted priority preselects index 0.
        val item = arrayOf<CharSequence>(getString(R.string.work_sheet_select_hight), getString(R.string.work_sheet_select_middle), getString(R.string.work_sheet_select_low), getString(R.string.work_sheet_select_umrgent))
        var defaultSelectIndex = 0
        if (sheetItem.getPriority() == 5) {
            defaultSelectIndex = 1
        } else if (sheetItem.getPriority() == 8) {
            defaultSelectIndex = 2
        }else if (sheetItem.getPriority() == 10) {
            defaultSelectIndex = 3
        }
        DialogUtils.showSingleChoiceDialog(context, null, item, defaultSelectIndex, true, object : DialogUtils.ChoiceCallback {

            override fun onSelect(index: Int) {
                var priority = 2
                when(index) {
                    1 -> priority = 5
                    2 -> priority = 8
                    3 ->priority = 10
                }

                // Choosing the current priority makes no server call.
                if (priority == sheetItem.getPriority()) {//等于就直接return
                    return
                }

                showLoadingDialog()
                WorkSheetService.modifyField(sheetItem.getId(), 0L, 2, priority.toString()) { resultCode, _ ->
                    dismissLoadingDialog()
                    if (resultCode == 200) {
                        //update the new priority to UI
                        updatePriority(priority)
                        refreshSheet(sheetItem)
                    } else {
                        ErrorHandler.handle(resultCode)
                    }
                }
            }
        })
    }

    /**
     * 选择工单类型
     */
    private fun openCategoryPicker(categoryJSON: JSONObject?,view:View) {
        // Sheet-level category picker: modifyType 0, preselecting the current category id or 0
        // when there is no category JSON. The result comes back with categoryRequestCode.
        val categoryId = categoryJSON?.getLongValue("id") ?: 0L
        val params = WorkSheetModifyParams()
        params.worksheetId = sheetItem.id
        params.lastNode = categoryId
        params.modifyType = 0
        params.fromPage = 0
        WorkSheetCategoryActivity.startFromFragment(this, categoryRequestCode, params)
    }

    /**
     * 选择抄送人
     */
    private fun openFollowerPicker(item: WorkSheetFiledItem,view: View) {
        // Opens the follower picker with code 35, preselecting the current followers; the picker
        // returns the field id with its result.
        val params = WorkSheetTransmitParams()
        params.worksheetId = sheetItem.id
        params.selectType = 0
        params.fromPage = 1
        params.fieldId = item.id
        params.selectWorkSheetTransmitItem.addAll(followers)
        WorkSheetCheckSelectActivity.startForResult(this, 35, params)
    }

    /**
     * Shows the EditText when the sheet is editable and a read-only TextView otherwise, filling
     * both. force masks the displayed number, while the tag always keeps the raw content that
     * onEditFocusChanged reads back as a String.
     */
    private fun bindEditText(container: ViewGroup, content: String, force: Boolean) {
        val editText = container.findViewById<EditText>(R.id.input)
        val contentStr = container.findViewById<TextView>(R.id.tv_content_str)
        val canEdit = canEditWorkSheet()
        contentStr.visibility = if (canEdit) View.GONE else View.VISIBLE
        editText.visibility = if (canEdit) View.VISIBLE else View.GONE

        if (force) {
            editText.setText(TextUtil.maskNumber(content))
            contentStr.text = TextUtil.maskNumber(content)
        } else {
            editText.setText(content)
            contentStr.text = content
        }
        editText.tag = content

    }

    private fun enableEditFocus() {
        // Setting isFocusableInTouchMode to true also makes the input focusable, which undoes
        // clearEditFocus.
        realNameContainer?.findViewById<EditText>(R.id.input)?.isFocusableInTouchMode = true

        mobileContainer?.findViewById<EditText>(R.id.input)?.isFocusableInTouchMode = true

        emailContainer?.findViewById<EditText>(R.id.input)?.isFocusableInTouchMode = true

    }

    /**
     * Hides the keyboard and makes each input unfocusable. A focused input then loses focus, which
     * triggers its save.
     */
    private fun clearEditFocus() {
        KeyboardUtils.hideKeyboard(this)
        realNameContainer?.findViewById<EditText>(R.id.input)?.isFocusable = false

        mobileContainer?.findViewById<EditText>(R.id.input)?.isFocusable = false

        emailContainer?.findViewById<EditText>(R.id.input)?.isFocusable = false

    }

    private fun showTimePicker(item: WorkSheetFiledItem) {
        // The picker opens at the stored time, or at the current time when the value is empty or
        // doesn't parse. Choices run from 2000-01-01 to 2050-12-31, and the cancel button is
        // hidden.
        val value = item.getValue()
        var dateTime = System.currentTimeMillis()
        if (!TextUtils.isEmpty(value)) {
            try {
                dateTime = java.lang.Long.parseLong(value!!)
            } catch (e: Exception) {
                Logger.info("工单时间转换失败",e.toString())
            }

        }

        val picker = TimePickerDialog(
                context,
                { timeStamp, date -> onTimeSelected(item, timeStamp, date) },
                "2000-01-01 00:00:00",
                "2050-12-31 00:00:00",
                true,
                true,
                true,
                true,
                true,
                "yyyy-MM-dd HH:mm",
                "选择日期")
        picker.setCancelShown(false)
        // 设置默认显示时间
        picker.setSelectedDate(Date(dateTime))
        picker.showPicker()
    }

    private fun onTimeSelected(item: WorkSheetFiledItem, timeStamp: String, date: Date?) {
        // The chosen date is saved as epoch milliseconds in text form, matching what
        // createFieldView parses for type 3.
        updateFieldValue(item, (date?.time).toString())

    }

    private fun openAttachmentPreview(annexList: ArrayList<AttachFieldBean>, position: Int) {
        WorkSheetImagePreviewActivity.start(context, annexList, position)
    }

    override fun onLeave() {
        super.onLeave()
        // Leaving the tab clears focus, so an inline edit still in progress is saved through
        // onEditFocusChanged.
        clearEditFocus()
    }

    override fun onCurrent() {
        super.onCurrent()
    }

}
