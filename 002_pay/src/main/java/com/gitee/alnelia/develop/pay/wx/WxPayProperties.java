package com.gitee.alnelia.develop.pay.wx;

/**
 * One WeChat Pay account's settings, bound from pay.single.wx.* or pay.map.wx.&lt;name&gt;.*.
 * keyPath names the merchant's PKCS12 certificate, needed by enterprise payment.
 */
public class WxPayProperties {
    private String appId;
    private String mchId;
    private String mchKey;
    private String keyPath;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getMchKey() {
        return mchKey;
    }

    public void setMchKey(String mchKey) {
        this.mchKey = mchKey;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }
}
