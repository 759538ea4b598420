/*
 * Binds the pay.map prefix, where several accounts per provider are configured under arbitrary
 * keys, for example pay.map.wx.shopA.app-id. The maps start empty, so a missing section gives no
 * entries instead of null.
 */
package com.gitee.alnelia.develop.pay;

import com.gitee.alnelia.develop.pay.ali.AliPayProperties;
import com.gitee.alnelia.develop.pay.wx.WxPayProperties;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "pay.map")
public class PayMapProperties {
    /**
     * Binds the same pay.map.wx-enabled key that the map-bean condition tests; bean creation is
     * decided by that condition, not by this getter.
     */
    private boolean wxEnabled = false;

    /**
     * The map keys become the keys of the WxPayMap built in PayAutoConfiguration.
     */
    private Map<String, WxPayProperties> wx = new HashMap<>();

    private boolean aliEnabled = false;

    private Map<String, AliPayProperties> ali = new HashMap<>();

    public boolean isWxEnabled() {
        return wxEnabled;
    }

    public void setWxEnabled(boolean wxEnabled) {
        this.wxEnabled = wxEnabled;
    }

    public Map<String, WxPayProperties> getWx() {
        return wx;
    }

    public void setWx(Map<String, WxPayProperties> wx) {
        this.wx = wx;
    }

    public boolean isAliEnabled() {
        return aliEnabled;
    }

    public void setAliEnabled(boolean aliEnabled) {
        this.aliEnabled = aliEnabled;
    }

    public Map<String, AliPayProperties> getAli() {
        return ali;
    }

    public void setAli(Map<String, AliPayProperties> ali) {
        this.ali = ali;
    }
}
