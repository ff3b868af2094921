/*
 * Decides whether a longitude/latitude point lies inside a fixed polygon and keeps the answer in
 * shared static state. updateOverseasFlag projects degrees to spherical Mercator coordinates, runs
 * the even-odd ray-casting test in isInChinaPolygon, and stores the negated result in overseas.
 * isOverseasMode then combines that flag with isChineseLocale. The flag holds only the last point
 * tested, so updateOverseasFlag must run before isOverseasMode can reflect a given point.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.Locale;

public class ChinaBoundsChecker {
	/**
	 * Polygon vertex x values, paired by index with CHINA_LAT, in the same projected units that
	 * updateOverseasFlag produces; the last vertex joins back to the first.
	 */
	private static double[] CHINA_LNG = new double[] { 13844805.07,
			14127556.57, 14266705.94, 14255573.99, 14439251.15, 14461515.05,
			14538325.5, 14517174.79, 14617362.33, 14577287.32, 14678588.05,
			14818850.61, 14999188.19, 14581740.1, 14546117.86, 14196574.66,
			14037387.79, 13734598.77, 13454073.66, 13361678.48, 13445168.1,
			13270396.5, 13121228.38, 12992097.77, 12867419.94, 13065568.63,
			13195812.44, 13347206.94, 13071134.61, 12650346.93, 12465556.58,
			12403217.66, 12463330.19, 12294124.56, 11963505.67,
			11689659.73, 11225457.45, 10728972.52, 10622105.81, 10118941.71,
			10132300.05, 10026546.53, 9868472.86, 9778304.07, 9723757.52,
			9546759.53, 9521156.05, 9243970.51, 9163820.48, 9190537.16,
			8891087.73, 8963445.4, 8996841.24, 8947860.67, 8931162.75,
			8691825.84, 8557129.26, 8499243.12, 8333377.08, 8199793.69,
			8217604.81, 8333377.08, 8340056.25, 8301094.43, 8328924.3,
			8444696.57, 8479205.61, 8662882.77, 8691825.84, 8853239.1,
			8727448.08, 8768636.29, 9020218.34, 9139330.19, 9574589.4,
			9811699.92, 9888510.37, 9898529.12, 9973113.18, 10071074.33,
			10203544.52, 10301505.68, 10536389.8, 10618766.23, 10695576.67,
			10755689.2, 10731198.91, 10836952.43, 10888159.39, 10987233.74,
			10996139.3, 10988346.93, 10859216.33, 10858103.13, 11008384.44,
			11012837.22, 11084081.7, 11038440.71, 11127496.3, 11155326.17,
			11259966.49, 11331210.97, 11306720.68, 11370172.79,
			11408021.41, 11572774.26, 11727508.35, 11753111.84,
			11878902.86, 11876676.47, 12021391.81, 11965736.07,
			12217145.91, 12296090.91, 12803773.8, 13265300.62,
			13189998.22, 13311449.9, 13566503.22, 13663672.56, 13658815.36,
			14171348.66, 14181063.74, 13840992.82 };

	/**
	 * Vertex y values; isInChinaPolygon loops over this array's length and reads CHINA_LNG at the
	 * same index, so both arrays must keep equal length.
	 */
	private static double[] CHINA_LAT = new double[] { 4879029.47, 5131067.33,
			5068554.19, 5160979.44, 5227118.89, 5313494.07, 5224102.52,
			5269449.64, 5371523.48, 5596367.83, 5676791.15, 5642010.6,
			6151891.34, 6055435.96, 6251139.62, 6409986.66, 6938727.22,
			7081641.68, 7034959.22, 6940566.95, 6820039.35, 6449740.21,
			6363559.57, 6416886.72, 6093555.99, 6048823.57, 6105191.35,
			5889997.45, 5873786.82, 5582249.59, 5635701.29, 5524437.62,
			5417593.63, 5278545.33, 5231645.25, 5098271.64, 5263390.73,
			5270964.98, 5510430.58, 5660965.11, 5877026.55, 6088574.22,
			6136852.83, 6303756.22, 6290146.33, 6171983.93, 5951873.1,
			5976419.03, 5711707.16, 5642010.6, 5605792.25, 5579115.19,
			5336357.27, 5316539.27, 5190985.71, 5018243.45, 5013816.77,
			4916934.44, 4941797.51, 4786336.73, 4665960.39, 4646035.47,
			4472612.7, 4443289.23, 4441894.9, 4391820.54, 4275881.83,
			4232038.46, 4225203.75, 3862167.46, 3835725.19, 3673074.32,
			3529283.97, 3547328.97, 3233852.94, 3232593.63, 3250234.62,
			3163508.72, 3266636.08, 3257802.06, 3218748.84, 3231334.43,
			3417715.06, 3380738.12, 3435603.59, 3348944.79, 3293172.88,
			3276739.18, 3291908.03, 3191101.13, 3078566.05, 2981751.65,
			2843843.11, 2746098.55, 2772916.96, 2655012.15, 2624764.26,
			2530746.01, 2517529.39, 2443225.97, 2459976.23, 2408579.94,
			2536756.98, 2559618.26, 2604227.62, 2571663.05, 2671975.64,
			2639276.24, 2615096.76, 2515127.47, 2456385.53, 2190993.91,
			1651734.85, 641232.91, 675238.78, 1369958.36, 2484912.16,
			2764257.88, 2980446.23, 2901500.11, 2730247.87, 2807982.04,
			3706743.86, 3871921.89 };

	/**
	 * Result of the last updateOverseasFlag call; it stays false until that method runs, so
	 * isOverseasMode starts out false.
	 */
	static boolean overseas = false;
	/**
	 * Set once from the default locale's country at class load; setChineseLocale can override it
	 * later.
	 */
	static boolean isChineseLocale = "CN".equals(Locale.getDefault()
			.getCountry());

	/**
	 * Is point in a ploygon
	 * 
	 * @param x
	 *            x component of the point
	 * @param y
	 *            y component of the point
	 * @return true if the point is inside the polygon; otherwise, false.
	 */
	public static boolean isInChinaPolygon(double x, double y) {
		// j starts at the last vertex, so the first edge tested closes the polygon from the last
		// vertex back to vertex 0.
		int j = CHINA_LAT.length - 1;
		boolean oddNodes = false;
		for (int i = 0; i < CHINA_LAT.length; i++) {
			// An edge counts when exactly one endpoint has a y of at least y. This half-open test
			// counts a vertex lying on the ray only once, and it guarantees the two y values
			// differ, so the division below is never by zero. The second clause skips edges lying
			// wholly to the right of x.
			if (((CHINA_LAT[i] < y && CHINA_LAT[j] >= y) || (CHINA_LAT[j] < y && CHINA_LAT[i] >= y))
					&& (CHINA_LNG[i] <= x || CHINA_LNG[j] <= x)) {
				// Toggles on each edge whose crossing with the horizontal line through y lies left
				// of x; an odd number of crossings means the point is inside.
				oddNodes ^= (CHINA_LNG[i] + (y - CHINA_LAT[i])
						/ (CHINA_LAT[j] - CHINA_LAT[i])
						* (CHINA_LNG[j] - CHINA_LNG[i]) < x);
			}
			j = i;
		}

		return oddNodes;
	}

	/**
	 * Check if the point is in China
	 * 
	 * @param longtitude
	 *            longtitude of the GeoPoint, in degrees
	 * @param latitude
	 *            latitude of the GeoPoint, in degrees
	 */
	public static void updateOverseasFlag(double longtitude, double latitude) {
		// Scales degrees linearly so that 180 maps to 20037508.34; for example, longitude 90 gives
		// 10018754.17.
		double x = longtitude * 20037508.34 / 180.0;
		// Mercator latitude in degrees: latitude 0 gives log(tan(π/4)) = 0, and the value grows
		// without bound toward ±90.
		double y = Math.log(Math.tan((90.0 + latitude) * Math.PI / 360.0))
				/ (Math.PI / 180.0);
		y = y * 20037508.34 / 180.0;
		overseas = !isInChinaPolygon(x, y);
	}

	public static void setChineseLocale(boolean is_chinese) {
		isChineseLocale = is_chinese;
	}

	public static boolean isOverseasMode() {
		// Overseas mode needs both a non-Chinese locale and a last-checked point outside the
		// polygon.
		return !isChineseLocale && overseas;
	}

}
