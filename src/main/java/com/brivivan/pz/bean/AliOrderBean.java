/*
 * Holds a response with rc, msg, an empty tips holder and a data payload carrying an order-info
 * string and a display message. All classes are Serializable holders whose get/set pairs store
 * values unchanged.
 */
package com.brivivan.pz.bean;

import java.io.Serializable;

public class AliOrderBean implements Serializable {

    private DataBean data;
    private String msg;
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

    public static class DataBean implements Serializable{

        /**
         * A String here, whereas OrderInfoBean's DataBean holds orderInfo as a structured
         * OrderInfo object, so the two same-named fields cannot be assigned to each other.
         */
        private String orderInfo;
        private ShowMsgBean showMsg;

        public String getOrderInfo() {
            return orderInfo;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setOrderInfo(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        /**
         * This class's own copy of the isShow/msg pair, distinct in type from BaseBean's nested
         * ShowMsgBean.
         */
        public static class ShowMsgBean implements Serializable{

            private boolean isShow;
            private String msg;

            public String getMsg() {
                return msg;
            }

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
     * Declares nothing, so tips holds no data.
     */
    public static class TipsBean implements Serializable{
    }
}
