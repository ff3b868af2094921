/*
 * Draws the overlay's quad in screen pixel coordinates by temporarily replacing the projection
 * with an orthographic one that spans the map view's width and height.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

public class GlScreenOverlay extends GlOverlay {
	protected GLMapView mapView;

	public GlScreenOverlay(final GLMapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onDraw(GL10 gl) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        // The pushed projection is popped below, so drawing after this overlay keeps its own
        // projection.
        gl.glLoadIdentity();
        {
			float x1 = 0, x2 = mapView.viewWidth, y1 = 0, y2 = mapView.viewHeight;
			// Origin at the bottom-left: x runs from 0 to viewWidth and y from 0 to viewHeight, so
			// a vertex at (0, viewHeight) sits at the top-left corner.
			GLU.gluOrtho2D(gl, x1, x2, y1, y2);
        }
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        if (textureName != 0) {
	        gl.glEnable(GL10.GL_TEXTURE_2D);
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
        } else {
        	gl.glDisable(GL10.GL_TEXTURE_2D);
        }
        
        // Four vertices drawn as a triangle fan form one quad.
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        
        gl.glPopMatrix();
        // Leaves the matrix mode set to modelview after the projection is restored.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
}
