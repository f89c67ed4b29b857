/*
 * Every test class here extends this base. Before each test it clears the app's process-wide state
 * in msbStatus and related statics, starts MsbServerStub and points Utils at its host and port.
 * After each test it destroys any engine left in msbStatus and stops the server. The static
 * helpers let a test drive the app screen by screen: openNext builds whatever activity the
 * previous one started, returnResult feeds the child's result to its parent, and rows and click
 * read and tap ListViews. msbStatus lives for the whole JVM, so tests would see each other's state
 * if @Before did not run resetApp first.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import org.calbevel.stubs.MsbServerStub;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Shared set-up: the app's process-wide statics reset, the back-end stand-in on a free local port
 * with the app pointed at it, and helpers to follow the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Created fresh in resetApp and stopped in stopServer; its port is what Utils.MSB_SERVER_PORT
     * is set to.
     */
    protected MsbServerStub server;

    @Before
    public void resetApp() throws Exception {
        // These statics survive from one test to the next, so each goes back to its empty value:
        // -1 for the layout and class indexes, null for references, false for flags and 0 for
        // points.
        msbStatus.layoutId = -1;
        msbStatus.mEngine = null;
        msbStatus.mClassList = null;
        msbStatus.mSelectedClass = -1;
        msbStatus.mSelectedStudent = null;
        msbStatus.mStudentsList = null;
        msbStatus.mNeedToSaveAccountID = false;
        msbStatus.mShowJoke = false;
        msbStatus.mTasks = null;
        msbStatus.mSelectedActivity = null;
        msbStatus.mAccountID = null;
        msbStatus.mCredits = 0;
        // mSkipOnCreateStep is written through setStatic, by reflection, which works whatever the
        // field's access.
        setStatic(msbTraining.class, "mSkipOnCreateStep", false);
        msbEngineTest.dbgCounter = 0;
        // Passing 0 and then reading getPort means the app's port follows wherever the server
        // actually listens.
        server = MsbServerStub.start(0);
        Utils.MSB_SERVER_HOST = "127.0.0.1";
        Utils.MSB_SERVER_PORT = server.getPort();
    }

    @After
    public void stopServer() {
        // No engine exists if the test never reached a screen that sets one, so onDestroy runs
        // only when one is there.
        if (msbStatus.mEngine != null)
            msbStatus.mEngine.onDestroy();
        server.stop();
    }

    /**
     * Static fields only: the null target in set means no instance. getDeclaredField sees fields
     * declared on c itself, not inherited ones, and throws NoSuchFieldException for a wrong name.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (background threads and AsyncTasks included), at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition and fails once 10 000 ms of wall time are gone. It then
        // runs what is queued on the main looper and sleeps 20 ms so other threads can post. A
        // condition that turns true in the third round returns after about 60 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The intent of the next screen that `from` started, or null. */
    static Intent nextIntent(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start gives null; peekNextStartedActivity leaves it in place.
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** Creates and shows the next screen that `from` started. */
    static Activity openNext(Activity from) {
        Intent i = nextIntent(from);
        assertNotNull("no screen started", i);
        // setup runs create, start, resume and visible, so the new screen's views can be read at
        // once; its class comes from the intent's component.
        return Robolectric.buildActivity(Shadows.shadowOf(i).getIntentClass().asSubclass(Activity.class), i).setup().get();
    }

    /** Hands a finished child's result back to the screen that started it, as Android does. */
    static void returnResult(Activity parent, Activity child) {
        // receiveResult finds the original start by the intent's component, so the child's class
        // is enough to match the request code; the child must have called setResult before this.
        Shadows.shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
    }

    /**
     * The cast needs the adapter to hold ListRowData items; an empty adapter gives an empty list.
     */
    static List<String> rows(Activity a, int listId) {
        ListView lv = a.findViewById(listId);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            r.add(((ListRowData) lv.getAdapter().getItem(i)).text);
        return r;
    }

    /** Clicks a row as a tap does, then lets the chooser's 200 ms delay pass. */
    static void click(Activity a, int listId, int pos) {
        ListView lv = a.findViewById(listId);
        // Idling first lets a pending adapter change reach the list, so pos refers to the rows the
        // test just read.
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(lv).performItemClick(pos);
        // idleFor moves the Robolectric clock by 200 ms and runs what falls due, with no real
        // waiting.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * commit writes before returning, unlike apply, so a screen built right after already sees the
     * saved id.
     */
    static void saveAccount(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("msb_pref", Context.MODE_PRIVATE)
                .edit().putString("AccountID", id).commit();
    }
}
