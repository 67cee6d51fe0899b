/*
 * Serializable pair of an on/off switch and a float threshold, with a built-in default of on and
 * 1.5.
 */
package app.model3;

import java.io.Serializable;

public class RateSwitchConfig implements Serializable {


    public RateSwitchConfig(boolean switchs, float rate) {
        this.switchs = switchs;
        this.rate = rate;
    }

    public boolean isSwitchs() {
        return switchs;
    }

    public void setSwitchs(boolean switchs) {
        this.switchs = switchs;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * 开关控制
     * true: 开启
     * false: 关闭
     */
    private boolean switchs;

    /**
     * 阀值
     */
    private float rate;


    /**
     * A single shared mutable instance: setters called on it change the value wherever DEFAULT is
     * read.
     */
    public static final RateSwitchConfig DEFAULT = new RateSwitchConfig(true, 1.5f);

}
