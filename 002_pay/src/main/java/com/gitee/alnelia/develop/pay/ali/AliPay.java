/*
 * Holds one Alipay account: the properties it was configured with and the AlipayClient built from
 * them. PayUtil sends requests through the client and checks notifications against the properties'
 * public key, app id and seller id.
 */
package com.gitee.alnelia.develop.pay.ali;

import com.alipay.api.AlipayClient;

public class AliPay {
    private AliPayProperties aliPayProperties;
    private AlipayClient alipayClient;

    public AliPayProperties getAliPayProperties() {
        return aliPayProperties;
    }

    public void setAliPayProperties(AliPayProperties aliPayProperties) {
        this.aliPayProperties = aliPayProperties;
    }

    public AlipayClient getAlipayClient() {
        return alipayClient;
    }

    public void setAlipayClient(AlipayClient alipayClient) {
        this.alipayClient = alipayClient;
    }
}
