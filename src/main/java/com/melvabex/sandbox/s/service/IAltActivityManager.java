package com.melvabex.sandbox.s.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.melvabex.sandbox.c.client.IAltClient;

import java.util.List;

/**
 * Binder contract of the sandbox activity manager (server AltActivityManager) as seen from the
 * client processes.
 */
public interface IAltActivityManager extends IInterface {

    void addServiceConnection(int vuid, IAltClient caller, IBinder conn, int vpid, ComponentName service) throws RemoteException;

    void broadcastToSystem(Intent intent, String requiredPermission, boolean serialized, boolean sticky) throws RemoteException;

    boolean canReceiveBroadcast(int userId, Intent intent) throws RemoteException;

    int cancelJob(int userId, String packageName, int jobId) throws RemoteException;

    void cancelJobs(int userId, String packageName) throws RemoteException;

    int checkPermission(int userId, String perm, int pid, int uid) throws RemoteException;

    AltNotificationRecord clearNotification(int userId, String packageName, int vpid, String tag) throws RemoteException;

    void clearNotifications(int userId, String packageName) throws RemoteException;

    void clearPendingIntentCache(IBinder binder) throws RemoteException;

    PendingIntent createNotificationProxyIntent(int vuid, String packageName, int vpid, String tag, PendingIntent intent) throws RemoteException;

    void finishBroadcast(int userId, IAltClient client, PendingResultInfo resultInfo) throws RemoteException;

    int forceStopPackage(int userId, String packageName) throws RemoteException;

    int getActivityThemeId(int vuid, IBinder token, int vpid, boolean isRequire) throws RemoteException;

    List<JobInfo> getAllPendingJobs(int userId, String packageName) throws RemoteException;

    IBinder getContentProvider(int vuid, ProviderInfo providerInfo) throws RemoteException;

    ComponentName getForegroundApp(int userId) throws RemoteException;

    PendingIntent getHiddenForegroundServiceIntent(int vuid) throws RemoteException;

    AltNotificationRecord getNotification(int userId, String packageName, int vpid, String tag, Notification notification, ComponentName target, IBinder target2) throws RemoteException;

    int getNotificationIconOverride(String tag) throws RemoteException;

    String getPendingIntentCreator(IBinder binder) throws RemoteException;

    int getPendingIntentType(IBinder binder) throws RemoteException;

    JobInfo getPendingJob(int userId, String packageName, int jobId) throws RemoteException;

    String[] getPidPackages(int pid) throws RemoteException;

    int getProcessVPid(int vuid, String initPackage, String processName, boolean createWhenNotExist, String reason) throws RemoteException;

    AltNotificationRecord getRealNotificationInfo(int userId, String packageName, String tag) throws RemoteException;

    AltParceledListSlice getRecentTasks(int maxNum, int flags, int userId) throws RemoteException;

    AltParceledListSlice getRunningAppProcesss(int userId) throws RemoteException;

    AltParceledListSlice getRunningServices(int vuid, int maxNum) throws RemoteException;

    AltParceledListSlice getRunningTaskForActivity(int vuid, IBinder token) throws RemoteException;

    AltParceledListSlice getRunningTasks(int maxNum, int vuid) throws RemoteException;

    int getServiceSerial(int vuid, String initPackage, String processName, String className) throws RemoteException;

    String getSettingsProviderValue(int vuid, int isFromSystem, String keyName) throws RemoteException;

    int getShortCutBorderId() throws RemoteException;

    void notifyDownLoadRemoved(long[] ids) throws RemoteException;

    void notifyDownLoadStarted(int vuid, long id, String uri, String storePath) throws RemoteException;

    void notifyServiceStopForeground(int userId, ComponentName component, boolean removeNotification) throws RemoteException;

    void onActivityCreate(int vuid, IAltClient client, IBinder intentSender, ComponentName proxyComponent, int vpid, int intentFlags, String initPackage, String processName, int theme, Intent intent, int taskId, int resultTo) throws RemoteException;

    void onActivityDestroy(IBinder token) throws RemoteException;

    void onActivityFinish(IBinder token) throws RemoteException;

    void onActivityPause(int vuid, IAltClient client, ComponentName componentName) throws RemoteException;

    void onActivityResume(int vuid, IAltClient client, ComponentName componentName) throws RemoteException;

    void onFirstActivityCreate(int vuid) throws RemoteException;

    void onLastActivityFinish(IBinder token, String packageName) throws RemoteException;

    void putSettingsProviderValue(int vuid, int isFromSystem, String keyName, String keyValue) throws RemoteException;

    void registerBroadcastReceiver(int vuid, IAltClient client, IBinder token, IntentFilter filter) throws RemoteException;

    void removeServiceConnection(int vuid, IAltClient client, IBinder conn) throws RemoteException;

    void reportAppCrash(int vpid, String initPackage, String processName, int pid) throws RemoteException;

    void reportAppSystemExit(int vuid, int vpid, String initPackage) throws RemoteException;

    void reportBadgerPackage(int vuid, String packageName, String className, int count) throws RemoteException;

    void reportFirstActivity(int vuid, int callingPid, String packageName, String targetPackage) throws RemoteException;

    int scheduleJob(int userId, String packageName, int jobId, String providerName, PersistableBundle extras) throws RemoteException;

    void setPendingIntentCache(IBinder binder, String creator, int type) throws RemoteException;

    Intent[] startActivities(int vuid, IAltClient caller, IBinder callerPkg, Intent[] intent, ActivityInfo[] info, Bundle options) throws RemoteException;

    Intent startActivity(int vuid, IAltClient caller, IBinder token, Intent intent, ActivityInfo info, Bundle options, int resultTo) throws RemoteException;

    void startHiddenForegroundService(int userId) throws RemoteException;

    void startHiddenForegroundServiceForNMR1(ComponentName componentName, int userId) throws RemoteException;

    void stopHiddenForegroundServiceForNMR1(int vuid) throws RemoteException;

    boolean stopService(int vuid, String initPackage, ComponentName component, int vpid) throws RemoteException;

    int stopUser(int userId) throws RemoteException;

    void unregisterBroadcastReceiver(int vuid, IAltClient client, IBinder binder) throws RemoteException;

    abstract class Stub extends Binder implements IAltActivityManager {
        private static final String DESCRIPTOR = "com.melvabex.sandbox.s.service.IAltActivityManager";

        static final int TRANSACTION_addServiceConnection = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_broadcastToSystem = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_canReceiveBroadcast = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancelJob = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_cancelJobs = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_checkPermission = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_clearNotification = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_clearNotifications = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_clearPendingIntentCache = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_createNotificationProxyIntent = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_finishBroadcast = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_forceStopPackage = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getActivityThemeId = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getAllPendingJobs = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getContentProvider = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getForegroundApp = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getHiddenForegroundServiceIntent = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getNotification = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getNotificationIconOverride = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getPendingIntentCreator = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getPendingIntentType = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getPendingJob = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getPidPackages = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getProcessVPid = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_getRealNotificationInfo = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getRecentTasks = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_getRunningAppProcesss = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getRunningServices = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getRunningTaskForActivity = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getRunningTasks = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_getServiceSerial = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_getSettingsProviderValue = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_getShortCutBorderId = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_notifyDownLoadRemoved = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_notifyDownLoadStarted = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_notifyServiceStopForeground = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_onActivityCreate = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_onActivityDestroy = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_onActivityFinish = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_onActivityPause = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_onActivityResume = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_onFirstActivityCreate = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_onLastActivityFinish = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_putSettingsProviderValue = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_registerBroadcastReceiver = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_removeServiceConnection = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_reportAppCrash = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_reportAppSystemExit = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_reportBadgerPackage = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_reportFirstActivity = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_scheduleJob = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_setPendingIntentCache = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_startActivities = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_startHiddenForegroundService = IBinder.FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_startHiddenForegroundServiceForNMR1 = IBinder.FIRST_CALL_TRANSACTION + 55;
        static final int TRANSACTION_stopHiddenForegroundServiceForNMR1 = IBinder.FIRST_CALL_TRANSACTION + 56;
        static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION + 57;
        static final int TRANSACTION_stopUser = IBinder.FIRST_CALL_TRANSACTION + 58;
        static final int TRANSACTION_unregisterBroadcastReceiver = IBinder.FIRST_CALL_TRANSACTION + 59;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives the local object, so calls skip parceling; any other
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IAltActivityManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAltActivityManager) {
                return (IAltActivityManager) local;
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
            if (code < TRANSACTION_addServiceConnection || code > TRANSACTION_unregisterBroadcastReceiver) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_addServiceConnection: {
                    addServiceConnection(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readStrongBinder(),
                            data.readInt(),
                            data.readTypedObject(ComponentName.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_broadcastToSystem: {
                    broadcastToSystem(data.readTypedObject(Intent.CREATOR),
                            data.readString(),
                            data.readInt() != 0,
                            data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_canReceiveBroadcast: {
                    boolean _result = canReceiveBroadcast(data.readInt(),
                            data.readTypedObject(Intent.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancelJob: {
                    int _result = cancelJob(data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelJobs: {
                    cancelJobs(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkPermission: {
                    int _result = checkPermission(data.readInt(),
                            data.readString(),
                            data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_clearNotification: {
                    AltNotificationRecord _result = clearNotification(data.readInt(),
                            data.readString(),
                            data.readInt(),
                            data.readString());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_clearNotifications: {
                    clearNotifications(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearPendingIntentCache: {
                    clearPendingIntentCache(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createNotificationProxyIntent: {
                    PendingIntent _result = createNotificationProxyIntent(data.readInt(),
                            data.readString(),
                            data.readInt(),
                            data.readString(),
                            data.readTypedObject(PendingIntent.CREATOR));
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_finishBroadcast: {
                    finishBroadcast(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(PendingResultInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_forceStopPackage: {
                    int _result = forceStopPackage(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getActivityThemeId: {
                    int _result = getActivityThemeId(data.readInt(),
                            data.readStrongBinder(),
                            data.readInt(),
                            data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getAllPendingJobs: {
                    List<JobInfo> _result = getAllPendingJobs(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getContentProvider: {
                    IBinder _result = getContentProvider(data.readInt(),
                            data.readTypedObject(ProviderInfo.CREATOR));
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                case TRANSACTION_getForegroundApp: {
                    ComponentName _result = getForegroundApp(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getHiddenForegroundServiceIntent: {
                    PendingIntent _result = getHiddenForegroundServiceIntent(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getNotification: {
                    AltNotificationRecord _result = getNotification(data.readInt(),
                            data.readString(),
                            data.readInt(),
                            data.readString(),
                            data.readTypedObject(Notification.CREATOR),
                            data.readTypedObject(ComponentName.CREATOR),
                            data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getNotificationIconOverride: {
                    int _result = getNotificationIconOverride(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPendingIntentCreator: {
                    String _result = getPendingIntentCreator(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPendingIntentType: {
                    int _result = getPendingIntentType(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPendingJob: {
                    JobInfo _result = getPendingJob(data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getPidPackages: {
                    String[] _result = getPidPackages(data.readInt());
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_getProcessVPid: {
                    int _result = getProcessVPid(data.readInt(),
                            data.readString(),
                            data.readString(),
                            data.readInt() != 0,
                            data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getRealNotificationInfo: {
                    AltNotificationRecord _result = getRealNotificationInfo(data.readInt(),
                            data.readString(),
                            data.readString());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getRecentTasks: {
                    AltParceledListSlice _result = getRecentTasks(data.readInt(),
                            data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getRunningAppProcesss: {
                    AltParceledListSlice _result = getRunningAppProcesss(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getRunningServices: {
                    AltParceledListSlice _result = getRunningServices(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getRunningTaskForActivity: {
                    AltParceledListSlice _result = getRunningTaskForActivity(data.readInt(),
                            data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getRunningTasks: {
                    AltParceledListSlice _result = getRunningTasks(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getServiceSerial: {
                    int _result = getServiceSerial(data.readInt(),
                            data.readString(),
                            data.readString(),
                            data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getSettingsProviderValue: {
                    String _result = getSettingsProviderValue(data.readInt(),
                            data.readInt(),
                            data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getShortCutBorderId: {
                    int _result = getShortCutBorderId();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_notifyDownLoadRemoved: {
                    notifyDownLoadRemoved(data.createLongArray());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyDownLoadStarted: {
                    notifyDownLoadStarted(data.readInt(),
                            data.readLong(),
                            data.readString(),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyServiceStopForeground: {
                    notifyServiceStopForeground(data.readInt(),
                            data.readTypedObject(ComponentName.CREATOR),
                            data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityCreate: {
                    onActivityCreate(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readStrongBinder(),
                            data.readTypedObject(ComponentName.CREATOR),
                            data.readInt(),
                            data.readInt(),
                            data.readString(),
                            data.readString(),
                            data.readInt(),
                            data.readTypedObject(Intent.CREATOR),
                            data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityDestroy: {
                    onActivityDestroy(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityFinish: {
                    onActivityFinish(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityPause: {
                    onActivityPause(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(ComponentName.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityResume: {
                    onActivityResume(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(ComponentName.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFirstActivityCreate: {
                    onFirstActivityCreate(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLastActivityFinish: {
                    onLastActivityFinish(data.readStrongBinder(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_putSettingsProviderValue: {
                    putSettingsProviderValue(data.readInt(),
                            data.readInt(),
                            data.readString(),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerBroadcastReceiver: {
                    registerBroadcastReceiver(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readStrongBinder(),
                            data.readTypedObject(IntentFilter.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeServiceConnection: {
                    removeServiceConnection(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportAppCrash: {
                    reportAppCrash(data.readInt(), data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportAppSystemExit: {
                    reportAppSystemExit(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportBadgerPackage: {
                    reportBadgerPackage(data.readInt(), data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportFirstActivity: {
                    reportFirstActivity(data.readInt(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_scheduleJob: {
                    int _result = scheduleJob(data.readInt(),
                            data.readString(),
                            data.readInt(),
                            data.readString(),
                            data.readTypedObject(PersistableBundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setPendingIntentCache: {
                    setPendingIntentCache(data.readStrongBinder(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startActivities: {
                    Intent[] _result = startActivities(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readStrongBinder(),
                            data.createTypedArray(Intent.CREATOR),
                            data.createTypedArray(ActivityInfo.CREATOR),
                            data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_startActivity: {
                    Intent _result = startActivity(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readStrongBinder(),
                            data.readTypedObject(Intent.CREATOR),
                            data.readTypedObject(ActivityInfo.CREATOR),
                            data.readTypedObject(Bundle.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_startHiddenForegroundService: {
                    startHiddenForegroundService(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startHiddenForegroundServiceForNMR1: {
                    startHiddenForegroundServiceForNMR1(data.readTypedObject(ComponentName.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopHiddenForegroundServiceForNMR1: {
                    stopHiddenForegroundServiceForNMR1(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopService: {
                    boolean _result = stopService(data.readInt(),
                            data.readString(),
                            data.readTypedObject(ComponentName.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopUser: {
                    int _result = stopUser(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unregisterBroadcastReceiver: {
                    unregisterBroadcastReceiver(data.readInt(),
                            IAltClient.AltClientStub.asInterface(data.readStrongBinder()),
                            data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IAltActivityManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void addServiceConnection(int vuid, IAltClient caller, IBinder conn, int vpid, ComponentName service) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(caller != null ? caller.asBinder() : null);
                _data.writeStrongBinder(conn);
                _data.writeInt(vpid);
                _data.writeTypedObject(service, 0);
                BinderCall.transact(remote, TRANSACTION_addServiceConnection, _data).recycle();
            }

            @Override
            public void broadcastToSystem(Intent intent, String requiredPermission, boolean serialized, boolean sticky) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeTypedObject(intent, 0);
                _data.writeString(requiredPermission);
                _data.writeInt(serialized ? 1 : 0);
                _data.writeInt(sticky ? 1 : 0);
                BinderCall.transact(remote, TRANSACTION_broadcastToSystem, _data).recycle();
            }

            @Override
            public boolean canReceiveBroadcast(int userId, Intent intent) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeTypedObject(intent, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_canReceiveBroadcast, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int cancelJob(int userId, String packageName, int jobId) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(packageName);
                _data.writeInt(jobId);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_cancelJob, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void cancelJobs(int userId, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(packageName);
                BinderCall.transact(remote, TRANSACTION_cancelJobs, _data).recycle();
            }

            @Override
            public int checkPermission(int userId, String perm, int pid, int uid) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(perm);
                _data.writeInt(pid);
                _data.writeInt(uid);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_checkPermission, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltNotificationRecord clearNotification(int userId, String packageName, int vpid, String tag) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(packageName);
                _data.writeInt(vpid);
                _data.writeString(tag);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_clearNotification, _data);
                try {
                    return _reply.readTypedObject(AltNotificationRecord.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void clearNotifications(int userId, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(packageName);
                BinderCall.transact(remote, TRANSACTION_clearNotifications, _data).recycle();
            }

            @Override
            public void clearPendingIntentCache(IBinder binder) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeStrongBinder(binder);
                BinderCall.transact(remote, TRANSACTION_clearPendingIntentCache, _data).recycle();
            }

            @Override
            public PendingIntent createNotificationProxyIntent(int vuid, String packageName, int vpid, String tag, PendingIntent intent) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(packageName);
                _data.writeInt(vpid);
                _data.writeString(tag);
                _data.writeTypedObject(intent, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_createNotificationProxyIntent, _data);
                try {
                    return _reply.readTypedObject(PendingIntent.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void finishBroadcast(int userId, IAltClient client, PendingResultInfo resultInfo) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeTypedObject(resultInfo, 0);
                BinderCall.transact(remote, TRANSACTION_finishBroadcast, _data).recycle();
            }

            @Override
            public int forceStopPackage(int userId, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(packageName);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_forceStopPackage, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getActivityThemeId(int vuid, IBinder token, int vpid, boolean isRequire) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(token);
                _data.writeInt(vpid);
                _data.writeInt(isRequire ? 1 : 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getActivityThemeId, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<JobInfo> getAllPendingJobs(int userId, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(packageName);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getAllPendingJobs, _data);
                try {
                    return _reply.createTypedArrayList(JobInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public IBinder getContentProvider(int vuid, ProviderInfo providerInfo) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(providerInfo, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getContentProvider, _data);
                try {
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public ComponentName getForegroundApp(int userId) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getForegroundApp, _data);
                try {
                    return _reply.readTypedObject(ComponentName.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public PendingIntent getHiddenForegroundServiceIntent(int vuid) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getHiddenForegroundServiceIntent, _data);
                try {
                    return _reply.readTypedObject(PendingIntent.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltNotificationRecord getNotification(int userId, String packageName, int vpid, String tag, Notification notification, ComponentName target, IBinder target2) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(packageName);
                _data.writeInt(vpid);
                _data.writeString(tag);
                _data.writeTypedObject(notification, 0);
                _data.writeTypedObject(target, 0);
                _data.writeStrongBinder(target2);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getNotification, _data);
                try {
                    return _reply.readTypedObject(AltNotificationRecord.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getNotificationIconOverride(String tag) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeString(tag);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getNotificationIconOverride, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String getPendingIntentCreator(IBinder binder) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeStrongBinder(binder);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPendingIntentCreator, _data);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getPendingIntentType(IBinder binder) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeStrongBinder(binder);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPendingIntentType, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public JobInfo getPendingJob(int userId, String packageName, int jobId) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(packageName);
                _data.writeInt(jobId);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPendingJob, _data);
                try {
                    return _reply.readTypedObject(JobInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String[] getPidPackages(int pid) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(pid);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPidPackages, _data);
                try {
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getProcessVPid(int vuid, String initPackage, String processName, boolean createWhenNotExist, String reason) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(initPackage);
                _data.writeString(processName);
                _data.writeInt(createWhenNotExist ? 1 : 0);
                _data.writeString(reason);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getProcessVPid, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltNotificationRecord getRealNotificationInfo(int userId, String packageName, String tag) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(packageName);
                _data.writeString(tag);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getRealNotificationInfo, _data);
                try {
                    return _reply.readTypedObject(AltNotificationRecord.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltParceledListSlice getRecentTasks(int maxNum, int flags, int userId) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(maxNum);
                _data.writeInt(flags);
                _data.writeInt(userId);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getRecentTasks, _data);
                try {
                    return _reply.readTypedObject(AltParceledListSlice.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltParceledListSlice getRunningAppProcesss(int userId) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getRunningAppProcesss, _data);
                try {
                    return _reply.readTypedObject(AltParceledListSlice.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltParceledListSlice getRunningServices(int vuid, int maxNum) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeInt(maxNum);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getRunningServices, _data);
                try {
                    return _reply.readTypedObject(AltParceledListSlice.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltParceledListSlice getRunningTaskForActivity(int vuid, IBinder token) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(token);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getRunningTaskForActivity, _data);
                try {
                    return _reply.readTypedObject(AltParceledListSlice.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltParceledListSlice getRunningTasks(int maxNum, int vuid) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(maxNum);
                _data.writeInt(vuid);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getRunningTasks, _data);
                try {
                    return _reply.readTypedObject(AltParceledListSlice.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getServiceSerial(int vuid, String initPackage, String processName, String className) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(initPackage);
                _data.writeString(processName);
                _data.writeString(className);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getServiceSerial, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String getSettingsProviderValue(int vuid, int isFromSystem, String keyName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeInt(isFromSystem);
                _data.writeString(keyName);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getSettingsProviderValue, _data);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getShortCutBorderId() throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getShortCutBorderId, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void notifyDownLoadRemoved(long[] ids) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeLongArray(ids);
                BinderCall.transact(remote, TRANSACTION_notifyDownLoadRemoved, _data).recycle();
            }

            @Override
            public void notifyDownLoadStarted(int vuid, long id, String uri, String storePath) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeLong(id);
                _data.writeString(uri);
                _data.writeString(storePath);
                BinderCall.transact(remote, TRANSACTION_notifyDownLoadStarted, _data).recycle();
            }

            @Override
            public void notifyServiceStopForeground(int userId, ComponentName component, boolean removeNotification) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeTypedObject(component, 0);
                _data.writeInt(removeNotification ? 1 : 0);
                BinderCall.transact(remote, TRANSACTION_notifyServiceStopForeground, _data).recycle();
            }

            @Override
            public void onActivityCreate(int vuid, IAltClient client, IBinder intentSender, ComponentName proxyComponent, int vpid, int intentFlags, String initPackage, String processName, int theme, Intent intent, int taskId, int resultTo) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeStrongBinder(intentSender);
                _data.writeTypedObject(proxyComponent, 0);
                _data.writeInt(vpid);
                _data.writeInt(intentFlags);
                _data.writeString(initPackage);
                _data.writeString(processName);
                _data.writeInt(theme);
                _data.writeTypedObject(intent, 0);
                _data.writeInt(taskId);
                _data.writeInt(resultTo);
                BinderCall.transact(remote, TRANSACTION_onActivityCreate, _data).recycle();
            }

            @Override
            public void onActivityDestroy(IBinder token) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeStrongBinder(token);
                BinderCall.transact(remote, TRANSACTION_onActivityDestroy, _data).recycle();
            }

            @Override
            public void onActivityFinish(IBinder token) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeStrongBinder(token);
                BinderCall.transact(remote, TRANSACTION_onActivityFinish, _data).recycle();
            }

            @Override
            public void onActivityPause(int vuid, IAltClient client, ComponentName componentName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeTypedObject(componentName, 0);
                BinderCall.transact(remote, TRANSACTION_onActivityPause, _data).recycle();
            }

            @Override
            public void onActivityResume(int vuid, IAltClient client, ComponentName componentName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeTypedObject(componentName, 0);
                BinderCall.transact(remote, TRANSACTION_onActivityResume, _data).recycle();
            }

            @Override
            public void onFirstActivityCreate(int vuid) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                BinderCall.transact(remote, TRANSACTION_onFirstActivityCreate, _data).recycle();
            }

            @Override
            public void onLastActivityFinish(IBinder token, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(packageName);
                BinderCall.transact(remote, TRANSACTION_onLastActivityFinish, _data).recycle();
            }

            @Override
            public void putSettingsProviderValue(int vuid, int isFromSystem, String keyName, String keyValue) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeInt(isFromSystem);
                _data.writeString(keyName);
                _data.writeString(keyValue);
                BinderCall.transact(remote, TRANSACTION_putSettingsProviderValue, _data).recycle();
            }

            @Override
            public void registerBroadcastReceiver(int vuid, IAltClient client, IBinder token, IntentFilter filter) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeStrongBinder(token);
                _data.writeTypedObject(filter, 0);
                BinderCall.transact(remote, TRANSACTION_registerBroadcastReceiver, _data).recycle();
            }

            @Override
            public void removeServiceConnection(int vuid, IAltClient client, IBinder conn) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeStrongBinder(conn);
                BinderCall.transact(remote, TRANSACTION_removeServiceConnection, _data).recycle();
            }

            @Override
            public void reportAppCrash(int vpid, String initPackage, String processName, int pid) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vpid);
                _data.writeString(initPackage);
                _data.writeString(processName);
                _data.writeInt(pid);
                BinderCall.transact(remote, TRANSACTION_reportAppCrash, _data).recycle();
            }

            @Override
            public void reportAppSystemExit(int vuid, int vpid, String initPackage) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeInt(vpid);
                _data.writeString(initPackage);
                BinderCall.transact(remote, TRANSACTION_reportAppSystemExit, _data).recycle();
            }

            @Override
            public void reportBadgerPackage(int vuid, String packageName, String className, int count) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(packageName);
                _data.writeString(className);
                _data.writeInt(count);
                BinderCall.transact(remote, TRANSACTION_reportBadgerPackage, _data).recycle();
            }

            @Override
            public void reportFirstActivity(int vuid, int callingPid, String packageName, String targetPackage) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeInt(callingPid);
                _data.writeString(packageName);
                _data.writeString(targetPackage);
                BinderCall.transact(remote, TRANSACTION_reportFirstActivity, _data).recycle();
            }

            @Override
            public int scheduleJob(int userId, String packageName, int jobId, String providerName, PersistableBundle extras) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(packageName);
                _data.writeInt(jobId);
                _data.writeString(providerName);
                _data.writeTypedObject(extras, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_scheduleJob, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void setPendingIntentCache(IBinder binder, String creator, int type) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeStrongBinder(binder);
                _data.writeString(creator);
                _data.writeInt(type);
                BinderCall.transact(remote, TRANSACTION_setPendingIntentCache, _data).recycle();
            }

            @Override
            public Intent[] startActivities(int vuid, IAltClient caller, IBinder callerPkg, Intent[] intent, ActivityInfo[] info, Bundle options) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(caller != null ? caller.asBinder() : null);
                _data.writeStrongBinder(callerPkg);
                _data.writeTypedArray(intent, 0);
                _data.writeTypedArray(info, 0);
                _data.writeTypedObject(options, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_startActivities, _data);
                try {
                    return _reply.createTypedArray(Intent.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public Intent startActivity(int vuid, IAltClient caller, IBinder token, Intent intent, ActivityInfo info, Bundle options, int resultTo) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(caller != null ? caller.asBinder() : null);
                _data.writeStrongBinder(token);
                _data.writeTypedObject(intent, 0);
                _data.writeTypedObject(info, 0);
                _data.writeTypedObject(options, 0);
                _data.writeInt(resultTo);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_startActivity, _data);
                try {
                    return _reply.readTypedObject(Intent.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void startHiddenForegroundService(int userId) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                BinderCall.transact(remote, TRANSACTION_startHiddenForegroundService, _data).recycle();
            }

            @Override
            public void startHiddenForegroundServiceForNMR1(ComponentName componentName, int userId) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeTypedObject(componentName, 0);
                _data.writeInt(userId);
                BinderCall.transact(remote, TRANSACTION_startHiddenForegroundServiceForNMR1, _data).recycle();
            }

            @Override
            public void stopHiddenForegroundServiceForNMR1(int vuid) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                BinderCall.transact(remote, TRANSACTION_stopHiddenForegroundServiceForNMR1, _data).recycle();
            }

            @Override
            public boolean stopService(int vuid, String initPackage, ComponentName component, int vpid) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(initPackage);
                _data.writeTypedObject(component, 0);
                _data.writeInt(vpid);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_stopService, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int stopUser(int userId) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_stopUser, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void unregisterBroadcastReceiver(int vuid, IAltClient client, IBinder binder) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                _data.writeStrongBinder(binder);
                BinderCall.transact(remote, TRANSACTION_unregisterBroadcastReceiver, _data).recycle();
            }
        }
    }
}
