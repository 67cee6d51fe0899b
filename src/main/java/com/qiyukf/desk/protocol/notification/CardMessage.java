/*
 * Models a card message attachment for service command 124, whose card layouts travel as raw JSON
 * strings and are expanded here into typed objects. Scalar settings bind to their JSON keys
 * through the field aliases. Either afterParse or setCardJson then calls parseCards to rebuild the
 * cards and floatCards lists from cardStr and floatCardStr. Getters turn zero or empty values into
 * display defaults. The float card helpers cut a card's data array into one page of JSON. toJson
 * puts the card strings back into the outgoing object as nested JSON rather than as escaped text.
 */
package com.qiyukf.desk.protocol.notification;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.JsonBinder;
import com.qiyukf.desk.protocol.JsonModel;
import util2.ScreenUtil;
import com.qiyukf.common.util.JsonUtils;

/**
 * 卡片消息
 */
@ServiceCommand(124)
public class CardMessage extends CommandAttachment {

    /**
     * Read from the "currentPageIndex" key like the other aliased fields; nothing in this class
     * changes it apart from the setter, and parseCards leaves it alone.
     */
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    /**
     * Both lists are final and are only cleared and refilled in place, so a reference returned by
     * getCards or getFloatCards sees every later parseCards run.
     */
    private final List<CardItem> cards = new ArrayList<>();
    private final List<FloatCard> floatCards = new ArrayList<>();

    /**
     * setCardJson sets this to "cardMessage" when the card JSON has no "msgtype" key of its own.
     */
    @FieldAlias("msgtype")
    private String msgtype;

    @FieldAlias("currentPageIndex")
    private int currentPageIndex = 0;

    @FieldAlias("type")
    private String type;

    @FieldAlias("sessionId")
    private long sessionId;

    /**
     * 是否自动发送
     */
    @FieldAlias("auto")
    private int auto;

    /**
     * 是否启⽤整体切换（0否 1是）
     */

    @FieldAlias("showStyle")
    private int showStyle;

    /**
     * 限制最⼤可展示卡片数
     */
    @FieldAlias("cardLimit")
    private int cardLimit;

    /**
     * cards 字符串
     */
    @FieldAlias("cards")
    private String cardStr;

    /**
     * floatcards 字符串
     */
    @FieldAlias("floatCards")
    private String floatCardStr;

    /**
     * 三方卡片消息
     */
    @FieldAlias("thirdCardMsg")
    private String thirdCardMsg;

    /**
     * 查看详情的按钮文⾔
     */
    @FieldAlias("actionText")
    private String actionText;

    /**
     * 详情按钮的颜⾊
     */
    @FieldAlias("actionTextColor")
    private String actionTextColor;

    /**
     * 是否隐藏详情按钮
     */
    @FieldAlias("hideAction")
    private int hideAction;

    /**
     * 卡⽚格式json
     */
    @FieldAlias("cardJson")
    private String cardJson;

    /**
     * 是否由⽤户操作发送
     */
    @FieldAlias("sendByUser")
    private int sendByUser;

    @FieldAlias("intent")
    private String intent;

    @FieldAlias("params")
    private String params;

    /**
     * Rebuilds the typed lists from the raw strings, filling each element with
     * JsonBinder.fillFields by alias. An empty or null string leaves its list untouched, so a
     * message with no float cards keeps whatever floatCards already held. Callers that change
     * cardStr or floatCardStr through the setters must run this again, or the lists go stale.
     */
    private void parseCards() {
        if (!TextUtils.isEmpty(cardStr)) {
            JSONArray array = JsonUtils.parseArray(cardStr);
            // An unparseable cards string leaves cards as it was; the float cards below are still
            // rebuilt.
            if (array != null) {
                // Clears only after a successful parse, so duplicates from an earlier run are
                // dropped and a bad string never empties the list.
                cards.clear();
                for (int i = 0; i < array.length(); i++) {
                    CardItem card = new CardItem();
                    JsonBinder.fillFields(card, JsonUtils.getJsonObjectAt(array, i));
                    cards.add(card);
                }
            }
        }
        if (!TextUtils.isEmpty(floatCardStr)) {
            JSONArray array = JsonUtils.parseArray(floatCardStr);
            // This early return is safe only because the float card block is the last step of the
            // method.
            if (array == null) {
                return;
            }
            floatCards.clear();
            for (int i = 0; i < array.length(); i++) {
                FloatCard floatCard = new FloatCard();
                JsonBinder.fillFields(floatCard, JsonUtils.getJsonObjectAt(array, i));
                floatCards.add(floatCard);
            }
        }
    }

    /**
     * Runs the base hook first, then expands the card strings that were just read, so the typed
     * lists are ready as soon as parsing ends.
     */
    @Override
    protected void afterParse(JSONObject json) {
        super.afterParse(json);
        parseCards();
    }

    public String getActionText() {
        return actionText;
    }

    /**
     * An empty or null colour falls back to a fixed default colour string, so callers always get a
     * value they can pass to a colour parser.
     */
    public String getActionTextColor() {
        if (TextUtils.isEmpty(actionTextColor)) {
            return "#D9000000";
        }
        return actionTextColor;
    }

    public int getAuto() {
        return auto;
    }

    public String getCardJson() {
        return cardJson;
    }

    /**
     * A zero limit means the limit was not set and is read as unlimited; for example, cardLimit 0
     * gives Integer.MAX_VALUE, while cardLimit 3 gives 3.
     */
    public int getCardLimit() {
        return cardLimit == 0 ? Integer.MAX_VALUE : cardLimit;
    }

    public String getCardStr() {
        return cardStr;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<CardItem> getCards() {
        return cards;
    }

    /**
     * Re-parses floatCardStr on every call, takes the float card at position, and returns one page
     * of its "data" array as a JSON array string. The page is read by index and nothing is stored.
     */
    public String getFloatCardButtonJson(int position, int pageSize, int current) {
        // 获取FloatCard的数据data部分
        JSONArray floatCardData = JsonUtils.getJsonArray(JsonUtils.getJsonObjectAt(JsonUtils.parseArray(floatCardStr), position), "data");
        // 计算每页数量
        int pageTotal = (int) Math.ceil(1.0 * floatCardData.length() / pageSize);
        JSONArray floatGoodsArray = new JSONArray();
        // Worked example: a data array of 10 items with pageSize 4 gives pageTotal ceil(10/4) = 3.
        // With current 1, start is 3 and the loop copies indices 3, 4 and 5.
        int start = current * pageTotal;
        int index = start;
        while (true) {
            // The loop stops at start + pageTotal or at the end of the array, whichever comes
            // first. An empty data array gives pageTotal 0 and returns "[]" at once. A current
            // past the end also yields "[]".
            if (index >= start + pageTotal || index >= floatCardData.length()) {
                return floatGoodsArray.toString();
            }
            JsonUtils.addToArray(floatGoodsArray, JsonUtils.getJsonObjectAt(floatCardData, index));
            index++;
        }
    }

    /**
     * Re-parses floatCardStr on each call and returns the whole "data" array of the float card at
     * position as text.
     */
    public String getFloatCardJson(int position) {
        return JsonUtils.getJsonArray(JsonUtils.getJsonObjectAt(JsonUtils.parseArray(floatCardStr), position), "data").toString();
    }

    public String getFloatCardStr() {
        return floatCardStr;
    }

    public List<FloatCard> getFloatCards() {
        return floatCards;
    }

    public int getHideAction() {
        return hideAction;
    }

    public String getIntent() {
        return intent;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public String getParams() {
        return params;
    }

    public int getSendByUser() {
        return sendByUser;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public String getThirdCardMsg() {
        return thirdCardMsg;
    }

    public String getType() {
        return type;
    }

    /**
     * True only for showStyle 1; any other value, including the default 0, reads as off.
     */
    public boolean isShowChange() {
        return showStyle == 1;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionTextColor(String actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    /**
     * Stores the raw string, then, if it parses as a JSON object, copies its msgtype, cards,
     * floatCards and thirdCardMsg into the matching fields and rebuilds the lists. A string that
     * does not parse leaves every other field as it was.
     */
    public void setCardJson(String cardJson) {
        this.cardJson = cardJson;
        JSONObject json = JsonUtils.parseObject(cardJson);
        if (json == null) {
            return;
        }

        // The fallback always overwrites msgtype, so a card JSON without the key replaces any
        // earlier value with "cardMessage".
        if (json.has("msgtype")) {
            msgtype = JsonUtils.getString(json, "msgtype");
        } else {
            msgtype = "cardMessage";
        }
        // Keys that are absent keep their previous strings, and parseCards below then rebuilds
        // from those older values.
        if (json.has("cards")) {
            cardStr = JsonUtils.getJsonArray(json, "cards").toString();
        }

        if (json.has("floatCards")) {
            floatCardStr = JsonUtils.getJsonArray(json, "floatCards").toString();
        }

        if (json.has("thirdCardMsg")) {
            thirdCardMsg = JsonUtils.getValue(json, "thirdCardMsg").toString();
        }
        // Needed because this path does not go through afterParse, so the lists would otherwise
        // not match the new strings.
        parseCards();
    }

    public void setCardLimit(int cardLimit) {
        this.cardLimit = cardLimit;
    }

    /**
     * Only stores the string; getCards stays unchanged until parseCards runs again.
     */
    public void setCardStr(String cardStr) {
        this.cardStr = cardStr;
    }

    /**
     * Uses the same paging arithmetic as getFloatCardButtonJson, but on a data array passed in by
     * the caller instead of one read from floatCardStr. It changes no field and returns the page
     * as a JSON array string.
     */
    public String setFloatCardButtonJson(String floatCardButtonJson, int pageSize, int current) {
        JSONArray floatCardData = JsonUtils.parseArray(floatCardButtonJson);
        // 计算每页数量
        int pageTotal = (int) Math.ceil(1.0 * floatCardData.length() / pageSize);
        JSONArray floatGoodsArray = new JSONArray();
        int start = current * pageTotal;
        int index = start;
        while (true) {
            if (index >= start + pageTotal || index >= floatCardData.length()) {
                return floatGoodsArray.toString();
            }
            JsonUtils.addToArray(floatGoodsArray, JsonUtils.getJsonObjectAt(floatCardData, index));
            index++;
        }
    }

    public void setFloatCardStr(String floatCardStr) {
        this.floatCardStr = floatCardStr;
    }

    public void setHideAction(int hideAction) {
        this.hideAction = hideAction;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setSendByUser(int sendByUser) {
        this.sendByUser = sendByUser;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    public void setThirdCardMsg(String thirdCardMsg) {
        this.thirdCardMsg = thirdCardMsg;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Starts from the base class JSON, then replaces cards, thirdCardMsg and cardJson with parsed
     * JSON values, so they are written as nested structures instead of quoted strings. A string
     * that does not parse is left as the base output wrote it.
     */
    @Override
    public String toJson(boolean send) {
        try {
            // If the base output does not parse, jsonObject is null and the first put throws,
            // which sends control to the fallback below.
            JSONObject jsonObject = JsonUtils.parseObject(super.toJson(send));
            if (!TextUtils.isEmpty(cardStr)) {
                JSONArray cardsJson = JsonUtils.parseArray(cardStr);
                if (cardsJson != null) {
                    jsonObject.put("cards", cardsJson);
                }
            }


            if (!TextUtils.isEmpty(thirdCardMsg)) {
                JSONObject thirdCardJson = JsonUtils.parseObject(thirdCardMsg);
                if (thirdCardJson != null) {
                    jsonObject.put("thirdCardMsg", thirdCardJson);
                }
            }

            if (!TextUtils.isEmpty(cardJson)) {
                JSONObject cardJsonj = JsonUtils.parseObject(cardJson);

                if (cardJsonj != null) {
                    jsonObject.put("cardJson", cardJsonj);
                }
            }
            return jsonObject.toString();
        } catch (Exception e) {
            // Any failure while re-embedding falls back to the plain base serialisation, so a call
            // still returns usable JSON.
            return super.toJson(send);
        }
    }

    /**
     * One element of the "cards" array, filled by alias through JsonBinder.fillFields in
     * parseCards.
     */
    public static class CardItem implements JsonModel {
        @FieldAlias("type")
        private String type;
        @FieldAlias("url")
        private String url;
        @FieldAlias("img")
        private String img;
        @FieldAlias("content")
        private String content;
        @FieldAlias("customLabel")
        private OrderInfo customLabel;
        @FieldAlias("orderId")
        private String orderId;
        @FieldAlias("orderTime")
        private String orderTime;
        @FieldAlias("subContent")
        private String subContent;
        @FieldAlias("orderStageType")
        private int orderStageType;
        @FieldAlias("data")
        private List<GoodsItem> data;
        @FieldAlias("numInRow")
        private int numInRow;
        @FieldAlias("style")
        private CardStyle style;

        public String getContent() {
            return content;
        }

        /**
         * Creates an empty label on first access and keeps it, so callers never get null and later
         * calls return the same object.
         */
        public OrderInfo getCustomLabel() {
            if (customLabel == null) {
                customLabel = new OrderInfo();
            }
            return customLabel;
        }

        public List<GoodsItem> getData() {
            return data;
        }

        public String getImg() {
            return img;
        }

        /**
         * Zero, the unset value, is read as one item per row.
         */
        public int getNumInRow() {
            return numInRow == 0 ? 1 : numInRow;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getOrderStageType() {
            return orderStageType;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public CardStyle getStyle() {
            if (style == null) {
                style = new CardStyle();
            }
            return style;
        }

        public String getSubContent() {
            return subContent;
        }

        /**
         * Null or empty is normalised to "" and stored, so callers can compare the result without
         * a null check.
         */
        public String getType() {
            if (TextUtils.isEmpty(type)) {
                type = "";
            }
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setCustomLabel(OrderInfo customLabel) {
            this.customLabel = customLabel;
        }
    }

    /**
     * One goods or option entry carried in a card's "data" list; every field is a plain alias
     * binding with no defaults.
     */
    public static class GoodsItem implements JsonModel {

        public int getAction() {
            return action;
        }

        public String getContent() {
            return content;
        }

        public String getCount() {
            return count;
        }

        public int getCurrent() {
            return current;
        }

        public String getData() {
            return data;
        }

        public String getDesc() {
            return desc;
        }

        public String getFocusIframe() {
            return focusIframe;
        }

        public String getGoodsCId() {
            return goodsCId;
        }

        public String getGoodsCName() {
            return goodsCName;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getOptionId() {
            return optionId;
        }

        public String getPayMoney() {
            return payMoney;
        }

        public String getPicture() {
            return picture;
        }

        public String getPrice() {
            return price;
        }

        public String getSku() {
            return sku;
        }

        public String getStatus() {
            return status;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        @FieldAlias("goodsId")
        private String goodsId;

        @FieldAlias("goodsCId")
        private String goodsCId;

        @FieldAlias("goodsCName")
        private String goodsCName;

        @FieldAlias("picture")
        private String picture;

        @FieldAlias("optionId")
        private String optionId;

        @FieldAlias("sku")
        private String sku;

        @FieldAlias("title")
        private String title;

        @FieldAlias("desc")
        private String desc;

        @FieldAlias("content")
        private String content;

        @FieldAlias("count")
        private String count;

        @FieldAlias("price")
        private String price;

        @FieldAlias("payMoney")
        private String payMoney;

        @FieldAlias("url")
        private String url;

        @FieldAlias("action")
        private int action;

        @FieldAlias("subtitle")
        private String subtitle;

        @FieldAlias("focusIframe")
        private String focusIframe;

        @FieldAlias("id")
        private String id;

        @FieldAlias("label")
        private String label;

        @FieldAlias("current")
        private int current;

        @FieldAlias("status")
        private String status;

        @FieldAlias("data")
        private String data;

    }


    /**
     * One element of the "floatCards" array, built in parseCards; the same entries are read again
     * as raw JSON by position in the float card paging helpers.
     */
    public static class FloatCard implements JsonModel {
        @FieldAlias("type")
        private String type;
        @FieldAlias("data")
        private List<GoodsItem> data;
        @FieldAlias("numInRow")
        private int numInRow;
        @FieldAlias("style")
        private CardStyle style;

        public List<GoodsItem> getData() {
            return data;
        }

        public int getNumInRow() {
            return numInRow == 0 ? 1 : numInRow;
        }

        public CardStyle getStyle() {
            if (style == null) {
                style = new CardStyle();
            }
            return style;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Layout settings for a card. Each getter replaces an unset value with a fixed default:
     * padding 8 at top and bottom, 12 at left and right, and size 14 for text.
     */
    public static class CardStyle implements JsonModel {
        public String getBackgroundColor() {
            if (TextUtils.isEmpty(backgroundColor)) {
                return "#337EFF";
            }
            return backgroundColor;
        }

        public int getDivider() {
            return divider;
        }

        public String getFontColor() {
            if (TextUtils.isEmpty(fontColor)) {
                return "#D9000000";
            }
            return fontColor;
        }

        /**
         * Accepts either "16" or "16px" and returns 16 for both. A null, empty or non-numeric
         * value throws inside the try, which returns 14.
         */
        public int getFontSize() {
            try {
                if (fontSize.contains("px")) {
                    return Integer.parseInt(fontSize.replace("px", ""));
                } else {
                    return Integer.parseInt(fontSize);
                }
            } catch (Exception e) {
                return 14;
            }
        }

        public int getImageHeight() {
            try {
                if (fontSize.contains("px")) {
                    return ScreenUtil.dpToPx(Integer.parseInt(fontSize.replace("px", "")));
                } else {
                    return ScreenUtil.dpToPx(Integer.parseInt(fontSize));
                }
            } catch (Exception e) {
                return 14;
            }
        }

        /**
         * Zero is read as unset, so an explicit padding of 0 cannot be expressed and becomes 8.
         */
        public int getPb() {
            return pb == 0 ? 8 : pb;
        }

        public int getPl() {
            return pl == 0 ? 12 : pl;
        }

        public int getPr() {
            return pr == 0 ? 12 : pr;
        }

        public int getPt() {
            return pt == 0 ? 8 : pt;
        }

        public String getSubFontColor() {
            if (TextUtils.isEmpty(subFontColor)) {
                return "#73000000";
            }
            return subFontColor;
        }

        public int getSubFontSize() {
            try {
                if (subFontSize.contains("px")) {
                    return Integer.parseInt(subFontSize.replace("px", ""));
                } else {
                    return Integer.parseInt(subFontSize);
                }
            } catch (Exception e) {
                return 14;
            }
        }

        /**
         * Reads the separately aliased "sunFontColor" key, not subFontColor, and uses the same
         * default when it is empty.
         */
        public String getSunFontColor() {
            if (TextUtils.isEmpty(sunFontColor)) {
                return "#73000000";
            }
            return sunFontColor;
        }

        @FieldAlias("pt")
        private int pt;

        @FieldAlias("pb")
        private int pb;

        @FieldAlias("pl")
        private int pl;

        @FieldAlias("pr")
        private int pr;

        @FieldAlias("divider")
        private int divider;

        @FieldAlias("backgroundColor")
        private String backgroundColor;

        @FieldAlias("fontSize")
        private String fontSize;

        @FieldAlias("fontColor")
        private String fontColor;

        @FieldAlias("subFontSize")
        private String subFontSize;

        @FieldAlias("subFontColor")
        private String subFontColor;

        @FieldAlias("sunFontColor")
        private String sunFontColor;
    }

    /**
     * Order id and time, held as the customLabel of a card item.
     */
    public static class OrderInfo implements JsonModel {
        public String getOrderId() {
            return orderId;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        @FieldAlias("orderId")
        private String orderId;

        @FieldAlias("orderTime")
        private String orderTime;
    }
}
