/*
 * Checks two PubDbFunc helpers against small in-memory DataTables built by table(): the SQL
 * fragment getBillSqlWhereByUser appends to a bill where-clause for a user, and whether
 * getUserPrifieldStat lets a client field be viewed. Each test first sets PubVarDefine static
 * fields, which are process-wide and stay set for any later test.
 */
package com.bravafen.yatapp.utils;

import static org.junit.Assert.*;

import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.srvlib.TUserItem;
import com.mitanex.dataabstract.data.DataTable;

import java.util.Collections;

import org.junit.Test;

public class PubDbFuncTest {

	/**
	 * Adds the given column names in order, then loads each row array as one row; with no row
	 * arrays the result has columns but no rows.
	 */
	private static DataTable table(String[] columns, Object[]... rows) {
		DataTable result = new DataTable("t");
		for (String column : columns)
			result.getColumns().add(column);
		for (Object[] row : rows)
			result.loadDataRow(row);
		return result;
	}

	@Test
	public void billRightsFragmentsAppendToAWhereClause() {
		PubVarDefine.psUserRoleCode = "SALES";
		PubVarDefine.arrExtraList = Collections.emptyList();
		PubVarDefine.psAppVerName = "";
		TUserItem user = new TUserItem();
		user.setUserId(5);
		user.setDeptId(2);
		// With an empty rights table the fragment limits bills to those the user created, id 5
		// here, and starts with " and" so it can follow an existing condition directly.
		DataTable none = table(new String[] {"OTHERID", "ISALL", "ISGROUP", "ISDEPT"});
		assertEquals("b.billtype=1 and b.createuserid=5", "b.billtype=1" + PubDbFunc.getBillSqlWhereByUser(none, 100, 0, user));
		// One rights row whose OTHERID is "300" with ISDEPT "1" makes the call for 300 yield a
		// department condition on the user's dept id, 2.
		DataTable dept = table(new String[] {"OTHERID", "ISALL", "ISGROUP", "ISDEPT"}, new Object[] {"300", "0", "0", "1"});
		assertEquals(" and r.deptid=2", PubDbFunc.getBillSqlWhereByUser(dept, 300, 2, user));
	}

	@Test
	public void clientFieldsAreCheckedUnderTheClientQuery() {
		PubVarDefine.psUserRoleCode = "SALES";
		// Both rights rows sit under the client query table with ISVIEW "0".
		DataTable rights = table(new String[] {"TABLENAME", "FIELDNAME", "ISVIEW"},
				new Object[] {"TFMCLIENTQUERY2@G1", "CLIENTCODE", "0"}, new Object[] {"TFMCLIENTQUERY2@G1", "EXT1", "0"});
		assertFalse(PubDbFunc.getUserPrifieldStat(rights, "form", "CLIENTCODE", true));
		// There is no CLIENTEXT1 row, yet the EXT1 row is expected to hide it.
		assertFalse(PubDbFunc.getUserPrifieldStat(rights, "form", "CLIENTEXT1", true));
		// CLIENTNAME has no rights row, so it stays viewable.
		assertTrue(PubDbFunc.getUserPrifieldStat(rights, "form", "CLIENTNAME", true));
	}
}
