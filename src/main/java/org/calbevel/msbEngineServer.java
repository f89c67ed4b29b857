/*
 * Talks to the lesson server over short-lived sockets: each login or account call opens a
 * connection, sends one line, reads one line back on a background task, and reports the result
 * through a callback on the UI thread. initWithAccountID parses the reply into classes of students
 * and the full ID. initForStudent then picks a student, and onInitForActivity starts a data thread
 * that getNextFact and setRespond use until onDestroy stops it. Failure text is kept in
 * mErrorMessage, which the background work writes and callers read through getErrorMessage.
 */
package org.calbevel;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class msbEngineServer extends msbEngineAbstract
{
    //---------------------------------------------------------------------------
    private static final boolean mRusLanguage = Locale.getDefault().getLanguage().equals("ru");
    /**
     * The language is read once, when the class loads, from the default locale; printLangStr
     * returns the Russian text only when that language code is "ru" and the English text
     * otherwise, so a locale change while running is not seen.
     */
    private static String printLangStr(String eng, String rus ) { return mRusLanguage ? rus : eng; }

    //---------------------------------------------------------------------------
    protected volatile msbEngineStudent        mSelectedStudent    = null;
    /**
     * These fields are volatile because background tasks write them (mErrorMessage in particular)
     * while other threads read them; initWithAccountID must set mFullID and initForStudent must
     * set mSelectedStudent before onInitForActivity or getReportURL use them.
     */
    protected volatile String                  mFullID             = null;
    protected volatile String                  mErrorMessage       = null;
    protected volatile msbEngineServerDataThread mMulThread         = null;

    //---------------------------------------------------------------------------
    // Deconstructor
    //---------------------------------------------------------------------------
    void onDestroy()
    {
        // Stopping the thread and then clearing the reference makes getNextFact and setRespond do
        // nothing afterwards; a second call finds null and does nothing.
        if ( mMulThread != null )
        {
            mMulThread.stopEngineServerDataThread();
            mMulThread = null;
        }
    }

    //---------------------------------------------------------------------------
    String getErrorMessage() { return mErrorMessage; }

    //---------------------------------------------------------------------------
    // User login
    //---------------------------------------------------------------------------
    void initWithAccountID( final String AccountID, final Context context, final msbEngCallBackWithError callback ) {

        // The message is cleared first so that a message left by an earlier call is not reported
        // for this one.
        mErrorMessage = null;
        mAccountID = AccountID;
        // When classes are already loaded, the callback fires at once with msbOK and no request is
        // sent, even though the new account ID is stored.
        if ( mClasses != null && mClasses.size() > 0 )
        {
            callback.callback(msbEngineErrorCodes.msbOK);
            return;
        }

        final AsyncTask<String, Integer, String> getAccountTask = new AsyncTask<String, Integer, String>() {

            msbEngCallBackWithError mCallBack = callback;
            private msbEngineErrorCodes mAccountIdErrCode = msbEngineErrorCodes.msbOK;

            protected String doInBackground( String... Params )
            {
                // Each request uses its own connection; try-with-resources closes the socket even
                // if a write or read throws.
                try ( Socket socket = new Socket( Utils.MSB_SERVER_HOST, Utils.MSB_SERVER_PORT ) )
                {
                    OutputStream outputStream = socket.getOutputStream();
                    PrintWriter writer = new PrintWriter( outputStream );

                    BufferedReader reader = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );

                    // The PrintWriter has no auto-flush, so without the flushes the line could
                    // stay buffered and readLine would wait for a reply to a request never sent.
                    writer.println("AccId#" + AccountID + "#Act#Get#~");
                    writer.flush();
                    outputStream.flush();
                    // Only the first line of the reply is used; readLine gives null if the server
                    // closes without sending one, which onPostExecute treats as no connection.
                    String Respond = reader.readLine();

                    writer.close();
                    reader.close();
                    socket.close();

                    return Respond;
                }
                catch ( UnknownHostException e )
                {
                    // Errors are not thrown to the caller: the message and code are recorded here
                    // and the empty return value goes unused, since onPostExecute checks the code
                    // first.
                    mErrorMessage = printLangStr("Unable to connect to the Internet. Please check your internet connection.",
                            "Нет доступа к интернету. Пожалуйста проверьте ваше интернет соединение.");
                    mAccountIdErrCode = msbEngineErrorCodes.msbNoConnection;
                    return "";
                }
                catch ( IOException e )
                {
                    mErrorMessage = printLangStr("Oops! Unable to connect to edu-server.example. Please check your internet connection or try later.",
                            "Невозможно соединиться с edu-server.example. Пожалуйста проверьте ваше интернет соединение. Если все в порядке, вероятно edu-server.example на профилактике и скоро будет доступен.");
                    mAccountIdErrCode = msbEngineErrorCodes.msbNoConnection;
                    return "";
                }
            }

            @Override
            protected void onCancelled(String result) {
                // A cancelled task gets onCancelled instead of onPostExecute, so the callback
                // still runs once, here reporting no connection.
                mCallBack.callback(msbEngineErrorCodes.msbNoConnection);
            }

            protected void onPostExecute( String Respond )
            {
                if ( mAccountIdErrCode != msbEngineErrorCodes.msbOK )
                {
                    mCallBack.callback( mAccountIdErrCode );
                    return;
                }

                // Replies shorter than two characters, including the empty string, carry no data
                // and count as a lost connection.
                if ( Respond == null || Respond.length() < 2 ) {
                    mCallBack.callback(msbEngineErrorCodes.msbNoConnection);
                    return;
                }

                if ( Respond.startsWith( "ERROR" ) )
                {
                    // Drops the first six characters (the word ERROR and one separator), keeping
                    // the server's text as the message; Math.min keeps a bare five-character
                    // "ERROR" from throwing and gives an empty message.
                    mErrorMessage = Respond.substring( Math.min( 6, Respond.length() ) );
                    mCallBack.callback( msbEngineErrorCodes.msbInvalidID );
                    return;
                }

                // The reply is the full ID followed by groups of four #-separated fields per
                // student: name, class, grade and one field that is skipped. For
                // "K1#Ann#3A#2#x#Bob#3A#2#y" the ID is K1, and Ann and Bob both join class 3A with
                // grade 2.
                String[] resp = Respond.split( "#" );
                // Fewer than four fields means the ID is not followed by even one student's name,
                // class and grade.
                if ( resp.length < 4 ) {
                    mCallBack.callback( msbEngineErrorCodes.msbInvalidData );
                }
                else
                {
                    // Construct class structure =================================
                    mFullID = resp[ 0 ];

                    // A new synchronized list replaces any earlier classes, so the result reflects
                    // only this reply.
                    mClasses = Collections.synchronizedList( new ArrayList<msbEngineClass>() );

                    // Stepping by four from index 1 visits each student's name; j/4 gives the
                    // student index, which is 0 for j=1, 1 for j=5 and 2 for j=9, in reply order.
                    for ( int j = 1; j < resp.length; j += 4 )
                    {
                        // Find class
                        String Name = resp[ j ];
                        // A trailing partial group is accepted: a missing class becomes an empty
                        // name and a missing grade stays -1.
                        String Class = j + 1 < resp.length ? resp[ j + 1 ] : "";
                        int Grade = -1;
                        try
                        {
                            int childGradeIdx = j + 2;
                            if ( childGradeIdx < resp.length )
                                Grade = Integer.parseInt(resp[ childGradeIdx ]);
                        }
                        catch (NumberFormatException nfe)
                        {
                            // A grade that is not a number discards everything parsed so far,
                            // leaving mClasses null rather than half filled.
                            mClasses = null;
                            mCallBack.callback( msbEngineErrorCodes.msbInvalidData );
                            return;
                        }

                        // Classes are matched by exact name with a linear search, so within a
                        // class students keep reply order, and classes keep the order in which
                        // they first appear.
                        int i = 0;
                        for ( ; i < mClasses.size(); i ++ )
                        {
                            final msbEngineClass curr_class = mClasses.get(i);
                            if ( curr_class.mClassName.equals( Class ) )
                            {
                                // Found
                                curr_class.mStudents.add( new msbEngineStudent( j/4, Name, Grade ) );
                                break;
                            }
                        }

                        // i reaching the size means the loop ended without break, so no class with
                        // this name exists yet.
                        if ( i == mClasses.size() )
                        {
                            // Not found - insert
                            final List<msbEngineStudent> l = Collections.synchronizedList( new ArrayList<msbEngineStudent>() );
                            l.add( new msbEngineStudent( j/4, Name, Grade ) );
                            final msbEngineClass curr_class = new msbEngineClass(Class, l);
                            mClasses.add( curr_class );
                        }
                    }

                    mCallBack.callback( msbEngineErrorCodes.msbOK );
                }
            }
        };  // getAccountTask

        // doInBackground never reads the task parameter; execute only starts the work, and this
        // method returns before the callback runs.
        getAccountTask.execute( "" );   // End of init with account ID
    }

    //---------------------------------------------------------------------------
    // User with login
    //---------------------------------------------------------------------------
    void initWithEmail( final String email, final String password, final msbEngCallBackWithErrorAccountId callback ) {

        // Signs in with email and password; unlike initWithAccountID it leaves the class list
        // alone, and on success it passes the whole reply line, unparsed, to the callback as the
        // account ID.
        mErrorMessage = null;
        final AsyncTask<String, Integer, String> getAccountTask = new AsyncTask<String, Integer, String>() {

            msbEngCallBackWithErrorAccountId mCallBack = callback;
            private msbEngineErrorCodes mAccountIdErrCode = msbEngineErrorCodes.msbOK;

            protected String doInBackground( String... Params )
            {
                try ( Socket socket = new Socket(Utils.MSB_SERVER_HOST, Utils.MSB_SERVER_PORT) )
                {
                    OutputStream outputStream = socket.getOutputStream();
                    PrintWriter writer = new PrintWriter(outputStream);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    // Email and password are joined by "|" inside one #-separated field.
                    writer.println( "eml_pass#" + email + "|" + password + "#AccId#~" );
                    writer.flush();
                    outputStream.flush();
                    String Respond = reader.readLine();

                    writer.close();
                    reader.close();
                    socket.close();

                    return Respond;
                }
                catch ( UnknownHostException e )
                {
                    mErrorMessage = printLangStr("Unable to connect to the Internet. Please check your internet connection.",
                            "Нет доступа к интернету. Пожалуйста проверьте ваше интернет соединение.");
                    mAccountIdErrCode = msbEngineErrorCodes.msbNoConnection;
                    return "";
                }
                catch ( IOException e )
                {
                    mErrorMessage = printLangStr("Oops! Unable to connect to edu-server.example. Please check your internet connection or try later.",
                            "Невозможно соединиться с edu-server.example. Пожалуйста проверьте ваше интернет соединение. Если все в порядке, вероятно edu-server.example на профилактике и скоро будет доступен.");
                    mAccountIdErrCode = msbEngineErrorCodes.msbNoConnection;
                    return "";
                }
            }

            @Override
            protected void onCancelled(String result) {
                // Every failure path passes an empty string as the account ID, so the callback
                // sees "" whenever the code is not msbOK.
                mCallBack.callback(msbEngineErrorCodes.msbNoConnection, "");
            }

            protected void onPostExecute( String Respond )
            {
                if ( mAccountIdErrCode != msbEngineErrorCodes.msbOK )
                {
                    mCallBack.callback(mAccountIdErrCode, "");
                    return;
                }
                if ( Respond == null || Respond.length() < 2 )
                {
                    mCallBack.callback(msbEngineErrorCodes.msbNoConnection, "");
                    return;
                }

                if ( Respond.startsWith( "ERROR" ) )
                {
                    mErrorMessage = Respond.substring(Math.min(6, Respond.length()));
                    mCallBack.callback(msbEngineErrorCodes.msbInvalidID, "");

                    return;
                }

                mCallBack.callback(msbEngineErrorCodes.msbOK, Respond);

            }   // OnPostExecute
        };  // End of inner class

        getAccountTask.execute( "" );   // End of init with email

    }   // End of init with email

    //---------------------------------------------------------------------------
    void createAccount( final String request, msbEngCallBackWithErrorAccountId callback ) {
        // Both create methods share doCreateAccount and differ only in the command word sent.
        doCreateAccount( request, callback, false );
    }

    //---------------------------------------------------------------------------
    void createAccountAnon(final String request, final msbEngCallBackWithErrorAccountId callback) {
        doCreateAccount( request, callback, true );
    }

    //---------------------------------------------------------------------------
    private void doCreateAccount( final String request, final msbEngCallBackWithErrorAccountId callback, final boolean anonRequest ) {

        mErrorMessage = null;
        final AsyncTask<String, Integer, String> getAccountTask = new AsyncTask<String, Integer, String>() {

            msbEngCallBackWithErrorAccountId mCallBack = callback;
            private msbEngineErrorCodes mAccountIdErrCode = msbEngineErrorCodes.msbOK;

            protected String doInBackground( String... Params )
            {
                try ( Socket socket = new Socket(Utils.MSB_SERVER_HOST, Utils.MSB_SERVER_PORT) )
                {
                    OutputStream outputStream = socket.getOutputStream();
                    PrintWriter writer = new PrintWriter(outputStream);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    // The request text goes straight after the command word and before "END#~"
                    // with no separator added here, so the caller's text must carry its own field
                    // separators.
                    writer.println((anonRequest ? "#create_ac_anon" : "#create_account") + request + "END#~");
                    writer.flush();
                    outputStream.flush();
                    String Respond = reader.readLine();

                    writer.close();
                    reader.close();
                    socket.close();

                    return Respond;
                }
                catch ( UnknownHostException e )
                {
                    mErrorMessage = printLangStr("Unable to connect to the Internet. Please check your internet connection.",
                            "Нет доступа к интернету. Пожалуйста проверьте ваше интернет соединение.");
                    mAccountIdErrCode = msbEngineErrorCodes.msbNoConnection;
                    return "";
                }
                catch ( IOException e )
                {
                    mErrorMessage = printLangStr("Oops! Unable to connect to edu-server.example. Please check your internet connection or try later.",
                            "Невозможно соединиться с edu-server.example. Пожалуйста проверьте ваше интернет соединение. Если все в порядке, вероятно edu-server.example на профилактике и скоро будет доступен.");
                    mAccountIdErrCode = msbEngineErrorCodes.msbNoConnection;
                    return "";
                }
            }

            protected void onCancelled(String result) {
                mCallBack.callback(msbEngineErrorCodes.msbNoConnection, "");
            }

            protected void onPostExecute( String Respond )
            {
                if ( mAccountIdErrCode != msbEngineErrorCodes.msbOK )
                {
                    mCallBack.callback(mAccountIdErrCode, "");
                    return;
                }
                if ( Respond == null || Respond.length() < 2 )
                {
                    mCallBack.callback(msbEngineErrorCodes.msbNoConnection, "");
                    return;
                }

                if ( Respond.startsWith( "ERROR" ) )
                {
                    // Handles errors the same way as the login calls: the server text after
                    // "ERROR" and one more character becomes the message, and the code is
                    // msbInvalidID.
                    mErrorMessage = Respond.substring(Math.min(6, Respond.length()));
                    mCallBack.callback(msbEngineErrorCodes.msbInvalidID, "");

                    return;
                }

                mCallBack.callback(msbEngineErrorCodes.msbOK, Respond);

            }   // OnPostExecute
        };  // End of inner class

        getAccountTask.execute( "" );

    }   // End of doCreateAccount

    //---------------------------------------------------------------------------
    // Init for student
    //---------------------------------------------------------------------------
    void initForStudent( final msbEngineStudent student )
    {
        // The task set is rebuilt from mMSBTasksAll using a mask for the student's grade; a grade
        // of -1, from a reply that had none, is passed on unchanged.
        mSelectedStudent = student;
        // Init Tasks ...
        mMSBTasks = new MSBTasks( gradeToMask( student.mGrade ), mMSBTasksAll );
    }

    //---------------------------------------------------------------------------
    // Multithreaded stuff on this page
    //---------------------------------------------------------------------------
    void onInitForActivity()
    {
        // Any earlier data thread is stopped first, so at most one exists; the new one is bound to
        // the current full ID and student index, so mSelectedStudent must already be set or this
        // line throws a NullPointerException.
        if ( mMulThread != null )
        {
            mMulThread.stopEngineServerDataThread();
            mMulThread = null;
        }

        mMulThread = new msbEngineServerDataThread( mActivityCode, mFullID, mSelectedStudent.mStudentIdx, mRusLanguage );
    }

    //---------------------------------------------------------------------------
    // Get report URL
    //---------------------------------------------------------------------------
    String getReportURL()
    {
        // Re-initialises the engine held in msbStatus with the student stored there, before this
        // engine's selected student is read; with no student selected an empty string comes back.
        msbStatus.mEngine.initForStudent( msbStatus.mSelectedStudent );
        if ( mSelectedStudent == null )
            return "";

        // The child parameter is "%23" (an encoded #) followed by the one-based student number, so
        // index 0 is sent as child #1.
        if (mRusLanguage)
            return "http://edu-server.example/RUS/cgi-bin/start.cgi?child=%23"
                + Integer.toString(mSelectedStudent.mStudentIdx + 1)
                + "&StartAction=Report&kmc=" + mFullID;
        else
            return "http://edu-server.example/cgi-bin/start.cgi?child=%23"
                + Integer.toString( mSelectedStudent.mStudentIdx + 1 )
                + "&StartAction=Report&kmc=" + mFullID;
    }

    //---------------------------------------------------------------------------
    RespondData getNextFact()
    {
        // Returns null both when no data thread exists and when the thread has nothing; only the
        // second case copies the thread's error status into mErrorMessage.
        if ( mMulThread == null )
            return null;

        RespondData resp = mMulThread.getNextRespond();
        if ( resp == null )
            mErrorMessage = mMulThread.getErrorStatus();
        return resp;
    }

    //---------------------------------------------------------------------------
    void setRespond( RespondData respD )
    {
        // Replies given when no data thread is running are dropped.
        if ( mMulThread == null )
            return;
        mMulThread.addReply( respD );
    }

    //---------------------------------------------------------------------------
    String getWelcomeNameString()
    {
        // Needs a selected student; a null mSelectedStudent throws here.
        return printLangStr("Welcome ", "Привет ") + mSelectedStudent.mName + "!";
    }
}
