package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * A tile url provider service
 *
 */
public interface TileUrlProvider {
	/**
	 * Get the URL for the image
	 * @param tileX Tile x coordinate
	 * @param tileY Tile y coordinate
	 * @param tileZoom Zoom coordinate
	 * @return the url for the tile
	 */
	public String getTileUrl(int tileX, int tileY, int tileZoom);
	
}
