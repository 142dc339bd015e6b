/*
 * Extends the table request with an XML where clause, a list of dynamically selected field names
 * and a column sorting, each with its own static default used when the instance field is null. In
 * strict mode the base fields go first through the parent methods, then WhereClause,
 * DynamicSelectFieldNames and Sorting. In regular mode all seven fields are interleaved in
 * alphabetical order: DynamicSelectFieldNames, IncludeSchema, MaxRecords, Parameters, Sorting,
 * UserFilter, WhereClause. Because of that interleaving, the regular branches repeat the base
 * fields through their getters and setters instead of calling the parent.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ArrayType;
import com.mitanex.sdk.ComplexType;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.XmlType;

public class TableRequestInfoV5 extends TableRequestInfo {

	/**
	 * These defaults are separate from the base ones. The three-argument setDefaultValues sets
	 * only these, while the four-argument base method still sets the inherited defaults.
	 */
	private static StringArray fDynamicSelectFieldNames;
	private static ColumnSorting fSorting;
	private static com.mitanex.sdk.XmlType fWhereClause;
	private StringArray dynamicSelectFieldNames;
	private ColumnSorting sorting;
	private com.mitanex.sdk.XmlType whereClause;

	public TableRequestInfoV5() {
		super();
	}

	public TableRequestInfoV5(Integer maxRecords) {
		super(maxRecords);
	}

	public TableRequestInfoV5(Integer maxRecords, DataParameterArray parameters) {
		super(maxRecords, parameters);
	}

	public TableRequestInfoV5(Integer maxRecords, Boolean includeSchema) {
		super(maxRecords, includeSchema);
	}

	public TableRequestInfoV5(Integer maxRecords, Boolean includeSchema, DataParameterArray parameters) {
		super(maxRecords, includeSchema, parameters);
	}

	public TableRequestInfoV5(Integer maxRecords, Boolean includeSchema, String userFilter) {
		super(maxRecords, includeSchema, userFilter);
	}

	public TableRequestInfoV5(Integer maxRecords, Boolean includeSchema, String userFilter, DataParameterArray parameters) {
		super(maxRecords, includeSchema, userFilter, parameters);
	}

	public TableRequestInfoV5(Integer maxRecords, Boolean includeSchema, String userFilter, DataParameter [] parameters) {
		super(maxRecords, includeSchema, userFilter, parameters);
	}

	public TableRequestInfoV5(Integer maxRecords, Boolean includeSchema, DataParameter [] parameters) {
		super(maxRecords, includeSchema, parameters);
	}

	public TableRequestInfoV5(Integer maxRecords, DataParameter [] parameters) {
		super(maxRecords, parameters);
	}

	public static void setDefaultValues(com.mitanex.sdk.XmlType whereClause, StringArray dynamicSelectFieldNames, ColumnSorting sorting) {
		fWhereClause = whereClause;
		fDynamicSelectFieldNames = dynamicSelectFieldNames;
		fSorting = sorting;
	}

	public StringArray getDynamicSelectFieldNames() {
		return dynamicSelectFieldNames;
	}

	public ColumnSorting getSorting() {
		return sorting;
	}

	public com.mitanex.sdk.XmlType getWhereClause() {
		return whereClause;
	}

	public void readFromMessage(String name, Message message) {

		if (message.getUseStrictFieldOrderForStructs()) {
			// The parent reads its four fields in its own strict order before the fields added
			// here.
			super.readFromMessage(name, message);
			whereClause = (message.readXml("WhereClause"));

			ArrayType _DynamicSelectFieldNames = (ArrayType) message.readArray("DynamicSelectFieldNames", StringArray.class);
			dynamicSelectFieldNames = (_DynamicSelectFieldNames instanceof StringArray ? ((StringArray) _DynamicSelectFieldNames) : null);

			ComplexType _Sorting = (ComplexType) message.readComplex("Sorting", ColumnSorting.class);
			sorting = (_Sorting instanceof ColumnSorting ? ((ColumnSorting) _Sorting) : null);

		}
		else {
		//regular

			ArrayType _DynamicSelectFieldNames = (ArrayType) message.readArray("DynamicSelectFieldNames", StringArray.class);
			// The parent's regular read cannot be reused, because its fields sit between this
			// class's fields in alphabetical order.
			dynamicSelectFieldNames = (_DynamicSelectFieldNames instanceof StringArray ? ((StringArray) _DynamicSelectFieldNames) : null);

			// The base fields are private in the parent, so they are set through its setters.
			this.setIncludeSchema(message.readBoolean("IncludeSchema"));
			this.setMaxRecords(message.readInt32("MaxRecords"));

			ArrayType _Parameters = (ArrayType) message.readArray("Parameters", DataParameterArray.class);
			this.setParameters(_Parameters instanceof DataParameterArray ? ((DataParameterArray) _Parameters) : null);

			ComplexType _Sorting = (ComplexType) message.readComplex("Sorting", ColumnSorting.class);
			sorting = (_Sorting instanceof ColumnSorting ? ((ColumnSorting) _Sorting) : null);

			this.setUserFilter(message.readUtf8String("UserFilter"));

			// WhereClause comes last alphabetically.
			whereClause = (message.readXml("WhereClause"));

		}
	}

	public void setDynamicSelectFieldNames(StringArray dynamicSelectFieldNames) {
		this.dynamicSelectFieldNames = dynamicSelectFieldNames;
	}

	public void setSorting(ColumnSorting sorting) {
		this.sorting = sorting;
	}

	public void setWhereClause(com.mitanex.sdk.XmlType whereClause) {
		this.whereClause = whereClause;
	}

	public void writeToMessage(String name, Message message) {
		if (message.getUseStrictFieldOrderForStructs()) {
			// Writes the base fields first, matching the strict read order.
			super.writeToMessage(name, message);


			if (this.whereClause != null) {
				message.writeXml("WhereClause", whereClause);
			}
			else {
				message.writeXml("WhereClause", fWhereClause);
			}


			if (this.dynamicSelectFieldNames != null) {
				message.writeArray("DynamicSelectFieldNames", dynamicSelectFieldNames);
			}
			else {
				message.writeArray("DynamicSelectFieldNames", fDynamicSelectFieldNames);
			}


			if (this.sorting != null) {
				message.writeComplex("Sorting", sorting);
			}
			else {
				message.writeComplex("Sorting", fSorting);
			}

		}
		else {
		//regular

			if (this.dynamicSelectFieldNames != null) {
				// Same alphabetical order as the regular read; keep the two branches in step.
				message.writeArray("DynamicSelectFieldNames", dynamicSelectFieldNames);
			}
			else {
				message.writeArray("DynamicSelectFieldNames", fDynamicSelectFieldNames);
			}


			// Base values are read through getters, with the parent's protected static defaults as
			// fallbacks.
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


			if (this.sorting != null) {
				message.writeComplex("Sorting", sorting);
			}
			else {
				message.writeComplex("Sorting", fSorting);
			}


			if (this.getUserFilter() != null) {
				message.writeUtf8String("UserFilter", this.getUserFilter());
			}
			else {
				message.writeUtf8String("UserFilter", fUserFilter);
			}


			// A null where clause falls back to the V5 default, which may also be null.
			if (this.whereClause != null) {
				message.writeXml("WhereClause", whereClause);
			}
			else {
				message.writeXml("WhereClause", fWhereClause);
			}

		}
	}

}
