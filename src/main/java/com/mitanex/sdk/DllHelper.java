package com.mitanex.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DllHelper {
	
	// Copies a native library from the JAR to a temporary file and loads it.
	public void loadLibraryFromJar(final String path) {
	  try {

	    // Class.getResourceAsStream resolves a leading '/' from the classpath root rather than
	    // this package.
	    if (!path.startsWith("/")) {
	        throw new IllegalArgumentException("The path to be absolute (start with '/').");
	    }

	    // Obtain filename from path
	    final String[] parts = path.split("/");
	    // A path of just "/" splits to no parts, giving a null filename and the length error
	    // below.
	    String filename = (parts.length > 1) ? parts[parts.length - 1] : null;
	    
	    String prefix = "";
	    String suffix = null;
	    if (filename != null)
	    {
		    // Splits at the first dot only, so "libfoo.so.1" gives prefix "libfoo" and suffix
		    // ".so.1".
		    String[] pref_suf_parts = filename.split("\\.", 2);
		    prefix = pref_suf_parts[0];
		    suffix = pref_suf_parts.length > 1 ? "." + pref_suf_parts[pref_suf_parts.length - 1] : null;	    	
	    }
	    
	    // Check if the filename is okay
	    if (filename == null || prefix.length() < 3) {
	    	
	        throw new IllegalArgumentException("The filename has to be at least 3 characters long.");
	    }

	    // Prepare temporary file
	    final File temp = File.createTempFile(prefix, suffix);
	    temp.deleteOnExit();

	    if (!temp.exists()) {
	        throw new FileNotFoundException("File " + temp.getAbsolutePath() + " does not exist.");
	    }

	    // Prepare buffer for data copying
	    final byte[] buffer = new byte[4096];
	    int readBytes;

	    // Open and check input stream
	    final InputStream is = this.getClass().getResourceAsStream(path);
	    if (is == null) {
	        throw new FileNotFoundException("File " + path + " was not found inside JAR.");
	    }

	    // Open output stream and copy data between source file in JAR and the temporary file
	    Throwable lkThrowable = null; // Remember stream errors for later usage
	    final FileOutputStream os = new FileOutputStream(temp);
	    try {
	        while ((readBytes = is.read(buffer)) != -1) {
	            os.write(buffer, 0, readBytes);
	        }
	    } catch (Throwable e) {
	        lkThrowable = e;
	    }

	    // Close the streams whether or not the copy failed
	    os.close();
	    is.close();

	    // Throw any stream exception later
	    if (lkThrowable != null) throw lkThrowable;

	    // Load library from temporary file
	    System.load(temp.getAbsolutePath());
	    
	  } catch (Throwable t) {
	    throw sneakyThrow(t);
	  }
	}
	
	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
	
}
