package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.PointF;

/**
 * Every gesture callback returns false, so a subclass overrides only the ones it consumes and the
 * rest stay unhandled.
 */
public class GestureListenerAdapter implements GestureAdapter {

    /**
     * <p>用户点击屏幕，手指刚按下时的回调接口.
     *
     * @param x 触摸点横轴坐标
     * @param y 触摸点纵轴坐标
     */
    @Override
    public boolean onDown(float x, float y) {
        return false;
    }

    /**
     * <p>用户手指按在屏幕上，它的时间范围在长按之间，即手指点击在屏幕上一段时间后回调.
     *
     * @param x 触摸点横轴坐标
     * @param y 触摸点纵轴坐标
     */
    @Override
    public boolean onShowPress(float x, float y) {
        return false;
    }

    /**
     * <p>用户在拖动屏幕并同时松开最后一根手指时，根据两轴的速度，是否产生fling效果.
     *
     * @param velocityX 屏幕横轴上的速度
     * @param velocityY 屏幕纵轴上的速度
     */
    @Override
    public boolean onFling(float velocityX, float velocityY) {
        return false;
    }

    /**
     * <p>用户手指在屏幕上拖动时，两轴的偏移量.
     *
     * @param xOffset 屏幕横轴上的偏移量
     * @param yOffset 屏幕纵轴上的偏移量
     */
    @Override
    public boolean onScroll(float xOffset, float yOffset) {
        return false;
    }

    /**
     * <p>用户单击屏幕，手指抬起时的回调接口.
     *
     * @param x 触摸点横轴坐标
     * @param y 触摸点纵轴坐标
     */
    @Override
    public boolean onSingleTapUp(float x, float y) {
        return false;
    }

    /**
     * <p>用户双击屏幕，手指抬起时的回调接口.
     *
     * @param x 触摸点横轴坐标
     * @param y 触摸点纵轴坐标
     */
    @Override
    public boolean onDoubleTapUp(float x, float y) {
        return false;
    }

    /**
     * <p>用户按住marker拖动.
     */
    @Override
    public boolean onDragScroll(float xOffset, float yOffset) {
        return false;
    }

    /**
     * <p>用户双指点击的回调接口.
     *
     * @param x 触摸点横轴坐标
     * @param y 触摸点纵轴坐标
     */
    @Override
    public boolean onTwoFingerTap(float x, float y) {
        return false;
    }

    /**
     * <p>单指双击的回调接口.
     *
     * @param x 触摸点横轴坐标
     * @param y 触摸点纵轴坐标
     */
    @Override
    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    /**
     * <p>点击回调接口.
     *
     * @param x 触摸点横轴坐标
     * @param y 触摸点纵轴坐标
     */
    @Override
    public boolean onSingleTap(float x, float y) {
        return false;
    }

    /**
     * <p>触摸事件取消.
     */
    @Override
    public boolean onCancel() {
        return false;
    }

    /**
     * <p>长按回调.
     *
     * @param x 触摸点横轴坐标
     * @param y 触摸点纵轴坐标
     */
    @Override
    public boolean onLongPress(float x, float y) {
        return false;
    }

    /**
     * The default returns false, so rotation is left unhandled unless a subclass overrides it.
     */
    @Override
    public boolean onRotate(PointF prePoint, PointF point, float angle) {
        return false;
    }

    /**
     * The default returns false, so scaling is left unhandled unless a subclass overrides it.
     */
    @Override
    public boolean onScale(PointF prePoint, PointF point, double preDistance, double distance) {
        return false;
    }

    /**
     * 当手指按下屏幕时触发
     */
    @Override
    public boolean onTouchDown() {
        return false;
    }

    /**
     * 当手指松开屏幕时触发
     */
    @Override
    public boolean onTouchUp() {
        return false;
    }

    /**
     * 地图视角倾斜时回调
     */
    @Override
    public boolean onVerticalFling(float distanceY) {
        return false;
    }

    /**
     * Does nothing by default.
     */
    @Override
    public void onStop() {
        //nothing
    }

}
