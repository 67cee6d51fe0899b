/*
 * Shows a session's extra information as swipeable tabs, in the order given by the corp setting's
 * iframe order id list. onCreate reads the intent extras, builds tabData with buildTabData and
 * binds it in setupViewPager. The title icon opens SettingIFrameOrderActivity, and a RESULT_OK
 * return rebuilds the tabs from the new order. For XIAOHONGSHU sessions a MaterialPagerFragment
 * tab is appended only after getXhsSessionTab reports materialQueryEnable as 1. tabData is always
 * replaced as a whole, never edited in place, and each rebuild re-binds the adapter and tabLayout
 * to it.
 */
package com.qiyukf.desk.ui.main.staff.activity

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSONObject
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.ui.main.BrowserFragment
import com.qiyukf.desk.ui.main.staff.fragment.MaterialPagerFragment
import com.qiyukf.desk.ui.main.staff.fragment.SessionRecordDetailFragment
import com.qiyukf.desk.ui.main.staff.fragment.StaffOtherInfoFragment
import com.qiyukf.desk.ui.pager.FadePageTransformer
import com.qiyukf.desk.ui.pager.PagerTabLayout
import com.qiyukf.desk.ui.pager.TabData
import com.qiyukf.desk.ui.pager.TabPagerAdapter
import com.qiyukf.desk.widget.ViewPagerFixed
import app.binding.TabPagerBinding
import app.ui.dialog.LoadingDialog
import com.qiyukf.common.util.JsonUtils
import app.model2.ChannelType
import app.chat.network.ChatApi
import app.session2.PrefsStore
import app.session.SessionManager2
import util2.ToastUtil

class SessionMoreInfoActivity : BaseActivity() {

    private var loadingDialog: LoadingDialog? = null
    /**
     * Zero means the intent carried no session id, and readIntentExtras then stops before reading
     * the other extras.
     */
    private var sessionId: Long = 0
    private var foreignId: String? = null
    private var phone: String? = null
    private var customer: String? = null
    /** 会话来源渠道；小红书会话额外展示[获客工具]标签(需接口开关 materialQueryEnable 放行) */
    private var sessionFromType: Int = 0
    /**
     * Current tab list; appending with `+` makes a new array rather than changing the old one.
     */
    private lateinit var tabData: Array<TabData>
    private lateinit var loginCode: String
    private lateinit var adapter: TabPagerAdapter

    private lateinit var binding: TabPagerBinding
    
    private val tabLayout: PagerTabLayout
        get() = binding.tabLayout
    private val viewPager: ViewPagerFixed
        get() = binding.viewPager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = TabPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        readIntentExtras()
        initViewInjection()
        setupClickListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed return leaves the current tabs as they are.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            REQUEST_IFRAME_ORDER_SETTING -> {
                showLoadingDialog(getString(R.string.loading_str))

                //获客工具 tab 不在 IframeOrderList 里，重建前记下是否存在，重建后追加回去
                val materialTabWasVisible = tabData.any {
                    it.fragmentClass == MaterialPagerFragment::class.java
                }

                tabData = buildTabData()

                if (materialTabWasVisible) {
                    val materialTab = TabData(
                        MaterialPagerFragment::class.java,
                        "获客工具",
                        0, 0
                    )
                    materialTab.tag = sessionId
                    tabData = tabData + materialTab
                }

                // The kept adapter takes the new tabs, and tabLayout is re-pointed at them so its
                // titles match the pages.
                adapter.setTabDatas(tabData)
                tabLayout.setViewPager(viewPager, adapter.tabDatas)
                tabLayout.setOnTabClickListener(adapter)
                tabLayout.setOnTabDoubleTapListener(adapter)

                dismissLoadingDialog()
            }
        }
    }

    private fun dismissLoadingDialog() {
        // Cancels only a dialog that exists and is showing, so an early or repeated call does
        // nothing.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.cancel()
        }
    }

    /**
     * Maps the configured id list to tabs in list order. "-1" gives the
     * SessionRecordDetailFragment tab tagged with sessionId, "-2" gives the StaffOtherInfoFragment
     * tab tagged with foreignId, and any other id gives a BrowserFragment tab. For example, ["-2",
     * "5", "-1"] yields three tabs in that order, and the middle one is titled by getTabName("5").
     * The MaterialPagerFragment tab is never produced here.
     */
    private fun buildTabData(): Array<TabData> {

        // Read once into a local, because the property getter asks the settings manager again on
        // every access.
        val currentIFrameOrderIdList = currentIFrameOrderIdList
        
        val tabDataList = mutableListOf<TabData>()

        // With no configured order, the screen falls back to SessionRecordDetailFragment first,
        // then StaffOtherInfoFragment.
        if (currentIFrameOrderIdList.isEmpty()) {
            val customerInfoPage = TabData(
                SessionRecordDetailFragment::class.java,
                "客户资料",
                0, 0
            )
            customerInfoPage.tag = sessionId
            tabDataList.add(customerInfoPage)

            val moreInfoPage = TabData(
                StaffOtherInfoFragment::class.java,
                "更多信息",
                0, 0
            )
            moreInfoPage.tag = foreignId
            tabDataList.add(moreInfoPage)

            return tabDataList.toTypedArray()
        }


        for (itemId in currentIFrameOrderIdList) {
            var pageData: TabData

            if (itemId == "-1") {

                pageData = TabData(
                    SessionRecordDetailFragment::class.java,
                    "客户资料",
                    0, 0
                )
                pageData.tag = sessionId
            } else if (itemId == "-2") {

                pageData = TabData(
                    StaffOtherInfoFragment::class.java,
                    "更多信息",
                    0, 0
                )
                pageData.tag = foreignId
            } else {

                // The browser page receives a JSON string tag holding the session id, foreign id,
                // phone, customer and the iframe tab id itself.
                val extMap = JSONObject()
                JsonUtils.putLong(extMap, "sessionId", sessionId)
                JsonUtils.putString(extMap, "foreignId", foreignId)
                JsonUtils.putString(extMap, "mobile_phone", phone)
                JsonUtils.putString(extMap, "customer", customer)
                JsonUtils.putString(extMap, "iframeTabId", itemId)

                pageData = TabData(
                    BrowserFragment::class.java,
                    SessionManager2.getCorpSettingManager().getTabName(itemId),
                    0,
                    0
                )
                pageData.tag = extMap.toJSONString()
            }
            tabDataList.add(pageData)
        }
        return tabDataList.toTypedArray()
    }


    private val currentIFrameOrderIdList: List<String>
        get() = SessionManager2.getCorpSettingManager().iFrameOrderIdList

    private fun readIntentExtras() {
        sessionId = intent.getLongExtra("sessionId", 0)
        // On a missing id a toast is shown, and foreignId, phone, customer and sessionFromType
        // keep their defaults; onCreate still goes on to build the tabs.
        if (sessionId == 0L) {
            ToastUtil.showLong("获取会话记录信息失败，请稍后重试")
            return
        }
        foreignId = intent.getStringExtra("foreignId")
        phone = intent.getStringExtra("PHONE")
        customer = intent.getStringExtra("CUSTOMER")
        sessionFromType = intent.getIntExtra("session_from_type", 0)
    }

    private fun setupClickListeners() {

        // The ordering screen is started for a result, so onActivityResult can rebuild the tabs
        // once the user confirms.
        createIconButton(R.drawable.icon_title_set).setOnClickListener {
            startActivityForResult(
                Intent(this@SessionMoreInfoActivity, SettingIFrameOrderActivity::class.java),
                REQUEST_IFRAME_ORDER_SETTING
            )
        }
    }

    private fun initViewInjection() {

        loginCode = PrefsStore.getLoginCode()

        tabData = buildTabData()

        // For XIAOHONGSHU sessions the pager is shown at once with the base tabs, then set up a
        // second time if the server allows the material tab.
        if (sessionFromType == ChannelType.XIAOHONGSHU.value) {
            //小红书会话先不加建获客工具tab,等接口查询确定是否有权限再添加
            setupViewPager()
            ChatApi.getXhsSessionTab(sessionId) { code, data ->
                if (!isActive()) return@getXhsSessionTab
                // A non-200 code, null data or a materialQueryEnable other than 1 all keep the
                // base tabs only.
                if (code == 200 && data != null) {
                    if (JsonUtils.getInt(JsonUtils.parse(data.data.toString()), "materialQueryEnable") != 1) return@getXhsSessionTab
                    val materialTab = TabData(
                        MaterialPagerFragment::class.java,
                        "获客工具",
                        0, 0
                    )
                    materialTab.tag = sessionId
                    tabData = tabData + materialTab
                    setupViewPager()
                }
            }
        } else {
            setupViewPager()
        }
    }

    private fun setupViewPager() {
        adapter = TabPagerAdapter(supportFragmentManager, this, viewPager, tabData)

        adapter.setForceRefresh(true)

        // Keeps every tab's page within the off-screen limit, so no page is destroyed when moving
        // between tabs.
        viewPager.offscreenPageLimit = adapter.tabCount


        val fadeTransform = FadePageTransformer()
        viewPager.setPageTransformer(true, fadeTransform)
        viewPager.adapter = adapter

        // Removes any listener added by an earlier call, so a second setup does not forward each
        // page event twice.
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                tabLayout.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                tabLayout.onPageSelected(position)

                // Tells the adapter which tab is now selected, using the pager's current item.
                adapter.selectTab(viewPager.currentItem)
            }

            override fun onPageScrollStateChanged(state: Int) {
                tabLayout.onPageScrollStateChanged(state)
            }
        })
        viewPager.setScrollable(true)

        tabLayout.setViewPager(viewPager, adapter.tabDatas)

        tabLayout.setOnTabClickListener(adapter)

        tabLayout.setOnTabDoubleTapListener(adapter)
    }


    private fun showLoadingDialog(msg: String?) {
        // Created on first use and reused afterwards; each call updates the message and shows the
        // dialog again.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }

        loadingDialog?.setMessage(msg)
        loadingDialog?.setProgressVisible(true)
        loadingDialog?.show()
    }

    companion object {

        /**
         * Request code that marks results coming back from SettingIFrameOrderActivity.
         */
        private const val REQUEST_IFRAME_ORDER_SETTING = 38
    }
}
