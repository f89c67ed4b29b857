/*
 * Robolectric tests of the sign-in and new-account screens. Each test fills EditTexts, clicks
 * buttons and then waits, because the network work runs off the main thread. It then checks the
 * dialog text, result code 11, the msbStatus fields and the exact request lines recorded by
 * server. A fresh msbEngineServer is placed in msbStatus.mEngine before each test. The last tests
 * swap in small local servers that return one fixed line, to check how odd replies are shown.
 */
package org.calbevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 3–6: the sign-in and new-account screens against the back-end stand-in. */
public class AccountsTest extends AppTestBase {

    /**
     * Runs before every test, so no engine state carries over from one test to the next.
     */
    @Before
    public void engine() {
        msbStatus.mEngine = new msbEngineServer();   // as msbTraining.onCreate makes it
    }

    private static <T extends Activity> T open(Class<T> c) {
        // setup runs the activity through create, start and resume, so its views exist and its
        // click listeners are set.
        return Robolectric.buildActivity(c).setup().get();
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks `id` and waits for the dialog it brings up. */
    private static AlertDialog dialogAfter(Activity a, int id) throws InterruptedException {
        // The dialog shown before the click is remembered, so the wait ends only on a new dialog,
        // even if it has the same title as the last one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog d) { return Shadows.shadowOf(d).getTitle().toString(); }

    private static String message(AlertDialog d) { return Shadows.shadowOf(d).getMessage().toString(); }

    /**
     * A successful screen finishes with result code 11 and sets the flag that asks for the account
     * ID to be saved.
     */
    private static void assertResult11(Activity a) throws InterruptedException {
        waitFor(a::isFinishing);
        assertEquals(11, Shadows.shadowOf(a).getResultCode());
        assertTrue(msbStatus.mNeedToSaveAccountID);
    }

    /**
     * Lower-case input is sent and stored in upper case, so the check is case-insensitive for the
     * user.
     */
    @Test
    public void accountCodeIsUpperCasedAndCheckedByServer() throws Exception {
        msbAccountCode a = open(msbAccountCode.class);
        set(a, R.id.idEdit, "hvtsrdpgboqzhpde");
        a.findViewById(R.id.submit).performClick();
        assertResult11(a);
        assertEquals("HVTSRDPGBOQZHPDE", msbStatus.mAccountID);
        assertEquals("AccId#HVTSRDPGBOQZHPDE#Act#Get#~", server.getLastRequest());
    }

    @Test
    public void accountCodeRejections() throws Exception {
        msbAccountCode a = open(msbAccountCode.class);
        set(a, R.id.idEdit, "HVTSRDPGBOQZHPD");
        // Fifteen characters are rejected on the device, and no request is sent.
        assertEquals("Wrong account ID", title(dialogAfter(a, R.id.submit)));
        assertTrue(server.getRequests().isEmpty());

        set(a, R.id.idEdit, "ABCDEFGHIJKLMNOP");
        // Sixteen characters pass the local check, but the server rejects them.
        assertEquals("Wrong account ID", title(dialogAfter(a, R.id.submit)));
        assertEquals("AccId#ABCDEFGHIJKLMNOP#Act#Get#~", server.getLastRequest());

        // With the server down, the screen shows a connection error, stays open and stores no
        // account ID.
        server.stop();
        set(a, R.id.idEdit, "HVTSRDPGBOQZHPDE");
        AlertDialog d = dialogAfter(a, R.id.submit);
        assertEquals("Connection Error", title(d));
        assertTrue(message(d).contains("Unable to connect"));
        assertFalse(a.isFinishing());
        assertNull(msbStatus.mAccountID);
    }

    @Test
    public void emailSignInFindsNewFamilyAccount() throws Exception {
        msbAccountEmail e = open(msbAccountEmail.class);
        // An empty form is rejected before any request is sent.
        assertEquals("Please specify your e-mail and password!", message(dialogAfter(e, R.id.submit)));
        assertTrue(server.getRequests().isEmpty());

        msbAccountNewFamily f = open(msbAccountNewFamily.class);
        set(f, R.id.firstName, "Mary");
        set(f, R.id.lastName, "Smith");
        set(f, R.id.email, "Mary@Example.com");
        set(f, R.id.pass1, "secret1");
        set(f, R.id.pass2, "secret1");
        set(f, R.id.studentName_1, "Anna");
        // The chosen range button becomes the "10" field of the create request.
        f.findViewById(R.id.range10).performClick();
        f.findViewById(R.id.createAccount).performClick();
        // Success here opens the next screen instead of finishing, so the wait is for a started
        // activity.
        waitFor(() -> Shadows.shadowOf(f).peekNextStartedActivity() != null);
        assertEquals("#create_account#Mary#Smith#Mary@Example.com#secret1#10#rb#F#Anna#4#END#~", server.getLastRequest());
        // Kept to check later that the e-mail sign-in finds this same account.
        String id = msbStatus.mAccountID;
        Activity ok = openNext(f);
        assertEquals(msbShowOKStatus.class, ok.getClass());
        assertEquals("Congratulations!", ((TextView) ok.findViewById(R.id.error_hdr)).getText().toString());
        ok.findViewById(R.id.btOK).performClick();
        // Hands the OK screen's result back to the form, which then finishes with result code 11.
        returnResult(f, ok);
        assertResult11(f);

        // Cleared so that only the e-mail sign-in below can set it again.
        msbStatus.mAccountID = null;
        e = open(msbAccountEmail.class);
        set(e, R.id.emailEdit, "mary@EXAMPLE.com");
        set(e, R.id.passwordEdit, "secret1");
        // The e-mail differs in case from the one registered, yet it signs into the same account.
        e.findViewById(R.id.submit).performClick();
        assertResult11(e);
        assertEquals(id, msbStatus.mAccountID);

        e = open(msbAccountEmail.class);
        set(e, R.id.emailEdit, "mary@example.com");
        set(e, R.id.passwordEdit, "secret2");
        // A wrong password shows the error and keeps the screen open.
        assertEquals("Wrong e-mail or password", message(dialogAfter(e, R.id.submit)));
        assertFalse(e.isFinishing());
    }

    @Test
    public void quickAccountStoresPupilsWithGrades() throws Exception {
        msbAccountNewAnon q = open(msbAccountNewAnon.class);
        // No pupil name means no request is sent.
        assertEquals("Please specify Student's Name", message(dialogAfter(q, R.id.createAccount)));
        assertTrue(server.getRequests().isEmpty());

        set(q, R.id.studentName_1, "Ann");
        ((Spinner) q.findViewById(R.id.gradeSpinner_1)).setSelection(1);
        set(q, R.id.studentName_2, "Bob");
        ((Spinner) q.findViewById(R.id.gradeSpinner_2)).setSelection(4);
        // The grade is the spinner index plus 2: index 1 gives grade 3 and index 4 gives grade 6,
        // as checked below.
        q.findViewById(R.id.createAccount).performClick();
        assertResult11(q);
        String id = msbStatus.mAccountID;
        assertEquals(16, id.length());

        // The new account loads through the engine with both pupils and their grades.
        msbEngineErrorCodes[] res = new msbEngineErrorCodes[1];
        // The result arrives through a callback on another thread. A one-slot array holds it,
        // since a lambda cannot assign a local variable.
        msbStatus.mEngine.initWithAccountID(id, q, code -> res[0] = code);
        waitFor(() -> res[0] != null);
        assertEquals(msbEngineErrorCodes.msbOK, res[0]);
        List<msbEngineStudent> pupils = msbStatus.mEngine.getStudents(0);
        assertEquals("Ann 3, Bob 6", pupils.get(0).mName + " " + pupils.get(0).mGrade + ", " + pupils.get(1).mName + " " + pupils.get(1).mGrade);
    }

    @Test
    public void familyFormChecksAndPupilRows() throws Exception {
        msbAccountNewFamily f = open(msbAccountNewFamily.class);
        set(f, R.id.firstName, "Mary");
        set(f, R.id.lastName, "Smith");
        set(f, R.id.email, "mary.example.com");
        set(f, R.id.pass1, "secret1");
        set(f, R.id.pass2, "secret1");
        set(f, R.id.studentName_1, "Anna");
        // An e-mail without '@' is rejected first, even though the other fields are valid.
        assertEquals("Please specify your E-mail. It will be used for account activation.", message(dialogAfter(f, R.id.createAccount)));
        set(f, R.id.email, "mary@example.com");
        set(f, R.id.pass1, "abc");
        // "abc" is shorter than six characters.
        assertEquals("Please specify your password. It should be at least 6 symbol length.", message(dialogAfter(f, R.id.createAccount)));
        set(f, R.id.pass1, "secret#1");   // '#' separates the request's fields
        set(f, R.id.pass2, "secret#1");
        assertEquals("Please specify your password. It should be at least 6 symbol length.", message(dialogAfter(f, R.id.createAccount)));
        set(f, R.id.pass1, "secret1");
        set(f, R.id.pass2, "secret2");
        assertEquals("'Confirm Password' doesn't match the 'Password'", message(dialogAfter(f, R.id.createAccount)));
        set(f, R.id.pass2, "secret1");
        // Every field is now valid, but no range button was chosen.
        assertEquals("Please choose Multiplication Table range.", message(dialogAfter(f, R.id.createAccount)));
        assertTrue(server.getRequests().isEmpty());

        View row2 = f.findViewById(R.id.studentsLayout_2), row3 = f.findViewById(R.id.studentsLayout_3), add = f.findViewById(R.id.addMore_1);
        // The first click shows row 2 and the second shows row 3, after which the add button is
        // hidden. addMore_2 hides row 2 and shows the add button again.
        add.performClick();
        assertEquals(View.VISIBLE, row2.getVisibility());
        assertEquals(View.GONE, row3.getVisibility());
        add.performClick();
        assertEquals(View.VISIBLE, row3.getVisibility());
        assertEquals(View.INVISIBLE, add.getVisibility());
        f.findViewById(R.id.addMore_2).performClick();
        assertEquals(View.GONE, row2.getVisibility());
        assertEquals(View.VISIBLE, add.getVisibility());

        // Only shown rows are sent: row 2 is hidden, so its name is left out.
        set(f, R.id.studentName_2, "Ghost");
        set(f, R.id.studentName_3, "Kate");
        // Range 12 sends "12" in place of the "10" used above.
        f.findViewById(R.id.range12).performClick();
        f.findViewById(R.id.createAccount).performClick();
        waitFor(() -> Shadows.shadowOf(f).peekNextStartedActivity() != null);
        assertEquals("#create_account#Mary#Smith#mary@example.com#secret1#12#rb#F#Anna#4#Kate#4#END#~", server.getLastRequest());
    }

    /** Signs in by e-mail, then by account code; returns the titles of the two dialogs that answer. */
    private static String signInDialogTitles() throws InterruptedException {
        // The e-mail screen and the account-code screen are each given valid input and submitted;
        // the two dialog titles are joined with ", ".
        msbAccountEmail e = open(msbAccountEmail.class);
        set(e, R.id.emailEdit, "mary@example.com");
        set(e, R.id.passwordEdit, "secret1");
        String first = title(dialogAfter(e, R.id.submit));
        msbAccountCode a = open(msbAccountCode.class);
        set(a, R.id.idEdit, "HVTSRDPGBOQZHPDE");
        return first + ", " + title(dialogAfter(a, R.id.submit));
    }

    @Test
    public void signInWithoutAnEngineShowsADialog() throws Exception {
        msbStatus.mEngine = null;   // as when Android brings the app back straight onto this screen
        // With no engine, both screens show an Info dialog instead of sending anything.
        assertEquals("Info, Info", signInDialogTitles());
        assertTrue(server.getRequests().isEmpty());
    }

    /** Points the app at a local server that answers every request line with `reply`. */
    private static ServerSocket answerWith(String reply) throws IOException {
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Reads one request line, writes the fixed reply and closes the connection. Closing ss
        // makes accept throw, so the loop ends.
        Thread t = new Thread(() -> {
            while (!ss.isClosed())
                try (Socket s = ss.accept()) {
                    new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    new PrintWriter(s.getOutputStream(), true).println(reply);
                } catch (IOException e) {
                }
        });
        t.setDaemon(true);
        t.start();
        // Points the app at the new port; the host setting is left unchanged.
        Utils.MSB_SERVER_PORT = ss.getLocalPort();
        return ss;
    }

    /**
     * A bare "ERROR" with no text is shown as a wrong account ID on both sign-in screens and as
     * Info on the quick-account screen. A lone "OK" is too short to be a valid answer and leads to
     * the "out of date" message.
     */
    @Test
    public void bareErrorOrShortRepliesShowADialog() throws Exception {
        try (ServerSocket bare = answerWith("ERROR")) {
            assertEquals("Wrong account ID, Wrong account ID", signInDialogTitles());
            msbAccountNewAnon q = open(msbAccountNewAnon.class);
            set(q, R.id.studentName_1, "Ann");
            assertEquals("Info", title(dialogAfter(q, R.id.createAccount)));
            assertFalse(q.isFinishing());
        }
        try (ServerSocket shortReply = answerWith("OK")) {
            msbAccountCode a = open(msbAccountCode.class);
            set(a, R.id.idEdit, "HVTSRDPGBOQZHPDE");
            assertTrue(message(dialogAfter(a, R.id.submit)).contains("out of date"));
        }
    }
}
