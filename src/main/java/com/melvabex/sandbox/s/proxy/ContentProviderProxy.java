package com.melvabex.sandbox.s.proxy;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvabex.sandbox.r.android.content.ContentProviderClientICS;
import com.melvabex.sandbox.r.android.content.ContentProviderClientJB;
import com.melvabex.sandbox.r.android.content.IContentProviderNative;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltPackageManager;
import com.melvabex.sandbox.utilities.Configuration;

import java.io.FileNotFoundException;
import java.util.List;

public class ContentProviderProxy extends ContentProvider {
    /**
     * Both managers are set lazily by initManagerIfNeed, and packageManager is always taken from
     * activityManager.
     */
    private AltActivityManager activityManager;
    private AltPackageManager packageManager;

    public static Uri getWrappedUri(int vuid, String contentProviderString, Uri uri) {
        return Uri.withAppendedPath(Uri.parse(String.format("content://%1$s_proxy/%2$d/%3$s", new Object[]{Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX, Integer.valueOf(vuid), contentProviderString})), uri.toString());
    }

    /**
     * Returns null when the activity manager has no binder for this user and provider, or when the
     * reflected asInterface yields nothing. On API 16 and later the reflected constructor takes an
     * extra boolean, passed as true. Older levels take only the resolver and the provider
     * interface.
     */
    private ContentProviderClient getContentProviderClient(ProviderTarget providerTarget) {
        ContentProviderClient contentProviderClient = null;
        initManagerIfNeed();
        IBinder iBinder = activityManager.getContentProvider(providerTarget.userId, providerTarget.providerInfo);
        if (iBinder != null) {
            IInterface contentProvider = IContentProviderNative.asInterface.invoke(iBinder);
            if (contentProvider != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    contentProviderClient = ContentProviderClientJB.ctor.newInstance(getContext().getContentResolver(), contentProvider, Boolean.valueOf(true));
                } else {
                    contentProviderClient = ContentProviderClientICS.ctor.newInstance(getContext().getContentResolver(), contentProvider);
                }
            }
        }
        return contentProviderClient;
    }

    /**
     * Needs at least three path segments: the vuid, the authority, and at least one from the inner
     * URI. A first segment that is not an integer makes the whole URI undecodable.
     */
    private ProviderTarget decodeWrappedUri(Uri uri) {
        initManagerIfNeed();
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null) {
            return null;
        }
        if (pathSegments.size() < 3) {
            return null;
        }
        int userId;
        try {
            userId = Integer.parseInt(pathSegments.get(0));
        } catch (Exception exception) {
            return null;
        }
        String str = pathSegments.get(1);
        // Sandbox plugin providers are tried first. Only if none matches is the host's real
        // PackageManager asked, and its answer is kept only when that package is a plugin package
        // for the same user.
        ProviderInfo target = packageManager.resolvePluginContentProvider(userId, null, str, 0);
        if (target == null) {
            target = getContext().getPackageManager().resolveContentProvider(str, 0);
            if (target != null) {
                if (!packageManager.isPluginPackage(userId, target.packageName)) {
                    target = null;
                }
            }
        }
        if (target == null) {
            return null;
        }
        try {
            // The wrapped uri follows the authority segment of the proxy uri
            String uriString = uri.toString();
            Uri parse = Uri.parse(uriString.substring((uriString.indexOf(pathSegments.get(1), 1) + pathSegments.get(1).length()) + 1));
            return new ProviderTarget(userId, target, parse);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If either manager is missing, both are fetched again, which keeps packageManager paired with
     * the current activityManager.
     */
    private void initManagerIfNeed() {
        if (this.activityManager == null || this.packageManager == null) {
            this.activityManager = AltActivityManager.getInstance(getContext());
            this.packageManager = this.activityManager.getPackageManager();
        }
    }

    /**
     * Every forwarding override follows this pattern: decode, connect, then call the client with
     * the inner URI. The result is 0 when decoding fails, no client is available or the remote
     * call throws.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValuesArr) {
        int i = 0;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                i = contentProviderClient != null ? contentProviderClient.bulkInsert(decodeWrappedUri.uri, contentValuesArr) : 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * The result is the target provider's canonical form of the inner URI. It is not re-wrapped,
     * so it names the target authority rather than this proxy.
     */
    @Override
    @TargetApi(19)
    @Nullable
    public Uri canonicalize(Uri uri) {
        Uri uri2 = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                uri2 = contentProviderClient != null ? contentProviderClient.canonicalize(decodeWrappedUri.uri) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return uri2;
    }

    /**
     * Returns the target's deleted row count, or 0 on any failure along the path.
     */
    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        int i = 0;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                i = contentProviderClient != null ? contentProviderClient.delete(decodeWrappedUri.uri, str, strArr) : 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Returns the target provider's stream types for the inner URI, or null on any failure along
     * the path.
     */
    @Override
    @Nullable
    public String[] getStreamTypes(Uri uri, String str) {
        String[] strArr = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                strArr = contentProviderClient != null ? contentProviderClient.getStreamTypes(decodeWrappedUri.uri, str) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return strArr;
    }

    /**
     * Returns the target provider's MIME type for the inner URI, or null when it cannot be
     * reached.
     */
    @Override
    @Nullable
    public String getType(Uri uri) {
        String str = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                str = contentProviderClient != null ? contentProviderClient.getType(decodeWrappedUri.uri) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Returns the target provider's new-row URI unwrapped, or null on any failure along the path.
     */
    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri uri2 = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                uri2 = contentProviderClient != null ? contentProviderClient.insert(decodeWrappedUri.uri, contentValues) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return uri2;
    }

    /**
     * No setup happens here; the managers are fetched on the first forwarded request through
     * initManagerIfNeed.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Passes the mode string unchanged; a FileNotFoundException from the target propagates to the
     * caller.
     */
    @Override
    @Nullable
    public AssetFileDescriptor openAssetFile(Uri uri, String str) throws FileNotFoundException {
        AssetFileDescriptor assetFileDescriptor = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                assetFileDescriptor = contentProviderClient != null ? contentProviderClient.openAssetFile(decodeWrappedUri.uri, str) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return assetFileDescriptor;
    }

    /**
     * The CancellationSignal goes to the target unchanged, so cancelling the caller's request
     * reaches the sandboxed provider.
     */
    @Override
    @TargetApi(19)
    @Nullable
    public AssetFileDescriptor openAssetFile(Uri uri, String str, CancellationSignal cancellationSignal) throws FileNotFoundException {
        AssetFileDescriptor assetFileDescriptor = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                assetFileDescriptor = contentProviderClient != null ? contentProviderClient.openAssetFile(decodeWrappedUri.uri, str, cancellationSignal) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return assetFileDescriptor;
    }

    /**
     * Returns the target's descriptor directly; this proxy does not copy or pipe the data.
     */
    @Override
    @Nullable
    public ParcelFileDescriptor openFile(Uri uri, String str) throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                parcelFileDescriptor = contentProviderClient != null ? contentProviderClient.openFile(decodeWrappedUri.uri, str) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return parcelFileDescriptor;
    }

    /**
     * The cancellable variant of openFile, with the same null result on failure.
     */
    @Override
    @TargetApi(19)
    @Nullable
    public ParcelFileDescriptor openFile(Uri uri, String str, CancellationSignal cancellationSignal) throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                parcelFileDescriptor = contentProviderClient != null ? contentProviderClient.openFile(decodeWrappedUri.uri, str, cancellationSignal) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return parcelFileDescriptor;
    }

    /**
     * Unlike the other overrides, this one only delegates to the base class and reaches no
     * sandboxed provider.
     */
    @Override
    @NonNull
    public <T> ParcelFileDescriptor openPipeHelper(Uri uri, String str, Bundle bundle, T t, PipeDataWriter<T> pipeDataWriter) throws FileNotFoundException {
        return super.openPipeHelper(uri, str, bundle, t, pipeDataWriter);
    }

    /**
     * Forwards to the client's openTypedAssetFileDescriptor, passing the MIME filter and options
     * bundle as given.
     */
    @Override
    @Nullable
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String str, Bundle bundle) throws FileNotFoundException {
        AssetFileDescriptor assetFileDescriptor = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                assetFileDescriptor = contentProviderClient != null ? contentProviderClient.openTypedAssetFileDescriptor(decodeWrappedUri.uri, str, bundle) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return assetFileDescriptor;
    }

    /**
     * Same as the three-argument variant, with the CancellationSignal forwarded.
     */
    @Override
    @TargetApi(19)
    @Nullable
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String str, Bundle bundle, CancellationSignal cancellationSignal) throws FileNotFoundException {
        AssetFileDescriptor assetFileDescriptor = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                assetFileDescriptor = contentProviderClient != null ? contentProviderClient.openTypedAssetFileDescriptor(decodeWrappedUri.uri, str, bundle, cancellationSignal) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return assetFileDescriptor;
    }

    /**
     * The cursor comes straight from the target provider, so the caller must close it as with any
     * query.
     */
    @Override
    @Nullable
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        Cursor cursor = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                cursor = contentProviderClient != null ? contentProviderClient.query(decodeWrappedUri.uri, strArr, str, strArr2, str2) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Cancellable query; apart from the CancellationSignal it behaves like the five-argument
     * overload.
     */
    @Override
    @TargetApi(16)
    @Nullable
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2, CancellationSignal cancellationSignal) {
        Cursor cursor = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                cursor = contentProviderClient != null ? contentProviderClient.query(decodeWrappedUri.uri, strArr, str, strArr2, str2, cancellationSignal) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Like canonicalize, this returns the target's URI without wrapping it back into the proxy
     * form.
     */
    @Override
    @TargetApi(19)
    @Nullable
    public Uri uncanonicalize(Uri uri) {
        Uri uri2 = null;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                uri2 = contentProviderClient != null ? contentProviderClient.uncanonicalize(decodeWrappedUri.uri) : null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return uri2;
    }

    /**
     * Returns the target's updated row count, or 0 when decoding, connecting or the remote call
     * fails.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        int i = 0;
        ProviderTarget decodeWrappedUri = decodeWrappedUri(uri);
        if (decodeWrappedUri != null) {
            ContentProviderClient contentProviderClient = getContentProviderClient(decodeWrappedUri);
            try {
                i = contentProviderClient != null ? contentProviderClient.update(decodeWrappedUri.uri, contentValues, str, strArr) : 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Holds the result of decodeWrappedUri: the user id parsed from the first path segment, the
     * resolved provider, and the inner URI that is sent to that provider.
     */
    final static class ProviderTarget {
        public int userId;
        public ProviderInfo providerInfo;
        public Uri uri;

        public ProviderTarget(int userId, ProviderInfo providerInfo, Uri uri) {
            this.userId = userId;
            this.providerInfo = providerInfo;
            this.uri = uri;
        }
    }
}
