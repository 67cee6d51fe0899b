/*
 * Lists work sheet templates with a first-letter index bar and opens CreateWorkSheetActivity for
 * the chosen one. onCreate sets the title, creates the dialog, binds the adapter to templates,
 * then requests the list. On a 200 response, populateTemplates sorts the items into templates and
 * builds a letter-to-position map for the index bar. updateListState then chooses the error, empty
 * or list view. The pick is made in SearchActivity, which is given this list and request code 18.
 * The index it returns opens CreateWorkSheetActivity under request 19, and success there finishes
 * this screen with RESULT_OK.
 */
package com.qiyukf.desk.ui.worksheet.activity

import app.worksheet.adapter.WorkSheetTemplateAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qiyukf.desk.R
import databinding.ActivityWorkSheetTemplateListBinding
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.ui.chat.activity.info.SearchActivity
import com.qiyukf.desk.widget.index.IndexScrollHelper
import com.qiyukf.desk.widget.index.LetterIndexView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetTemplateItem
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.ui.dialog.LoadingDialog
import app.color.ColorResolver
import retrofit2.Call
import app.session2.PrefsStore
import java.util.Collections

class WorkSheetTemplateListActivity : BaseActivity() {

    private val emptyView: FrameLayout
        get() = binding.flWorkSheetTemplateEmptyParent

    private val errorView: FrameLayout
        get() = binding.flWorkSheetTemplateErrorParent

    private val listParent: ConstraintLayout
        get() = binding.flWorkSheetTemplateListParent

    private val indexView: LetterIndexView
        get() = binding.livTemplateListPinyin

    private val listViewWidget: ListView
        get() = binding.lvWorkSheetTemplateList

    /**
     * Shared with the adapter and handed to SearchActivity, whose returned index points into it,
     * so it is only refilled in place.
     */
    private val templates: MutableList<WorkSheetTemplateItem> = ArrayList()

    private lateinit var templateAdapter: WorkSheetTemplateAdapter

    /**
     * Created in initListeners, which onCreate runs before loadTemplates shows it.
     */
    private var progressDialog: LoadingDialog? = null

    private lateinit var binding: ActivityWorkSheetTemplateListBinding

    private val searchView: TextView
        get() = binding.tvSearchTemplate

    private fun populateTemplates(items: List<WorkSheetTemplateItem>) {
        // An empty result hides the index bar and empties the list, so updateListState then shows
        // the empty view.
        if (items.isEmpty()) {
            indexView.visibility = View.GONE
            templates.clear()
        } else {
            templates.clear()
            indexView.visibility = View.VISIBLE
            // First letter -> list position of the first template with that letter
            val positions = HashMap<String, Int>()
            // Sorting comes before recording positions, so each letter's first index matches the
            // row order the adapter shows.
            Collections.sort(items)
            for (item in items) {
                val letter = item.firstLetter
                if (!positions.containsKey(letter)) {
                    // templates.size before the add is this item's row. For sorted first letters
                    // A, A, B the map becomes A→0, B→2.
                    positions[letter] = templates.size
                }
                templates.add(item)
            }
            // Keys are sorted separately because a HashMap keeps no order.
            val letters = ArrayList(positions.keys)
            Collections.sort(letters)
            val letterArray = letters.toTypedArray()
            val scrollHelper = IndexScrollHelper(listViewWidget, indexView, positions)
            indexView.setLetters(letterArray)
            indexView.setNormalColor(ColorResolver.getColor(this, R.color.worksheet_index_normal))
            scrollHelper.attach()
        }
        templateAdapter.notifyDataSetChanged()
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
    }

    private fun loadTemplates() {
        showProgress()
        val callback = object : ActivityCallback<QiyukfApiBase<List<WorkSheetTemplateItem>>>(this) {
            override fun onResponse(response: QiyukfApiBase<List<WorkSheetTemplateItem>>) {
                // A null result is treated as an empty list, so a 200 response without data shows
                // the empty view.
                val items = response.result ?: emptyList()
                if (response.code == 200) {
                    populateTemplates(items)
                    updateListState(false)
                } else {
                    // A non-200 code leaves templates untouched but hides the list behind the
                    // error view.
                    updateListState(true)
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<List<WorkSheetTemplateItem>>>, throwable: Throwable) {
                super.onFail(call, throwable)
                updateListState(true)
            }

            override fun onFinish(call: Call<QiyukfApiBase<List<WorkSheetTemplateItem>>>, b: Boolean) {
                super.onFinish(call, b)
                dismissProgress()
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java)
            .selectWorkSheetTemplateApi(3, "ut", "desc", PrefsStore.getTokenValue())
            .enqueue(callback)
    }

    private fun initAdapter() {
        templateAdapter = WorkSheetTemplateAdapter(this, templates)
        listViewWidget.adapter = templateAdapter
    }

    private fun initListeners() {
        searchView.setOnClickListener(::onSearchClicked)
        progressDialog = LoadingDialog(this)
    }

    private fun onSearchClicked(view: View) {
        // The list object itself is passed to SearchActivity. 18 is the request code matched in
        // onActivityResult.
        SearchActivity.start(this, 2, templates as ArrayList, 18)
    }

    private fun updateListState(isError: Boolean) {
        templateAdapter.notifyDataSetChanged()
        // Error wins over empty. The error view's click triggers a reload.
        if (isError) {
            emptyView.visibility = View.GONE
            errorView.visibility = View.VISIBLE
            listParent.visibility = View.GONE
            errorView.setOnClickListener(::onRetryClicked)
        } else if (templates.isEmpty()) {
            errorView.visibility = View.GONE
            listParent.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
            errorView.visibility = View.GONE
            listParent.visibility = View.VISIBLE
        }
    }

    private fun onRetryClicked(view: View) {
        loadTemplates()
    }

    private fun initTitle() {
        setTitle("选择工单模版")
    }

    private fun showProgress() {
        progressDialog?.setProgressVisible(true)
        progressDialog?.setMessage("正在加载...")
        progressDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every handled case needs RESULT_OK; cancelled returns are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // 19 is the CreateWorkSheetActivity request. It is handled before the null-data check
        // because its success carries no data, and it closes this screen with RESULT_OK.
        if (requestCode == 19) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        if (data == null) {
            return
        }
        if (requestCode == 18) {
            // The returned "extra_index" is used as a position into templates, the same list
            // handed to SearchActivity.
            val position = data.getIntExtra("extra_index", -1)
            val intent = Intent(this, CreateWorkSheetActivity::class.java).apply {
                putExtra("WORK_SHEET_TEMPLATE_ID", templates[position].id)
                putExtra("WORK_SHEET_TEMPLATE_AUTO_FLOW", templates[position].autoFlow)
            }
            startActivityForResult(intent, 19)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWorkSheetTemplateListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // initListeners must precede loadTemplates so the dialog exists. initAdapter must also run
        // first, because responses call notifyDataSetChanged on the lateinit adapter.
        initTitle()
        initListeners()
        initAdapter()
        loadTemplates()
    }
}
