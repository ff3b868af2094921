/*
 * Builds tile request URLs against a fixed base address and is shared through a lazily created
 * singleton; getTileUrl converts incoming tile coordinates before buildUrl formats them.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class DefaultTileUrlProvider implements TileUrlProvider {
	private static DefaultTileUrlProvider instance;
	private final String baseUrl;
	
	public DefaultTileUrlProvider(){
		baseUrl = "http://worldmap.tiles.example/worldtiles";
	}
	
	public static DefaultTileUrlProvider getInstance() {
		if (instance == null) {
			synchronized(DefaultTileUrlProvider.class) {
				if (instance == null) {
					instance = new DefaultTileUrlProvider();
				}
		    }
		}
		
		return instance;
	}

  public String buildUrl(int x, int y, int zoom) {
    String ggURL = baseUrl + "/x=" + x + "&y=" + y + "&z=" + zoom + "&scale=2";
    return ggURL;
  }

	/**
	 * Get the URL for a tile
	 */
	@Override
	public String getTileUrl(int tileX, int tileY, int tileZoom) {
		// Calculate X and Y
		int x = tileX;
		int y = tileY;
		// Zoom drops by one, then the row is flipped within the 2^z rows of that zoom: tileZoom 3
		// with tileY 1 gives z = 2 and y = 4 - 1 - 1 = 2.
		int z = tileZoom - 1;
		y = (int) Math.pow(2, z) - 1 - y;

    String ggURL = buildUrl(x, y, z);
		return ggURL;
	}

}
