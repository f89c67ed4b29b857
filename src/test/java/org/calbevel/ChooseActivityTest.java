/*
 * Drives msbChooseActivity, the drill chooser, in two ways: through the whole app from a saved
 * account, and directly on an engine that chooserFor prepares. The list shows one folder level at
 * a time. Clicking a folder replaces the rows with its children, and onBackPressed climbs one
 * level, closing the screen with result 0 only at the top. Start is enabled only for a real drill;
 * it finishes with result 11 and leaves the drill code in msbStatus.mSelectedActivity. The pupil's
 * grade decides which folders are shown, while the engine's shared tree keeps all of them.
 */
package org.calbevel;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 11: the drill chooser, its grade filter, folder levels, Start rule. */
public class ChooseActivityTest extends AppTestBase {

    @Test
    public void gradeTwoPupilChoosesDrillsThroughTheApp() throws Exception {
        saveAccount("HVTSRDPGBOQZHPDE");
        Activity main = Robolectric.buildActivity(msbTraining.class).setup().get();
        // msbTraining starts its next screen only after background work, so the test polls with
        // peek, which leaves the intent in place for openNext to take.
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Activity pupils = openNext(main);
        click(pupils, R.id.studentList, 0);   // Anna, grade 2
        pupils.findViewById(R.id.startBtn).performClick();
        // Robolectric does not deliver results by itself; main must get the pupil screen's result
        // before it starts the chooser.
        returnResult(main, pupils);
        Activity chooser = openNext(main);
        assertEquals(msbChooseActivity.class, chooser.getClass());

        // A grade-2 pupil sees a single top folder.
        assertEquals(Arrays.asList("Addition and Subtraction"), rows(chooser, R.id.activityList));
        click(chooser, R.id.activityList, 0);
        List<String> addSub = Arrays.asList("1-10 Addition and Subtraction Strategies",
                "1-10 Addition and Subtraction Facts", "1-100 Addition and Subtraction Facts");
        assertEquals(addSub, rows(chooser, R.id.activityList));
        click(chooser, R.id.activityList, 1);
        assertEquals(Arrays.asList("1-10 Addition", "1-10 Subtraction", "Algebra"), rows(chooser, R.id.activityList));
        // Back from a sub-folder shows the parent level again and must not close the screen.
        chooser.onBackPressed();
        assertEquals(addSub, rows(chooser, R.id.activityList));
        assertFalse(chooser.isFinishing());

        // The path is Facts, then 1-10 Addition, then that folder's second entry, a drill whose
        // code is "pm"; only a drill enables Start.
        click(chooser, R.id.activityList, 1);
        click(chooser, R.id.activityList, 0);
        click(chooser, R.id.activityList, 1);
        assertTrue(chooser.findViewById(R.id.startBtn).isEnabled());
        chooser.findViewById(R.id.startBtn).performClick();
        assertTrue(chooser.isFinishing());
        // 11 is the result the chooser returns with a chosen drill; 0, seen below, is a close
        // without one.
        assertEquals(11, Shadows.shadowOf(chooser).getResultCode());
        assertEquals("pm", msbStatus.mSelectedActivity);
    }

    private Activity chooserFor(int grade) {
        // Builds the state the chooser reads, without the server: an engine narrowed to one grade
        // and mTasks holding only the root, the level the list first shows.
        msbStatus.mEngine = new msbEngineServer();
        msbStatus.mEngine.initForStudent(new msbEngineStudent(0, "Pupil", grade));
        msbStatus.mTasks = Collections.synchronizedList(new ArrayList<>());
        msbStatus.mTasks.add(msbStatus.mEngine.getRootMSBTask());
        return Robolectric.buildActivity(msbChooseActivity.class).setup().get();
    }

    @Test
    public void algebraAloneIsNoValidChoice() {
        Activity chooser = chooserFor(2);
        // Start with nothing chosen still reacts, with an alert instead of a finish.
        chooser.findViewById(R.id.startBtn).performClick();   // nothing chosen
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Please select activity you are going to practice.",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // reset clears the recorded dialogs, so the next check can only see a newly shown one.
        ShadowAlertDialog.reset();
        // The path is Addition and Subtraction, then Facts, then Algebra. Algebra alone is not a
        // drill, so Start stays disabled and a click gives the same alert.
        click(chooser, R.id.activityList, 0);
        click(chooser, R.id.activityList, 1);
        click(chooser, R.id.activityList, 2);   // "A"
        assertFalse(chooser.findViewById(R.id.startBtn).isEnabled());
        chooser.findViewById(R.id.startBtn).performClick();
        assertFalse(chooser.isFinishing());
        assertEquals("Please select activity you are going to practice.",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Three levels deep, so it takes three backs: two climb folders and the third, at the top,
        // finishes.
        chooser.onBackPressed();
        chooser.onBackPressed();
        chooser.onBackPressed();   // top level: closes with 0
        assertTrue(chooser.isFinishing());
        assertEquals(0, Shadows.shadowOf(chooser).getResultCode());
    }

    @Test
    public void filterKeepsTheSharedTreeAndHidesChildrenOfHiddenFolders() {
        // A grade-2 chooser is built first; the grade-6 rows then show that narrowing starts again
        // from the full tree, not from the grade-2 result.
        chooserFor(2);
        Activity chooser = chooserFor(6);
        assertEquals(Arrays.asList("Mixed Facts", "Decimals", "GCF and LCM", "Fractions", "Removing parentheses"),
                rows(chooser, R.id.activityList));
        // The engine's root no longer holds any name containing "1-10 ", yet the shared
        // mMSBTasksAll still keeps all seven top folders.
        assertFalse(names(msbStatus.mEngine.getRootMSBTask()).matches("(?s).*\\b1-10 .*"));
        assertEquals(7, msbEngineAbstract.mMSBTasksAll.nextLevel.size());
    }

    /**
     * Walks depth-first, one name per line with a node before its children; a leaf has a null
     * nextLevel.
     */
    private static String names(MSBTasks t) {
        StringBuilder sb = new StringBuilder(t.ENname).append('\n');
        if (t.nextLevel != null)
            for (MSBTasks c : t.nextLevel)
                sb.append(names(c));
        return sb.toString();
    }
}
