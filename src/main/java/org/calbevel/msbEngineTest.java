/*
 * Offline engine that answers every call from fixed data in memory and never uses the network. A
 * static table of facts is built once when the class loads. onInitForActivity copies the entries
 * whose id shares a bit with mTaskMask into mResponds, and getNextFact then hands them out in
 * round-robin order. The account methods reply to their callbacks at once with success and fixed
 * values, and initWithAccountID also builds three fixed rooms of students. getNextFact reads
 * mResponds, which only onInitForActivity assigns, so onInitForActivity must run before the first
 * fact is requested.
 */
package org.calbevel;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/************************************************************************************
 *	Offline test engine: cycles through a fixed list of facts without using the network
 ***********************************************************************************/
public class msbEngineTest extends msbEngineAbstract {

    /**
     * Master table shared by every instance. It is filled only in the static block below, and
     * onInitForActivity reads it to build each instance's filtered list.
     */
    static final List<RespondData> mTestResponds = Collections.synchronizedList(new ArrayList<RespondData>());
    /**
     * Cycle position shared by every instance, and onInitForActivity does not reset it. A new
     * activity therefore carries on from the previous count, taken modulo the size of its own
     * filtered list.
     */
    static int dbgCounter;
    /**
     * Filtered facts for the current activity. It is volatile so that a list assigned on one
     * thread is seen by threads that later call getNextFact.
     */
    volatile List<RespondData> mResponds;

    static {
        // The entries are appended in a fixed order, and getNextFact serves them in exactly this
        // order after filtering, so adding or moving a line changes the sequence the user sees.
        mTestResponds.add(new RespondData(3000, 1, 0, 12, 12, 3, 3));
        mTestResponds.add(new RespondData(3000, 1, 0, 12, 12, 3, 2));
        mTestResponds.add(new RespondData(3000, 1, 0, 12, 12, 3, 1));
        mTestResponds.add(new RespondData(3000, 1, 0, 4, 5, 3, 3));
        mTestResponds.add(new RespondData(3000, 1, 0, 3, 6, 3, 2));
        mTestResponds.add(new RespondData(3000, 1, 0, 8, 9, 3, 1));
        mTestResponds.add(new RespondData(3000, 2, 0, 4, 7, 1, 3));
        mTestResponds.add(new RespondData(3000, 2, 0, 1, 4, 1, 2));
        mTestResponds.add(new RespondData(3000, 2, 0, 2, 5, 1, 1));
        mTestResponds.add(new RespondData(3000, 4, 0, 11, 4, 2, 3));
        mTestResponds.add(new RespondData(3000, 4, 0, 14, 8, 2, 2));
        mTestResponds.add(new RespondData(3000, 4, 0, 9, 5, 2, 1));
        mTestResponds.add(new RespondData(3000, 8, 0, 40, 17, 1, 3));
        mTestResponds.add(new RespondData(3000, 8, 0, 40, 7, 1, 3));
        mTestResponds.add(new RespondData(3000, 8, 0, 54, 2, 1, 3));
        mTestResponds.add(new RespondData(3000, 8, 0, 18, 14, 1, 2));
        mTestResponds.add(new RespondData(3000, 8, 0, 14, 54, 1, 1));
        mTestResponds.add(new RespondData(3000, 16, 0, 42, 3, 2, 3));
        mTestResponds.add(new RespondData(3000, 16, 0, 42, 8, 2, 3));
        mTestResponds.add(new RespondData(3000, 16, 0, 42, 23, 2, 3));
        mTestResponds.add(new RespondData(3000, 16, 0, 42, 28, 2, 3));
        mTestResponds.add(new RespondData(3000, 16, 0, 40, 7, 2, 3));
        mTestResponds.add(new RespondData(3000, 16, 0, 18, 14, 2, 2));
        mTestResponds.add(new RespondData(3000, 16, 0, 64, 54, 2, 1));
        mTestResponds.add(new RespondData(3000, 32, 0, 3, 5, 3, 3));
        mTestResponds.add(new RespondData(3000, 32, 0, 6, 7, 3, 2));
        mTestResponds.add(new RespondData(3000, 32, 0, 9, 3, 3, 1));
        mTestResponds.add(new RespondData(3000, 64, 0, 144, 12, 4, 3));
        mTestResponds.add(new RespondData(3000, 64, 0, 15, 5, 4, 3));
        mTestResponds.add(new RespondData(3000, 64, 0, 42, 7, 4, 2));
        mTestResponds.add(new RespondData(3000, 64, 0, 27, 3, 4, 1));

        mTestResponds.add(new RespondData(7000, 128, 0, 7, 1, 1, 7));
        mTestResponds.add(new RespondData(7000, 128, 0, 6, 6, 1, 11));
        mTestResponds.add(new RespondData(7000, 128, 0, 7, 8, 1, 19));
        mTestResponds.add(new RespondData(7000, 128, 0, 3, 7, 1, 35));
        mTestResponds.add(new RespondData(7000, 128, 0, 5, 9, 1, 67));
        mTestResponds.add(new RespondData(7000, 128, 0, 6, 8, 1, 67));
        mTestResponds.add(new RespondData(7000, 128, 0, 4, 7, 1, 3));
        mTestResponds.add(new RespondData(7000, 256, 0, 7, 1, 2, 131));
        mTestResponds.add(new RespondData(7000, 256, 0, 12, 6, 2, 259));
        mTestResponds.add(new RespondData(7000, 256, 0, 15, 7, 2, 515));
        mTestResponds.add(new RespondData(7000, 256, 0, 10, 3, 2, 1027));
        mTestResponds.add(new RespondData(7000, 256, 0, 15, 9, 2, 2051));
        mTestResponds.add(new RespondData(7000, 256, 0, 16, 8, 2, 2051));
        mTestResponds.add(new RespondData(7000, 256, 0, 11, 4, 2, 3));

        mTestResponds.add(new RespondData(3000, 512, 0, 2, 302, 261, 51));
        mTestResponds.add(new RespondData(3000, 1024, 0, 3, 405, 517, 15));
        mTestResponds.add(new RespondData(3000, 2048, 0, 202, 20403, 261, 99));
        mTestResponds.add(new RespondData(3000, 4096, 0, 20302, 204, 517, 11));
        mTestResponds.add(new RespondData(3000, 8192, 1, 303, 101, 6, 3));
        mTestResponds.add(new RespondData(3000, 8192, 1, 101, 404, 6, 3));
        mTestResponds.add(new RespondData(3000, 8192, 17, 504, 101, 6, 3));
        mTestResponds.add(new RespondData(3000, 8192, 17, 101, 403, 6, 3));
        mTestResponds.add(new RespondData(3000, 8192, 33, 405, 101, 6, 3));
        mTestResponds.add(new RespondData(3000, 8192, 33, 101, 607, 6, 3));
        mTestResponds.add(new RespondData(3000, 8192, 2, 201, 804, 6, 3));
        mTestResponds.add(new RespondData(3000, 8192, 2, 603, 201, 6, 3));
        mTestResponds.add(new RespondData(3000, 8192, 3, 704, 201, 6, 3));
        mTestResponds.add(new RespondData(3000, 8192, 3, 703, 201, 6, 3));
        mTestResponds.add(new RespondData(3000, 8192, 3, 201, 502, 6, 3));
        mTestResponds.add(new RespondData(3000, 8192, 3, 201, 503, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 1, 705, 605, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 1, 604, 603, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 2, 703, 704, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 2, 903, 901, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 3, 910, 706, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 3, 504, 708, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 4, 502, 704, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 4, 905, 703, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 5, 908, 706, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 5, 605, 807, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 6, 301, 903, 6, 3));
        mTestResponds.add(new RespondData(3000, 16384, 6, 301, 903, 6, 3));
        mTestResponds.add(new RespondData(3000, 32768, 1, 501, 902, 6, 3));
        mTestResponds.add(new RespondData(3000, 32768, 1, 702, 1504, 6, 3));
        mTestResponds.add(new RespondData(3000, 32768, 2, 502, 1003, 6, 3));
        mTestResponds.add(new RespondData(3000, 32768, 2, 501, 1003, 6, 3));
        mTestResponds.add(new RespondData(3000, 65536, 1, 101, 301, 2, 3));
        mTestResponds.add(new RespondData(3000, 65536, 2, 201, 601, 2, 3));
        mTestResponds.add(new RespondData(3000, 65536, 2, 201, 401, 2, 3));
        mTestResponds.add(new RespondData(3000, 65536, 2, 605, 201, 2, 3));
        mTestResponds.add(new RespondData(3000, 65536, 3, 201, 601, 1, 3));
        mTestResponds.add(new RespondData(3000, 65536, 3, 801, 201, 1, 3));
        mTestResponds.add(new RespondData(3000, 65536, 4, 601, 301, 1, 3));
        mTestResponds.add(new RespondData(3000, 65536, 5, 605, 302, 2, 3));
        mTestResponds.add(new RespondData(3000, 131072, 7, 1007, 1502, 1, 3));
        mTestResponds.add(new RespondData(3000, 131072, 7, 805, 601, 2, 3));
        mTestResponds.add(new RespondData(3000, 262144, 0, 903, 301, 7, 12));
        mTestResponds.add(new RespondData(3000, 262144, 0, 3507, 501, 7, 28));
        mTestResponds.add(new RespondData(3000, 4194304, 0, 1, 4, 8, 0));
        mTestResponds.add(new RespondData(3000, 4194304, 0, 1, 4, 9, 0));
        mTestResponds.add(new RespondData(3000, 4194304, 0, 2, 5, 8, 0));
        mTestResponds.add(new RespondData(3000, 4194304, 0, 1, 8, 9, 0));
        mTestResponds.add(new RespondData(3000, 8388608, 0, 100, 40000, 1, 0));
        mTestResponds.add(new RespondData(3000, 8388608, 0, 200000, 100, 1, 0));
        mTestResponds.add(new RespondData(3000, 16777216, 0, 20000, 200, 2, 0));
        mTestResponds.add(new RespondData(3000, 16777216, 0, 200000, 1000, 2, 0));
        mTestResponds.add(new RespondData(3000, 33554432, 0, 130, 42000, 1, 0));
        mTestResponds.add(new RespondData(3000, 33554432, 0, 230000, 150, 1, 0));
        mTestResponds.add(new RespondData(3000, 67108864, 0, 20000, 130, 2, 0));
        mTestResponds.add(new RespondData(3000, 67108864, 0, 230000, 1500, 2, 0));
        mTestResponds.add(new RespondData(3000, 134217728, 0, 100, 20000, 3, 0));
        mTestResponds.add(new RespondData(3000, 134217728, 0, 50000, 100, 3, 0));
        mTestResponds.add(new RespondData(3000, 134217728, 0, 30000, 200, 3, 0));
        mTestResponds.add(new RespondData(3000, 268435456, 0, 10000, 100, 4, 0));
        mTestResponds.add(new RespondData(3000, 268435456, 0, 20000, 200, 4, 0));
        mTestResponds.add(new RespondData(3000, 536870912, 0, 100, 200000, 3, 0));
        mTestResponds.add(new RespondData(3000, 536870912, 0, 3000000, 200, 3, 0));
        mTestResponds.add(new RespondData(3000, 1073741824, 0, 1000, 100, 4, 0));
        mTestResponds.add(new RespondData(3000, 1073741824, 0, 2000, 200, 4, 0));
        mTestResponds.add(new RespondData(3000, 524288, 0, "(A+B)xC", "AxC+BxC", "", "", "test"));
        mTestResponds.add(new RespondData(3000, 524288, 0, "(A-B)\u00f7C", "A\u00f7C-B\u00f7C", "", "", "test"));
        mTestResponds.add(new RespondData(3000, 1048576, 0, "(A\u00f7B+C)xD", "A\u00f7BxD+CxD", "", "", "test"));
        mTestResponds.add(new RespondData(3000, 2097152, 0, "(A+B\u00f7C+D)xE", "AxE+B\u00f7CxE+DxE", "", "", "test"));
        // Starts the shared cycle at the first entry of whatever filtered list is built.
        dbgCounter = 0;
    }

    @Override
    void onInitForActivity() {
        // A fresh list is built on every call, so a changed mTaskMask takes effect the next time
        // this method runs.
        mResponds = Collections.synchronizedList(new ArrayList<RespondData>());
        for (RespondData respondData : mTestResponds) {
            // An entry is kept if any bit of its id is also set in the mask. For example, mask 6
            // keeps id 2 (6 & 2 = 2) but skips id 8 (6 & 8 = 0). Table order is kept, and a mask
            // of 0 leaves the list empty.
            if ((respondData.id & mTaskMask) != 0)
                mResponds.add(respondData);
        }
    }

    @Override
    void initWithAccountID(String accountID, Context context, msbEngCallBackWithError callback) {
        // Stores the given id, then replaces any earlier room list with three fixed rooms. The
        // context argument is not read here.
        mAccountID = accountID;
        mClasses = Collections.synchronizedList(new ArrayList<msbEngineClass>());
        final List<msbEngineStudent> class1 = Collections.synchronizedList(new ArrayList<msbEngineStudent>());
        class1.add(new msbEngineStudent(0, "Anna", 3));
        class1.add(new msbEngineStudent(1, "Tayler", 3));
        class1.add(new msbEngineStudent(2, "Sasha", 3));
        class1.add(new msbEngineStudent(3, "Konstantin", 3));
        class1.add(new msbEngineStudent(4, "Marina", 3));
        class1.add(new msbEngineStudent(5, "Carmen", 3));
        class1.add(new msbEngineStudent(6, "Dan", 3));
        // Sorts by msbEngineStudent's natural ordering, so the order of the add calls does not
        // decide what the room shows.
        Collections.sort(class1);
        mClasses.add(new msbEngineClass("Room 1", class1));
        final List<msbEngineStudent> class2 = Collections.synchronizedList(new ArrayList<msbEngineStudent>());
        class2.add(new msbEngineStudent(7, "John", 3));
        class2.add(new msbEngineStudent(8, "James", 3));
        class2.add(new msbEngineStudent(9, "Jim", 3));
        Collections.sort(class2);
        mClasses.add(new msbEngineClass("Room 2", class2));
        final List<msbEngineStudent> class3 = Collections.synchronizedList(new ArrayList<msbEngineStudent>());
        class3.add(new msbEngineStudent(11, "Eva", 3));
        class3.add(new msbEngineStudent(12, "Moses", 3));
        // This student is added out of id order on purpose, and the sort below reorders the list.
        class3.add(new msbEngineStudent(10, "Adam", 3));
        Collections.sort(class3);
        mClasses.add(new msbEngineClass("Extra Room", class3));
        // The rooms themselves are also ordered by msbEngineClass's natural ordering before they
        // are reported.
        Collections.sort(mClasses);

        // The callback runs synchronously on the caller's thread, before this method returns.
        callback.callback(msbEngineErrorCodes.msbOK);
    }

    @Override
    void initWithEmail(String email, String password, msbEngCallBackWithErrorAccountId callback) {
        // Reports success with the same fixed account id, whatever email and password are given.
        callback.callback(msbEngineErrorCodes.msbOK, "1234567890ABCDEF");
    }

    @Override
    void createAccount(String email, msbEngCallBackWithErrorAccountId callback) {
        // Same fixed success reply as initWithEmail, whatever email is given.
        callback.callback(msbEngineErrorCodes.msbOK, "1234567890ABCDEF");
    }

    @Override
    void createAccountAnon(String school, msbEngCallBackWithErrorAccountId callback) {
        // Same fixed success reply, whatever school name is given.
        callback.callback(msbEngineErrorCodes.msbOK, "1234567890ABCDEF");
    }

    @Override
    void initForStudent(msbEngineStudent student) {
        // Builds the task set from mMSBTasksAll without reading the student argument.
        mMSBTasks = new MSBTasks(31, mMSBTasksAll);
    }

    @Override
    RespondData getNextFact() {
        // If the mask matched no entry, this returns null, so callers must handle a null fact.
        if (mResponds.isEmpty())
            return null;

        // cycle through the filtered facts in order
        final RespondData respond = new RespondData();
        // The caller gets a new RespondData filled by copyDataFrom rather than the stored entry.
        // For example, with 3 filtered facts and dbgCounter at 4, index 4 % 3 = 1 is served.
        respond.copyDataFrom(mResponds.get(dbgCounter % mResponds.size()));
        // Advancing after the read means the next call gets the following entry, and the modulo
        // wraps it back to 0 at the end of the list.
        ++dbgCounter;
        return respond;
    }

    /**
     * Answers are accepted and discarded, so they have no effect on which fact comes next.
     */
    @Override
    void setRespond(RespondData respond) {
    }

    @Override
    void onDestroy() {
    }

    @Override
    String getErrorMessage() {
        // There is never an error message, which matches the methods above always reporting
        // success.
        return null;
    }

    @Override
    String getReportURL() {
        // Returns the same fixed report address on every call.
        return "http://reports.example/cgi-bin/start.cgi?child=Test+Child+-+grade+5%233&chpe=&StartAction=Report&grmask=0x0080&kmc=KMC_PLACEHOLDER&touchscreen=";
    }

    @Override
    String getWelcomeNameString() {
        // Returns a fixed greeting no matter which student is active.
        return "Welcome Anna!";
    }
}
