/*
 * Performs one HTTP exchange: writes the serialized request body, reads the whole response from
 * the input stream on 200 or from the error stream otherwise, and hands the bytes to the message
 * for decoding. Connection and timeout errors are rethrown with channel-specific messages. The
 * response stream is closed and the connection disconnected whether or not the exchange succeeds.
 */
package com.mitanex.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

class HttpClientWorker
{
	
	public void Dispatch(HttpURLConnection request, ByteArrayOutputStream stream,
			Message message) {
		
		DataInputStream lkInputStream;
		OutputStream sw;
		InputStream sr = null;
		 
		try
		{
		try 
		{
		  sw = request.getOutputStream();
		  sw.write(stream.toByteArray());
		  sw.flush();
		  sw.close();

		  // Error bodies are still read and decoded, so a server fault reply reaches the message
		  // parser instead of surfacing as an IOException from getInputStream.
		  if (request.getResponseCode() == HttpURLConnection.HTTP_OK)
			  sr = request.getInputStream();
		    else
			  sr = request.getErrorStream();
		  
		  int lkContentLength = request.getContentLength();
		  ByteArrayOutputStream lkResponse = new ByteArrayOutputStream();
		  if (sr != null)
		  {
			  byte[] buffer = new byte[1024*16];
			  int count;
			  lkInputStream = new DataInputStream(sr);
			  while ((count = lkInputStream.read(buffer)) != -1)
				  lkResponse.write(buffer, 0, count);
		  }
		  // Catches a short read: with Content-Length 100 and only 60 bytes received, EOFException
		  // is thrown; an unknown length of -1 skips the check.
		  if (lkContentLength > 0 && lkResponse.size() < lkContentLength)
			  throw new EOFException();
		  request.disconnect();

		  message.readFromStream(new ByteArrayInputStream(lkResponse.toByteArray()));
		  
		} catch(ConnectException ex)
		{
		       throw new ConnectException("Http Client Channel: An error occurred while attempting to connect to the server");
		}
		catch(SocketTimeoutException ex)
		{
		       throw new SocketTimeoutException("Http Client Channel: Timeout expired before the connection was established");
		}
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
		finally
		{
			if (sr != null)
				try { sr.close(); } catch (IOException e) { }
			request.disconnect();
		}
		
		
	}
	
	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}

}
