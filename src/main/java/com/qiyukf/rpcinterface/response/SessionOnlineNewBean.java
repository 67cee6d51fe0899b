/*
 * Describes an online session: an id, a foreign id, and the visiting user, read from the JSON key
 * user into the visitor field. Helper getters on the outer class reach into the visitor, so
 * callers can ask for a phone number without checking the visitor themselves.
 */
package com.qiyukf.rpcinterface.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.json.JsonBean;

public class SessionOnlineNewBean implements Serializable {

        @SerializedName("foreignId")
        private String foreignId;
        @SerializedName("id")
        private long id;
        @SerializedName("user")
        private Visitor visitor;

        /**
         * Always returns an empty string; nothing in this class stores data for it.
         */
        public String getCrmCustomStr() {
                return "";
        }

        public String getForeignId() {
        return foreignId;
    }

        public long getId() {
        return id;
    }

        /**
         * Returns "" when there is no visitor. When a visitor exists, a null mobile is passed
         * through unchanged, so the result can still be null.
         */
        public String getUserPhone() {
                if (this.visitor != null) {
                        return this.visitor.getMobile();
                }
                return "";
        }
        public Visitor getVisitor() {
                return visitor;
        }

        public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

        public void setId(long id) {
        this.id = id;
    }

        public void setVisitor(Visitor visitor) {
                this.visitor = visitor;
        }


        public static class Visitor implements JsonBean {
                @SerializedName("mobile")
                private String mobile;
                @SerializedName("realName")
                private String realName;

                public String getMobile() {
                        return this.mobile;
                }

                public String getRealName() {
                        // A null or empty name is replaced with a fixed label and written back to
                        // the field. The first call therefore changes the object, and any later
                        // serialization carries the label in place of the missing name.
                        if (TextUtils.isEmpty(this.realName)) {
                                this.realName = "访客";
                        }
                        return this.realName;
                }

                public void setMobile(String mobile) {
                        this.mobile = mobile;
                }

                public void setRealName(String realName) {
                        this.realName = realName;
                }
        }
}
