package com.melvabex.sandbox.r.android.app.job;

import android.content.ComponentName;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.IntFieldDef;

public class JobInfo {
    /**
     * jobId and service are final fields; they are rewritten to map a job to its stub service.
     */
    public static Class<?> Class = ClassDef.init(JobInfo.class, android.app.job.JobInfo.class);

    public static IntFieldDef jobId;

    public static FieldDef<ComponentName> service;
}
