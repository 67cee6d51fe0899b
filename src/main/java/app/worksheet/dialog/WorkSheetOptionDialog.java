/*
 * Shows a non-cancelable rating dialog anchored to the bottom of the screen for a
 * WorksheetEvaluation, with a row of option icons, tags for the chosen option, a comment box and
 * optional resolved/unresolved toggles. The constructor builds every view at once, creating one
 * icon and one empty tag-selection set per option, then selects the model's default option without
 * marking the form as changed. Tapping an icon swaps the option name and tag list, and tag,
 * comment and status edits set the changed flag, which decides whether closing asks for
 * confirmation. submit() checks the option's required tags, comment and status, then hands a
 * Submission to the listener. The caller drives setSubmitting to lock the submit button and the
 * close icon.
 */
package app.worksheet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qiyukf.desk.widget.flowlayout.FlowLayout;
import com.qiyukf.desk.widget.flowlayout.TagAdapter;
import com.qiyukf.desk.widget.flowlayout.TagFlowLayout;
import com.qiyukf.desk.worksheet.model.WorksheetEvaluation;
import com.qiyukf.rpccommonlib.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util2.KeyboardUtils;
import util2.ScreenUtil;
import util2.ToastUtil;

import app.ui.dialog.DialogUtils;

public class WorkSheetOptionDialog extends Dialog implements View.OnClickListener {

    // 常量定义
    private static final int COMMENT_MAX_LENGTH = 200;

    // ==================== 成员变量 ====================

    // 上下文和数据
    private final Context context;
    /**
     * getModel() chooses both the icon images in addOptionIcon and the highlight rule in
     * selectOption; the resolved flags control whether the status row is shown and whether it is
     * required.
     */
    private final WorksheetEvaluation model;

    // UI 组件
    private View rootView;
    private LinearLayout optionContainer;
    private TextView optionNameText;
    private ScrollView tagScrollView;
    private View moreTagsView;
    private TagFlowLayout tagLayout;
    private EditText commentInput;
    private TextView commentCountText;
    private ScrollView commentScrollView;
    private LinearLayout resolvedContainer;
    private TextView resolvedOptionText;
    private TextView unresolvedOptionText;
    private Button submitButton;

    // 状态管理
    private OnSubmitListener submitListener;
    /**
     * True between the caller's setSubmitting(true) and setSubmitting(false); while it is set,
     * submit() and the close icon do nothing.
     */
    private boolean submitting;
    /**
     * Set by any user edit after construction; handleClose reads it to choose between closing at
     * once and asking first.
     */
    private boolean changed;
    /**
     * Cleared at the end of setupViews, so the default selection and any text events during
     * construction do not count as user edits.
     */
    private boolean initializing = true;
    /**
     * Display position of the chosen option, -1 until one is selected; it indexes both
     * selectedTagsPerOption and the option lookup.
     */
    private int selectedPosition = -1;

    // 数据存储
    private final List<Set<Integer>> selectedTagsPerOption = new ArrayList<>();
    /**
     * Backing list of the shared tagAdapter, refilled in place with the current option's tags.
     * selectedTagsPerOption keeps one set of tag indexes per option, so choices made under one
     * option survive switching away and back.
     */
    private final List<String> tagTexts = new ArrayList<>();

    // 监听器
    private final TagFlowLayout.OnTagClickListener tagClickListener = this::onTagClicked;

    private final TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter shows the current length against the constant, e.g. 37 characters shows
            // "37/200".
            commentCountText.setText(s.length() + "/" + COMMENT_MAX_LENGTH);
            if (!initializing) {
                changed = true;
            }
        }
    };

    private final TagAdapter<String> tagAdapter = new TagAdapter<String>(tagTexts) {
        @Override
        public View getView(FlowLayout parent, int position, String tag) {
            View tagView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ysf_screen_worksheet_option_tag_view, parent, false);
            TextView tagTextView = tagView.findViewById(R.id.content);
            tagTextView.setText(tag);
            // A tag is drawn selected only if its index is in the current option's set, so
            // reloading the adapter after an option switch restores that option's earlier tag
            // choices.
            tagTextView.setSelected(selectedPosition >= 0
                    && selectedTagsPerOption.get(selectedPosition).contains(position));
            return tagView;
        }
    };

    // ==================== 构造函数 ====================

    public WorkSheetOptionDialog(Context context, WorksheetEvaluation model) {
        super(context, R.style.ysf_work_sheet_option_dialog);
        this.context = context;
        this.model = model;
        initViews();
    }

    // ==================== 初始化方法 ====================

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.ysf_screen_worksheet_option_dialog_layout, null);
        setContentView(rootView);
        // Outside taps and the back key do not close the dialog; the close icon is the only
        // built-in way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initViewReferences();
        setupViews();
    }

    private void initViewReferences() {
        optionContainer = rootView.findViewById(R.id.option_container);
        optionNameText = rootView.findViewById(R.id.option_name);
        tagScrollView = rootView.findViewById(R.id.tag_scroll_view);
        moreTagsView = rootView.findViewById(R.id.more_tags);
        tagLayout = rootView.findViewById(R.id.tag_layout);
        commentInput = rootView.findViewById(R.id.comment);
        commentCountText = rootView.findViewById(R.id.comment_count);
        commentScrollView = rootView.findViewById(R.id.comment_scroll_view);
        resolvedContainer = rootView.findViewById(R.id.resolved_container);
        resolvedOptionText = rootView.findViewById(R.id.resolved_option);
        unresolvedOptionText = rootView.findViewById(R.id.unresolved_option);
        submitButton = rootView.findViewById(R.id.submit);
    }

    private void setupViews() {
        // 设置点击监听
        rootView.findViewById(R.id.close_icon).setOnClickListener(this);
        resolvedOptionText.setOnClickListener(this);
        unresolvedOptionText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // 设置标签布局
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener(tagClickListener);

        // 设置评论监听
        commentInput.addTextChangedListener(commentWatcher);
        commentInput.setOnClickListener(this::onCommentClicked);

        // 设置初始文本
        setupInitialTexts();

        // 设置解决状态容器显示
        resolvedContainer.setVisibility(model.getResolvedEnabled() == 1 ? View.VISIBLE : View.GONE);

        // 初始化选项
        for (int i = 0; i < model.getOptions().size(); i++) {
            // Each option gets its empty tag set before any selection happens, so selectOption and
            // the tag handlers can index by position.
            selectedTagsPerOption.add(new HashSet<>());
            addOptionIcon(i);
        }

        // 选择默认选项
        selectOption(model.getDefaultDisplayPosition(), false);
        initializing = false;
    }

    private void setupInitialTexts() {
        if (!TextUtils.isEmpty(model.getMessageInvite())) {
            ((TextView) rootView.findViewById(R.id.tip_text)).setText(model.getMessageInvite());
        }
        if (!TextUtils.isEmpty(model.getRemarkHint())) {
            commentInput.setHint(model.getRemarkHint());
        }
    }

    private void addOptionIcon(int position) {
        ImageView icon = new ImageView(context);

        // 设置图标资源
        if (model.getModel() == 2) {
            // With getModel() equal to 2, position 0 uses a different drawable from the rest;
            // every other model value uses one drawable for all icons.
            icon.setImageResource(position == 0 ? R.drawable.ysf_ic_default_thumb_up_72 : R.drawable.ysf_ic_thumb_up_72);
        } else {
            icon.setImageResource(R.drawable.ysf_ic_thumb_72);
        }

        // The option's name stands under its icon; the two are one key, selected together.
        LinearLayout choice = new LinearLayout(context);
        choice.setOrientation(LinearLayout.VERTICAL);
        choice.setGravity(Gravity.CENTER_HORIZONTAL);
        choice.addView(icon, new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));
        TextView name = new TextView(context);
        name.setText(model.getOptionForDisplayPosition(position).getName());
        name.setTextColor(context.getResources().getColor(R.color.worksheet_text));
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        choice.addView(name);

        // 设置点击监听
        choice.setOnClickListener(v -> onOptionIconClicked(position, v));

        // 设置布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Zero width with weight 1 splits the row equally among the options, each with a 9 dp
        // margin on both sides.
        layoutParams.setMargins(dpToPx(9), 0, dpToPx(9), 0);
        optionContainer.addView(choice, layoutParams);
    }

    // ==================== 事件处理方法 ====================

    private void onOptionIconClicked(int position, View view) {
        selectOption(position, true);
    }

    private boolean onTagClicked(View view, int position, FlowLayout parent) {
        // Returns false and changes nothing while no option is selected.
        if (selectedPosition < 0) {
            return false;
        }

        TextView tagTextView = view.findViewById(R.id.content);
        Set<Integer> selectedTags = selectedTagsPerOption.get(selectedPosition);
        // The tag view's own selected state is flipped and then mirrored into the current option's
        // index set.
        boolean selected = !tagTextView.isSelected();
        tagTextView.setSelected(selected);

        if (selected) {
            selectedTags.add(position);
        } else {
            selectedTags.remove(position);
        }
        changed = true;
        return true;
    }

    private void onCommentClicked(View view) {
        // Scrolls the comment area to its bottom 200 ms after the tap rather than immediately.
        commentScrollView.postDelayed(this::scrollToBottom, 200);
    }

    private void scrollToBottom() {
        commentScrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click handled here, before dispatching by view.
        KeyboardUtils.hideKeyboard(rootView);

        int viewId = v.getId();
        if (viewId == R.id.close_icon) {
            handleClose();
        } else if (v == resolvedOptionText) {
            // The two status texts are an exclusive pair that can also both be off: tapping one
            // toggles it and clears the other, so tapping resolved twice leaves neither selected,
            // which gives status 0 on submit.
            resolvedOptionText.setSelected(!resolvedOptionText.isSelected());
            unresolvedOptionText.setSelected(false);
            changed = true;
        } else if (v == unresolvedOptionText) {
            unresolvedOptionText.setSelected(!unresolvedOptionText.isSelected());
            resolvedOptionText.setSelected(false);
            changed = true;
        } else if (v == submitButton) {
            submit();
        }
    }

    private void handleClose() {
        if (submitting) {
            return;
        }

        if (!changed) {
            dismiss();
        } else {
            // Hides the sheet while the confirmation is shown. Button 1 (放弃评价) dismisses the
            // dialog; button 0 (继续评价) shows the sheet again.
            rootView.setVisibility(View.GONE);
            DialogUtils.createTwoButtonDialog(context, null,
                    context.getString(R.string.ysf_cancel_evaluate_hint),
                    context.getString(R.string.ysf_continue_evaluate),
                    context.getString(R.string.ysf_cancel_evaluate),
                    false, this::onCloseConfirmed);
        }
    }

    private void onCloseConfirmed(int which) {
        // Any other button restores the hidden sheet with the form unchanged.
        if (which == 1) {
            dismiss();
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    // ==================== 核心逻辑方法 ====================

    private void selectOption(int position, boolean byUser) {
        // An unknown position is ignored, leaving the previous selection and tags on screen.
        WorksheetEvaluation.EvaluationOption option = model.getOptionForDisplayPosition(position);
        if (option == null) {
            return;
        }

        selectedPosition = position;

        // 更新选项图标选中状态
        int optionCount = optionContainer.getChildCount();
        for (int i = 0; i < optionCount; i++) {
            // With getModel() equal to 2, only the tapped icon is highlighted; otherwise every
            // icon up to it is, e.g. position 2 highlights icons 0, 1 and 2.
            boolean selected = model.getModel() == 2 ? (i == position) : (i <= position);
            optionContainer.getChildAt(i).setSelected(selected);
        }

        // 更新选项名称
        optionNameText.setText(option.getName());

        // 更新标签列表
        List<String> tagList = option.getTagList();
        // The adapter holds tagTexts itself, so the list is refilled in place and
        // notifyDataChanged redraws the tags with this option's saved selections.
        tagTexts.clear();
        tagTexts.addAll(tagList);
        adjustTagLayout(tagTexts.size());
        tagAdapter.notifyDataChanged();

        if (byUser) {
            changed = true;
        }
    }

    private void submit() {
        WorksheetEvaluation.EvaluationOption option = getCurrentOption();
        if (option == null || submitting) {
            return;
        }

        // 获取选中的标签
        Set<Integer> selectedTags = selectedTagsPerOption.get(selectedPosition);
        // Indexes outside the current tag list are skipped; HashSet iteration order is
        // unspecified, so the tag strings need not follow their display order.
        List<String> tags = new ArrayList<>(selectedTags.size());
        for (Integer tagIndex : selectedTags) {
            if (tagIndex >= 0 && tagIndex < option.getTagList().size()) {
                tags.add(option.getTagList().get(tagIndex));
            }
        }

        // The comment is trimmed before both the required check and submission, so a comment of
        // only spaces counts as empty. Checks run in the order tags, comment, status, and the
        // first failure shows a toast and stops, so each tap shows at most one message.
        String trimmedComment = commentInput.getText().toString().trim();

        // 验证必填项
        if (option.getTagRequired() == 1 && tags.isEmpty()) {
            ToastUtil.showShortRes(R.string.ysf_evaluate_required_tags_tip);
            return;
        }

        if (option.getCommentRequired() == 1 && TextUtils.isEmpty(trimmedComment)) {
            ToastUtil.showShortRes(R.string.ysf_evaluate_required_comment_tip);
            return;
        }

        // 确定解决状态
        int resolvedStatus = 0;
        // Status is 0 when neither text is selected; it is required only when the resolved row is
        // both enabled and marked required.
        if (resolvedOptionText.isSelected()) {
            resolvedStatus = 1; // 已解决
        } else if (unresolvedOptionText.isSelected()) {
            resolvedStatus = 2; // 未解决
        }

        // 验证解决状态必填
        if (model.getResolvedEnabled() == 1 && model.getResolvedRequired() == 1 && resolvedStatus == 0) {
            ToastUtil.showShortRes(R.string.ysf_evaluate_required_status_tip);
            return;
        }

        // 提交数据
        if (submitListener != null) {
            // The dialog stays open after this call; locking it during the request and closing it
            // are left to the caller.
            submitListener.onSubmit(new Submission(option.getValue(), tags, trimmedComment, resolvedStatus));
        }
    }

    private WorksheetEvaluation.EvaluationOption getCurrentOption() {
        return model.getOptionForDisplayPosition(selectedPosition);
    }

    private void adjustTagLayout(int tagCount) {
        // 设置更多标签视图可见性
        moreTagsView.setVisibility(tagCount > 8 ? View.VISIBLE : View.GONE);

        // 计算显示行数
        int minLines = 0;
        // The "more" view appears only above 8 tags. Reserved rows are: 1–2 tags give 1, 3–4 give
        // 2, 5–6 give 3, and more than 6 give 4. Height is 38 dp per row plus 3 dp, e.g. 5 tags
        // gives 38*3+3 = 117 dp, and no tags collapses the area to 0.
        if (tagCount > 6) {
            minLines = 4;
        } else if (tagCount > 4) {
            minLines = 3;
        } else if (tagCount > 2) {
            minLines = 2;
        } else if (tagCount > 0) {
            minLines = 1;
        }

        // 设置标签滚动视图高度
        tagScrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                minLines == 0 ? 0 : dpToPx(38 * minLines + 3)));
    }

    // ==================== 工具方法 ====================

    private int dpToPx(float dp) {
        return ScreenUtil.dpToPx(dp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // The window spans the full screen width, is pinned to the bottom and takes its height
        // from its content.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    // ==================== 公共接口方法 ====================

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
    }

    /**
     * Also swaps the button label and enables or disables the button; while true, submit() and
     * handleClose return early.
     */
    public void setSubmitting(boolean submitting) {
        this.submitting = submitting;
        submitButton.setEnabled(!submitting);
        submitButton.setText(submitting ? R.string.ysf_evaluate_submitting_tip : R.string.ysf_evaluate_submit);
    }

    // ==================== 内部类和接口 ====================

    public interface OnSubmitListener {
        void onSubmit(Submission submission);
    }

    /**
     * Carries the option's value, the chosen tag strings, the trimmed comment and the status: 0
     * for none, 1 for resolved, 2 for unresolved. Only this class can build one, and the tags list
     * is the one built in submit().
     */
    public static class Submission {
        private final int value;
        private final List<String> tags;
        private final String comment;
        private final int status;

        private Submission(int value, List<String> tags, String comment, int status) {
            this.value = value;
            this.tags = tags;
            this.comment = comment;
            this.status = status;
        }

        public int getValue() {
            return value;
        }

        public List<String> getTags() {
            return tags;
        }

        public String getComment() {
            return comment;
        }

        public int getStatus() {
            return status;
        }
    }
}
