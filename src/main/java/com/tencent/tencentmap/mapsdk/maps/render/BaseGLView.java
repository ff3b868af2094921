/*
 * Sets up a map GL view with what the render engine needs to load map data. updateConfig creates
 * the render, satellite and config directories, copies bundled config files into place, and
 * registers tileSourceProvider, an adapter that hands the engine three collaborators.
 * deviceInfoProvider answers config paths from MapStorage. tileFetcher downloads tile bytes over
 * HTTP. bitmapLoader turns resource names into bitmaps by trying a generated color bitmap, then
 * the config directory, then bundled assets. The collaborators are created as field initializers,
 * so they exist before updateConfig runs; updateConfig must still be called before the engine can
 * use the adapter.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseGLView extends MapGLSurfaceView {

	/**
	 * Rotating mirror number used by buildTileUrl. It advances before each use, so successive
	 * converted tiles go to mirrors 1, 2, 3, 0 and so on.
	 */
	private int mirrorIndex = 0;
	/**
	 * When true, tile URLs ending in .jpg are rewritten by convertTileUrl before fetching; URLs
	 * without that ending never go through conversion.
	 */
	private boolean needsUrlConversion = false;
	/**
	 * Consulted before every download. A URL it rejects through isAddable makes download return
	 * null without any network request.
	 */
	private UrlHistory downloadHistory = new UrlHistory();
	/**
	 * Placeholder until the constructor replaces it with the context's class simple name. download
	 * passes that name to AssetUtil.getUrlSuffix for non-jpg requests.
	 */
	private String hostName = "UNKOWN";

	public BaseGLView(Context context) {
		super(context);
		this.hostName = context.getClass().getSimpleName();
	}

	/**
	 * 配置TileSourceProvider
	 */
	public void updateConfig() {
		// Gets the storage paths and initializes MapContext2 first; the directory and copy steps
		// below read their paths from pref.
		MapStorage pref = MapStorage.getInstance(getContext());
		MapContext2.getInstance().init(getContext());

		// Directories are created before copying because the copy opens a FileOutputStream inside
		// the config directory, which throws an IOException if the directory is missing.
		FileUtils.ensureDir(pref.getRenderPath());
		FileUtils.ensureDir(pref.getSatPath());
		FileUtils.ensureDir(pref.getConfigPath());
		// Copy fixed resources to config path
		copyIfMissing(getContext(), pref.getConfigPath(), "mapconfig.dat", "mapconfig.dat");
		copyConfigIfMissing(getContext(), pref.getConfigPath(), "", "");
		
		// The adapter is registered only after the files are in place, so the engine's first
		// config lookups find them.
		this.setAdapter(tileSourceProvider);

        // The return value of checkAndUpdate is only logged; nothing here acts on it.
        Logger.debug("Config update returns:" + MapConfigManager.getInstance(getContext()).checkAndUpdate());
	}
	
	/**
	 * Single adapter handed to the engine. Each getter reads its field when called, so field
	 * declaration order does not matter. No text label provider is supplied (null).
	 */
	public MapAdapter tileSourceProvider = new MapAdapter() {

		@Override
		public ConfigPathProvider getConfigPathProvider() {
			return deviceInfoProvider;
		}

		@Override
		public DownloadExecutor getDownloadExecutor() {
			return tileFetcher;
		}

		@Override
		public EngineCallback getEngineCallback() {
			return bitmapLoader;
		}

		@Override
		public TextLabelProvider getTextLabelProvider() {
			return null;
		}
		
	};
	
	ConfigPathProvider deviceInfoProvider = new ConfigPathProvider() {

        // Captured once when the view is constructed. Field initializers run after super(context),
        // so getContext() is already valid here.
        private MapStorage storage = MapStorage.getInstance(BaseGLView.this.getContext());

		@Override
		public String getRttConfigPath() {
			return storage.getRenderPath();
		}
		@Override
		public String getStreetConfigPath() {
			return storage.getSatPath();
		}
		@Override
		public String getMapConfigPath() {
			return storage.getConfigPath();
		}
		
	};
	
	DownloadExecutor tileFetcher = new DownloadExecutor() {
		
		@Override
		public byte[] download(String url) {
			byte[] result = null;
			// Downloads are gated per URL by the history; a rejected URL returns null, just as a
			// failed fetch does.
			boolean shouldDownload = downloadHistory.isAddable(url);
			if (shouldDownload) {
				String reqUrl = url;
				// Non-jpg URLs get a host-specific suffix appended. Jpg URLs are used unchanged
				// unless conversion is enabled.
				if (!url.endsWith(".jpg")) {
					reqUrl = url + AssetUtil.getUrlSuffix(hostName);
				} else if (needsUrlConversion) {
					// convertTileUrl returns null for a URL it cannot parse.
					reqUrl = convertTileUrl(url);
				}
				HttpResponse2 response = null;
				// Any exception from the fetch is swallowed and leaves response null, so this
				// method returns null instead of throwing.
				try {
					response = HttpClient2.fetch(reqUrl, "androidsdk");
				} catch (Exception e) {
					/* ingore for now */
				}
				if (response == null) {
					return null;
				}
				if (!url.contains("")) {
					downloadHistory.recordAccess(url);
				}
				// Hands the raw response bytes to the engine.
				result = response.data;
			}
			return result;
		}
	};
	
	/**
	 * Engine callback that resolves resource names to bitmaps. getText always returns null, so no
	 * text is supplied for any coordinate.
	 */
	EngineCallback bitmapLoader = new ResourceNameUtils() {
		
		@Override
		public String getText(GeoPoint worldCoord) {
			return null;
		}
		
		@Override
		public Bitmap getBitmap(String strFileName) {
			// The incoming name is first mapped through the inherited getFileName, and the result
			// is used for every lookup below.
			strFileName = getFileName(strFileName);
			Bitmap bitmapLoaded = loadBitmap(getContext(), strFileName);
			return bitmapLoaded;
		}
		
	};
	
	/**
	 * Resolves a bitmap by trying sources in order: a bitmap generated from a color-key name, a
	 * file in the config directory, a bundled asset, then a fallback asset. The first stream found
	 * is decoded and closed. Returns null for an empty name, when no source opens, or when
	 * BitmapFactory cannot decode the data.
	 */
	private Bitmap loadBitmap(final Context contex, final String strFileName) {
        Bitmap bmptem = null;
		if (TextUtils.isEmpty(strFileName)) {
			return null;
		}

        // 先尝试由名称直接生成位图
        if (ColorKeys.isColorKey(strFileName)) {
            bmptem = ColorKeys.createBitmap(strFileName);
            // If the color-key bitmap cannot be created, lookup falls through to the file sources
            // instead of failing.
            if (bmptem != null) {
                return bmptem;
            }
        }

		// The config directory is searched first, so a file copied or updated there takes
		// precedence over a bundled asset of the same name.
		InputStream inputStr = FileUtils.openFile(MapStorage.getInstance(contex).getConfigPath() + strFileName);
		if (inputStr == null) {
            inputStr = AssetUtil.openAsset(contex, strFileName);
        }
		if (inputStr == null) {
            inputStr = AssetUtil.openFallbackAsset(contex, strFileName);
        }
		if (inputStr == null) {
			return null;
		}
        bmptem = BitmapFactory.decodeStream(inputStr);
        // The stream is closed whether or not decoding produced a bitmap.
        FileUtils.closeQuietly(inputStr);

		return bmptem;
	}
	
	/**
	 * 当目标文件不存在时，将资源文件复制到相应目录
	 * 
	 * @param strDir
	 *            目标目录
	 * @param strFileName
	 *            目标文件名
	 * @param strIdName
	 *            源资源文件名
	 */
	private void copyIfMissing(final Context mcontex, final String strDir, final String strFileName,
			final String strIdName) {

		// Only the file's existence is checked, not its content.
		File file = new File(strDir, strFileName);
		if (!file.exists()) {
			copyResource(mcontex, strDir, strFileName, strIdName);
		}
	}

	/**
	 * 将资源文件复制到相应目录
	 * 
	 * @param strDir
	 *            目标目录
	 * @param strFileName
	 *            目标文件名
	 * @param strIdName
	 *            源资源文件名
	 */
	private void copyResource(final Context mcontex, final String strDir, final String strFileName,
			final String strIdName) {

		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			// Raw resources take priority; assets are tried only when no raw resource of that name
			// opens.
			inStream = AssetUtil.openRawResource(mcontex, strIdName);
			if (inStream == null) {
                inStream = AssetUtil.openAsset(mcontex, strIdName);
            }
			final File outFile = new File(strDir, strFileName);
			// Opening the output creates or truncates the target file in strDir, a directory that
			// updateConfig has already created.
			outStream = new FileOutputStream(outFile);

			FileUtils.copy(inStream, outStream);
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed in finally, output first, even when the copy fails partway.
			FileUtils.closeQuietly(outStream);
			FileUtils.closeQuietly(inStream);
		}
	}

	/**
	 * 当目标文件不存在时，将资源文件复制到相应目录
	 *
	 * @param strDir
	 *            目标目录
	 * @param strFileName
	 *            目标文件名
	 * @param strIdName
	 *            源资源文件名
	 */
	private void copyConfigIfMissing(final Context mcontex, final String strDir, final String strFileName,
									final String strIdName) {

		final File file = new File(strDir, strFileName);
		if (!file.exists()) {
			copyConfigResource(mcontex, strDir, strFileName, strIdName);
		}
	}

	/**
	 * 将资源文件复制到相应目录
	 *
	 * @param strDir
	 *            目标目录
	 * @param strFileName
	 *            目标文件名
	 * @param strIdName
	 *            源资源文件名
	 */
	private void copyConfigResource(final Context mcontex, final String strDir, final String strFileName,
									final String strIdName) {

		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			// Unlike copyResource, the source comes only from assets; there is no raw-resource
			// lookup.
			inStream = AssetUtil.openAsset(mcontex, strIdName);
			final File outFile = new File(strDir, strFileName);
			outStream = new FileOutputStream(outFile);

			FileUtils.copy(inStream, outStream);
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(outStream);
			FileUtils.closeQuietly(inStream);
		}
	}
	
	
	
	/**
	 * 将卫星地图的url解析为通用的规范url
	 * 
	 * @param strSat 卫星地图的url
	 * @return 转换后的url, 无法解析时为null
	 */
	private String convertTileUrl(final String strSat) {
		String url = null;
		// Null or blank input yields null.
		if (strSat == null) {
			return url;
		}
		String strMapTemp = strSat.trim();
		if (strMapTemp.length() == 0) {
			return url;
		}

		// 去掉前面的 http://
		strMapTemp = strMapTemp.replace("http://", "");
		// The remaining path must split into exactly six parts. For example,
		// s0/s1/12/s3/s4/345_678.jpg gives level 12 from part 2, and x 345 and y 678 from the last
		// part.
		final String[] strsSplit = strMapTemp.split("/");
		if (strsSplit == null || strsSplit.length != 6) {
			return url;
		}
		// 层级
		final String strLevel = strsSplit[2];
		final String strLast = strsSplit[5];
		// .jpg is removed before splitting on the underscore, so the second piece is the bare y
		// value.
		final String[] strsSplit2 = strLast.replace(".jpg", "").split("_");
		if (strsSplit2 == null || strsSplit2.length == 0) {
			return url;
		}
		// x
		final String strX = strsSplit2[0];
		// y
		final String strY = strsSplit2[1];
		// 编码套路
		url = buildTileUrl(strLevel, strX, strY);

		return url;
	}
	
	/**
	 * 按轮换的镜像序号拼接瓦片url
	 * 
	 * @param strZoom
	 *            缩放级别
	 * @param strTileX
	 *            瓦片x
	 * @param strTileY
	 *            瓦片y
	 * @return 瓦片url
	 */
	private String buildTileUrl(final String strZoom, final String strTileX, final String strTileY) {
		// Integer.parseInt throws NumberFormatException if the level or a coordinate is not a
		// number.
		final int izoom = Integer.parseInt(strZoom);
		final int ix = Integer.parseInt(strTileX);
		final int iy = Integer.parseInt(strTileY);

		// The index advances before use and wraps after 3. Starting from 0, calls use mirrors 1,
		// 2, 3, 0, 1 and so on.
		mirrorIndex++;
		if (mirrorIndex > 3) {
			mirrorIndex = 0;
		}

		// 找到镜像服务器
		int random = mirrorIndex;
		if (random > 3) {
			random = 3;
		}
		// The row index is flipped against the 2^zoom rows of the level: at zoom 12, y 678 becomes
		// 4096 - 1 - 678 = 3417.
		final int iDataZoom = izoom;
		// y轴是相反的
		final int iDataY = (int) Math.pow(2, iDataZoom) - 1 - iy;

		// The mirror number, x, flipped y and zoom are concatenated into the request URL.
		final String strUrl = "http://mt" + random + "" + ix + "" + iDataY + ""
				+ iDataZoom + "&s=Gali";

		return strUrl;
	}
}
