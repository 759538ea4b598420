/*
 * Wraps the per-key AliPay accounts so the whole map can be injected as one bean.
 */
package com.gitee.alnelia.develop.pay.ali;

import java.util.Map;

public class AliPayMap {
    private Map<String, AliPay> map;

    public Map<String, AliPay> getMap() {
        return map;
    }

    public void setMap(Map<String, AliPay> map) {
        this.map = map;
    }
}
