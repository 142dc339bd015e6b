/*
 * Recalculates the dependent quantity, price, tax and money fields of one bill line after a single
 * field has changed, writing the results back into the same DataRow. The changed field's name
 * picks one branch of a single if/else chain. Several checks then run for every call: a weight
 * update first, then a cost rule that applies only when psAppName is "IMS", zeroing for free
 * items, base-unit prices, bill-type-5 cost, and last a weight-based total. Later steps read
 * values written by earlier ones, so the order of the blocks matters.
 */
package com.bravafen.yatapp.base;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;

/**
 *
 * 功能描述: 单据基础类
 */
public abstract class BillBaseActivity extends BaseActivity {

	/**
	 * 重新计算单据金额
	 * @param ADataRow 数据行
	 * @param ABillType 对应单据类型
	 * @param AField 变动的字段
	 */
	protected void refreshField(DataRow ADataRow, int ABillType, String AField) {
		// The field name is upper-cased so matching ignores case; this runs before the try, so
		// AField must not be null.
		String strField = AField.toUpperCase();

		// An exception thrown partway ends the method with the fields written so far left in
		// place, and nothing is reported to the caller.
		try {
			DataRow drRow = ADataRow;
			// This check is separate from the chain below, so a NUM change updates WEIGHT here and
			// also runs the NUM branch; e.g. BASEWEIGHT 0.5, NUM 4, RATIO 1 gives WEIGHT 2.
			if (strField.equals("BASEWEIGHT") || strField.equals("NUM")) {// 重量相关计算
				drRow.setField("WEIGHT", getValue(drRow, "BASEWEIGHT", 0.00D) * getValue(drRow, "NUM", 1.00D) * getValue(drRow, "RATIO", 1.00D));
			}

			// 以下为金额相关计算
			if ((strField.equals("UNITPRICE") || strField.equals("AGIO"))) { // 单价及折扣变动
				// 算折后单价
				drRow.setField("AGIOPRICE", getValue(drRow, "UNITPRICE", 0.00D) * getValue(drRow, "AGIO", 100.00D) / 100);
				// 算含税单价
				drRow.setField("TAXPRICE", getValue(drRow, "AGIOPRICE", 0.00D) + getValue(drRow, "AGIOPRICE", 0.00D) * getValue(drRow, "TAXRATE", 0.00D) / 100);
				// 算总金额
				drRow.setField("SUMMONEY", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "TAXPRICE", 0.00D));
				// 算基本单位价格
				if (getValue(drRow, "RATIO", (double) 0) > 0) {
					// Base-unit prices divide by RATIO and are written only when RATIO is above
					// zero; e.g. UNITPRICE 50 with RATIO 10 gives BASEUNITPRICE 5.
					drRow.setField("BASEUNITPRICE", getValue(drRow, "UNITPRICE", 0.00D) / getValue(drRow, "RATIO", 1.00D));
					drRow.setField("BASEAGIOPRICE", getValue(drRow, "AGIOPRICE", 0.00D) / getValue(drRow, "RATIO", 1.00D));
					drRow.setField("BASETAXPRICE", getValue(drRow, "TAXPRICE", 0.00D) / getValue(drRow, "RATIO", 1.00D));
				}
			} else if (strField.equals("REFPRICE")) {
				// REFMONEY, CARRYMONEY and RETAILMONEY are each the price times NUM, with NUM
				// falling back to 1.
				drRow.setField("REFMONEY", getValue(drRow, "REFPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D));
			} else if (strField.equals("CARRYPRICE")) {
				drRow.setField("CARRYMONEY", getValue(drRow, "CARRYPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D));
			} else if (strField.equals("RETAILPRICE")) {
				drRow.setField("RETAILMONEY", getValue(drRow, "RETAILPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D));
			} else if (strField.equals("NUM")) { // 数量变动
				// A NUM change re-multiplies every money field by the new count; SUMMONEY uses the
				// stored TAXPRICE, which this branch does not recompute.
				drRow.setField("REFMONEY", getValue(drRow, "REFPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D));
				drRow.setField("RETAILMONEY", getValue(drRow, "RETAILPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D));
				// CARRYMONEY is rewritten only when a positive CARRYPRICE is set, so a zero carry
				// price leaves the existing CARRYMONEY unchanged.
				if (getValue(drRow, "CARRYPRICE", (double) 0) > 0) drRow.setField("CARRYMONEY", getValue(drRow, "CARRYPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D));
				drRow.setField("TAXMONEY", getValue(drRow, "AGIOPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D) * getValue(drRow, "TAXRATE", 0.00D) / 100);
				drRow.setField("SUMMONEY", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "TAXPRICE", 0.00D));
				drRow.setField("COSTMONEY", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "COSTPRICE", 0.00D) * getValue(drRow, "RATIO", 1.00D));
				// BASENUM is NUM in base units and is then multiplied by a non-zero INOUTTAG; e.g.
				// NUM 3, RATIO 12 gives 36, and INOUTTAG -1 turns it into -36.
				drRow.setField("BASENUM", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "RATIO", 1.00D));
				if (getValue(drRow, "INOUTTAG", 0) != 0) {
					drRow.setField("BASENUM", getValue(drRow, "BASENUM", 0.00D) * (Integer) getValue(drRow, "INOUTTAG", (Object) 0.00D));
				}
				// Bill type 6 never has NOEXECNUM written here; for other types it is NUM minus
				// EXECNUM.
				if (ABillType != 6)
					drRow.setField("NOEXECNUM", getValue(drRow, "NUM", 0.00D) - getValue(drRow, "EXECNUM", 0.00D));
				// HELPNUM is filled only when HELPUNIT is non-empty and HELPRATIO is positive;
				// e.g. NUM 2, RATIO 12, HELPRATIO 6 gives HELPNUM 4.
				if (!getValue(drRow, "HELPUNIT", "").equals("") && getValue(drRow, "HELPRATIO", (double) 1) > 0) {
					drRow.setField("HELPNUM", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "RATIO", 1.00D) / getValue(drRow, "HELPRATIO", 1.00D));
				}
			} else if (strField.equals("EXECNUM")) { // 执行数变动
				if (ABillType != 6)
					drRow.setField("NOEXECNUM", getValue(drRow, "NUM", 0.00D) - getValue(drRow, "EXECNUM", 0.00D));
			} else if (strField.equals("HELPNUM")) {
				// Reverses the helper-unit conversion: HELPNUM 4, HELPRATIO 6, RATIO 12 gives NUM
				// 2. Step 76 then recomputes HELPNUM from that NUM, which gives 4 again.
				if (getValue(drRow, "HELPRATIO", 0.00D) > 0) {
					drRow.setField("NUM", getValue(drRow, "HELPNUM", 0.00D) * getValue(drRow, "HELPRATIO", 1.00D) / getValue(drRow, "RATIO", 1.00D));
					drRow.setField("BASENUM", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "RATIO", 1.00D));
					if (getValue(drRow, "INOUTTAG", 0) != 0) {
						drRow.setField("BASENUM", getValue(drRow, "BASENUM", 0.00D) * (Integer) getValue(drRow, "INOUTTAG", (Object) 0.00D));
					}
				}
				if (!getValue(drRow, "HELPUNIT", "").equals("") && getValue(drRow, "HELPRATIO", 0.00D) > 0) {
					drRow.setField("HELPNUM", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "RATIO", 1.00D) / getValue(drRow, "HELPRATIO", 1.00D));
				}
				drRow.setField("REFMONEY", getValue(drRow, "REFPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D));
				drRow.setField("TAXMONEY", getValue(drRow, "AGIOPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D) * getValue(drRow, "TAXRATE", 0.00D) / 100);
				drRow.setField("SUMMONEY", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "TAXPRICE", 0.00D));
			} else if (strField.equals("AGIOPRICE")) { // 折后单价变动，算折扣、含税单价、税
				    // The discount is recovered as a percentage only when UNITPRICE is non-zero;
				    // e.g. AGIOPRICE 45 over UNITPRICE 50 gives AGIO 90.
				    if (getValue(drRow, "UNITPRICE", 0.00D) != 0) // 算折扣率
					    drRow.setField("AGIO", getValue(drRow, "AGIOPRICE", 0.00D) * 100.00D / getValue(drRow, "UNITPRICE", 100.00D));
				drRow.setField("TAXPRICE", getValue(drRow, "AGIOPRICE", 0.00D) + getValue(drRow, "AGIOPRICE", 0.00D) * getValue(drRow, "TAXRATE", 0.00D) / 100);
				drRow.setField("TAXMONEY", getValue(drRow, "AGIOPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D) * getValue(drRow, "TAXRATE", 0.00D) / 100);
				drRow.setField("SUMMONEY", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "TAXPRICE", 0.00D));
			} else if (strField.equals("TAXRATE")) { // 税率变动，算含税单价、税额、总金额
				// 算含税单价
				drRow.setField("TAXPRICE", getValue(drRow, "AGIOPRICE", 0.00D) + getValue(drRow, "AGIOPRICE", 0.00D) * getValue(drRow, "TAXRATE", 0.00D) / 100);
				// TAXMONEY is the tax on the pre-tax discounted price times NUM; e.g. 45 × 2 × 13
				// / 100 = 11.7.
				drRow.setField("TAXMONEY", getValue(drRow, "AGIOPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D) * getValue(drRow, "TAXRATE", 0.00D) / 100);
				drRow.setField("SUMMONEY", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "TAXPRICE", 0.00D));
			} else if (strField.equals("TAXPRICE")) { // 含税单价变时,反算折后单价

				// 算不含税价(折后价)
				drRow.setField("AGIOPRICE", getValue(drRow, "TAXPRICE", 0.00D) * 100.00D / (100 + getValue(drRow, "TAXRATE", 0.00D)));
				// A zero AGIO is replaced by 100 before the next line divides by it; e.g. TAXPRICE
				// 113 at 13% gives AGIOPRICE 100, and AGIO 80 then gives UNITPRICE 125.
				if (getValue(drRow, "AGIO", 0.00D) == 0) drRow.setField("AGIO", 100.00D);
				drRow.setField("UNITPRICE", getValue(drRow, "AGIOPRICE", 0.00D) / (getValue(drRow, "AGIO", 100.00D) * 0.01D));
				drRow.setField("TAXMONEY", getValue(drRow, "AGIOPRICE", 0.00D) * getValue(drRow, "NUM", 1.00D) * getValue(drRow, "TAXRATE", 0.00D) / 100);
				drRow.setField("SUMMONEY", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "TAXPRICE", 0.00D));
			} else if (strField.equals("SUMMONEY")) { // 根据总金额算数量，或按税率算折后单价、含税单价、单价
				// There are three cases. With NUM zero, the quantity is derived from the total.
				// With a non-zero tax rate, the prices are rebuilt from UNITPRICE and AGIO.
				// Otherwise the total is treated as tax-free.
				if (getValue(drRow, "NUM", 0.00D) == 0) { // 如果数量为零,则用含税单价或折后单价去算数量
					if (getValue(drRow, "TAXPRICE", 0.00D) != 0) {
						// TAXPRICE is tried before AGIOPRICE; e.g. SUMMONEY 101.7 over TAXPRICE
						// 50.85 gives NUM 2. If both prices are zero, NUM stays zero.
						drRow.setField("NUM", getValue(drRow, "SUMMONEY", 0.00D) / getValue(drRow, "TAXPRICE", 0.00D));
					} else if (getValue(drRow, "AGIOPRICE", 0.00D) != 0) {
						drRow.setField("NUM", getValue(drRow, "SUMMONEY", 0.00D) / getValue(drRow, "AGIOPRICE", 0.00D));
					}
					if (getValue(drRow, "RATIO", 0.00D) > 0) {
						drRow.setField("BASENUM", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "RATIO", 1.00D));
						if (getValue(drRow, "INOUTTAG", 0) != 0)
							drRow.setField("BASENUM", getValue(drRow, "BASENUM", 0.00D) * (Integer) getValue(drRow, "INOUTTAG", (Object) 0.00D));
					}
				} else if (getValue(drRow, "TAXRATE", 0.00D) != 0) {
					// SUMMONEY itself is kept as entered; only the prices and TAXMONEY are brought
					// in line with it.
					drRow.setField("AGIOPRICE", getValue(drRow, "UNITPRICE", 0.00D) * getValue(drRow, "AGIO", 100.00D) / 100); // 算折后单价
					drRow.setField("TAXPRICE", getValue(drRow, "AGIOPRICE", 0.00D) + getValue(drRow, "AGIOPRICE", 0.00D) * getValue(drRow, "TAXRATE", 0.00D) / 100);// 算含税单价
					if (getValue(drRow, "AGIO", 0.00D) > 0)
						drRow.setField("UNITPRICE", getValue(drRow, "AGIOPRICE", 0.00D) / (getValue(drRow, "AGIO", 100.00D) * 0.01D)); // 算原始单价
					else
						drRow.setField("UNITPRICE", getValue(drRow, "AGIOPRICE", 0.00D)); // 折扣为零时单价等于折后单价
					// Takes the tax portion out of a tax-inclusive total: SUMMONEY 113 at 13%
					// gives 113 × 13 / (1.13 × 100) = 13.
					drRow.setField("TAXMONEY", getValue(drRow, "SUMMONEY", 0.00D) * getValue(drRow, "TAXRATE", 1.00D) / ((1 + getValue(drRow, "TAXRATE", 0.00D) / 100) * 100));
				} else {
					// 税率为零时，总金额即折后金额
					drRow.setField("TAXMONEY", (double) 0);
					// NUM is non-zero here because the zero case was handled first; e.g. SUMMONEY
					// 90 with NUM 2 gives AGIOPRICE 45.
					drRow.setField("AGIOPRICE", getValue(drRow, "SUMMONEY", 0.00D) / getValue(drRow, "NUM", 1.00D));
					drRow.setField("TAXPRICE", getValue(drRow, "AGIOPRICE", 0.00D));
					if (getValue(drRow, "AGIO", 0.00D) != 0)
						drRow.setField("UNITPRICE", getValue(drRow, "AGIOPRICE", 0.00D) / (getValue(drRow, "AGIO", 0.00D) * 0.01D)); // 算原始单价
					else
						drRow.setField("UNITPRICE", getValue(drRow, "AGIOPRICE", 0.00D));
				}
			} else if (strField.equals("ISLARGESS")) { // 赠品
				// ISLARGESS equal to 1 zeroes the tax and the total.
				if (getValue(drRow, "ISLARGESS", (short) 0) == 1) { // 赠品金额为零
					drRow.setField("TAXMONEY", (double) 0);
					drRow.setField("SUMMONEY", (double) 0);
				} else {
					// When the flag is cleared, the amounts are rebuilt only if the total is still
					// zero, so a total entered by hand is kept.
					if (getValue(drRow, "SUMMONEY", 0.00D) == 0) { // 金额为零时重算税额及总金额
						drRow.setField("TAXMONEY", getValue(drRow, "AGIOPRICE", 0.00D)* getValue(drRow, "NUM", 1.00D) * getValue(drRow, "TAXRATE", 0.00D) / 100);
						drRow.setField("SUMMONEY", getValue(drRow, "NUM", 0.00D)* getValue(drRow, "TAXPRICE", 0.00D));
					}
				}
			} else if (strField.equals("PRODUCEDATE") || strField.equals("VALIDDAY")) { // 有效期及生产日期

			} else if (strField.equals("NUM3")) { // 根据NUM3与库存数量算数量
				// NUM becomes NUM3 minus STOCKNUM, e.g. 10 − 7 = 3, and it is priced at
				// BASEUNITPRICE. A null NUM3 leaves the row unchanged.
				if (drRow.getField("NUM3") != null) {
					drRow.setField("NUM", getValue(drRow, "NUM3", 0.00D) - getValue(drRow, "STOCKNUM", 0.00D));
					drRow.setField("SUMMONEY", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "BASEUNITPRICE", (double) 0));
				}
			}

			// These cost rules run only when psAppName equals "IMS". They are outside the main
			// chain, so they run after whichever branch matched.
			if (PubVarDefine.psAppName.equals("IMS")) {
				if (strField.equals("COSTPRICE")) { // 成本单价变动
					drRow.setField("COSTMONEY", getValue(drRow, "NUM", 0.00D) * getValue(drRow, "COSTPRICE", 0.00D) * getValue(drRow, "RATIO", 1.00D));
				} else if (strField.equals("COSTMONEY")) { // 成本总金额变动
					if (getValue(drRow, "NUM", 0.00D) != 0) { // 算成本单价
						// Cost per unit counts RATIO; e.g. COSTMONEY 240, NUM 2, RATIO 12 gives
						// COSTPRICE 10. If NUM is zero, NUM is derived from the cost price
						// instead.
						drRow.setField("COSTPRICE", getValue(drRow, "COSTMONEY", 0.00D) / (getValue(drRow, "NUM", 1.00D) * getValue(drRow, "RATIO", 1.00D)));
					} else if (getValue(drRow, "COSTPRICE", 0.00D) != 0) { // 根据成本单价及成本金额算数量
						drRow.setField("NUM", getValue(drRow, "COSTMONEY", 0.00D) / (getValue(drRow, "COSTPRICE", 0.00D) * getValue(drRow, "RATIO", 1.00D)));
					}
				}
			}
			// This runs after every branch, so whatever path produced money fields, a free item
			// ends with zero tax and total.
			if (getValue(drRow, "ISLARGESS", (short) 0) == 1) { // 赠品时，所有金额为零
				drRow.setField("TAXMONEY", (double) 0);
				drRow.setField("SUMMONEY", (double) 0);
			}
			// Refreshes base-unit prices for the fields whose branches above rewrote UNITPRICE,
			// AGIOPRICE or TAXPRICE; UNITPRICE and AGIO were already covered at step 38.
			if (getValue(drRow, "RATIO", (double) 0) > 0 && (strField.equals("SUMMONEY") || strField.equals("AGIOPRICE") || strField.equals("TAXPRICE") || strField.equals("TAXRATE"))) {
				drRow.setField("BASEUNITPRICE", getValue(drRow, "UNITPRICE", 0.00D) / getValue(drRow, "RATIO", 1.00D));
				drRow.setField("BASEAGIOPRICE", getValue(drRow, "AGIOPRICE", 0.00D) / getValue(drRow, "RATIO", 1.00D));
				drRow.setField("BASETAXPRICE", getValue(drRow, "TAXPRICE", 0.00D) / getValue(drRow, "RATIO", 1.00D));
			}
			// For bill type 5 and these fields, landed cost is the pre-tax total plus carry and
			// other charges.
			if (ABillType == 5
					&& ( strField.equals("SUMMONEY") || strField.equals("UNITPRICE") || strField.equals("AGIO") || strField.equals("TAXPRICE") || strField.equals("AGIOPRICE") || strField.equals("NUM") // 字段更改时，应刷新成本
							|| strField.equals("CARRYPRICE")|| strField.equals("CARRYMONEY")
							|| strField.equals("OTHERMONEY")|| strField.equals("OTHERMONEY2")|| strField.equals("OTHERMONEY3"))) {
				// E.g. SUMMONEY 113, TAXMONEY 13, CARRYMONEY 5 and no other charges give COSTMONEY
				// 105; NUM 2 then gives COSTPRICE 52.5, with no RATIO applied, unlike step 154.
				drRow.setField("COSTMONEY", getValue(drRow, "SUMMONEY", 0.00D) - getValue(drRow, "TAXMONEY", 0.00D) + getValue(drRow, "CARRYMONEY", 0.00D) + getValue(drRow, "OTHERMONEY", 0.00D)
						+ getValue(drRow, "OTHERMONEY2", 0.00D) + getValue(drRow, "OTHERMONEY3", 0.00D));
				if (getValue(drRow, "NUM", 0.00D) != 0) {
					drRow.setField("COSTPRICE", getValue(drRow, "COSTMONEY", 0.00D) / getValue(drRow, "NUM", 1.00D));
				} else 
					drRow.setField("COSTPRICE", (double)0);
				// Free items have their cost zeroed after it has been computed.
				if (getValue(drRow, "ISLARGESS", (short) 0) == 1) {
					drRow.setField("COSTMONEY", (double) 0);
					drRow.setField("COSTPRICE", (double) 0);
				}
			}
			// This is checked last, so for items priced by weight it replaces any SUMMONEY
			// computed earlier with WEIGHT (the line's whole weight) times TAXPRICE; a free item
			// keeps its zero total.
			if (getValue(drRow, "ISWEIGHT", (short) 0) == 1 && getValue(drRow, "ISLARGESS", (short) 0) != 1 && (strField.equals("NUM") || strField.equals("WEIGHT") || strField.equals("BASEWEIGHT"))) { // 物品按重量算总价
				// WEIGHT was refreshed at step 24 in this same call when NUM or BASEWEIGHT
				// changed; e.g. WEIGHT 2 at TAXPRICE 50.85 gives SUMMONEY 101.7.
				drRow.setField("SUMMONEY", getValue(drRow, "WEIGHT", 0.00D) * getValue(drRow, "TAXPRICE", 0.00D));
			}
		} catch (Exception e) {

		}
	}
}
