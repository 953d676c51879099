/*
 * Runs a background thread that listens for incoming SMS on port 8912 and logs each message's
 * class, sender and, for text or binary messages, content. When a key listener is set, each
 * message is also turned into a key press with code 1001. shutdown sets the stop flag and closes
 * the connection, which unblocks the pending receive. A static helper sends one text SMS and
 * reports whether it went out.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.velvelor.cameleon.AppCanvas;
import com.velvelor.cameleon.DebugLog;

public final class SmsListener extends Thread
{
  private boolean stopRequested = false;
  private MessageConnection connection;
  private AppCanvas keyListener;
   
  public SmsListener()
  {
    keyListener = null; 
  }  
  
  public final void setKeyListener( AppCanvas listener )
  {
    // The listener can be set or replaced at any time, because each received message reads the
    // current value.
    keyListener = listener;
  }
  
  public final void run()
  {        
    try 
    {
        // open the socket for listening        
        connection = ( MessageConnection )Connector.open("sms://:8912");  
        // receive() blocks. shutdown() closes the connection, and the resulting exception leaves the
        // loop through the catch below.
        while( !stopRequested )
        {
          // receive the complete message (blocking)
          Message sms = connection.receive();        
          DebugLog.log( sms.getClass().getName() );
          DebugLog.log( "got SMS" );
          DebugLog.log( "  from " + sms.getAddress() );
          if ( sms instanceof TextMessage )
          {
            String smsText = ( ( TextMessage )sms ).getPayloadText();
            DebugLog.log( " SMS text: "+smsText );
          }
          else if ( sms instanceof BinaryMessage )
          {
            // Binary payload bytes become a String in the platform default charset.
            String smsData = new String( ( ( BinaryMessage )sms ).getPayloadData() );
            DebugLog.log( " SMS data: "+smsData );
          }
          
          // simulate key:          
          if ( keyListener != null )
          {
            DebugLog.log( "SMS: simulating key: key 1001" );
            // Every received message, whatever its content, triggers the same key code.
            keyListener.keyPressed( 1001 );
          }
          
        } 
        // Reached only when the stop flag is seen after a receive has returned.
        connection.close();
    } 
    catch (Exception e) {
      // Past a shutdown this is the closed connection; else the listener ends here.
      if ( !stopRequested )
      {
        DebugLog.log( "SMS listener error: " + e );
        // An unexpected failure also runs shutdown, setting the flag and closing the connection
        // before the thread ends.
        shutdown();
      }
    } 
   } 
    
    public final void shutdown()  
    { 
        // The flag is set before the close, so the exception that close raises in run is treated
        // as expected and not logged.
        stopRequested = true;        
        try
        {
          if ( connection != null ) connection.close();
        }
        catch ( IOException e ) 
        { 
          e.printStackTrace();
        }
    }
  

    public static boolean sendSms( String destinationAddress, String message )
    {
    	MessageConnection messageConnection = null;
    	boolean success = false;

		try
		{
			String address = "sms://" + destinationAddress;

			// Open a connection
			messageConnection = ( MessageConnection )Connector.open( address );
			TextMessage textMessage = ( TextMessage )messageConnection.newMessage( MessageConnection.TEXT_MESSAGE );
			textMessage.setPayloadText( message );
			messageConnection.send( textMessage );
			success = true;
		}
		catch( SecurityException ex )
		{
			// the connection is closed below
		}
		catch ( IOException io )
		{
			// the connection is closed below
		}
		finally
		{
			// The connection is closed whenever it was opened, and a failing close is ignored so
			// it cannot change the result.
			if ( messageConnection != null )
			{
				try 
				{
					messageConnection.close();
				}
				catch ( IOException e ){}
			}
		}
      
		return success;
    }
  
}
