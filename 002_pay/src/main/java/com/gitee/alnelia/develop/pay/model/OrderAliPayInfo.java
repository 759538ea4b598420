package com.gitee.alnelia.develop.pay.model;

import java.io.Serializable;

/**
 * Alipay order for the client: the signed order string for the app SDK, or the form HTML for a
 * page.
 */
public class OrderAliPayInfo implements Serializable {

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
