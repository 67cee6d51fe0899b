/*
 * Delivers a rating configuration under command 57. A nested config object holds a rate string and
 * an integer switch.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.JsonModel;

@ServiceCommand(57)
public class RateConfigNotification extends CommandAttachment {

    public static class RateConfig implements JsonModel {
        @FieldAlias("sendingRate")
        private String sendingRate;
        @FieldAlias("switch")
        private int switchs;
    }

    @FieldAlias("config")
    private RateConfig config;
    @FieldAlias("type")
    private String type;

    /**
     * Returns 0 when config is absent or when sendingRate is null or not a number, because the
     * exception is caught; "4.5" gives 4.5f.
     */
    public float getRate() {
        float sendingRate = 0.0f;
        if (this.config != null) {
            try {
                sendingRate = Float.parseFloat(this.config.sendingRate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sendingRate;
    }

    /**
     * Any switch value above 0 counts as open. A value of 0, a negative value or a missing config
     * reads as closed.
     */
    public boolean isOpen() {
        return this.config != null && this.config.switchs > 0;
    }
}
