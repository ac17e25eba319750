/*
 * Implements an installer service for a sandbox. Callers create staged install sessions, open them
 * to write data, and receive lifecycle events; uninstall results go back to callers through
 * IntentSenders. Sessions live in one SparseArray keyed by a random id, and every read or write of
 * that table synchronizes on the array itself. Session objects report changes through
 * InstallEventNotifier, which turns them into messages on SessionHandler. Both handlers run on the
 * single "PackageInstaller" worker thread, so callback broadcasts and finished-session removal
 * happen in the order they were queued.
 */
package com.melvabex.sandbox.s.packageinstaller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.IPackageInstallObserver2;
import android.content.pm.IPackageInstallerCallback;
import android.content.pm.IPackageInstallerSession;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.s.service.AltPackageManager;
import com.melvabex.sandbox.s.service.AltParceledListSlice;
import com.melvabex.sandbox.s.service.ServiceManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PackageInstallerService extends IAltPackageInstaller.Stub {
    private static final String TAG = "PackageInstaller";
    /**
     * Written once under the class lock in getInstance; volatile so that the unlocked first check
     * sees a fully constructed instance.
     */
    private static volatile PackageInstallerService sInstance;
    /**
     * Source of session ids; allocateSessionId draws from it only while its caller holds the
     * sessions lock.
     */
    private final Random random = new SecureRandom();
    /**
     * Posts plain Runnables to the worker looper; dispatchFinished uses it to remove a finished
     * session after its finished event has been queued.
     */
    final Handler handler;
    /**
     * Live sessions by id. Entries are added in createSession and removed only by the runnable
     * posted from dispatchFinished; every access in this class synchronizes on this array.
     */
    final SparseArray<PackageStatsRequest> sessions = new SparseArray<>();
    /**
     * One notifier shared by every session created here; it is how sessions reach sessionHandler
     * and packageManager.
     */
    private final PackageInstallerService.InstallEventNotifier notifier = new PackageInstallerService.InstallEventNotifier();
    private final HandlerThread workerThread = new HandlerThread("PackageInstaller");
    /**
     * Shares the worker looper with handler, so its messages and handler's runnables are processed
     * in one FIFO queue.
     */
    final PackageInstallerService.SessionHandler sessionHandler;
    private Context context;
    AltPackageManager packageManager;

    private PackageInstallerService(Context context, AltPackageManager packageManager) {
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        this.workerThread.start();
        this.handler = new Handler(this.workerThread.getLooper());
        this.sessionHandler = new PackageInstallerService.SessionHandler(this.workerThread.getLooper());
        this.context = context;
        this.packageManager = packageManager;
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance whatever
     * context and manager they pass. The application context is stored, not the context given.
     */
    public static PackageInstallerService getInstance(Context context, AltPackageManager packageManager) {
        if (sInstance == null) {
            synchronized(PackageInstallerService.class) {
                if (sInstance == null) {
                    sInstance = new PackageInstallerService(context.getApplicationContext(), packageManager);
                    // Runs only on the call that created the instance, so the binder is added to
                    // ServiceManager a single time.
                    sInstance.registerService();
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns the staging directory for a session id. A plain file occupying that path is deleted
     * first, then the directory tree is created if absent.
     */
    private static File prepareSessionDir(int sessionId) {
        File dir = new File(LocalPackageService.getPackageInstallerSessionPath(true, sessionId));
        if (dir.isFile()) {
            dir.delete();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Publishes this binder under the name "packageinstaller" through the sandbox's
     * ServiceManager.
     */
    private void registerService() {
        ServiceManager.getInstance().addService("packageinstaller", this.asBinder());
    }

    /**
     * Ownership test used by abandon, open and the two update methods: same user id and same
     * callingPackage as recorded at creation. TextUtils.equals treats two nulls as equal.
     */
    private static boolean isCallerSession(PackageStatsRequest session, int userId, String installerPackage) {
        return session.userId == userId && TextUtils.equals(installerPackage, session.callingPackage);
    }

    /**
     * Draws ids in 1..2147483646 (nextInt(2147483646) yields 0..2147483645, plus one), so 0 and
     * negative ids never occur. The caller must hold the sessions lock, as createSession does, so
     * the free id is still free when it is put.
     */
    private int allocateSessionId() {
        int n = 0;

        while(true) {
            int sessionId = 1 + this.random.nextInt(2147483646);
            if (this.sessions.get(sessionId) == null) {
                return sessionId;
            }

            // n counts collisions; the throw fires when n reaches 33, so at most 33 ids are tried
            // in total.
            ++n;
            if (n > 32) {
                throw new IllegalStateException("Failed to allocate session ID");
            }
        }
    }

    /**
     * A missing session and one owned by someone else raise the same SecurityException, so a
     * caller cannot tell whether an id exists. The session is not removed from the table here;
     * that happens only when the session reports finished.
     */
    @Override
    public void abandonSession(int sessionId, int userId, String installerPackage) throws RemoteException {
        synchronized(this.sessions) {
            PackageStatsRequest session = this.sessions.get(sessionId);
            if (session != null && isCallerSession(session, userId, installerPackage)) {
                session.abandon();
            } else {
                throw new SecurityException("Caller has no access to session " + sessionId);
            }
        }
    }

    /**
     * Only MODE_FULL_INSTALL is accepted. The caller's params object is modified in place:
     * installFlags is overwritten with 16, the value of INSTALL_FLAG_CALLER_IS_SANDBOX, discarding
     * any flags the caller set.
     */
    @Override
    public int createSession(AltSessionParams params, String installerPackage, int userId, String callingPackage) throws RemoteException {
        if (params.mode != PackageInstaller.SessionParams.MODE_FULL_INSTALL) {
            throw new IllegalArgumentException("Invalid install mode: " + params.mode);
        } else {
            params.installFlags = 16;
            PackageStatsRequest session;
            int sessionId;
            File stageDir;
            // Id allocation, staging-directory setup and insertion share one lock, so two
            // concurrent calls cannot be handed the same id.
            synchronized(this.sessions) {
                sessionId = this.allocateSessionId();
                // Same steps as prepareSessionDir: remove a plain file at the path, then create
                // the directory if it does not exist.
                stageDir = new File(LocalPackageService.getPackageInstallerSessionPath(true, sessionId));
                if (stageDir.isFile()) {
                    stageDir.delete();
                }
                if (!stageDir.exists()) {
                    stageDir.mkdirs();
                }

                // Every session gets the shared notifier and the worker looper, so its events are
                // sequenced with all others on the worker thread.
                session = new PackageStatsRequest(this.notifier, context, this.workerThread.getLooper(), sessionId, userId, callingPackage, installerPackage, params, stageDir);
                this.sessions.put(sessionId, session);
            }

            // Queued after the lock is released. Callbacks registered with this userId and
            // callingPackage receive onSessionCreated once the worker thread handles the message;
            // callingPackage, not installerPackage, is the filter key.
            this.sessionHandler.sendCreated(session.sessionId, userId, callingPackage);
            return sessionId;
        }
    }

    /**
     * Returns info for every session of the user, whatever package created it. generateInfo runs
     * under the lock, so no session is added or removed while the list is built; an empty table
     * gives an empty slice.
     */
    @Override
    public AltParceledListSlice getAllSessions(int userId) {
        List result = new ArrayList();
        synchronized(this.sessions) {
            for(int i = 0; i < this.sessions.size(); ++i) {
                PackageStatsRequest session = this.sessions.valueAt(i);
                if (session.userId == userId) {
                    result.add(session.generateInfo());
                }
            }

            return new AltParceledListSlice(result);
        }
    }

    /**
     * Matches on the session's installerPackageName field, not the callingPackage that
     * isCallerSession compares.
     */
    @Override
    public AltParceledListSlice getMySessions(int userId, String installerPackage) {
        List result = new ArrayList();
        synchronized(this.sessions) {
            for(int i = 0; i < this.sessions.size(); ++i) {
                PackageStatsRequest session = this.sessions.valueAt(i);
                if (TextUtils.equals(session.installerPackageName, installerPackage) && session.userId == userId) {
                    result.add(session.generateInfo());
                }
            }

            return new AltParceledListSlice(result);
        }
    }

    /**
     * Makes no ownership check: any caller with an id gets its info. An unknown or already removed
     * id returns null.
     */
    @Override
    public AltSessionInfo getSessionInfo(int sessionId) {
        synchronized(this.sessions) {
            PackageStatsRequest session = this.sessions.get(sessionId);
            return session != null ? session.generateInfo() : null;
        }
    }

    /**
     * On success the session is opened and the session object itself is returned as the
     * IPackageInstallerSession binder, so the caller writes through it directly. Missing or
     * foreign ids fail the same way as in abandonSession.
     */
    @Override
    public IPackageInstallerSession openSession(int sessionId, int userId, String installerPackage) {
        synchronized(this.sessions) {
            PackageStatsRequest session = this.sessions.get(sessionId);
            if (session != null && isCallerSession(session, userId, installerPackage)) {
                session.open();
                return session;
            } else {
                throw new SecurityException("Caller has no access to session " + sessionId);
            }
        }
    }

    /**
     * The callback is stored with a cookie of userId and installerPackage. handleMessage later
     * delivers only events whose session user id and calling package equal that cookie.
     */
    @Override
    public void registerCallback(IPackageInstallerCallback callback, int userId, String installerPackage) {
        this.sessionHandler.register(callback, userId, installerPackage);
    }

    /**
     * Forwards the user's permission decision to the session while holding the table lock; no
     * ownership check is made.
     */
    @Override
    public void setPermissionsResult(int sessionId, boolean accepted) {
        synchronized(this.sessions) {
            PackageStatsRequest session = this.sessions.get(sessionId);
            session.setPermissionsResult(accepted);
        }
    }

    /**
     * Removes the package for userId only when packageManager reports it as a plugin package and
     * uninstallPackage returns 0; every other case is reported as failure. The result goes out
     * through intentSender when one is given; with a null sender nothing is reported.
     */
    @Override
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void uninstall(String packageName, IntentSender intentSender, int userId) {
        boolean status = false;
        if (packageManager.isPluginPackage(userId, packageName) && this.packageManager.uninstallPackage(userId, packageName) == 0) {
            status = true;
        }

        if (intentSender != null) {
            Intent intent = new Intent();
            intent.putExtra("android.content.pm.extra.PACKAGE_NAME", packageName);
            intent.putExtra("android.content.pm.extra.STATUS", status ? PackageInstaller.STATUS_SUCCESS : PackageInstaller.STATUS_FAILURE);
            intent.putExtra("android.content.pm.extra.STATUS_MESSAGE", status ? "DELETE_SUCCEEDED" : "DELETE_FAILURE");
            // Legacy code is 1 for success and -1 for failure, the same values as
            // LEGACY_INSTALL_SUCCEEDED and LEGACY_INSTALL_FAILED in InstallEventNotifier.
            intent.putExtra("android.content.pm.extra.LEGACY_STATUS", status ? 1 : -1);

            try {
                // A cancelled sender is ignored; the uninstall outcome stands either way.
                intentSender.sendIntent(this.context, 0, intent, null, null);
            } catch (IntentSender.SendIntentException ignored) {
                ;
            }
        }

    }

    /**
     * Removes the callback from the RemoteCallbackList; RemoteCallbackList ignores a callback that
     * was never registered.
     */
    @Override
    public void unregisterCallback(IPackageInstallerCallback callback) {
        this.sessionHandler.unregister(callback);
    }

    /**
     * Same ownership rule as openSession. The icon is stored on the session info and its
     * last-modified value is set to -1. Listeners then get MSG_BADGING_CHANGED asynchronously
     * through dispatchBadging.
     */
    @Override
    public void updateSessionAppIcon(int sessionId, Bitmap appIcon, int userId, String installPackage) {
        synchronized(this.sessions) {
            PackageStatsRequest session = this.sessions.get(sessionId);
            if (session != null && isCallerSession(session, userId, installPackage)) {
                session.info.appIcon = appIcon;
                session.info.appIconLastModified = -1L;
                this.notifier.dispatchBadging(session);
            } else {
                throw new SecurityException("Caller has no access to session " + sessionId);
            }
        }
    }

    /**
     * Works like updateSessionAppIcon but sets only the label; the icon fields are left unchanged.
     */
    @Override
    public void updateSessionAppLabel(int sessionId, String appLabel, int userId, String installPackage) {
        synchronized(this.sessions) {
            PackageStatsRequest session = this.sessions.get(sessionId);
            if (session != null && isCallerSession(session, userId, installPackage)) {
                session.info.appLabel = appLabel;
                this.notifier.dispatchBadging(session);
            } else {
                throw new SecurityException("Caller has no access to session " + sessionId);
            }
        }
    }

    /**
     * Turns one install result into a fill-in Intent for the caller's IntentSender, using the
     * extras layout of android.content.pm.PackageInstaller and tagging it with the session id.
     */
    public static final class PackageInstallObserver extends InstallObserverWrapper {
        private final Context context;
        private final IntentSender intentSender;
        private final int sessionId;

        public PackageInstallObserver(Context context, IntentSender sender, int sessionId) {
            this.context = context;
            this.intentSender = sender;
            this.sessionId = sessionId;
        }

        @Override
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        public final void onInstallResult(int status, String packageName, Bundle extras) {
            Intent intent = new Intent();
            intent.putExtra("android.content.pm.extra.SESSION_ID", this.sessionId);
            int legacyStatus;
            // Cases use InstallEventNotifier's code values. Example: 1 becomes STATUS_SUCCESS; -2
            // (INSTALL_FAILED_INVALID_APK) becomes STATUS_FAILURE_INVALID; -1 and -5 become
            // STATUS_FAILURE_CONFLICT; any unlisted code falls to STATUS_FAILURE.
            switch(status) {
                case InstallEventNotifier.INSTALL_FAILED_ABORTED:
                    legacyStatus = PackageInstaller.STATUS_FAILURE_ABORTED;
                    break;
                case InstallEventNotifier.INSTALL_FAILED_INTERNAL_ERROR:
                    legacyStatus = PackageInstaller.STATUS_FAILURE;
                    break;
                case InstallEventNotifier.INSTALL_PARSE_FAILED_NO_CERTIFICATES:
                    legacyStatus = PackageInstaller.STATUS_FAILURE_INVALID;
                    break;
                case InstallEventNotifier.INSTALL_FAILED_VERSION_DOWNGRADE:
                    legacyStatus = PackageInstaller.STATUS_FAILURE_INVALID;
                    break;
                case InstallEventNotifier.INSTALL_FAILED_DEXOPT:
                    legacyStatus = PackageInstaller.STATUS_FAILURE_INVALID;
                    break;
                case InstallEventNotifier.INSTALL_FAILED_DUPLICATE_PACKAGE:
                    legacyStatus = PackageInstaller.STATUS_FAILURE_CONFLICT;
                    break;
                case InstallEventNotifier.INSTALL_FAILED_INVALID_URI:
                    legacyStatus = PackageInstaller.STATUS_FAILURE_INVALID;
                    break;
                case InstallEventNotifier.INSTALL_FAILED_INVALID_APK:
                    legacyStatus = PackageInstaller.STATUS_FAILURE_INVALID;
                    break;
                case InstallEventNotifier.INSTALL_FAILED_ALREADY_EXISTS:
                    legacyStatus = PackageInstaller.STATUS_FAILURE_CONFLICT;
                    break;
                case InstallEventNotifier.INSTALL_SUCCEEDED:
                    legacyStatus = PackageInstaller.STATUS_SUCCESS;
                    break;
                default:
                    legacyStatus = PackageInstaller.STATUS_FAILURE;
            }

            intent.putExtra("android.content.pm.extra.STATUS", legacyStatus);
            String caption;
            // The same cases produce a readable name, and an unlisted code is shown as its number,
            // so -42 gives "-42".
            switch(status) {
                case InstallEventNotifier.INSTALL_FAILED_ABORTED:
                    caption = "INSTALL_FAILED_ABORTED";
                    break;
                case InstallEventNotifier.INSTALL_FAILED_INTERNAL_ERROR:
                    caption = "INSTALL_FAILED_INTERNAL_ERROR";
                    break;
                case InstallEventNotifier.INSTALL_PARSE_FAILED_NO_CERTIFICATES:
                    caption = "INSTALL_PARSE_FAILED_NO_CERTIFICATES";
                    break;
                case InstallEventNotifier.INSTALL_FAILED_VERSION_DOWNGRADE:
                    caption = "INSTALL_FAILED_VERSION_DOWNGRADE";
                    break;
                case InstallEventNotifier.INSTALL_FAILED_DEXOPT:
                    caption = "INSTALL_FAILED_DEXOPT";
                    break;
                case InstallEventNotifier.INSTALL_FAILED_DUPLICATE_PACKAGE:
                    caption = "INSTALL_FAILED_DUPLICATE_PACKAGE";
                    break;
                case InstallEventNotifier.INSTALL_FAILED_INVALID_URI:
                    caption = "INSTALL_FAILED_INVALID_URI";
                    break;
                case InstallEventNotifier.INSTALL_FAILED_INVALID_APK:
                    caption = "INSTALL_FAILED_INVALID_APK";
                    break;
                case InstallEventNotifier.INSTALL_FAILED_ALREADY_EXISTS:
                    caption = "INSTALL_FAILED_ALREADY_EXISTS";
                    break;
                case InstallEventNotifier.INSTALL_SUCCEEDED:
                    caption = "INSTALL_SUCCEEDED";
                    break;
                default:
                    caption = Integer.toString(status);
            }

            // With a package name the message reads like "INSTALL_FAILED_INVALID_APK:
            // com.example.app"; with null only the name is sent.
            if (packageName != null) {
                caption = caption + ": " + packageName;
            }

            intent.putExtra("android.content.pm.extra.STATUS_MESSAGE", caption);
            // The raw status code is passed on unchanged here, while the STATUS extra above holds
            // the mapped value.
            intent.putExtra("android.content.pm.extra.LEGACY_STATUS", status);
            // When the extras name an existing conflicting package, it is forwarded as
            // OTHER_PACKAGE_NAME; a null or empty value is dropped.
            if (extras != null) {
                String existingPackageName = extras.getString("android.content.pm.extra.FAILURE_EXISTING_PACKAGE");
                if (!TextUtils.isEmpty(existingPackageName)) {
                    intent.putExtra("android.content.pm.extra.OTHER_PACKAGE_NAME", existingPackageName);
                }
            }

            // A cancelled sender is swallowed, so the result is dropped without any error reaching
            // the caller.
            try {
                this.intentSender.sendIntent(this.context, 0, intent, null, null);
            } catch (IntentSender.SendIntentException ignored) {
                ;
            }

        }

        /**
         * Asks the caller to confirm. STATUS_PENDING_USER_ACTION carries the given intent under
         * EXTRA_INTENT, so the receiver can start it, together with the session id.
         */
        @Override
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        public final void onUserAction(Intent intent) {
            Intent fillIn = new Intent();
            fillIn.putExtra("android.content.pm.extra.SESSION_ID", this.sessionId);
            fillIn.putExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_PENDING_USER_ACTION);
            fillIn.putExtra("android.intent.extra.INTENT", intent);

            try {
                this.intentSender.sendIntent(this.context, 0, fillIn, null, null);
            } catch (IntentSender.SendIntentException ignored) {
                ;
            }

        }
    }

    /**
     * Links session objects to the rest of the service. The dispatch methods queue lifecycle
     * events on sessionHandler, and the notify methods pass install steps to packageManager. The
     * static helpers map result codes between the sandbox's own numbers and PackageManager-style
     * codes. As an inner class it reaches the enclosing service's handlers and manager.
     */
    public final class InstallEventNotifier {
        private final static int INSTALL_FLAG_CALLER_IS_SANDBOX = 0x10;
        private final static int PACKAGE_INSTALL_STATUS_SUCCESS = 1;
        /**
         * These negative codes are what translateResultCode returns and what
         * PackageInstallObserver switches on; they share one number space with
         * translateResultCode's inputs.
         */
        private final static int INSTALL_FAILED_ALREADY_EXISTS = -1;
        private final static int INSTALL_FAILED_INVALID_APK = -2;
        private final static int INSTALL_FAILED_INVALID_URI = -3;
        private final static int INSTALL_FAILED_DUPLICATE_PACKAGE = -5;
        private final static int INSTALL_FAILED_DEXOPT = -11;
        private final static int INSTALL_FAILED_VERSION_DOWNGRADE = -25;
        private final static int INSTALL_FAILED_INTERNAL_ERROR = -110;
        private final static int INSTALL_PARSE_FAILED_NO_CERTIFICATES = -103;
        private final static int INSTALL_FAILED_ABORTED = -115;
        private final static int STATUS_SUCCESS = 0;
        private final static int INSTALL_SUCCEEDED = 1;
        private final static int PACKAGE_INSTALL_STATUS_FAILURE = 5;
        private final static int PACKAGE_INSTALL_STATUS_FAILURE_INVALID_URI = 4;
        private final static int PACKAGE_INSTALL_STATUS_FAILURE_ABORTED = 3;

        /**
         * Values returned by toLegacyStatus; uninstall writes the same 1 and -1 as literals.
         */
        private final static int LEGACY_INSTALL_SUCCEEDED = 1;
        private final static int LEGACY_INSTALL_FAILED = -1;
        private final static int DELETE_STATUS_SUCCESS = 0;
        private final static int DELETE_STATUS_FAILURE = 1;

        public InstallEventNotifier() {
        }

        /**
         * progress is boxed to a Float payload; dispatchToCallback unboxes it for
         * onSessionProgressChanged.
         */
        void dispatchProgress(PackageStatsRequest session, float progress) {
            PackageInstallerService.this.sessionHandler.sendProgress(session.sessionId, session.userId, progress, session.callingPackage);
        }

        public final void dispatchBadging(PackageStatsRequest session) {
            PackageInstallerService.this.sessionHandler.sendBadging(session.sessionId, session.userId, session.callingPackage);
        }

        /**
         * enabled becomes the Boolean payload of MSG_ACTIVE_CHANGED.
         */
        public final void dispatchActive(PackageStatsRequest session, boolean enabled) {
            PackageInstallerService.this.sessionHandler.sendActive(session.sessionId, session.userId, enabled, session.callingPackage);
        }

        /**
         * The finished message is enqueued before the removal runnable, and both go to the same
         * worker looper, so the onSessionFinished broadcast runs before the session leaves the
         * table. success becomes the Boolean payload.
         */
        void dispatchFinished(PackageStatsRequest session, boolean success) {
            PackageInstallerService.this.sessionHandler.sendFinished(session.sessionId, session.userId, success, session.callingPackage);
            // drop the finished session from the table on the worker thread
            PackageInstallerService.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized(PackageInstallerService.this.sessions) {
                        PackageInstallerService.this.sessions.remove(session.sessionId);
                    }
                }
            });
        }

        // maps the sandbox's install result codes to PackageManager result codes
        public static int translateResultCode(int errorcode) {
            // Inputs and outputs overlap numerically, so the mapping must be applied only once. -2
            // becomes -1 (INSTALL_FAILED_ALREADY_EXISTS), but -1 fed in again becomes -110
            // (INSTALL_FAILED_INTERNAL_ERROR). Several inputs collapse to one output; -2, -7 and
            // -13 all give ALREADY_EXISTS. 0 gives INSTALL_SUCCEEDED (1), and any unlisted code,
            // positive or negative, is returned unchanged.
            switch(errorcode) {
                case -17:
                    return INSTALL_FAILED_ABORTED;
                case -16:
                    return INSTALL_FAILED_DUPLICATE_PACKAGE;
                case -15:
                    return INSTALL_FAILED_VERSION_DOWNGRADE;
                case -18:
                case -14:
                case -8:
                case -6:
                case -4:
                case -3:
                case -1:
                    return INSTALL_FAILED_INTERNAL_ERROR;
                case -13:
                    return INSTALL_FAILED_ALREADY_EXISTS;
                case -12:
                    return INSTALL_FAILED_DEXOPT;
                case -11:
                case -10:
                    return INSTALL_PARSE_FAILED_NO_CERTIFICATES;
                case -9:
                    return INSTALL_FAILED_INVALID_APK;
                case -7:
                    return INSTALL_FAILED_ALREADY_EXISTS;
                case -5:
                    return INSTALL_FAILED_INVALID_URI;
                case -2:
                    return INSTALL_FAILED_ALREADY_EXISTS;
                case 0:
                    return INSTALL_SUCCEEDED;
                default:
                    return errorcode;
            }
        }
        /**
         * Builds the readable form of a PackageManager-style code with an optional detail. For
         * example, (-103, "no signature") gives "INSTALL_PARSE_FAILED_NO_CERTIFICATES: no
         * signature". Unknown codes print as numbers, and a null detail adds nothing.
         */
        private static String describeResult(int resultCode, String errorDesc) {
            String result;
            switch(resultCode) {
                case INSTALL_SUCCEEDED:
                    result = "INSTALL_SUCCEEDED";
                    break;
                case INSTALL_FAILED_ABORTED:
                    result = "INSTALL_FAILED_ABORTED";
                    break;
                case INSTALL_FAILED_INTERNAL_ERROR:
                    result = "INSTALL_FAILED_INTERNAL_ERROR";
                    break;
                case INSTALL_PARSE_FAILED_NO_CERTIFICATES:
                    result = "INSTALL_PARSE_FAILED_NO_CERTIFICATES";
                    break;
                case INSTALL_FAILED_VERSION_DOWNGRADE:
                    result = "INSTALL_FAILED_VERSION_DOWNGRADE";
                    break;
                case INSTALL_FAILED_DEXOPT:
                    result = "INSTALL_FAILED_DEXOPT";
                    break;
                case INSTALL_FAILED_DUPLICATE_PACKAGE:
                    result = "INSTALL_FAILED_DUPLICATE_PACKAGE";
                    break;
                case INSTALL_FAILED_INVALID_URI:
                    result = "INSTALL_FAILED_INVALID_URI";
                    break;
                case INSTALL_FAILED_INVALID_APK:
                    result = "INSTALL_FAILED_INVALID_APK";
                    break;
                case INSTALL_FAILED_ALREADY_EXISTS:
                    result = "INSTALL_FAILED_ALREADY_EXISTS";
                    break;
                default:
                    result = Integer.toString(resultCode);
            }

            if (errorDesc != null) {
                result = result + ": " + errorDesc;
            }

            return result;
        }

        /**
         * Maps success to 1 and failure to -1.
         */
        private static int toLegacyStatus(boolean success) {
            return success ? LEGACY_INSTALL_SUCCEEDED : LEGACY_INSTALL_FAILED;
        }

        /**
         * Produces the same names as describeResult, without the detail suffix.
         */
        private static String describeCode(int resultCode) {
            String result;
            switch(resultCode) {
                case INSTALL_SUCCEEDED:
                    result = "INSTALL_SUCCEEDED";
                    break;
                case INSTALL_FAILED_ABORTED:
                    result = "INSTALL_FAILED_ABORTED";
                    break;
                case INSTALL_FAILED_INTERNAL_ERROR:
                    result = "INSTALL_FAILED_INTERNAL_ERROR";
                    break;
                case INSTALL_PARSE_FAILED_NO_CERTIFICATES:
                    result = "INSTALL_PARSE_FAILED_NO_CERTIFICATES";
                    break;
                case INSTALL_FAILED_VERSION_DOWNGRADE:
                    result = "INSTALL_FAILED_VERSION_DOWNGRADE";
                    break;
                case INSTALL_FAILED_DEXOPT:
                    result = "INSTALL_FAILED_DEXOPT";
                    break;
                case INSTALL_FAILED_DUPLICATE_PACKAGE:
                    result = "INSTALL_FAILED_DUPLICATE_PACKAGE";
                    break;
                case INSTALL_FAILED_INVALID_URI:
                    result = "INSTALL_FAILED_INVALID_URI";
                    break;
                case INSTALL_FAILED_INVALID_APK:
                    result = "INSTALL_FAILED_INVALID_APK";
                    break;
                case INSTALL_FAILED_ALREADY_EXISTS:
                    result = "INSTALL_FAILED_ALREADY_EXISTS";
                    break;
                default:
                    result = Integer.toString(resultCode);
            }

            return result;
        }


        /**
         * Returns 0 for success and 1 for failure, the same values as DELETE_STATUS_SUCCESS and
         * DELETE_STATUS_FAILURE.
         */
        private static int toReturnCode(boolean success) {
            return success ? 0 : 1;
        }

        /**
         * Groups codes the same way PackageInstallObserver does: aborted; internal error and
         * unknown codes; the invalid-input group (no certificates, downgrade, dexopt, bad URI, bad
         * APK); the conflict group (duplicate, already exists); success. Here the groups are
         * expressed with this class's constants and PackageInstaller's failure and success
         * constants.
         */
        private static int toDeleteStatus(int resultCode) {
            switch(resultCode) {
                case INSTALL_FAILED_ABORTED:
                    return PACKAGE_INSTALL_STATUS_FAILURE_ABORTED;
                case INSTALL_FAILED_INTERNAL_ERROR:
                    return PackageInstaller.STATUS_FAILURE;
                case INSTALL_PARSE_FAILED_NO_CERTIFICATES:
                    return PACKAGE_INSTALL_STATUS_FAILURE_INVALID_URI;
                case INSTALL_FAILED_VERSION_DOWNGRADE:
                    return PACKAGE_INSTALL_STATUS_FAILURE_INVALID_URI;
                case INSTALL_FAILED_DEXOPT:
                    return PACKAGE_INSTALL_STATUS_FAILURE_INVALID_URI;
                case INSTALL_FAILED_DUPLICATE_PACKAGE:
                    return PACKAGE_INSTALL_STATUS_FAILURE;
                case INSTALL_FAILED_INVALID_URI:
                    return PACKAGE_INSTALL_STATUS_FAILURE_INVALID_URI;
                case INSTALL_FAILED_INVALID_APK:
                    return PACKAGE_INSTALL_STATUS_FAILURE_INVALID_URI;
                case INSTALL_FAILED_ALREADY_EXISTS:
                    return PACKAGE_INSTALL_STATUS_FAILURE;
                case INSTALL_SUCCEEDED:
                    return PackageInstaller.STATUS_SUCCESS;
                default:
                    return PackageInstaller.STATUS_FAILURE;
            }
        }

        /**
         * Produces the same message text that uninstall puts in STATUS_MESSAGE.
         */
        private static String deleteMessage(boolean success) {
            return success ? "DELETE_SUCCEEDED" : "DELETE_FAILURE";
        }


        /**
         * Hands an in-progress install to packageManager for vuid: package name, APK path,
         * installer and the observer that should learn the outcome.
         */
        void notifyInstalling(int vuid, String packageName, IPackageInstallObserver2 observer2, String path, String installer) {
            PackageInstallInfo request = new PackageInstallInfo();
            request.vuid = vuid;
            request.packageName = packageName;
            request.observer2 = observer2;
            request.apkPath = path;
            request.installer = installer;
            PackageInstallerService.this.packageManager.notifyMarketPluginPackageInstalling(request);
        }

        /**
         * A lighter record without path or observer, marking that installation of packageName has
         * begun.
         */
        void notifyInstallStarted(int vuid, String packageName, String installer) {
            PackageInstallInfo request = new PackageInstallInfo();
            request.vuid = vuid;
            request.packageName = packageName;
            request.installer = installer;
            PackageInstallerService.this.packageManager.notifyMarketPluginInstallStarted(request);

        }

        /**
         * returnCode is stored unchanged as resultCode; no translation is applied here.
         */
        void notifyInstallResult(int vuid, String packageName, int returnCode, String installer) {
            PackageInstallInfo request = new PackageInstallInfo();
            request.vuid = vuid;
            request.packageName = packageName;
            request.resultCode = returnCode;
            request.installer = installer;
            PackageInstallerService.this.packageManager.notifyMarketPluginInstallResult(request);
        }
    }

    /**
     * Payload for every SessionHandler message. It holds the session's user id and calling
     * package, which handleMessage matches against callback cookies, plus a boxed Boolean or Float
     * for events that carry a value, or null otherwise.
     */
    static final class SessionMessage {
        int userId;
        String packageName;
        int sessionId;
        Object payload;

        SessionMessage() {
        }

        public SessionMessage(int userId, String packageName, int sessionId, Object payload) {
            this.userId = userId;
            this.packageName = packageName;
            this.sessionId = sessionId;
            this.payload = payload;
        }


        /**
         * Reads at most count bytes into bytes starting at index 0 and returns stream-style
         * results. It returns -1 at end of file (Os.read returned 0), and 0 when count is 0 or a
         * non-blocking descriptor has no data (EAGAIN); otherwise it returns the number of bytes
         * read. Other errno values become IOException.
         */
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        public static int readFromDescriptor(FileDescriptor fd, byte[] bytes, int count) throws IOException {
            SessionIo.checkCount(count);
            if (count == 0) {
                return 0;
            } else {
                try {
                    int n = Os.read(fd, bytes, 0, count);
                    return n == 0 ? -1 : n;
                } catch (ErrnoException e) {
                    if (e.errno == OsConstants.EAGAIN) {
                        return 0;
                    } else {
                        throw new IOException(e.getMessage());
                    }
                }
            }
        }

        /**
         * Keeps writing until all len bytes are out, since Os.write may write fewer. Example: with
         * len 10 and a first write returning 6, len becomes 4 and off moves 6 ahead for the next
         * call. Any errno becomes IOException, and len 0 writes nothing.
         */
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        public static void writeToDescriptor(FileDescriptor fd, byte[] bytes, int off, int len) throws IOException {
            SessionIo.checkCount(len);
            if (len != 0) {
                while(len > 0) {
                    try {
                        int n = Os.write(fd, bytes, off, len);
                        len -= n;
                        off += n;
                    } catch (ErrnoException e) {
                        throw new IOException(e.getMessage());
                    }
                }

            }
        }
    }
    /**
     * Fans out session events to registered IPackageInstallerCallback binders on the worker
     * looper. The send methods only build and queue a message, so no callback is ever called on
     * the sending thread. RemoteCallbackList also drops callbacks whose process has died.
     */
    static final class SessionHandler extends Handler {
        /**
         * Message what codes; dispatchToCallback maps each one to a single callback method.
         */
        private static final int MSG_SESSION_CREATED = 1;
        private static final int MSG_BADGING_CHANGED = 2;
        private static final int MSG_ACTIVE_CHANGED = 3;
        private static final int MSG_PROGRESS_CHANGED = 4;
        private static final int MSG_FINISHED = 5;
        private final RemoteCallbackList<IPackageInstallerCallback> callbacks = new RemoteCallbackList<>();

        public SessionHandler(Looper looper) {
            super(looper);
        }

        private void sendCreated(int sessionId, int userId, String installerPackage) {
            this.obtainMessage(MSG_SESSION_CREATED, new PackageInstallerService.SessionMessage(userId, installerPackage, sessionId, null)).sendToTarget();
        }

        private void sendBadging(int sessionId, int userId, String installerPackage) {
            this.obtainMessage(MSG_BADGING_CHANGED, new PackageInstallerService.SessionMessage(userId, installerPackage, sessionId, null)).sendToTarget();
        }

        private void sendActive(int sessionId, int userId, boolean active, String installerPackage) {
            this.obtainMessage(MSG_ACTIVE_CHANGED, new PackageInstallerService.SessionMessage(userId, installerPackage, sessionId, active)).sendToTarget();
        }

        private void sendProgress(int sessionId, int userId, float progress, String installerPackage) {
            this.obtainMessage(MSG_PROGRESS_CHANGED, new PackageInstallerService.SessionMessage(userId, installerPackage, sessionId, progress)).sendToTarget();
        }

        private void sendFinished(int sessionId, int userId, boolean success, String installerPackage) {
            this.obtainMessage(MSG_FINISHED, new PackageInstallerService.SessionMessage(userId, installerPackage, sessionId, success)).sendToTarget();
        }

        /**
         * Unboxes the payload by event type: Boolean for active and finished, Float for progress.
         * An unknown what value is ignored.
         */
        private static void dispatchToCallback(IPackageInstallerCallback callback, int what, PackageInstallerService.SessionMessage message) throws RemoteException {
            int sessionId = message.sessionId;
            switch(what) {
                case MSG_SESSION_CREATED:
                    callback.onSessionCreated(sessionId);
                    break;
                case MSG_BADGING_CHANGED:
                    callback.onSessionBadgingChanged(sessionId);
                    break;
                case MSG_ACTIVE_CHANGED:
                    callback.onSessionActiveChanged(sessionId, (Boolean)message.payload);
                    break;
                case MSG_PROGRESS_CHANGED:
                    callback.onSessionProgressChanged(sessionId, (Float)message.payload);
                    break;
                case MSG_FINISHED:
                    callback.onSessionFinished(sessionId, (Boolean)message.payload);
                    break;
                default:
                    break;
            }
        }

        public final void register(IPackageInstallerCallback callback, int userId, String installerPackage) {
            this.callbacks.register(callback, new PackageInstallerService.SessionHandler.CallbackCookie(userId, installerPackage));
        }

        public final void unregister(IPackageInstallerCallback callback) {
            this.callbacks.unregister(callback);
        }

        /**
         * beginBroadcast and finishBroadcast must stay paired. RemoteException is caught per
         * callback, so one failed callback neither stops the others nor skips finishBroadcast.
         */
        @Override
        public final void handleMessage(Message msg) {
            PackageInstallerService.SessionMessage message = (PackageInstallerService.SessionMessage)msg.obj;
            int count = this.callbacks.beginBroadcast();

            for(int i = 0; i < count; ++i) {
                IPackageInstallerCallback callback = this.callbacks.getBroadcastItem(i);
                // The cookie is the CallbackCookie that register stored with this callback.
                PackageInstallerService.SessionHandler.CallbackCookie cookie = (PackageInstallerService.SessionHandler.CallbackCookie)this.callbacks.getBroadcastCookie(i);

                try {
                    int userId = message.userId;
                    String packageName = message.packageName;
                    // The event is delivered only when the registration's user id and package
                    // equal the session's user id and calling package.
                    if (cookie.matches(userId, packageName)) {
                        dispatchToCallback(callback, msg.what, message);
                    }
                } catch (RemoteException ignored) {
                    ;
                }
            }

            this.callbacks.finishBroadcast();
        }

        /**
         * A per-registration filter, stored alongside the callback in the RemoteCallbackList.
         */
        final class CallbackCookie {
            private PackageInstallerService.SessionHandler owner;
            int userId;
            String packageName;

            CallbackCookie() {
            }

            public CallbackCookie(int userId, String packageName) {
                this.userId = userId;
                this.packageName = packageName;
            }


            /**
             * Same contract as SessionMessage.readFromDescriptor: -1 at end of file, 0 for a count
             * of 0 or EAGAIN, otherwise the number of bytes read.
             */
            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            private static int readFromDescriptor(FileDescriptor fd, byte[] bytes, int count) throws IOException {
                SessionIo.checkCount(count);
                if (count == 0) {
                    return 0;
                } else {
                    try {
                        int n = Os.read(fd, bytes, 0, count);
                        return n == 0 ? -1 : n;
                    } catch (ErrnoException e) {
                        if (e.errno == OsConstants.EAGAIN) {
                            return 0;
                        } else {
                            throw new IOException(e.getMessage());
                        }
                    }
                }
            }

            /**
             * Same loop as SessionMessage.writeToDescriptor: repeats Os.write until len reaches 0,
             * advancing off by each partial write.
             */
            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            private static void writeToDescriptor(FileDescriptor fd, byte[] bytes, int off, int len) throws IOException {
                SessionIo.checkCount(len);
                if (len != 0) {
                    while(len > 0) {
                        try {
                            int n = Os.write(fd, bytes, off, len);
                            len -= n;
                            off += n;
                        } catch (ErrnoException e) {
                            throw new IOException(e.getMessage());
                        }
                    }

                }
            }

            /**
             * Uses TextUtils.equals, so a cookie with a null package matches only messages whose
             * package is also null.
             */
            private boolean matches(int userId, String packageName) {
                return this.userId == userId && TextUtils.equals(this.packageName, packageName);
            }
        }
    }

}
