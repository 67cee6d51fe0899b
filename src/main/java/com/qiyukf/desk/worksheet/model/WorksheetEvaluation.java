/*
 * Binds an evaluation configuration from JSON and, after parsing, picks the one option set that
 * matches the active model. afterParse takes model from the legacy key when it is 0. It then lets
 * resolveConfig find and check a matching config, and stores the outcome in valid. The getters
 * read that selected config for options, the remark hint and the fallback resolved flags. Two
 * methods map between display positions and option indexes, reversing the order for every model
 * except 2.
 */
package com.qiyukf.desk.worksheet.model;

import android.text.TextUtils;

import app.json.JsonBean;
import app.json.JsonField;
import app.json.AfterParseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorksheetEvaluation implements AfterParseListener {

    /** 老字段兼容，评价模式取舍使用新字段 model。 */
    @JsonField("evaluationModel")
    private int compatibleEvaluationModel;

    @JsonField("evaluationWay")
    private int evaluationWay;

    @JsonField("model")
    private int model;

    @JsonField("list")
    private List<EvaluationModelConfig> configs;

    @JsonField("resolvedEnabled")
    private int resolvedEnabled;

    @JsonField("resolvedRequired")
    private int resolvedRequired;

    @JsonField("messageInvite")
    private String messageInvite;

    @JsonField("messageThanks")
    private String messageThanks;

    /**
     * Neither field carries JsonField; afterParse sets both. selectedConfig stays set when a later
     * check in resolveConfig fails, so option getters can still return data while isValid is
     * false.
     */
    private transient EvaluationModelConfig selectedConfig;
    private transient boolean valid;

    public int getEvaluationWay() {
        return evaluationWay;
    }

    public int getModel() {
        return model;
    }

    public int getResolvedEnabled() {
        // A non-zero top-level value wins; 0 falls through to the selected config's value, and
        // with no selected config the result is 0.
        return resolvedEnabled != 0 ? resolvedEnabled : (selectedConfig == null ? 0 : selectedConfig.resolvedEnabled);
    }

    public int getResolvedRequired() {
        return resolvedRequired != 0 ? resolvedRequired : (selectedConfig == null ? 0 : selectedConfig.resolvedRequired);
    }

    public String getMessageInvite() {
        return messageInvite;
    }

    public String getMessageThanks() {
        return messageThanks;
    }

    public boolean isValid() {
        return valid;
    }

    public int getDefaultDisplayPosition() {
        // Either branch gives the position that maps back to source index 0: for model 2 display 0
        // is index 0, otherwise 4 options give 3, and getOptionForDisplayPosition turns that into
        // 4 - 1 - 3 = 0. Empty options give -1 unless model is 2.
        return model == 2 ? 0 : getOptions().size() - 1;
    }

    public List<EvaluationOption> getOptions() {
        return selectedConfig != null && selectedConfig.settings != null ? selectedConfig.settings : Collections.<EvaluationOption>emptyList();
    }

    public EvaluationOption getOptionForDisplayPosition(int position) {
        List<EvaluationOption> options = getOptions();
        if (position < 0 || position >= options.size()) {
            return null;
        }
        // Model 2 keeps source order and other models reverse it, so with 5 options display
        // position 1 reads index 3.
        int sourceIndex = model == 2 ? position : options.size() - 1 - position;
        return options.get(sourceIndex);
    }

    public String getRemarkHint() {
        // Only the selected config's invite text is used, not the top-level messageInvite; with no
        // config or empty text the hint is an empty string.
        if (selectedConfig != null && !TextUtils.isEmpty(selectedConfig.messageInvite)) {
            return selectedConfig.messageInvite;
        }
        return "";
    }

    @Override
    public void afterParse(com.alibaba.fastjson.JSONObject context) {
        // A model of 0 means the new key was absent or 0, so the legacy value is used instead.
        if (model == 0) {
            model = compatibleEvaluationModel;
        }
        valid = resolveConfig();
    }

    private boolean resolveConfig() {
        // Models outside 2..5 or a missing list fail at once and leave selectedConfig null.
        if (model < 2 || model > 5 || configs == null) {
            return false;
        }
        // The first non-null config whose model equals the active one is chosen; later duplicates
        // are ignored.
        for (EvaluationModelConfig config : configs) {
            if (config != null && config.model == model) {
                selectedConfig = config;
                break;
            }
        }
        // The option count must equal the model number, so model 3 needs exactly three settings.
        if (selectedConfig == null || selectedConfig.settings == null || selectedConfig.settings.size() != model) {
            return false;
        }
        for (EvaluationOption option : selectedConfig.settings) {
            if (option == null || TextUtils.isEmpty(option.name)) {
                return false;
            }
            option.normalizeTags();
        }
        // The list is wrapped as an unmodifiable copy only after every option passes, so
        // getOptions callers cannot change it.
        selectedConfig.settings = Collections.unmodifiableList(new ArrayList<>(selectedConfig.settings));
        return true;
    }

    public static class EvaluationModelConfig implements JsonBean {

        @JsonField("model")
        private int model;

        @JsonField("resolvedEnabled")
        private int resolvedEnabled;

        @JsonField("resolvedRequired")
        private int resolvedRequired;

        @JsonField("messageInvite")
        private String messageInvite;

        @JsonField("settings")
        private List<EvaluationOption> settings;
    }

    public static class EvaluationOption implements JsonBean {

        @JsonField("value")
        private int value;

        @JsonField("name")
        private String name;

        @JsonField("tagList")
        private List<String> tagList;

        @JsonField("commentRequired")
        private int commentRequired;

        @JsonField("tagRequired")
        private int tagRequired;

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public List<String> getTagList() {
            return tagList == null ? Collections.<String>emptyList() : tagList;
        }

        public int getCommentRequired() {
            return commentRequired;
        }

        public int getTagRequired() {
            return tagRequired;
        }

        /**
         * Leaves tagList unmodifiable and free of null or empty tags, e.g. ["a", "", null] becomes
         * ["a"]; a null or empty list becomes an empty one.
         */
        private void normalizeTags() {
            if (tagList == null || tagList.isEmpty()) {
                tagList = Collections.emptyList();
                return;
            }
            List<String> tags = new ArrayList<>(tagList.size());
            for (String tag : tagList) {
                if (!TextUtils.isEmpty(tag)) {
                    tags.add(tag);
                }
            }
            tagList = Collections.unmodifiableList(tags);
        }
    }
}
