/*
 * Command-line demo on Spring Boot. The runner bean takes OrderService, the single WxPay account
 * and the gateway base URL, runs once after startup, and main then exits with the context's exit
 * code. The order number links the steps: it is the Redis lock key, the out_trade_no and the
 * product id. The id generated by the first insert drives the locked read.
 */
package com.gitee.alnelia.develop.example;

import com.gitee.alnelia.develop.pay.model.OrderWxPayInfo;
import com.gitee.alnelia.develop.pay.util.PayUtil;
import com.gitee.alnelia.develop.pay.wx.WxPay;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Inserts one order twice under the same Redis key, reads it back with a row lock, asks WeChat Pay
 * for a NATIVE order and exits.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        // SpringApplication.exit closes the context and returns its exit code, so the process ends
        // once the runner is done.
        System.exit(SpringApplication.exit(SpringApplication.run(ExampleApplication.class, args)));
    }

    /**
     * example.wx-pay-base-url has no default, so startup fails when it is unset.
     */
    @Bean
    CommandLineRunner run(OrderService orderService, WxPay wxPay, @Value("${example.wx-pay-base-url}") String wxPayBaseUrl) {
        return args -> {
            // A millisecond timestamp gives a new order number, and so a new lock key, on each
            // run.
            String orderNo = "E" + System.currentTimeMillis();
            // money is in fen, the unit totalFee takes: 100 means 1.00.
            ExampleOrder order = new ExampleOrder(orderNo, 100);
            System.out.println("first insert: " + orderService.add(order));
            // Same order number, so same key: this prints 0 and inserts nothing.
            System.out.println("repeat insert: " + orderService.add(new ExampleOrder(orderNo, 100)));
            // order.id was filled from the generated key by the first insert.
            ExampleOrder locked = orderService.readLocked(order.id);
            System.out.println("locked read: id=" + locked.id + " orderNo=" + locked.orderNo + " money=" + locked.money);

            // Points the WeChat SDK at the configured base before ordering; the change affects
            // every later call on this service.
            wxPay.getWxPayService().getConfig().setPayBaseUrl(wxPayBaseUrl);
            // NATIVE orders need productId, here reused from the order number.
            WxPayUnifiedOrderRequest request = WxPayUnifiedOrderRequest.newBuilder().body("example").outTradeNo(orderNo)
                    .totalFee(order.money).spbillCreateIp("127.0.0.1").notifyUrl("http://127.0.0.1/notify")
                    .tradeType("NATIVE").productId(orderNo).build();
            OrderWxPayInfo payInfo = PayUtil.wxPayInfo(wxPay, request);
            // Only the NativeScan part is set for a NATIVE order.
            System.out.println("code url: " + payInfo.getNativeScan().getCodeUrl());
        };
    }

    /**
     * Maps to example_order; id is filled from JDBC generated keys on insert.
     */
    @Table(name = "example_order")
    public static class ExampleOrder {
        @Id
        @GeneratedValue(generator = "JDBC")
        public Long id;
        public String orderNo;
        public Integer money;

        /**
         * The no-argument constructor lets MyBatis create instances when it maps rows.
         */
        public ExampleOrder() {
        }

        ExampleOrder(String orderNo, Integer money) {
            this.orderNo = orderNo;
            this.money = money;
        }
    }
}
