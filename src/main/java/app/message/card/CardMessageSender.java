/*
 * Builds a JSON card payload in one of three layouts from a CardItem and sends it as a custom
 * message into a session. sendCardMessage calls buildCardsJson, which returns either a string or
 * null. The string holds a "cards" array for display plus a "thirdCardMsg" object. A null result,
 * or any exception while building or sending, produces an error toast instead of a message.
 * Missing string fields become empty strings through nullToEmpty, so every key is still written
 * when the item is sparse.
 */
package app.message.card;

import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.protocol.notification.CardMessage;

import com.qiyukf.logmodule.Logger;

import app.model3.CardItem;

import app.util2.ChatMessageHelper;

import util2.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小红书卡片消息构造器
 * 支持 3 种模板类型：
 * 1=文本+图（标题卡+图片卡+lead_card）, 2=标题（标题卡+social_card）, 3=图片+标题+描述（图片卡+标题卡+描述卡+common）
 */
public class CardMessageSender {

    private static final String LOG_TAG = "XhsMessageSender";

    /**
     * 发送卡片消息
     */
    public static void sendCardMessage(long sessionId, int materialType, CardItem cardItem) {
        try {
            // Every failure in the builder (null item, unknown materialType or a JSON error)
            // collapses to the same null and is already logged there, so one toast text covers
            // them all.
            String cardsJson = buildCardsJson(materialType, cardItem);
            if (cardsJson == null) {
                ToastUtil.showShort("消息构建失败，请重试");
                return;
            }

            // The whole JSON string is the card content of one CardMessage, and the session type
            // given to MessageBuilder is fixed.
            CardMessage cardMessage = new CardMessage();
            cardMessage.setCardJson(cardsJson);
            ChatMessageHelper.sendMessageOnUiThread(MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.Ysf, cardMessage));
            // This toast shows as soon as the send call returns; it does not wait for any delivery
            // result.
            ToastUtil.showShort("发送成功");
        } catch (Exception e) {
            Logger.error(LOG_TAG, "send error: " + e.getMessage());
            ToastUtil.showShort("消息构建异常，请重试");
        }
    }

    /**
     * Returns the serialized root or null. For a known type the root gets two keys: "cards", an
     * array whose order is the display order, and "thirdCardMsg", whose "type" names the template.
     */
    private static String buildCardsJson(int materialType, CardItem cardItem) {
        if (cardItem == null) {
            Logger.error(LOG_TAG, "buildCardsJson: item is null");
            return null;
        }
        try {
            JSONObject root = new JSONObject();

            // Only 1, 2 and 3 are accepted; any other value, including 0 or a negative, is logged
            // and yields null.
            switch (materialType) {
                // Example: title "A", image null and id "7" give cards [{type:title, content:"A",
                // style:{fontSize:"16px", divider:0}}, {type:image, img:""}]. They also give a
                // lead_card with title "A", id "7", image "", and name and ext as JSON null.
                case 1: {
                    // ===== 文本+图（标题卡 + 图片卡）=====
                    // cards[0]: 标题卡
                    JSONObject card = new JSONObject();
                    card.put("type", "title");
                    card.put("content", nullToEmpty(cardItem.getTitle()));
                    JSONObject style = new JSONObject();
                    style.put("fontSize", "16px");
                    style.put("divider", 0);
                    card.put("style", style);
                    // cards[1]: 图片卡
                    JSONObject imgCard = new JSONObject();
                    imgCard.put("type", "image");
                    imgCard.put("img", nullToEmpty(cardItem.getImage()));
                    JSONArray cards = new JSONArray();
                    cards.put(card);
                    cards.put(imgCard);
                    root.put("cards", cards);
                    // thirdCardMsg: lead_card
                    JSONObject leadCard = new JSONObject();
                    leadCard.put("type", "lead_card");
                    leadCard.put("title", nullToEmpty(cardItem.getTitle()));
                    // JSONObject.NULL keeps the key present with an explicit null; putting a plain
                    // Java null would remove the key instead.
                    leadCard.put("name", JSONObject.NULL);
                    leadCard.put("id", nullToEmpty(cardItem.getId()));
                    leadCard.put("image", nullToEmpty(cardItem.getImage()));
                    leadCard.put("ext", JSONObject.NULL);
                    root.put("thirdCardMsg", leadCard);
                    break;
                }
                case 2: {
                    // ===== 标题（标题卡 + social_card）=====
                    // cards[0]: 标题+图片卡
                    JSONObject titleCard = new JSONObject();
                    titleCard.put("type", "title");
                    titleCard.put("content", nullToEmpty(cardItem.getTitle()));
                    // Unlike type 1, the image sits inside the single title card, and its style
                    // adds pt and pb values of 30.
                    titleCard.put("img", nullToEmpty(cardItem.getImage()));
                    JSONObject titleCardStyle = new JSONObject();
                    titleCardStyle.put("fontSize", "16px");
                    titleCardStyle.put("divider", 0);
                    titleCardStyle.put("pt", 30);
                    titleCardStyle.put("pb", 30);
                    titleCard.put("style", titleCardStyle);
                    JSONArray cards = new JSONArray();
                    cards.put(titleCard);
                    root.put("cards", cards);
                    // thirdCardMsg: social_card
                    JSONObject socialCard = new JSONObject();
                    socialCard.put("type", "social_card");
                    socialCard.put("title", nullToEmpty(cardItem.getTitle()));
                    socialCard.put("name", nullToEmpty(cardItem.getName()));
                    socialCard.put("id", nullToEmpty(cardItem.getId()));
                    socialCard.put("image", nullToEmpty(cardItem.getImage()));
                    // The ext object is written only when both ext and its socialCardExt exist.
                    // Otherwise the social_card has no "ext" key at all, unlike lead_card's
                    // explicit null.
                    if (cardItem.getExt() != null && cardItem.getExt().getSocialCardExt() != null) {
                        JSONObject socialCardExt = new JSONObject();
                        socialCardExt.put("cardType", cardItem.getExt().getSocialCardExt().getCardType());
                        JSONObject ext = new JSONObject();
                        ext.put("socialCardExt", socialCardExt);
                        socialCard.put("ext", ext);
                    }
                    root.put("thirdCardMsg", socialCard);
                    break;
                }
                case 3: {
                    // ===== 图片+标题+描述（3张卡片：图片卡 + 标题卡 + 描述卡）=====
                    // cards[0]: 图片卡
                    JSONObject imgCard = new JSONObject();
                    imgCard.put("type", "image");
                    // This layout takes its image from the cover field rather than getImage, and
                    // every card uses divider 1.
                    imgCard.put("img", nullToEmpty(cardItem.getCover()));
                    JSONObject imgCardStyle = new JSONObject();
                    imgCardStyle.put("fontSize", "16px");
                    imgCardStyle.put("divider", 1);
                    imgCard.put("style", imgCardStyle);
                    // cards[1]: 标题卡
                    JSONObject titleCard = new JSONObject();
                    titleCard.put("type", "title");
                    titleCard.put("content", nullToEmpty(cardItem.getTitle()));
                    JSONObject titleCardStyle = new JSONObject();
                    titleCardStyle.put("fontSize", "16px");
                    titleCardStyle.put("divider", 1);
                    titleCard.put("style", titleCardStyle);
                    // cards[2]: 描述卡
                    JSONObject descCard = new JSONObject();
                    // The description is a second card of type title whose content is the page
                    // description.
                    descCard.put("type", "title");
                    descCard.put("content", nullToEmpty(cardItem.getPageDesc()));
                    JSONObject descCardStyle = new JSONObject();
                    descCardStyle.put("fontSize", "16px");
                    descCardStyle.put("divider", 1);
                    descCard.put("style", descCardStyle);
                    JSONArray cards = new JSONArray();
                    cards.put(imgCard);
                    cards.put(titleCard);
                    cards.put(descCard);
                    root.put("cards", cards);
                    // thirdCardMsg: common
                    JSONObject common = new JSONObject();
                    common.put("type", "common");
                    common.put("title", nullToEmpty(cardItem.getTitle()));
                    // createTime is passed through without nullToEmpty, so its JSON form depends
                    // on what the getter returns.
                    common.put("createTime", cardItem.getCreateTime());
                    common.put("pageId", nullToEmpty(cardItem.getPageId()));
                    common.put("pageDesc", nullToEmpty(cardItem.getPageDesc()));
                    common.put("pageUrl", nullToEmpty(cardItem.getPageUrl()));
                    common.put("cover", nullToEmpty(cardItem.getCover()));
                    root.put("thirdCardMsg", common);
                    break;
                }
                default:
                    Logger.error(LOG_TAG, "buildCardsJson: unknown materialType=" + materialType);
                    return null;
            }

            return root.toString();
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "buildCardsJson error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Maps null to "" and returns any other string unchanged.
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
