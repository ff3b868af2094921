/*
 * One configuration item named in a check request: its name, current version and a data flag,
 * serialized in the Jce tagged format under tags 0, 1 and 2. readFrom treats name and version as
 * required and the flag as optional. ConfCheckRequest uses this type as the element template when
 * it reads its list.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * 
 * 逻辑配置项
 *
 */
public final class ConfItem extends JceStruct implements Cloneable {

	/**
	 * 配置项名称
	 */
	public String sName = "";
	
	/**
	 * 当前版本号
	 */
	public int iVersion = 0;
	
	/**
	 * 数据标志
	 */
	public int iDataFlag = 0;

	/**
	 * 构造函数
	 */
	public ConfItem() {
	}

	/**
	 * 比较方法
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == null) {
			return false;
		}

		final ConfItem t = (ConfItem) o;

		// Name, version and flag must all match for two items to be equal.
		return (JceUtil.equals(this.sName, t.sName)
				&& JceUtil.equals(this.iVersion, t.iVersion) && JceUtil.equals(
				this.iDataFlag, t.iDataFlag));
	}

	/**
	 * hashCode函数
	 */
	@Override
	public int hashCode() {
		// Returns 0 for every instance after printing a stack trace.
		try {
			throw new Exception("Need define key first!");
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * clone函数
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			// Object.clone copies all three fields into a new instance.
			o = super.clone();
		} catch (final CloneNotSupportedException ex) {
			assert false;
		}

		return o;
	}

	/**
	 * 对象序列化打包接口
	 * 
	 * @param output
	 *            JceOutputStream
	 */
	@Override
	public void writeTo(final JceOutputStream output) {
		// These tag numbers must agree with those in readFrom, or values land in the wrong fields
		// when read back.
		output.write(this.sName, 0);
		output.write(this.iVersion, 1);
		output.write(this.iDataFlag, 2);
	}

	/**
	 * 反序列化的拆包接口
	 * 
	 * @param input
	 *            JceInputStream
	 */
	@Override
	public void readFrom(final JceInputStream input) {
		// sName and iVersion are read as required. iDataFlag is optional, and the read passes its
		// current value as the default.
		this.sName = input.readString(0, true);
		this.iVersion = input.read(this.iVersion, 1, true);
		this.iDataFlag = input.read(this.iDataFlag, 2, false);
	}

	/**
	 * 控制台输出
	 * 
	 * @param output
	 *            输出用的StringBuilder
	 * @param level
	 *            输出字段的深度
	 */
	@Override
	public void display(final StringBuilder output, final int level) {
		final JceDisplayer displayer = new JceDisplayer(output, level);
		displayer.display(this.sName, "sName");
		displayer.display(this.iVersion, "iVersion");
		displayer.display(this.iDataFlag, "iDataFlag");
	}
}
