package com.brivivan.pz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fifo.pz.runn.i3.R;
import com.brivivan.pz.crack.PackageUtils2;
import com.brivivan.pz.crack.ProgressDialogListener;
import com.brivivan.pz.sandbox.PluginBridge;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltPackageManager;
import com.melvabex.sandbox.utilities.MachineUtils;
import com.melvabex.sandbox.utilities.MyLog;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BoxActivity extends FragmentActivity {

    private static boolean launched = false;
    private static boolean importPending = false;
    public static int userId;
    private ProgressDialog progressDialog;

    private static int tipIndex = 0;

    private ProgressDialogListener resourceExtractor = null;

    private long lastTipTime;

    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            MyLog.d("正在加载... " + message.what);
            switch (message.what) {
                case ProgressDialogListener.DONE:
                    if (importPending) {
                        importPending = false;
                        new PluginUnzipLoader(BoxActivity.this,
                                resourceExtractor);
                    } else {
                        MyLog.d("准备启动应用。。。");
                        workerHandler
                                .sendEmptyMessage(0);
                        workerHandler
                                .sendEmptyMessage(3);
                    }
                    break;

                case 1:
                    Long now = System.currentTimeMillis();
                    if (now - lastTipTime > 3000) {
                        lastTipTime = now;
                        if (!TextUtils.isEmpty("免广告加速")) {
                            String[] tipTexts = "免广告加速"
                                    .split(",");
                            if (progressDialog.isShowing()
                                    && tipIndex < tipTexts.length) {
                                progressDialog.setMessage("正在加载: "
                                        + tipTexts[tipIndex] + "功能辅助...");

                                tipIndex++;
                            }

                        }
                    }
                    break;

                case 2:
                    if (progressDialog != null && !progressDialog.isShowing()
                            && !launched) {
                        progressDialog.show();
                    }
                    break;
                case ProgressDialogListener.BAD_FORMAT:
                    if (progressDialog.isShowing())
                        progressDialog.setMessage("文件释放文件格式非法,释放失败。。。");
                    break;
                case ProgressDialogListener.MISSING:
                    if (progressDialog.isShowing())
                        progressDialog.setMessage("释放文件资源不存在,释放失败。。。");
                    break;

            }
        }
    };

    private void showToast(final int resId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(BoxActivity.this, resId, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    private boolean checkEnvironment() {

        boolean isInstallPluginApp = true;

        try {

            getPackageManager()
                    .getApplicationInfo("io.voodoo.holeio", 0);

        } catch (Exception e) {
            isInstallPluginApp = false;
            AlertDialog dialog = new AlertDialog.Builder(BoxActivity.this)
                    .setMessage(R.string.no_install_success).create();
            dialog.show();
            return isInstallPluginApp;
        }

        if (!MachineUtils.isNativeProcess()) {
            AlertDialog dialog = new AlertDialog.Builder(BoxActivity.this)
                    .setMessage(R.string.not_support).create();
            dialog.show();
            isInstallPluginApp = false;
        }

        return isInstallPluginApp;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (launched) {
            workerHandler.sendEmptyMessage(0);
            workerHandler.sendEmptyMessage(3);
        } else {
            MyLog.d("onResume 什么都不做。。。" + launched);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = BoxApplication.getInstance().getUserId();

        setContentView(R.layout.activity_middleware);

        lastTipTime = System.currentTimeMillis();

        TextView boxTV = (TextView) findViewById(R.id.tv_name);
        boxTV.setVisibility(View.GONE);

        // Setup the worker thread and its Handler.
        if (workerHandler == null) {
            HandlerThread workerThread = new HandlerThread(
                    "pluginsio.voodoo.holeio");
            workerThread.start();
            workerHandler = new WorkerHandler(workerThread.getLooper());
        } else {
            workerHandler = new WorkerHandler(workerHandler.getLooper());
        }

        BoxLauncher.upgradeBox(this,userId);

        progressDialog = new ProgressDialog(this,
                ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("资源释放中，请稍候。。。");
        progressDialog.setTitle("正在释放资源");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(10);
        progressDialog.setProgress(0);

        resourceExtractor = new ProgressDialogListener(progressDialog,
                uiHandler);

        new PluginUnzipLoader(BoxActivity.this, resourceExtractor);

        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!launched) {
                    try {
                        uiHandler.sendEmptyMessage(1);
                        Thread.sleep(3000);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static WorkerHandler workerHandler;



    private void prepareLaunch() {


    }


    private boolean isHoleInstalled() {
        try {
            AltPackageManager pm = AltActivityManager
                    .getInstance(this).getPackageManager();
            Set<String> set = new HashSet<>();
            Collections.addAll(set,
                    pm.getAllInstalledPackageNames(userId));
            if (set.contains("io.voodoo.holeio")) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            MyLog.d("handleMessage --- " + message.toString());
            switch (message.what) {

                case 0:
                    uiHandler.sendEmptyMessage(2);
                    if (isHoleInstalled()) {// 已安装

                    } else {
                        if (PackageUtils2.isPackageInstalled(getApplication(),
                                "io.voodoo.holeio")) {

                            AltActivityManager
                                    .getInstance(BoxActivity.this).getPackageManager()
                                    .installPackage(userId,
                                            "io.voodoo.holeio",
                                            null, 0);
                        }

                    }

                    break;

                // 启动应用

                case 3:
                    uiHandler.sendEmptyMessage(2);
                    this.removeMessages(3);

                    boolean installSuccess = false;

                    if (!isHoleInstalled()) { // 没安装

                        AltActivityManager.getInstance(BoxActivity.this)
                                .forceStopPackage(userId,
                                        "io.voodoo.holeio");

                        File backupHoleApk = new File(BoxApplication.getInstance().getExternalFilesDir(null),
                                "game.apk");

                        String packageArchiveInfo = backupHoleApk
                                .getAbsolutePath();

                        boolean fileUsable = backupHoleApk.exists();
                        if (fileUsable) {

                            int code = AltActivityManager
                                    .getInstance(BoxActivity.this).getPackageManager()
                                    .installPackage(userId, null,
                                            packageArchiveInfo, 1);

                            MyLog.d(" code -- " + code);

                        } else {

                            MyLog.d(" b is not exit ... ");
                        }

                    }

                    // 检查hole.io是否可以启动

                    if (isHoleInstalled() || checkEnvironment()) {


                        try {

                            AltActivityManager
                                    .getInstance(BoxActivity.this).forceStopPackage(
                                    userId, "io.voodoo.holeio");
                            installSuccess = BoxLauncher.installPlugins(
                                    BoxActivity.this, userId);
                        } catch (Exception e) {
                            showToast(R.string.no_install_success);
                        }

                        if (installSuccess) {
                            // 启动
                            launched = true;
                            prepareLaunch();

                            LauncherActivity.launchPackage(BoxActivity.this,BoxApplication.getInstance().getUserId(),"io.voodoo.holeio","home");

                        } else {
                            // 提示安装失败
                            PluginBridge.uninstallPackage(BoxActivity.this,userId,"io.voodoo.holeio");
                            showToast(R.string.no_install_success);

                        }

                    } else {// 提示微信版本不支持

                        showToast(R.string.wechat_import_error);
                    }

                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });

                    break;

                default:
                    break;
            }
        }
    }
}
