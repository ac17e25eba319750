/*
 * Keeps a saved map from each sandboxed app's job key (virtual uid, package, job id) to a
 * JobConfig holding a real job id, the app's service class name and extras, so jobs scheduled with
 * the system under the proxy service can be mapped back to the app. The Context constructor loads
 * the map from the config file, and saveJob, removeJob and cancelJobs write it back after changes
 * while holding the map's lock. findPendingJob and getPendingJobs read the system's pending jobs,
 * cancel proxy jobs with no stored entry, and rewrite matching JobInfo objects with the app's own
 * job id and component. The nested provider and selector classes wrap the platform's selector
 * provider and are installed only on API level 21.
 */
package com.melvabex.sandbox.core.hook.oem;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Pair;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.s.service.AltJobManager.JobConfig;
import com.melvabex.sandbox.s.service.AltJobManager.JobId;
import com.melvabex.sandbox.utilities.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ProtocolFamily;
import java.nio.channels.Channel;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.nio.channels.spi.AbstractSelector;
import java.nio.channels.spi.SelectorProvider;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@TargetApi(21)
public final class JobSchedulerHook {
    /**
     * Resolved through LocalPackageService.getConfigPath; loadConfig and saveConfig use the same
     * path, so both see the same file.
     */
    private static final String CONFIG_FILE_NAME = "jobs.ini";
    /**
     * Written as the first int of the parcel; loadConfig reads it back but does not branch on it.
     */
    private static final int CONFIG_VERSION = 1;
    private Context context;
    private JobScheduler jobScheduler;
    /**
     * Also the lock object for every method that reads or changes the map; it is only created by
     * the Context constructor, so the no-arg constructor leaves it null.
     */
    private Map<JobId, JobConfig> jobConfigs;
    /**
     * Next real id that saveJob hands out; starts at 1 and after loading is raised past the
     * highest stored realId, e.g. stored ids 3 and 7 give 8, so a new job does not reuse a stored
     * id.
     */
    private int nextRealId;

    /**
     * Forwards every call to the provider held in delegate, except openSelector, which wraps the
     * returned selector in a HookedSelector.
     */
    public static final class HookSelectorProvider extends SelectorProvider {
        /**
         * Static and set by installSelectorProvider just before this provider is installed; until
         * then every forwarding call would dereference null.
         */
        private static SelectorProvider delegate;

        @Override
        public final Channel inheritedChannel() throws IOException {
            return delegate.inheritedChannel();
        }

        @Override
        @TargetApi(24)
        public final DatagramChannel openDatagramChannel(ProtocolFamily family) throws IOException {
            return delegate.openDatagramChannel(family);
        }

        @Override
        public final DatagramChannel openDatagramChannel() throws IOException {
            return delegate.openDatagramChannel();
        }

        @Override
        public final Pipe openPipe() throws IOException {
            return delegate.openPipe();
        }

        @Override
        public final AbstractSelector openSelector() throws IOException {
            Selector selector = delegate.openSelector();
            // The wrapper is built with this provider, so the selector's provider() reports the
            // hook rather than the delegate.
            return new HookedSelector(this, selector);
        }

        @Override
        public final ServerSocketChannel openServerSocketChannel() throws IOException {
            return delegate.openServerSocketChannel();
        }

        @Override
        public final SocketChannel openSocketChannel() throws IOException {
            return delegate.openSocketChannel();
        }
    }

    /**
     * Passes key sets, select calls, closing and channel registration to the wrapped Selector.
     */
    public static final class HookedSelector extends AbstractSelector {
        private Selector delegate;

        public HookedSelector(SelectorProvider provider, Selector delegate) {
            super(provider);
            this.delegate = delegate;
        }

        @Override
        protected final void implCloseSelector() throws IOException {
            delegate.close();
        }

        @Override
        public final Set<SelectionKey> selectedKeys() {
            return delegate.selectedKeys();
        }

        @Override
        public final Set<SelectionKey> keys() {
            return delegate.keys();
        }

        @Override
        public final int selectNow() throws IOException {
            return delegate.selectNow();
        }

        @Override
        public final int select() throws IOException {
            return delegate.select();
        }

        @Override
        public final int select(long timeout) throws IOException {
            return delegate.select(timeout);
        }

        /**
         * A ClosedSelectorException is passed on; any other throwable is swallowed and the wrapper
         * is returned, so the caller still gets a Selector.
         */
        @Override
        public final Selector wakeup() {
            try {
                return delegate.wakeup();
            } catch (ClosedSelectorException e) {
                throw e;
            } catch (Throwable ignored) {
            }
            return this;
        }

        @Override
        protected final SelectionKey register(final AbstractSelectableChannel channel, int i, Object o) {
            return com.melvabex.sandbox.r.java.nio.channels.spi.AbstractSelector.register.invoke(delegate, channel, i, o);
        }
    }

    /**
     * Leaves every field unset; methods that touch jobConfigs or jobScheduler need the Context
     * constructor.
     */
    public JobSchedulerHook() {
    }

    public JobSchedulerHook(Context context) {
        this.context = context;
        this.nextRealId = 1;
        // The map and the starting id must exist before loadConfig, which fills the map and raises
        // nextRealId.
        this.jobConfigs = new HashMap<>();
        this.jobScheduler = (JobScheduler)this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        this.loadConfig();
    }

    /**
     * Does nothing on any level other than 21; there it captures the current default provider as
     * the delegate first, then sets the provider field through the accessor to a new
     * HookSelectorProvider.
     */
    public static void installSelectorProvider() {
        if(Build.VERSION.SDK_INT == 21) {
            HookSelectorProvider.delegate = SelectorProvider.provider();
            com.melvabex.sandbox.r.java.nio.channels.spi.SelectorProvider.provider.set(new HookSelectorProvider());
        }
    }

    /**
     * Reads the whole file into one byte array and unmarshalls it into a parcel laid out as
     * version, count, then count pairs of JobId and JobConfig; a missing file leaves the map
     * empty.
     */
    private void loadConfig() {
        File configFile = LocalPackageService.getConfigPath(CONFIG_FILE_NAME);
        if(configFile.exists()) {
            Parcel parcel = Parcel.obtain();

            try {
                FileInputStream in = new FileInputStream(configFile);
                byte[] data = new byte[(int) configFile.length()];
                int size = in.read(data);
                in.close();

                // A short read loads nothing; the finally block still recycles the parcel.
                if(size != data.length) {
                    return;
                }

                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the position at the end of the data, so it is rewound before
                // reading.
                parcel.setDataPosition(0);

                int version = parcel.readInt();
                int jobCount = parcel.readInt();
                for(int i = 0; i < jobCount; ++i) {
                    JobId jobId = new JobId(parcel);
                    JobConfig jobConfig = new JobConfig(parcel);
                    this.jobConfigs.put(jobId, jobConfig);
                    this.nextRealId = Math.max(this.nextRealId, jobConfig.realId + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
    }

    /**
     * Writes the same layout loadConfig reads and overwrites the whole file; every caller holds
     * the jobConfigs lock.
     */
    private void saveConfig() {
        File configFile = LocalPackageService.getConfigPath(CONFIG_FILE_NAME);
        Parcel parcel = Parcel.obtain();

        try {
            parcel.writeInt(CONFIG_VERSION);
            parcel.writeInt(this.jobConfigs.size());

            for(Map.Entry<JobId, JobConfig> entry : jobConfigs.entrySet()) {
                entry.getKey().writeToParcel(parcel, 0);
                entry.getValue().writeToParcel(parcel, 0);
            }

            FileOutputStream out = new FileOutputStream(configFile);
            out.write(parcel.marshall());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns the realId of the removed entry so the caller can act on the system job, or -1 if
     * the key was not stored; the file is rewritten only when something was removed.
     */
    public final int removeJob(int vuid, String packageName, int jobId) {
        synchronized (jobConfigs) {
            JobId jid = new JobId(vuid, packageName, jobId);
            JobConfig jobConfig = jobConfigs.remove(jid);

            int realId = -1;
            if(jobConfig != null) {
                saveConfig();
                realId = jobConfig.realId;
            }

            return realId;
        }
    }

    /**
     * Inserts or updates: a new key gets nextRealId, an existing key keeps its realId but takes
     * the new class name and extras; the file is always rewritten. With a fresh map, a first key
     * gets 1, a second key 2, and saving the first again returns 1.
     */
    public final int saveJob(int vuid, String packageName, int jobId, String className, PersistableBundle extras) {
        synchronized (jobConfigs) {
            JobId jid = new JobId(vuid, packageName, jobId);
            JobConfig jobConfig = jobConfigs.get(jid);

            String sName = className;
            PersistableBundle sBundle = extras;

            if(jobConfig == null) {
                jobConfig = new JobConfig(nextRealId++, sName, sBundle);
                jobConfigs.put(jid, jobConfig);
            } else {
                jobConfig.className = sName;
                jobConfig.extras = sBundle;
            }

            saveConfig();
            return jobConfig.realId;
        }
    }

    /**
     * Linear scan over all entries; null when no entry has this realId. The lock is reentrant, so
     * callers already holding it can call this.
     */
    public final Pair<JobId, JobConfig> findJobByRealId(int realId) {
        synchronized (jobConfigs) {
            for(Map.Entry<JobId, JobConfig> entry : jobConfigs.entrySet()) {
                if(entry.getValue().realId == realId) {
                    return new Pair<>(entry.getKey(), entry.getValue());
                }
            }
        }

        return null;
    }

    public final void cancelJobs(int vuid, String packageName) {
        synchronized (jobConfigs) {
            boolean changed = false;

            // An explicit iterator lets entries be removed from the map during the scan.
            java.util.Iterator<Map.Entry<JobId, JobConfig>> iterator = this.jobConfigs.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<JobId, JobConfig> entry = iterator.next();
                JobId jid = entry.getKey();
                // TextUtils.equals also matches when both package names are null.
                if(jid.vuid == vuid && TextUtils.equals(packageName, jid.packageName)) {
                    iterator.remove();
                    changed = true;

                    // cancel the scheduled job in the system.
                    this.jobScheduler.cancel(entry.getValue().realId);
                }
            }

            // The file is written once after the loop instead of once per removed entry.
            if(changed) {
                saveConfig();
            }
        }
    }

    /**
     * Returns the first pending proxy job whose stored key matches uid, package and job id,
     * rewritten with the app's values, or null; proxy jobs with no stored entry seen before the
     * match are cancelled.
     */
    public final JobInfo findPendingJob(int vuid, String packageName, int jobId) {
        // The system list is edited in place: jobs not run through the proxy and unknown real ids are dropped,
        // and i-- keeps the index on the next element after each removal.
        List<JobInfo> jobInfos = jobScheduler.getAllPendingJobs();
        if(jobInfos != null) {
            synchronized (jobConfigs) {
                for(int i = 0; i < jobInfos.size(); ++i) {
                    JobInfo jobInfo = jobInfos.get(i);
                    if(!jobInfo.getService().getClassName().equals(Configuration.JOB_PROXY_CLASSNAME)) {
                        jobInfos.remove(i--);
                        continue;
                    }

                    // look up the stored job by its real job id.
                    Pair<JobId, JobConfig> info = findJobByRealId(jobInfo.getId());
                    if(info == null) {
                        // no stored job for this real id: cancel it.
                        jobScheduler.cancel(jobInfo.getId());
                        jobInfos.remove(i--);
                        continue;
                    }

                    // skip jobs that don't match the requested app and job id.
                    if(info.first.vuid != vuid || !info.first.packageName.equals(packageName) || info.first.jobId != jobId) {
                        continue;
                    }

                    // restore the app's own job id and service component.
                    com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(jobInfo, info.first.jobId);
                    com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(
                            jobInfo, new ComponentName(info.first.packageName, info.second.className)
                    );

                    // Returning here leaves later jobs in the list unchecked, so orphans after the
                    // match are not cancelled on this call.
                    return jobInfo;
                }
            }
        }

        return null;
    }

    /**
     * Filters the system's pending list down to this app's proxy jobs and rewrites each with the
     * app's job id and component; orphan proxy jobs are cancelled along the way.
     */
    public final List<JobInfo> getPendingJobs(int vuid, String packageName) {
        List<JobInfo> jobInfos = jobScheduler.getAllPendingJobs();
        if(jobInfos != null) {
            synchronized (jobConfigs) {
                for(int i = 0; i < jobInfos.size(); ++i) {
                    JobInfo jobInfo = jobInfos.get(i);
                    // Removing at i and then decrementing keeps the index on the element that
                    // moved into slot i.
                    if(!jobInfo.getService().getClassName().equals(Configuration.JOB_PROXY_CLASSNAME)) {
                        jobInfos.remove(i--);
                        continue;
                    }

                    // look up the stored job by its real job id.
                    Pair<JobId, JobConfig> info = findJobByRealId(jobInfo.getId());
                    if(info == null) {
                        // no stored job for this real id: cancel it.
                        jobScheduler.cancel(jobInfo.getId());
                        jobInfos.remove(i--);
                        continue;
                    }

                    // drop jobs that belong to another app.
                    if(info.first.vuid != vuid || !info.first.packageName.equals(packageName)) {
                        // Unlike findPendingJob, other apps' jobs are removed so only this app's
                        // jobs are returned.
                        jobInfos.remove(i--);
                        continue;
                    }

                    // restore the app's own job id and service component.
                    com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(jobInfo, info.first.jobId);
                    com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(
                            jobInfo, new ComponentName(info.first.packageName, info.second.className)
                    );
                }
            }
        }

        // The same list object getAllPendingJobs returned, edited in place; null if the system
        // returned null.
        return jobInfos;
    }
}
