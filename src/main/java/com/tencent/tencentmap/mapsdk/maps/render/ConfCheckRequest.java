/*
 * Request message that carries the list of configuration items to check, serialized in the Jce
 * tagged format. writeTo puts the list under tag 0, and readFrom reads it back as a required
 * field. readFrom uses a shared one-element template list so the reader knows the elements are
 * ConfItem. The remaining methods provide comparison, shallow cloning and debug display.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.ArrayList;

/**
 * 配置项检查请求
 */
public final class ConfCheckRequest extends JceStruct implements Cloneable {

    /**
     * List of items sent for checking, written as tag 0. It is null until set or read.
     */
    public ArrayList<ConfItem> vConfInfos = null;

    /**
     * 构造函数
     */
    public ConfCheckRequest() {
    }

    /**
     * vConfInfos的set方法
     *
     * @param vConfInfos 新的vConfInfos数据
     */
    public void setVConfInfos(final ArrayList<ConfItem> vConfInfos) {
        this.vConfInfos = vConfInfos;
    }

    /**
     * 比较方法
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        final ConfCheckRequest t = (ConfCheckRequest) o;

        // Equality depends only on vConfInfos, compared through JceUtil.
        return (JceUtil.equals(this.vConfInfos, t.vConfInfos));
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
            // Object.clone makes a shallow copy, so the clone shares the same vConfInfos list.
            o = super.clone();
        } catch (final CloneNotSupportedException ex) {
            assert false;
        }

        return o;
    }

    /**
     * 对象序列化打包接口
     *
     * @param output JceOutputStream
     */
    @Override
    public void writeTo(final JceOutputStream output) {
        output.write(this.vConfInfos, 0);

    }

    static ArrayList<ConfItem> defaultTemplate;

    /**
     * 反序列化的拆包接口
     *
     * @param input JceInputStream
     */
    @Override
    public void readFrom(final JceInputStream input) {
        // The template is built once and shared by all instances. Its single ConfItem only tells
        // the Jce reader which element type to create.
        if (defaultTemplate == null) {
            defaultTemplate = new ArrayList<ConfItem>();
            final ConfItem pTemplate0 = new ConfItem();
            defaultTemplate.add(pTemplate0);
        }
        // Tag 0 is read as required.
        this.vConfInfos = (ArrayList<ConfItem>) input.read((Object) defaultTemplate, 0, true);
    }

    /**
     * 控制台输出
     *
     * @param output 输出用的StringBuilder
     * @param level  输出字段的深度
     */
    @Override
    public void display(final StringBuilder output, final int level) {
        final JceDisplayer displayer = new JceDisplayer(output, level);
        displayer.display(this.vConfInfos, "vConfInfos");
    }
}
