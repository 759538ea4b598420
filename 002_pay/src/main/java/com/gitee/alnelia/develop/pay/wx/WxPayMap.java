package com.gitee.alnelia.develop.pay.wx;

import java.util.Map;

/**
 * WeChat Pay accounts keyed by the names under pay.map.wx. The configured bean's map may be empty.
 */
public class WxPayMap {
    private Map<String, WxPay> map;

    public Map<String, WxPay> getMap() {
        return map;
    }

    public void setMap(Map<String, WxPay> map) {
        this.map = map;
    }
}
