/*
 * Holds one cached goods record in plain fields that are set one by one. The class offers only
 * setters and does no checking or conversion.
 */
package com.bravafen.yatapp.bean;

/**
 * A row of the local goods cache (table goodsitem).
 */
public class GoodsItem {
	private int belong;
	private int id;
	private String goodsName;
	private String goodsCode;
	private String goodsspec;
	private String unit;
	/**
	 * The type is kept as a long key, while the price below is kept as text rather than as a
	 * number.
	 */
	private long goodsType;
	private String preprice;
	private String ext1;
	private String ext2;
	private String ext3;
	private String note;

	public void setBelong(int belong) {
		this.belong = belong;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public void setGoodsspec(String goodsspec) {
		this.goodsspec = goodsspec;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setGoodsType(long goodsType) {
		this.goodsType = goodsType;
	}

	public void setPreprice(String preprice) {
		this.preprice = preprice;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
