/*
 * Result of PayUtil.wxPayInfo, holding one nested parameter class per WeChat Pay client trade
 * type: APP, JSAPI, NATIVE and MWEB. PayUtil builds the nested object that matches the order's
 * trade type from the unified order answer. Callers read the single getter for the trade type they
 * ordered. Each nested class implements Serializable too, which the outer class needs for its
 * fields to serialize.
 */
package com.gitee.alnelia.develop.pay.model;

import java.io.Serializable;

/**
 * Client pay parameters from PayUtil.wxPayInfo; only the part of the order's trade type is set.
 */
public class OrderWxPayInfo implements Serializable {

    /**
     * PayTest shows that a MICROPAY order leaves all four of these null rather than raising an
     * error.
     */
    private App app;
    private JsApi jsApi;
    private NativeScan nativeScan;
    private Mweb mweb;

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public JsApi getJsApi() {
        return jsApi;
    }

    public void setJsApi(JsApi jsApi) {
        this.jsApi = jsApi;
    }

    public NativeScan getNativeScan() {
        return nativeScan;
    }

    public void setNativeScan(NativeScan nativeScan) {
        this.nativeScan = nativeScan;
    }

    public Mweb getMweb() {
        return mweb;
    }

    public void setMweb(Mweb mweb) {
        this.mweb = mweb;
    }

    /**
     * App pay parameters; sign covers appid, partnerid, prepayid, package, noncestr and timestamp.
     */
    public static class App implements Serializable {
        /**
         * The app id of the account that placed the order.
         */
        private String appId;
        /**
         * Set to the merchant id; PayTest expects the configured mch-id here.
         */
        private String partnerId;
        private String prepayId;
        /**
         * Named packageValue because package is a Java keyword; it is signed under the key
         * package.
         */
        private String packageValue;
        private String nonceStr;
        /**
         * Kept as a string because the app SDK takes every signed field as text.
         */
        private String timeStamp;
        /**
         * PayTest recomputes it with SignUtils.createSign, MD5 and the merchant key over lowercase
         * keys such as partnerid and noncestr, not these field names.
         */
        private String sign;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public void setPartnerId(String partnerId) {
            this.partnerId = partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public void setPrepayId(String prepayId) {
            this.prepayId = prepayId;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public void setPackageValue(String packageValue) {
            this.packageValue = packageValue;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public void setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }

    /**
     * JSAPI pay parameters; paySign covers appId, timeStamp, nonceStr, package and signType.
     */
    public static class JsApi implements Serializable {
        private String appId;
        private String timeStamp;
        private String nonceStr;
        /**
         * Holds prepay_id= followed by the prepay id in PayTest's check; it is signed under the
         * key package.
         */
        private String packageValue;
        /**
         * MD5 in PayTest, and itself one of the signed fields.
         */
        private String signType;
        /**
         * Unlike App's sign, it is computed over camel-case keys (appId, timeStamp, nonceStr), so
         * the two signatures cannot share one parameter map.
         */
        private String paySign;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public void setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public void setPackageValue(String packageValue) {
            this.packageValue = packageValue;
        }

        public String getSignType() {
            return signType;
        }

        public void setSignType(String signType) {
            this.signType = signType;
        }

        public String getPaySign() {
            return paySign;
        }

        public void setPaySign(String paySign) {
            this.paySign = paySign;
        }
    }

    /**
     * Native pay: the URL to show as a QR code.
     */
    public static class NativeScan implements Serializable {
        private String codeUrl;

        public String getCodeUrl() {
            return codeUrl;
        }

        public void setCodeUrl(String codeUrl) {
            this.codeUrl = codeUrl;
        }
    }

    /**
     * H5 pay: the URL to open in the browser.
     */
    public static class Mweb implements Serializable {
        /**
         * Filled from the mweb_url field of the unified order answer; the URL carries the prepay
         * id as a query parameter.
         */
        private String mwebUrl;

        public String getMwebUrl() {
            return mwebUrl;
        }

        public void setMwebUrl(String mwebUrl) {
            this.mwebUrl = mwebUrl;
        }
    }
}
