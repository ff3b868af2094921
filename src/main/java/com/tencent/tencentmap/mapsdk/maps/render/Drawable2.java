package com.tencent.tencentmap.mapsdk.maps.render;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL描画インターフェース
 */
public interface Drawable2 {

	/**
	 * 描画
	 */
	void draw(GL10 gl);

	/**
	 * アニメーション完了チェック
	 */
	boolean isFinished();

	/**
	 * ヒットチェック
	 */
	boolean hitTest(float x, float y);

	/**
	 * リソース解放
	 */
	void release();
}
