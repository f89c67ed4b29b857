/*
 * Builds msbTraining under Robolectric and runs what its main looper has queued. It then follows
 * the first activity msbTraining started, if any, and prints the visible text of whichever screen
 * ends up showing.
 */
package org.calbevel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: launches msbTraining under Robolectric against the back-end named by
 * -Dmsb.server.host / -Dmsb.server.port and prints what the first screen holds. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void start() {
        Activity main = Robolectric.buildActivity(msbTraining.class).setup().get();
        // Runs the work msbTraining posted during setup, so any screen it starts is recorded
        // before getNextStartedActivity is read.
        ShadowLooper.idleMainLooper();
        android.content.Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // The started screen is built from the captured intent so that its extras reach it;
        // asSubclass throws ClassCastException if the target class is not an Activity.
        Activity shown = next == null ? main
                : Robolectric.buildActivity(Shadows.shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
        System.out.println("Server: " + Utils.MSB_SERVER_HOST + ":" + Utils.MSB_SERVER_PORT);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        print(shown.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A hidden view ends the walk for its whole subtree, so no text inside an invisible or
        // gone container is printed.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  [" + ((TextView) v).getText() + "]");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
