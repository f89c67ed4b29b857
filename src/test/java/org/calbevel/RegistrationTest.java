/*
 * Walks the registration screens, which pass results up a chain. Each child finishes, returnResult
 * hands its result to the screen that started it, and that parent finishes in turn, until
 * msbTraining acts on it. One path saves a typed account code in the msb_pref preferences; the
 * demo path holds its id only in msbStatus. The last two tests check that drill codes "3" and "PA"
 * open the right screen with the right text.
 */
package org.calbevel;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 2, 7, 8 and the drill codes "3" and "A": registration paths and the joins they rest on. */
public class RegistrationTest extends AppTestBase {

    private static String nextClass(Activity from) {
        // Reads the started class by name without building it. nextIntent consumes the intent, so
        // each click is checked right after it.
        return nextIntent(from).getComponent().getClassName();
    }

    @Test
    public void regStartButtonsOpenSelectAccountAndUsage() {
        Activity reg = Robolectric.buildActivity(msbRegStart.class).setup().get();
        reg.findViewById(R.id.yes_have).performClick();
        assertEquals(msbRegSelectAccount.class.getName(), nextClass(reg));
        // The first button's intent was taken above, so this reads the second start.
        reg.findViewById(R.id.no_dont_have).performClick();
        assertEquals(msbRegUsage.class.getName(), nextClass(reg));
    }

    @Test
    public void accountCodeResultTravelsUpToTrainingWhichSavesTheId() throws Exception {
        Activity main = Robolectric.buildActivity(msbTraining.class).setup().get();
        Activity reg = openNext(main);
        reg.findViewById(R.id.yes_have).performClick();
        Activity select = openNext(reg);
        select.findViewById(R.id.login_code).performClick();
        Activity code = openNext(select);
        ((EditText) code.findViewById(R.id.idEdit)).setText("hvtsrdpgboqzhpde");
        code.findViewById(R.id.submit).performClick();
        // Submit does not finish at once, so waitFor runs the looper until the code screen is
        // finishing.
        waitFor(code::isFinishing);
        returnResult(select, code);
        // Each parent finishes on receiving its child's result, passing it on rather than acting
        // on it; only msbTraining writes AccountID.
        assertTrue(select.isFinishing());
        returnResult(reg, select);
        assertTrue(reg.isFinishing());
        returnResult(main, reg);
        assertEquals("HVTSRDPGBOQZHPDE", main.getSharedPreferences("msb_pref", 0).getString("AccountID", ""));
    }

    @Test
    public void schoolPathOpensAccountChooserAndDemoAccountIsNotSaved() {
        Activity main = Robolectric.buildActivity(msbTraining.class).setup().get();
        Activity reg = openNext(main);
        reg.findViewById(R.id.no_dont_have).performClick();
        Activity usage = openNext(reg);
        usage.findViewById(R.id.school).performClick();
        Activity school = openNext(usage);
        school.findViewById(R.id.come_up).performClick();
        Activity comeUp = openNext(school);
        assertEquals(msbComeUp.class, comeUp.getClass());
        // Choosing the demo family finishes this screen at once; its result then climbs four
        // screens.
        comeUp.findViewById(R.id.try_with_demo_family).performClick();
        assertTrue(comeUp.isFinishing());
        returnResult(school, comeUp);
        returnResult(usage, school);
        returnResult(reg, usage);
        returnResult(main, reg);
        // The demo id is held in msbStatus while the preference stays at its empty default.
        assertEquals("HVTSRDPGBOQZHPDE", msbStatus.mAccountID);
        assertEquals("", main.getSharedPreferences("msb_pref", 0).getString("AccountID", ""));
    }

    @Test
    public void advancedAloneStartsTheGcfLcmScreen() throws Exception {
        saveAccount("HVTSRDPGBOQZHPDE");
        Activity main = Robolectric.buildActivity(msbTraining.class).setup().get();
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Activity pupils = openNext(main);
        // Rows are found by their text, so the test does not depend on the lists' order.
        click(pupils, R.id.studentList, rows(pupils, R.id.studentList).indexOf("Kate"));
        pupils.findViewById(R.id.startBtn).performClick();
        returnResult(main, pupils);
        Activity chooser = openNext(main);
        click(chooser, R.id.activityList, rows(chooser, R.id.activityList).indexOf("GCF and LCM"));
        // Advanced, inside GCF and LCM, is a drill on its own, and it sets code "3".
        click(chooser, R.id.activityList, rows(chooser, R.id.activityList).indexOf("Advanced"));
        assertTrue(chooser.findViewById(R.id.startBtn).isEnabled());
        chooser.findViewById(R.id.startBtn).performClick();
        assertEquals("3", msbStatus.mSelectedActivity);
        returnResult(main, chooser);
        Activity drill = openNext(main);
        assertEquals(msbTrainingActivityLcmGcf.class, drill.getClass());
        TextView task = drill.findViewById(R.id.twownd_task);
        // The task text appears only after the screen has loaded its facts, so the test waits; the
        // pattern expects three numbers.
        waitFor(() -> task.getText().length() > 0);
        assertTrue(task.getText().toString(), task.getText().toString().matches("(LCM|GCF)\\(\\d+, \\d+, \\d+\\) ="));
    }

    @Test
    public void algebraCodeNamesThePracticeWithAlgebra() {
        msbStatus.mEngine = new msbEngineTest();
        // "PA" opens the same add/sub screen as the plain drill. Its title adds "with Algebra" and
        // no error panel is shown.
        msbStatus.mEngine.initForActivity("PA");
        Activity drill = Robolectric.buildActivity(msbStatus.mEngine.getActivityInfo().activityClass.asSubclass(Activity.class)).setup().get();
        assertEquals(msbTrainingActivityAddSubMulDiv.class, drill.getClass());
        assertEquals("You are practicing \"1-100 Addition with Algebra\"",
                ((TextView) drill.findViewById(R.id.welcome_practice)).getText().toString());
        assertFalse(drill.findViewById(R.id.error_layout).isShown());
    }
}
