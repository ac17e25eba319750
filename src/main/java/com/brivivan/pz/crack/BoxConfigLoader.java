package com.brivivan.pz.crack;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;

import com.brivivan.pz.bean.BoxConfigBean;
import com.melvabex.sandbox.utilities.MyLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads the box config (the box version the server offers) for this app from its server. */
public class BoxConfigLoader extends AsyncTaskLoader<BoxConfigBean> {

    private BoxConfigBean config;

    public BoxConfigLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (config != null) {
            deliverResult(config);
        } else {
            forceLoad();
        }
    }

    @Override
    public BoxConfigBean loadInBackground() {
        Context context = getContext();
        JSONObject json = getJson("/box/config?pkg=" + Uri.encode(context.getPackageName())
                + "&vercode=" + PackageUtils2.getVersionCode(context));
        if (json == null) {
            return null;
        }
        BoxConfigBean bean = new BoxConfigBean(json);
        if (bean.getRc() != 0 || bean.getData() == null || bean.getData().getBoxInfo() == null) {
            MyLog.e("box config refused: %d %s", bean.getRc(), bean.getMsg());
            return null;
        }
        return bean;
    }

    @Override
    public void deliverResult(BoxConfigBean data) {
        config = data;
        super.deliverResult(data);
    }

    /** Whether {@code <ext>/<pkgName>.apk} is missing or is not the file the server offers. */
    public static boolean shouldDownloadApk(Context context, String pkgName, int vercode, String md5) {
        File apk = new File(context.getExternalFilesDir(null), pkgName + ".apk");
        return !apk.exists() || !md5.equalsIgnoreCase(DownloadTask.md5(apk));
    }

    /** GETs a server path and parses the answer; null when there is no server or no valid answer. */
    static JSONObject getJson(String path) {
        String url = ApiEnvironment.url(path);
        if (url == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            MyLog.e_e("request %s failed", e, url);
            return null;
        }
    }
}
