package com.brivivan.pz.crack;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.melvabex.sandbox.utilities.MyLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Loads the plugin config from the server in the background and downloads each plugin that is
 * missing or changed as {@code <ext>/<name>_temp.apk}. Posts msg 4 (obj = the temp path) for each
 * checked download and msg 3 when done.
 */
public class PluginConfigLoader {

    public PluginConfigLoader(final Context context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(context, handler);
                handler.sendEmptyMessage(3);
            }
        }, "plugin-config").start();
    }

    private static void load(Context context, Handler handler) {
        JSONObject json = BoxConfigLoader.getJson("/plugin/config?pkg=" + Uri.encode(context.getPackageName())
                + "&vercode=" + PackageUtils2.getVersionCode(context));
        JSONObject data = json == null || json.optInt("rc", -1) != 0 ? null : json.optJSONObject("data");
        JSONArray plugins = data == null ? null : data.optJSONArray("plugins");
        if (plugins == null) {
            return;
        }
        File folder = context.getExternalFilesDir(null);
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject plugin = plugins.optJSONObject(i);
            if (plugin == null) {
                continue;
            }
            String name = plugin.optString("name");
            String md5 = plugin.optString("md5");
            File target = new File(folder, name + ".apk");
            File temp = new File(folder, name + "_temp.apk");
            try {
                if (!folder.getCanonicalFile().equals(temp.getCanonicalFile().getParentFile())) {
                    MyLog.e("plugin %s is outside %s, refused", name, folder);
                    continue;
                }
                if (target.exists() && md5.equalsIgnoreCase(DownloadTask.md5(target))) {
                    continue;
                }
                DownloadTask.fetch(plugin.optString("downloadUrl"), temp, null);
                if (md5.equalsIgnoreCase(DownloadTask.md5(temp))) {
                    handler.obtainMessage(4, temp.getPath()).sendToTarget();
                } else {
                    temp.delete();
                }
            } catch (Exception e) {
                MyLog.e_e("plugin %s download failed", e, name);
                temp.delete();
            }
        }
    }
}
