package com.melvabex.sandbox.s.service;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host shadow: the framework's APK signature check maps the APK into a java.nio
 * DirectByteBuffer, which the JVM does not let it build; answering "incremental" makes it read the
 * file with pread (Robolectric's ShadowLinux) instead.
 */
@Implements(className = "android.os.incremental.IncrementalManager", isInAndroidSdk = false)
public class ShadowIncrementalFd {
    @Implementation
    protected static boolean isIncrementalFileFd(FileDescriptor fd) {
        return true;
    }
}
