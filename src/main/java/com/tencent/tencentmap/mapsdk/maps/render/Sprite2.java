/*
 * Draws the overlay quad as a four-vertex triangle fan with whatever matrices are current, and
 * textures it only when a texture name is set.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import javax.microedition.khronos.opengles.GL10;

public class Sprite2 extends GlOverlay {


	@Override
	public void onDraw(GL10 gl10) {
		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        // A texture name of 0 disables 2D texturing, so the quad is drawn without a texture.
        if (textureName != 0) {
        	gl10.glEnable(GL10.GL_TEXTURE_2D);
        	gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        	gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
        } else {
        	gl10.glDisable(GL10.GL_TEXTURE_2D);
        }
        gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

}
