/*
 * Shows an app chooser for a chooser intent and reports the picked component back to the caller.
 * isChooserIntent recognises such intents by comparing their action with the platform chooser
 * action, which it caches in a static field. onCreate reads the target intent, title, optional
 * initial intents and a result IntentSender from the extras, then hands them to the base class's
 * showChooser. When the base class reports a selection through onComponentChosen, the component
 * goes back through that IntentSender.
 */
package com.melvabex.sandbox.s.proxy;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvabex.sandbox.R;

public class ChooserActivity extends ChooserBase {

    /**
     * Filled at most once, on the first isChooserIntent call that sees it empty, and shared by
     * every instance.
     */
    private static String chooserAction;

    private IntentSender resultSender;

    /**
     * Builds an empty chooser with Intent.createChooser and reads its action, so the match follows
     * what the running platform uses. If that action is empty, it falls back to
     * Intent.ACTION_CHOOSER. Any exception returns false, including the NullPointerException a
     * null intent raises at intent.getAction().
     */
    public static boolean isChooserIntent(Intent intent) {
        try {
            if (TextUtils.isEmpty(chooserAction)) {
                Intent intent2 = Intent.createChooser(new Intent(), "");
                if (intent2 == null) {
                } else {
                    chooserAction = intent2.getAction();
                }
            }
            return TextUtils.equals(TextUtils.isEmpty(chooserAction) ?
                    Intent.ACTION_CHOOSER : chooserAction, intent.getAction());
        } catch (Exception localException) {
            return false;
        }
    }

    @Override
    protected final void onComponentChosen(ComponentName cn) {
        // Nothing is sent unless the caller supplied an IntentSender and a component was actually
        // chosen.
        if (this.resultSender == null || cn == null)
            return;
        // The chosen component goes back under EXTRA_CHOSEN_COMPONENT with RESULT_OK. A failed
        // send is ignored, so the chooser still completes.
        Intent intent = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, cn);
        try {
            this.resultSender.sendIntent(this, RESULT_OK, intent, null, null);
            return;
        } catch (IntentSender.SendIntentException localSendIntentException) {
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle paramBundle) {
        Intent intent = getIntent();
        // Stored before any validation, so a later onComponentChosen can reach it even though
        // validation below may end the activity.
        this.resultSender = ((IntentSender) intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER));
        Object localObject = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Android throws if onCreate never reaches the superclass, so every early exit calls
        // finish() and then super.onCreate(null) itself.
        if (!(localObject instanceof Intent)) {
            finish();
            super.onCreate(null);
            return;
        }
        Intent localIntent = (Intent) localObject;
        CharSequence localCharSequence = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
        // Without EXTRA_TITLE, the title comes from the chooseActivity string resource.
        if (localCharSequence == null)
            localCharSequence = getResources().getText(R.string.chooseActivity);
        Parcelable[] arrayOfParcelable = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        if (arrayOfParcelable != null) {
            // Copies the extras into a typed array. A single entry that is not an Intent aborts
            // the whole chooser: three entries with a Bundle second finish the activity at index
            // 1.
            Intent[] initialIntents = new Intent[arrayOfParcelable.length];
            for (int i = 0; i < arrayOfParcelable.length; i++) {
                if (!(arrayOfParcelable[i] instanceof Intent)) {
                    finish();
                    super.onCreate(null);
                    return;
                }
                initialIntents[i] = ((Intent) arrayOfParcelable[i]);
            }
            super.showChooser(paramBundle, localIntent, localCharSequence, initialIntents, false);
            return;
        }
        super.showChooser(paramBundle, localIntent, localCharSequence, null, false);
    }
}
