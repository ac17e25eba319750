/*
 * Mirror of android.app.JobSchedulerImpl exposing its mBinder instance field, typed as an
 * IInterface.
 */
package com.melvabex.sandbox.r.android.app;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class JobSchedulerImpl {

    public static Class<?> Class = ClassDef.init(JobSchedulerImpl.class, "android.app.JobSchedulerImpl");

    public static FieldDef<IInterface> mBinder;
}
