/*
 * End-to-end tests of PayUtil and the pay configuration against GatewayStub, a local HTTP server
 * that answers WeChat Pay and Alipay calls. start creates an RSA key pair for the platform side
 * and a separate app private key, and writes an empty PKCS12 store for enterprise payment. It then
 * starts the gateway on a free port and boots one Spring context with a single account and two
 * named accounts for each provider. The WeChat service is pointed at the gateway afterwards, while
 * the single Alipay account reaches it through its server-url property. Every test shares these
 * static objects, so start runs before all of them and stop closes the context and then the
 * gateway.
 */
package com.gitee.alnelia.develop.pay.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alipay.api.AlipayApiException;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.request.AlipayFundTransToaccountTransferRequest;
import com.alipay.api.request.AlipayTradeAppPayRequest;
import com.alipay.api.request.AlipayTradePagePayRequest;
import com.alipay.api.response.AlipayFundTransToaccountTransferResponse;
import com.gitee.alnelia.develop.pay.ali.AliPay;
import com.gitee.alnelia.develop.pay.ali.AliPayMap;
import com.gitee.alnelia.develop.pay.ali.AliPayTradeType;
import com.gitee.alnelia.develop.pay.model.OrderCheckResult;
import com.gitee.alnelia.develop.pay.model.OrderWxPayInfo;
import com.gitee.alnelia.develop.pay.util.PayUtil;
import com.gitee.alnelia.develop.pay.wx.WxPay;
import com.gitee.alnelia.develop.pay.wx.WxPayMap;
import com.gitee.alnelia.develop.stubs.GatewayStub;
import com.github.binarywang.wxpay.bean.entpay.EntPayRequest;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.util.SignUtils;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

class PayTest {
    /**
     * Merchant key for WeChat MD5 signatures; the tests sign notifications with it and recompute
     * client signatures to compare.
     */
    static final String MCH_KEY = "0123456789abcdef0123456789abcdef";
    /**
     * Platform private key, kept so tests can sign Alipay notifications the way the gateway signs
     * its answers.
     */
    static String privateKey;
    static ConfigurableApplicationContext context;
    static WxPay wxPay;
    static AliPay aliPay;
    static GatewayStub gateway;

    @BeforeAll
    static void start() throws Exception {
        // The platform's key pair signs the gateway's answers and notifications; the app's signs requests.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // RSA keys because Alipay's RSA2 signatures are SHA256withRSA.
        generator.initialize(2048);
        KeyPair platform = generator.generateKeyPair();
        // Base64 of the PKCS8 encoding, the form AlipaySignature.rsa256Sign takes for a private
        // key.
        privateKey = Base64.getEncoder().encodeToString(platform.getPrivate().getEncoded());
        // Base64 of the X.509 encoding, the form the Alipay client takes for the platform public
        // key.
        String publicKey = Base64.getEncoder().encodeToString(platform.getPublic().getEncoded());
        // Only the app's private half is kept, because the gateway never verifies request
        // signatures.
        String appKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        // Port 0 lets the operating system choose a free port, which getPort reads back.
        gateway = new GatewayStub(0, privateKey);
        // Enterprise payment loads the merchant's PKCS12 file, whose password is the merchant id.
        Path keyFile = Files.createTempFile("apiclient", ".p12");
        keyFile.toFile().deleteOnExit();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty store to write out.
        keyStore.load(null, null);
        try (OutputStream out = Files.newOutputStream(keyFile)) {
            keyStore.store(out, "1900000001".toCharArray());
        }
        // pay.single.* sets up one account per provider and pay.map.* two named ones; only the
        // single accounts are used to call the gateway, while the map accounts are only checked
        // for their ids.
        context = context("pay.single.wx-enabled=true", "pay.single.wx.app-id=wx-app", "pay.single.wx.mch-id=1900000001",
                "pay.single.wx.mch-key=" + MCH_KEY, "pay.single.wx.key-path=" + keyFile,
                "pay.single.ali.server-url=http://127.0.0.1:" + gateway.getPort() + "/gateway.do",
                "pay.single.ali-enabled=true", "pay.single.ali.app-id=ali-app", "pay.single.ali.seller-id=2088000000000001",
                "pay.single.ali.private-key=" + appKey, "pay.single.ali.public-key=" + publicKey,
                "pay.map.wx-enabled=true", "pay.map.wx.shop1.mch-id=1", "pay.map.wx.shop2.mch-id=2",
                "pay.map.ali-enabled=true", "pay.map.ali.shop1.app-id=a1", "pay.map.ali.shop2.app-id=a2");
        // getBean by type succeeds, so exactly one WxPay and one AliPay bean exist; the map
        // accounts live inside WxPayMap and AliPayMap instead.
        wxPay = context.getBean(WxPay.class);
        aliPay = context.getBean(AliPay.class);
        // The SDK builds request URLs from this base, so unified order and enterprise payment go
        // to the gateway; the change stays on the shared service for every test.
        wxPay.getWxPayService().getConfig().setPayBaseUrl("http://127.0.0.1:" + gateway.getPort());
    }

    @AfterAll
    static void stop() {
        context.close();
        gateway.stop();
    }

    static ConfigurableApplicationContext context(String... properties) {
        // NONE starts no web server; each call builds a separate context.
        return new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE).properties(properties).run();
    }

    @Test
    void enableFlagsGiveAccountBeans() {
        assertEquals("1900000001", wxPay.getWxPayService().getConfig().getMchId());
        assertEquals(MCH_KEY, wxPay.getWxPayProperties().getMchKey());
        assertEquals("ali-app", aliPay.getAliPayProperties().getAppId());
        // Map entries are keyed by the name after pay.map.wx., here shop2, and each gets its own
        // service configured with that entry's mch-id.
        assertEquals("2", context.getBean(WxPayMap.class).getMap().get("shop2").getWxPayService().getConfig().getMchId());
        assertEquals("a1", context.getBean(AliPayMap.class).getMap().get("shop1").getAliPayProperties().getAppId());
        // With no properties set, none of the four account types is registered.
        try (ConfigurableApplicationContext none = context()) {
            for (Class<?> type : new Class<?>[] {WxPay.class, WxPayMap.class, AliPay.class, AliPayMap.class}) {
                assertEquals(0, none.getBeanNamesForType(type).length);
            }
        }
    }

    @Test
    void wxPayInfoGivesClientParametersByTradeType() throws Exception {
        // Total fee 1, the smallest amount the gateway accepts.
        OrderWxPayInfo.App app = PayUtil.wxPayInfo(wxPay, order("APP", 1)).getApp();
        // The app signature is rebuilt over the six client fields under lowercase keys, with MD5
        // and the merchant key; a mismatch means PayUtil signed other fields or keys.
        Map<String, String> signed = new HashMap<>();
        signed.put("appid", app.getAppId());
        signed.put("partnerid", app.getPartnerId());
        signed.put("prepayid", app.getPrepayId());
        signed.put("package", app.getPackageValue());
        signed.put("noncestr", app.getNonceStr());
        signed.put("timestamp", app.getTimeStamp());
        assertEquals("1900000001", app.getPartnerId());
        assertEquals(SignUtils.createSign(signed, "MD5", MCH_KEY, null), app.getSign());

        // JSAPI is signed over camel-case keys, including signType itself.
        OrderWxPayInfo.JsApi jsApi = PayUtil.wxPayInfo(wxPay, order("JSAPI", 1)).getJsApi();
        signed.clear();
        signed.put("appId", jsApi.getAppId());
        signed.put("timeStamp", jsApi.getTimeStamp());
        signed.put("nonceStr", jsApi.getNonceStr());
        signed.put("package", jsApi.getPackageValue());
        signed.put("signType", jsApi.getSignType());
        assertEquals("MD5", jsApi.getSignType());
        // The gateway's prepay ids start with wx, so the package value has the form prepay_id=wx….
        assertTrue(jsApi.getPackageValue().startsWith("prepay_id=wx"));
        assertEquals(SignUtils.createSign(signed, "MD5", MCH_KEY, null), jsApi.getPaySign());

        assertTrue(PayUtil.wxPayInfo(wxPay, order("NATIVE", 1)).getNativeScan().getCodeUrl().startsWith("weixin://"));
        assertTrue(PayUtil.wxPayInfo(wxPay, order("MWEB", 1)).getMweb().getMwebUrl().contains("prepay_id=wx"));
        // MICROPAY has no client part, so every part of the result stays null.
        OrderWxPayInfo other = PayUtil.wxPayInfo(wxPay, order("MICROPAY", 1));
        assertTrue(other.getApp() == null && other.getJsApi() == null && other.getNativeScan() == null && other.getMweb() == null);
        // The gateway answers FAIL for a total fee below 1, and wxPayInfo reports that as
        // WxPayException.
        assertThrows(WxPayException.class, () -> PayUtil.wxPayInfo(wxPay, order("NATIVE", 0)));
    }

    /**
     * A trade number built from nanoTime keeps orders distinct; openid (needed by JSAPI) and
     * productId (needed by NATIVE) are both set so one helper serves every trade type.
     */
    static WxPayUnifiedOrderRequest order(String tradeType, int totalFee) {
        return WxPayUnifiedOrderRequest.newBuilder().body("goods").outTradeNo("T" + System.nanoTime()).totalFee(totalFee)
                .spbillCreateIp("127.0.0.1").notifyUrl("http://127.0.0.1/notify").tradeType(tradeType)
                .openid("openid").productId("p1").build();
    }

    @Test
    void wxEntPayPaysThroughAccount() throws Exception {
        // NO_CHECK skips the payee name check, so no real name is needed.
        EntPayRequest request = EntPayRequest.newBuilder().partnerTradeNo("E1").openid("openid").checkName("NO_CHECK")
                .amount(100).description("refund").spbillCreateIp("127.0.0.1").build();
        // The gateway echoes partner_trade_no, so this shows the request went through the
        // account's service and the answer was parsed.
        assertEquals("E1", PayUtil.wxEntPay(wxPay, request).getPartnerTradeNo());
    }

    @Test
    void aliTransferPaysAccount() throws Exception {
        // The gateway echoes out_biz_no in an answer signed with the platform key, which the
        // client checks against the configured public key.
        AlipayFundTransToaccountTransferRequest request = new AlipayFundTransToaccountTransferRequest();
        request.setBizContent("{\"out_biz_no\":\"B1\",\"payee_type\":\"ALIPAY_LOGONID\",\"payee_account\":\"a@b.c\",\"amount\":\"1.00\"}");
        AlipayFundTransToaccountTransferResponse response = PayUtil.aliTransfer(aliPay, request);
        assertTrue(response.isSuccess());
        assertEquals("B1", response.getOutBizNo());
    }

    @Test
    void wxCheckReadsSignedNotification() throws Exception {
        // Signed with the merchant key as a real notification would be; total_fee 1999 in fen
        // comes back as money 19.99.
        OrderCheckResult paid = PayUtil.wxCheck(wxPay, notification("SUCCESS"));
        assertEquals("T1", paid.getOrderTrade());
        assertEquals(new BigDecimal("19.99"), paid.getOrderMoney());
        assertTrue(paid.isPaySuccess());

        // With result_code FAIL, the error message carries err_code and err_code_des joined by
        // '='.
        OrderCheckResult failed = PayUtil.wxCheck(wxPay, notification("FAIL"));
        assertFalse(failed.isPaySuccess());
        assertTrue(failed.getErrorMsg().contains("NOTENOUGH=余额不足"));
    }

    /**
     * Builds a WeChat payment notification as XML from a field map.
     */
    static String notification(String resultCode) {
        Map<String, String> map = new HashMap<>();
        map.put("return_code", "SUCCESS");
        map.put("result_code", resultCode);
        map.put("err_code", "NOTENOUGH");
        map.put("err_code_des", "余额不足");
        map.put("appid", "wx-app");
        map.put("mch_id", "1900000001");
        map.put("out_trade_no", "T1");
        map.put("total_fee", "1999");
        // The sign is computed before it is put in the map, so it covers every other field;
        // SignUtils sorts the keys, so HashMap order does not matter.
        map.put("sign", SignUtils.createSign(map, "MD5", MCH_KEY, null));
        StringBuilder xml = new StringBuilder("<xml>");
        map.forEach((k, v) -> xml.append('<').append(k).append('>').append(v).append("</").append(k).append('>'));
        return xml.append("</xml>").toString();
    }

    @Test
    void aliPayInfoBuildsOrderByType() throws Exception {
        // SDK mode gives the signed order string, which therefore contains sign=.
        AlipayTradeAppPayRequest app = new AlipayTradeAppPayRequest();
        app.setBizContent("{\"out_trade_no\":\"T2\",\"total_amount\":\"0.01\",\"subject\":\"s\"}");
        assertTrue(PayUtil.aliPayInfo(aliPay, app, AliPayTradeType.SDK).getBody().contains("sign="));
        AlipayTradePagePayRequest page = new AlipayTradePagePayRequest();
        page.setBizContent("{\"out_trade_no\":\"T2\",\"total_amount\":\"0.01\",\"subject\":\"s\"}");
        // PAGE mode gives HTML containing a form.
        assertTrue(PayUtil.aliPayInfo(aliPay, page, AliPayTradeType.PAGE).getBody().contains("<form"));
        // With no trade type given, aliPayInfo throws instead of choosing one.
        assertThrows(AlipayApiException.class, () -> PayUtil.aliPayInfo(aliPay, app, null));
    }

    @Test
    void aliCheckVerifiesSignatureAndAccount() throws Exception {
        // The notification is signed with the platform key; a matching seller_id and TRADE_SUCCESS
        // give a paid result with total_amount 19.99 as money.
        OrderCheckResult paid = PayUtil.aliCheck(aliPay, aliNotification("2088000000000001", "TRADE_SUCCESS"));
        assertEquals("T3", paid.getOrderTrade());
        assertEquals(new BigDecimal("19.99"), paid.getOrderMoney());
        assertTrue(paid.isPaySuccess());
        // A valid but unpaid status gives isPaySuccess false, not an exception.
        assertFalse(PayUtil.aliCheck(aliPay, aliNotification("2088000000000001", "WAIT_BUYER_PAY")).isPaySuccess());
        // Re-signed with another seller_id, so only the seller check can reject it.
        assertThrows(AlipayApiException.class, () -> PayUtil.aliCheck(aliPay, aliNotification("2088999999999999", "TRADE_SUCCESS")));
    }

    /**
     * Builds Alipay notification parameters signed as the platform would.
     */
    static Map<String, String> aliNotification(String sellerId, String tradeStatus) throws AlipayApiException {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", "ali-app");
        params.put("seller_id", sellerId);
        params.put("out_trade_no", "T3");
        params.put("total_amount", "19.99");
        params.put("trade_status", tradeStatus);
        // The check content is taken before sign and sign_type are added; the V1 content leaves
        // out both anyway.
        params.put("sign", AlipaySignature.rsa256Sign(AlipaySignature.getSignCheckContentV1(params), privateKey, "UTF-8"));
        params.put("sign_type", "RSA2");
        return params;
    }

    /**
     * Empty Boot root, so the builder runs with component scanning and auto-configuration.
     */
    @SpringBootApplication
    static class App {
    }
}
