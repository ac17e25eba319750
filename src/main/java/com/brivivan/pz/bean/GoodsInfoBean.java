/*
 * Holds a response with rc, msg, an empty tips holder and a data payload listing GoodsInfo entries
 * with a display message. GoodsInfo is a smaller record of an id, name, price and ownership flag.
 * It has none of CommodityInfo's ad text, gift flag, use type or plugin package. All setters store
 * values unchanged.
 */
package com.brivivan.pz.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsInfoBean implements Serializable{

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

        private ShowMsgBean showMsg;
        /**
         * The getter returns the stored list itself, so code that modifies the returned list
         * modifies this bean's content.
         */
        private List<GoodsInfo> goodsInfo;

        public List<GoodsInfo> getGoodsInfo() {
            return goodsInfo;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setGoodsInfo(List<GoodsInfo> goodsInfo) {
            this.goodsInfo = goodsInfo;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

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

        public static class GoodsInfo implements Serializable{

            private String goodsId;
            private String name;
            /**
             * Defaults to false when never set.
             */
            private boolean owned;
            /**
             * An unset price reads as 0, the same as a price of zero.
             */
            private int price;

            public String getGoodsId() {
                return goodsId;
            }

            public String getName() {
                return name;
            }

            public int getPrice() {
                return price;
            }

            public boolean isOwned() {
                return owned;
            }

            public void setGoodsId(String goodsId) {
                this.goodsId = goodsId;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOwned(boolean owned) {
                this.owned = owned;
            }

            public void setPrice(int price) {
                this.price = price;
            }
        }
    }

    /**
     * Declares no fields, so tips carries no data.
     */
    public static class TipsBean implements Serializable{
    }
}
