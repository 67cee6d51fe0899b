/*
 * Models a card built from a list of mixed items. Each item has a type string and a raw JSON
 * detail object. Its getters read the "url", "label" and "target" keys from that detail. The is-
 * methods sort each item into one of four kinds: image, rich text, link or button. Links and
 * buttons share the type "link" and are told apart by the type string inside detail.
 */
package app.template;

import android.text.TextUtils;
import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;
import com.qiyukf.common.util.JsonUtils;
import java.util.List;
import org.json.JSONObject;

/**
 * 静态联合样式卡片
 */
@CommandName("static_union")
public class StaticUnionCard extends BaseCard {

    @FieldAlias("unions")
    private List<StaticUnionItem> mixItemList;

    public List<StaticUnionItem> getMixItemList() {
        return mixItemList;
    }

    public static class StaticUnionItem implements JsonModel {

        /**
         * Kept as a raw JSONObject; the getters below read keys from it on each call.
         */
        @FieldAlias("detail")
        private transient JSONObject detail;
        @FieldAlias("type")
        private String type;

        public String getImage() {
            return JsonUtils.getString(detail, "url");
        }

        public String getLabel() {
            return JsonUtils.getString(detail, "label");
        }

        public String getTarget() {
            return JsonUtils.getString(detail, "target");
        }

        public boolean isButton() {
            // True only for type "link" whose detail type is "block". For example, type "link"
            // with detail type "url" gives false here and true from isLink.
            return TextUtils.equals(type, "link") && TextUtils.equals(JsonUtils.getString(detail, "type"), CardLayoutCard.CardLayoutAction.TYPE_MSG);
        }

        public boolean isImage() {
            return TextUtils.equals(type, "image");
        }

        public boolean isLink() {
            // The URL counterpart of isButton, matched against CardLayoutAction.TYPE_URL. An item
            // of type "link" whose detail type matches neither value fails both checks.
            return TextUtils.equals(type, "link") && TextUtils.equals(JsonUtils.getString(detail, "type"), CardLayoutCard.CardLayoutAction.TYPE_URL);
        }

        public boolean isRichText() {
            return TextUtils.equals(type, "richText");
        }
    }
}
