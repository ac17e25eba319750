/*
 * Has two separate jobs. The static methods rewrite the URIs an Intent carries (its data, clip
 * data items, and the STREAM and output extras), mapping file paths and content authorities
 * through LocalPackageService, NativeUtils and ContentProviderProxy. One of two rewrite paths is
 * chosen by AltClientImpl.getVpid(). fixBrowserDocumentPath copies a file URI's path into a reader
 * extra for one package and action. The instance methods forward location calls to an
 * IAltLocationService that init sets once; on RemoteException they print the trace and return null
 * or false.
 */
package com.melvabex.sandbox.activity;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.location.Geofence;
import android.location.ILocationListener;
import android.location.Location;
import android.location.LocationRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.location.IAltLocationService;
import com.melvabex.sandbox.s.proxy.ContentProviderProxy;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class UriLocationProxy {
    /**
     * Package name that fixBrowserDocumentPath compares the target package against; its action and
     * extra key are the next two constants.
     */
    private static final String BROWSER_PACKAGE = "com.tencent.mtt";
    private static final String READER_ACTION = "com.tencent.QQBrowser.action.sdk.document";
    private static final String READER_PATH_KEY = "key_reader_sdk_path";
    /**
     * Stays null until init runs.
     */
    private static UriLocationProxy instance = null;
    private IAltLocationService locationService;

    /**
     * Leaves locationService unset; only the instance built by init can forward calls.
     */
    public UriLocationProxy() {
    }

    private UriLocationProxy(IAltLocationService iAltLocationService) {
        this.locationService = iAltLocationService;
    }

    /**
     * Returns null on failure, the same as when the service has no location.
     */
    public Location getLastLocation(LocationRequest locationRequest, String str) {
        try {
            return this.locationService.getLastLocation(locationRequest, str);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both paths receive i unchanged. When nothing applies, the same Uri object comes back, and
     * callers compare with != to decide whether to write the value back.
     */
    public static Uri rewriteUri(int i, Context context, Uri uri) {
        Uri rewriteUriInPlugin;
        // A negative vpid means the caller is not running inside a plugin process
        if (AltClientImpl.getVpid() < 0) {
            rewriteUriInPlugin = rewriteUriInPlugin(i, context, uri);
        } else {
            rewriteUriInPlugin = rewriteUriNative(i, context, uri);
        }
        return rewriteUriInPlugin;
    }

    public static UriLocationProxy getInstance() {
        return instance;
    }

    /**
     * Changes intent in place, and a null intent is ignored. Only values that are a Uri, or an
     * ArrayList whose elements are all Uri, are rewritten.
     */
    public static void rewriteIntentUris(int i, Context context, Intent intent) {
        int i2 = 0;
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // Passes the existing MIME type back in, because setting the data alone clears the
                // intent's type.
                intent.setDataAndType(rewriteUri(i, context, data), intent.getType());
            }
            // Intent clip data exists from API 16, so older versions skip this block.
            if (Build.VERSION.SDK_INT >= 16) {
                if (intent.getClipData() != null) {
                    ClipData clipData = intent.getClipData();
                    if (clipData.getItemCount() >= 0) {
                        // Item 0 is rewritten first. A new ClipData is built only if its Uri
                        // object changes, and then every later item is rebuilt too. If item 0 has
                        // no Uri or comes back unchanged, the later items are left as they are.
                        ClipData.Item itemAt = clipData.getItemAt(0);
                        Uri uri = itemAt.getUri();
                        if (uri != null) {
                            uri = rewriteUri(i, context, uri);
                            if (uri != itemAt.getUri()) {
                                // ClipData items can't be edited, so a new Item copies the text,
                                // HTML text and intent and carries the new Uri.
                                ClipData.Item item = new ClipData.Item(itemAt.getText(), itemAt.getHtmlText(), itemAt.getIntent(), uri);
                                ClipData clipData2 = new ClipData(clipData.getDescription(), item);
                                // Starts at 1 because item 0 is already in clipData2 from its
                                // constructor.
                                for (int i3 = 1; i3 < clipData.getItemCount(); i3++) {
                                    ClipData.Item itemAt2 = clipData.getItemAt(i3);
                                    Uri uri2 = itemAt2.getUri();
                                    if (uri2 != null) {
                                        uri2 = rewriteUri(i, context, uri2);
                                    }
                                    clipData2.addItem(new ClipData.Item(itemAt2.getText(), itemAt2.getHtmlText(), itemAt2.getIntent(), uri2));
                                }
                                intent.setClipData(clipData2);
                            }
                        }
                    }
                }
            }
            // Handles a single Uri or an ArrayList of them; a value of any other type is left
            // unchanged.
            if (intent.hasExtra("android.intent.extra.STREAM")) {
                Object obj = intent.getExtras().get("android.intent.extra.STREAM");
                if (obj instanceof Uri) {
                    Uri uri3 = (Uri) obj;
                    Uri rewriteUri = rewriteUri(i, context, uri3);
                    // Reference comparison: the extra is replaced only when the rewrite returned a
                    // different object.
                    if (rewriteUri != uri3) {
                        intent.putExtra("android.intent.extra.STREAM", rewriteUri);
                    }
                } else if (obj instanceof ArrayList) {
                    List list = (ArrayList) obj;
                    List arrayList = new ArrayList();
                    // z ends true only when the list is non-empty and every element is a Uri. One
                    // non-Uri element leaves the extra untouched, and an empty list is never
                    // written back.
                    boolean z = false;
                    for (Object element : list) {
                        if (element instanceof Uri) {
                            arrayList.add(rewriteUri(i, context, (Uri) element));
                            z = true;
                        } else {
                            z = false;
                            break;
                        }
                    }
                    if (z) {
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", (ArrayList) arrayList);
                    }
                }
            }
            // The output extra is handled the same way as STREAM. Its absence ends the method.
            if (!intent.hasExtra("output")) {
                return;
            }
            Object obj2 = intent.getExtras().get("output");
            if (obj2 instanceof Uri) {
                Uri uri5 = (Uri) obj2;
                Uri rewriteUri2 = rewriteUri(i, context, uri5);
                if (rewriteUri2 != uri5) {
                    intent.putExtra("output", rewriteUri2);
                    return;
                }
                return;
            }
            // i2 serves as the flag here, and the first non-Uri element returns at once, leaving
            // the extra unchanged.
            if (obj2 instanceof ArrayList) {
                List list2 = (ArrayList) obj2;
                List arrayList2 = new ArrayList();
                for (Object element2 : list2) {
                    if (element2 instanceof Uri) {
                        arrayList2.add(rewriteUri(i, context, (Uri) element2));
                        i2 = 1;
                    } else {
                        return;
                    }
                }
                if (i2 != 0) {
                    intent.putParcelableArrayListExtra("output", (ArrayList) arrayList2);
                }
            }
        }
    }

    public void removeGeofence(Geofence geofence, PendingIntent pendingIntent, String str) {
        try {
            this.locationService.removeGeofence(geofence, pendingIntent, str);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void locationCallbackFinished(ILocationListener iLocationListener) {
        try {
            this.locationService.locationCallbackFinished(iLocationListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void removeUpdates(ILocationListener iLocationListener, PendingIntent pendingIntent, String str) {
        try {
            this.locationService.removeUpdates(iLocationListener, pendingIntent, str);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void reportLocation(Location location) {
        try {
            this.locationService.reportLocation(location);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestGeofence(LocationRequest locationRequest, Geofence geofence, PendingIntent pendingIntent, String str) {
        try {
            this.locationService.requestGeofence(locationRequest, geofence, pendingIntent, str);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestLocationUpdates(LocationRequest locationRequest, ILocationListener iLocationListener, PendingIntent pendingIntent, String str) {
        try {
            this.locationService.requestLocationUpdates(locationRequest, iLocationListener, pendingIntent, str);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call takes effect.
     */
    public static void init(IAltLocationService iAltLocationService) {
        if (instance == null) {
            instance = new UriLocationProxy(iAltLocationService);
        }
    }

    public static void fixBrowserDocumentPath(String str, Intent intent) {
        if (str != null) {
            if (TextUtils.equals(str, BROWSER_PACKAGE)) {
                if (TextUtils.equals(intent.getAction(), READER_ACTION)) {
                    Uri data = intent.getData();
                    if (data == null || !TextUtils.equals("file", data.getScheme())) {
                        return;
                    }
                    if (intent.getExtras() != null && intent.getExtras().containsKey(READER_PATH_KEY)) {
                        String path = data.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            // getExtras returns a copy, so the changed bundle has to be put back
                            // with putExtras.
                            Bundle extras = intent.getExtras();
                            extras.putString(READER_PATH_KEY, path);
                            intent.putExtras(extras);
                        }
                    }
                }
            }
        }
    }

    /**
     * False on failure can't be told apart from an unsupported provider.
     */
    public boolean isProviderSupported(String str) {
        try {
            return this.locationService.isProviderSupported(str);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * False on failure looks the same as a command the service rejected.
     */
    public boolean sendExtraCommand(String str, String str2, Bundle bundle) {
        try {
            return this.locationService.sendExtraCommand(str, str2, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For a file Uri whose file is missing under the device external storage root, the path after
     * the root is moved onto LocalPackageService.getExternalStorageRootPath(i), and that Uri is
     * returned only if the mapped file exists. For example, with root /storage/emulated/0 and path
     * /storage/emulated/0/DCIM/x.jpg, the 20-character prefix is cut off and DCIM/x.jpg is
     * appended directly to the per-id root.
     */
    private static Uri rewriteUriInPlugin(int i, Context context, Uri uri) {
        File file;
        String externalStorageRootPath;
        StringBuilder stringBuilder;
        if (TextUtils.equals(uri.getScheme(), "file")) {
            // Strip the "/jailbreak" prefix (10 characters) from the path
            if (uri.getPath().startsWith("/jailbreak")) {
                file = new File(uri.getPath().substring(10));
            } else {
                file = new File(uri.getPath());
            }
            if (!file.exists()) {
                // Adding the separator stops a sibling directory such as /storage/emulated/01 from
                // matching the root prefix.
                externalStorageRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                stringBuilder = new StringBuilder();
                stringBuilder.append(externalStorageRootPath);
                stringBuilder.append(File.separator);
                externalStorageRootPath = stringBuilder.toString();
                if (file.getAbsolutePath().startsWith(externalStorageRootPath)) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(LocalPackageService.getExternalStorageRootPath(i));
                    stringBuilder.append(file.getAbsolutePath().substring(externalStorageRootPath.length()));
                    file = new File(stringBuilder.toString());
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                        return uri;
                    }
                }
            }
        }
        // A file Uri that was not mapped can't match the content scheme, so the original Uri is
        // returned; the stripped path is used only for the lookup.
        if (TextUtils.equals(uri.getScheme(), "content")) {
            String authority = uri.getAuthority();
            if (authority != null) {
                ProviderInfo resolveContentProvider = context.getPackageManager().resolveContentProvider(authority, 0);
                AltPackageManager packageManager = AltActivityManager.getInstance(context).getPackageManager();
                // The Uri is wrapped only when its authority resolves to a provider whose package
                // the AltPackageManager reports as a plugin package for i.
                if (resolveContentProvider != null && packageManager.isPluginPackage(i, resolveContentProvider.packageName)) {
                    uri = ContentProviderProxy.getWrappedUri(i, authority, uri);
                }
            }
        }
        return uri;
    }

    private static Uri rewriteUriNative(int i, Context context, Uri uri) {
        if (TextUtils.equals(uri.getScheme(), "file")) {
            // Uri.fromFile always builds a new object, so callers comparing with != write back
            // every file Uri, even when resolvePath leaves the path unchanged.
            uri = Uri.fromFile(new File(NativeUtils.resolvePath(uri.getPath())));
        } else if (TextUtils.equals(uri.getScheme(), "content")) {
            String authority = uri.getAuthority();
            if (authority != null) {
                ProviderInfo resolveContentProvider = context.getPackageManager().resolveContentProvider(authority, 0);
                // When LocalPackageService has no instance, any provider that resolves is wrapped;
                // otherwise only providers from plugin packages are wrapped.
                if (resolveContentProvider != null && (LocalPackageService.getInstance() == null || LocalPackageService.getInstance().isPluginPackage(resolveContentProvider.packageName))) {
                    uri = ContentProviderProxy.getWrappedUri(i, authority, uri);
                }
            }
        }
        return uri;
    }
}
