/*
 * Static helpers that drive the SDK clients held by WxPay and AliPay beans. Orders are placed
 * through wxPayInfo or aliPayInfo, which return what a front end needs to start payment. The
 * provider's later notification goes through wxCheck or aliCheck, which turn it into an
 * OrderCheckResult or throw. wxEntPay and aliTransfer pay out from the merchant account by
 * delegating straight to the SDK; no state is kept between calls.
 */
package com.gitee.alnelia.develop.pay.util;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.AlipayRequest;
import com.alipay.api.AlipayResponse;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.request.AlipayFundTransToaccountTransferRequest;
import com.alipay.api.response.AlipayFundTransToaccountTransferResponse;
import com.gitee.alnelia.develop.pay.ali.AliPay;
import com.gitee.alnelia.develop.pay.ali.AliPayTradeType;
import com.gitee.alnelia.develop.pay.model.OrderAliPayInfo;
import com.gitee.alnelia.develop.pay.model.OrderCheckResult;
import com.gitee.alnelia.develop.pay.model.OrderWxPayInfo;
import com.gitee.alnelia.develop.pay.wx.WxPay;
import com.github.binarywang.wxpay.bean.entpay.EntPayRequest;
import com.github.binarywang.wxpay.bean.entpay.EntPayResult;
import com.github.binarywang.wxpay.bean.notify.WxPayOrderNotifyResult;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;
import com.github.binarywang.wxpay.bean.result.WxPayUnifiedOrderResult;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.util.SignUtils;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

public class PayUtil {
    /**
     * 统一下单，并按交易类型组装前端支付参数
     */
    public static OrderWxPayInfo wxPayInfo(WxPay wxPay, WxPayUnifiedOrderRequest request) throws WxPayException {
        WxPayService wxPayService = wxPay.getWxPayService();

        // Places the order with WeChat; an exception from the SDK propagates to the caller
        // unchanged.
        WxPayUnifiedOrderResult unifiedOrderResult = wxPayService.unifiedOrder(request);

        if ("SUCCESS".equals(unifiedOrderResult.getReturnCode())) {

            String prepayId = unifiedOrderResult.getPrepayId();
            // One instant supplies both values, so the nonce is the timestamp in milliseconds; for
            // example, epoch millis 5000123 gives timeStamp 5000 and nonceStr 5000123.
            Instant now = Instant.now();
            String timeStamp = String.valueOf(now.getEpochSecond());
            String nonceStr = String.valueOf(now.toEpochMilli());

            String appId = wxPay.getWxPayProperties().getAppId();

            // The client-side signature uses the order request's sign type, defaulting to MD5 when
            // the request set none.
            String signType = request.getSignType() != null ? request.getSignType() : "MD5";

            OrderWxPayInfo payInfo = new OrderWxPayInfo();

            //App支付时返回的是App
            if ("APP".equals(request.getTradeType())) {
                // The APP signature covers exactly these six lowercase keys; the sign is computed
                // afterwards and is not put into the map.
                Map<String, String> configMap = new HashMap<>(6);

                String partnerId = wxPay.getWxPayProperties().getMchId();
                String packageValue = "Sign=WXPay";
                configMap.put("appid", appId);
                configMap.put("partnerid", partnerId);
                configMap.put("prepayid", prepayId);
                configMap.put("package", packageValue);
                configMap.put("noncestr", nonceStr);
                configMap.put("timestamp", timeStamp);

                OrderWxPayInfo.App app = new OrderWxPayInfo.App();
                app.setAppId(appId);
                app.setTimeStamp(timeStamp);
                app.setNonceStr(nonceStr);
                app.setPackageValue(packageValue);
                app.setPartnerId(partnerId);
                app.setPrepayId(prepayId);

                // Signed with the merchant key, with null passed as the list of ignored keys.
                String sign = SignUtils.createSign(configMap, signType, wxPay.getWxPayProperties().getMchKey(), null);
                app.setSign(sign);

                payInfo.setApp(app);

            } else if ("JSAPI".equals(request.getTradeType())) {

                // JSAPI signing uses camel-case keys and includes signType itself, matching the
                // fields set on the JsApi object.
                Map<String, String> configMap = new HashMap<>(5);

                String packageValue = "prepay_id=" + prepayId;

                configMap.put("appId", appId);
                configMap.put("timeStamp", timeStamp);
                configMap.put("nonceStr", nonceStr);
                configMap.put("package", packageValue);
                configMap.put("signType", signType);

                OrderWxPayInfo.JsApi jsApi = new OrderWxPayInfo.JsApi();
                jsApi.setAppId(appId);
                jsApi.setTimeStamp(timeStamp);
                jsApi.setNonceStr(nonceStr);
                jsApi.setPackageValue(packageValue);
                jsApi.setSignType(signType);
                String paySign = SignUtils.createSign(configMap, signType, wxPay.getWxPayProperties().getMchKey(), null);
                jsApi.setPaySign(paySign);

                payInfo.setJsApi(jsApi);

            } else if ("NATIVE".equals(request.getTradeType())) {

                // Scan-code and H5 orders need no client signature; they only pass on the URL
                // returned by the unified order.
                OrderWxPayInfo.NativeScan nativeScan = new OrderWxPayInfo.NativeScan();
                nativeScan.setCodeUrl(unifiedOrderResult.getCodeURL());

                payInfo.setNativeScan(nativeScan);

            } else if ("MWEB".equals(request.getTradeType())) {

                OrderWxPayInfo.Mweb mweb = new OrderWxPayInfo.Mweb();
                mweb.setMwebUrl(unifiedOrderResult.getMwebUrl());

                payInfo.setMweb(mweb);
            }

            // Any trade type other than APP, JSAPI, NATIVE or MWEB returns an OrderWxPayInfo with
            // no part set.
            return payInfo;
        } else {
            // A return code other than SUCCESS becomes an exception whose message is the full
            // result text.
            throw new WxPayException(unifiedOrderResult.toString());
        }
    }

    public static OrderCheckResult wxCheck(WxPay wxPay, String xmlData) throws WxPayException {
        WxPayService wxPayService = wxPay.getWxPayService();

        // Parses the notification XML with this account's service.
        WxPayOrderNotifyResult result = wxPayService.parseOrderNotifyResult(xmlData);

        OrderCheckResult checkResult = new OrderCheckResult();
        checkResult.setOrderTrade(result.getOutTradeNo());

        // 金额单位为分，转换为元
        BigDecimal money = new BigDecimal(result.getTotalFee()).divide(new BigDecimal(100));
        // For example, a fee of 1999 becomes 19.99; dividing by 100 always terminates, so no
        // rounding mode is needed.
        checkResult.setOrderMoney(money);

        // Success is read from the business result code. Otherwise the message joins the error
        // code and its description, and the result is still returned rather than thrown.
        if ("SUCCESS".equals(result.getResultCode())) {
            checkResult.setPaySuccess(true);
        } else {
            checkResult.setPaySuccess(false);
            checkResult.setErrorMsg("微信支付结果失败:" + result.getErrCode() + "=" + result.getErrCodeDes());
        }

        return checkResult;
    }

    public static <T extends AlipayResponse> OrderAliPayInfo aliPayInfo(AliPay aliPay, AlipayRequest<T> request, AliPayTradeType type) throws AlipayApiException {
        AlipayClient alipayClient = aliPay.getAlipayClient();

        T response;
        // The enum has two constants, so the final branch is reached only when type is null.
        if (type == AliPayTradeType.SDK) {
            response = alipayClient.sdkExecute(request);
        } else if (type == AliPayTradeType.PAGE) {
            response = alipayClient.pageExecute(request);
        } else {
            throw new AlipayApiException("参数错误");
        }

        // Only the response body is passed on; a failed response loses its details and becomes a
        // generic exception.
        if (response.isSuccess()) {
            OrderAliPayInfo aliPayInfo = new OrderAliPayInfo();
            aliPayInfo.setBody(response.getBody());

            return aliPayInfo;
        } else {
            throw new AlipayApiException("下单失败");
        }
    }

    /**
     * 验证支付宝异步通知的签名、应用及卖家信息
     */
    public static OrderCheckResult aliCheck(AliPay aliPay, Map<String, String> params) throws AlipayApiException {
        // Checks the notification signature with the configured public key, using UTF-8 and RSA2,
        // the same scheme the client was built with.
        boolean signatureValid = AlipaySignature.rsaCheckV1(params, aliPay.getAliPayProperties().getPublicKey(), "UTF-8", "RSA2");
        if (signatureValid) {
            String app_id = params.get("app_id");
            String seller_id = params.get("seller_id");

            String trade_status = params.get("trade_status");

            // The configured values are the receivers of equals, so a missing app_id or seller_id
            // parameter fails the check instead of throwing.
            if (aliPay.getAliPayProperties().getAppId().equals(app_id) && aliPay.getAliPayProperties().getSellerId().equals(seller_id)) {

                OrderCheckResult checkResult = new OrderCheckResult();
                checkResult.setOrderTrade(params.get("out_trade_no"));
                // total_amount is parsed as a decimal string with no unit conversion, so "19.99"
                // stays 19.99, unlike the fen conversion in wxCheck.
                checkResult.setOrderMoney(new BigDecimal(params.get("total_amount")));

                // Only TRADE_SUCCESS and TRADE_FINISHED count as paid; any other status still
                // returns a result, with paySuccess false and no error message.
                checkResult.setPaySuccess("TRADE_SUCCESS".equals(trade_status) || "TRADE_FINISHED".equals(trade_status));

                return checkResult;
            }
        }

        // Reached when the signature is invalid or when the app id or seller id differs from the
        // configured account.
        throw new AlipayApiException("支付宝支付验证失败");
    }

    public static EntPayResult wxEntPay(WxPay wxPay, EntPayRequest entPayRequest) throws WxPayException {
        WxPayService wxPayService = wxPay.getWxPayService();
        // Delegates to the service's enterprise payment sub-service; validation and errors come
        // from the SDK.
        return wxPayService.getEntPayService().entPay(entPayRequest);
    }

    public static AlipayFundTransToaccountTransferResponse aliTransfer(AliPay aliPay, AlipayFundTransToaccountTransferRequest request) throws AlipayApiException {
        AlipayClient alipayClient = aliPay.getAlipayClient();
        // Returns the SDK response without checking isSuccess, so callers must inspect it
        // themselves.
        return alipayClient.execute(request);
    }
}
