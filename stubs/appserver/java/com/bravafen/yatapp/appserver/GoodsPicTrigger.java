package com.bravafen.yatapp.appserver;

import org.h2.api.Trigger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The goods pictures of the stand-in's database (schema.sql): a goodspic row (ID, GOODSID, DISPORDER,
 * ISDEFAULT, SMALL) has its content row (goodspic_content: ID, CONTENT) from the moment it is
 * inserted until it is deleted, and its SMALL, which the app never sends, is the content.
 */
public class GoodsPicTrigger implements Trigger {
	private boolean fContent, fBefore;

	@Override
	public void init(Connection conn, String schemaName, String triggerName, String tableName, boolean before, int type) {
		fContent = tableName.equalsIgnoreCase("GOODSPIC_CONTENT");
		fBefore = before;
	}

	@Override
	public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
		if (fContent)  // content saved: the picture's SMALL follows
			exec(conn, "update goodspic set SMALL = ? where ID = ?", newRow[1], newRow[0]);
		else if (fBefore)  // whatever SMALL the app sends, it is the content
			newRow[4] = content(conn, newRow[0]);
		else if (oldRow == null)  // inserted
			exec(conn, "insert into goodspic_content (ID) values (?)", newRow[0]);
		else if (newRow == null)  // deleted
			exec(conn, "delete from goodspic_content where ID = ?", oldRow[0]);
	}

	private static Object content(Connection conn, Object id) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("select CONTENT from goodspic_content where ID = ?")) {
			ps.setObject(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getBytes(1) : null;
			}
		}
	}

	private static void exec(Connection conn, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		}
	}
}
