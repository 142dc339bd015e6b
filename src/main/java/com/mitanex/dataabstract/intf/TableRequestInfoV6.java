/*
 * Extends the table request with an SQL text field, sent as a wide string and backed by its own
 * static default used when the field is null. In strict mode the parent handles its four fields
 * first and Sql follows. In regular mode the fields are in alphabetical order, which places Sql
 * between Parameters and UserFilter. The regular branches therefore repeat the base fields through
 * getters and setters rather than calling the parent.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ArrayType;
import com.mitanex.sdk.Message;

public class TableRequestInfoV6 extends TableRequestInfo {

	/**
	 * Default for Sql only; the base defaults are set through the inherited four-argument
	 * setDefaultValues.
	 */
	private static String fSql;
	private String sql;

	public TableRequestInfoV6() {
		super();
	}

	public TableRequestInfoV6(Integer maxRecords) {
		super(maxRecords);
	}

	public TableRequestInfoV6(Integer maxRecords, DataParameterArray parameters) {
		super(maxRecords, parameters);
	}

	public TableRequestInfoV6(Integer maxRecords, Boolean includeSchema) {
		super(maxRecords, includeSchema);
	}

	public TableRequestInfoV6(Integer maxRecords, Boolean includeSchema, DataParameterArray parameters) {
		super(maxRecords, includeSchema, parameters);
	}

	public TableRequestInfoV6(Integer maxRecords, Boolean includeSchema, String userFilter) {
		super(maxRecords, includeSchema, userFilter);
	}

	public TableRequestInfoV6(Integer maxRecords, Boolean includeSchema, String userFilter, DataParameterArray parameters) {
		super(maxRecords, includeSchema, userFilter, parameters);
	}

	public TableRequestInfoV6(Integer maxRecords, Boolean includeSchema, String userFilter, DataParameter [] parameters) {
		super(maxRecords, includeSchema, userFilter, parameters);
	}

	public TableRequestInfoV6(Integer maxRecords, Boolean includeSchema, DataParameter [] parameters) {
		super(maxRecords, includeSchema, parameters);
	}

	public TableRequestInfoV6(Integer maxRecords, DataParameter [] parameters) {
		super(maxRecords, parameters);
	}

	/**
	 * Affects every V6 instance whose sql is null, for writes made afterwards.
	 */
	public static void setDefaultValues(String sql) {
		fSql = sql;
	}

	public String getSql() {
		return sql;
	}

	public void readFromMessage(String name, Message message) {

		if (message.getUseStrictFieldOrderForStructs()) {
			// Base fields come first in strict mode, then Sql.
			super.readFromMessage(name, message);
			sql = (message.readWideString("Sql"));

		}
		else {
		//regular
			this.setIncludeSchema(message.readBoolean("IncludeSchema"));
			// Regular order is alphabetical: IncludeSchema, MaxRecords, Parameters, Sql,
			// UserFilter.
			this.setMaxRecords(message.readInt32("MaxRecords"));

			ArrayType _Parameters = (ArrayType) message.readArray("Parameters", DataParameterArray.class);
			this.setParameters(_Parameters instanceof DataParameterArray ? ((DataParameterArray) _Parameters) : null);

			sql = (message.readWideString("Sql"));

			this.setUserFilter(message.readUtf8String("UserFilter"));

		}
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void writeToMessage(String name, Message message) {
		if (message.getUseStrictFieldOrderForStructs()) {
			// Must mirror the strict read: parent fields first, then Sql.
			super.writeToMessage(name, message);


			if (this.sql != null) {
				message.writeWideString("Sql", sql);
			}
			else {
				message.writeWideString("Sql", fSql);
			}

		}
		else {
		//regular

			if (this.getIncludeSchema() != null) {
				message.writeBoolean("IncludeSchema", this.getIncludeSchema());
			}
			else {
				message.writeBoolean("IncludeSchema", fIncludeSchema);
			}


			if (this.getMaxRecords() != null) {
				message.writeInt32("MaxRecords", this.getMaxRecords());
			}
			else {
				message.writeInt32("MaxRecords", fMaxRecords);
			}


			if (this.getParameters() != null) {
				message.writeArray("Parameters", this.getParameters());
			}
			else {
				message.writeArray("Parameters", fParameters);
			}


			// Sql is written between Parameters and UserFilter to match the regular read order.
			if (this.sql != null) {
				message.writeWideString("Sql", sql);
			}
			else {
				message.writeWideString("Sql", fSql);
			}


			if (this.getUserFilter() != null) {
				message.writeUtf8String("UserFilter", this.getUserFilter());
			}
			else {
				message.writeUtf8String("UserFilter", fUserFilter);
			}

		}
	}

}
