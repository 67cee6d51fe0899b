/*
 * Renders one worksheet flow record as a list row: who acted, the action title and colour, a
 * relative time, the optional node name, the record's content, its attachments and, for action 35,
 * an evaluation block. bindData first builds a display string from the action code and comment,
 * then sends it to one of three content views: a WebView for rich-text records, a foldable comment
 * view for plain text, or a detail view for a JSON array of labelled fields. Attachments from the
 * record and from file fields inside that JSON are merged into one preview. The fold state lives
 * on the record itself and survives rebinding, and changing it calls notifyDataSetChanged on the
 * adapter.
 */
package app.worksheet.adapter;

import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.BrowserActivity;
import com.qiyukf.desk.ui.worksheet.widget.FoldableTextView;
import com.qiyukf.desk.ui.worksheet.widget.WorkSheetAttachPreviewLayout;
import com.qiyukf.desk.widget.WebViewBuilder;
import com.qiyukf.desk.widget.flowlayout.FlowLayout;
import com.qiyukf.desk.worksheet.model.WorksheetFlowRecord;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import app.annotation.FieldTag;

import app.chat.LinkTouchListener;
import app.util2.ImageUrlUtil;

import com.qiyukf.common.util.JsonUtils;

import util2.TimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util2.ScreenUtil;

import com.qiyukf.desk.base.adapter.BaseViewHolder;

public class WorksheetFlowRecordHolder extends BaseViewHolder<WorksheetFlowRecord> {

    /**
     * Number of comment lines shown while folded; it is also the threshold autoFoldIfLong uses to
     * decide whether a comment is long enough to fold.
     */
    private static final int COMMENT_FOLD_LINE_COUNT = 6;

    @FieldTag(R.id.tvStaff)
    private TextView staffView;

    @FieldTag(R.id.tvAction)
    private TextView actionView;

    @FieldTag(R.id.tvTime)
    private TextView timeView;

    @FieldTag(R.id.tvNode)
    private TextView nodeView;

    @FieldTag(R.id.flEditor)
    private FrameLayout webContainer;

    /* The content*/
    @FieldTag(R.id.ftvComment)
    private FoldableTextView commentView;

    @FieldTag(R.id.tvDetail)
    private TextView detailView;

    @FieldTag(R.id.ll_detail)
    private LinearLayout detailLayout;


    @FieldTag(R.id.layout_evaluation)
    private FlowLayout tagLayout;

    @FieldTag(R.id.tvScoreLevel)
    private TextView scoreLevelView;

    @FieldTag(R.id.tvScoreValue)
    private TextView scoreValueView;

    @FieldTag(R.id.tvEvaluationContent)
    private TextView evaluationContentView;

    @FieldTag(R.id.llEditor)
    private LinearLayout editorLayout;

    @FieldTag(R.id.attachPreview)
    private WorkSheetAttachPreviewLayout attachPreview;

    /**
     * Created in initViews rather than found in the layout, then added to webContainer; one
     * WebView serves every record this holder binds.
     */
    private WebView webView;


    @Override
    protected int getLayoutId() {
        return R.layout.sh_item_log;
    }

    @Override
    protected void initViews(){
        super.initViews();
        // One shared flag for every enabled setting below.
        Boolean enabled = Boolean.TRUE;
        // The application context keeps the WebView from holding the hosting screen; file access
        // stays off, and the named JavaScript interfaces are removed from the page.
        webView = new WebViewBuilder(context.getApplicationContext())
                .javaScriptEnabled(enabled)
                .removeJavascriptInterface("searchBoxJavaBridge_")
                .removeJavascriptInterface("accessibility")
                .removeJavascriptInterface("accessibilityTraversal")
                .domStorageEnabled(enabled)
                .databaseEnabled(enabled)
                .useWideViewPort(enabled)
                .allowFileAccess(false)
                .builtInZoomControls(enabled)
                .mixedContentMode(0)
                .supportZoom(enabled)
                .loadWithOverviewMode(enabled)
                .build();
        // Initial scale is given in percent, so pages open at twice their base size.
        webView.setInitialScale(200);
        webContainer.addView(webView);
        // a link in the comment (rich text) opens as a chat text's link does
        commentView.setOnTouchListener(LinkTouchListener.create());
    }

    @Override
    protected void bindData(WorksheetFlowRecord data) {

        // Every view is set or reset on each bind, because the holder is reused and would
        // otherwise keep values from the previous record.
        staffView.setText(data.getStaff());
        actionView.setText(getActionTitle(data.getAction()));
        setActionColor(actionView,data.getAction());

        timeView.setText(TimeUtil.formatRelativeDate(data.getCreateTime()));

        // Computed before the views are reset; the same string feeds the content views, the editor
        // click handler and the fold listener.
        String content = buildContent(data);

        // reset content view
        editorLayout.setVisibility(View.GONE);
        // All content views start hidden, and at most one of editor, comment or detail is shown
        // again below; when content is empty, none of them is.
        commentView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);



        // Collects the record's own attachments plus any file fields found in JSON content; it is
        // always passed on, even when empty, so old attachments are cleared.
        List<AttachFieldBean> listAttach = new ArrayList();
        if( data.getAttachments() != null ){
            List<AttachFieldBean> list = Arrays.asList(data.getAttachments());
            listAttach.addAll(list);
        }

        // Routing: rich-text records go to the WebView; otherwise content that parses as a JSON
        // array becomes labelled detail lines, and anything else is shown as rich text in the
        // comment view.
        if (!TextUtils.isEmpty(content)) {
            // use editor view if the log is rich text
            if (data.getIsEditor() == 1 &&
                    data.getAction() != 90 &&
                    data.getAction() != 80 &&
                    data.getAction() != 230   ) {
                editorLayout.setVisibility(View.VISIBLE);
                // A null base URL loads the HTML with no origin of its own.
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                editorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the editor area opens the full content in BrowserActivity's text
                        // mode.
                        BrowserActivity.startTextMode(context, content);
                    }
                });
            } else {
                // For example, a 1080 px wide screen at density 3 gives 1080 − 96 = 984 px.
                int maxWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(32.0F);

                // A null result means the content is not a JSON array, so it is treated as
                // ordinary comment text.
                JSONArray json =  JsonUtils.parseArray(content);
                if( json == null ){
                    commentView.setVisibility(View.VISIBLE);

                    ImageUrlUtil.setRichText(commentView, content,maxWidth);
                }else{
                    detailView.setVisibility(View.VISIBLE);


                    StringBuilder sb = new StringBuilder();


                    // Each array element is an object with type, name and value; an element that
                    // fails to read is logged and skipped, and the other elements are still shown.
                    for(int i = 0;  i < json.length() ; i++){

                        try {

                            JSONObject obj = json.getJSONObject(i);

                            int type = JsonUtils.getInt(obj,"type");
                            String name = JsonUtils.getString(obj,"name");
                            String value = JsonUtils.getString(obj,"value");

                            // Type 7 holds a nested JSON array of files, each with name, size and
                            // url; they become attachment entries and add no text line.
                            if( type == 7 ){


                                List<AttachFieldBean> list = new ArrayList();
                                JSONArray fileArray =  JsonUtils.parseArray(value);

                                // A value that is empty or not an array adds no attachments.
                                if( fileArray != null && fileArray.length() != 0 ) {
                                    for (int j = 0; j < fileArray.length(); j++) {
                                        JSONObject info = fileArray.getJSONObject(j);

                                        AttachFieldBean entity = new AttachFieldBean();
                                        entity.setName(JsonUtils.getString(info,"name"));
                                        entity.setSize(JsonUtils.getLong(info,"size"));
                                        entity.setUrl(JsonUtils.getString(info,"url"));
                                        list.add(entity);
                                    }
                                }

                                listAttach.addAll(list);

                                continue;
                            }


                            // 时间戳
                            if ( type == 3 ){

                                // An empty timestamp becomes "--", which then fails to parse and
                                // is shown as is by the catch branch.
                                if( TextUtils.isEmpty(value) ){
                                    value = "--";
                                }

                                try {
                                    // The value is read as epoch milliseconds and formatted in the
                                    // device's default time zone, so "0" shows as "1970-01-01
                                    // 00:00" on a UTC device.
                                    long l = Long.parseLong(value);
                                    Date date = new Date(l);
                                    DateFormat shortsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    value = shortsdf.format(date);

                                    sb.append(name).append(": ").append(value).append("\n\n");
                                }catch ( Exception e ){

                                    // A value that is not a number is kept as raw text, so the
                                    // line is still shown.
                                    sb.append(name).append(": ").append(value).append("\n\n");
                                }

                                continue;
                            }

                            if( TextUtils.isEmpty(value) ){
                                value = "--";
                            }

                            // Every other type gives a "name: value" line, with "--" for an empty
                            // value; each line ends with a blank line between entries.
                            sb.append(name).append(": ").append(value).append("\n\n");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    String result = sb.toString();
                    // Every entry ends with two newlines, so the last two characters are dropped:
                    // entries A=1 and B empty give "A: 1\n\nB: --".
                    if( result.endsWith("\n") ){
                        result = sb.substring(0,sb.length()-2);
                    }else{
                        result = sb.toString();
                    }

                    detailView.setText(result);

                }
            }

        }

        // toArray with a correctly sized array fills and returns that same array.
        AttachFieldBean[] attachList = new AttachFieldBean[listAttach.size()];
        attachList =  listAttach.toArray(attachList);

        attachPreview.setAttaches(attachList);



        // Action 35 shows only the evaluation block, hiding whatever content view was chosen
        // above, and binds no fold handling.
        if (data.getAction() == 35) {
            editorLayout.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            bindEvaluation(data);
        } else {
            bindFoldToggle(data, content);
        }


        // The node line appears only when the record names a node, and is hidden otherwise so a
        // recycled row does not show the previous node.
        if (!TextUtils.isEmpty(data.getNodeName())) {
            nodeView.setVisibility(View.VISIBLE);
            nodeView.setText(context.getString(R.string.worksheet_log_node_label, data.getNodeName()));
        } else {
            nodeView.setVisibility(View.GONE);
        }
    }


    /**
     * Restores the record's saved fold mode without a refresh, then re-attaches the listener that
     * folds long comments once they are laid out. Call it after the comment text is set, so the
     * layout it checks belongs to this record.
     */
    private void bindFoldToggle(WorksheetFlowRecord data, String content) {
        applyFoldMode(data, data.getFoldMode(), false);
        ViewTreeObserver vto = commentView.getViewTreeObserver();
        // The view's tag holds the listener added by the last bind; removing it stops an old
        // record's listener from firing on this one and stops listeners from piling up as the
        // holder is reused.
        ViewTreeObserver.OnGlobalLayoutListener previousListener = (ViewTreeObserver.OnGlobalLayoutListener) commentView.getTag();
        if (previousListener != null) {
            vto.removeOnGlobalLayoutListener(previousListener);
        }

        ViewTreeObserver.OnGlobalLayoutListener preDrawListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                autoFoldIfLong(data, content);
            }
        };
        // The tag must stay reserved for this listener, because the cast above assumes it.
        commentView.setTag(preDrawListener);
        vto.addOnGlobalLayoutListener(preDrawListener);


        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the comment switch between folded and expanded once a mode has been set.
                onFoldClick(data, v);
            }
        });
    }

    /**
     * Maps an action code to its title; several codes share a title, for example 40 and 45 both
     * read as transfer, and unknown codes get an empty title.
     */
    private String getActionTitle(int action) {
        switch (action) {
            case 1:
                return context.getString(R.string.worksheet_log_action_submit);
            case 5:
            case 6:
            case 10:
                return context.getString(R.string.worksheet_log_action_supplement);
            case 20:
                return context.getString(R.string.worksheet_log_action_resume);
            case 25:
                return context.getString(R.string.worksheet_log_action_suspend);
            case 35:
                return context.getString(R.string.worksheet_log_action_close);
            case 40:
            case 45:
                return context.getString(R.string.worksheet_log_action_transfer);
            case 50:
                return context.getString(R.string.worksheet_log_action_rush);
            case 55:
                return context.getString(R.string.worksheet_log_action_pressing);
            case 60:
            case 61:
                return context.getString(R.string.worksheet_log_action_related_change);
            case 80:
            case 230:
                return context.getString(R.string.worksheet_log_action_external_transfer);
            case 90:
                return context.getString(R.string.worksheet_log_action_sign);
            case 91:
                return context.getString(R.string.worksheet_log_action_sign_result);
            case 200:
                return context.getString(R.string.worksheet_log_action_link);
            case 210:
                return context.getString(R.string.worksheet_log_action_remove_link);
            case 310:
                return context.getString(R.string.worksheet_log_action_email);
            case 312:
                return context.getString(R.string.worksheet_log_action_email_action);
            default:
                return "";
        }
    }

    /**
     * Adds one chip to the evaluation tag layout; placeholder chips (isDefault false) get neither
     * the tag background nor padding.
     */
    private void addTagView(String tag, boolean isDefault) {
        // 添加新的TextView
        TextView tagView = new TextView(context);
        tagView.setText(tag);
        tagView.setTextSize(12.0F);
        tagView.setTextColor(context.getResources().getColor(R.color.text_black3));
        tagView.setGravity(Gravity.CENTER);
        if (isDefault) {
            tagView.setBackgroundResource(R.drawable.worksheet_tag_default);
            tagView.setPadding(ScreenUtil.dpToPx(4.0F), ScreenUtil.dpToPx(2.0F), ScreenUtil.dpToPx(4.0F), ScreenUtil.dpToPx(2.0F));
        }
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Right and bottom margins of 4 dp space the chips in both directions as the flow layout
        // wraps them.
        lp.setMargins(0, 0, ScreenUtil.dpToPx(4.0F), ScreenUtil.dpToPx(4.0F));

        tagLayout.addView(tagView, lp);
    }

    /**
     * Checks run in a fixed order: sign (90), external transfer (80, 230), supplement-style
     * actions (5, 6, 10), then a comment with an action prefix, then a default text for an empty
     * comment. For example, action 25 with comment "waiting" gives the suspend text, the colon
     * string, then "waiting". The result is never null.
     */
    private String buildContent(WorksheetFlowRecord data) {
        int action = data.getAction();
        String comment = data.getComment();

        if(action == 90){
            return buildSignText(data, comment);
        }

        if (action == 80 ||
                action == 230) {
            return buildTransferText(data, comment);
        }

        if (action == 5 ||
                action == 10 ||
                action == 6) {
            StringBuilder builder = new StringBuilder();
            // Action 6 describes a transfer to a target group and person; 5 and 10 use the
            // supplement text built from the notation.
            if( action == 6){
                builder.append(context.getString(R.string.worksheet_log_content_external_transfer,
                        data.getStaff(),
                        data.getTargetGroup(),
                        data.getTargetPerson()));
            }else{
                builder.append(context.getString(R.string.worksheet_log_content_submit_supplement,
                        data.getStaff(),
                        data.getNotation()));
            }

            // A comment is added after the colon string only when it is present.
            if (!TextUtils.isEmpty(comment)) {
                builder.append(context.getString(R.string.worksheet_log_content_colon));
                builder.append(comment);
            }
            return builder.toString();
        }

        // prefix the comment with the action description where one exists
        if (!TextUtils.isEmpty(comment)) {
            String prefix;
            if (action == 25) {
                prefix = context.getString(R.string.worksheet_log_content_suspend, data.getStaff());
            } else if (action == 60) {
                prefix = context.getString(R.string.worksheet_log_content_related_change, data.getStaff());
            } else if (action == 50) {
                prefix = context.getString(R.string.worksheet_log_content_rush, data.getStaff());
            } else if (action == 45 || action == 40) {
                prefix = context.getString(R.string.worksheet_log_content_transfer, data.getStaff());
            } else if (action == 55) {
                prefix = context.getString(R.string.worksheet_log_content_pressing, data.getStaff());
            } else {
                prefix = null;
            }
            if (!TextUtils.isEmpty(prefix)) {
                return prefix + context.getString(R.string.worksheet_log_content_colon) + comment;
            }
            // Actions without a prefix, such as 1 or 35, show the bare comment.
            return comment;
        }


        // A record with no comment still shows a sentence for these actions; any other action ends
        // up with an empty string.
        if (TextUtils.isEmpty(comment)) {
            if (action == 20) {
                return context.getString(R.string.worksheet_log_content_resume, data.getStaff());
            }
            if (action == 60) {
                return context.getString(R.string.worksheet_log_content_related_change, data.getStaff());
            }
            if (action == 25) {
                return context.getString(R.string.worksheet_log_content_suspend, data.getStaff());
            }
            if (action == 35) {
                return context.getString(R.string.worksheet_log_content_close);
            }
            if (action == 50) {
                return context.getString(R.string.worksheet_log_content_rush, data.getStaff());
            }
            if (action == 45 || action == 40) {
                return context.getString(R.string.worksheet_log_content_transfer, data.getStaff());
            }
            if (action == 55) {
                return context.getString(R.string.worksheet_log_content_pressing, data.getStaff());
            }
        }
        return comment != null ? comment : "";
    }

    /**
     * Action 230 describes a group transfer using previous and target groups; action 80 uses
     * previous holder and target person. A missing name becomes an empty string instead of being
     * passed to the format as null, and the comment, if any, goes on its own line.
     */
    private String buildTransferText(WorksheetFlowRecord data, String comment) {
        boolean isGroupTransfer = data.getAction() == 230;
        String source = isGroupTransfer ? data.getPreGroup() : data.getPreHolder();
        String target = isGroupTransfer ? data.getTargetGroup() : data.getTargetPerson();
        String content = context.getString(isGroupTransfer ? R.string.worksheet_log_content_transfer_group :
                        R.string.worksheet_log_content_transfer_person,
                TextUtils.isEmpty(source) ? "" : source,
                TextUtils.isEmpty(target) ? "" : target);
        if (!TextUtils.isEmpty(comment)) {
            content += "\n" + comment;
        }
        return content;
    }



    /**
     * Only the two add-sign types get a prefix followed by the sign target names, with
     * special-sign variants of each; any other sign type shows just the comment, or "" when there
     * is none.
     */
    private String buildSignText(WorksheetFlowRecord data,String comment) {

        String preStr = "";
        if( "PRE_ADD_SIGN".equals(data.getSignType()) ){
            int res = data.isSpecialSign() ?
                    R.string.worksheet_log_content_pre_special_sign:
                    R.string.worksheet_log_content_pre_sign;
            preStr = context.getString(res);
        } else if( "AFTER_ADD_SIGN".equals(data.getSignType()) ){
            int res = data.isSpecialSign() ?
                    R.string.worksheet_log_content_after_special_sign:
                    R.string.worksheet_log_content_after_sign;
            preStr = context.getString(res);
        }else{
            return  comment == null ? "" : comment;
        }

        String targets = preStr + data.getSignTargetNames();
        if( !TextUtils.isEmpty(comment) ){
            targets += "\n" + comment;
        }
        return targets;
    }

    /**
     * Reads the evaluation from the notation JSON. If the notation fails to parse, the defaults
     * stay (model 0, value 0, empty strings), and the block shows "--" for score, tags and
     * content.
     */
    private void bindEvaluation(WorksheetFlowRecord data) {
        int model = 0;
        int value = 0;
        String tags = "";
        String content = "";

        try {
            JSONObject obj = new JSONObject(data.getNotation());
            // A missing key gives 0 for the numbers and an empty string for the text.
            model = obj.optInt("evaluationModel");
            value = obj.optInt("evaluationValue");
            tags = obj.optString("evaluationTags");
            content = obj.optString("evaluationContent");
        } catch (Exception e) {
        }

        int score = getEvaluationScore(model, value);
        String valueLabel = getEvaluationValueLabel(model, value);
        String modelLabel = getEvaluationModelLabel(model);

        // Shows the star level only when model and value form a known pair; otherwise the level is
        // hidden and "--" takes the place of the value text.
        if (score < 0 || TextUtils.isEmpty(valueLabel) || TextUtils.isEmpty(modelLabel)) {
            scoreLevelView.setVisibility(View.GONE);
            scoreValueView.setText("--");
        } else {
            scoreLevelView.setVisibility(View.VISIBLE);
            // For example, model 4 with value 75 shows "3★" and the good label, followed by the
            // four-level model label in parentheses.
            scoreLevelView.setText(score + "★");
            scoreValueView.setText(valueLabel + '(' + modelLabel + ')');
        }

        // Chips from the previous bind are cleared before new ones are added.
        tagLayout.removeAllViews();
        boolean hasTags = false;
        if (TextUtils.isEmpty(tags)) {
            addTagView("--", false);
        } else {
            // Tags are comma-separated and trimmed; blank pieces are skipped, and if none is left
            // a single "--" placeholder is shown.
            String[] tagArray = tags.split(",");
            for (String tag : tagArray) {
                String trimmed = tag.trim();
                if (!TextUtils.isEmpty(trimmed)) {
                    hasTags = true;
                    addTagView(trimmed, true);
                }
            }
            if (!hasTags) {
                addTagView("--", false);
            }
        }

        evaluationContentView.setText(TextUtils.isEmpty(content) ? "--" : content);
    }

    /**
     * Converts a stored value to a star count for a 5-, 4-, 3- or 2-level model. Only the values
     * listed are known; any other pair returns −1, which hides the level. In the 2-level model,
     * value 1 gives 0, which still counts as valid and shows "0★".
     */
    private int getEvaluationScore(int model, int value) {
        if (model == 5) {
            if (value == 100) {
                return 5;
            }
            if (value == 75) {
                return 4;
            }
            if (value == 50) {
                return 3;
            }
            if (value == 25) {
                return 2;
            }
            if (value == 1) {
                return 1;
            }
            return -1;
        }
        if (model == 4) {
            if (value == 100) {
                return 4;
            }
            if (value == 75) {
                return 3;
            }
            if (value == 25) {
                return 2;
            }
            if (value == 1) {
                return 1;
            }
            return -1;
        }
        if (model == 3) {
            if (value == 100) {
                return 3;
            }
            if (value == 50) {
                return 2;
            }
            if (value == 1) {
                return 1;
            }
            return -1;
        }
        if (model == 2) {
            if (value == 100) {
                return 1;
            }
            if (value == 1) {
                return 0;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Picks the label for the same model and value pairs that getEvaluationScore accepts, so both
     * agree on which pairs are valid; model 3 with value 1 gives bad, while models 4 and 5 with
     * value 1 give dissatisfied.
     */
    private String getEvaluationValueLabel(int model, int value) {
        if ((model == 5 || model == 4) && value == 100) {
            return context.getString(R.string.worksheet_evaluation_value_great);
        }
        if (((model == 5 || model == 4) && value == 75) || (model == 3 && value == 100) || (model == 2 && value == 100)) {
            return context.getString(R.string.worksheet_evaluation_value_good);
        }
        if ((model == 5 || model == 3) && value == 50) {
            return context.getString(R.string.worksheet_evaluation_value_average);
        }
        if (((model == 5 || model == 4) && value == 25) || ((model == 3 || model == 2) && value == 1)) {
            return context.getString(R.string.worksheet_evaluation_value_bad);
        }
        if ((model == 5 || model == 4) && value == 1) {
            return context.getString(R.string.worksheet_evaluation_value_dissatisfied);
        }
        return null;
    }

    /**
     * Returns null for any model other than 2 to 5, which makes bindEvaluation show "--".
     */
    private String getEvaluationModelLabel(int model) {
        if (model == 5) {
            return context.getString(R.string.worksheet_evaluation_model_five);
        }
        if (model == 4) {
            return context.getString(R.string.worksheet_evaluation_model_four);
        }
        if (model == 3) {
            return context.getString(R.string.worksheet_evaluation_model_three);
        }
        if (model == 2) {
            return context.getString(R.string.worksheet_evaluation_model_two);
        }
        return null;
    }

    /**
     * Runs on each global layout pass. A null layout means the text is not measured yet, so a
     * later pass tries again. Only mode 0 (never decided) is switched to folded, so a comment the
     * user expanded is not folded again.
     */
    private void autoFoldIfLong(WorksheetFlowRecord data, String content) {
        Layout layout = commentView.getLayout();
        if (layout == null) {
            return;
        }
        int lineCount = layout.getLineCount();
        // At exactly six lines the text overflows only if the sixth line ends before the end of
        // the text; more than six lines always counts. For example, six laid-out lines ending at
        // character 300 of a 420-character text count as overflow.
        boolean overflow = lineCount == COMMENT_FOLD_LINE_COUNT
                ? layout.getLineEnd(COMMENT_FOLD_LINE_COUNT - 1) < commentView.getText().length()
                : lineCount > COMMENT_FOLD_LINE_COUNT;
        if (data.getFoldMode() == 0 && overflow) {
            applyFoldMode(data, -1, true);
        }
    }

    /**
     * Switches between folded (−1) and expanded (1); in mode 0 a tap does nothing, because no fold
     * was ever needed.
     */
    private void onFoldClick(WorksheetFlowRecord data, View v) {
        if (data.getFoldMode() == -1) {
            applyFoldMode(data, 1, true);
        } else if (data.getFoldMode() == 1) {
            applyFoldMode(data, -1, true);
        }
    }

    /**
     * Mode 1 removes the line limit; 0 and −1 both keep six lines. The mode is stored on the
     * record, so a rebind restores it. With updateUi the whole list is refreshed so the row is
     * measured again at its new height.
     */
    private void applyFoldMode(WorksheetFlowRecord data, int foldMode, boolean updateUi) {
        commentView.setFoldMode(foldMode);
        commentView.setMaxLines(foldMode == 1 ? Integer.MAX_VALUE : COMMENT_FOLD_LINE_COUNT);
        data.setFoldMode(foldMode);
        if (updateUi) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Suspend and close share one colour, and rush has its own; 55, 60 and 61 share a third, and
     * every other code gets the default colour.
     */
    private void setActionColor(TextView action, int actionCode){
        switch (actionCode){
            case 25:
            case 35:
                action.setTextColor(context.getResources().getColor(R.color.text_yellow));
                break;
            case 50:
                action.setTextColor(context.getResources().getColor(R.color.text_blue));
                break;
            case 55:
            case 60:
            case 61:
                action.setTextColor(context.getResources().getColor(R.color.text_green));
                break;
            default:
                action.setTextColor(context.getResources().getColor(R.color.text_green3));
                break;

        }
    }


}
