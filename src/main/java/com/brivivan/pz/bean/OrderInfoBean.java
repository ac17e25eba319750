/*
 * Holds a response with rc, msg, an empty tips holder and a data payload whose OrderInfo object
 * carries a commodity id, a goods id, an int order type and a plugin package name. AliOrderBean
 * uses the same field name orderInfo for a plain String, so code moving data between the two
 * cannot assign one to the other. All classes store values through plain setters without checks.
 */
package com.brivivan.pz.bean;

import java.io.Serializable;

public class OrderInfoBean implements Serializable {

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

    public static class DataBean implements Serializable {

        /**
         * Null until setOrderInfo is called, so reading getOrderInfo().getOrderType() needs a null
         * check first.
         */
        private OrderInfo orderInfo;
        private ShowMsgBean showMsg;

        public OrderInfo getOrderInfo() {
            return orderInfo;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setOrderInfo(OrderInfo orderInfo) {
            this.orderInfo = orderInfo;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public static class ShowMsgBean implements Serializable {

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

        /**
         * Carries both commodityId and goodsId, matching field names in CommoditysInfoBean's
         * CommodityInfo and GoodsInfoBean's GoodsInfo. Nothing here requires either to be set, so
         * both may be null.
         */
        public static class OrderInfo implements Serializable {

            private String commodityId;
            private String goodsId;
            /**
             * An unset orderType reads as 0.
             */
            private int orderType;
            /**
             * Shares its name with CommodityInfo's pluginPkgName field, but no link between the
             * two is made in this code.
             */
            private String pluginPkgName;

            public String getCommodityId() {
                return commodityId;
            }

            public String getGoodsId() {
                return goodsId;
            }

            public int getOrderType() {
                return orderType;
            }

            public String getPluginPkgName() {
                return pluginPkgName;
            }

            public void setCommodityId(String commodityId) {
                this.commodityId = commodityId;
            }

            public void setGoodsId(String goodsId) {
                this.goodsId = goodsId;
            }

            public void setOrderType(int orderType) {
                this.orderType = orderType;
            }

            public void setPluginPkgName(String pluginPkgName) {
                this.pluginPkgName = pluginPkgName;
            }
        }
    }

    public static class TipsBean implements Serializable {
    }
}
