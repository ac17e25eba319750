/*
 * Holds a response of rc, msg and a data payload describing an unlock step. The payload carries
 * text for a page title, page tips and an action description, the ids aid and pid, an ad package
 * name and a display message. It reuses the display message type nested in BaseBean instead of
 * declaring its own, so a ShowMsgBean taken from a BaseBean response can be stored here directly.
 * All members are plain get/set pairs without checks.
 */
package com.brivivan.pz.ad;

import com.brivivan.pz.bean.BaseBean;

import java.io.Serializable;

/**
 * Unlike the response classes in com.brivivan.pz.bean, this one has no tips field.
 */
public class UnlockAdBean implements Serializable {

    private DataBean data;
    private String msg;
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
     * aid, pid, pageTitle and pageTips share their names with fields of AdPluginConfigBean's
     * AdExtendBean, but the classes are unrelated, so values must be copied field by field.
     */
    public static class DataBean implements Serializable {

        private String actionDesc;
        private String adPkgName;
        private String aid;
        private String pageTips;
        private String pageTitle;
        private String pid;
        /**
         * Typed as BaseBean.DataBean.ShowMsgBean, which ties this class to BaseBean: a change to
         * that nested class changes what this field holds.
         */
        private BaseBean.DataBean.ShowMsgBean showMsg;

        public String getActionDesc() {
            return actionDesc;
        }

        public String getAdPkgName() {
            return adPkgName;
        }

        public String getAid() {
            return aid;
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

        public BaseBean.DataBean.ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setActionDesc(String actionDesc) {
            this.actionDesc = actionDesc;
        }

        public void setAdPkgName(String adPkgName) {
            this.adPkgName = adPkgName;
        }

        public void setAid(String aid) {
            this.aid = aid;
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

        public void setShowMsg(BaseBean.DataBean.ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

    }
}
