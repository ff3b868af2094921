/*
 * Maps string ids to GL texture names and queues names for deletion in a direct IntBuffer. The
 * buffer's position counts the queued names. remove queues one name, and flush queues every name,
 * deletes them all and empties the map.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Hashtable;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

/**
 * 缓存底层的纹理，将不再使用的纹理删除。 须显示调用{@link #deleteTextures(GL10)}将服务端的无用纹理以批处理的方式删除。
 * 
 * 
 */
public class TextureCache {

	private Hashtable<String, Integer> textureMap = new Hashtable<String, Integer>();

	private IntBuffer textureIdBuffer;

	public TextureCache() {
		allocateBuffer();
	}

	private void allocateBuffer() {
		if (textureIdBuffer == null) {
			// Room for 300 ints of 4 bytes each, in the native byte order that GL reads.
			ByteBuffer bb = ByteBuffer.allocateDirect(300 * 4);
			bb.order(ByteOrder.nativeOrder());
			textureIdBuffer = bb.asIntBuffer();
		}
	}

	public void put(String id, int texName) {
		textureMap.put(id, Integer.valueOf(texName));
	}

	public void deleteTextures(GL10 gl) {
		if (textureIdBuffer != null) {
			// position equals the number of queued names; rewind sets it back to 0 so GL reads
			// from the first one.
			int toBeDeleteNum = textureIdBuffer.position();
			if (toBeDeleteNum > 0) {
				textureIdBuffer.rewind();
				gl.glDeleteTextures(toBeDeleteNum, textureIdBuffer);
				textureIdBuffer.clear();
			}
		}
	}

	public void flush(GL10 gl) {
		if (textureIdBuffer != null) {
			Iterator<String> iterator = textureMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				int texName = textureMap.get(key);
				queueDelete(texName);
			}
			deleteTextures(gl);
		}
		// Runs even when there is no buffer, so the map is always empty afterwards.
		textureMap.clear();
	}

	public void remove(String id) {
		Integer removeTex = textureMap.remove(id);
		if (removeTex != null) {
			queueDelete(removeTex.intValue());
		}
	}

	/**
	 * 缓冲区已满时换一个两倍大小的，把待删除的纹理移过去
	 */
	private void queueDelete(int texName) {
		if (!textureIdBuffer.hasRemaining()) {
			IntBuffer old = textureIdBuffer;
			old.flip();
			// flip makes the put below copy only the names already queued, starting from the
			// first, into the new buffer; 300 becomes 600 on the first overflow.
			textureIdBuffer = ByteBuffer.allocateDirect(old.capacity() * 2 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
			textureIdBuffer.put(old);
		}
		textureIdBuffer.put(texName);
	}
}
