/*
 * Renders a UiSpec node tree into nested Android views as a read-only card. bindCard resets
 * everything, keeps the card data and a copy of the caller's form state, and then passes the root
 * to renderNode. renderNode sends layout types to LinearLayout containers and every other type to
 * a per-type factory. Repeat containers expand once per resolved item and push an Action scope, so
 * controls inside them bind to keys such as items[0].name in formState. Each control stores its
 * resolved default under that key and then shows the stored value disabled; only enabled link
 * buttons reach OnActionListener. drawBackground must run after bindCard, because it moves the
 * background of the root picked by bindCard onto another view; reset releases that background
 * again.
 */
package com.qiyukf.desk.ui.a2ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.imageview.ImageLoader;

import com.qiyukf.common.util.JsonUtils;

import com.qiyukf.logmodule.Logger;

import a2ui.Action;
import a2ui.DataBindings;
import a2ui.DataMap;
import a2ui.DateTimeFormats;
import a2ui.MapCard;
import a2ui.OptionItem;
import a2ui.Node;
import a2ui.UiSpec;

import util2.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A2UI 卡片渲染容器，表单控件以只读方式展示。
 */
public final class A2uiCardView extends LinearLayout {

    private static final String TAG = "A2uiCardView";

    /**
     * Receives the URL resolved for a clicked link button. notifyAction calls it only when a
     * listener is set and the URL is non-empty.
     */
    public interface OnActionListener {
        void onAction(String url);
    }

    /**
     * Spec from the last bindCard. getNodeStyle compares nodes against its root by identity to
     * decide whether to strip margins.
     */
    private UiSpec cardNode;
    /**
     * Top-level data passed to every DataBindings call next to the per-item context. bindCard and
     * reset replace null with an empty object, so it is never null.
     */
    private JSONObject cardData = new JSONObject();
    /**
     * Binding key to value map that controls read when displayed. bindCard fills it with what
     * state.copy() returns, and storeValue adds render-time defaults only for keys that are still
     * absent.
     */
    private DataMap formState = new DataMap();
    /**
     * Starts from fromJson(null). Only bindCard replaces it; reset leaves the previous theme in
     * place.
     */
    private A2uiTheme theme = A2uiTheme.fromJson(null);
    private OnActionListener listener;
    /**
     * Vertical card or column view shown at the top level. drawBackground may take its
     * A2uiBackgroundDrawable; clearRender sets it back to null.
     */
    private View cardRoot;
    /**
     * Non-null only after drawBackground has taken the drawable from cardRoot. From then on, later
     * calls rebind this same instance instead of looking at cardRoot again.
     */
    private A2uiBackgroundDrawable backgroundDrawable;
    /**
     * View that last received backgroundDrawable. clearRender clears that view's background only
     * if it still holds this drawable.
     */
    private View drawingView;
    /**
     * Counts leaf views created by renderNode. Layout containers are not counted, so a tree that
     * holds only empty containers reports no content.
     */
    private int renderCount;
    /**
     * True when the root is a row without repeat. createContainer then gives card containers that
     * have no explicit width a fixed width taken from minWidth.
     */
    private boolean compactCards;

    public A2uiCardView(Context context) {
        this(context, null);
    }

    public A2uiCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * True once at least one non-layout node has rendered since the last reset or bindCard.
     */
    public boolean hasContent() {
        return renderCount > 0;
    }

    /**
     * clearRender runs first so the moved background is detached and released while drawingView is
     * still known. releaseDrawables then runs while the old children are still attached, before
     * removeAllViews drops them.
     */
    public void reset() {
        clearRender();
        StyleApplier.releaseDrawables(this);
        removeAllViews();
        cardNode = null;
        listener = null;
        cardData = new JSONObject();
        formState = new DataMap();
        renderCount = 0;
    }

    /**
     * Ignores drawables with no constant state. On the first call that finds an
     * A2uiBackgroundDrawable on cardRoot, the drawable moves off the root and into
     * backgroundDrawable. Every call then binds it to the given view with the given drawable and
     * importance. If the root never had such a background, the call does nothing.
     */
    public void drawBackground(View view, Drawable drawable, int importance) {
        if (drawable == null || drawable.getConstantState() == null) {
            return;
        }
        // Padding is saved and restored around setBackground(null), because removing a background
        // can change the view's padding. This keeps the root's content from shifting once the
        // drawable leaves it.
        if (backgroundDrawable == null && cardRoot != null && cardRoot.getBackground() instanceof A2uiBackgroundDrawable) {
            A2uiBackgroundDrawable background = (A2uiBackgroundDrawable) cardRoot.getBackground();
            int left = cardRoot.getPaddingLeft();
            int top = cardRoot.getPaddingTop();
            int right = cardRoot.getPaddingRight();
            int bottom = cardRoot.getPaddingBottom();
            cardRoot.setBackground(null);
            cardRoot.setPadding(left, top, right, bottom);
            backgroundDrawable = background;
        }
        if (backgroundDrawable != null) {
            drawingView = view;
            backgroundDrawable.bindToView(view, drawable, importance);
        }
    }

    /**
     * The card is rebuilt from scratch, because reset runs first and clears views, listener, data
     * and form state before the new values are stored. The theme and the compactCards flag are
     * worked out before the null check, so a null card or a card without a root still gets a
     * theme, a false flag and an empty view.
     */
    public void bindCard(UiSpec card, JSONObject source, DataMap state, OnActionListener actionListener) {
        reset();
        cardNode = card;
        cardData = source == null ? new JSONObject() : source;
        formState = state == null ? new DataMap() : state.copy();
        listener = actionListener;
        theme = A2uiTheme.fromJson(card == null ? null : card.getTheme());
        // 根节点是非 repeat 的 row 时，card 按 minWidth 固定宽度。
        compactCards = card != null && card.getRoot() != null
                && "row".equals(card.getRoot().getType()) && card.getRoot().optObject("repeat") == null;

        if (card == null || card.getRoot() == null) {
            return;
        }
        // A repeat root is expanded against an empty context with no outer scopes. With exactly
        // one item, that item is treated like a plain root. With zero or several items, the items
        // are stacked in a vertical wrapper with no gap, and each item gets the root's layout
        // style.
        boolean repeatContainer = isRepeatContainer(card.getRoot());
        View contentView;
        boolean singleRepeatItem = false;
        if (repeatContainer) {
            List<View> repeatViews = renderRepeat(card.getRoot(), new JSONObject(), getNodeOrientation(card.getRoot()), Collections.emptyList());
            if (repeatViews.size() == 1) {
                contentView = repeatViews.get(0);
                singleRepeatItem = true;
            } else {
                LinearLayout wrapper = createLayout(VERTICAL);
                for (int i = 0; i < repeatViews.size(); i++) {
                    addChild(wrapper, repeatViews.get(i), getLayoutStyle(card.getRoot()), VERTICAL,
                            0, i == repeatViews.size() - 1);
                }
                contentView = wrapper;
            }
        } else {
            contentView = renderNode(card.getRoot(), this, null, Collections.emptyList());
        }
        // contentView can be null when the root type is unsupported or its rendering threw. In
        // that case nothing is added.
        if (contentView != null) {
            String type = card.getRoot().getType();
            JSONObject styles = getLayoutStyle(card.getRoot());
            // A row root that is shown as one view goes into a horizontal scroller without a
            // scroll bar. Its content can then be wider than the card instead of being squeezed.
            boolean horizontalContent = "row".equals(type) && (!repeatContainer || singleRepeatItem);
            if (horizontalContent) {
                HorizontalScrollView scroller = new HorizontalScrollView(getContext());
                scroller.setHorizontalScrollBarEnabled(false);
                // fillViewport is false, so content narrower than the scroller keeps its own width
                // rather than being stretched.
                scroller.setFillViewport(false);
                scroller.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                addView(scroller, createFullWidthParams());
            } else {
                addView(contentView, createFullWidthParams());
            }
            // Style layout params are applied only when the root is shown as one view. In the
            // multi-item case, addChild has already applied them to each item.
            if (!repeatContainer || singleRepeatItem) {
                StyleApplier.applyLayoutParams(contentView, styles);
            }
            // Width rule for the root. A scrolled row without an explicit width wraps its content.
            // Any other root fills the width unless it is an input or date picker that declares a
            // width; for example, a text root with width 200 is still stretched, while an input
            // root with width 200 keeps it.
            if (horizontalContent && !styles.has("width")) {
                ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
                contentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentView.setLayoutParams(contentParams);
            } else if (!horizontalContent && (!isInputNode(card.getRoot()) || !styles.has("width"))) {
                ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
                contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.setLayoutParams(contentParams);
            }
            // The root always ends with zero margins, whatever applyLayoutParams set from the
            // style.
            clearMargins(contentView);
            // Only vertical card or column roots shown as one view can donate their background to
            // drawBackground. Scrolled rows and multi-item wrappers never become cardRoot.
            if (!horizontalContent && (!repeatContainer || singleRepeatItem)
                    && ("card".equals(type) || "column".equals(type))) {
                cardRoot = contentView;
            }
        }
    }

    public int getCardBackgroundColor() {
        return theme.getBackground();
    }

    /**
     * Layout types recurse through renderLayout. Every other type is built by its factory and
     * counted in renderCount only when a view comes back. Any exception is logged and turned into
     * null, so a failing node drops only itself. The numbers passed to createChoice are 2 for
     * radio, 3 for checkboxGroup and 1 for buttonGroup.
     */
    private View renderNode(Node node, ViewGroup parent, JSONObject context, List<Action> actions) {
        if (node == null) {
            return null;
        }
        try {
            String type = node.getType();
            JSONObject data = context == null ? new JSONObject() : context;
            if ("card".equals(type) || "column".equals(type) || "row".equals(type)) {
                return renderLayout(node, parent, data, getNodeOrientation(node), actions);
            }
            View view;
            if ("text".equals(type)) {
                view = createText(node, parent, data);
            } else if ("badge".equals(type)) {
                view = createBadge(node, parent, data);
            } else if ("button".equals(type)) {
                view = createButton(node, parent, data);
            } else if ("image".equals(type)) {
                view = createImage(node, parent, data);
            } else if ("divider".equals(type)) {
                view = createDivider(node, parent, data);
            } else if ("map".equals(type)) {
                view = createMap(node, parent, data);
            } else if ("input".equals(type)) {
                view = createInput(node, parent, data, actions);
            } else if ("select".equals(type)) {
                view = createSelect(node, parent, data, actions);
            } else if ("radio".equals(type)) {
                view = createChoice(node, parent, data, 2, actions);
            } else if ("checkboxGroup".equals(type)) {
                view = createChoice(node, parent, data, 3, actions);
            } else if ("buttonGroup".equals(type)) {
                view = createChoice(node, parent, data, 1, actions);
            } else if ("dateTimePicker".equals(type)) {
                view = createDatePicker(node, parent, data, actions);
            } else if ("upload".equals(type)) {
                view = createUpload(node, data, actions);
            } else {
                Logger.d(TAG, "unsupported node type=" + type);
                return null;
            }
            if (view != null) {
                // For these four types, this code hides the view when the style has display none.
                // The view is still returned and still counted.
                if (("dateTimePicker".equals(type) || "radio".equals(type)
                        || "checkboxGroup".equals(type) || "buttonGroup".equals(type))
                        && "none".equalsIgnoreCase(getNodeStyle(node).optString("display"))) {
                    view.setVisibility(GONE);
                }
                renderCount++;
            }
            return view;
        } catch (Exception e) {
            Logger.e(TAG, "node render failed, type=" + node.getType(), e);
            return null;
        }
    }

    /**
     * Builds a styled container with the node's own orientation and fills it with the node's
     * children.
     */
    private View renderLayout(Node node, ViewGroup parent, JSONObject context, int orientation, List<Action> actions) {
        LinearLayout layout = createContainer(node, orientation);
        renderChildren(node, layout, context, actions);
        return layout;
    }

    /**
     * Works in two passes. First every child is rendered, with repeat children expanded into one
     * view per item that shares the child's layout style. Then the views are added, because the
     * trailing gap depends on knowing which rendered view comes last. A child that throws is
     * logged and skipped, so its siblings still appear.
     */
    private void renderChildren(Node node, LinearLayout layout, JSONObject context, List<Action> actions) {
        List<Node> children = node.getChildren();
        int orientation = layout.getOrientation();
        int gap = getGap(getNodeStyle(node), orientation);
        List<View> renderedViews = new ArrayList<View>();
        List<JSONObject> childStyles = new ArrayList<JSONObject>();
        for (Node child : children) {
            try {
                if (isRepeatContainer(child)) {
                    List<View> repeatedViews = renderRepeat(child, context, getNodeOrientation(child), actions);
                    for (View repeatedView : repeatedViews) {
                        renderedViews.add(repeatedView);
                        childStyles.add(getLayoutStyle(child));
                    }
                } else {
                    View childView = renderNode(child, layout, context, actions);
                    if (childView != null) {
                        renderedViews.add(childView);
                        childStyles.add(getLayoutStyle(child));
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "child render failed, type=" + child.getType(), e);
            }
        }
        // If adding a view throws, the view is removed again so that no half-configured child
        // stays in the layout.
        for (int i = 0; i < renderedViews.size(); i++) {
            View childView = null;
            try {
                childView = renderedViews.get(i);
                addChild(layout, childView, childStyles.get(i), orientation, gap, i == renderedViews.size() - 1);
            } catch (Exception e) {
                if (childView != null) {
                    layout.removeView(childView);
                }
                Logger.e(TAG, "child layout failed", e);
            }
        }
    }

    /**
     * The axis-specific key overrides gap, and gap falls back to 0. For example, a row with gap 8
     * and columnGap 12 uses 12, a row with only gap 8 uses 8, and a node with neither uses 0.
     */
    private int getGap(JSONObject styles, int orientation) {
        String key = orientation == HORIZONTAL ? "columnGap" : "rowGap";
        int gap = StyleApplier.parseDimension(getContext(), styles == null ? "" : styles.optString("gap"), 0);
        return StyleApplier.parseDimension(getContext(), styles != null ? styles.optString(key) : "", gap);
    }

    /**
     * Resolves the repeat items from the current context and the card data. Each item gets its own
     * container styled from the repeat node, with the item itself as context for the children.
     * Each item also appends an Action that records the binding name, the item index and the item,
     * so keys built inside it carry a scope prefix.
     */
    private List<View> renderRepeat(Node node, JSONObject context, int orientation, List<Action> actions) {
        JSONObject repeat = node.optObject("repeat");
        List<JSONObject> items = DataBindings.resolveRepeat(repeat, context, cardData);
        String scope = repeat.optString("binding", "");
        List<View> views = new ArrayList<View>();
        for (int index = 0; index < items.size(); index++) {
            // A fresh list is made for each item, so one item's scope never leaks into a sibling
            // or back into the caller's list.
            List<Action> nestedActions = new ArrayList<Action>(actions);
            nestedActions.add(new Action(scope, index, items.get(index)));
            LinearLayout itemLayout = createContainer(node, orientation);
            renderChildren(node, itemLayout, items.get(index), nestedActions);
            views.add(itemLayout);
        }
        return views;
    }

    /**
     * Radio and single-mode buttonGroup render as a radio group, and checkboxGroup and buttonGroup
     * with mode multiple render as checkboxes. A buttonGroup passes compact, which gives the chip
     * look. The default is stored before the group is built, because the group reads its checked
     * state from formState.
     */
    private View createChoice(Node node, ViewGroup parent, JSONObject context, int kind, List<Action> actions) {
        String key = buildBindingKey(getNodeId(node), actions);
        String defaultValue = resolveValue(node, "value", context);
        storeValue(key, defaultValue, true);
        List<OptionItem> options = DataBindings.resolveList(node.optArray("options"), node.optObject("options"), context, cardData);
        View control;
        if (kind == 2 || (kind == 1 && !"multiple".equals(node.rawString("mode")))) {
            control = createRadioGroup(key, options, node, kind == 1);
        } else {
            control = createCheckboxGroup(key, options, node, kind == 1);
        }
        return wrapWithLabelIfAny(resolveStringValue(node, "label", context), control);
    }

    /**
     * The input is inflated and then disabled, so it is display-only. If the node has a name, the
     * text comes from formState under the scoped key, which a caller's state can override. If it
     * has no name, the key is empty and the resolved value is shown directly.
     */
    private View createInput(Node node, ViewGroup parent, JSONObject context, List<Action> actions) {
        View view = inflate(R.layout.desk_a2ui_node_input, parent);
        TextView label = (TextView) view.findViewById(R.id.tvDeskA2uiInputLabel);
        TextView input = (TextView) view.findViewById(R.id.etDeskA2uiInputValue);
        setLabel(label, resolveStringValue(node, "label", context));
        input.setTextColor(theme.getText());
        input.setHintTextColor(theme.getTextMinor());
        input.setHint(resolveStringValue(node, "placeholder", context));
        String key = buildBindingKey(getNodeId(node), actions);
        String resolvedValue = resolveValue(node, "value", context);
        storeValue(key, resolvedValue, true);
        input.setText(key.length() == 0 ? resolveStringValue(node, "value", context) : formState.getString(key));
        boolean multiline = "textarea".equals(node.rawString("inputType"));
        input.setSingleLine(!multiline);
        if (multiline) {
            // Textarea gets at least one line, and rows defaults to 3. For example, rows 0 becomes
            // 1 minimum line.
            input.setMinLines(Math.max(1, node.optInt("rows", 3)));
            input.setGravity(Gravity.TOP);
            input.setEllipsize(null);
        } else if ("password".equals(node.rawString("inputType"))) {
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        input.setEnabled(false);
        // Width, background and border keys are removed before the text field is styled, and the
        // border background is then drawn with default values of 5dp radius and 1dp stroke.
        StyleApplier.applyStyle(input, stripSizeStyles(getNodeStyle(node)), theme);
        StyleApplier.applyBorderBackground(input, getNodeStyle(node), dp(5), dp(1), true);
        return view;
    }

    /**
     * An empty placeholder falls back to the string resource. The margins, width and maxWidth from
     * the style go on the label wrapper. The remaining style sets the selector's layout params,
     * which matches getLayoutStyle handing the parent only those wrapper keys for select nodes.
     */
    private View createSelect(Node node, ViewGroup parent, JSONObject context, List<Action> actions) {
        List<OptionItem> options = DataBindings.resolveList(node.optArray("options"), node.optObject("options"), context, cardData);
        String key = buildBindingKey(getNodeId(node), actions);
        String resolvedValue = resolveValue(node, "value", context);
        storeValue(key, resolvedValue, true);
        boolean multiple = "multiple".equals(node.rawString("mode"));
        String rawPlaceholder = resolveStringValue(node, "placeholder", context);
        String placeholder = rawPlaceholder.length() == 0 ? getString(R.string.desk_a2ui_select_placeholder) : rawPlaceholder;
        View selector = createSelectView(node, options, key, placeholder, multiple, context);
        View wrapper = wrapWithLabel(resolveStringValue(node, "label", context), selector);
        StyleApplier.applyStyle(wrapper, copyMarginStyles(getNodeStyle(node)), theme);
        StyleApplier.applyLayoutParams(selector, copyWithoutMargins(getNodeStyle(node)));
        return wrapper;
    }

    /**
     * The group is horizontal unless direction is column. The checked radio is the option whose
     * value equals the stored value; if several options share that value, the last one wins, and
     * no match leaves all of them unchecked.
     */
    private View createRadioGroup(String key, List<OptionItem> options, Node node, boolean compact) {
        String direction = node.rawString("direction");
        boolean horizontal = !"column".equals(direction);
        ViewGroup group = createOptionGroup(node, horizontal);
        boolean transparentCompact = compact && !StyleApplier.hasBackground(getNodeStyle(node));
        String value = formState.getString(key);
        int selectedIndex = -1;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getValue().equals(value)) {
                selectedIndex = i;
            }
        }
        for (int i = 0; i < options.size(); i++) {
            OptionItem option = options.get(i);
            RadioButton radio = (RadioButton) inflate(R.layout.desk_a2ui_node_radio, group);
            // Tint is removed so that the custom indicator drawable keeps its theme colors.
            radio.setButtonTintList(null);
            radio.setButtonDrawable(createCheckStateDrawable(false));
            radio.setId(View.generateViewId());
            radio.setText(option.getLabel());
            radio.setTextColor(theme.getText());
            radio.setTag(option.getValue());
            radio.setEnabled(false);
            radio.setChecked(i == selectedIndex);
            // The compact chip style has no indicator and uses fixed padding. styleCheckable reads
            // isChecked and isEnabled, so it must run after setChecked and setEnabled above.
            if (compact) {
                radio.setButtonDrawable(null);
                radio.setMinWidth(0);
                radio.setMinHeight(0);
                radio.setTextSize(13);
                radio.setPadding(dp(14), dp(6), dp(14), dp(6));
                styleCheckable(radio, transparentCompact);
            }
            addWithMargin(group, radio, node, horizontal, i == options.size() - 1);
        }
        // Group style and flex settings are applied only after all options are added.
        StyleApplier.applyStyle(group, getNodeStyle(node), theme);
        StyleApplier.applyBorderBackground(group, getNodeStyle(node), 0, 0, false);
        if (group instanceof LinearLayout) {
            StyleApplier.applyFlexContainer((LinearLayout) group, getNodeStyle(node));
        }
        return group;
    }

    /**
     * The group is horizontal unless direction is column. The stored value is split into a list,
     * and each option is checked when its value appears in that list.
     */
    private View createCheckboxGroup(String key, List<OptionItem> options, Node node, boolean compact) {
        String direction = node.rawString("direction");
        boolean horizontal = "row".equals(direction) || !"column".equals(direction);
        ViewGroup group = createOptionGroup(node, horizontal);
        boolean transparentCompact = compact && !StyleApplier.hasBackground(getNodeStyle(node));
        List<String> selectedValues = DataMap.splitList(formState.getString(key));
        for (int i = 0; i < options.size(); i++) {
            OptionItem option = options.get(i);
            CheckBox checkBox = (CheckBox) inflate(R.layout.desk_a2ui_node_checkbox, group);
            checkBox.setButtonTintList(null);
            checkBox.setButtonDrawable(createCheckStateDrawable(true));
            checkBox.setText(option.getLabel());
            checkBox.setTextColor(theme.getText());
            checkBox.setChecked(selectedValues.contains(option.getValue()));
            checkBox.setEnabled(false);
            if (compact) {
                checkBox.setButtonDrawable(null);
                checkBox.setMinWidth(0);
                checkBox.setMinHeight(0);
                checkBox.setTextSize(13);
                checkBox.setPadding(dp(14), dp(6), dp(14), dp(6));
                styleCheckable(checkBox, transparentCompact);
            }
            addWithMargin(group, checkBox, node, horizontal, i == options.size() - 1);
        }
        StyleApplier.applyStyle(group, getNodeStyle(node), theme);
        StyleApplier.applyBorderBackground(group, getNodeStyle(node), 0, 0, false);
        if (group instanceof LinearLayout) {
            StyleApplier.applyFlexContainer((LinearLayout) group, getNodeStyle(node));
        }
        return group;
    }

    /**
     * Inflated divider that takes its look from the node style and border settings alone.
     */
    private View createDivider(Node node, ViewGroup parent, JSONObject context) {
        JSONObject styles = getNodeStyle(node);
        View divider = inflate(R.layout.desk_a2ui_node_divider, parent);
        StyleApplier.applyStyle(divider, styles, theme);
        StyleApplier.applyBorderBackground(divider, styles, 0, 0, false);
        return divider;
    }

    /**
     * The button is clickable only when action.type is link and the disabled literal is not the
     * string true. Primary buttons get a theme-colored fill with white text. Secondary buttons get
     * a transparent fill, a primary stroke and primary text. The node style and border can then
     * override these defaults.
     */
    private View createButton(Node node, ViewGroup parent, JSONObject context) {
        Button button = (Button) inflate(R.layout.desk_a2ui_node_button, parent);
        button.setText(resolveStringValue(node, "label", context));
        JSONObject action = node.optObject("action");
        // 只有 link 类型且未禁用的按钮可点击。
        boolean enabled = action != null && "link".equals(action.optString("type")) && !"true".equals(node.literalString("disabled"));
        button.setEnabled(enabled);
        boolean secondary = "secondary".equals(node.rawString("variant"));
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp(4));
        shape.setColor(secondary ? Color.TRANSPARENT : theme.getPrimary());
        if (secondary) {
            shape.setStroke(dp(1), theme.getPrimary());
        }
        button.setTextColor(secondary ? theme.getPrimary() : Color.WHITE);
        button.setBackground(shape);
        StyleApplier.applyStyle(button, getNodeStyle(node), theme);
        StyleApplier.applyBorderBackground(button, getNodeStyle(node), dp(4), secondary ? dp(1) : 0, false);
        if (enabled) {
            // The URL is resolved once, when the card is rendered, and the click listener keeps
            // that string; data changes after binding do not reach it.
            String url = resolveActionUrl(action.optJSONObject("payload"), context);
            button.setOnClickListener(v -> notifyAction(url, v));
        } else {
            // Disabled buttons keep their computed color at 60 percent alpha.
            button.setTextColor(fadeColor(button.getCurrentTextColor()));
        }
        return button;
    }

    /**
     * A mode without a date pattern returns null, so the node is neither shown nor counted. Range
     * modes build two fields, and each field uses its own name, value and placeholder keys, so the
     * start and end values are stored under separate binding keys.
     */
    private View createDatePicker(Node node, ViewGroup parent, JSONObject context, List<Action> actions) {
        String mode = node.rawString("mode");
        if (DateTimeFormats.patternFor(mode) == null) {
            Logger.d(TAG, "unsupported date mode");
            return null;
        }
        if ("dateRange".equals(mode) || "datetimeRange".equals(mode)) {
            View range = inflate(R.layout.desk_a2ui_node_datepicker_range, parent);
            setLabel((TextView) range.findViewById(R.id.tvDeskA2uiDatepickerRangeLabel),
                    resolveStringValue(node, "label", context));
            fillDateField((TextView) range.findViewById(R.id.tvDeskA2uiDatepickerStart), node, context, actions,
                    mode, "startName", "startValue", "startPlaceholder");
            fillDateField((TextView) range.findViewById(R.id.tvDeskA2uiDatepickerEnd), node, context, actions,
                    mode, "endName", "endValue", "endPlaceholder");
            View datePickerBox = range.findViewById(R.id.llDeskA2uiDatepickerRangeBox);
            datePickerBox.setBackgroundResource(R.drawable.desk_a2ui_bg_input);
            JSONObject styles = getNodeStyle(node);
            StyleApplier.applyBorderBackground(datePickerBox, styles, dp(5), dp(1), true);
            ((TextView) range.findViewById(R.id.tvDeskA2uiDatepickerSeparator)).setTextColor(theme.getTextMinor());
            return range;
        }
        View date = inflate(R.layout.desk_a2ui_node_datepicker, parent);
        setLabel((TextView) date.findViewById(R.id.tvDeskA2uiDatepickerLabel),
                resolveStringValue(node, "label", context));
        TextView dateField = (TextView) date.findViewById(R.id.tvDeskA2uiDatepickerValue);
        dateField.setBackgroundResource(R.drawable.desk_a2ui_bg_input);
        fillDateField(dateField, node, context, actions, mode, "name", "value", "placeholder");
        JSONObject singleFieldStyle = getNodeStyle(node);
        StyleApplier.applyBorderBackground(dateField, singleFieldStyle, dp(5), dp(1), true);
        return date;
    }

    /**
     * The binding name comes from the node prop named by nameKey. The default is stored, and then
     * either the state value or, for an unnamed field, the resolved value is reformatted for the
     * mode. For example, an empty start field with no configured placeholder shows the start label
     * string in the minor text color.
     */
    private void fillDateField(TextView field, Node node, JSONObject context, List<Action> actions,
                               String mode, String nameKey, String valueKey, String placeholderKey) {
        String name = resolveBindingPath(node, nameKey);
        String key = buildBindingKey(name, actions);
        String resolvedValue = resolveValue(node, valueKey, context);
        storeValue(key, resolvedValue, true);
        String value = localize(mode, key.length() == 0 ? resolveStringValue(node, valueKey, context) : formState.getString(key));
        field.setText(value.length() == 0 ? resolvePlaceholder(mode, nameKey, resolveStringValue(node, placeholderKey, context)) : value);
        field.setTextColor(value.length() == 0 ? theme.getTextMinor() : theme.getText());
        field.setTextSize(14);
        field.setEnabled(false);
        StyleApplier.applyStyle(field, stripSizeStyles(getNodeStyle(node)), theme);
    }

    /**
     * Images fill the width by default, with bounds that follow the image's aspect ratio. The fit
     * value contain uses FIT_CENTER, and anything else uses CENTER_CROP. A resized load is used
     * only when both width and height parse to a positive value; otherwise the placeholder loader
     * is used. An empty src loads nothing.
     */
    private View createImage(Node node, ViewGroup parent, JSONObject context) {
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setLayoutParams(createFullWidthParams());
        String src = resolveStringValue(node, "src", context);
        image.setScaleType("contain".equals(node.rawString("fit"))
                ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        JSONObject styles = getNodeStyle(node);
        StyleApplier.applyStyle(image, styles, theme);
        StyleApplier.applyBorderBackground(image, styles, 0, 0, false);
        if (src.length() > 0) {
            int width = StyleApplier.parseDimension(getContext(), styles.optString("width"), 0);
            int height = StyleApplier.parseDimension(getContext(), styles.optString("height"), 0);
            if (width > 0 && height > 0) {
                ImageLoader.loadResized(src, image, width, height);
            } else {
                ImageLoader.loadWithPlaceholder(src, image);
            }
        }
        return image;
    }

    /**
     * The base size is 14. The as values h1, h2 and h3 set sizes 22, 18 and 16 in bold. Style is
     * applied afterwards, so an explicit style can override these presets.
     */
    private View createText(Node node, ViewGroup parent, JSONObject context) {
        TextView text = (TextView) inflate(R.layout.desk_a2ui_node_text, parent);
        text.setText(resolveStringValue(node, "text", context));
        text.setTextColor(theme.getText());
        text.setTextSize(14);
        String textType = node.rawString("as");
        if ("h1".equals(textType)) {
            text.setTextSize(22);
            text.setTypeface(Typeface.DEFAULT_BOLD);
        } else if ("h2".equals(textType)) {
            text.setTextSize(18);
            text.setTypeface(Typeface.DEFAULT_BOLD);
        } else if ("h3".equals(textType)) {
            text.setTextSize(16);
            text.setTypeface(Typeface.DEFAULT_BOLD);
        }
        StyleApplier.applyStyle(text, getNodeStyle(node), theme);
        StyleApplier.applyBorderBackground(text, getNodeStyle(node), 0, 0, false);
        return text;
    }

    /**
     * The tone sets the rounded background from element 0 of the color pair and the text color
     * from element 1. Any unknown or missing tone uses the last pair.
     */
    private View createBadge(Node node, ViewGroup parent, JSONObject context) {
        TextView badge = (TextView) inflate(R.layout.desk_a2ui_node_badge, parent);
        badge.setText(resolveStringValue(node, "label", context));
        int[] colors = getToneColors(node.rawString("tone"));
        badge.setTextColor(colors[1]);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(colors[0]);
        shape.setCornerRadius(dp(8));
        badge.setBackground(shape);
        StyleApplier.applyStyle(badge, getNodeStyle(node), theme);
        StyleApplier.applyBorderBackground(badge, getNodeStyle(node), dp(8), 0, false);
        return badge;
    }

    /**
     * Returns null, and so is not counted, when the map data is invalid or when the image URL,
     * name and address are all empty. The title and address rows hide themselves when empty. The
     * whole card is made non-interactive.
     */
    private View createMap(Node node, ViewGroup parent, JSONObject context) {
        MapCard card = MapCard.create(node, context, cardData);
        if (card.invalid) {
            Logger.d(TAG, "skip map with invalid or failed data");
            return null;
        }
        if (card.mapImageUrl.isEmpty() && card.destinationName.isEmpty() && card.destinationAddress.isEmpty()) {
            return null;
        }
        View mapCard = inflate(R.layout.desk_a2ui_node_map, parent);
        ImageView mapImage = (ImageView) mapCard.findViewById(R.id.ivDeskA2uiMapImage);
        setTextById(mapCard, R.id.tvDeskA2uiMapTitle, card.destinationName, theme.getText());
        setTextById(mapCard, R.id.tvDeskA2uiMapAddress, card.destinationAddress, theme.getTextMinor());
        mapImage.setVisibility(card.mapImageUrl.isEmpty() ? GONE : VISIBLE);
        if (!card.mapImageUrl.isEmpty()) {
            try {
                // 加载结果通过 post 回到 ImageView 所在线程设置。
                ImageLoader.fetchBitmap(card.mapImageUrl, new ImageLoader.LoadCallback() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        mapImage.post(() -> {
                            mapImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            mapImage.setImageBitmap(bitmap);
                        });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        mapImage.post(() -> mapImage.setImageResource(R.drawable.desk_a2ui_map_placeholder));
                    }
                });
            } catch (Exception e) {
                mapImage.setImageResource(R.drawable.desk_a2ui_map_placeholder);
                Logger.e(TAG, "map image load failed", e);
            }
        }
        JSONObject styles = getNodeStyle(node);
        StyleApplier.applyStyle(mapCard, styles, theme);
        StyleApplier.applyBorderBackground(mapCard, styles, 0, 0, false);
        mapCard.setEnabled(false);
        mapCard.setClickable(false);
        mapCard.setFocusable(false);
        return mapCard;
    }

    /**
     * A value already in formState under the key takes precedence over the node's resolved value.
     * The upload view is drawn transparent when the style defines no background.
     */
    private View createUpload(Node node, JSONObject context, List<Action> actions) {
        String key = buildBindingKey(getNodeId(node), actions);
        JSONArray files = formState.containsKey(key) ? formState.getJsonArray(key)
                : DataBindings.resolveArray(node.optArray("value"), node.optObject("value"), context, cardData);
        A2uiUploadView uploadView = new A2uiUploadView(getContext(),
                resolveStringValue(node, "label", context), resolveStringValue(node, "tip", context),
                files, theme, !StyleApplier.hasBackground(getNodeStyle(node)));
        StyleApplier.applyStyle(uploadView, getNodeStyle(node), theme);
        StyleApplier.applyBorderBackground(uploadView, getNodeStyle(node), 0, 0, false);
        return uploadView;
    }

    private int dp(int value) {
        return ScreenUtil.dpToPx(value);
    }

    /**
     * The view is inflated without being attached, so the parent only supplies LayoutParams types;
     * callers add the view themselves.
     */
    private View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Horizontal containers center their children vertically.
     */
    private LinearLayout createLayout(int orientation) {
        LinearLayout layout = (LinearLayout) inflate(R.layout.desk_a2ui_node_layout, null);
        layout.setOrientation(orientation);
        if (orientation == HORIZONTAL) {
            layout.setGravity(Gravity.CENTER_VERTICAL);
        }
        return layout;
    }

    /**
     * Cards get a default 12dp padding before the style is applied, so style padding can replace
     * it. For compact cards without an explicit width, a minWidth that parses is used as a fixed
     * width. For example, minWidth 240 gives a width of 240 after parsing, while a minWidth that
     * does not parse gives -1 and leaves the width alone.
     */
    private LinearLayout createContainer(Node node, int orientation) {
        JSONObject styles = getNodeStyle(node);
        LinearLayout container = createLayout(orientation);
        if ("card".equals(node.getType())) {
            int padding = dp(12);
            container.setPadding(padding, padding, padding, padding);
        }
        StyleApplier.applyStyle(container, styles, theme);
        StyleApplier.applyBorderBackground(container, styles, 0, 0, false);
        StyleApplier.applyFlexContainer(container, styles);
        if (compactCards && "card".equals(node.getType()) && !styles.has("width")) {
            int minWidth = StyleApplier.parseDimension(getContext(), styles.optString("minWidth"), -1);
            if (minWidth >= 0) {
                ViewGroup.LayoutParams containerParams = container.getLayoutParams();
                if (containerParams == null) {
                    containerParams = new LayoutParams(minWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    containerParams.width = minWidth;
                }
                container.setLayoutParams(containerParams);
            }
        }
        return container;
    }

    /**
     * New LayoutParams are built from the child's params. In a horizontal parent, a child that
     * asks for MATCH_PARENT without an explicit width is changed to WRAP_CONTENT. The gap becomes
     * a right or bottom margin on every child except the last. For example, three children in a
     * column with gap 8 give the first two a bottomMargin of 8. Style layout params are applied
     * after adding.
     */
    private void addChild(LinearLayout parent, View child, JSONObject styles, int orientation, int gap, boolean last) {
        ViewGroup.LayoutParams childParams = child.getLayoutParams();
        boolean explicitWidth = styles != null && styles.has("width");
        int defaultWidth = orientation == HORIZONTAL ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ViewGroup.LayoutParams.MATCH_PARENT;
        int width = childParams == null ? defaultWidth
                : (orientation == HORIZONTAL && !explicitWidth && childParams.width == ViewGroup.LayoutParams.MATCH_PARENT)
                ? defaultWidth : childParams.width;
        int height = childParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : childParams.height;
        LayoutParams params = new LayoutParams(width, height);
        if (!last && gap > 0) {
            if (orientation == HORIZONTAL) {
                params.rightMargin = gap;
            } else {
                params.bottomMargin = gap;
            }
        }
        parent.addView(child, params);
        StyleApplier.applyLayoutParams(child, styles);
    }

    /**
     * The option gap defaults to 8dp, and the axis-specific key overrides it. A horizontal flow
     * layout also uses the same gap between wrapped lines. The child's own margin params from
     * inflation are reused when present.
     */
    private void addWithMargin(ViewGroup group, View child, Node node, boolean horizontal, boolean last) {
        JSONObject styles = getNodeStyle(node);
        int gap = StyleApplier.parseDimension(getContext(), styles.optString("gap"), dp(8));
        int childGap = StyleApplier.parseDimension(getContext(), styles.optString(horizontal ? "columnGap" : "rowGap"), gap);
        if (horizontal && group instanceof A2uiOptionFlowLayout) {
            ((A2uiOptionFlowLayout) group).setLineGap(childGap);
        }
        ViewGroup.MarginLayoutParams params = child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) child.getLayoutParams()
                : new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (!last && childGap > 0) {
            if (horizontal) {
                params.rightMargin = childGap;
            } else {
                params.bottomMargin = childGap;
            }
        }
        group.addView(child, params);
    }

    private LinearLayout.LayoutParams createFullWidthParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private LinearLayout.LayoutParams createDefaultParams() {
        return createFullWidthParams();
    }

    /**
     * Horizontal groups wrap onto new lines through the flow layout unless flexWrap is nowrap.
     * Vertical groups and nowrap groups use a plain LinearLayout.
     */
    private ViewGroup createOptionGroup(Node node, boolean horizontal) {
        JSONObject styles = getNodeStyle(node);
        boolean wrap = horizontal && !"nowrap".equalsIgnoreCase(styles.optString("flexWrap"));
        if (wrap) {
            return (A2uiOptionFlowLayout) inflate(R.layout.desk_a2ui_node_option_flow_layout, null);
        }
        LinearLayout group = (LinearLayout) inflate(R.layout.desk_a2ui_node_linear_layout, null);
        group.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        group.setGravity(horizontal ? Gravity.CENTER_VERTICAL : Gravity.TOP);
        return group;
    }

    /**
     * Always returns a wrapper, even without a label, so that select margins and width have a
     * separate outer view to apply to.
     */
    private View wrapWithLabel(String labelText, View child) {
        LinearLayout wrapper = (LinearLayout) inflate(R.layout.desk_a2ui_node_layout, null);
        if (labelText != null && labelText.length() > 0) {
            wrapper.addView(createLabel(labelText), createDefaultParams());
        }
        wrapper.addView(child, createFullWidthParams());
        return wrapper;
    }

    /**
     * Returns the control itself when there is no label, so that no extra layer is added.
     */
    private View wrapWithLabelIfAny(String labelText, View child) {
        if (labelText == null || labelText.length() == 0) {
            return child;
        }
        LinearLayout wrapper = (LinearLayout) inflate(R.layout.desk_a2ui_node_layout, null);
        wrapper.addView(createLabel(labelText), createDefaultParams());
        wrapper.addView(child, createFullWidthParams());
        return wrapper;
    }

    private TextView createLabel(String labelText) {
        // Inflated against this view only to resolve layout params; the label is not attached
        // here.
        TextView label = (TextView) inflate(R.layout.desk_a2ui_node_label, this);
        label.setText(labelText);
        label.setTextColor(theme.getTextMinor());
        label.setTextSize(13);
        return label;
    }

    /**
     * The label hides when the text is empty. The text must be non-null, which resolveStringValue
     * guarantees.
     */
    private void setLabel(TextView label, String labelText) {
        label.setText(labelText);
        label.setTextColor(theme.getTextMinor());
        label.setVisibility(labelText.length() == 0 ? GONE : VISIBLE);
    }

    /**
     * The select has no name when the key is empty, and then the resolved value is shown directly.
     * The text color is faded after the style is applied, so the disabled look is laid over
     * whatever color the style or placeholder set.
     */
    private TextView createSelectView(Node node, List<OptionItem> options, String key, String placeholder,
                                     boolean multiple, JSONObject context) {
        TextView select = (TextView) inflate(R.layout.desk_a2ui_node_select, null);
        select.setGravity(Gravity.CENTER_VERTICAL);
        select.setTextSize(14);
        select.setPadding(dp(16), dp(12), dp(16), dp(12));
        select.setBackgroundResource(R.drawable.desk_a2ui_bg_input);
        select.setEnabled(false);
        String rawValue = key.length() == 0
                ? resolveStringValue(node, "value", context)
                : formState.getString(key);
        fillSelectedText(select, rawValue, options, placeholder, multiple);
        JSONObject controlStyle = copyWithoutMargins(getNodeStyle(node));
        StyleApplier.applyStyle(select, controlStyle, theme);
        StyleApplier.applyBorderBackground(select, controlStyle, dp(5), dp(1), true);
        select.setTextColor(fadeColor(select.getCurrentTextColor()));
        return select;
    }

    /**
     * Multiple mode splits the raw value into a list. Single mode uses the trimmed value, or
     * nothing when it is blank, and shows only the first entry. Each value shows its option label
     * when one matches and the raw value otherwise; entries are joined with an enumeration comma.
     * For example, with an option a labelled Apple and no option b, the values a and b show as
     * Apple、b. An empty result shows the placeholder.
     */
    private void fillSelectedText(TextView select, String rawValue, List<OptionItem> options,
                                  String placeholder, boolean multiple) {
        List<String> selectedValues = multiple
                ? DataMap.splitList(rawValue)
                : (rawValue == null || rawValue.trim().length() == 0
                ? Collections.<String>emptyList()
                : Collections.singletonList(rawValue.trim()));
        StringBuilder text = new StringBuilder();
        for (String value : selectedValues) {
            String label = value;
            for (OptionItem option : options) {
                if (value.equals(option.getValue())) {
                    label = option.getLabel();
                    break;
                }
            }
            if (text.length() > 0) {
                text.append('、');
            }
            text.append(label);
            if (!multiple) {
                break;
            }
        }
        if (text.length() == 0) {
            select.setText(placeholder);
            select.setTextColor(theme.getTextMinor());
        } else {
            select.setText(text);
            select.setTextColor(theme.getText());
        }
    }

    /**
     * The chip outline and text color follow the checked state: primary when checked, a faint
     * translucent stroke and the theme text color when unchecked. A disabled button then has its
     * text faded.
     */
    private void styleCheckable(CompoundButton button, boolean transparentCompact) {
        int primary = theme.getPrimary();
        boolean checked = button.isChecked();
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp(4));
        shape.setColor(transparentCompact ? Color.TRANSPARENT : Color.WHITE);
        if (checked) {
            shape.setStroke(dp(1), primary);
            button.setTextColor(primary);
        } else {
            shape.setStroke(dp(1), Color.argb(31, 0, 0, 0));
            button.setTextColor(theme.getText());
        }
        button.setBackground(shape);
        if (!button.isEnabled()) {
            button.setTextColor(fadeColor(button.getCurrentTextColor()));
        }
    }

    /**
     * The checked state is added first, because StateListDrawable picks the first state that
     * matches and the empty state set matches every view.
     */
    private Drawable createCheckStateDrawable(boolean checkbox) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(
                new int[]{android.R.attr.state_checked},
                insetDrawable(checkbox ? createCheckedBoxDrawable() : createCheckedRadioDrawable())
        );
        drawable.addState(
                new int[0],
                insetDrawable(checkbox ? createUncheckedBoxDrawable() : createUncheckedRadioDrawable())
        );
        return drawable;
    }

    /**
     * The wider right inset spaces the indicator from the option text.
     */
    private Drawable insetDrawable(Drawable drawable) {
        return new InsetDrawable(drawable, dp(1), dp(1), dp(6), dp(1));
    }

    /**
     * A primary-filled square with the check icon drawn as a layer on top of it.
     */
    private Drawable createCheckedBoxDrawable() {
        GradientDrawable box = new GradientDrawable();
        box.setShape(GradientDrawable.RECTANGLE);
        box.setColor(theme.getPrimary());
        box.setCornerRadius(dp(2));
        box.setSize(dp(16), dp(16));
        Drawable check = getResources().getDrawable(R.drawable.desk_a2ui_ic_option_check);
        return new LayerDrawable(new Drawable[]{box, check});
    }

    private Drawable createUncheckedBoxDrawable() {
        GradientDrawable box = new GradientDrawable();
        box.setShape(GradientDrawable.RECTANGLE);
        box.setColor(Color.TRANSPARENT);
        // The stroke is kept at least one pixel wide even when dp(1) rounds below that.
        box.setStroke(Math.max(1, dp(1)), Color.rgb(0x76, 0x76, 0x76));
        box.setCornerRadius(dp(2));
        box.setSize(dp(16), dp(16));
        return box;
    }

    /**
     * A stroked ring with a primary dot centered by equal insets. For example, if dp(16) is 32 and
     * dp(7) is 14, each inset is (32 - 14) / 2 = 9 pixels.
     */
    private Drawable createCheckedRadioDrawable() {
        GradientDrawable shell = new GradientDrawable();
        shell.setShape(GradientDrawable.OVAL);
        shell.setColor(Color.TRANSPARENT);
        shell.setStroke(Math.max(1, dp(1)), theme.getPrimary());
        shell.setSize(dp(16), dp(16));
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(theme.getPrimary());
        int dotSize = dp(7);
        dot.setSize(dotSize, dotSize);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{shell, dot});
        int inset = (dp(16) - dotSize) / 2;
        drawable.setLayerInset(1, inset, inset, inset, inset);
        return drawable;
    }

    private Drawable createUncheckedRadioDrawable() {
        GradientDrawable shell = new GradientDrawable();
        shell.setShape(GradientDrawable.OVAL);
        shell.setColor(Color.TRANSPARENT);
        shell.setStroke(Math.max(1, dp(1)), Color.rgb(0x76, 0x76, 0x76));
        shell.setSize(dp(16), dp(16));
        return shell;
    }

    /**
     * Only margin-capable params are reset; other params are left as they are.
     */
    private void clearMargins(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.setMargins(0, 0, 0, 0);
            child.setLayoutParams(marginParams);
        }
    }

    /**
     * A configured placeholder always wins. Range fields fall back to start or end label strings,
     * time mode falls back to the datetime placeholder, and every other mode falls back to the
     * date placeholder.
     */
    private String resolvePlaceholder(String mode, String key, String configured) {
        if (configured != null && configured.length() > 0) {
            return configured;
        }
        if ("startName".equals(key)) {
            return getString(R.string.desk_a2ui_choice_start_label);
        }
        if ("endName".equals(key)) {
            return getString(R.string.desk_a2ui_choice_end_label);
        }
        return "time".equals(mode)
                ? getString(R.string.desk_a2ui_datetime_picker_placeholder)
                : getString(R.string.desk_a2ui_date_picker_placeholder);
    }

    /**
     * Empty or null input gives an empty string. If reformatting fails with null, the raw value is
     * shown unchanged.
     */
    private String localize(String mode, String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        String result = DateTimeFormats.reformat(mode, value);
        return result != null ? result : value;
    }

    private void notifyAction(String url, View view) {
        if (listener != null && url != null && url.length() > 0) {
            listener.onAction(url);
        }
    }

    private boolean isInputNode(Node node) {
        return "input".equals(node.getType()) || "dateTimePicker".equals(node.getType());
    }

    /**
     * Repeat is honored only on card, column and row nodes. Other node types that carry repeat are
     * rendered once.
     */
    private boolean isRepeatContainer(Node node) {
        if (node == null || node.optObject("repeat") == null) {
            return false;
        }
        String type = node.getType();
        return "card".equals(type) || "column".equals(type) || "row".equals(type);
    }

    private int getNodeOrientation(Node node) {
        return node != null && "row".equals(node.getType())
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
    }

    /**
     * A non-root node gets its own style object back, not a copy, so callers that remove keys work
     * on copies. The root gets a parsed copy with all margin keys removed. A missing or
     * unparseable style becomes an empty object.
     */
    private JSONObject getNodeStyle(Node node) {
        JSONObject source = node.optObject("style");
        if (source == null) {
            return new JSONObject();
        }
        if (cardNode != null && node == cardNode.getRoot()) {
            JSONObject styles = JsonUtils.parseObject(source.toString());
            if (styles == null) {
                return new JSONObject();
            }
            removeMarginKeys(styles, "margin");
            return styles;
        }
        return source;
    }

    private void removeMarginKeys(JSONObject from, String prefix) {
        from.remove(prefix);
        from.remove(prefix + "Top");
        from.remove(prefix + "Right");
        from.remove(prefix + "Bottom");
        from.remove(prefix + "Left");
    }

    /** 子节点在父布局中的样式：select 只保留外边距与宽度，带数值高度的输入类节点高度改为 auto。 */
    private JSONObject getLayoutStyle(Node node) {
        JSONObject source = getNodeStyle(node);
        if ("select".equals(node.getType())) {
            return copyMarginStyles(source);
        }
        // Non-input nodes, and inputs whose height does not parse, return the style unchanged. For
        // example, an input with height 40 is placed by its parent with height auto, while
        // createInput still passes height 40 to the inner field through stripSizeStyles, which
        // keeps height.
        if (!isInputNode(node)
                || StyleApplier.parseDimension(getContext(), source.optString("height"), -1) < 0) {
            return source;
        }
        JSONObject styles = JsonUtils.parseObject(source.toString());
        if (styles == null) {
            return new JSONObject();
        }
        JsonUtils.putString(styles, "height", "auto");
        return styles;
    }

    // 去掉宽度以及背景、边框相关的样式。
    private JSONObject stripSizeStyles(JSONObject source) {
        // Works on a parsed copy, so the node's own style is not changed. Height is kept.
        JSONObject styles = JsonUtils.parseObject(source.toString());
        if (styles == null) {
            return new JSONObject();
        }
        String[] keys = {"width", "background", "backgroundColor", "border", "borderColor", "borderWidth",
                "borderRadius", "borderTopLeftRadius", "borderTopRightRadius", "borderBottomRightRadius",
                "borderBottomLeftRadius"};
        for (String key : keys) {
            styles.remove(key);
        }
        return styles;
    }

    /**
     * Copies margin keys plus width and maxWidth as strings, and skips keys that are missing or
     * null.
     */
    private JSONObject copyMarginStyles(JSONObject source) {
        JSONObject result = new JSONObject();
        copyStyleKey(source, result, "margin");
        copyStyleKey(source, result, "marginTop");
        copyStyleKey(source, result, "marginRight");
        copyStyleKey(source, result, "marginBottom");
        copyStyleKey(source, result, "marginLeft");
        copyStyleKey(source, result, "width");
        copyStyleKey(source, result, "maxWidth");
        return result;
    }

    private void copyStyleKey(JSONObject source, JSONObject target, String key) {
        if (source != null && source.has(key) && !source.isNull(key)) {
            JsonUtils.putString(target, key, source.optString(key));
        }
    }

    private String getString(int resId) {
        return getResources().getString(resId);
    }

    private String getNodeId(Node node) {
        return node.name();
    }

    private String resolveBindingPath(Node node, String key) {
        return node.getProp(key);
    }

    /**
     * The url may be a plain string or a binding object. It is null when the payload is missing or
     * has no url key, and notifyAction then ignores the click.
     */
    private String resolveActionUrl(JSONObject payload, JSONObject context) {
        if (payload == null || !payload.has("url")) {
            return null;
        }
        JSONObject urlSpec = payload.optJSONObject("url");
        return DataBindings.resolveString(urlSpec == null ? payload.optString("url", null) : null,
                urlSpec, context, cardData);
    }

    /**
     * Copy of the style with margins, width and maxWidth removed: the keys that copyMarginStyles
     * keeps for the wrapper.
     */
    private JSONObject copyWithoutMargins(JSONObject source) {
        if (source == null) {
            return new JSONObject();
        }
        JSONObject copy = JsonUtils.parseObject(source.toString());
        if (copy == null) {
            return new JSONObject();
        }
        copy.remove("margin");
        copy.remove("marginTop");
        copy.remove("marginRight");
        copy.remove("marginBottom");
        copy.remove("marginLeft");
        copy.remove("width");
        copy.remove("maxWidth");
        return copy;
    }

    // 按外层 repeat 作用域拼出绑定键，例如 items[0].name。
    private String buildBindingKey(String name, List<Action> actions) {
        // Scopes with empty names are skipped. For example, scopes orders at index 1 and items at
        // index 0 with the name qty give orders[1].items[0].qty. A node with no name gives an
        // empty key, which callers treat as unbound.
        if (name == null || name.length() == 0) {
            return "";
        }
        if (actions == null || actions.isEmpty()) {
            return name;
        }
        StringBuilder prefix = new StringBuilder();
        for (Action action : actions) {
            if (action.getName().length() == 0) {
                continue;
            }
            if (prefix.length() > 0) {
                prefix.append('.');
            }
            prefix.append(action.getName()).append('[').append(action.getCode()).append(']');
        }
        return prefix.length() == 0 ? name : prefix.append('.').append(name).toString();
    }

    /**
     * The first value for a key wins. A key that is already present, whether from the caller's
     * state or from an earlier node, keeps its value. Null values and empty keys are never stored.
     */
    private void storeValue(String key, String value, boolean defaultOnly) {
        if (key == null || key.length() == 0 || formState.containsKey(key)) {
            return;
        }
        if (defaultOnly && value != null) {
            formState.putIfAbsent(key, value);
        }
    }

    /**
     * Resolves either the literal string or the binding object under that key, using the current
     * item context and the card data.
     */
    private String resolveValue(Node node, String key, JSONObject context) {
        return DataBindings.resolveString(node.literalString(key), node.optObject(key), context, cardData);
    }

    private String resolveStringValue(Node node, String key, JSONObject context) {
        String value = resolveValue(node, key, context);
        return value == null ? "" : value;
    }

    /**
     * The text must be non-null; empty text hides the view.
     */
    private void setTextById(View root, int viewId, String text, int textColor) {
        TextView view = (TextView) root.findViewById(viewId);
        view.setText(text);
        view.setTextColor(textColor);
        view.setVisibility(text.isEmpty() ? GONE : VISIBLE);
    }

    private int[] getToneColors(String tone) {
        if ("info".equals(tone)) {
            return new int[]{Color.rgb(0xE0, 0xF2, 0xFE), Color.rgb(0x03, 0x69, 0xA1)};
        }
        if ("success".equals(tone)) {
            return new int[]{Color.rgb(0xDC, 0xFC, 0xE7), Color.rgb(0x15, 0x80, 0x3D)};
        }
        if ("warning".equals(tone)) {
            return new int[]{Color.rgb(0xFE, 0xF3, 0xC7), Color.rgb(0xA1, 0x62, 0x07)};
        }
        if ("danger".equals(tone)) {
            return new int[]{Color.rgb(0xFE, 0xE2, 0xE2), Color.rgb(0xB9, 0x1C, 0x1C)};
        }
        return new int[]{Color.rgb(0xF1, 0xF3, 0xF5), Color.rgb(0x47, 0x55, 0x69)};
    }

    /**
     * Scales only alpha by 0.6 and keeps RGB. For example, 0xFF112233 becomes 0x99112233, since
     * 255 * 0.6 rounds to 153.
     */
    private int fadeColor(int color) {
        return Math.round(Color.alpha(color) * 0.6f) << 24 | (color & 0x00FFFFFF);
    }

    /**
     * The background is detached only from a view that still shows this drawable, so a background
     * set there later is not cleared. The drawable is then released and all references dropped.
     */
    private void clearRender() {
        cardRoot = null;
        if (backgroundDrawable != null) {
            if (drawingView != null && drawingView.getBackground() == backgroundDrawable) {
                drawingView.setBackground(null);
            }
            backgroundDrawable.release();
        }
        backgroundDrawable = null;
        drawingView = null;
    }
}
