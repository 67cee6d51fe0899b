/*
 * Shows the detail of one knowledge-base entry, either a Q&A item or a document, and lets the
 * agent pick content from it to send back to the screen that opened it. onCreate builds the view,
 * then initViewInjection reads the launch extras and starts the load chain. loadRobotSources first
 * fills sourceMap from the robot's source list, then calls one of the two detail loaders, which
 * hand rows to the adapter and close the loading dialog. The question loader needs sourceMap, so
 * the two requests run one after the other. A send tap in the adapter returns the chosen text as
 * the activity result.
 */
package com.qiyukf.desk.ui.chat.activity.message

import app.adapter.KnowledgeDetailAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.knowledge.KnowledgeDetailModel
import com.qiyukf.rpcinterface.response.knowledge.RobotSourceModel
import com.qiyukf.rpcinterface.services.QiyukfApi
import databinding.KnowledgeDetailBinding
import app.ui.dialog.LoadingDialog
import app.session2.PrefsStore

/**
 * The title, the request chosen and the list builder all follow pageType, so one screen serves
 * both entry kinds.
 */
class KnowledgeBaseDetailActivity : BaseActivity() {
    private val adapter = KnowledgeDetailAdapter(this)
    private lateinit var binding: KnowledgeDetailBinding
    private lateinit var loadingDialog: LoadingDialog
    /**
     * 0 means a Q&A entry and any other value a document; it is set from the launch intent before
     * any request callback reads it.
     */
    private var pageType = 0

    /**
     * Maps a robot source code to its title; filled by loadRobotSources and used only when
     * building Q&A rows.
     */
    private val sourceMap : HashMap<Int, String> = HashMap()

    private fun createApi(): QiyukfApi {
        return RPCApiFactory.create(QiyukfApi::class.java)
    }

    private fun getListView(): RecyclerView {
        return binding.detailListView
    }

    /**
     * The dialog shown here stays open across both requests and is closed by the detail callback.
     * If the source request returns a code other than 200 or no result, the detail is still
     * loaded, with sourceMap left empty by the clear above.
     */
    private fun loadRobotSources(robotId: Long, knowledgeId: Long) {
        sourceMap.clear()
        loadingDialog.show()
        val api = createApi().getRobotSource(robotId, PrefsStore.getTokenValue())
        api.enqueue(object: ActivityCallback<QiyukfApiBase<MutableList<RobotSourceModel>>>(this){
            override fun onResponse(
                response: QiyukfApiBase<MutableList<RobotSourceModel>>
            ) {
                if (response.code == 200 && response.result != null) {
                    val list = response.result
                    for (item in list) {
                        // When two sources share a code, the later one in the list keeps its
                        // title.
                        sourceMap[item.code] = item.title
                    }
                }

                // Page type 0 shows a Q&A entry, anything else a document
                if (pageType == 0) {
                    loadQuestionDetail(knowledgeId)
                } else {
                    loadDocumentDetail(knowledgeId)
                }
            }
        })
    }

    private fun loadDocumentDetail(knowledgeId: Long) {
        val detailApi = createApi().getKnowledgeDocumentDetail(knowledgeId, 0, PrefsStore.getTokenValue())
        detailApi.enqueue(object: ActivityCallback<QiyukfApiBase<KnowledgeDetailModel>>(this){
            override fun onResponse(
                response: QiyukfApiBase<KnowledgeDetailModel>
            ) {
                if (response.code == 200 && response.result != null) {
                    val detail = response.result
                    adapter.setData(detail.generateDocumentDataList())
                }

                // Runs whether or not the detail came back, closing the dialog opened in
                // loadRobotSources.
                loadingDialog.cancel()
            }})
    }

    private fun loadQuestionDetail(knowledgeId: Long) {
        val detailApi = createApi().getKnowledgeQuestionDetail(knowledgeId, 0, PrefsStore.getTokenValue())
        detailApi.enqueue(object: ActivityCallback<QiyukfApiBase<KnowledgeDetailModel>>(this){
            override fun onResponse(
                response: QiyukfApiBase<KnowledgeDetailModel>
            ) {
                if (response.code == 200 && response.result != null) {
                    val detail = response.result
                    // Q&A rows take sourceMap, so this request is only made after the source list
                    // has been handled.
                    adapter.setData( detail.generateQuestionDataList(sourceMap))
                }

                loadingDialog.cancel()
            }})
    }

    /**
     * The order matters: loadingDialog must exist before loadRobotSources shows it, and pageType
     * must be read before any detail callback checks it.
     */
    private fun initViewInjection() {
        this.loadingDialog = LoadingDialog(this)

        this.getListView().setLayoutManager(LinearLayoutManager(this))
        this.adapter.setOnSendClickListener(object : KnowledgeDetailAdapter.OnSendClickListener{
            override fun onSend(content: String) {
                val intent = Intent()
                // The caller reads the selected text from this key in its activity result.
                intent.putExtra("KNOWLEDGE_SEND_CONTENT", content)

                setResult(RESULT_OK, intent)
                finish()
            }
        })
        this.getListView().setAdapter(this.adapter)

        this.pageType = intent.getIntExtra("KNOWLEDGE_PAGE_TYPE_KEY", 0)
        if (this.pageType == 0) {
            setTitle(R.string.knowledge_base_qa_detail)
        } else {
            setTitle(R.string.knowledge_base_document_detail)
        }

        // Missing extras fall back to 0 for both ids.
        val robotId = intent.getLongExtra("KNOWLEDGE_ROBOT_ID_KEY", 0)
        val knowledgeId = intent.getLongExtra("KNOWLEDGE_ID_KEY", 0)

        this.loadRobotSources(robotId, knowledgeId)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = KnowledgeDetailBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        initViewInjection()
    }

    companion object {
        /**
         * Launches for a result so the caller receives the sent content under the request code it
         * passes in.
         */
        fun start(activity: Activity, pageType: Int, knowledgeId: Long, robotId: Long, requestCode: Int) {
            val intent = Intent(activity, KnowledgeBaseDetailActivity::class.java)
            intent.putExtra("KNOWLEDGE_PAGE_TYPE_KEY", pageType)
            intent.putExtra("KNOWLEDGE_ROBOT_ID_KEY", robotId)
            intent.putExtra("KNOWLEDGE_ID_KEY", knowledgeId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
