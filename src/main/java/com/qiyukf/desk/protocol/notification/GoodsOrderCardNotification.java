/*
 * Holds the data for a goods or order card notification. Each field is mapped from its protocol
 * key by FieldAlias and exposed through a plain getter and setter pair. None of the accessors does
 * any validation, conversion or derived logic. Unlike the other fields, countToUnread is
 * overridden, and it always reports true.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(121)
public class GoodsOrderCardNotification extends CommandAttachment {

    @FieldAlias("actionText")
    private String actionText;

    /**
     * Stored as a bare int with no parsing or range check. The color encoding is whatever the
     * sender supplies.
     */
    @FieldAlias("actionTextColor")
    private int actionTextColor;

    @FieldAlias("activity")
    private String activity;

    @FieldAlias("activityHref")
    private String activityHref;

    /**
     * An opaque int that no shown code branches on. Its meaning is left to whoever renders the
     * card.
     */
    @FieldAlias("cardType")
    private int cardType;

    @FieldAlias("desc")
    private String desc;

    @FieldAlias("goodsCId")
    private String goodsCId;

    @FieldAlias("goodsCName")
    private String goodsCName;

    @FieldAlias("goodsId")
    private String goodsId;

    @FieldAlias("intent")
    private String intent;

    @FieldAlias("note")
    private String note;

    /**
     * Kept as a String, as are payMoney and price, so the value is passed along as received.
     * Arithmetic would need explicit parsing first.
     */
    @FieldAlias("orderCount")
    private String orderCount;

    /**
     * The Java name uses "ID", but the protocol key is "orderId". Only the alias controls mapping,
     * so renaming the field does not affect the wire format.
     */
    @FieldAlias("orderId")
    private String orderID;

    @FieldAlias("orderSku")
    private String orderSku;

    @FieldAlias("orderStatus")
    private String orderStatus;

    @FieldAlias("orderTime")
    private String orderTime;

    @FieldAlias("payMoney")
    private String payMoney;

    @FieldAlias("picture")
    private String picture;

    @FieldAlias("price")
    private String price;

    /**
     * Both sendByUser and show are int flags whose values are never interpreted here.
     */
    @FieldAlias("sendByUser")
    private int sendByUser;

    @FieldAlias("show")
    private int show;

    /**
     * A String even though its name reads like a flag. It is stored and returned unchanged.
     */
    @FieldAlias("showCustomMsg")
    private String showCustomMsg;

    @FieldAlias("tags")
    private String tags;

    /**
     * A plain String here. It is unrelated to the JSON-object getTemplate of the bot request
     * classes, because this class extends CommandAttachment.
     */
    @FieldAlias("template")
    private String template;

    @FieldAlias("title")
    private String title;

    @FieldAlias("url")
    private String url;

    /**
     * Always true, unconditionally, whatever the card type or show flag.
     */
    @Override
    public boolean countToUnread() {
        return true;
    }

    public String getActionText() {
        return this.actionText;
    }

    public int getActionTextColor() {
        return this.actionTextColor;
    }

    public String getActivity() {
        return this.activity;
    }

    public String getActivityHref() {
        return this.activityHref;
    }

    public int getCardType() {
        return this.cardType;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getGoodsCId() {
        return this.goodsCId;
    }

    public String getGoodsCName() {
        return this.goodsCName;
    }

    public String getGoodsId() {
        return this.goodsId;
    }

    public String getIntent() {
        return this.intent;
    }

    public String getNote() {
        return this.note;
    }

    public String getOrderCount() {
        return this.orderCount;
    }

    public String getOrderID() {
        return this.orderID;
    }

    public String getOrderSku() {
        return this.orderSku;
    }

    public String getOrderStatus() {
        return this.orderStatus;
    }

    public String getOrderTime() {
        return this.orderTime;
    }

    public String getPayMoney() {
        return this.payMoney;
    }

    public String getPicture() {
        return this.picture;
    }

    public String getPrice() {
        return this.price;
    }

    public int getSendByUser() {
        return this.sendByUser;
    }

    public int getShow() {
        return this.show;
    }

    public String getShowCustomMsg() {
        return this.showCustomMsg;
    }

    public String getTags() {
        return this.tags;
    }

    /**
     * Returns the raw template string. This is not a JSONObject, so callers used to BotRequest
     * must not expect structured JSON here.
     */
    public String getTemplate() {
        return this.template;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setActionText(String s) {
        this.actionText = s;
    }

    /**
     * Accepts any int, including negatives. No color format is enforced.
     */
    public void setActionTextColor(int i) {
        this.actionTextColor = i;
    }

    public void setActivity(String s) {
        this.activity = s;
    }

    public void setActivityHref(String s) {
        this.activityHref = s;
    }

    /**
     * No range check is done. Any int overwrites the previous card type.
     */
    public void setCardType(int i) {
        this.cardType = i;
    }

    public void setDesc(String s) {
        this.desc = s;
    }

    public void setGoodsCId(String s) {
        this.goodsCId = s;
    }

    public void setGoodsCName(String s) {
        this.goodsCName = s;
    }

    public void setGoodsId(String s) {
        this.goodsId = s;
    }

    public void setIntent(String s) {
        this.intent = s;
    }

    public void setNote(String s) {
        this.note = s;
    }

    public void setOrderCount(String s) {
        this.orderCount = s;
    }

    /**
     * Writes the field that is mapped to the "orderId" key.
     */
    public void setOrderID(String s) {
        this.orderID = s;
    }

    public void setOrderSku(String s) {
        this.orderSku = s;
    }

    public void setOrderStatus(String s) {
        this.orderStatus = s;
    }

    public void setOrderTime(String s) {
        this.orderTime = s;
    }

    public void setPayMoney(String s) {
        this.payMoney = s;
    }

    public void setPicture(String s) {
        this.picture = s;
    }

    public void setPrice(String s) {
        this.price = s;
    }

    /**
     * Stores the flag as given. Neither 0 nor 1 is enforced.
     */
    public void setSendByUser(int i) {
        this.sendByUser = i;
    }

    public void setShow(int i) {
        this.show = i;
    }

    public void setShowCustomMsg(String s) {
        this.showCustomMsg = s;
    }

    public void setTags(String s) {
        this.tags = s;
    }

    public void setTemplate(String s) {
        this.template = s;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public void setUrl(String s) {
        this.url = s;
    }

}
