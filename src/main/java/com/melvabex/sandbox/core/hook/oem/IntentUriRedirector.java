/*
 * Rewrites the URIs an intent carries so they point at locations the sandbox can reach: the data
 * URI, the clip data items, and the EXTRA_STREAM and MediaStore.EXTRA_OUTPUT extras each go
 * through resolveUri. resolveUri picks one of two strategies from AltClientImpl.getVpid(). Below
 * zero, it strips a leading "/jailbreak" and moves missing external-storage files into
 * LocalPackageService's per-user root. Otherwise, it maps file paths through
 * NativeUtils.resolvePath. In both cases, content URIs whose provider belongs to a plugin package
 * are wrapped by ContentProviderProxy, and resolveSandboxUri and resolveNativeUri repeat those two
 * strategies as standalone methods. The Context constructor separately collects the device's
 * identifiers into one set per kind.
 */
package com.melvabex.sandbox.core.hook.oem;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.s.proxy.ContentProviderProxy;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltPackageManager;
import com.melvabex.sandbox.utilities.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class IntentUriRedirector {

    /**
     * After the Context constructor, each identifier set holds at most one value, the device's
     * own, and only when that value was non-empty.
     */
    public Set<String> imeis;

    public Set<String> androidIds;

    public Set<String> wifiAddresses;

    public Set<String> btAddresses;

    public Set<String> simSerialNumbers;

    private static final String QQ_BROWSER_PKG = "com.tencent.mtt";
    private static final String QQ_BROWSER_DOCUMENT_ACTION = "com.tencent.QQBrowser.action.sdk.document";
    private static final String KEY_READER_SDK_PATH = "key_reader_sdk_path";

    private AltPackageManager packageManager;

    /**
     * Leaves all five identifier sets null, so code built with this constructor must not read
     * them.
     */
    public IntentUriRedirector() {
        // empty constructor
    }

    /**
     * Each identifier is read once from MyUtils and added only when TextUtils.isEmpty is false, so
     * a missing value leaves its set empty instead of holding a null or blank entry.
     */
    public IntentUriRedirector(Context context) {
        imeis = new HashSet<>();
        androidIds = new HashSet<>();
        wifiAddresses = new HashSet<>();
        btAddresses = new HashSet<>();
        simSerialNumbers = new HashSet<>();
        String imei = MyUtils.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            imeis.add(imei);
        }
        String androidId = MyUtils.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            androidIds.add(androidId);
        }
        String wifiAddress = MyUtils.getWifiAddress(context);
        if (!TextUtils.isEmpty(wifiAddress)) {
            wifiAddresses.add(wifiAddress);
        }
        String btAddress = MyUtils.getBTAddress();
        if (!TextUtils.isEmpty(btAddress)) {
            btAddresses.add(btAddress);
        }
        String simSerialNumber = MyUtils.getSimSerialNumber(context);
        if (!TextUtils.isEmpty(simSerialNumber)) {
            simSerialNumbers.add(simSerialNumber);
        }
    }

    /**
     * Returns either the given uri object itself or a newly built one; callers compare by
     * reference to detect a change, so a uri that needs no rewrite must come back as the same
     * instance.
     */
    private static Uri resolveUri(int userId, Context baseContext, Uri uri) {
        File pathFile;
        if (AltClientImpl.getVpid() < 0) {
            if (TextUtils.equals(uri.getScheme(), "file")) {
                // strip the "/jailbreak" prefix (10 characters)
                if (uri.getPath().startsWith("/jailbreak")) {
                    pathFile = new File(uri.getPath().substring(10));
                } else {
                    pathFile = new File(uri.getPath());
                }
                // Remapping is tried only when the literal path does not exist, so a real file
                // keeps its path. Example: with external storage at /storage/emulated/0, a missing
                // /storage/emulated/0/DCIM/a.jpg becomes the per-user root followed by DCIM/a.jpg,
                // and is returned only if that file exists; otherwise the original uri falls
                // through unchanged.
                if (!pathFile.exists()) {
                    // The trailing separator stops a sibling such as /storage/emulated/01 from
                    // matching the prefix, and makes the substring below start after the slash.
                    String extraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                    if (pathFile.getAbsolutePath().startsWith(extraPath)) {
                        // The per-user root is joined directly to the relative remainder; no
                        // separator is added here.
                        String path = LocalPackageService.getExternalStorageRootPath(userId) + pathFile.getAbsolutePath().substring(extraPath.length());
                        File sdcardFile = new File(path);
                        if (sdcardFile.exists()) {
                            return Uri.fromFile(sdcardFile);
                        }
                    }
                }
            }
            if (TextUtils.equals(uri.getScheme(), "content")) {
                String authority = uri.getAuthority();
                if (authority != null) {
                    // The provider is looked up through the base context's package manager, and it
                    // is wrapped only when the provider's package is a plugin package for this
                    // userId; an authority that resolves to nothing leaves the uri as is.
                    ProviderInfo providerInfo = baseContext.getPackageManager().resolveContentProvider(authority, 0);
                    AltPackageManager packageManager = AltActivityManager.getInstance(baseContext).getPackageManager();
                    if (providerInfo != null && packageManager.isPluginPackage(userId, providerInfo.packageName)) {
                        uri = ContentProviderProxy.getWrappedUri(userId, authority, uri);
                    }                    
                }
            }
        } else {
            if (TextUtils.equals(uri.getScheme(), "file")) {
                // Every file uri is rebuilt here, even when resolvePath returns the same path, so
                // a caller's reference check always sees it as changed.
                uri = Uri.fromFile(new File(NativeUtils.resolvePath(uri.getPath())));
            } else if (TextUtils.equals(uri.getScheme(), "content")) {
                String authority = uri.getAuthority();
                if (authority != null) {
                    ProviderInfo providerInfo = baseContext.getPackageManager().resolveContentProvider(authority, 0);
                    // When LocalPackageService has no instance yet, any resolvable provider is
                    // wrapped; otherwise only providers from plugin packages are.
                    if (providerInfo != null && (LocalPackageService.getInstance() == null || LocalPackageService.getInstance().isPluginPackage(providerInfo.packageName))) {
                        uri = ContentProviderProxy.getWrappedUri(userId, authority, uri);
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Changes the intent in place, and a null intent is ignored. The data URI is set again
     * together with its existing MIME type, because Intent.setData alone would clear the type.
     */
    private static void redirectIntentUris(int userId, Context baseContext, Intent intent) {
        if (intent == null) {
            return;
        }
        Uri intentUri = intent.getData();
        if (intentUri != null) {
            intent.setDataAndType(resolveUri(userId, baseContext, intentUri), intent.getType());
        }
        // ClipData items cannot be edited in place, so a changed URI means building a new ClipData
        // from the old description and copying each item's text, HTML text and intent. The rebuild
        // happens only when the first item's URI resolves to a different object. In that case,
        // each later item with a URI is resolved too, and items without one are copied with a null
        // URI.
        if (Build.VERSION.SDK_INT >= 16 && intent.getClipData() != null) {
            ClipData clipData = intent.getClipData();
            if (clipData.getItemCount() >= 0) {
                ClipData.Item itemAt = clipData.getItemAt(0);
                Uri itemUri = itemAt.getUri();
                if (itemUri != null) {
                    Uri resolveUri = resolveUri(userId, baseContext, itemUri);
                    if (resolveUri != itemUri) {
                        ClipData newClipData = new ClipData(clipData.getDescription(),
                                new ClipData.Item(itemAt.getText(), itemAt.getHtmlText(), itemAt.getIntent(), resolveUri));
                        for (int j = 1; j < clipData.getItemCount(); ++j) {
                            ClipData.Item item = clipData.getItemAt(j);
                            Uri nextUri = item.getUri();
                            if (nextUri != null) {
                                nextUri = resolveUri(userId, baseContext, nextUri);
                            }
                            newClipData.addItem(new ClipData.Item(item.getText(), item.getHtmlText(), item.getIntent(), nextUri));
                        }
                        intent.setClipData(newClipData);
                    }
                }
            }
        }
        // EXTRA_STREAM may hold one Uri or a list of them; a single Uri is written back only when
        // resolveUri returned a different object.
        if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            Object stream = intent.getExtras().get(Intent.EXTRA_STREAM);
            if (stream instanceof Uri) {
                Uri uri = (Uri) stream;
                Uri realUri = resolveUri(userId, baseContext, uri);
                if (realUri != uri) {
                    intent.putExtra(Intent.EXTRA_STREAM, realUri);
                }
            } else if (stream instanceof ArrayList) {
                // The list is replaced only if every element is a Uri. The first non-Uri element
                // stops the loop with success false, and an empty list also leaves success false,
                // so in both cases the original extra stays.
                ArrayList<?> oldList = (ArrayList<?>) stream;
                ArrayList<Uri> newList = new ArrayList<>();
                boolean success = false;
                for (Object item : oldList) {
                    if (!(item instanceof Uri)) {
                        success = false;
                        break;
                    }
                    newList.add(resolveUri(userId, baseContext, (Uri) item));
                    success = true;
                }
                if (success) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, newList);
                }
            }
        }

        // Treated the same way as EXTRA_STREAM, for the location a capture app is told to write
        // its result to.
        if (intent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
            Object output = intent.getExtras().get(MediaStore.EXTRA_OUTPUT);
            if (output instanceof Uri) {
                Uri uri = (Uri) output;
                Uri realUri = resolveUri(userId, baseContext, uri);
                if (realUri != uri) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, realUri);
                }
            } else if (output instanceof ArrayList) {
                ArrayList<?> oldList = (ArrayList<?>) output;
                ArrayList<Uri> newList = new ArrayList<>();
                boolean success = false;
                for (Object item : oldList) {
                    if (!(item instanceof Uri)) {
                        success = false;
                        break;
                    }
                    newList.add(resolveUri(userId, baseContext, (Uri) item));
                    success = true;
                }
                if (success) {
                    intent.putParcelableArrayListExtra(MediaStore.EXTRA_OUTPUT, newList);
                }
            }
        }
    }

    /**
     * Acts only when packageName equals QQ_BROWSER_PKG and the action equals
     * QQ_BROWSER_DOCUMENT_ACTION; any other pair returns without touching the intent. It then
     * overwrites KEY_READER_SDK_PATH with the data URI's path, but only when that extra already
     * exists, the data is a file URI and the path is non-empty.
     */
    private static void fixReaderSdkPath(String packageName, Intent intent) {
        if (packageName == null || intent == null) {
            return;
        }
        if (!TextUtils.equals(packageName, QQ_BROWSER_PKG)
                || !TextUtils.equals(intent.getAction(), QQ_BROWSER_DOCUMENT_ACTION)) {
            return;
        }

        Uri data = intent.getData();

        if (data != null && TextUtils.equals("file", data.getScheme()) && intent.getExtras() != null) {
            if (intent.getExtras().containsKey(KEY_READER_SDK_PATH)) {
                String path = data.getPath();
                if (!TextUtils.isEmpty(path)) {
                    // The edited bundle is merged back with putExtras so the intent carries the
                    // new path.
                    Bundle bundle = intent.getExtras();
                    bundle.putString(KEY_READER_SDK_PATH, path);
                    intent.putExtras(bundle);
                }
            }
        }
    }

    /**
     * Follows the same steps as the getVpid() < 0 branch of resolveUri without checking getVpid:
     * strip "/jailbreak", move a missing external-storage file into the per-user root, and wrap
     * plugin-owned content URIs. The input object comes back when none of these apply.
     */
    private static Uri resolveSandboxUri(int userId, Context baseContext, Uri uri) {
        File pathFile;
        if (TextUtils.equals(uri.getScheme(), "file")) {
            // strip the "/jailbreak" prefix (10 characters)
            if (uri.getPath().startsWith("/jailbreak")) {
                pathFile = new File(uri.getPath().substring(10));
            } else {
                pathFile = new File(uri.getPath());
            }
            if (!pathFile.exists()) {
                String extraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                if (pathFile.getAbsolutePath().startsWith(extraPath)) {
                    String path = LocalPackageService.getExternalStorageRootPath(userId) + pathFile.getAbsolutePath().substring(extraPath.length());
                    File sdcardFile = new File(path);
                    if (sdcardFile.exists()) {
                        return Uri.fromFile(sdcardFile);
                    }
                }

            }
        }
        if (TextUtils.equals(uri.getScheme(), "content")) {
            String authority = uri.getAuthority();
            if (authority != null) {
                ProviderInfo providerInfo = baseContext.getPackageManager().resolveContentProvider(authority, 0);
                AltPackageManager packageManager = AltActivityManager.getInstance(baseContext).getPackageManager();
                if (providerInfo != null && packageManager.isPluginPackage(userId, providerInfo.packageName)) {
                    uri = ContentProviderProxy.getWrappedUri(userId, authority, uri);
                }
            }
        }
        return uri;
    }

    /**
     * Follows the same steps as the other branch of resolveUri: file paths go through
     * NativeUtils.resolvePath and are always rebuilt, and content URIs are wrapped when no
     * LocalPackageService instance exists or the provider's package is a plugin package. Other
     * schemes are returned untouched.
     */
    private static Uri resolveNativeUri(int userId, Context baseContext, Uri uri) {
        if (TextUtils.equals(uri.getScheme(), "file")) {
            uri = Uri.fromFile(new File(NativeUtils.resolvePath(uri.getPath())));
        } else if (TextUtils.equals(uri.getScheme(), "content")) {
            String authority = uri.getAuthority();
            if (authority != null) {
                ProviderInfo providerInfo = baseContext.getPackageManager().resolveContentProvider(authority, 0);
                if (providerInfo != null && (LocalPackageService.getInstance() == null ||
                        LocalPackageService.getInstance().isPluginPackage(providerInfo.packageName))) {
                    uri = ContentProviderProxy.getWrappedUri(userId, authority, uri);
                }
            }
        }
        return uri;
    }
}
