package com.mitanex.dataabstract;

import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Briefcase represents base class for briefcases in Data.Abstract for Java.
 */
public abstract class Briefcase {
	/**
	 * Subclasses supply storage through doFill, tableNamed and writeBriefcase. This class only
	 * keeps tables by name and string properties.
	 */
	protected String fFileName;
	protected Map<String, DataTable> fTables = new HashMap<String, DataTable>();
	private Map<String,String> fProperties = new HashMap<String, String>();
	
	/**
	 * Protected constructor of Briefcase class.
	 */
	protected Briefcase() {		
	}
	
	/**
	 * Adds {@link DataTable} to briefcase.
	 * 
	 * @param table table to add to briefcase, must be initialized
	 */
	public void addTable(DataTable table) {
		if (table == null) {
            throw new IllegalArgumentException("Table should be assigned");
        }
		
		if (StringUtils.isNullOrEmpty(table.getTableName())) {
            throw new IllegalArgumentException("Table should be named");
        }

		// A second table with the same name replaces the first.
		fTables.put(table.getTableName(),table);
    }

	/**
	 * Adds {@link DataTable} object array to briefcase.
	 * 
	 * @param tables tables to add to briefcase
	 * 
	 * @see #addTable(DataTable)
	 */
    public void addTables(DataTable[] tables) {
		// A null array is ignored, unlike fillTables, which rejects it.
		if (tables == null) return;
		// Tables are added one at a time, so a null or unnamed entry throws after the earlier
		// entries are already stored.
		for (int i = 0; i < tables.length; i++)
			this.addTable(tables[i]);
	}

    /**
     * This protected method is called from fillTables() to really execute data fetching to specific storage.
     * 
     * @param tables tables to save to briefcase, must contains metadata
     * @throws DAException if tables data can't be loaded into briefcase
     */
	protected abstract void doFill(DataTable[] tables) throws DAException;

	/**
	 * Fetches data directly from some data source to briefcase.
	 * 
	 * @param table table to fetch data, must contain correct metadata
	 *  
	 * @see #fillTables(DataTable[])
	 *  
	 * @throws DAException if tables data can't be loaded into briefcase
	 */
    public void fillTable(DataTable table) throws DAException {
        if (table == null)
            throw new IllegalArgumentException("Table should be assigned");
        // Wrapping the single table keeps fillTables as the only path into doFill.
        fillTables(new DataTable[] { table });
    }

    /**
     * Fetches data directly from some data source into briefcase. This is common method for fetching data, other similar
     * methods delegates to this method.
     * 
     * @param tables						tables to fetch data, must contain correct metadata
     * 
     * @throws DAException if tables data can't be loaded into briefcase
     * @see #doFill(DataTable[])
     */
	public void fillTables(DataTable[] tables) throws DAException {
		// Null and empty arrays are both rejected, so doFill always receives at least one table.
		if(tables == null)
			throw new IllegalArgumentException("Tables array should be assigned");
		if(tables.length == 0)
			throw new IllegalArgumentException("Tables array should contain tables");
		this.doFill(tables);
	}
	
	/**
	 * Gets the number of tables in the briefcase.
	 * 
	 * @return the number of tables in the briefcase.
	 */
	public int getCount() {
		return fTables.size();
	}
		
	/**
	 * Gets the briefcase file name.
	 * 
	 * @return the briefcase file name
	 */
	public String getFileName() {
		return fFileName;
	}
	
	/**
	 * Gets the map of briefcase properties.
	 * 
	 * @return the map of briefcase properties
	 */
	public Map<String, String> getProperties() {
		// Returns the live map, so changes made by callers alter this briefcase's properties.
		return fProperties;
	}

	/**
	 * Gets the names of stored tables.
	 * 
	 * @return the names of stored tables
	 */
	public String[] getTableNames(){
		// Names come in HashMap iteration order, not insertion order.
		return fTables.keySet().toArray(new String[0]);
	}

	/**
	 * Gets a table by its name.
	 * 
	 * @param name name of the table to retrieve
	 * @return data table with specified name
	 * 
	 * @see #tableNamed(String, boolean)
	 * @see #addTable(DataTable)
	 */
    public DataTable tableNamed(String name) {
        // An unknown name does not create a table here.
        return this.tableNamed(name, false);
    }

    /**
     * Gets a table by its name.
     * 
     * @param name name of the table to retrieve
     * @param create will create table where name is unknown
     * 
     * @return data table with specified name.
     * 
     * @see #tableNamed(String)
     * @see #addTable(DataTable)
     */
	public abstract DataTable tableNamed(String name, boolean create);
	
	/**
	 * Writes all briefcase data to assigned file.
	 */
	public abstract void writeBriefcase();	
}
