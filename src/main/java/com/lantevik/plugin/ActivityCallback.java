/*
 * Hooks for an activity's create step, which also receives the saved state, and for its resume,
 * pause and destroy steps.
 */
package com.lantevik.plugin;

import android.app.Activity;
import android.os.Bundle;

public  interface ActivityCallback{
	public void OnActivityCreate(Activity a, Bundle  savedInstanceState);
	public void OnActivityResume(Activity  a);
	public void OnActivityPause(Activity  a);
	public void OnActivityDestroy(Activity a);
}
