/*
 * Holds a response with rc, msg, an empty tips holder and a data payload centred on an
 * AdExtendBean of ad-related settings. Those settings cover counts, ids, an apk name with a
 * download URL and md5 string, page texts, a package name and a version code. Each class is a
 * Serializable holder whose setters store values as given, and unset fields stay null, 0 or false.
 * The nested ShowMsgBean and TipsBean are distinct types from the like-named classes in the
 * sibling responses.
 */
package com.brivivan.pz.bean;

import java.io.Serializable;

public class AdPluginConfigBean implements Serializable{

    private DataBean data;
    private String msg;
    private int rc;
    /**
     * Of type TipsBean, which has no fields, so it records only whether a tips object exists.
     */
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
         * The field is named adApkConfig while its type is AdExtendBean; the accessors follow the
         * field name.
         */
        private AdExtendBean adApkConfig;
        private ShowMsgBean showMsg;

        public AdExtendBean getAdApkConfig() {
            return adApkConfig;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setAdApkConfig(AdExtendBean adApkConfig) {
            this.adApkConfig = adApkConfig;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public static class AdExtendBean implements Serializable{

            /**
             * adCount and dilutionCount are independent ints; no relation between them is
             * enforced, and either may be zero or negative if set that way.
             */
            private int adCount;
            private String aid;
            private String apkName;
            private int dilutionCount;
            private String downloadUrl;
            /**
             * Kept as the string received; no hash is computed or compared in this class.
             */
            private String md5;
            private String pageTips;
            private String pageTitle;
            private String pid;
            private String pkgName;
            /**
             * Spelled verCode here, unlike vercode in PrefferedDownloadAdBean, so the getters are
             * getVerCode and getVercode respectively.
             */
            private int verCode;

            public int getAdCount() {
                return adCount;
            }

            public String getAid() {
                return aid;
            }

            public String getApkName() {
                return apkName;
            }

            public int getDilutionCount() {
                return dilutionCount;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public String getMd5() {
                return md5;
            }

            public String getPageTips() {
                return pageTips;
            }

            public String getPageTitle() {
                return pageTitle;
            }

            public String getPid() {
                return pid;
            }

            public String getPkgName() {
                return pkgName;
            }

            public int getVerCode() {
                return verCode;
            }

            public void setAdCount(int adCount) {
                this.adCount = adCount;
            }

            public void setAid(String aid) {
                this.aid = aid;
            }

            public void setApkName(String apkName) {
                this.apkName = apkName;
            }

            public void setDilutionCount(int dilutionCount) {
                this.dilutionCount = dilutionCount;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            public void setPageTips(String pageTips) {
                this.pageTips = pageTips;
            }

            public void setPageTitle(String pageTitle) {
                this.pageTitle = pageTitle;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public void setPkgName(String pkgName) {
                this.pkgName = pkgName;
            }

            public void setVerCode(int verCode) {
                this.verCode = verCode;
            }
        }

        /**
         * Has the same two fields as BaseBean's ShowMsgBean but is a distinct class, so a
         * BaseBean.DataBean.ShowMsgBean cannot be passed to setShowMsg here.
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
     * Declares no fields or methods, so an instance carries no data.
     */
    public static class TipsBean implements Serializable{
    }
}
