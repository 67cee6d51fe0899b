/*
 * Models an order-detail card that carries an address, label, order number, status, user name and
 * a list of date strings, all exposed through getters.
 */
package app.template;

import annotation.CommandName;
import annotation.FieldAlias;
import java.util.List;

/**
 * 订单详情样式卡片
 */
@CommandName("order_detail")
public class OrderDetailCard extends BaseCard {

    @FieldAlias("address")
    private String address;

    /**
     * The alias is "date" but holds a list of strings; they are kept as text and never parsed into
     * times.
     */
    @FieldAlias("date")
    private List<String> dateList;

    @FieldAlias("label")
    private String label;

    @FieldAlias("orderNo")
    private String orderNo;

    @FieldAlias("status")
    private String status;

    @FieldAlias("user_name")
    private String user_name;

    public String getAddress() {
        return address;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public String getLabel() {
        return label;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getStatus() {
        return status;
    }

    public String getUser_name() {
        return user_name;
    }
}
