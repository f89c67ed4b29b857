/*
 * Walks msbTraining through the class and pupil screens of the school account VUMYOIEBBHCDHPDE and
 * of the one-class account HVTSRDPGBOQZHPDE, whose rows match what MsbServerStub builds for them.
 * Each child screen is closed by a tap or a back press, and its result goes back to main through
 * returnResult. After that, openNext opens the screen main starts next. startSchool sets the main
 * field, so it must run before chooseClass. One test builds msbSelectStudent alone from a class
 * list set on msbStatus.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 9 and 10: class and pupil lists as msbTraining joins them, the report link. */
public class SelectStudentTest extends AppTestBase {

    /**
     * Set by startSchool and by the last test; chooseClass and the back-press steps hand results
     * to it.
     */
    private Activity main;

    /**
     * The account is saved before msbTraining is built, because setup() runs onCreate at once. The
     * wait lets msbTraining's start-up work run until it has started a screen.
     */
    private Activity startSchool() throws Exception {
        saveAccount("VUMYOIEBBHCDHPDE");
        main = Robolectric.buildActivity(msbTraining.class).setup().get();
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        return openNext(main);
    }

    /** Taps a class row and hands the result back; msbTraining opens that class's pupils. */
    private Activity chooseClass(Activity classes, int row) {
        click(classes, R.id.studentList, row);
        assertTrue(classes.isFinishing());
        // A tap closes the class screen with result code 11 before main is given that result.
        assertEquals(11, Shadows.shadowOf(classes).getResultCode());
        returnResult(main, classes);
        return openNext(main);
    }

    @Test
    public void classThenPupilThenChooser() throws Exception {
        Activity classes = startSchool();
        assertEquals(Arrays.asList("Room 2A", "Room 4B", "Room 5C", "Room 6D"), rows(classes, R.id.studentList));
        Activity pupils = chooseClass(classes, 1);
        // Row 1, Room 4B, holds John and James; both buttons stay disabled until a pupil is
        // tapped.
        assertEquals(Arrays.asList("John", "James"), rows(pupils, R.id.studentList));
        assertFalse(pupils.findViewById(R.id.startBtn).isEnabled());
        assertFalse(pupils.findViewById(R.id.BtnReport).isEnabled());
        click(pupils, R.id.studentList, 1);
        // Tapping row 1 makes James the selected pupil on msbStatus and enables both start and
        // report.
        assertEquals("James", msbStatus.mSelectedStudent.mName);
        assertTrue(pupils.findViewById(R.id.startBtn).isEnabled());
        assertTrue(pupils.findViewById(R.id.BtnReport).isEnabled());
        pupils.findViewById(R.id.startBtn).performClick();
        // Once start has been pressed and the result handed back, main's next screen must be
        // msbChooseActivity.
        returnResult(main, pupils);
        assertEquals(msbChooseActivity.class, Shadows.shadowOf(nextIntent(main)).getIntentClass());
    }

    @Test
    public void reportOpensThePupilsReportUrl() throws Exception {
        Activity pupils = chooseClass(startSchool(), 1);
        click(pupils, R.id.studentList, 0);   // John, 4th pupil of the account
        pupils.findViewById(R.id.BtnReport).performClick();
        Intent view = nextIntent(pupils);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getData().toString();
        // %23 is the URL encoding of #, so the link must carry child=#4 together with the account
        // id.
        assertTrue(url, url.contains("child=%234") && url.contains("kmc=VUMYOIEBBHCDHPDE"));
    }

    @Test
    public void onePupilIsChosenByItselfAndBackStepsUp() throws Exception {
        // Row 3, Room 6D, has only Carmen, who is selected at once with start enabled and no tap
        // needed.
        Activity pupils = chooseClass(startSchool(), 3);
        assertEquals(Arrays.asList("Carmen"), rows(pupils, R.id.studentList));
        assertEquals("Carmen", msbStatus.mSelectedStudent.mName);
        assertTrue(pupils.findViewById(R.id.startBtn).isEnabled());
        pupils.onBackPressed();   // several classes: back to the class list
        returnResult(main, pupils);
        Activity classes = openNext(main);
        assertEquals(4, rows(classes, R.id.studentList).size());
        // Stepping back from the pupil list clears the chosen class to -1.
        assertEquals(-1, msbStatus.mSelectedClass);
        classes.onBackPressed();   // class list: the app closes
        returnResult(main, classes);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSingleClassRowIsCheckedAndATapChoosesIt() {
        // The class list is set on msbStatus directly and msbSelectStudent is built alone, without
        // msbTraining.
        msbStatus.mClassList = Arrays.asList("Room 2A");
        Activity classes = Robolectric.buildActivity(msbSelectStudent.class).setup().get();
        assertEquals(Arrays.asList("Room 2A"), rows(classes, R.id.studentList));
        assertNull(msbStatus.mSelectedStudent);
        click(classes, R.id.studentList, 0);
        // The tapped row 0 becomes mSelectedClass 0 and the screen closes itself.
        assertEquals(0, msbStatus.mSelectedClass);
        assertTrue(classes.isFinishing());
    }

    @Test
    public void backFromTheOnlyClassClosesTheApp() throws Exception {
        saveAccount("HVTSRDPGBOQZHPDE");
        main = Robolectric.buildActivity(msbTraining.class).setup().get();
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Activity pupils = openNext(main);   // one class: no class list
        // Anna, Tom and Kate appear in the order MsbServerStub stores them for this account.
        assertEquals(Arrays.asList("Anna", "Tom", "Kate"), rows(pupils, R.id.studentList));
        pupils.onBackPressed();
        returnResult(main, pupils);
        assertTrue(main.isFinishing());
    }
}
