/*
 * Response message for a configuration check: a version number plus a list of per-item results,
 * serialized in the Jce tagged format. writeTo always emits the version under tag 0, and emits the
 * result list under tag 1 only when it is non-null. readFrom treats the version as required and
 * the list as optional. It uses a shared one-element template so the reader builds ConfCheckResult
 * elements.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.ArrayList;

/**
 * 配置项检查结果
 *
 */
public final class ConfCheckResponse extends JceStruct implements Cloneable {

	/**
	 * Version under tag 0, read as required.
	 */
	public int iVersion = 0;

	/**
	 * Result list under tag 1, written only when non-null and read as optional.
	 */
	public ArrayList<ConfCheckResult> confDatas = null;
	
	/**
	 * 构造函数
	 */
	public ConfCheckResponse() {
	}

	/**
	 * 比较方法
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == null) {
			return false;
		}

		final ConfCheckResponse t = (ConfCheckResponse) o;

		// Both fields must match for two responses to be equal.
		return (JceUtil.equals(this.iVersion, t.iVersion) && JceUtil.equals(
				this.confDatas, t.confDatas));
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
			// Shallow copy: the clone shares the confDatas list with the original.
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
		output.write(this.iVersion, 0);
		if (this.confDatas != null) {
			output.write(this.confDatas, 1);
		}
	}

	static ArrayList<ConfCheckResult> defaultTemplate;

	/**
	 * 反序列化的拆包接口
	 * 
	 * @param input
	 *            JceInputStream
	 */
	@Override
	public void readFrom(final JceInputStream input) {
		this.iVersion = input.read(this.iVersion, 0, true);
		// The template is created once and shared. Its single element only fixes the element type
		// for decoding.
		if (defaultTemplate == null) {
			defaultTemplate = new ArrayList<ConfCheckResult>();
			final ConfCheckResult pTemplate0 = new ConfCheckResult();
			defaultTemplate.add(pTemplate0);
		}
		this.confDatas = (ArrayList<ConfCheckResult>) input.read(
				(Object) defaultTemplate, 1, false);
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
		displayer.display(this.iVersion, "");
		displayer.display(this.confDatas, "vConfInfos");
	}
}
