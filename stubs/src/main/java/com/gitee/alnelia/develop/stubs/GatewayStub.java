/*
 * Runs a JDK HttpServer on the loopback address with three handlers: WeChat unified order, WeChat
 * enterprise payment and the Alipay gateway. All three draw ids from one shared counter.
 */
package com.gitee.alnelia.develop.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.internal.util.AlipaySignature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import me.chanjar.weixin.common.util.XmlUtils;

/**
 * Stand-in for the WeChat Pay and Alipay gateways, for tests and the example only; it moves no
 * money. It serves on a loopback port and answers each call from what the request carries:
 * WeChat unified order and enterprise payment (unsigned XML, which the SDK accepts), and the
 * Alipay transfer, signed with the platform private key it was started with.
 */
public class GatewayStub {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final String alipayPrivateKey;
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    public GatewayStub(int port, String alipayPrivateKey) throws IOException {
        this.alipayPrivateKey = alipayPrivateKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pay/unifiedorder", exchange -> answer(exchange, unifiedOrder(wxRequest(exchange))));
        server.createContext("/mmpaymkttransfers/promotion/transfers", exchange -> answer(exchange, entPay(wxRequest(exchange))));
        server.createContext("/gateway.do", this::alipay);
        server.start();
    }

    /**
     * Arguments: the port, and for Alipay calls the platform private key (PKCS8, Base64).
     */
    public static void main(String[] args) throws IOException {
        new GatewayStub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("gateway stand-in on 127.0.0.1:" + args[0]);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String unifiedOrder(Map<String, Object> request) {
        Map<String, Object> result = new LinkedHashMap<>();
        // Any total_fee below 1 gives FAIL; nothing else is checked here, unlike WeChat Pay, which
        // also validates the signature and the merchant.
        if (Integer.parseInt(String.valueOf(request.get("total_fee"))) < 1) {
            result.put("return_code", "FAIL");
            result.put("return_msg", "total_fee 必须大于0");
            return xml(result);
        }
        String tradeType = String.valueOf(request.get("trade_type"));
        String prepayId = "wx" + sequence.incrementAndGet() + request.get("out_trade_no");
        // Answers carry no sign or nonce_str, unlike WeChat Pay, which signs its answers.
        result.put("return_code", "SUCCESS");
        result.put("result_code", "SUCCESS");
        result.put("appid", request.get("appid"));
        result.put("mch_id", request.get("mch_id"));
        result.put("trade_type", tradeType);
        result.put("prepay_id", prepayId);
        if ("NATIVE".equals(tradeType)) {
            result.put("code_url", "weixin://wxpay/bizpayurl?pr=" + prepayId);
        } else if ("MWEB".equals(tradeType)) {
            result.put("mweb_url", "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=" + prepayId);
        }
        return xml(result);
    }

    private String entPay(Map<String, Object> request) {
        Map<String, Object> result = new LinkedHashMap<>();
        // Enterprise payment always succeeds here, whatever the amount or payee.
        result.put("return_code", "SUCCESS");
        result.put("result_code", "SUCCESS");
        result.put("mch_appid", request.get("mch_appid"));
        result.put("mchid", request.get("mchid"));
        result.put("partner_trade_no", request.get("partner_trade_no"));
        result.put("payment_no", String.valueOf(sequence.incrementAndGet()));
        result.put("payment_time", LocalDateTime.now().format(TIME));
        return xml(result);
    }

    private void alipay(HttpExchange exchange) throws IOException {
        // System parameters come in the query string, biz_content in the form body.
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        // Only the transfer method is served here; any other method gets 404, unlike the real
        // gateway.
        if (!"alipay.fund.trans.toaccount.transfer".equals(params.get("method"))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JSONObject biz = JSON.parseObject(params.get("biz_content"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", "10000");
        result.put("msg", "Success");
        result.put("out_biz_no", biz.getString("out_biz_no"));
        result.put("order_id", String.valueOf(sequence.incrementAndGet()));
        result.put("pay_date", LocalDateTime.now().format(TIME));
        String content = JSON.toJSONString(result);
        try {
            String sign = AlipaySignature.rsa256Sign(content, alipayPrivateKey, "utf-8");
            answer(exchange, "{\"alipay_fund_trans_toaccount_transfer_response\":" + content + ",\"sign\":\"" + sign + "\"}");
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private static Map<String, Object> wxRequest(HttpExchange exchange) throws IOException {
        return XmlUtils.xml2Map(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String xml(Map<String, Object> fields) {
        StringBuilder xml = new StringBuilder("<xml>");
        fields.forEach((k, v) -> xml.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
        return xml.append("</xml>").toString();
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
