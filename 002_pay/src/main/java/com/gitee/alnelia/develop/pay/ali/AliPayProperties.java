/*
 * Plain settings bean for one Alipay account, filled by Spring's property binding through the
 * setters.
 */
package com.gitee.alnelia.develop.pay.ali;

/**
 * One Alipay account's settings, bound from pay.single.ali.* or pay.map.ali.&lt;name&gt;.*.
 * serverUrl is the gateway the client calls, the production gateway unless set.
 */
public class AliPayProperties {
    private String appId;
    /**
     * The app's private key that signs requests; PayTest supplies it as Base64 PKCS8.
     */
    private String privateKey;
    /**
     * The platform public key for checking what Alipay signs; PayTest supplies Base64 X.509.
     */
    private String publicKey;
    /**
     * PayTest expects aliCheck to reject a notification whose seller_id differs from this.
     */
    private String sellerId;
    private String serverUrl = "https://openapi.alipay.com/gateway.do";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
