/*
 * Selects which AlipayClient execution method PayUtil.aliPayInfo calls.
 */
package com.gitee.alnelia.develop.pay.ali;

public enum AliPayTradeType {

    /**
     * SDK方式下单
     */
    SDK,
    /**
     * 页面方式下单
     */
    PAGE,

}
