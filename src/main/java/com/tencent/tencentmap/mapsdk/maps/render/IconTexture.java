/*
 * A textured quad for a map icon. The quad matches the bitmap's size and is offset by an anchor
 * given as fractions of width and height. The texture is padded to power-of-two dimensions and
 * sampled only over the part that holds the icon. The constructor and setIcon build a GL texture
 * from the bitmap, setIconBitmap only recomputes geometry and texture coordinates, and setAnchor
 * only moves the quad. The edges kept in left, right, top and bottom feed both the vertex buffer
 * and the hit test in contains.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.map.lib.gl.GLHelper;

import javax.microedition.khronos.opengles.GL10;

public class IconTexture extends Sprite {

	private int iconWidth = 0;
	private int iconHeight = 0;

	/**
	 * anchorU of 0 puts the anchor at the quad's left edge and 1 at its right. anchorV of 0 puts
	 * it at the top edge and 1 at the bottom.
	 */
	private float anchorU = 0;
	private float anchorV = 0;
	
	/**
	 * Quad edges relative to the anchor, in pixels; top exceeds bottom by the icon height.
	 */
	private float left = 0;
	private float right = 0;
	private float top = 0;
	private float bottom = 0;

	public IconTexture(GL10 gl10, Bitmap bmp, float anchorU,
			float anchorV, int textureName) {
		super();

		// The texture size starts at 2 and doubles until it covers the bitmap, so a 50x30 icon
		// gets a 64x32 texture.
		int targetWid = 2;
		int targetHei = 2;
		this.iconWidth = bmp.getWidth();
		this.iconHeight = bmp.getHeight();
		while (targetWid < this.iconWidth) {
			targetWid <<= 1;
		}
		while (targetHei < this.iconHeight) {
			targetHei <<= 1;
		}

		// With anchor (0.5, 1) and a 50x30 icon: left is -25, right 25, top 30 and bottom 0, which
		// puts the anchor at the bottom center.
		left = -this.iconWidth * anchorU;
		right = this.iconWidth + left;
		top = this.iconHeight * anchorV;
		bottom = top - this.iconHeight;
		this.anchorU = anchorU;
		this.anchorV = anchorV;

		// Vertices run top-left, bottom-left, bottom-right, top-right, forming a quad as a
		// four-vertex triangle fan.
		this.vertexBuffer = GLHelper.toFloatBuffer(new float[] {
				left, top, 0, left, bottom, 0, right, bottom, 0, right, top, 0 });

		// Only the icon's share of the padded texture is sampled: 50/64 = 0.78125 across and 30/32
		// = 0.9375 down.
		float texWid = (float) this.iconWidth / (float) targetWid;
		float texHei = (float) this.iconHeight / (float) targetHei;

		this.texCoordBuffer = GLHelper.toFloatBuffer(new float[] {
				0, 0, 0, texHei, texWid, texHei, texWid, 0 });
		// A textureName of 0 asks for a new texture built from the bitmap. Any other value is
		// reused as is, and the bitmap then only supplies the size.
		if (textureName == 0) {
			Bitmap texture = AssetUtil.createBitmap(targetWid, targetHei, Bitmap.Config.ARGB_8888);
			if (texture != null) {
				Canvas canvas = new Canvas(texture);
				// Clears the padding to transparent before the icon is drawn into the top-left
				// corner.
				texture.eraseColor(0);
				canvas.drawBitmap(bmp, 0, 0, fillPaint);
				this.textureName = GLHelper.loadTexture(gl10, texture);
				// The padded copy is recycled once loadTexture returns; bmp itself is not recycled
				// here.
				texture.recycle();
			} else {
				// If the padded bitmap cannot be created, textureName is 0, the value the shown
				// overlays treat as untextured.
				this.textureName = 0;
			}
		} else {
			this.textureName = textureName;
		}
	}

	public void setAnchor(float anchorU, float anchorV) {
		// Returns early when neither anchor value changed, so no new vertex buffer is built.
		if (!(anchorU != this.anchorU || anchorV != this.anchorV)) {
			return;
		}
		this.anchorU = anchorU;
		this.anchorV = anchorV;
		left = -this.iconWidth * anchorU;
		right = this.iconWidth + left;
		top = this.iconHeight * anchorV;
		bottom = top - this.iconHeight;
		
		// Only the vertex buffer changes, because texture coordinates depend on size, not on the
		// anchor.
		this.vertexBuffer = GLHelper.toFloatBuffer(new float[] {
				left, top, 0, left, bottom, 0, right, bottom, 0, right, top, 0 });
	}



	/**
	 * Recomputes size, quad and texture coordinates for a new bitmap but uploads nothing, so
	 * textureName still refers to whatever texture it held before.
	 */
	public void setIconBitmap(Bitmap bitmap) {

		int targetWid = 2;
		int targetHei = 2;
		this.iconWidth = bitmap.getWidth();
		this.iconHeight = bitmap.getHeight();
		while (targetWid < this.iconWidth) {
			targetWid <<= 1;
		}
		while (targetHei < this.iconHeight) {
			targetHei <<= 1;
		}
		
		left = -this.iconWidth * anchorU;
		right = this.iconWidth + left;
		top = this.iconHeight * anchorV;
		bottom = top - this.iconHeight;
		
		this.vertexBuffer = GLHelper.toFloatBuffer(new float[] {
				left, top, 0, left, bottom, 0, right, bottom, 0, right, top, 0 });

		float texWid = (float) this.iconWidth / (float) targetWid;
		float texHei = (float) this.iconHeight / (float) targetHei;

		this.texCoordBuffer = GLHelper.toFloatBuffer(new float[] {
				0, 0, 0, texHei, texWid, texHei, texWid, 0 });
	}

	/**
	 * Runs the same geometry update as setIconBitmap, then builds a texture from bmp through gl10
	 * and assigns its name to textureName.
	 */
	public void setIcon(GL10 gl10, Bitmap bmp) {

		int targetWid = 2;
		int targetHei = 2;
		this.iconWidth = bmp.getWidth();
		this.iconHeight = bmp.getHeight();
		while (targetWid < this.iconWidth) {
			targetWid <<= 1;
		}
		while (targetHei < this.iconHeight) {
			targetHei <<= 1;
		}

		left = -this.iconWidth * anchorU;
		right = this.iconWidth + left;
		top = this.iconHeight * anchorV;
		bottom = top - this.iconHeight;

		this.vertexBuffer = GLHelper.toFloatBuffer(new float[] {
				left, top, 0, left, bottom, 0, right, bottom, 0, right, top, 0 });

		float texWid = (float) this.iconWidth / (float) targetWid;
		float texHei = (float) this.iconHeight / (float) targetHei;

		this.texCoordBuffer = GLHelper.toFloatBuffer(new float[] {
				0, 0, 0, texHei, texWid, texHei, texWid, 0 });

		

		Bitmap texture = AssetUtil.createBitmap(targetWid, targetHei, Bitmap.Config.ARGB_8888);
		if (texture != null) {
			Canvas canvas = new Canvas(texture);
			texture.eraseColor(0);
			canvas.drawBitmap(bmp, 0, 0, fillPaint);
			this.textureName = GLHelper.loadTexture(gl10, texture);
			texture.recycle();
		} else {
			this.textureName = 0;
		}
	}

	@Override
	public void onDraw(GL10 gl10) {
		// Uses GL_ONE as the source blend factor while the icon draws. Afterwards it sets the
		// function to SRC_ALPHA, ONE_MINUS_SRC_ALPHA, whatever it was before.
		gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.onDraw(gl10);
		gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public int getWidth() {
		return this.iconWidth;
	}

	@Override
	public int getHeight() {
		return this.iconHeight;
	}

	/**
	 * Hit test against the icon rectangle around worldPos, using the edge magnitudes. For a 50x30
	 * icon anchored at (0.5, 1), x must be within 25 of worldPos.x, and y must lie between
	 * worldPos.y - 30 and worldPos.y.
	 */
	public boolean contains(float x, float y, PointD worldPos) {
		if (x >= worldPos.x - Math.abs(left)
				&& x <= worldPos.x + Math.abs(right)
				&& y <= worldPos.y + Math.abs(bottom)
				&& y >= worldPos.y - Math.abs(top)) {
			return true;
		}
		return false;
	}

	public float getLeft() {
		return this.left;
	}

	public float getRight() {
		return this.right;
	}

	public float getTop() {
		return this.top;
	}
}
