package com.melvabex.sandbox.s.proxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.utilities.IntentMaker;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooser for intents of virtual apps: lists the sandbox's activities matching the target (after
 * the initial intents) and starts the chosen one in the caller's virtual user.
 */
public abstract class ChooserBase extends Activity {

    protected abstract void onComponentChosen(ComponentName componentName);

    protected void showChooser(Bundle savedInstanceState, Intent target, CharSequence title, Intent[] initialIntents, boolean alwaysUseOption) {
        super.onCreate(savedInstanceState);
        IntentMaker.DecodedRedirection redirection = IntentMaker.decodeActivityRedirection(getIntent());
        final int vuid = redirection != null ? redirection.uid : 0;
        final AltActivityManager activityManager = AltActivityManager.getInstance(this);
        final List<Intent> choices = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        PackageManager pm = getPackageManager();
        List<ResolveInfo> matches = new ArrayList<>();
        if (initialIntents != null) {
            for (Intent initial : initialIntents) {
                List<ResolveInfo> found = query(activityManager, vuid, initial);
                if (!found.isEmpty()) {
                    choices.add(new Intent(initial));
                    matches.add(found.get(0));
                }
            }
        }
        for (ResolveInfo info : query(activityManager, vuid, target)) {
            choices.add(new Intent(target));
            matches.add(info);
        }
        for (int i = 0; i < matches.size(); i++) {
            ActivityInfo info = matches.get(i).activityInfo;
            choices.get(i).setComponent(new ComponentName(info.packageName, info.name));
            labels.add(matches.get(i).loadLabel(pm));
        }
        if (choices.isEmpty()) {
            finish();
            return;
        }
        new AlertDialog.Builder(this).setTitle(title)
                .setItems(labels.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent chosen = choices.get(which);
                        onComponentChosen(chosen.getComponent());
                        activityManager.startActivityAsUser(vuid, chosen);
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }

    private static List<ResolveInfo> query(AltActivityManager activityManager, int vuid, Intent intent) {
        try {
            List<ResolveInfo> found = activityManager.getPackageManager().queryPluginIntentActivities(vuid, null, intent, intent.resolveType(activityManager.getContext()), 0);
            if (found != null) {
                return found;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
