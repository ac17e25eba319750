/*
 * Groups static helpers for package install results with one instance task: finding the .vdex file
 * beside an APK and caching its bytes. The File constructor derives the .vdex path. readVdexBytes
 * loads that file into memory on its first call and returns the cached array on every later call.
 * The other constructors fill unrelated fields: a process record, component and user, or
 * identifier sets seeded through MyUtils. The static helpers reduce raw install codes to a smaller
 * set, rank them, give them readable names, and turn booleans into status values.
 */
package com.melvabex.sandbox.s.packageinstaller;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltPackageManager;
import com.melvabex.sandbox.s.service.ComponentResolver;
import com.melvabex.sandbox.utilities.MachineUtils;
import com.melvabex.sandbox.utilities.MyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads the .vdex file that sits next to an APK and maps install result codes.
 */
public class VdexFileReader {

    private static final String TAG = "VdexProvider";
    private static int RETRY_LIMIT = 1 + 15;
    private static int DEFAULT_ONE = 1;
    private static int CODE_ALREADY_EXISTS = -1;
    private static int CODE_INVALID_APK = -2;
    private static int CODE_INVALID_URI = -3;
    private static int CODE_DUPLICATE_PACKAGE = -5;
    private static int CODE_DEXOPT = -11;
    private static int CODE_VERSION_DOWNGRADE = -25;
    private static int CODE_INTERNAL_ERROR = -110;
    private static int CODE_NO_CERTIFICATES = -103;
    private static int CODE_ABORTED = -115;
    private static int ZERO_CODE = 0;
    private static int CODE_SUCCEEDED = 1;
    private static int CODE_FIVE = 5;
    private static int CODE_FOUR = 4;
    private static int CODE_THREE = 3;
    private static int CODE_ONE_ALT = 1;
    private static int CODE_MINUS_ONE_ALT = -1;
    private static int CODE_ZERO_ALT = 0;
    private static int CODE_ONE_ALT2 = 1;

    public String name;
    public ComponentName component;
    private AltPackageManager packageManager;
    public int userId;
    private boolean ready;
    private int counter;
    public AltActivityManager.ProcessRecord componentRecord;
    /**
     * Each identifier set holds at most one entry, added by the Context constructor only when
     * MyUtils returns a non-empty string.
     */
    private Set<String> imeiSet;
    private Set<String> androidIdSet;
    private Set<String> wifiAddressSet;
    private Set<String> btAddressSet;
    private Set<String> simSerialSet;
    private ComponentResolver serviceProxy;
    private IBinder binder;
    /**
     * Assigned only in the File constructor. On Android O and later, readVdexBytes calls exists()
     * on it, so readVdexBytes needs an instance built from a File.
     */
    private File vdexFile;
    /**
     * Stays null when the platform is older than O, when the file is absent, or when the read
     * fails early. vdexLoaded records that an attempt was made, so a null result is cached as
     * well.
     */
    private byte[] vdexBytes = null;
    private boolean vdexLoaded = false;
    /**
     * Each identifier is kept only when non-empty, so every set ends up either empty or holding
     * one value. vdexFile and the component fields are not set here.
     */
    private VdexFileReader(Context context) {
        imeiSet = new HashSet<>();
        androidIdSet = new HashSet<>();
        wifiAddressSet = new HashSet<>();
        btAddressSet = new HashSet<>();
        simSerialSet = new HashSet<>();
        String imei = MyUtils.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            imeiSet.add(imei);
        }
        String androidId = MyUtils.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)){
            androidIdSet.add(androidId);
        }
        String wifiAddress = MyUtils.getWifiAddress(context);
        if (!TextUtils.isEmpty(wifiAddress)){
            wifiAddressSet.add(wifiAddress);
        }
        String btAddress = MyUtils.getBTAddress();
        if (!TextUtils.isEmpty(btAddress)){
            btAddressSet.add(btAddress);
        }
        String simSerialNumber = MyUtils.getSimSerialNumber(context);
        if (!TextUtils.isEmpty(simSerialNumber)){
            simSerialSet.add(simSerialNumber);
        }

    }

    /**
     * Records the process, component, name and user. The identifier sets and vdexFile stay null
     * with this constructor.
     */
    private VdexFileReader(AltActivityManager.ProcessRecord processRecord, ComponentName componentName,String name, int userId) {
        this.componentRecord = processRecord;
        this.component = componentName;
        this.name = name;
        this.userId = userId;
    }

    public VdexFileReader() {

    }

    /**
     * Replaces the APK's extension with .vdex in the same directory, so dir/base.apk gives
     * dir/base.vdex and a name without a dot just gets .vdex appended. getAbsoluteFile lets the
     * parent lookup work for relative paths as well.
     */
    private VdexFileReader(File file) {
        final File baseDir = file.getAbsoluteFile().getParentFile();
        final String apkPath = file.getName();
        final int period = apkPath.lastIndexOf('.');
        final String baseName = (period != -1) ? apkPath.substring(0, period) : apkPath;
        this.vdexFile = new File(baseDir, baseName + ".vdex");
    }


    /**
     * Collapses raw negative install codes into the smaller set held in the CODE_ constants and
     * turns 0 into CODE_SUCCEEDED (1). For example, -16 becomes CODE_DUPLICATE_PACKAGE (-5) and -9
     * becomes CODE_INVALID_APK (-2). Codes not listed, such as positives or -19, are returned
     * unchanged.
     */
    private static int normalizeCode(int code) {
        switch (code) {
            case -18:
            case -14:
            case -8:
                code = CODE_INTERNAL_ERROR;
                break;
            case -17:
                code = CODE_ABORTED;
                break;
            case -16:
                code = CODE_DUPLICATE_PACKAGE;
                break;
            case -15:
                code = CODE_VERSION_DOWNGRADE;
                break;
            case -13:
            case -7:
            case -2:
                code = CODE_ALREADY_EXISTS;
                break;
            case -12:
                code = CODE_DEXOPT;
                break;
            case -11:
            case -10:
                code = CODE_NO_CERTIFICATES;
                break;
            case -9:
                code = CODE_INVALID_APK;
                break;
            case -6:
            case -4:
            case -3:
                code = CODE_INTERNAL_ERROR;
                break;
            case -5:
                code = CODE_INVALID_URI;
                break;
            case -1:
                code = CODE_INTERNAL_ERROR;
                break;
            case 0:
                code = CODE_SUCCEEDED;
        }

        return code;
    }

    /**
     * true gives 0 and false gives 1.
     */
    private static int toStatusCode(boolean paramBoolean) {
        return ((paramBoolean) ? 0 : 1);
    }

    /**
     * Names a known PackageManager install code and appends the message after ": " when the
     * message is non-null. INSTALL_SUCCEEDED with the message "ok" gives "INSTALL_SUCCEEDED: ok".
     * An unknown code such as 999 prints as "999", or "999: ok" with that message.
     */
    private static String formatResult(int paramInt, String paramString) {
        String str = "";
        switch (paramInt) {
            default:
                str = Integer.toString(paramInt);
                break;
            case PackageManager.INSTALL_FAILED_ABORTED:
                str = "INSTALL_FAILED_ABORTED";
                break;
            case PackageManager.INSTALL_FAILED_INTERNAL_ERROR:
                str = "INSTALL_FAILED_INTERNAL_ERROR";
                break;
            case PackageManager.INSTALL_FAILED_DUPLICATE_PACKAGE:
                str = "INSTALL_FAILED_DUPLICATE_PACKAGE";
                break;
            case PackageManager.INSTALL_FAILED_VERSION_DOWNGRADE:
                str = "INSTALL_FAILED_VERSION_DOWNGRADE";
                break;
            case PackageManager.INSTALL_FAILED_ALREADY_EXISTS:
                str = "INSTALL_FAILED_ALREADY_EXISTS";
                break;
            case PackageManager.INSTALL_FAILED_DEXOPT:
                str = "INSTALL_FAILED_DEXOPT";
                break;
            case PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES:
                str = "INSTALL_PARSE_FAILED_NO_CERTIFICATES";
                break;
            case PackageManager.INSTALL_FAILED_INVALID_APK:
                str = "INSTALL_FAILED_INVALID_APK";
                break;
            case PackageManager.INSTALL_FAILED_INVALID_URI:
                str = "INSTALL_FAILED_INVALID_URI";
                break;
            case PackageManager.INSTALL_SUCCEEDED:
                str = "INSTALL_SUCCEEDED";
        }

        return ((paramString != null) ? (str + ": " + paramString):str);
    }

    /**
     * Cuts at the last '.', so "a.b.apk" gives "a.b" and a name without a dot is
     * returned whole. A null argument throws NullPointerException.
     */
    private static String stripExtension(String paramString) {
        int i = paramString.lastIndexOf('.');
        return ((i != -1) ? paramString.substring(0, i):paramString);
    }


    /**
     * Ranks a code, and the values it matches are exactly those normalizeCode emits. 1 gives 0; -1
     * and -5 keep the initial 5; -2, -3, -11, -25 and -103 give 4; -115 gives 3; -110 and any
     * unlisted code give 1. For example, raw -16 normalizes to -5 and ranks 5, while raw -17
     * normalizes to -115 and ranks 3.
     */
    private static int getResultLevel(int paramInt) {
        // The -1 and -5 cases change nothing, so this starting value is what they return.
        int i = 5;

        switch (paramInt) {
            default:
                i = 1;
                break;
            case 1:
                i = 0;
                break;
            case -1:
            case -5:
                break;
            case -2:
            case -3:
            case -11:
            case -25:
            case -103:
                i = 4;
                break;
            case -110:
                i = 1;
                break;
            case -115:
                i = 3;
        }

        return i;
    }

    private static String deleteResultName(boolean paramBoolean) {
        return ((paramBoolean) ? "DELETE_SUCCEEDED":"DELETE_FAILURE");
    }


    /**
     * true gives 1 and false gives -1, so the result is never 0.
     */
    private static int toSignum(boolean paramBoolean) {
        return ((paramBoolean) ? 1:-1);
    }

    /**
     * Uses the same names as formatResult but adds no message. The two switches are separate, so a
     * code added to one is not named by the other.
     */
    private static String codeName(int code) {
        String str = "";
        switch (code) {
            default:
                str = Integer.toString(code);
                break;
            case PackageManager.INSTALL_FAILED_ABORTED:
                str = "INSTALL_FAILED_ABORTED";
                break;
            case PackageManager.INSTALL_FAILED_INTERNAL_ERROR:
                str = "INSTALL_FAILED_INTERNAL_ERROR";
                break;
            case PackageManager.INSTALL_FAILED_VERSION_DOWNGRADE:
                str = "INSTALL_FAILED_VERSION_DOWNGRADE";
                break;
            case PackageManager.INSTALL_FAILED_DEXOPT:
                str = "INSTALL_FAILED_DEXOPT";
                break;
            case PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES:
                str = "INSTALL_PARSE_FAILED_NO_CERTIFICATES";
                break;
            case PackageManager.INSTALL_FAILED_DUPLICATE_PACKAGE:
                str = "INSTALL_FAILED_DUPLICATE_PACKAGE";
                break;
            case PackageManager.INSTALL_FAILED_INVALID_URI:
                str = "INSTALL_FAILED_INVALID_URI";
                break;
            case PackageManager.INSTALL_FAILED_INVALID_APK:
                str = "INSTALL_FAILED_INVALID_APK";
                break;
            case PackageManager.INSTALL_FAILED_ALREADY_EXISTS:
                str = "INSTALL_FAILED_ALREADY_EXISTS";
                break;
            case PackageManager.INSTALL_SUCCEEDED:
                str = "INSTALL_SUCCEEDED";
        }

        return str;
    }

    // Reads the .vdex file once (Android O and later only) and caches its bytes.
    public byte[] readVdexBytes()  {
        FileInputStream inputStream = null;
        FileChannel channel = null;
        // Once the first call has run, successful or not, this guard skips straight to returning
        // the cached field.
        if (!vdexLoaded) {
            if (MachineUtils.isAndroid_O() && vdexFile.exists()) {
                try {
                    inputStream = new FileInputStream(vdexFile);
                    channel = inputStream.getChannel();
                    // Maps the whole file read-only and copies it into a heap array, so the
                    // returned bytes stay usable after the channel is closed below.
                    final MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                    vdexBytes = new byte[map.remaining()];
                    map.get(vdexBytes, 0, vdexBytes.length);
                } catch (Exception ex) {
                } finally {
                    // The channel and the stream are closed in separate guarded blocks, so a
                    // failure closing one does not stop the other from closing.
                    if (channel != null) {
                        try {
                            channel.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // Set whether or not the file existed or was read, so a missing or unreadable file is
            // not tried again and the same value comes back on later calls.
            vdexLoaded = true;
        }
        return vdexBytes;
    }

}
