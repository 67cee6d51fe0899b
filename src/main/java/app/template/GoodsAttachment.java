package app.template;

import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;
import java.util.List;

/**
 * 订单商品列表样式卡片: shops ("list"), each with its goods, plus an optional action row.
 */
@CommandName("order_list")
public class GoodsAttachment extends BaseCard {

    @FieldAlias("label")
    private String label;

    @FieldAlias("list")
    private List<GoodsGroup> orderList;

    @FieldAlias("action")
    private GoodsAction action;

    public String getLabel() {
        return label;
    }

    public List<GoodsGroup> getOrderList() {
        return orderList;
    }

    public GoodsAction getAction() {
        return action;
    }

    public static class GoodsAction implements JsonModel {

        @FieldAlias("label")
        private String label;

        @FieldAlias("target")
        private String target;

        @FieldAlias("params")
        private String params;

        public String getLabel() {
            return label;
        }
    }

    /** One shop: its name and status, then its goods. */
    public static class GoodsGroup implements JsonModel {

        @FieldAlias("s_name")
        private String s_name;

        @FieldAlias("s_status")
        private String s_status;

        @FieldAlias("goods")
        private List<GoodsItem> goodsList;

        public String getS_name() {
            return s_name;
        }

        public String getS_status() {
            return s_status;
        }

        public List<GoodsItem> getGoodsList() {
            return goodsList;
        }

        public static class GoodsItem implements JsonModel {

            @FieldAlias("p_name")
            private String p_name;

            @FieldAlias("p_price")
            private String p_price;

            @FieldAlias("p_count")
            private String p_count;

            @FieldAlias("p_img")
            private String p_img;

            @FieldAlias("p_status")
            private String p_status;

            @FieldAlias("p_stock")
            private String p_stock;

            public String getP_name() {
                return p_name;
            }

            public String getP_price() {
                return p_price;
            }

            public String getP_count() {
                return p_count;
            }

            public String getP_img() {
                return p_img;
            }

            public String getP_status() {
                return p_status;
            }

            public String getP_stock() {
                return p_stock;
            }
        }
    }
}
