/*
 * A daemon thread that starts in its own constructor and keeps one connection to the server. On
 * each round it first sends the oldest queued reply, then tops up the fact buffer, then sleeps.
 * The UI side polls getNextRespond, which does not block and returns null when the buffer is
 * empty. It adds answers through addReply and reads getErrorStatus. Both queues are concurrent, so
 * the UI thread and this worker share them without locks. Any error ends the connection; after a
 * pause the worker reconnects, until stopEngineServerDataThread is called.
 */
package org.calbevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/************************************************************************************
 *	Worker that keeps a few facts of one activity ready and sends the answered ones back.
 *	One socket, one request line and one answer line at a time:
 *	  AccId#<fullId>#Stud#<idx>#Act#<code>#Lang#<en|ru>#Facts#<n>#~
 *	      -> Facts#I#zeroLat#id#idx#m1#m2#op#wnd#S#zeroLat#id#idx#str_m1#str_m2#str_subFrom#str_subTo#str_tag#...#~
 *	  AccId#<fullId>#Stud#<idx>#Reply#zeroLat#id#idx#m1#m2#op#wnd#str_m1#str_m2#resp#timeMs#~
 *	      -> OK
 *	Either may be answered "ERROR <text>".
 ***********************************************************************************/
class msbEngineServerDataThread extends Thread
{
    /**
     * Target buffer size. Each request asks only for the shortfall, so with one fact left it sends
     * "Facts#2".
     */
    private static final int FACTS_READY = 3;

    private final String mActivityCode;
    private final String mFullAccountId;
    private final int mStudentIdx;
    private final boolean mRus;

    private final ConcurrentLinkedQueue<RespondData> mFacts = new ConcurrentLinkedQueue<RespondData>();
    private final ConcurrentLinkedQueue<String> mReplies = new ConcurrentLinkedQueue<String>();
    private volatile String mErrorStatus = null;
    private volatile boolean mStop = false;
    /**
     * Kept so that stop can close the socket from another thread; a blocked readLine cannot be
     * interrupted any other way.
     */
    private volatile Socket mSocket = null;

    private String printLangStr(String eng, String rus ) { return mRus ? rus : eng; }

    //---------------------------------------------------------------------------
    msbEngineServerDataThread( String activityCode, String fullAccountId, int studentIdx, boolean rus )
    {
        mActivityCode = activityCode;
        mFullAccountId = fullAccountId;
        mStudentIdx = studentIdx;
        mRus = rus;
        setDaemon( true );
        // Started last, after every final field is set, so the worker sees them all.
        start();
    }

    //---------------------------------------------------------------------------
    RespondData getNextRespond() { return mFacts.poll(); }

    /**
     * null after a successful fact fetch; otherwise the text of the last server or connection
     * error.
     */
    String getErrorStatus() { return mErrorStatus; }

    /**
     * Builds the Reply fields in the protocol's order, for example "1500#4#0#6#7#3#0###1#1200" for
     * a numeric fact, where null strings become empty fields. Only queued here; run sends it
     * later.
     */
    void addReply( RespondData rd )
    {
        mReplies.add( rd.zeroLat + "#" + rd.id + "#" + rd.idx + "#" + rd.m1 + "#" + rd.m2 + "#" + rd.op + "#" + rd.wnd
                + "#" + ( rd.str_m1 == null ? "" : rd.str_m1 ) + "#" + ( rd.str_m2 == null ? "" : rd.str_m2 )
                + "#" + rd.resp + "#" + rd.respTimeMs );
    }

    /**
     * Each step stops the worker at a different place. mStop ends both loops, interrupt breaks a
     * sleep, and closing the socket breaks a blocked readLine. A stop during a request also sets
     * the connection error text, through the IOException catch.
     */
    void stopEngineServerDataThread()
    {
        mStop = true;
        interrupt();
        // Read once into a local so it cannot turn null between the check and close.
        Socket socket = mSocket;
        if ( socket != null )
            try { socket.close(); } catch ( IOException e ) {}
    }

    //---------------------------------------------------------------------------
    private static String ask( PrintWriter writer, BufferedReader reader, String request ) throws IOException
    {
        // One line out, one line back. End of stream becomes an IOException, so a dropped
        // connection goes down the reconnect path.
        writer.println( request );
        writer.flush();
        String respond = reader.readLine();
        if ( respond == null )
            throw new IOException( "Connection closed" );
        return respond;
    }

    //---------------------------------------------------------------------------
    @Override
    public void run()
    {
        // Account and student prefix, built once and put at the start of every request.
        String head = "AccId#" + mFullAccountId + "#Stud#" + mStudentIdx + "#";
        while ( !mStop )
        {
            // Each pass of the outer loop makes one connection, and try-with-resources closes it
            // however the inner loop ends.
            try ( Socket socket = new Socket( Utils.MSB_SERVER_HOST, Utils.MSB_SERVER_PORT ) )
            {
                mSocket = socket;
                PrintWriter writer = new PrintWriter( new OutputStreamWriter( socket.getOutputStream(), StandardCharsets.UTF_8 ) );
                BufferedReader reader = new BufferedReader( new InputStreamReader( socket.getInputStream(), StandardCharsets.UTF_8 ) );

                while ( !mStop )
                {
                    // peek rather than poll: the reply stays queued until the server answers OK,
                    // so a failed send is retried after reconnecting.
                    String reply = mReplies.peek();
                    if ( reply != null )
                    {
                        String respond = ask( writer, reader, head + "Reply#" + reply + "#~" );
                        if ( !respond.equals( "OK" ) )
                        {
                            // "ERROR bad id" becomes "bad id", and any other unexpected reply is
                            // kept whole. The break drops the connection and waits before
                            // reconnecting.
                            mErrorStatus = respond.startsWith( "ERROR " ) ? respond.substring( 6 ) : respond;
                            break;
                        }
                        mReplies.poll();
                        continue;
                    }

                    // Replies go first; new facts are asked for only once the reply queue is
                    // empty.
                    if ( mFacts.size() < FACTS_READY )
                    {
                        String respond = ask( writer, reader, head + "Act#" + mActivityCode + "#Lang#" + ( mRus ? "ru" : "en" )
                                + "#Facts#" + ( FACTS_READY - mFacts.size() ) + "#~" );
                        if ( !respond.startsWith( "Facts#" ) )
                        {
                            mErrorStatus = respond.startsWith( "ERROR " ) ? respond.substring( 6 ) : respond;
                            break;
                        }
                        // The -1 limit keeps empty fields, such as an empty str_tag, so the
                        // positions do not shift.
                        String[] f = respond.split( "#", -1 );
                        // f[0] is "Facts". The next record needs at least eight more fields, so
                        // the trailing "~" stops the loop. "Facts#I#1#2#3#4#5#6#7#~" splits into
                        // 10 fields: at i = 1, 8 < 10 reads one numeric record, then i = 9 and 16
                        // < 10 ends the loop. Any marker other than "S" is read as a numeric
                        // record.
                        for ( int i = 1; i + 7 < f.length; )
                        {
                            if ( f[ i ].equals( "S" ) )
                            {
                                mFacts.add( new RespondData( Integer.parseInt( f[ i + 1 ] ), Integer.parseInt( f[ i + 2 ] ), Integer.parseInt( f[ i + 3 ] ),
                                        f[ i + 4 ], f[ i + 5 ], f[ i + 6 ], f[ i + 7 ], f[ i + 8 ] ) );
                                i += 9;
                            }
                            else
                            {
                                mFacts.add( new RespondData( Integer.parseInt( f[ i + 1 ] ), Integer.parseInt( f[ i + 2 ] ), Integer.parseInt( f[ i + 3 ] ),
                                        Integer.parseInt( f[ i + 4 ] ), Integer.parseInt( f[ i + 5 ] ), Integer.parseInt( f[ i + 6 ] ), Integer.parseInt( f[ i + 7 ] ) ) );
                                i += 8;
                            }
                        }
                        // A successful fetch clears any earlier error.
                        mErrorStatus = null;
                    }

                    // Paces the polling loop; an interrupt from stop lands here and ends the
                    // thread through the catch below.
                    Thread.sleep( Utils.MSB_SELECT_TIMEOUT );
                }
            }
            catch ( UnknownHostException e )
            {
                mErrorStatus = printLangStr("Unable to connect to the Internet. Please check your internet connection.",
                        "Нет доступа к интернету. Пожалуйста проверьте ваше интернет соединение.");
            }
            catch ( IOException e )
            {
                mErrorStatus = printLangStr("Oops! Unable to connect to " + Utils.MSB_SERVER_HOST + ". Please check your internet connection or try later.",
                        "Невозможно соединиться с " + Utils.MSB_SERVER_HOST + ". Пожалуйста проверьте ваше интернет соединение. Если все в порядке, вероятно " + Utils.MSB_SERVER_HOST + " на профилактике и скоро будет доступен.");
            }
            catch ( InterruptedException e )
            {
                break;
            }
            // Cleared so that stop does not close a socket that is already closed.
            mSocket = null;

            try
            {
                // Pauses before reconnecting after any error or dropped connection, and is skipped
                // once stop has been requested.
                if ( !mStop )
                    Thread.sleep( Utils.MSB_CONNECTION_ERROR_UPDATE_TIMEOUT );
            }
            catch ( InterruptedException e )
            {
                break;
            }
        }
    }
}
