/*
 * Builds the payment client beans for WeChat Pay and Alipay from the bound pay.single and pay.map
 * properties. Each provider has two beans: a single-account bean, enabled by pay.single.wx-enabled
 * or pay.single.ali-enabled, and a keyed-map bean, enabled by pay.map.wx-enabled or
 * pay.map.ali-enabled. A bean is created only when its flag equals true and no bean of the same
 * type is already defined. Every WxPay or AliPay pairs the properties it was built from with its
 * own SDK client, and PayUtil later reads both halves.
 */
package com.gitee.alnelia.develop.pay;

import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.gitee.alnelia.develop.pay.ali.AliPay;
import com.gitee.alnelia.develop.pay.ali.AliPayMap;
import com.gitee.alnelia.develop.pay.ali.AliPayProperties;
import com.gitee.alnelia.develop.pay.wx.WxPay;
import com.gitee.alnelia.develop.pay.wx.WxPayMap;
import com.gitee.alnelia.develop.pay.wx.WxPayProperties;
import com.github.binarywang.wxpay.config.WxPayConfig;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({PayMapProperties.class, PaySingleProperties.class})
public class PayAutoConfiguration {

    // Copies app id, merchant id, merchant key and key path from pay.single.wx into a WxPayConfig
    // and wraps it in a new WxPayServiceImpl. The same properties object is kept on WxPay so
    // PayUtil can re-read the app id, merchant id and key when it signs client-side parameters.
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(name = "pay.single.wx-enabled", havingValue = "true")
    public WxPay wxPay(PaySingleProperties paySingleProperties) {
        WxPay wxPay = new WxPay();
        WxPayProperties properties = paySingleProperties.getWx();
        wxPay.setWxPayProperties(properties);

        WxPayConfig wxPayConfig = new WxPayConfig();
        wxPayConfig.setAppId(properties.getAppId());
        wxPayConfig.setMchId(properties.getMchId());
        wxPayConfig.setMchKey(properties.getMchKey());
        wxPayConfig.setKeyPath(properties.getKeyPath());

        WxPayService wxPayService = new WxPayServiceImpl();
        wxPayService.setConfig(wxPayConfig);

        wxPay.setWxPayService(wxPayService);

        return wxPay;
    }

    // Repeats the single-account wiring once per entry of pay.map.wx, so keys such as shopA and
    // shopB each get their own WxPay, with a separate service and config. An empty map still
    // yields a WxPayMap, holding an empty map.
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(name = "pay.map.wx-enabled", havingValue = "true")
    public WxPayMap wxPayMap(PayMapProperties payMapProperties) {
        WxPayMap wxPayMap = new WxPayMap();

        Map<String, WxPayProperties> wx = payMapProperties.getWx();
        // Sized from the source map, since exactly one WxPay is put per source key.
        Map<String, WxPay> map = new HashMap<>(wx.size());
        wx.forEach((key, properties) -> {
            WxPay wxPay = new WxPay();
            wxPay.setWxPayProperties(properties);

            WxPayConfig wxPayConfig = new WxPayConfig();
            wxPayConfig.setAppId(properties.getAppId());
            wxPayConfig.setMchId(properties.getMchId());
            wxPayConfig.setMchKey(properties.getMchKey());
            wxPayConfig.setKeyPath(properties.getKeyPath());

            WxPayService wxPayService = new WxPayServiceImpl();
            wxPayService.setConfig(wxPayConfig);

            wxPay.setWxPayService(wxPayService);
            map.put(key, wxPay);
        });

        wxPayMap.setMap(map);

        return wxPayMap;
    }


    // The client targets the account's server-url (the production gateway unless set) with JSON,
    // UTF-8 and RSA2. The private key signs requests and the public key verifies responses.
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(name = "pay.single.ali-enabled", havingValue = "true")
    public AliPay aliPay(PaySingleProperties paySingleProperties) {
        AliPay aliPay = new AliPay();
        AliPayProperties properties = paySingleProperties.getAli();
        aliPay.setAliPayProperties(properties);

        AlipayClient alipayClient = new DefaultAlipayClient(
                properties.getServerUrl(),
                properties.getAppId(), properties.getPrivateKey(), "json", "utf-8", properties.getPublicKey(),
                "RSA2");
        aliPay.setAlipayClient(alipayClient);

        return aliPay;
    }

    // Alipay counterpart of the keyed map: each entry of pay.map.ali gets its own
    // DefaultAlipayClient, built with the same fixed format, charset and sign type as the
    // single-account bean.
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(name = "pay.map.ali-enabled", havingValue = "true")
    public AliPayMap aliPayMap(PayMapProperties payMapProperties) {
        AliPayMap aliPayMap = new AliPayMap();

        Map<String, AliPayProperties> ali = payMapProperties.getAli();
        Map<String, AliPay> map = new HashMap<>(ali.size());
        ali.forEach((key, properties) -> {
            AliPay aliPay = new AliPay();
            aliPay.setAliPayProperties(properties);

            AlipayClient alipayClient = new DefaultAlipayClient(
                    properties.getServerUrl(),
                    properties.getAppId(), properties.getPrivateKey(), "json", "utf-8", properties.getPublicKey(),
                    "RSA2");
            aliPay.setAlipayClient(alipayClient);
            map.put(key, aliPay);
        });

        aliPayMap.setMap(map);

        return aliPayMap;
    }
}
