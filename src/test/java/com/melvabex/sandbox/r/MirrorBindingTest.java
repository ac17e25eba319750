package com.melvabex.sandbox.r;

import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.melvabex.sandbox.r.android.app.ActivityThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MirrorBindingTest {

    @Test
    public void activityThreadMirrorBindsOnSdk35() {
        assertNotNull(ActivityThread.Class);
        assertNotNull(ActivityThread.currentActivityThread.invoke());
    }
}
