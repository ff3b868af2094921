/*
 * One per-item result of a configuration check: name, sequence, update flag, version, zip flag,
 * raw data bytes and an extra string. The fields are serialized in the Jce tagged format under
 * tags 0 to 6, in field order. Name and sequence are read as required and the rest as optional.
 * writeTo skips the data bytes and the extra string when they are null. A static one-byte array
 * serves as the read template, telling the decoder that tag 5 holds a byte array.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * 配置项内容
 */
public final class ConfCheckResult extends JceStruct implements Cloneable {

	/**
	 * 配置项名称
	 */
	public String sName = "";
	
	/**
	 * Sequence number under tag 1, read as required.
	 */
	public int iSeq = 0;
	
	/**
	 * 更新标志
	 */
	public int iUpdated = 0;
	
	/**
	 * 最新版本号
	 */
	public int iVersion = 0;
	
	/**
	 * 压缩标志
	 */
	public int iZipped = 0;
	
	/**
	 * 文件内容
	 */
	public byte vConfData[] = null;
	
	/**
	 * Extra string under tag 6, read as optional and written only when non-null.
	 */
	public String sExtra = "";

	/**
	 * 构造函数
	 */
	public ConfCheckResult() {
	}

	/**
	 * 比较方法
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == null) {
			return false;
		}

		final ConfCheckResult t = (ConfCheckResult) o;

		// All seven fields take part in equality, each compared through JceUtil.
		return (JceUtil.equals(this.sName, t.sName)
				&& JceUtil.equals(this.iSeq, t.iSeq)
				&& JceUtil.equals(this.iUpdated, t.iUpdated)
				&& JceUtil.equals(this.iVersion, t.iVersion)
				&& JceUtil.equals(this.iZipped, t.iZipped)
				&& JceUtil.equals(this.vConfData, t.vConfData) && JceUtil.equals(
				this.sExtra, t.sExtra));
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
			// Shallow copy: the clone shares the vConfData array with the original.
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
		output.write(this.sName, 0);
		output.write(this.iSeq, 1);
		output.write(this.iUpdated, 2);
		output.write(this.iVersion, 3);
		output.write(this.iZipped, 4);
		// Null byte data or a null extra string is left out of the output, not written.
		if (vConfData != null) {
			output.write(this.vConfData, 5);
		}
		if (sExtra != null) {
			output.write(this.sExtra, 6);
		}
	}

	/**
	 * Shared read template for tag 5. It only marks the field as a byte array for the reader.
	 */
	static byte VCONFDATA[];

	/**
	 * 反序列化的拆包接口
	 * 
	 * @param input
	 *            JceInputStream
	 */
	@Override
	public void readFrom(final JceInputStream input) {
		// Tags 0 and 1 are read as required. Tags 2 to 6 are optional, and each int read passes
		// the field's current value as its default.
		this.sName = input.readString(0, true);
		this.iSeq = input.read(this.iSeq, 1, true);
		this.iUpdated = input.read(this.iUpdated, 2, false);
		this.iVersion = input.read(this.iVersion, 3, false);
		this.iZipped = input.read(this.iZipped, 4, false);
		if (VCONFDATA == null) {
			VCONFDATA = new byte[1];
			VCONFDATA[0] = 0;
		}
		this.vConfData = (byte[]) input.read(VCONFDATA, 5, false);
		this.sExtra = input.readString(6, false);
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
		displayer.display(this.iSeq, "");
		displayer.display(this.iUpdated, "iUpdated");
		displayer.display(this.iVersion, "iVersion");
		displayer.display(this.iZipped, "iZipped");
		displayer.display(this.vConfData, "vConfData");
		displayer.display(this.sExtra, "");
	}
}
