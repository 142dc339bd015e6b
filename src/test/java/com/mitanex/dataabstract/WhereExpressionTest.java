package com.mitanex.dataabstract;

import static org.junit.Assert.assertEquals;

import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;

import org.junit.Test;

public class WhereExpressionTest {

	@Test
	public void whereExpressionRoundTripsThroughXml() throws Exception {
		WhereExpression where = new BinaryExpression(
			new BinaryExpression(new FieldExpression("ID"), new ConstantExpression(5, DataType.Integer), BinaryOperator.Equal),
			new BinaryExpression(new FieldExpression("NAME"), "pen", BinaryOperator.Like), BinaryOperator.And);

		String xml = where.toXmlString();
		WhereExpression back = WhereExpression.fromString(xml);

		assertEquals(where.toSqlString(), back.toSqlString());
		assertEquals(xml, back.toXmlString());
	}
}
