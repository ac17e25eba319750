package com.melvabex.sandbox.s.service;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.activity.LocalPackageService;

import java.io.File;

/**
 * Clears the rubbish data trees and the installer directory in the background.
 */
final class ResetDataRunnable extends Thread {

    @Override
    public void run() {
        super.run();

        String rootRubbish = LocalPackageService.getRootDataRubbishPath();
        String rootSdcardRubbish = LocalPackageService.getRootExternalDataRubbishPath();

        // Each rubbish path is deleted only if it exists. The installer directory is deleted
        // without that check.
        if (new File(rootRubbish).exists()) {
            NativeUtils.nativeRmDir(rootRubbish);
        }
        if (new File(rootSdcardRubbish).exists()) {
            NativeUtils.nativeRmDir(rootSdcardRubbish);
        }

        //清理分身的installer目录
        final String packageInstallerRootPath = LocalPackageService.getPackageInstallerRootPath(true);
        NativeUtils.nativeRmDir(packageInstallerRootPath);//删除分身的installer目录
    }
}
