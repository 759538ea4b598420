package com.gitee.alnelia.develop.pay.wx;

import com.github.binarywang.wxpay.service.WxPayService;

/**
 * Pairs one WeChat Pay account's settings with the service built from them. PayUtil reads the app
 * id, merchant id and merchant key from these settings.
 */
public class WxPay {
    private WxPayProperties wxPayProperties;
    private WxPayService wxPayService;

    public WxPayProperties getWxPayProperties() {
        return wxPayProperties;
    }

    public void setWxPayProperties(WxPayProperties wxPayProperties) {
        this.wxPayProperties = wxPayProperties;
    }

    public WxPayService getWxPayService() {
        return wxPayService;
    }

    public void setWxPayService(WxPayService wxPayService) {
        this.wxPayService = wxPayService;
    }
}
