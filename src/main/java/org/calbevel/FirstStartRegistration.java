/*
 * A daemon thread that reports the app's first start to the server. The constructor does not call
 * start, so the caller must start it, and the activity argument is not stored. run opens the
 * socket, sends one line, waits for one reply line and lets try-with-resources close the socket.
 */
package org.calbevel;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Locale;

/************************************************************************************
 *	Sends one first-start notice "#first_start#<lang>#~" to the server in the background.
 *	The answer and any failure are ignored.
 ***********************************************************************************/
class FirstStartRegistration extends Thread
{
    FirstStartRegistration( Activity activity )
    {
        // Daemon, so a server that never answers cannot keep the process alive after the app ends.
        setDaemon( true );
    }

    @Override
    public void run()
    {
        // Any failure to connect, write or read goes to the empty catch below, and the thread ends
        // quietly.
        try ( Socket socket = new Socket( Utils.MSB_SERVER_HOST, Utils.MSB_SERVER_PORT ) )
        {
            PrintWriter writer = new PrintWriter( socket.getOutputStream() );
            BufferedReader reader = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );

            // The language is the default locale's language code, so an English device sends
            // "#first_start#en#~".
            writer.println( "#first_start#" + Locale.getDefault().getLanguage() + "#~" );
            writer.flush();
            // Blocks until the server answers or closes the connection; only then does
            // try-with-resources close the socket.
            reader.readLine();
        }
        catch ( Exception e )
        {
        }
    }
}
