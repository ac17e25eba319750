/*
 * Launches a sandboxed app's activity from a home-screen shortcut. The shortcut intent is decoded
 * into a uid and a target intent and resolved through the sandbox package manager. The target is
 * started only if it resolves to a plugin package for that uid; otherwise a host-supplied message
 * is shown, and the activity always finishes.
 */
package com.melvabex.sandbox.s.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.melvabex.sandbox.AltApplication;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.IEngineCallBack;
import com.melvabex.sandbox.utilities.IntentMaker;

public class ShortcutProxy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AltActivityManager mAM = AltActivityManager.getInstance(this);
        Intent intent = getIntent();

        IntentMaker.DecodedShortcut DS = IntentMaker.decodeShortcutIntent(intent);
        if (DS != null) {
            ResolveInfo ri = mAM.getPackageManager().resolveIntent(DS.uid, DS.intent, 0);
            // A null resolve result, a missing activityInfo or a package that is not a plugin for
            // that uid all lead to the toast instead of a launch.
            if (ri != null && ri.activityInfo != null
                    && mAM.getPackageManager().isPluginPackage(DS.uid, ri.activityInfo.packageName)) {
                mAM.startActivityAsUser(DS.uid, DS.intent);
            } else {
                IEngineCallBack api = (IEngineCallBack) AltApplication.getApplication();
                Toast.makeText(getApplicationContext(),
                        api.getUnAvailableShortcutTips(), Toast.LENGTH_LONG).show();
            }
        }

        finish();
    }
}
