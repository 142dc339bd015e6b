package com.mitanex.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class BinZlib
{
	/**
	 * Compresses the whole array into a zlib-wrapped stream at the highest level; an empty array
	 * yields a short valid stream, not an empty one.
	 */
	public static byte[] zlibDeflateData(byte[] aStream) throws IOException
	{
		// Create the compressor with highest level of compression
		Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION);
		
		// Give the compressor the data to compress
		compressor.setInput(aStream);
		compressor.finish();
		
		// Create an expandable byte array to hold the compressed data
		ByteArrayOutputStream bos = new ByteArrayOutputStream(aStream.length);
		
		// Compress the data

		byte[] buf = new byte[1024*16];

		// Loops until the deflater has emitted its trailer; finish() above is what lets finished()
		// become true, so removing it would loop forever.
		while (!compressor.finished())
		{
			// Each call may fill only part of the 16 KB buffer; only the first count bytes are
			// valid.
			int count = compressor.deflate(buf);
			bos.write(buf, 0, count);
		}
		compressor.end();
		
		bos.close();
		
		return bos.toByteArray();
	}
	
	/**
	 * Reads everything still available from the stream and returns a new stream over the inflated
	 * bytes.
	 */
	public static ByteArrayInputStream zlibInflateData(ByteArrayInputStream aStream) throws IOException
	{
		// available() on a byte-array stream is the full remaining count, so one read takes all of
		// it.
		byte[] lkBuffer = new byte[aStream.available()];
		aStream.read(lkBuffer);
		
		return new ByteArrayInputStream(zlibInflateData(lkBuffer));
	}
	
	/**
	 * Inflates a complete zlib stream; a corrupt stream surfaces as an unchecked-declared
	 * Exception prefixed "BinZlib : ".
	 */
	public static byte[] zlibInflateData(byte[] aBuffer)
	{
		try
		{
			// Create the decompressor and give it the data to decompress
			Inflater lkDecompresser = new Inflater();
			lkDecompresser.setInput(aBuffer);
			
			// Create an expandable byte array to hold the decompressed data
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			// Decompress the data
			byte[] buf = new byte[1024*16];
			
			// Ends when the inflater reaches the stream end; a truncated stream throws instead.
			while (!lkDecompresser.finished())
			{
				try
				{
					int count = lkDecompresser.inflate(buf);
					if (count == 0 && !lkDecompresser.finished() && (lkDecompresser.needsInput() || lkDecompresser.needsDictionary()))
						throw new DataFormatException("incomplete zlib stream or preset dictionary required");
					bos.write(buf, 0, count);
				}
				catch(DataFormatException e)
				{
					// A null library message becomes an empty string so the text never reads
					// "null".
					lkDecompresser.end();
					throw new Exception("BinZlib : " + (e.getMessage() == null ? "" : e.getMessage()));
				}
			}
			lkDecompresser.end();
			
			bos.close();
			
			return bos.toByteArray();
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}
}
