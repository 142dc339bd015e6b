/*
 * Serves each incoming message by its name against one shared H2 connection, writing the answer
 * into the reply message. GetData pairs each requested name with the request info at the same
 * index, builds its SQL in writeTable (query file or table, parameters, where-expression, field
 * list and row cap), and streams every result into one binary stream through writeResult.
 * UpdateData reads every delta before applying any, applies each change on its own, marking it
 * resolved or failed, and streams the same deltas back. exec_sql reports whether its statement
 * ran.
 */
package com.bravafen.yatapp.appserver;

import com.mitanex.dataabstract.Bin2DataStreamer;
import com.mitanex.dataabstract.ChangeStatus;
import com.mitanex.dataabstract.ChangeType;
import com.mitanex.dataabstract.DataStreamer;
import com.mitanex.dataabstract.Delta;
import com.mitanex.dataabstract.DeltaChange;
import com.mitanex.dataabstract.StreamElementInfo;
import com.mitanex.dataabstract.StreamerInitialization;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.expressions.BetweenExpression;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.ListExpression;
import com.mitanex.dataabstract.expressions.UnaryExpression;
import com.mitanex.dataabstract.expressions.UnaryOperator;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.StringArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.dataabstract.intf.TableRequestInfoArray;
import com.mitanex.dataabstract.intf.TableRequestInfoV5;
import com.mitanex.dataabstract.schema.BlobType;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.dataabstract.schema.SchemaDataTable;
import com.mitanex.dataabstract.schema.SchemaField;
import com.mitanex.dataabstract.util.DataTableUtils;
import com.mitanex.sdk.ExceptionType;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.VariantType;

import java.io.ByteArrayOutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the application server ("应用中心"), which can't be had: its DataAbstract services
 * (BDService, FDService, SDService): GetData, UpdateData and the one command ExecuteCommandEx
 * "exec_sql". A requested name with a file name.sql in the stand-in's folder runs that SQL, whose
 * :param marks are bound to the request's parameters and {param} marks take the SQL fragment the
 * app sends (Firebird's dialect turned into H2's); any other name is a table or view. A request's
 * where-expression wraps the result, its alias prefixes dropped, unless the file's SQL ends its own
 * where-clause with the comment "where" as its last mark, which takes it with the aliases.
 */
class DataService {
	private static final Pattern MARK = Pattern.compile("\\{(\\w+)\\}|:(\\w+)");
	private final Connection fDb;

	DataService(Connection db) {
		fDb = db;
	}

	void dispatch(Message m, Message r) throws Exception {
		switch (m.getMessageName()) {
		case "GetData": {
			StringArray names = (StringArray) m.readArray("aTableNameArray", StringArray.class);
			TableRequestInfoArray infos = (TableRequestInfoArray) m.readArray("aTableRequestInfoArray", TableRequestInfoArray.class);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataStreamer streamer = new Bin2DataStreamer();
			streamer.initializeStreamer(out, StreamerInitialization.Write);
			for (int i = 0; i < names.count(); i++)
				writeTable(streamer, (String) names.getItemAtIndex(i), (TableRequestInfo) infos.getItemAtIndex(i));
			streamer.finalizeStreamer();
			r.writeBinary("Result", out.toByteArray());
			break;
		}
		case "UpdateData":
			r.writeBinary("Result", update(m.readBinary("aDelta")));
			break;
		case "ExecuteCommandEx": {
			String name = m.readUtf8String("aCommandName");
			Map<String, String> params = params((DataParameterArray) m.readArray("aInputParameters", DataParameterArray.class));
			if (!name.equalsIgnoreCase("exec_sql"))
				throw new ExceptionType("Command " + name + " is not served by the stand-in");
			r.writeInt32("Result", 0);
			DataParameterArray result = new DataParameterArray();
			result.addItem(new DataParameter("aresult", VariantType.variantWithString(execSql(params.get("asqlwhere")) ? "1" : "0")));
			r.writeArray("aOutputParameters", result);
			break;
		}
		default:
			throw new ExceptionType("DataAbstract " + m.getMessageName() + " is not served by the stand-in");
		}
	}

	/** A stream that holds one table, made from a query (used by the centre's binary replies). */
	byte[] tableBytes(String name, String sql, Object... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataStreamer streamer = new Bin2DataStreamer();
		streamer.initializeStreamer(out, StreamerInitialization.Write);
		List<Object> binds = new ArrayList<Object>();
		for (Object a : args)
			binds.add(a);
		writeResult(streamer, name, sql, binds, null, null);
		streamer.finalizeStreamer();
		return out.toByteArray();
	}

	private static Map<String, String> params(DataParameterArray array) {
		Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; array != null && i < array.count(); i++) {
			DataParameter p = (DataParameter) array.getItemAtIndex(i);
			result.put(p.getName(), p.getValue() == null ? null : p.getValue().getAsString());
		}
		return result;
	}

	private void writeTable(DataStreamer streamer, String name, TableRequestInfo info) throws Exception {
		if (!name.matches("\\w+") || name.matches("(?i)schema|data"))
			throw new ExceptionType("Invalid table name " + name);
		List<Object> binds = new ArrayList<Object>();
		String template = AppServer.resource(name.toLowerCase() + ".sql");
		String sql = template == null ? "select * from " + name : fill(template, params(info.getParameters()), binds);
		StringArray fields = null;
		if (info instanceof TableRequestInfoV5) {
			TableRequestInfoV5 v5 = (TableRequestInfoV5) info;
			fields = v5.getDynamicSelectFieldNames();
			if (v5.getWhereClause() != null && v5.getWhereClause().getNode() != null) {
				StringBuilder where = new StringBuilder();
				boolean aliased = sql.contains("/*where*/");
				toSql(WhereExpression.fromXmlNode(v5.getWhereClause().getNode()), where, binds, aliased);
				sql = aliased ? sql.replace("/*where*/", "and " + where) : "select * from (" + sql + ") q where " + where;
			}
		}
		Integer max = info.getMaxRecords();
		writeResult(streamer, name, sql, binds, fields, max != null && max > 0 ? max : null);
	}

	/** Puts the request's parameters into a query file's SQL: values bound, fragments spliced. */
	static String fill(String template, Map<String, String> params, List<Object> binds) {
		Matcher mk = MARK.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (mk.find()) {
			String name = mk.group(1) != null ? mk.group(1) : mk.group(2);
			String value = params.containsKey(name) ? params.get(name) : "";
			if (mk.group(1) != null)
				mk.appendReplacement(sb, Matcher.quoteReplacement(h2(value == null ? "" : value)));
			else {
				binds.add(value);
				mk.appendReplacement(sb, "?");
			}
		}
		return mk.appendTail(sb).toString();
	}

	/** Firebird's fragments in H2's dialect. */
	static String h2(String fragment) {
		Matcher rows = Pattern.compile("(?i)\\brows\\s+(\\d+)\\s+to\\s+(\\d+)").matcher(fragment);
		if (rows.find()) {
			long a = Long.parseLong(rows.group(1)), b = Long.parseLong(rows.group(2));
			fragment = rows.replaceFirst("limit " + Math.max(0, b - a + 1) + " offset " + Math.max(0, a - 1));
		}
		return fragment.replaceAll("(?i)\\bfirst\\s+(\\d+)\\b", "limit $1")
				.replaceAll("(?i)\\bcontaining\\s+'([^']*)'", "ilike '%$1%'")
				.replaceAll("(?i)\\bstarting\\s+with\\s+'([^']*)'", "like '$1%'")
				.replaceAll("(?i)(\\d)(and|or)\\b", "$1 $2");
	}

	/** A where-expression as SQL with its constants bound; alias prefixes (D., F., ...) are dropped unless kept. */
	private static void toSql(WhereExpression e, StringBuilder sb, List<Object> binds, boolean aliased) {
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			sb.append('(');
			toSql(b.getLeft(), sb, binds, aliased);
			boolean isNull = b.getRight() == null || b.getRight().getClass().getSimpleName().equals("NullExpression");
			switch (b.getOperator()) {
			case And: sb.append(" and "); break;
			case Or: sb.append(" or "); break;
			case Less: sb.append(" < "); break;
			case LessOrEqual: sb.append(" <= "); break;
			case Greater: sb.append(" > "); break;
			case GreaterOrEqual: sb.append(" >= "); break;
			case NotEqual: sb.append(isNull ? " is not " : " <> "); break;
			case Equal: sb.append(isNull ? " is " : " = "); break;
			case Like: sb.append(" like "); break;
			case In: sb.append(" in "); break;
			case NotIn: sb.append(" not in "); break;
			case Addition: sb.append(" + "); break;
			case Subtraction: sb.append(" - "); break;
			case Multiply: sb.append(" * "); break;
			case Divide: sb.append(" / "); break;
			default: throw new IllegalArgumentException("Operator " + b.getOperator());
			}
			toSql(b.getRight(), sb, binds, aliased);
			sb.append(')');
		} else if (e instanceof ConstantExpression) {
			Object v = ((ConstantExpression) e).getValue();
			binds.add(v instanceof Date ? new Timestamp(((Date) v).getTime()) : v);
			sb.append('?');
		} else if (e instanceof FieldExpression) {
			String f = ((FieldExpression) e).getFieldName();
			if (!f.matches("(\\w+\\.)?\\w+"))
				throw new IllegalArgumentException("Field " + f);
			sb.append(aliased ? f : f.substring(f.indexOf('.') + 1));
		} else if (e instanceof ListExpression) {
			ListExpression l = (ListExpression) e;
			sb.append('(');
			for (int i = 0; i < l.getCount(); i++) {
				if (i > 0)
					sb.append(", ");
				toSql(l.getItem(i), sb, binds, aliased);
			}
			sb.append(')');
		} else if (e instanceof UnaryExpression) {
			UnaryExpression u = (UnaryExpression) e;
			sb.append(u.getOperator() == UnaryOperator.Not ? "not (" : "-(");
			toSql(u.getExpression(), sb, binds, aliased);
			sb.append(')');
		} else if (e instanceof BetweenExpression) {
			BetweenExpression b = (BetweenExpression) e;
			sb.append('(');
			toSql(b.getExpression(), sb, binds, aliased);
			sb.append(" between ");
			toSql(b.getLower(), sb, binds, aliased);
			sb.append(" and ");
			toSql(b.getUpper(), sb, binds, aliased);
			sb.append(')');
		} else if (e == null || e.getClass().getSimpleName().equals("NullExpression"))
			sb.append("null");
		else
			throw new IllegalArgumentException("Expression " + e.getKind());
	}

	private void writeResult(DataStreamer streamer, String name, String sql, List<Object> binds, StringArray fields, Integer max) throws Exception {
		Set<String> wanted = new HashSet<String>();
		for (int i = 0; fields != null && i < fields.count(); i++)
			wanted.add(((String) fields.getItemAtIndex(i)).toUpperCase());
		Set<String> keys = keys(name), autoInc = autoInc(name);
		try (PreparedStatement ps = fDb.prepareStatement(sql)) {
			for (int i = 0; i < binds.size(); i++)
				ps.setObject(i + 1, binds.get(i));
			if (max != null)
				ps.setMaxRows(max);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				SchemaDataTable schema = new SchemaDataTable(name);
				List<Integer> columns = new ArrayList<Integer>();
				for (int c = 1; c <= md.getColumnCount(); c++) {
					String col = md.getColumnLabel(c);
					boolean key = keys.contains(col.toUpperCase());
					if (!wanted.isEmpty() && !wanted.contains(col.toUpperCase()) && !key)
						continue;
					DataType type = type(md.getColumnType(c));
					if (md.isAutoIncrement(c) || autoInc.contains(col.toUpperCase()))
						type = DataType.LargeAutoInc;
					SchemaField f = new SchemaField(col, type, type == DataType.WideString ? md.getPrecision(c) : 0, BlobType.Unknown);
					f.setInPrimaryKey(key);
					f.setLogChanges(true);
					schema.getFields().add(f);
					columns.add(c);
				}
				DataTable table = new DataTable(name);
				DataTableUtils.applyDataTableSchema(table, schema);
				table.beginLoadData();
				while (rs.next()) {
					Object[] values = new Object[columns.size()];
					for (int i = 0; i < values.length; i++)
						values[i] = value(rs, columns.get(i), schema.getFields().get(i).getDataType());
					table.loadDataRow(values);
				}
				table.endLoadData();
				table.acceptChanges();
				streamer.writeDataTable(table, schema, -1, false);
			}
		}
	}

	private static DataType type(int sqlType) {
		switch (sqlType) {
		case Types.BIGINT: return DataType.LargeInt;
		case Types.INTEGER: return DataType.Integer;
		case Types.SMALLINT: case Types.TINYINT: return DataType.SmallInt;
		case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.DECIMAL: case Types.NUMERIC: return DataType.Float;
		case Types.BOOLEAN: return DataType.Boolean;
		case Types.DATE: case Types.TIMESTAMP: case Types.TIME: return DataType.DateTime;
		case Types.BLOB: case Types.VARBINARY: case Types.BINARY: return DataType.Blob;
		default: return DataType.WideString;
		}
	}

	private static Object value(ResultSet rs, int c, DataType type) throws SQLException {
		Object v = rs.getObject(c);
		if (v == null)
			return null;
		switch (type) {
		case LargeInt: case LargeAutoInc: return ((Number) v).longValue();
		case Integer: return ((Number) v).intValue();
		case SmallInt: return ((Number) v).shortValue();
		case Float: return ((Number) v).doubleValue();
		case DateTime: return new Date(rs.getTimestamp(c).getTime());
		case Blob: return v instanceof Blob ? ((Blob) v).getBytes(1, (int) ((Blob) v).length()) : v;
		case Boolean: return v;
		default: return v.toString();
		}
	}

	/** The primary key columns of a table (none for a query). */
	private Set<String> keys(String table) throws SQLException {
		Set<String> keys = new HashSet<String>();
		try (ResultSet rs = fDb.getMetaData().getPrimaryKeys(null, "PUBLIC", table.toUpperCase())) {
			while (rs.next())
				keys.add(rs.getString("COLUMN_NAME").toUpperCase());
		}
		return keys;
	}

	/** The columns of a table whose values the database makes (none for a query): a where-clause wraps the table, and the wrapping hides them. */
	private Set<String> autoInc(String table) throws SQLException {
		Set<String> columns = new HashSet<String>();
		try (ResultSet rs = fDb.getMetaData().getColumns(null, "PUBLIC", table.toUpperCase(), null)) {
			while (rs.next())
				if ("YES".equals(rs.getString("IS_AUTOINCREMENT")))
					columns.add(rs.getString("COLUMN_NAME").toUpperCase());
		}
		return columns;
	}

	/** Applies each delta; the answer holds the changes resolved (with the keys made here) or failed. */
	private byte[] update(byte[] data) throws Exception {
		DataStreamer streamer = new Bin2DataStreamer();
		streamer.initializeStreamer(data, StreamerInitialization.ReadFromBeginning);
		List<Delta> deltas = new ArrayList<Delta>();
		for (StreamElementInfo el : new ArrayList<StreamElementInfo>(streamer.getElements().values())) {
			Delta delta = new Delta(streamer.readDataTableSchema(el.getName()));
			delta.setName(el.getName());
			streamer.readDelta(delta);
			deltas.add(delta);
		}
		streamer.finalizeStreamer();
		for (Delta delta : deltas)
			apply(delta);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		streamer.initializeStreamer(out, StreamerInitialization.Write);
		for (Delta delta : deltas)
			streamer.writeDelta(delta, false);
		streamer.finalizeStreamer();
		return out.toByteArray();
	}

	private void apply(Delta delta) throws SQLException {
		String table = delta.getName();
		if (!table.matches("\\w+"))
			throw new SQLException("Invalid table name " + table);
		Set<String> keys = keys(table), columns = new HashSet<String>(), autoInc = new HashSet<String>();
		try (PreparedStatement ps = fDb.prepareStatement("select * from " + table + " where 1 = 0")) {
			ResultSetMetaData md = ps.getMetaData();
			for (int c = 1; c <= md.getColumnCount(); c++) {
				columns.add(md.getColumnLabel(c).toUpperCase());
				if (md.isAutoIncrement(c))
					autoInc.add(md.getColumnLabel(c).toUpperCase());
			}
		}
		SchemaField[] fields = delta.getSchema().getFields().getLoggedFields();
		for (DeltaChange change : delta) {
			try {
				List<String> names = new ArrayList<String>(), keyNames = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>(), keyValues = new ArrayList<Object>();
				String autoKey = null;
				for (SchemaField f : fields) {
					String n = f.getName().toUpperCase();
					Object v = sqlValue(change.getNewValues().getValue(f.getName()));
					if (!columns.contains(n))
						continue;
					if (autoInc.contains(n) && change.getType() == ChangeType.Insert && (v == null || ((Number) v).longValue() < 0))
						autoKey = f.getName();
					else if (keys.contains(n) && change.getType() != ChangeType.Insert) {
						Object old = change.getOldValues().getValue(f.getName());
						keyNames.add(n);
						keyValues.add(sqlValue(old != null ? old : v));
					} else {
						names.add(n);
						values.add(v);
					}
				}
				if (keyNames.isEmpty() && change.getType() != ChangeType.Insert)
					throw new SQLException("Table " + table + " has no key");
				String sql, where = String.join(" = ? and ", keyNames) + " = ?";
				if (change.getType() == ChangeType.Insert)
					sql = "insert into " + table + " (" + String.join(", ", names) + ") values (" + String.join(", ", repeat("?", names.size())) + ")";
				else if (change.getType() == ChangeType.Update)
					sql = "update " + table + " set " + String.join(" = ?, ", names) + " = ? where " + where;
				else {
					sql = "delete from " + table + " where " + where;
					values.clear();
				}
				values.addAll(keyValues);
				try (PreparedStatement ps = fDb.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS)) {
					for (int i = 0; i < values.size(); i++)
						ps.setObject(i + 1, values.get(i));
					ps.executeUpdate();
					if (autoKey != null)
						try (ResultSet rs = ps.getGeneratedKeys()) {
							if (rs.next()) {
								// the old value keeps the client's temporary key so that it finds its row
								change.getOldValues().setValue(autoKey, change.getNewValues().getValue(autoKey));
								change.getNewValues().setValue(autoKey, rs.getLong(1));
							}
						}
				}
				change.setStatus(ChangeStatus.Resolved);
			} catch (SQLException e) {
				change.setStatus(ChangeStatus.Failed);
				change.setMessage(e.getMessage());
			}
		}
	}

	private static List<String> repeat(String s, int n) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			list.add(s);
		return list;
	}

	private static Object sqlValue(Object v) {
		return v instanceof Date ? new Timestamp(((Date) v).getTime()) : v;
	}

	/** exec_sql runs the statement it is sent, in H2's dialect; a statement that fails answers "0". */
	private boolean execSql(String sql) {
		try (java.sql.Statement st = fDb.createStatement()) {
			st.execute(h2(sql == null ? "" : sql));
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
}
