/*
 * Request options for a table fetch: user filter, include-schema flag, maximum record count and
 * parameters, serialized to and from a Message. Any field left null on write falls back to a
 * class-wide default set through setDefaultValues. The message's strict-order flag picks the field
 * order, and reads must use the same order as writes. In strict mode the order is UserFilter,
 * IncludeSchema, MaxRecords, Parameters. In regular mode the order is alphabetical, so UserFilter
 * moves to last.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ArrayType;
import com.mitanex.sdk.ComplexType;
import com.mitanex.sdk.Message;

public class TableRequestInfo extends ComplexType {

	/**
	 * Static fallbacks shared by every instance, including the V5 and V6 subclasses. They are
	 * protected so those subclasses can use them when writing base fields themselves.
	 */
	protected static java.lang.Boolean fIncludeSchema;
	protected static Integer fMaxRecords;
	protected static DataParameterArray fParameters;
	protected static String fUserFilter;
	/**
	 * Null means "not set" here: on write, the matching static default is sent instead.
	 */
	private Integer maxRecords;
	private DataParameterArray parameters;
	private Boolean includeSchema;
	private String userFilter;

	public TableRequestInfo() {
		super();
	}

	public TableRequestInfo(Integer maxRecords) {
		super();
		this.maxRecords = maxRecords;
	}

	public TableRequestInfo(Integer maxRecords, DataParameterArray parameters) {
		super();
		this.maxRecords = maxRecords;
		this.parameters = parameters;
	}

	public TableRequestInfo(Integer maxRecords, Boolean includeSchema) {
		super();
		this.maxRecords = maxRecords;
		this.includeSchema = includeSchema;
	}

	public TableRequestInfo(Integer maxRecords, Boolean includeSchema, DataParameterArray parameters) {
		super();
		this.maxRecords = maxRecords;
		this.includeSchema = includeSchema;
		this.parameters = parameters;
	}

	public TableRequestInfo(Integer maxRecords, Boolean includeSchema, String userFilter) {
		super();
		this.maxRecords = maxRecords;
		this.includeSchema = includeSchema;
		this.userFilter = userFilter;
	}

	public TableRequestInfo(Integer maxRecords, Boolean includeSchema, String userFilter, DataParameterArray parameters) {
		super();
		this.maxRecords = maxRecords;
		this.includeSchema = includeSchema;
		this.parameters = parameters;
		this.userFilter = userFilter;
	}

	public TableRequestInfo(Integer maxRecords, Boolean includeSchema, String userFilter, DataParameter [] parameters) {
		// The raw array is wrapped in a DataParameterArray before being handed to the list-based
		// constructor.
		this(maxRecords, includeSchema, userFilter, new DataParameterArray(parameters));
	}

	public TableRequestInfo(Integer maxRecords, Boolean includeSchema, DataParameter [] parameters) {
		this(maxRecords, includeSchema, new DataParameterArray(parameters));
	}

	public TableRequestInfo(Integer maxRecords, DataParameter [] parameters) {
		this(maxRecords, new DataParameterArray(parameters));
	}

	/**
	 * Changes defaults for all instances at once and affects only writes made afterwards. Example:
	 * after setDefaultValues(null, true, 100, null), an instance with maxRecords == null writes
	 * MaxRecords as 100. The argument order here differs from the field order on the wire.
	 */
	public static void setDefaultValues(String userFilter, Boolean includeSchema, Integer maxRecords, DataParameterArray parameters) {
		fUserFilter = userFilter;
		fIncludeSchema = includeSchema;
		fMaxRecords = maxRecords;
		fParameters = parameters;
	}

	public Boolean getIncludeSchema() {
		return includeSchema;
	}

	public Integer getMaxRecords() {
		return maxRecords;
	}

	public DataParameterArray getParameters() {
		return parameters;
	}

	public String getUserFilter() {
		return userFilter;
	}

	public void readFromMessage(String name, Message message) {

		if (message.getUseStrictFieldOrderForStructs()) {
			userFilter = message.readUtf8String("UserFilter");
			includeSchema = (message.readBoolean("IncludeSchema"));
			maxRecords = (message.readInt32("MaxRecords"));

			ArrayType _Parameters = (ArrayType) message.readArray("Parameters", DataParameterArray.class);
			// A result that is not a DataParameterArray, such as null, leaves parameters null.
			parameters = (_Parameters instanceof DataParameterArray ? ((DataParameterArray) _Parameters) : null);

		}
		else {
		//regular
			includeSchema = (message.readBoolean("IncludeSchema"));
			// Regular mode reads in alphabetical order, which is why UserFilter is read last.
			maxRecords = (message.readInt32("MaxRecords"));

			ArrayType _Parameters = (ArrayType) message.readArray("Parameters", DataParameterArray.class);
			parameters = (_Parameters instanceof DataParameterArray ? ((DataParameterArray) _Parameters) : null);

			userFilter = message.readUtf8String("UserFilter");

		}
	}

	public void setIncludeSchema(Boolean includeSchema) {
		this.includeSchema = includeSchema;
	}

	public void setMaxRecords(Integer maxRecords) {
		this.maxRecords = maxRecords;
	}

	public void setParameters(DataParameterArray parameters) {
		this.parameters = parameters;
	}

	public void setUserFilter(String userFilter) {
		this.userFilter = userFilter;
	}

	public void writeToMessage(String name, Message message) {
		if (message.getUseStrictFieldOrderForStructs()) {

			// An instance value wins; otherwise the static default is written, which may itself be
			// null.
			if (this.userFilter != null) {
				message.writeUtf8String("UserFilter", userFilter);
			}
			else {
				message.writeUtf8String("UserFilter", fUserFilter);
			}


			if (this.includeSchema != null) {
				message.writeBoolean("IncludeSchema", includeSchema);
			}
			else {
				message.writeBoolean("IncludeSchema", fIncludeSchema);
			}


			if (this.maxRecords != null) {
				message.writeInt32("MaxRecords", maxRecords);
			}
			else {
				message.writeInt32("MaxRecords", fMaxRecords);
			}


			if (this.parameters != null) {
				message.writeArray("Parameters", parameters);
			}
			else {
				message.writeArray("Parameters", fParameters);
			}

		}
		else {
		//regular

			if (this.includeSchema != null) {
				// Same field order as the regular branch of readFromMessage; changing one without
				// the other breaks the round trip.
				message.writeBoolean("IncludeSchema", includeSchema);
			}
			else {
				message.writeBoolean("IncludeSchema", fIncludeSchema);
			}


			if (this.maxRecords != null) {
				message.writeInt32("MaxRecords", maxRecords);
			}
			else {
				message.writeInt32("MaxRecords", fMaxRecords);
			}


			if (this.parameters != null) {
				message.writeArray("Parameters", parameters);
			}
			else {
				message.writeArray("Parameters", fParameters);
			}


			if (this.userFilter != null) {
				message.writeUtf8String("UserFilter", userFilter);
			}
			else {
				message.writeUtf8String("UserFilter", fUserFilter);
			}

		}
	}

}
