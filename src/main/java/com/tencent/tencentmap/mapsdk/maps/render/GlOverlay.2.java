/*
 * Base for GL overlays. It holds a vertex buffer, a texture-coordinate buffer and a texture name
 * that subclasses draw in onDraw, plus two shared Paint objects. The shown subclasses treat a
 * texture name of 0 as no texture.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Paint;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class GlOverlay {

	protected FloatBuffer vertexBuffer;
	protected FloatBuffer texCoordBuffer;
	protected int textureName = 0;

	public static Paint strokePaint;
	static {
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
	}
	/**
	 * Non-anti-aliased paint that IconTexture uses to copy icon bitmaps into texture bitmaps.
	 */
	protected static Paint fillPaint;
	static {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(false);
	}
	

	/**
	 * Runs onDraw and always returns true, so the base class never reports a running animation.
	 */
	public final boolean drawFrame(GL10 gl) {
		boolean isAnimFinished = true;
		this.onDraw(gl);
		return isAnimFinished;
	}
	
	protected void onDraw(GL10 gl) {
	}
	
	public final int getTextureName() {
		return this.textureName;
	}
	public final void setTextureName(int name) {
		this.textureName = name;
	}
}
