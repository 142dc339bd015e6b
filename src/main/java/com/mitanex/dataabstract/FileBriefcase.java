/*
 * Stores several DataTables in one binary file. The file holds an eight-char signature, an int32
 * offset, a count and key/value string pairs of properties, and then a streamer section with each
 * table's data and delta. Opening the file registers only table names. tableNamed rereads the file
 * to load one table and merges its stored delta, so pending changes come back. writeBriefcase
 * first loads every table, builds the whole file in memory and then overwrites the file on disk.
 * Checked failures are rethrown unchecked.
 */
package com.mitanex.dataabstract;

import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.schema.Schema;
import com.mitanex.dataabstract.schema.SchemaDataTable;
import com.mitanex.dataabstract.util.DataTableUtils;
import com.mitanex.dataabstract.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public class FileBriefcase extends Briefcase {
	static final char[] BRIEFCASE_SIGNATURE = {'D', 'A', 'B', 'R', 'C', '6', '0', '0'};
	public static final String DEFAULT_EXTENSION = ".daBriefcase";

	public FileBriefcase(String fileName, boolean fillTables) {
		if (StringUtils.isNullOrEmpty(fileName))
			throw new java.lang.IllegalArgumentException("Briefcase file name should be specified");
		
		fFileName = fileName;
		// A name without the extension gets it appended, so "orders" becomes "orders.daBriefcase";
		// a name that already has it is left as it is.
		if (!this.getFileName().endsWith(DEFAULT_EXTENSION))
			fFileName += DEFAULT_EXTENSION;
		
		// With fillTables false, no file is read here.
		if (fillTables)
			loadData();
	}

	private void loadData() {
		try {
	        File file = new File(fFileName);
	        if (!file.exists()) 
	        	throw new DAException("Briecase '%s' does not exists.", new Object[]{fFileName});       
	        
	        // Reading the Briecase file to buffer 
	        byte[] fileBuffer = readFileToBuffer(file);
	        
	        // Creating the ByteArraySeekableInputStream and Bin2StreamReader for the loaded fileBuffer
	        ByteArraySeekableInputStream fileStream = new ByteArraySeekableInputStream(fileBuffer);
	        Bin2StreamReader reader = new Bin2StreamReader(fileStream);
	        
	        validateSignature(reader);
	        // The offset is skipped because the properties follow it directly.
	        reader.readInt32();    
	        
	        //Reading the properties info
	        int propCount = reader.readInt32();
	        for (int i=0; i<propCount; i++) {
	            String key = reader.readString();
	            String value = reader.readString();
	            getProperties().put(key, value);
	        }
	         
	        DataStreamer streamer = new Bin2DataStreamer();
	        // The stream is now at the end of the properties, which is where the streamer section
	        // begins.
	        streamer.initializeStreamer(fileStream, StreamerInitialization.Read); 

	        // Registering table names; the tables themselves are loaded on demand
	        Collection<StreamElementInfo> streamElements =streamer.getElements().values();
	        if (streamElements != null) {
	        	for (StreamElementInfo streamElement : streamElements) {
	        		
	            	// Delta elements are skipped so each table is registered by its data element
	            	// only.
	            	if (streamElement.getElementType() == StreamElementType.Delta)
	            		continue;
	            	
	            	// A null value marks a table as known but not loaded; tableNamed loads it when
	            	// it finds the null.
	            	fTables.put(streamElement.getName(), null);
	            }
	        }
		} catch (Throwable e) {
			// sneakyThrow never returns; the throw keyword only ends the method's flow.
			throw sneakyThrow(e);
		}
	}
	
	private byte[] readFileToBuffer(File file) {
		try {
		    // The whole file is held in memory, sized by the file length cast to int.
		    byte[] buffer  = new byte[(int) file.length()];
		    InputStream ios = null;
		    try {
		        int offset = 0;
		        ios = new BufferedInputStream(new FileInputStream(file));
		        while ( offset < buffer.length) {
		            // A single read may return fewer bytes than asked for, so the loop goes on
		            // until the buffer is full.
		            int result = ios.read(buffer, offset, buffer.length-offset);
		            if (result > 0)	offset += result;	           
		        }
		    } finally {	
		        if (ios != null)
		        	ios.close();
		    }
		    return buffer;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	private void validateSignature(Bin2StreamReader reader) throws DAException, UnsupportedEncodingException {
		char[] signature = reader.readChars(BRIEFCASE_SIGNATURE.length);
		// The message shows both the signature that was read and the one expected.
		if (!Arrays.equals(signature, BRIEFCASE_SIGNATURE))
			throw new DAException("%s: \"%s\", but expected \"%s\"", new Object[]{"Invalid signature in stream", new String(signature), new String(BRIEFCASE_SIGNATURE)});
	}

	protected void doFill(DataTable[] tables) throws DAException {
        File file = new File(fFileName);
        if (!file.exists()) 
        	throw new DAException( "Briecase '%s' does not exists.", new Object[]{fFileName});       
        
        // Reading the Briecase file to buffer 
        byte[] fileBuffer = readFileToBuffer(file);
        
        // Creating the ByteArraySeekableInputStream and Bin2StreamReader for the loaded fileBuffer
        ByteArraySeekableInputStream fileStream = new ByteArraySeekableInputStream(fileBuffer); 
        Bin2StreamReader reader = new Bin2StreamReader(fileStream);
        
        // Skip signature bytes and jump to the offset stored after them
        reader.setPosition(BRIEFCASE_SIGNATURE.length);
        long oldPos = reader.readInt32();
        reader.setPosition(oldPos);
        
        DataStreamer streamer = new Bin2DataStreamer();
        streamer.initializeStreamer(fileStream, StreamerInitialization.Read);
        
        if (tables != null) {
    		for (int index = 0, count = tables.length; index < count; index++) {
    			 DataTable table = tables[index];  
    			 // Each table is cleared and refilled from the file; a null array does nothing.
    			 table.clear();
        
    			 streamer.readDataTable(table.getTableName(), table, true, true);
    			 // Accepting changes makes the loaded rows the baseline, so the delta merged next
    			 // shows up again as pending changes.
    			 table.acceptChanges();

    			 Delta delta = new Delta(table);
    			 streamer.readDelta(delta);
    			
    			 RemoteDataAdapter.mergeTableDelta(table, delta, false, true);
    		}
        }
	}

	public DataTable tableNamed(String tableName, boolean reload) {
		try {
			final boolean da_peformLoadTables = true;
			
			// An unknown name throws DAException, even when reload is asked for.
			if (!this.fTables.containsKey(tableName))
				throw new DAException("Table %s does not exist in briefcase", new Object[]{tableName});

			DataTable result = null;
			
			// A cached table is returned as it is unless reload is true, in which case a new
			// DataTable is read and passed to addTable.
			if (this.fTables.get(tableName) == null || reload)
			{
				File file = new File(fFileName);
		        if (!file.exists()) 
		        	throw new DAException( "Briecase '%s' does not exists. Cannot load table", new Object[]{fFileName});     			

		        // Reading the Briecase file to buffer 
		        byte[] fileBuffer = readFileToBuffer(file);
		        
		        // Creating the ByteArraySeekableInputStream and Bin2StreamReader for the loaded fileBuffer
		        ByteArraySeekableInputStream fileStream = new ByteArraySeekableInputStream(fileBuffer);
		        Bin2StreamReader reader = new Bin2StreamReader(fileStream);
		        
		        // Skip signature bytes  
		        reader.setPosition(FileBriefcase.BRIEFCASE_SIGNATURE.length);	        
		        long startPosition = (long) reader.readInt32();
		        reader.setPosition(startPosition);
		        
		        result = new DataTable(tableName);
		        DataStreamer streamer = null;
		        
		        try {
			        streamer = new Bin2DataStreamer();
			        streamer.initializeStreamer(fileStream, StreamerInitialization.Read);
		  		    // The read sequence is the same as in doFill: table data, accept, then read
		  		    // and merge the delta.
		  		    streamer.readDataTable(tableName, result, da_peformLoadTables, da_peformLoadTables);
		  		    result.acceptChanges();
		  		    
		  		  	Delta delta = new Delta(result);
		  		  	streamer.readDelta(delta);
			  		        
		    		RemoteDataAdapter.mergeTableDelta(result, delta, false, true);	  
		        
		        } finally {
		        	// finalizeStreamer runs even when reading fails.
		        	streamer.finalizeStreamer();	
		        }
		        
			    this.addTable(result);
	  		} else
	  			result = this.fTables.get(tableName);

			return result;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

    public void writeBriefcase() {
		try {
			final boolean da_isPersistent = true;
			
	        //Loading all existing tables from a briefcase
	        String[] tables = getTableNames();
	        if (tables != null) { 
	        	// Each registered table is read from the old file here, before that file is
	        	// overwritten.
	        	for (int index = 0; index < tables.length; index++)
	        		tableNamed(tables[index]);
	        }
			
	        //Storage for Briefcase tables     
	        ByteArraySeekableOutputStream streamSS = null;
	        try {
	            streamSS = new ByteArraySeekableOutputStream();
	            Bin2StreamWriter writer = new Bin2StreamWriter(streamSS);
	            
	            writer.writeChars(BRIEFCASE_SIGNATURE);
	            
	            // remember the offset slot, it is filled after the properties are written
	            long indexOffset = writer.getPosition(); 
	            // Placeholder for the offset; it is patched once the length of the properties is
	            // known.
	            writer.writeInt32(0); 

	            //Writing properties info
	            writer.writeInt32(this.getProperties().size());
	            Set<String> keySet = this.getProperties().keySet();
	            if (keySet != null) {
	            	for (String key :keySet) {
	            		writer.writeString(key);
	            		writer.writeString(this.getProperties().get(key));
	            	}
	            }

	            // Writing the end offset of the properties information
	            long indexOffsetEnd = writer.getPosition();
	            writer.setPosition(indexOffset);
	            // If the properties end at byte 140, the slot holds 140, and doFill and tableNamed
	            // jump there.
	            writer.writeInt32((int)indexOffsetEnd);
	            writer.setPosition(indexOffsetEnd);
	            
	            DataStreamer streamer = new Bin2DataStreamer();
	            streamer.initializeStreamer(streamSS, StreamerInitialization.Write);        

	            tables = getTableNames();
	            if (tables != null) {
	            	for (int index = 0; index < tables.length; index++) {
	            		DataTable table = tableNamed(tables[index]);
	            		SchemaDataTable schema = DataTableUtils.getDataTableSchema(table);
	            		if (schema == null)
	            			schema = Schema.deriveDataTableSchema(table);

	            		DataTable changesTable = table.getChanges();
	            		
	            		// The delta is written for every table, even when it holds no rows.
	            		streamer.writeDelta(changesTable, false);
	            		
	            		if (changesTable.getRows().getCount() > 0) {
	            		    // for changed tables a snapshot with the changes cancelled is stored
	            			DataTable snapshot = table.copy();
	            			snapshot.cancelChanges();
	            			streamer.writeDataTable(snapshot, schema, -1, da_isPersistent);
	            			snapshot.clear();
	            		} else {
	            			streamer.writeDataTable(table, schema, -1, da_isPersistent);
	            		}
	               }
	            }
	            // Finalized before the bytes are copied out, so anything the streamer writes ends
	            // up in the file.
	            streamer.finalizeStreamer();	
			

	            FileOutputStream fos = null; 
	            try {   
	            	//Creating the output stream for the result file 
	            	fos = new FileOutputStream(fFileName, false);
	            	//Writing the content of output ByteArraySeekableOutputStream to file
	            	fos.write(streamSS.toByteArray());
	            } finally {
	            	//Closing streams
	            	if (fos != null)
	            		fos.close();
	            }

	            
	        } finally {
	            streamSS.close(); 
	        }		
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows checked exceptions from methods whose signatures do not declare them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable, checked or not,
		// propagates unchanged.
		throw (T) thrown;
	}
	
}
