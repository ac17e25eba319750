/*
 * Builds the storage service hook. It turns the raw binder into an IStorageManager interface
 * through the reflective Stub.asInterface wrapper and hands that, with the context, to MountHook.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.os.storage.IStorageManager;

final class StorageServiceFactory implements HookFactories.ServiceFactory {

    @Override
    public final ServiceHookHandler createHook(Context context, IBinder binder) {
        return new MountHook(context, IStorageManager.Stub.asInterface.invoke(binder));
    }
}
