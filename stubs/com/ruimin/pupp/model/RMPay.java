// Stand-in for the pupp aggregate payment SDK (no registry serves it): a payment stand-in that
// hands each payment to the app's entry activity of its channel, which gets it back unpaid.
package com.ruimin.pupp.model;

public class RMPay {
    private String clientType;
    private String type;
    private String orderNo;
    private String amount;

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
