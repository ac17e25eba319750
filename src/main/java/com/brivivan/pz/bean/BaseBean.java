/*
 * Holds the smallest response shape: rc, msg, an empty tips holder and a data payload containing
 * only a display message. Its nested ShowMsgBean is the one UnlockAdBean reuses, so edits to it
 * reach both classes.
 */
package com.brivivan.pz.bean;

import java.io.Serializable;

public class BaseBean implements Serializable{

    private DataBean data;
    private String msg;
    /**
     * An unset rc reads as 0.
     */
    private int rc;
    private TipsBean tips;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public TipsBean getTips() {
        return tips;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public void setTips(TipsBean tips) {
        this.tips = tips;
    }

    public static class DataBean implements Serializable {

        private ShowMsgBean showMsg;

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        /**
         * Pairs a flag with a message string; nothing here ties the two together, so msg may be
         * set while isShow is false.
         */
        public static class ShowMsgBean implements Serializable{

            private boolean isShow;
            private String msg;

            public String getMsg() {
                return msg;
            }

            /**
             * Under the JavaBeans rule, isIsShow names the boolean property isShow.
             */
            public boolean isIsShow() {
                return isShow;
            }

            public void setIsShow(boolean isShow) {
                this.isShow = isShow;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }
        }
    }

    /**
     * Declares no fields, so tips carries no data.
     */
    public static class TipsBean implements Serializable{
    }
}
