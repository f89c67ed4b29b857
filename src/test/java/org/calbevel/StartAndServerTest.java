/*
 * Starts msbTraining under Robolectric against server, a MsbServerStub, and checks the lines the
 * two exchange: the first-start notice, the account load, a drill fact and its reply, and the
 * error frame and retries while the port is closed. Screens are reached the way msbTraining
 * reaches them: wait for a started intent, hand result 11 back with done, then read the next
 * intent. Checks on server state poll with waitFor; waitTicking also advances the main looper's
 * clock so delayed work runs. Tests that stop the server restart it on the port it had.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.calbevel.stubs.MsbServerStub;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 21 (server replies) and 24: msbTraining and a drill screen against the back-end stand-in. */
public class StartAndServerTest extends AppTestBase {
    private static final String DEMO = "HVTSRDPGBOQZHPDE";

    /**
     * Kept static so a test can drive the same activity's lifecycle after start, as
     * closedStartScreenStopsRetrying does with pause, stop and destroy.
     */
    private static ActivityController<msbTraining> controller;

    private static msbTraining start() {
        controller = Robolectric.buildActivity(msbTraining.class).setup();
        return controller.get();
    }

    /** Starts msbTraining with the demo family account saved by an earlier run. */
    private static msbTraining startWithAccount() {
        // The preferences in msb_pref are written before start because setup() runs onCreate at
        // once; commit writes synchronously, unlike apply.
        RuntimeEnvironment.getApplication().getSharedPreferences("msb_pref", 0).edit()
                .putBoolean("fs", false).putString("AccountID", DEMO).commit();
        return start();
    }

    private static Class<?> started(Intent i) throws Exception {
        return Class.forName(i.getComponent().getClassName());
    }

    /** Waits until main starts a screen; returns its intent. */
    private static Intent waitStarted(Activity main) throws InterruptedException {
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        return nextIntent(main);
    }

    /** Hands result 11 back for the screen main started with `request`; returns the next screen main starts. */
    private static Intent done(Activity main, Intent request) {
        // 11 is the same result code that msbSelectStudent sets for a chosen class in
        // SelectStudentTest.
        Shadows.shadowOf(main).receiveResult(request, 11, null);
        return nextIntent(main);
    }

    /** waitFor with the main looper's clock moving 200 ms a step, so posted retries run. */
    private static void waitTicking(BooleanSupplier c) throws InterruptedException {
        waitFor(() -> {
            // Each poll first advances the main looper's clock by 200 ms, which runs runnables
            // posted with a delay up to that time.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return c.getAsBoolean();
        });
    }

    /** From the saved account's pupil list, Anna picked: the intent of the drill chooser. */
    private static Intent toChooser(msbTraining main) throws Exception {
        Intent select = waitStarted(main);
        assertEquals(msbSelectStudent.class, started(select));
        // Anna, entry 0, is set as the selected pupil directly instead of by a tap, and the list
        // screen is then reported as done.
        msbStatus.mSelectedStudent = msbStatus.mStudentsList.get(0);
        Intent choose = done(main, select);
        assertEquals(msbChooseActivity.class, started(choose));
        return choose;
    }

    /**
     * Indexed by digit, so KEYS[c - '0'] is the key for digit character c.
     */
    private static final int[] KEYS = { R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9 };

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartSendsOneNoticeAndOpensRegistration() throws Exception {
        msbTraining main = start();
        // The notice is counted by polling until the server has recorded exactly one.
        waitFor(() -> server.getFirstStarts().size() == 1);
        assertTrue(server.getFirstStarts().get(0).matches("#first_start#\\w+#~"));
        assertEquals(msbRegStart.class, started(nextIntent(main)));

        // mSkipOnCreateStep is a static field that persists between activity instances in one JVM;
        // resetting it makes the second start behave like a fresh process.
        setStatic(msbTraining.class, "mSkipOnCreateStep", false);   // a new process
        main = start();
        assertEquals(msbRegStart.class, started(nextIntent(main)));
        // The sleep gives any second notice time to reach the server before the count is checked;
        // registration must open again, but the notice must not repeat.
        Thread.sleep(300);
        assertEquals(1, server.getFirstStarts().size());
    }

    @Test
    public void savedAccountLoadsClassesAndOpensPupilList() throws Exception {
        msbTraining main = startWithAccount();
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        // The last request before the screen starts is the account load, and a saved account sends
        // no first-start notice.
        assertEquals("AccId#" + DEMO + "#Act#Get#~", server.getLastRequest());
        assertEquals(0, server.getFirstStarts().size());
        // MsbServerStub sends Smith family once for each of the three pupils, yet the class list
        // holds it once and it is preselected as class 0.
        assertEquals("[Smith family]", msbStatus.mClassList.toString());
        assertEquals(0, msbStatus.mSelectedClass);
        Activity list = openNext(main);
        assertEquals(msbSelectStudent.class, list.getClass());
        assertEquals("Please Choose Your Name", text(list, R.id.name));
        // The three pupils appear at once in the pupil list, with no class screen in between.
        assertEquals(3, ((ListView) list.findViewById(R.id.studentList)).getAdapter().getCount());
    }

    @Test
    public void drillGetsFactFromServerAndSendsReply() throws Exception {
        msbTraining main = startWithAccount();
        // For drill code "p", MsbServerStub answers with id 2, op 1 facts and zeroLat 3000, which
        // the reply prefix below relies on.
        msbStatus.mSelectedActivity = "p";
        Intent drill = done(main, toChooser(main));
        assertEquals(msbTrainingActivityAddSubMulDiv.class, started(drill));
        msbTrainingActivityAddSubMulDiv a = Robolectric.buildActivity(msbTrainingActivityAddSubMulDiv.class, drill).setup().get();
        // Waits with the clock moving until the error frame is not visible, then reads mCurData as
        // the fact on screen.
        waitTicking(() -> a.mErrorFrame.getVisibility() != View.VISIBLE);

        RespondData f = a.mCurData;
        assertEquals(Integer.toString(f.m1), text(a, R.id.m1));
        assertEquals("+", text(a, R.id.sign));
        // The digits of m1 + m2 are typed one key at a time, for example 7 + 5 types 1 then 2, and
        // OK then submits them.
        for (char c : Integer.toString(f.m1 + f.m2).toCharArray())
            a.findViewById(KEYS[c - '0']).performClick();
        a.findViewById(R.id.btOK).performClick();
        waitFor(() -> server.getReplies().size() == 1);
        // Only the prefix is compared: after wnd come two empty string fields and then 1 for this
        // typed sum, and the time field that follows varies.
        assertTrue(server.getReplies().get(0).startsWith("AccId#" + DEMO + "#Stud#0#Reply#3000#2#0#" + f.m1 + "#" + f.m2 + "#1#" + f.wnd + "###1#"));
    }

    @Test
    public void noServerShowsErrorFrameAndRetries() throws Exception {
        // The port is kept so the server can be restarted on the same address.
        int port = server.getPort();
        server.stop();
        msbTraining main = startWithAccount();
        View frame = main.findViewById(R.id.error_layout);
        waitFor(() -> frame.getVisibility() == View.VISIBLE);
        assertEquals("Connection Error", text(main, R.id.error_hdr));
        // The frame's message must be exactly the engine's own error message.
        assertEquals(msbStatus.mEngine.getErrorMessage(), text(main, R.id.error_msg));
        assertTrue(text(main, R.id.error_msg).contains("Unable to connect"));

        server = MsbServerStub.start(port);   // back: the retry 1 s later loads the classes
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent choose = toChooser(main);
        // The frame must be hidden again once the chooser has been reached.
        assertEquals(View.INVISIBLE, frame.getVisibility());

        // The drill screen, with the server gone again, shows the data thread's error and recovers.
        server.stop();
        msbStatus.mSelectedActivity = "p";
        msbTrainingActivityAddSubMulDiv a = Robolectric.buildActivity(msbTrainingActivityAddSubMulDiv.class, done(main, choose)).setup().get();
        // Here the drill screen's own frame shows the error; once the server is back, the frame
        // must hide and mCurData must be filled.
        waitTicking(() -> text(a, R.id.error_msg).contains("Unable to connect"));
        assertEquals(View.VISIBLE, a.mErrorFrame.getVisibility());
        assertEquals("Connection Error", text(a, R.id.error_hdr));
        server = MsbServerStub.start(port);
        waitTicking(() -> a.mErrorFrame.getVisibility() != View.VISIBLE && a.mCurData != null);
    }

    @Test
    public void closedStartScreenStopsRetrying() throws Exception {
        int port = server.getPort();
        server.stop();
        msbTraining main = startWithAccount();
        waitFor(() -> main.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        // The screen is destroyed while the server is still down, so no retry posted before this
        // may reach the restarted server.
        controller.pause().stop().destroy();
        server = MsbServerStub.start(port);
        // Five seconds of looper time, a real sleep for any thread already started, and a final
        // idle for anything it posted; after all of that, not one request may have arrived.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(server.getRequests().isEmpty());
    }
}
