package com.bravafen.yatapp.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DESTest {
	@Test
	public void md5OfPasswordIsLowerCaseHex() {
		assertEquals("202cb962ac59075b964b07152d234b70", DES.md5("123"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", DES.md5(""));
	}
}
