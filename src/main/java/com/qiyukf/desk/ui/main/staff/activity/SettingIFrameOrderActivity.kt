/*
 * Lets the user reorder the tabs shown by SessionMoreInfoActivity by dragging rows, then saves the
 * new order. onCreate runs initOrderCallback, loadPageLists, setupRecyclerView and
 * setupConfirmButton in that order, because the adapter and ItemMoveCallback both need the
 * callback and the name list. pageIdList and nameList are parallel lists: a position in one means
 * the same tab in the other. loadPageLists adds one name per id, and each move swaps both lists.
 */
package com.qiyukf.desk.ui.main.staff.activity

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.PageOrderAdapter
import app.callback.OnItemCheckedListener
import app.color.ColorResolver
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import app.binding.RecyclerListBinding
import dragdrop.ItemMoveCallback
import app.session.SessionManager2
import java.util.Collections

class SettingIFrameOrderActivity : BaseActivity() {

    private lateinit var pageIdList: MutableList<String>
    private lateinit var nameList: MutableList<String>
    private lateinit var settingIFrameOrderAdapter: PageOrderAdapter
    private lateinit var orderCallback: OnItemCheckedListener


    private lateinit var binding: RecyclerListBinding
    
    private val recyclerView: RecyclerView
        get() = binding.recyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RecyclerListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initOrderCallback()
        loadPageLists()
        setupRecyclerView()
        setupConfirmButton()
    }

    private fun loadPageLists() {

        pageIdList = mutableListOf()
        // Copies the configured ids into a new list, so reordering does not change the settings
        // manager's list until setTabOrder is called.
        val currentIFrameOrderIdList = SessionManager2.getCorpSettingManager().iFrameOrderIdList
        pageIdList.addAll(currentIFrameOrderIdList)


        nameList = mutableListOf()
        // "-1" and "-2" get fixed names. Any other id gets the name of the first iframe whose
        // iframeId matches it, or an empty name when none matches, so the two lists stay aligned.
        for (itemId in pageIdList) {
            if (itemId == "-1") {
                nameList.add("客户资料")
                continue
            }
            if (itemId == "-2") {
                nameList.add("更多信息")
                continue
            }
            val leftIFrames = SessionManager2.getCorpSettingManager().getIFrameInfo()
            val rightIFrames = leftIFrames.rightIFramesList
            val rightIFramesBean = rightIFrames.firstOrNull { it.iframeId.toString() == itemId }
            nameList.add(rightIFramesBean?.tabName ?: "")
        }
    }

    private fun initOrderCallback() {
        // Reads settingIFrameOrderAdapter only when invoked, so it depends on setupRecyclerView
        // having run before any drag reaches it.
        orderCallback = object : OnItemCheckedListener {
            override fun onItemChecked(fromPosition: Int, toPosition: Int, isMove: Boolean) {

                // Both lists are swapped at the same two positions so ids and names stay aligned;
                // only when isMove is set does the adapter redraw all rows.
                Collections.swap(pageIdList, fromPosition, toPosition)
                Collections.swap(nameList, fromPosition, toPosition)

                if (isMove) {
                    settingIFrameOrderAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun setupRecyclerView() {

        // The adapter shows only the names; the ids stay in this activity and are saved only on
        // confirm.
        settingIFrameOrderAdapter = PageOrderAdapter(this, nameList, orderCallback)
        recyclerView.layoutManager = LinearLayoutManager(this)

        val dividerItemDecoration = DividerItemDecoration(
            recyclerView.context,
            LinearLayoutManager.VERTICAL
        )
        val dividerColor = ColorResolver.getColor(this, R.color.color_e5e5e5)
        dividerItemDecoration.setDrawable(ColorDrawable(dividerColor))
        recyclerView.addItemDecoration(dividerItemDecoration)

        // ItemMoveCallback gets the same listener, so drags reported through the touch helper
        // reach the swaps in orderCallback.
        val callback = ItemMoveCallback(settingIFrameOrderAdapter, orderCallback)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(recyclerView)

        recyclerView.adapter = settingIFrameOrderAdapter
    }

    private fun setupConfirmButton() {

        createTextButton("确定").setOnClickListener {
            // Saves the reordered ids and returns RESULT_OK, which makes SessionMoreInfoActivity
            // rebuild its tabs. Leaving any other way returns no OK result and keeps the old
            // order.
            SessionManager2.getCorpSettingManager().setTabOrder(pageIdList)
            setResult(RESULT_OK)
            finish()
        }
    }
}
