/*
 * Jce struct pairing a string id with a byte array, written and read as fields tagged 0 and 1,
 * compared field by field and copied through super.clone.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public final class StrIdValue extends JceStruct implements Cloneable {
	public String strId = "";
	public byte[] value = null;

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		
		if (null != o) {
			StrIdValue other = (StrIdValue) o;

			ret = 
					JceUtil.equals(strId, other.strId) &&
					JceUtil.equals(value, other.value);
		}
		
		return ret;
	}
	
	@Override
	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}
	
	@Override
	public Object clone() {
		Object o = null;
		
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			// If the exception does occur, the assert fires only when assertions are enabled;
			// otherwise clone returns null.
			assert false;
		}
		
		return o;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		// The tags must match readFrom: strId is tag 0 and value is tag 1.
		_os.write(strId, 0);
		_os.write(value, 1);
	}

	// Type template for reading the byte array field
	static byte[] defaultValue;
	@Override
	public void readFrom(JceInputStream _is) {
		strId = _is.readString(0, true);
		// Created on the first read and reused by every later read, since the field is static and
		// shared by all instances.
		if (defaultValue == null) {
			defaultValue = new byte[1];
			defaultValue[0] = (byte) 0;
		}
		value = _is.read(defaultValue,1, true);
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(strId, "strId");
		_ds.display(value, "value");
	}
}
