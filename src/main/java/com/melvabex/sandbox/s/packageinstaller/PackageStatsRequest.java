package com.melvabex.sandbox.s.packageinstaller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.Checksum;
import android.content.pm.DataLoaderParamsParcel;
import android.content.pm.IOnChecksumsReadyListener;
import android.content.pm.IPackageInstallObserver2;
import android.content.pm.IPackageInstallerSession;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.verify.domain.DomainSet;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import com.melvabex.sandbox.NativeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * One installer session of a sandboxed app: the app writes APK files into stageDir, then commit
 * installs the staged APK into the sandbox for userId and reports to the app's IntentSender.
 */
public class PackageStatsRequest extends IPackageInstallerSession.Stub {
    final int sessionId;
    final int userId;
    final String callingPackage;
    final String installerPackageName;
    final AltSessionInfo info;
    private final PackageInstallerService.InstallEventNotifier notifier;
    private final Context context;
    private final Handler handler;
    private final AltSessionParams params;
    private final File stageDir;
    private float clientProgress;
    private boolean active;
    private boolean sealed;
    private boolean destroyed;
    private IPackageInstallObserver2 statusObserver;
    private File baseApk;

    PackageStatsRequest(PackageInstallerService.InstallEventNotifier notifier, Context context, Looper looper, int sessionId,
                        int userId, String callingPackage, String installerPackage, AltSessionParams params, File stageDir) {
        this.notifier = notifier;
        this.context = context;
        this.handler = new Handler(looper);
        this.sessionId = sessionId;
        this.userId = userId;
        this.callingPackage = callingPackage;
        this.installerPackageName = installerPackage;
        this.params = params;
        this.stageDir = stageDir;
        info = new AltSessionInfo();
        info.sessionId = sessionId;
        info.userId = userId;
        info.installerPackageName = installerPackage;
        info.mode = params.mode;
        info.sizeBytes = params.sizeBytes;
        info.appPackageName = params.appPackageName;
        info.appIcon = params.appIcon;
        info.appIconLastModified = params.appIconLastModified;
        info.appLabel = params.appLabel;
    }

    AltSessionInfo generateInfo() {
        synchronized (this) {
            info.progress = clientProgress;
            info.sealed = sealed;
            info.active = active;
            info.resolvedBaseCodePath = baseApk != null ? baseApk.getPath() : null;
            return info;
        }
    }

    void open() {
        synchronized (this) {
            if (!active) {
                active = true;
                notifier.dispatchActive(this, true);
            }
        }
    }

    /** Accepted: the committed APK is installed; refused: the session ends as abandoned. */
    void setPermissionsResult(boolean accepted) {
        if (accepted) {
            install();
        } else {
            abandon();
        }
    }

    private File stagedFile(String name) {
        synchronized (this) {
            if (sealed || destroyed) {
                throw new SecurityException("Session " + sessionId + " is sealed");
            }
        }
        checkName(name);
        stageDir.mkdirs();
        return new File(stageDir, name);
    }

    private static void checkName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\0') >= 0) {
            throw new IllegalArgumentException("Invalid name: " + name);
        }
    }

    @Override
    public void setClientProgress(float progress) {
        clientProgress = progress;
        notifier.dispatchProgress(this, progress);
    }

    @Override
    public void addClientProgress(float progress) {
        setClientProgress(clientProgress + progress);
    }

    @Override
    public String[] getNames() {
        String[] names = stageDir.list();
        return names != null ? names : new String[0];
    }

    @Override
    public ParcelFileDescriptor openWrite(String name, long offsetBytes, long lengthBytes) {
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(stagedFile(name),
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
            if (offsetBytes > 0) {
                Os.lseek(fd.getFileDescriptor(), offsetBytes, OsConstants.SEEK_SET);
            }
            return fd;
        } catch (IOException | ErrnoException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ParcelFileDescriptor openRead(String name) {
        synchronized (this) {
            if (destroyed) {
                throw new SecurityException("Session " + sessionId + " is destroyed");
            }
        }
        checkName(name);
        try {
            return ParcelFileDescriptor.open(new File(stageDir, name), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void write(String name, long offsetBytes, long lengthBytes, ParcelFileDescriptor fd) {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor());
             RandomAccessFile out = new RandomAccessFile(stagedFile(name), "rw")) {
            out.seek(Math.max(0, offsetBytes));
            byte[] buffer = new byte[8192];
            long left = lengthBytes < 0 ? Long.MAX_VALUE : lengthBytes;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            if (active) {
                active = false;
                notifier.dispatchActive(this, false);
            }
        }
    }

    @Override
    public void seal() {
        synchronized (this) {
            sealed = true;
        }
    }

    /** Seals the session and installs its APK; the result goes to statusReceiver. */
    @Override
    public void commit(IntentSender statusReceiver, boolean forTransfer) {
        final IPackageInstallObserver2 target = new PackageInstallerService.PackageInstallObserver(context, statusReceiver, sessionId).getObserverStub();
        statusObserver = new IPackageInstallObserver2.Stub() {
            @Override
            public void onUserActionRequired(Intent intent) throws RemoteException {
                target.onUserActionRequired(intent);
            }

            @Override
            public void onPackageInstalled(String basePackageName, int returnCode, String msg, Bundle extras) throws RemoteException {
                target.onPackageInstalled(basePackageName, returnCode, msg, extras);
                notifier.dispatchFinished(PackageStatsRequest.this, returnCode == PackageManager.INSTALL_SUCCEEDED);
                NativeUtils.nativeRmDir(stageDir.getPath());
            }
        };
        seal();
        install();
    }

    private void install() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String[] names = getNames();
                baseApk = names.length > 0 ? new File(stageDir, names[0]) : null;
                PackageInfo pi = baseApk != null ? context.getPackageManager().getPackageArchiveInfo(baseApk.getPath(), 0) : null;
                if (pi == null) {
                    finish(PackageManager.INSTALL_FAILED_INVALID_APK);
                    return;
                }
                notifier.notifyInstallStarted(userId, pi.packageName, installerPackageName);
                notifier.notifyInstalling(userId, pi.packageName, statusObserver, baseApk.getPath(), installerPackageName);
            }
        });
    }

    private void finish(int returnCode) {
        try {
            if (statusObserver != null) {
                statusObserver.onPackageInstalled(null, returnCode, null, null);
            } else {
                notifier.dispatchFinished(this, false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void abandon() {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
            sealed = true;
        }
        NativeUtils.nativeRmDir(stageDir.getPath());
        finish(PackageManager.INSTALL_FAILED_ABORTED);
    }

    @Override
    public List<String> fetchPackageNames() {
        List<String> names = new ArrayList<>();
        for (String name : getNames()) {
            PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(new File(stageDir, name).getPath(), 0);
            if (pi != null && !names.contains(pi.packageName)) {
                names.add(pi.packageName);
            }
        }
        return names;
    }

    @Override
    public int getInstallFlags() {
        return params.installFlags;
    }

    @Override
    public boolean isMultiPackage() {
        return false;
    }

    @Override
    public int[] getChildSessionIds() {
        return new int[0];
    }

    @Override
    public int getParentSessionId() {
        return PackageInstaller.SessionInfo.INVALID_ID;
    }

    @Override
    public boolean isStaged() {
        return false;
    }

    @Override
    public boolean isApplicationEnabledSettingPersistent() {
        return false;
    }

    @Override
    public boolean isRequestUpdateOwnership() {
        return false;
    }

    @Override
    public DataLoaderParamsParcel getDataLoaderParams() {
        return null;
    }

    @Override
    public ParcelFileDescriptor getAppMetadataFd() {
        return null;
    }

    @Override
    public DomainSet getPreVerifiedDomains() {
        return null;
    }

    // The session kinds below (split removal, hard links, checksums, transfer, incremental files, multi-package,
    // pre-approval, app metadata, verified domains) are not offered by the sandbox installer.

    @Override
    public void removeSplit(String splitName) {
        throw new UnsupportedOperationException("removeSplit");
    }

    @Override
    public void stageViaHardLink(String target) {
        throw new UnsupportedOperationException("stageViaHardLink");
    }

    @Override
    public void setChecksums(String name, Checksum[] checksums, byte[] signature) {
        throw new UnsupportedOperationException("setChecksums");
    }

    @Override
    public void requestChecksums(String name, int optional, int required, List trustedInstallers, IOnChecksumsReadyListener listener) {
        throw new UnsupportedOperationException("requestChecksums");
    }

    @Override
    public void transfer(String packageName) {
        throw new UnsupportedOperationException("transfer");
    }

    @Override
    public void addFile(int location, String name, long lengthBytes, byte[] metadata, byte[] signature) {
        throw new UnsupportedOperationException("addFile");
    }

    @Override
    public void removeFile(int location, String name) {
        throw new UnsupportedOperationException("removeFile");
    }

    @Override
    public void addChildSessionId(int childSessionId) {
        throw new IllegalStateException("Session " + sessionId + " is not a multi-package session");
    }

    @Override
    public void removeChildSessionId(int childSessionId) {
        throw new IllegalStateException("Session " + sessionId + " is not a multi-package session");
    }

    @Override
    public void requestUserPreapproval(PackageInstaller.PreapprovalDetails details, IntentSender statusReceiver) {
        throw new UnsupportedOperationException("requestUserPreapproval");
    }

    @Override
    public ParcelFileDescriptor openWriteAppMetadata() {
        throw new UnsupportedOperationException("openWriteAppMetadata");
    }

    @Override
    public void removeAppMetadata() {
        throw new UnsupportedOperationException("removeAppMetadata");
    }

    @Override
    public void setPreVerifiedDomains(DomainSet preVerifiedDomains) {
        throw new UnsupportedOperationException("setPreVerifiedDomains");
    }
}
