/*
 * Maps Java classes to schema DataType values and back, and works out column sizes.
 * tryConvertTypeToDataType does the class-to-DataType lookup. Its autoincrement flag turns Byte,
 * byte, short and int into AutoInc, and long into LargeAutoInc. canConvertTypeToDataType and
 * typeToDataType wrap it, one as a yes/no test and one as a lookup that throws on failure.
 * dataTypeToType maps the other way. Unsupported input in either direction throws a checked
 * Exception through rethrow, which the methods do not declare.
 */
package com.mitanex.dataabstract.util;

import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.ReferenceType;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Node;

public abstract class FieldUtils  {

	protected FieldUtils()  {
	}

	public static boolean canConvertTypeToDataType(Class type, boolean isAutoInc)  {
		// Only the success flag is used; the converted value goes into a temporary holder and is
		// dropped.
		return tryConvertTypeToDataType(type, isAutoInc, new ReferenceType<DataType>());
	}

	public static boolean dataTypeNeedsSize(DataType dataType)  {
		// Only the four string-like types need a size. A null type returns false.
		return (dataType != null) && ((dataType == DataType.WideString) || (dataType == DataType.String) || (dataType == DataType.FixedWideChar) || (dataType == DataType.FixedChar));
	}

	public static Class dataTypeToType(DataType dataType)  {
		if (dataType != null) {
			// The mapping does not simply reverse tryConvertTypeToDataType. Byte.class converts to
			// DataType.Byte, which maps back to Short.class. Primitive int converts to Integer,
			// which maps back to the boxed Integer.class.
			if (dataType == DataType.Byte)
				return Short.class;
			else if (dataType == DataType.ShortInt)
				return Byte.class;
			else if (dataType == DataType.Word)
				return Integer.class;
			else if (dataType == DataType.SmallInt)
				return Short.class;
			else if (dataType == DataType.Cardinal)
				return Long.class;
			else if (dataType == DataType.LargeUInt)
				return Long.class;
			else if (dataType == DataType.Guid)
				return UUID.class;
			else if (dataType == DataType.Xml)
				return Node.class;
			else if (dataType == DataType.SingleFloat)
				return Float.class;
			else if (dataType == DataType.AutoInc)
				return Integer.class;
			else if (dataType == DataType.Integer)
				return Integer.class;
			else if (dataType == DataType.LargeAutoInc)
				return Long.class;
			else if (dataType == DataType.LargeInt)
				return Long.class;
			else if (dataType == DataType.DateTime)
				return Date.class;
			else if (dataType == DataType.Boolean)
				return Boolean.class;
			else if (dataType == DataType.Decimal)
				return BigDecimal.class;
			else if (dataType == DataType.Currency)
				return BigDecimal.class;
			else if (dataType == DataType.Float)
				return Double.class;
			else if (dataType == DataType.WideString)
				return String.class;
			else if (dataType == DataType.String)
				return String.class;
			else if (dataType == DataType.FixedWideChar)
				return String.class;
			else if (dataType == DataType.FixedChar)
				return String.class;
			else if (dataType == DataType.Blob)
				return byte[].class;
			else if (dataType == DataType.WideMemo)
				return String.class;
			else if (dataType == DataType.Memo)
				return String.class;
			else {
				// This branch is reached by any non-null DataType not listed above, so the message
				// always names that type.
				throw rethrow(new Exception((dataType != null) ? "Unsupported DataType " + dataType.toString() : "Unsupported DataType "));
			}
		}
		throw rethrow(new Exception("Unsupported DataType " + dataType.toString()));
	}

	public static int getColumnSize(DataColumn dataColumn)  {
		Class dataType = dataColumn.getDataType();
		if (dataType != null) {
			// A UUID column gets a fixed size of 38, and a String column gets its max length. Any
			// other type, or a null type, gives 0.
			if (dataType == UUID.class)
				return 38;
			if (dataType == String.class)
				return dataColumn.getMaxLength();
		}
		return 0;
	}

	public static boolean tryConvertTypeToDataType(Class type, boolean isAutoInc, ReferenceType<DataType> oResult)  {
		// The incoming class is first passed through TypeHelper.nullableType. A null result ends
		// the lookup with false.
		Class tmpType = TypeHelper.nullableType(type);
		if (tmpType != null) {
			DataType newValue = null;
			// Among the integral types, only boxed Byte and the primitives byte, short, int and
			// long are tested. For example, int with isAutoInc true gives AutoInc, and long gives
			// LargeAutoInc. Date, Time and the other types ignore the flag.
			if (tmpType == Byte.class)
				newValue = isAutoInc ? DataType.AutoInc : DataType.Byte;
			else if (tmpType == byte.class)
				newValue = isAutoInc ? DataType.AutoInc : DataType.ShortInt;
			else if (tmpType == short.class)
				newValue = isAutoInc ? DataType.AutoInc : DataType.SmallInt;
			else if (tmpType == int.class)
				newValue = isAutoInc ? DataType.AutoInc : DataType.Integer;
			else if (tmpType == long.class)
				newValue = isAutoInc ? DataType.LargeAutoInc : DataType.LargeInt;
			else if (tmpType == Date.class)
				newValue = DataType.DateTime;
			else if (tmpType == Time.class)
				newValue = DataType.DateTime;
			else if (tmpType == Boolean.class)
				newValue = DataType.Boolean;
			else if (tmpType == Float.class)
				newValue = DataType.SingleFloat;
			else if (tmpType == Double.class)
				newValue = DataType.Float;
			else if (tmpType == BigDecimal.class)
				newValue = DataType.Decimal;
			else if (tmpType == Node.class)
				newValue = DataType.Xml;
			else if (tmpType == String.class)
				newValue = DataType.WideString;
			else if ((tmpType == byte[].class) || (tmpType == Byte[].class))
				newValue = DataType.Blob;
			else if ((tmpType == char[].class) || (tmpType == Character[].class))
				newValue = DataType.WideMemo;
			else if (tmpType == UUID.class)
				newValue = DataType.Guid;
			else
				return false;
			// oResult is written only on success. When false is returned, it keeps whatever value
			// it held before.
			oResult.setValue(newValue);
			return true;
		}
		return false;
	}

	public static DataType typeToDataType(Class type, boolean isAutoInc)  {
	    // A new holder is made for each call, and its value is read only after the conversion
	    // succeeds.
	    ReferenceType<DataType> d = new ReferenceType<DataType>();
		if (tryConvertTypeToDataType(type, isAutoInc, d))
			return d.getValue();
		else
			throw rethrow(new Exception("Unsupported type: " + type.toString()));
	}

	// Throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to an inferred T lets a checked Exception escape without a throws
		// clause. Callers write "throw rethrow(...)" so the compiler sees the path end, but the
		// exception is always thrown inside rethrow.
		throw (T) thrown;
	}
}
