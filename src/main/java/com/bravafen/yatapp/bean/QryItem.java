package com.bravafen.yatapp.bean;

import java.io.Serializable;

/**
 * The saved state of one control of an advanced filter form. The "...More" screens save one item
 * per control in the form's order and restore them in the same order; the list travels through
 * Intent extras, so it must be serializable.
 * RadioGroup: checkId; EditText: value; CheckBox: checked; TextView: value plus its tag as id.
 */
public class QryItem implements Serializable {
	private Object id;
	private Object value;
	private int checkId;
	private boolean checked;

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getCheckId() {
		return checkId;
	}

	public void setCheckId(int checkId) {
		this.checkId = checkId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
