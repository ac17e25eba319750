/*
 * Holds a response with rc, msg, an empty tips holder and a data payload listing CommodityInfo
 * entries next to a display message. Each CommodityInfo gathers an id, a name, plain and
 * ad-specific title and description text, a price, ownership and gift flags, a use type and a
 * plugin package name. Setters store values unchanged, and the list reference is kept as given, so
 * changes to the caller's list after setCommodityInfos are visible through getCommodityInfos.
 */
package com.brivivan.pz.bean;

import java.io.Serializable;
import java.util.List;

public class CommoditysInfoBean implements Serializable {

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
         * Null until set, which is not the same as an empty list; check for null before iterating.
         */
        private List<CommodityInfo> commodityInfos;

        public List<CommodityInfo> getCommodityInfos() {
            return commodityInfos;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setCommodityInfos(List<CommodityInfo> commodityInfos) {
            this.commodityInfos = commodityInfos;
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

        /**
         * commodityId shares its name with a field of OrderInfoBean's OrderInfo, but no link
         * between the classes exists in this code.
         */
        public static class CommodityInfo implements Serializable{

            /**
             * adTitle and adDesc sit beside name and desc as separate strings; none of them falls
             * back to another here.
             */
            private String adDesc;
            private String adTitle;
            private String commodityId;
            private String desc;
            private String name;
            private boolean owned;
            private String pluginPkgName;
            /**
             * An int, so it has no fractional part; whatever unit it uses is decided by whoever
             * fills it.
             */
            private int price;
            private boolean supportGift;
            /**
             * An unset useType reads as 0, which cannot be told apart here from an explicit 0.
             */
            private int useType;

            public String getAdDesc() {
                return adDesc;
            }

            public String getAdTitle() {
                return adTitle;
            }

            public String getCommodityId() {
                return commodityId;
            }

            public String getDesc() {
                return desc;
            }

            public String getName() {
                return name;
            }

            public String getPluginPkgName() {
                return pluginPkgName;
            }

            public int getPrice() {
                return price;
            }

            public int getUseType() {
                return useType;
            }

            /**
             * The boolean getters use the is prefix, so the JavaBeans properties are named owned
             * and supportGift.
             */
            public boolean isOwned() {
                return owned;
            }

            public boolean isSupportGift() {
                return supportGift;
            }

            public void setAdDesc(String adDesc) {
                this.adDesc = adDesc;
            }

            public void setAdTitle(String adTitle) {
                this.adTitle = adTitle;
            }

            public void setCommodityId(String commodityId) {
                this.commodityId = commodityId;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOwned(boolean owned) {
                this.owned = owned;
            }

            public void setPluginPkgName(String pluginPkgName) {
                this.pluginPkgName = pluginPkgName;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public void setSupportGift(boolean supportGift) {
                this.supportGift = supportGift;
            }

            public void setUseType(int useType) {
                this.useType = useType;
            }
        }
    }

    public static class TipsBean implements Serializable{
    }
}
