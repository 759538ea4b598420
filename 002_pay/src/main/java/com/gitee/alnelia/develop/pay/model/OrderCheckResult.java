/*
 * Carries the outcome of checking a payment notification: the merchant order number, the amount,
 * whether payment succeeded and, for WeChat failures, an error message.
 */
package com.gitee.alnelia.develop.pay.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderCheckResult implements Serializable {

    private String orderTrade;
    /**
     * WeChat fees are converted from fen before storing, so 250 becomes 2.50; Alipay total_amount
     * is stored as parsed.
     */
    private BigDecimal orderMoney;
    private boolean paySuccess;
    /**
     * Stays null after a success, and also after an Alipay notification with a non-success status.
     */
    private String errorMsg;

    public String getOrderTrade() {
        return orderTrade;
    }

    public void setOrderTrade(String orderTrade) {
        this.orderTrade = orderTrade;
    }

    public BigDecimal getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(BigDecimal orderMoney) {
        this.orderMoney = orderMoney;
    }

    public boolean isPaySuccess() {
        return paySuccess;
    }

    public void setPaySuccess(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
