package com.brivivan.pz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fifo.pz.runn.i3.R;
import com.brivivan.pz.bean.BoxConfigBean;
import com.brivivan.pz.crack.ApiEnvironment;
import com.brivivan.pz.crack.BoxConfigLoader;
import com.brivivan.pz.crack.DownloadProgressView;
import com.brivivan.pz.crack.DownloadTask;
import com.brivivan.pz.crack.GameToast;
import com.brivivan.pz.crack.PackageUtils2;
import com.brivivan.pz.crack.PluginConfigLoader;
import com.brivivan.pz.utility.NetworkUtils;
import com.melvabex.sandbox.utilities.MyLog;
import com.melvabex.sandbox.utilities.MyUtils;

import java.io.File;
import java.io.IOException;

public class BoxUpdateActivity extends Activity {

    private BoxConfigBean configBean;

    private LinearLayout noUpdateLayout;
    private TextView descriptionView;
    private TextView downloadButton;

    private AlertDialog updateDialog;
    private View dialogView;

    private Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (configBean != null) {

                        BoxConfigBean.DataBean.BoxInfosBean info = configBean
                                .getData().getBoxInfo();
                        boolean needDownload = BoxConfigLoader.shouldDownloadApk(
                                BoxUpdateActivity.this, info.getPkgName(),
                                info.getVercode(), info.getMd5());

                        File apkFolder = BoxApplication.getInstance()
                                .getExternalFilesDir(null);
                        File post_download_apk = new File(apkFolder, info.getPkgName()
                                + ".apk");

                        if (!isInsideFolder(apkFolder, post_download_apk)) {
                            returnToBoxActivity();
                            break;
                        }

                        if (needDownload) {
                            DownloadTask task = null;
                            if (task == null) {
                                task = new DownloadTask();
                            }
                            task.download(info.getDownloadUrl(),
                                    post_download_apk.getPath());
                            if (task != null) {
                                task.setListener(new DownloadProgressView(
                                        BoxUpdateActivity.this, dialogView,
                                        post_download_apk, info.getMd5()));
                            }
                        } else {
                            if (PackageUtils2.getVersionCode(BoxUpdateActivity.this) < info
                                    .getVercode()) {
                                if (post_download_apk.exists()) {
                                    downloadButton
                                            .setText(R.string.box_download_finish);

                                    downloadButton
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    PackageUtils2
                                                            .installApk(
                                                                    BoxUpdateActivity.this,
                                                                    post_download_apk
                                                                            .getAbsolutePath());

                                                }
                                            });
                                } else {
                                    returnToBoxActivity();
                                }
                            } else {
                                returnToBoxActivity();
                            }
                        }

                    } else {
                        returnToBoxActivity();
                    }

                    break;

                case 2:

                    new PluginConfigLoader(BoxUpdateActivity.this, updateHandler);

                    break;
                case 3:
                    this.removeMessages(3);
                    returnToBoxActivity();
                    break;
                case 4:

                    String oldName = (String) msg.obj;
                    if (oldName != null && oldName.endsWith("_temp.apk")) {

                        int index = oldName.indexOf("_temp.apk");
                        if (index > 0) {

                            String targetName = oldName.substring(0, index);
                            if (targetName.length() > 0) {
                                MyUtils.moveFile(oldName, targetName + ".apk");
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<BoxConfigBean> loaderCallbacks = new LoaderManager.LoaderCallbacks<BoxConfigBean>() {

        @Override
        public Loader<BoxConfigBean> onCreateLoader(int id, Bundle args) {
            return new BoxConfigLoader(BoxUpdateActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<BoxConfigBean> loader,
                                   BoxConfigBean config) {

            configBean = config;

            if (config != null) {
                updateHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        MyLog.e("update ui ... ");

                        if (configBean.getData().getBoxInfo().getForceUpgrade() != 1) {
                            MyLog.e(" update ... 非强制");
                            noUpdateLayout.setVisibility(View.VISIBLE);
                        }

                        if (ApiEnvironment.isTestMode()) {
                            noUpdateLayout.setVisibility(View.VISIBLE);
                        }

                        descriptionView.setText(configBean.getData()
                                .getBoxInfo().getUpgradeDesc());
                        downloadButton.setEnabled(true);
                        downloadButton.setVisibility(View.VISIBLE);

                        if (PackageUtils2.getVersionCode(BoxUpdateActivity.this) < config
                                .getData().getBoxInfo().getVercode()) {

                            MyLog.e("需要升级。。。打开升级框");
                            updateDialog.show();
                        } else {
                            updateDialog.dismiss();
                            updateHandler.sendEmptyMessage(2);
                        }
                    }
                });

            } else {
                if (updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
                returnToBoxActivity();
            }
        }

        @Override
        public void onLoaderReset(Loader<BoxConfigBean> loader) {

        }
    };

    private void copyPluginApks() {

        File plugin_apk = new File(BoxApplication.getInstance().getExternalFilesDir(null),
                "com.lantevik.plugin.hole.io.zyg" + ".apk");
        if (!plugin_apk.exists()) {
            String path = plugin_apk.getAbsolutePath();
            PackageUtils2.copyAssetToFile(this,
                    "com.lantevik.plugin.hole.io.zyg" + ".apk", path);
            MyLog.e("plugin_name --- path:" + path);
        }

        File plugin_center_apk = new File(BoxApplication.getInstance().getExternalFilesDir(null),
                "com.lantevik.plugin.center.hole" + ".apk");
        if (!plugin_center_apk.exists()) {
            String path = plugin_center_apk.getAbsolutePath();
            PackageUtils2.copyAssetToFile(this,
                    "com.lantevik.plugin.center.hole" + ".apk", path);
            MyLog.e("plugin_center_name --- path:" + path);
        }
    }


    private void returnToBoxActivity(){
        startActivity(new Intent(BoxUpdateActivity.this,BoxActivity.class));
        finish();
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = (folder == null ? new File("") : folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void createUpdateDialog(){
        // 弹出升级框
        if(updateDialog == null){
            updateDialog = new AlertDialog.Builder(this,
                    R.style.AlertDialog).create();
            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView = View.inflate(getApplicationContext(),
                    R.layout.common_dialog_upgrade, null);

            downloadButton = (TextView) dialogView
                    .findViewById(R.id.tv_bottom_down);
            downloadButton.setEnabled(false);
            downloadButton.setVisibility(View.INVISIBLE);
            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateHandler.sendEmptyMessage(1);
                }
            });

            noUpdateLayout = (LinearLayout) dialogView
                    .findViewById(R.id.ll_no_update);
            descriptionView = (TextView) dialogView
                    .findViewById(R.id.tv_description);

            noUpdateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (updateDialog.isShowing()) {
                        updateDialog.dismiss();
                        returnToBoxActivity();
                    }
                }
            });

            updateDialog.setView(dialogView);
            updateDialog.setCancelable(false); // 设置弹窗不可取消
        }
    }

    private void startUpdateLoader(){
        try {
            getLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_middleware);

        TextView boxTV = (TextView) findViewById(R.id.tv_name);
        boxTV.setVisibility(View.GONE);


        MyLog.e("检查升级。。。");
        copyPluginApks();

        if (NetworkUtils.isNetworkAvailable(BoxApplication.getInstance())) {

            createUpdateDialog();

            startUpdateLoader();


        } else {
            GameToast.showToast("网络关闭, 未检查更新。。。");
            returnToBoxActivity();
        }


    }
}
