package com.melvabex.sandbox.s.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageDeleteObserver2;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.melvabex.sandbox.c.client.IAltClient;
import com.melvabex.sandbox.s.packageinstaller.PackageInstallInfo;
import com.melvabex.sandbox.s.parser.AltReceiverInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder contract of the sandbox package manager. The first argument of most calls is the
 * caller's vuid.
 */
public interface IAltPackageManager extends IInterface {

    int getInstalledPackages(int vuid, int version, AltParceledListSlice packages) throws RemoteException;

    IntentFilter checkForProtectedActions(int vuid, IntentFilter filter) throws RemoteException;

    int checkPermission(int vuid, String permName, String packageName) throws RemoteException;

    int clearApplicationUserData(int vuid, String packageName) throws RemoteException;

    int deleteApplicationCacheFiles(int vuid, String packageName) throws RemoteException;

    void deletePackage(int vuid, String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) throws RemoteException;

    List<PermissionGroupInfo> getAllPluginPermissionGroups(int vuid, IAltClient client) throws RemoteException;

    ApplicationInfo getApplicationInfoFromSystem(String packageName) throws RemoteException;

    AltDexOverride[] getDexOverrides() throws RemoteException;

    void getPackageSizeInfo(int vuid, String packageName, IPackageStatsObserver observer) throws RemoteException;

    ActivityInfo getPluginActivityInfo(int vuid, IAltClient client, ComponentName componentName, int flags) throws RemoteException;

    ApplicationInfo getPluginApplicationInfo(int vuid, IAltClient client, String packageName, int flags) throws RemoteException;

    List<ApplicationInfo> getPluginInstalledApplications(int vuid, IAltClient client, int flags) throws RemoteException;

    List<PackageInfo> getPluginInstalledPackages(int vuid, IAltClient client, int flags) throws RemoteException;

    PackageInfo getPluginPackageInfo(int vuid, IAltClient client, String packageName, int flags) throws RemoteException;

    List<PackageInfo> getPluginPackagesHoldingPermissions(int vuid, IAltClient client, String[] permissions, int flags) throws RemoteException;

    PermissionGroupInfo getPluginPermissionGroupInfo(int vuid, IAltClient client, String name) throws RemoteException;

    PermissionInfo getPluginPermissionInfo(int vuid, IAltClient client, String name) throws RemoteException;

    ProviderInfo getPluginProviderInfo(int vuid, IAltClient client, ComponentName componentName, int flags) throws RemoteException;

    ActivityInfo getPluginReceiverInfo(int vuid, IAltClient client, ComponentName componentName, int flags) throws RemoteException;

    ServiceInfo getPluginServiceInfo(int vuid, IAltClient client, ComponentName componentName, int flags) throws RemoteException;

    boolean hasSameShareUid(String pkg1, String pkg2) throws RemoteException;

    void installPackageFromPm(PackageInstallInfo info) throws RemoteException;

    boolean pluginHasSharedUid(int vuid, String packageName) throws RemoteException;

    List<ProviderInfo> queryPluginContentProviders(int vuid, IAltClient client, String processName, int flags) throws RemoteException;

    List<ResolveInfo> queryPluginIntentActivities(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) throws RemoteException;

    List<ResolveInfo> queryPluginIntentProviders(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) throws RemoteException;

    List<ResolveInfo> queryPluginIntentReceivers(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) throws RemoteException;

    List<ResolveInfo> queryPluginIntentServices(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) throws RemoteException;

    List<PermissionInfo> queryPluginPermissionsByGroup(int vuid, IAltClient client, String group) throws RemoteException;

    List<AltReceiverInfoCache> queryStaticReceivers(int vuid, String action) throws RemoteException;

    ProviderInfo resolvePluginContentProvider(int vuid, IAltClient client, String authority, int flags) throws RemoteException;

    void setComponentEnabledSetting(int vuid, ComponentName componentName, int newState, int flags) throws RemoteException;

    abstract class Stub extends Binder implements IAltPackageManager {
        private static final String DESCRIPTOR = "com.melvabex.sandbox.s.service.IAltPackageManager";

        static final int TRANSACTION_getInstalledPackages = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_checkForProtectedActions = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_checkPermission = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_clearApplicationUserData = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_deleteApplicationCacheFiles = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_deletePackage = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getAllPluginPermissionGroups = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getApplicationInfoFromSystem = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getDexOverrides = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getPackageSizeInfo = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getPluginActivityInfo = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getPluginApplicationInfo = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getPluginInstalledApplications = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getPluginInstalledPackages = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getPluginPackageInfo = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getPluginPackagesHoldingPermissions = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getPluginPermissionGroupInfo = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getPluginPermissionInfo = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getPluginProviderInfo = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getPluginReceiverInfo = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getPluginServiceInfo = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_hasSameShareUid = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_installPackageFromPm = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_pluginHasSharedUid = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_queryPluginContentProviders = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_queryPluginIntentActivities = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_queryPluginIntentProviders = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_queryPluginIntentReceivers = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_queryPluginIntentServices = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_queryPluginPermissionsByGroup = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_queryStaticReceivers = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_resolvePluginContentProvider = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_setComponentEnabledSetting = IBinder.FIRST_CALL_TRANSACTION + 32;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives the local object, so calls skip parceling; any other
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IAltPackageManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAltPackageManager) {
                return (IAltPackageManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads the arguments in the order the Proxy method of the same name writes
         * them (Java evaluates call arguments left to right) and writes the result it reads.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_getInstalledPackages || code > TRANSACTION_setComponentEnabledSetting) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getInstalledPackages: {
                    AltParceledListSlice _packages = new AltParceledListSlice(new ArrayList());
                    int _result = getInstalledPackages(data.readInt(), data.readInt(), _packages);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    _packages.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_checkForProtectedActions: {
                    IntentFilter _result = checkForProtectedActions(data.readInt(),
                            data.readTypedObject(IntentFilter.CREATOR));
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_checkPermission: {
                    int _result = checkPermission(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_clearApplicationUserData: {
                    int _result = clearApplicationUserData(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_deleteApplicationCacheFiles: {
                    int _result = deleteApplicationCacheFiles(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_deletePackage: {
                    deletePackage(data.readInt(),
                            data.readString(),
                            IPackageDeleteObserver.Stub.asInterface(data.readStrongBinder()),
                            IPackageDeleteObserver2.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAllPluginPermissionGroups: {
                    List<PermissionGroupInfo> _result = getAllPluginPermissionGroups(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getApplicationInfoFromSystem: {
                    ApplicationInfo _result = getApplicationInfoFromSystem(data.readString());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getDexOverrides: {
                    AltDexOverride[] _result = getDexOverrides();
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getPackageSizeInfo: {
                    getPackageSizeInfo(data.readInt(),
                            data.readString(),
                            IPackageStatsObserver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPluginActivityInfo: {
                    ActivityInfo _result = getPluginActivityInfo(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(ComponentName.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getPluginApplicationInfo: {
                    ApplicationInfo _result = getPluginApplicationInfo(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getPluginInstalledApplications: {
                    List<ApplicationInfo> _result = getPluginInstalledApplications(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getPluginInstalledPackages: {
                    List<PackageInfo> _result = getPluginInstalledPackages(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getPluginPackageInfo: {
                    PackageInfo _result = getPluginPackageInfo(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getPluginPackagesHoldingPermissions: {
                    List<PackageInfo> _result = getPluginPackagesHoldingPermissions(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.createStringArray(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getPluginPermissionGroupInfo: {
                    PermissionGroupInfo _result = getPluginPermissionGroupInfo(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readString());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getPluginPermissionInfo: {
                    PermissionInfo _result = getPluginPermissionInfo(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readString());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getPluginProviderInfo: {
                    ProviderInfo _result = getPluginProviderInfo(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(ComponentName.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getPluginReceiverInfo: {
                    ActivityInfo _result = getPluginReceiverInfo(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(ComponentName.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getPluginServiceInfo: {
                    ServiceInfo _result = getPluginServiceInfo(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(ComponentName.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_hasSameShareUid: {
                    boolean _result = hasSameShareUid(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_installPackageFromPm: {
                    installPackageFromPm(data.readTypedObject(PackageInstallInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pluginHasSharedUid: {
                    boolean _result = pluginHasSharedUid(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_queryPluginContentProviders: {
                    List<ProviderInfo> _result = queryPluginContentProviders(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryPluginIntentActivities: {
                    List<ResolveInfo> _result = queryPluginIntentActivities(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(Intent.CREATOR),
                            data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryPluginIntentProviders: {
                    List<ResolveInfo> _result = queryPluginIntentProviders(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(Intent.CREATOR),
                            data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryPluginIntentReceivers: {
                    List<ResolveInfo> _result = queryPluginIntentReceivers(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(Intent.CREATOR),
                            data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryPluginIntentServices: {
                    List<ResolveInfo> _result = queryPluginIntentServices(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(Intent.CREATOR),
                            data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryPluginPermissionsByGroup: {
                    List<PermissionInfo> _result = queryPluginPermissionsByGroup(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryStaticReceivers: {
                    List<AltReceiverInfoCache> _result = queryStaticReceivers(data.readInt(),
                            data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_resolvePluginContentProvider: {
                    ProviderInfo _result = resolvePluginContentProvider(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setComponentEnabledSetting: {
                    setComponentEnabledSetting(data.readInt(),
                            data.readTypedObject(ComponentName.CREATOR),
                            data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IAltPackageManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getInstalledPackages(int vuid, int version, AltParceledListSlice packages) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeInt(version);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getInstalledPackages, _data);
                try {
                    int _result = _reply.readInt();
                    packages.readFromParcel(_reply);
                    return _result;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public IntentFilter checkForProtectedActions(int vuid, IntentFilter filter) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(filter, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_checkForProtectedActions, _data);
                try {
                    return _reply.readTypedObject(IntentFilter.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int checkPermission(int vuid, String permName, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(permName);
                _data.writeString(packageName);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_checkPermission, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int clearApplicationUserData(int vuid, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(packageName);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_clearApplicationUserData, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int deleteApplicationCacheFiles(int vuid, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(packageName);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_deleteApplicationCacheFiles, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void deletePackage(int vuid, String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(packageName);
                _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                _data.writeStrongBinder(observer2 != null ? observer2.asBinder() : null);
                BinderCall.transact(remote, TRANSACTION_deletePackage, _data).recycle();
            }

            @Override
            public List<PermissionGroupInfo> getAllPluginPermissionGroups(int vuid, IAltClient client) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getAllPluginPermissionGroups, _data);
                try {
                    return _reply.createTypedArrayList(PermissionGroupInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public ApplicationInfo getApplicationInfoFromSystem(String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeString(packageName);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getApplicationInfoFromSystem, _data);
                try {
                    return _reply.readTypedObject(ApplicationInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltDexOverride[] getDexOverrides() throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getDexOverrides, _data);
                try {
                    return _reply.createTypedArray(AltDexOverride.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void getPackageSizeInfo(int vuid, String packageName, IPackageStatsObserver observer) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(packageName);
                _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                BinderCall.transact(remote, TRANSACTION_getPackageSizeInfo, _data).recycle();
            }

            @Override
            public ActivityInfo getPluginActivityInfo(int vuid, IAltClient client, ComponentName componentName, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeTypedObject(componentName, 0);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPluginActivityInfo, _data);
                try {
                    return _reply.readTypedObject(ActivityInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public ApplicationInfo getPluginApplicationInfo(int vuid, IAltClient client, String packageName, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeString(packageName);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPluginApplicationInfo, _data);
                try {
                    return _reply.readTypedObject(ApplicationInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<ApplicationInfo> getPluginInstalledApplications(int vuid, IAltClient client, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPluginInstalledApplications, _data);
                try {
                    return _reply.createTypedArrayList(ApplicationInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<PackageInfo> getPluginInstalledPackages(int vuid, IAltClient client, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPluginInstalledPackages, _data);
                try {
                    return _reply.createTypedArrayList(PackageInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public PackageInfo getPluginPackageInfo(int vuid, IAltClient client, String packageName, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeString(packageName);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPluginPackageInfo, _data);
                try {
                    return _reply.readTypedObject(PackageInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<PackageInfo> getPluginPackagesHoldingPermissions(int vuid, IAltClient client, String[] permissions, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeStringArray(permissions);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPluginPackagesHoldingPermissions, _data);
                try {
                    return _reply.createTypedArrayList(PackageInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public PermissionGroupInfo getPluginPermissionGroupInfo(int vuid, IAltClient client, String name) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeString(name);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPluginPermissionGroupInfo, _data);
                try {
                    return _reply.readTypedObject(PermissionGroupInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public PermissionInfo getPluginPermissionInfo(int vuid, IAltClient client, String name) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeString(name);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPluginPermissionInfo, _data);
                try {
                    return _reply.readTypedObject(PermissionInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public ProviderInfo getPluginProviderInfo(int vuid, IAltClient client, ComponentName componentName, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeTypedObject(componentName, 0);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPluginProviderInfo, _data);
                try {
                    return _reply.readTypedObject(ProviderInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public ActivityInfo getPluginReceiverInfo(int vuid, IAltClient client, ComponentName componentName, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeTypedObject(componentName, 0);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPluginReceiverInfo, _data);
                try {
                    return _reply.readTypedObject(ActivityInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public ServiceInfo getPluginServiceInfo(int vuid, IAltClient client, ComponentName componentName, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeTypedObject(componentName, 0);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPluginServiceInfo, _data);
                try {
                    return _reply.readTypedObject(ServiceInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public boolean hasSameShareUid(String pkg1, String pkg2) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeString(pkg1);
                _data.writeString(pkg2);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_hasSameShareUid, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void installPackageFromPm(PackageInstallInfo info) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeTypedObject(info, 0);
                BinderCall.transact(remote, TRANSACTION_installPackageFromPm, _data).recycle();
            }

            @Override
            public boolean pluginHasSharedUid(int vuid, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(packageName);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_pluginHasSharedUid, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<ProviderInfo> queryPluginContentProviders(int vuid, IAltClient client, String processName, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeString(processName);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_queryPluginContentProviders, _data);
                try {
                    return _reply.createTypedArrayList(ProviderInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<ResolveInfo> queryPluginIntentActivities(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeTypedObject(intent, 0);
                _data.writeString(resolvedType);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_queryPluginIntentActivities, _data);
                try {
                    return _reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<ResolveInfo> queryPluginIntentProviders(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeTypedObject(intent, 0);
                _data.writeString(resolvedType);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_queryPluginIntentProviders, _data);
                try {
                    return _reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<ResolveInfo> queryPluginIntentReceivers(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeTypedObject(intent, 0);
                _data.writeString(resolvedType);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_queryPluginIntentReceivers, _data);
                try {
                    return _reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<ResolveInfo> queryPluginIntentServices(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeTypedObject(intent, 0);
                _data.writeString(resolvedType);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_queryPluginIntentServices, _data);
                try {
                    return _reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<PermissionInfo> queryPluginPermissionsByGroup(int vuid, IAltClient client, String group) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeString(group);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_queryPluginPermissionsByGroup, _data);
                try {
                    return _reply.createTypedArrayList(PermissionInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<AltReceiverInfoCache> queryStaticReceivers(int vuid, String action) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(action);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_queryStaticReceivers, _data);
                try {
                    return _reply.createTypedArrayList(AltReceiverInfoCache.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public ProviderInfo resolvePluginContentProvider(int vuid, IAltClient client, String authority, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeString(authority);
                _data.writeInt(flags);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_resolvePluginContentProvider, _data);
                try {
                    return _reply.readTypedObject(ProviderInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void setComponentEnabledSetting(int vuid, ComponentName componentName, int newState, int flags) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(componentName, 0);
                _data.writeInt(newState);
                _data.writeInt(flags);
                BinderCall.transact(remote, TRANSACTION_setComponentEnabledSetting, _data).recycle();
            }
        }
    }
}
