/*
 * Acquires content provider clients with short retries and makes provider call() requests, picking
 * the API by platform level. Both acquire methods try once and then up to five more times, so a
 * client that never appears costs about 500 ms of sleeping before null is returned.
 */
package com.melvabex.sandbox.utilities;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

public class ContentProviderCompat {

    private static ContentProviderClient acquireClientByUri(Context context, Uri uri) {
        // From API 16 an unstable client is used, so the death of the provider's process does not
        // take the calling process with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return context.getContentResolver().acquireUnstableContentProviderClient(uri);
        } else {
            return context.getContentResolver().acquireContentProviderClient(uri);
        }
    }

    private static ContentProviderClient acquireClientByAuthority(Context context, String authority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return context.getContentResolver().acquireUnstableContentProviderClient(authority);
        } else {
            return context.getContentResolver().acquireContentProviderClient(authority);
        }

    }

    public static ContentProviderClient acquireContentProviderClient(Context context, Uri uri) {
        ContentProviderClient client = acquireClientByUri(context, uri);
        if (client == null) {
            // Six attempts in all with 100 ms sleeps: a provider ready after 250 ms fails at 0,
            // 100 and 200 ms and is found on the fourth attempt at 300 ms.
            for (int i = 0; i < 5 && client == null; ++i) {
                SystemClock.sleep(100);
                client = acquireClientByUri(context, uri);
            }
        }
        return client;
    }

    public static ContentProviderClient acquireContentProviderClient(Context context, String authority) {
        ContentProviderClient client = acquireClientByAuthority(context, authority);
        if (client == null) {
            for (int i = 0; i < 5 && client == null; ++i) {
                SystemClock.sleep(100);
                client = acquireClientByAuthority(context, authority);
            }
        }
        return client;
    }

    /**
     * On API 17 and later the call goes through an acquired client that is released in finally; a
     * null client or a failing call is printed and yields a null Bundle. Older levels use
     * ContentResolver.call directly.
     */
    public static Bundle call(Context context, Uri uri, String method, String request, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ContentProviderClient client = null;
            Bundle response = null;
            try {
                client = acquireContentProviderClient(context, uri);
                response = client.call(method, request, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (client != null) {
                    client.release();
                }
            }
            return response;
        }
        return context.getContentResolver().call(uri, method, request, bundle);
    }
}
