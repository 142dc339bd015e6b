/*
 * Holds a literal value in a WHERE expression tree together with its DataType, which the
 * single-argument constructor infers from the value's class. serializeObject and deserializeObject
 * convert between values and the text stored in XML, choosing a format per DataType. writeToXml
 * and readFromXml wrap that text in a constant element that carries type and null attributes.
 * toSqlString, by contrast, picks the SQL rendering from the value's runtime class, not from the
 * stored DataType.
 */
package com.mitanex.dataabstract.expressions;

import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.dataabstract.util.FieldUtils;
import com.mitanex.dataabstract.util.TypeHelper;
import com.mitanex.dataabstract.util.XmlHelper;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConstantExpression extends ParameterExpression {

    /**
     * A null value stands for SQL null; writeToXml records it with null="1" and writes no text.
     */
    private Object fValue;

    public ConstantExpression() {

    }

    public ConstantExpression(Object value) {
        // A null value has no class to inspect, so its type falls back to DataType.Unknown.
        this(value, (value == null) ? DataType.Unknown : FieldUtils.typeToDataType(value.getClass(), false));
    }

    public ConstantExpression(Object value, DataType type) {
        super();
        fValue = value;
        setType(type);
    }


    /**
     * The result starts as the raw string, so a null type, or a type with no case below, returns
     * the text unchanged. Malformed numbers make the JDK parsers throw, which propagates to the
     * caller.
     */
    public static Object deserializeObject(final String xml, final DataType type) throws IOException, SAXException {
        Object value;
        value = xml;
        if (type != null) {
            switch (type) {
                case Guid:
                    value = UUID.fromString(xml);
                    break;
                case Decimal:
                    value = new BigDecimal(xml);
                    break;
                case Integer:
                case AutoInc:
                    value = Integer.valueOf(xml);
                    break;
                case LargeInt:
                case Cardinal:
                case LargeUInt:
                case LargeAutoInc:
                    value = Long.valueOf(xml);
                    break;
                // Each integer DataType maps to a fixed Java wrapper: Word to Integer, SmallInt to
                // Short, ShortInt to Byte and Byte to Short.
                case Word:
                    value = Integer.valueOf(xml);
                    break;
                case SmallInt:
                    value = Short.valueOf(xml);
                    break;
                case ShortInt:
                    value = Byte.valueOf(xml);
                    break;
                case Byte:
                    value = Short.valueOf(xml);
                    break;
                case Boolean:
                    // Boolean.valueOf accepts "true" in any letter case and treats everything else
                    // as false, so the "True" written by serializeObject reads back as true.
                    value = Boolean.valueOf(xml);
                    break;
                case Blob:
                    value = TypeHelper.fromBase64String(xml);
                    break;
                case Currency: {
                    // Currency text is a whole count of ten-thousandths: "123450" becomes 123450 /
                    // 10000 = 12.345. Dividing by 10000 always terminates, so BigDecimal.divide
                    // needs no rounding mode.
                    value = new BigDecimal(Long.parseLong(xml)).divide(new BigDecimal(10000));
                    break;
                }
                case DateTime:

                {
                    // DateTime text is whole seconds since the epoch, scaled to milliseconds: "60"
                    // becomes Date(60000).
                    Long d = Long.valueOf(xml);
                    Long t = (d != null) ? d * 1000 : null;
                    value = new Date((t != null) ? t : 0);

                    /* epoch*/

                    break;
                }
                case Float:
                    value = Double.valueOf(xml);
                    break;
                case SingleFloat:
                    value = Float.valueOf(xml);
                    break;
                case Xml: {
                    DocumentBuilder db;
                    // The text is parsed as a full XML document, and its root element becomes the
                    // value; malformed text raises SAXException.
                    db = XmlHelper.getXmlDocumentBuilder();
                    StringReader reader;
                    reader = new StringReader(xml);
                    Document doc;
                    doc = db.parse(new InputSource(reader));
                    doc.normalizeDocument();
                    value = doc.getDocumentElement();
                    break;
                }
                default:
                    break;
            }
        }
        return value;
    }

    /**
     * The value must be non-null, because most branches call methods on it; writeToXml only calls
     * this for non-null values. With a null type, the value's toString is used.
     */
    public static String serializeObject(final Object value, final DataType type) {
        String xml = "";
        if (type != null) {
            if ((type == DataType.LargeInt) || (type == DataType.LargeUInt) ||
                    (type == DataType.AutoInc) ||
                    (type == DataType.Byte) ||
                    (type == DataType.ShortInt) ||
                    (type == DataType.Word) ||
                    (type == DataType.SmallInt) ||
                    (type == DataType.Cardinal) ||
                    (type == DataType.LargeAutoInc) ||
                    (type == DataType.Integer)) {
                xml = value.toString();
            } else if (type == DataType.Boolean) {
                // Unboxing to boolean requires a Boolean value; the result is written as "True" or
                // "False".
                xml = (boolean) value ? "True" : "False";
            } else if (type == DataType.Blob) {
                xml = TypeHelper.toBase64String((value instanceof byte[]) ? (((byte[]) value)) : null);//DataType.Blob has Object in ConstantExpression.Value
            } else if (type == DataType.Currency) {
                BigDecimal ser;
                // Only BigDecimal, Long and Double values are accepted for Currency; any other
                // class, such as Integer, throws IllegalArgumentException.
                if (value instanceof BigDecimal)
                    ser = (BigDecimal) value;
                else if (Long.class.isAssignableFrom(value.getClass()))
                    ser = new BigDecimal((long) value);
                else if (value.getClass().isAssignableFrom(Double.class))
                    ser = new BigDecimal((double) value);
                else
                    throw new IllegalArgumentException(String.format("cannot convert %s of type %s to BigDecimal", value.toString(), value.getClass().getName()));

                // The amount is scaled to ten-thousandths and rounded to the nearest long, so
                // 12.34567 becomes 123456.7 and then "123457", matching the division in
                // deserializeObject.
                ser = ser.multiply(new BigDecimal(10000));
                long val;
                val = Math.round(ser.doubleValue());
                xml = Long.toString(val);
            } else if (type == DataType.DateTime) {
                Date dt;
                // The value must be a Date. Milliseconds are rounded to the nearest second, so
                // 1500 ms becomes 1.5 and then "2".
                dt = (value instanceof Date) ? ((Date) value) : null;
                // seconds since the epoch
                xml = Long.toString(Math.round((dt.getTime() / 1000.0)));
            } else if (type == DataType.SingleFloat || type == DataType.Float) {
                double dec;
                // Going through toString keeps a Float's short decimal form, so 0.1f is written as
                // "0.1" rather than with its widened double digits.
                dec = Double.valueOf(value.toString()).doubleValue();
                xml = Double.toString(dec);
            } else if (type == DataType.Guid) {
                UUID dec;
                // The value must be a UUID; its canonical string is what UUID.fromString reads
                // back.
                dec = (value instanceof UUID) ? ((UUID) value) : null;
                xml = dec.toString();
            } else if (type == DataType.Xml) {
                Node dec;
                dec = (value instanceof Node) ? ((Node) value) : null;
                String outerXml;
                outerXml = XmlHelper.getOuterXml(dec);
                xml = outerXml;
            } else if (type == DataType.Decimal) {
                BigDecimal dec;
                // The value must be a BigDecimal. Its toString may use exponent notation, which
                // new BigDecimal(String) in deserializeObject accepts.
                dec = (value instanceof BigDecimal) ? ((BigDecimal) value) : null;
                xml = dec.toString();
            } else {
                xml = value.toString();
            }
        } else {
            xml = value.toString();
        }
        return xml;
    }

    @Override
    public WhereKind getKind() {
        return WhereKind.Constant;
    }

    public Object getValue() {
        return fValue;
    }

    @Override
    public void readFromXml(final Node xmlNode) throws IOException, SAXException {
        String valueNode;
        // The element's text is read before the attributes, but it is only deserialized after the
        // type attribute is applied. Without a type attribute, the type already set on this object
        // is used.
        valueNode = XmlHelper.getValueAsString((Element) xmlNode, "");
        Node typeNode;
        Attr xmlType;
        typeNode = xmlNode.getAttributes().getNamedItem("type");
        xmlType = (Attr) ((typeNode instanceof Attr) ? typeNode : null);
        Node nullNode;
        Attr xmlNull;
        boolean isNull = false;
        nullNode = xmlNode.getAttributes().getNamedItem("null");
        xmlNull = (Attr) ((nullNode instanceof Attr) ? nullNode : null);
        if (xmlType != null) {
            // DataType.valueOf needs the exact constant name that writeToXml stores and throws on
            // any other text.
            setType(DataType.valueOf(xmlType.getValue()));
        }
        if (xmlNull != null) {
            String xv;
            xv = xmlNull.getValue();
            // Only the exact string "1" marks the value as null; "0", "true" or any other text
            // leaves it non-null.
            isNull = (xv == null) ? false : xv.equals(Character.toString('1'));
        }
        if (isNull) {
            fValue = null;
        } else {
            fValue = deserializeObject(valueNode, getType());
        }

    }

    public void setValue(final Object value) {
        fValue = value;
    }

    @Override
    public void toSqlString(final StringBuilder sb) {
        boolean isNull;
        isNull = fValue == null ? true : false;

        // The branches below test the value's runtime class, so a value whose DataType disagrees
        // with its class is rendered by its class.
        if (!isNull) {
            Class valueType = fValue.getClass();

            if ((valueType == byte.class) || (valueType == Byte.class) || (valueType == short.class) || (valueType == Short.class) || (valueType == int.class) || (valueType == Integer.class) || (valueType == long.class) || (valueType == Long.class))
            {
                sb.append(fValue.toString());
            } else if ((valueType == boolean.class) || (valueType == Boolean.class)) {
                // Booleans are written as the words True and False.
                sb.append((boolean) fValue ? "True" : "False");

            } else if (valueType == Date.class) {
            	/* Dates are formatted in the GMT time zone. */
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Only the exact Date class reaches this branch; subclasses fall through to
                // toString. In an English locale, Date(0) renders as 'Thu, 01 Jan 1970 00:00:00
                // GMT', wrapped in single quotes.
                String value = sdf.format((fValue instanceof Date ? (Date) fValue : null));
                sb.append("'"+value+"'");
            } else if (valueType == BigDecimal.class) {
                sb.append((fValue instanceof BigDecimal ? (BigDecimal) fValue : null).toString());
            } else if ((valueType == float.class) || (valueType == Float.class) || (valueType == double.class) || (valueType == Double.class)) {
                sb.append(fValue.toString());
            } else if (fValue != null && ((valueType == char.class) || (valueType == Character.class))) {
                String value = fValue.toString();
                // Characters and strings are wrapped in double quotes as they stand, so abc
                // becomes "abc".
                sb.append(("\"" + value + "\""));
            } else if ((valueType == String.class)) {
                String value = fValue.toString();
                sb.append(("\"" + value + "\""));
            } else {
                // Any other class, such as UUID or byte[], is written with its plain toString and
                // no quotes.
                sb.append(fValue.toString());
            }
        } else
            sb.append("null");
    }

    @Override
    public void writeToXml(final Node xmlNode) {
        Element condition;
        condition = xmlNode.getOwnerDocument().createElement("constant");
        xmlNode.appendChild(condition);
        // The type is stored by constant name and the null flag as "1" or "0", which is exactly
        // what readFromXml checks.
        condition.setAttribute("type", getType().toString());
        boolean isNull = fValue != null ? false : true;
        condition.setAttribute("null", Character.toString(isNull ? '1' : '0'));
        if (fValue != null) {
            String node;
            // Text is written only for a non-null value; a null value leaves the element empty,
            // and readFromXml skips deserializing because the flag is "1".
            node = serializeObject(fValue, getType());
            condition.appendChild(xmlNode.getOwnerDocument().createTextNode(node));
        }
    }


}
