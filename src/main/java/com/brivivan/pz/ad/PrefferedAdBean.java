/*
 * Holds a response made of a numeric rc, a msg string and a data payload. The payload bundles a
 * display message with two lists of ad entries, one kind carrying a package name and version code
 * and the other without them. Each class is a plain Serializable holder whose get/set pairs store
 * values as given, without checks or copies. Unset fields keep Java's defaults: null for objects,
 * 0 for int and false for boolean. The nested classes are static, so each can be built on its own
 * and placed into its parent through the setters.
 */
package com.brivivan.pz.ad;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike the response classes in the bean package, this one has no tips field; it carries only
 * data, msg and rc.
 */
public class PrefferedAdBean implements Serializable {

    /**
     * Null until setData is called, so chained reads such as getData().getShowMsg() need a null
     * check at each level.
     */
    private DataBean data;
    private String msg;
    /**
     * An int, so a response that never sets it reads as 0 rather than as absent.
     */
    private int rc;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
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

    /**
     * Groups the display message with the two ad lists; either list is null when never set, which
     * is not the same as an empty list.
     */
    public static class DataBean implements Serializable {

        private ShowMsgBean showMsg;
        /**
         * The setter stores the caller's list reference itself, so later changes to that list show
         * through getPrefferedDownloadAd.
         */
        private List<PrefferedDownloadAdBean> prefferedDownloadAd;
        private List<PrefferedLinkAdBean> prefferedLinkAd;

        public List<PrefferedDownloadAdBean> getPrefferedDownloadAd() {
            return prefferedDownloadAd;
        }

        public List<PrefferedLinkAdBean> getPrefferedLinkAd() {
            return prefferedLinkAd;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setPrefferedDownloadAd(List<PrefferedDownloadAdBean> prefferedDownloadAd) {
            this.prefferedDownloadAd = prefferedDownloadAd;
        }

        public void setPrefferedLinkAd(List<PrefferedLinkAdBean> prefferedLinkAd) {
            this.prefferedLinkAd = prefferedLinkAd;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        /**
         * A separate type from the ShowMsgBean classes nested in the other response classes, even
         * though the fields match, so an instance of one cannot be assigned to a field of another
         * without copying isShow and msg.
         */
        public static class ShowMsgBean implements Serializable {

            private boolean isShow;
            private String msg;

            public String getMsg() {
                return msg;
            }

            /**
             * Named isIsShow so that, under the JavaBeans naming rule, the boolean property read
             * through this accessor is called isShow, matching the field.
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

        /**
         * Shares adType, adUrl, desc, fileSize, icon, iconUrl, imgUrl and title with
         * PrefferedLinkAdBean and adds pkgName and vercode. The two classes have no common
         * supertype, so code handling both kinds of entry must treat them separately.
         */
        public static class PrefferedDownloadAdBean implements Serializable {

            private int adType;
            private String adUrl;
            private String desc;
            /**
             * Held as an int, so values above 2,147,483,647 cannot be stored here.
             */
            private int fileSize;
            /**
             * icon and iconUrl are kept as two independent strings; neither is derived from the
             * other in this class.
             */
            private String icon;
            private String iconUrl;
            private String imgUrl;
            private String pkgName;
            private String title;
            /**
             * Spelled vercode here, while AdPluginConfigBean's AdExtendBean uses verCode, so the
             * accessors are named getVercode and getVerCode respectively.
             */
            private int vercode;

            public int getAdType() {
                return adType;
            }

            public String getAdUrl() {
                return adUrl;
            }

            public String getDesc() {
                return desc;
            }

            public int getFileSize() {
                return fileSize;
            }

            public String getIcon() {
                return icon;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public String getPkgName() {
                return pkgName;
            }

            public String getTitle() {
                return title;
            }

            public int getVercode() {
                return vercode;
            }

            public void setAdType(int adType) {
                this.adType = adType;
            }

            public void setAdUrl(String adUrl) {
                this.adUrl = adUrl;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setFileSize(int fileSize) {
                this.fileSize = fileSize;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public void setPkgName(String pkgName) {
                this.pkgName = pkgName;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setVercode(int vercode) {
                this.vercode = vercode;
            }
        }

        /**
         * Has the same fields as PrefferedDownloadAdBean except pkgName and vercode.
         */
        public static class PrefferedLinkAdBean implements Serializable {

            private int adType;
            private String adUrl;
            private String desc;
            private int fileSize;
            private String icon;
            private String iconUrl;
            private String imgUrl;
            private String title;

            public int getAdType() {
                return adType;
            }

            public String getAdUrl() {
                return adUrl;
            }

            public String getDesc() {
                return desc;
            }

            public int getFileSize() {
                return fileSize;
            }

            public String getIcon() {
                return icon;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public String getTitle() {
                return title;
            }

            public void setAdType(int adType) {
                this.adType = adType;
            }

            public void setAdUrl(String adUrl) {
                this.adUrl = adUrl;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setFileSize(int fileSize) {
                this.fileSize = fileSize;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
