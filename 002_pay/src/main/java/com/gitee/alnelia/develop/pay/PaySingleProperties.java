/*
 * Binds the pay.single prefix, which configures one account per provider, for example
 * pay.single.ali.app-id. The wx and ali objects are created eagerly, so their getters return a
 * usable object unless a setter replaces them. The enabled flags bind the same keys that the
 * single-bean conditions in PayAutoConfiguration test.
 */
package com.gitee.alnelia.develop.pay;

import com.gitee.alnelia.develop.pay.ali.AliPayProperties;
import com.gitee.alnelia.develop.pay.wx.WxPayProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

@ConfigurationProperties(prefix = "pay.single")
public class PaySingleProperties {
    private boolean wxEnabled = false;

    /**
     * Marking the nested objects lets Spring Boot's configuration metadata describe their fields
     * under pay.single.wx and pay.single.ali.
     */
    @NestedConfigurationProperty
    private WxPayProperties wx = new WxPayProperties();

    private boolean aliEnabled = false;

    @NestedConfigurationProperty
    private AliPayProperties ali = new AliPayProperties();

    public boolean isWxEnabled() {
        return wxEnabled;
    }

    public void setWxEnabled(boolean wxEnabled) {
        this.wxEnabled = wxEnabled;
    }

    public WxPayProperties getWx() {
        return wx;
    }

    public void setWx(WxPayProperties wx) {
        this.wx = wx;
    }

    public boolean isAliEnabled() {
        return aliEnabled;
    }

    public void setAliEnabled(boolean aliEnabled) {
        this.aliEnabled = aliEnabled;
    }

    public AliPayProperties getAli() {
        return ali;
    }

    public void setAli(AliPayProperties ali) {
        this.ali = ali;
    }
}
