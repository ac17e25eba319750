package com.brivivan.pz.bean;

import com.melvabex.library.annotation.JSONUnmarshall;
import com.melvabex.library.annotation.interfaces.JSONIntegerField;
import com.melvabex.library.annotation.interfaces.JSONObjectField;
import com.melvabex.library.annotation.interfaces.JSONStringField;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Response of the box config: the version of the box the server offers. Filled from the JSON
 * answer by JSONUnmarshall.
 */
public class BoxConfigBean implements Serializable {

    @JSONObjectField(key = "data", type = DataBean.class)
    private DataBean data;
    @JSONStringField(key = "msg", value = "")
    private String msg;
    @JSONIntegerField(key = "rc", value = -1)
    private int rc;

    public BoxConfigBean(JSONObject json) {
        JSONUnmarshall.unmarshall(json, this);
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public static class DataBean implements Serializable {

        @JSONObjectField(key = "boxInfo", type = BoxInfosBean.class)
        private BoxInfosBean boxInfo;

        public DataBean(JSONObject json) {
            JSONUnmarshall.unmarshall(json, this);
        }

        public BoxInfosBean getBoxInfo() {
            return boxInfo;
        }

        public static class BoxInfosBean implements Serializable {

            @JSONStringField(key = "pkgName", value = "")
            private String pkgName;
            @JSONIntegerField(key = "vercode", value = 0)
            private int vercode;
            @JSONStringField(key = "md5", value = "")
            private String md5;
            @JSONStringField(key = "downloadUrl", value = "")
            private String downloadUrl;
            @JSONIntegerField(key = "forceUpgrade", value = 0)
            private int forceUpgrade;
            @JSONStringField(key = "upgradeDesc", value = "")
            private String upgradeDesc;

            public BoxInfosBean(JSONObject json) {
                JSONUnmarshall.unmarshall(json, this);
            }

            public String getPkgName() {
                return pkgName;
            }

            public int getVercode() {
                return vercode;
            }

            public String getMd5() {
                return md5;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public int getForceUpgrade() {
                return forceUpgrade;
            }

            public String getUpgradeDesc() {
                return upgradeDesc;
            }
        }
    }
}
