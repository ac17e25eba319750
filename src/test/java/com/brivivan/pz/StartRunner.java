package com.brivivan.pz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: runs the app's flows of {@link AppJobsTest} from the manifest's
 * start with the stand-in server and prints what the screen shows at each step.
 * {@code mvn -q test -Dtest=StartRunner}
 */
public class StartRunner extends AppJobsTest {

    @Override
    protected void show(String step, Activity activity) {
        StringBuilder b = new StringBuilder("[" + step + "] " + activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            b.append("\n    dialog").append(dialog.isShowing() ? "" : " (closed)").append(": ").append(texts(dialog));
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            b.append("\n    toast: ").append(toast);
        }
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null) {
            b.append("\n    starts: ").append(next.getComponent() != null ? next.getComponent().getClassName()
                    : next.getAction() + " " + next.getData() + " (" + next.getType() + ")");
        }
        System.out.println(b);
    }
}
