package com.bravafen.yatapp.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The formulas of the bill lines as the bill screens hand them over: placeholders filled, spaces removed. */
public class CalculatorTest {
	@Test
	public void evaluatesFilledFormulas() {
		assertEquals(26.0, Calculator.conversion("2+3*4+(10-2)*3/2"), 0);
		assertEquals(2.0, Calculator.conversion("-(1-3)"), 0);
		assertEquals(5.0E6, Calculator.conversion("1.0E7/2"), 0);  // a value as Double.toString writes it
	}

	@Test
	public void badInputIsNaN() {
		for (String bad : new String[] {null, "550ml*24", "2*", "(1+2", "1+2)", "1/0", "1.2.3"})
			assertTrue(bad, Calculator.conversion(bad).isNaN());
	}
}
