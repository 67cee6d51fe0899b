package com.qiyukf.unicorn.model.message.bot;

import java.io.Serializable;

/**
 * One product of a bot's product list, as the confirm dialog shows it.
 */
public class BotProductListBean implements Serializable {

    private String imageUrl;
    private String title;
    private String price;
    private String sku;
    private String status;
    private String info;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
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

    public String getInfo() {
        return info;
    }
}
