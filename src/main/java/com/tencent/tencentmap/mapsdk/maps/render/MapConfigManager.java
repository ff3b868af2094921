/*
 * Keeps map configuration and three POI icon resources up to date through one shared instance per
 * process. The constructor reads an enable switch and a file-name suffix from the app's assets.
 * checkAndUpdate loads the stored versions and last check time, and once at least a day has passed
 * it starts a background thread. For each resource that thread asks the server whether an update
 * exists, downloads it if so, verifies its MD5, writes it to the config folder and stores the new
 * version. The check time is saved only when all four resources succeed, so a failed run leaves
 * the check due again.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 地图配置更新类，目前包括地图底图配置和POI图标
 *
 */
public class MapConfigManager {
    private Context context;

    /**
     * Created on first getInstance and kept for the life of the process.
     */
    private static MapConfigManager instance;

    /**
     * Static and changed by the constructor, so the suffix is appended once, when the single
     * instance is created.
     */
    private static String configFileName = "mapcfg";//配置文件名称，默认是mapcfg，有特殊流程在原有文件名后面加下划线字符

    private static boolean configEnabled = true;//地图配置更新开关，配置项为false时关闭

    private long lastCheckTime = 0;//上次检查时间

    private int mapConfigVersion = -1;//地图配置版本号

    private int poiIconVersion = -1;//poi_icon资源文件版本号

    private int poiIconNavVersion = -1; //poi_icon_nav资源文件版本号

    private int poiIconSatVersion = -1; //poi_icon_sat资源文件版本号

    /**
     * Double-checked locking creates one instance; it keeps the application context, so the
     * Context passed in is not held.
     */
    public static MapConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MapConfigManager.class) {
                if (instance == null) {
                    instance = new MapConfigManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private MapConfigManager(Context context) {

        this.context = context.getApplicationContext();

        String sv = AssetUtil.getValue(this.context, AssetUtil.KEY_CONFIG_ENABLED);

        // Only the value "false", in any case, turns updating off; a missing or other value keeps
        // it on.
        if (!TextUtils.isEmpty(sv) && "false".equalsIgnoreCase(sv)) {
            configEnabled = false;
        }

        sv = AssetUtil.getValue(this.context, AssetUtil.KEY_CONFIG_SUFFIX);

        if (!TextUtils.isEmpty(sv)) {
            // Example: suffix "x" makes the requested name "mapcfg_x".
            configFileName = configFileName + "_" + sv;
        }
    }

    /**
     * 检查并更新
     * @return true 配置更新开关已开启
     */
    public boolean checkAndUpdate() {
        // When updating is off no storage or network access happens.
        if (!configEnabled) {
            return false;
        }

        boolean isFirstTime = false;

        // A zero lastCheckTime marks the first call in this instance, which loads the persisted
        // versions and check time from MapStorage.
        if (lastCheckTime == 0) {
            MapStorage storage = MapStorage.getInstance(context);
            lastCheckTime = storage.getMapConfigLastCheckTime();
            mapConfigVersion = storage.getMapConfigVersion();
            poiIconVersion = storage.getMapPoiIcon();
            poiIconNavVersion = storage.getMapPoiIconNavi();
            poiIconSatVersion = storage.getMapPoiIconSat();
            isFirstTime = true;
        }

        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day since the last fully successful check.
        if (System.currentTimeMillis() - lastCheckTime >= 24 * 60 * 60 * 1000) {
            // The update thread is started only by the call that loaded the stored state.
            if (isFirstTime) {

                new Thread() {
                    public void run() {

                        MapStorage storage = MapStorage.getInstance(context);

                        String configDirPath = storage.getConfigPath();

                        if (!FileUtils.makeDirs(configDirPath)) {
                            Logger.error("Unable to create folder:" + configDirPath);
                        } else {
                            boolean success = true;//整个更新流程是否成功，如果中间某一步不成功则为false

                            // Each resource takes two steps: a request without content to ask
                            // whether the server has a newer version, and a second request with
                            // content when updateFlag is 1.
                            ConfCheckRequest req = buildConfRequest(mapConfigVersion, false, configFileName);

                            ConfCheckResult res = requestConfResult(req);

                            if (res != null) {
                                if (res.updateFlag == 1) {
                                    req = buildConfRequest(mapConfigVersion, true, configFileName);

                                    res = requestConfResult(req);

                                    int version = saveConfFile(res, configDirPath + "mapconfig.dat");

                                    // The map config accepts version 0 or higher, while the icon
                                    // resources require a version above 0.
                                    if (version >= 0) {
                                        mapConfigVersion = version;
                                        storage.setMapConfigVersion(version);
                                    } else {
                                        success = false;
                                    }
                                }
                            } else {
                                success = false;
                            }

                            req = buildConfRequest(poiIconVersion, false, "poi_icon");

                            res = requestConfResult(req);

                            if (res != null) {
                                if (res.updateFlag == 1) {
                                    req = buildConfRequest(poiIconVersion, true, "poi_icon");

                                    res = requestConfResult(req);

                                    int version = saveConfFile(res, configDirPath + ResourceNameUtils.resolveName("poi_icon.png"));

                                    if (version > 0) {
                                        poiIconVersion = version;
                                        storage.setMapPoiIcon(version);
                                    } else {
                                        success = false;
                                    }
                                }
                            } else {
                                success = false;
                            }

                            req = buildConfRequest(poiIconNavVersion, false, "poi_icon_nav");

                            res = requestConfResult(req);

                            if (res != null) {
                                if (res.updateFlag == 1) {
                                    req = buildConfRequest(poiIconNavVersion, true, "poi_icon_nav");

                                    res = requestConfResult(req);

                                    int version = saveConfFile(res, configDirPath + ResourceNameUtils.resolveName("poi_icon_navi.png"));

                                    if (version > 0) {
                                        poiIconNavVersion = version;
                                        storage.setMapPoiIconNavi(version);
                                    } else {
                                        success = false;
                                    }
                                }
                            } else {
                                success = false;
                            }

                            req = buildConfRequest(poiIconSatVersion, false, "poi_icon_sat");

                            res = requestConfResult(req);

                            if (res != null) {
                                if (res.updateFlag == 1) {
                                    req = buildConfRequest(poiIconSatVersion, true, "poi_icon_sat");

                                    res = requestConfResult(req);

                                    int version = saveConfFile(res, configDirPath + ResourceNameUtils.resolveName("poi_icon_sat.png"));

                                    if (version > 0) {
                                        poiIconSatVersion = version;
                                        storage.setMapPoiIconSat(version);
                                    } else {
                                        success = false;
                                    }
                                }
                            } else {
                                success = false;
                            }

                            // Any failed step leaves lastCheckTime unchanged in memory and in
                            // storage.
                            if (success) {
                                lastCheckTime = System.currentTimeMillis();
                                storage.setMapConfigLastCheckTime(lastCheckTime);
                            }
                        }
                    }
                }.start();
            }
        }

        return configEnabled;
    }


    /**
     * Builds a request with a single item naming the resource and the version the client has;
     * withContent 1 asks for the file body.
     */
    private ConfCheckRequest buildConfRequest(int version, boolean wantContent, String sname) {
        ConfCheckRequest request = new ConfCheckRequest();

        ConfItem ciq = new ConfItem();
        ciq.withContent = wantContent ? 1 : 0;
        ciq.version = version;
        ciq.name = sname;

        ArrayList<ConfItem> list = new ArrayList<ConfItem>();

        list.add(ciq);

        request.setItems(list);

        return request;
    }

    /**
     * Posts the encoded request, decodes the packet reply and returns its first result; returns
     * null when there is no reply, no result or any exception.
     */
    private ConfCheckResult requestConfResult(ConfCheckRequest req) {
        ConfCheckResult res = null;
        try {
            HttpResponse2 ret = HttpClient2.post("http://config.geokit.example", "androidsdk", PacketCodec.encode(req, 8,
                    "CMD_ConfCheck").toBytes("UTF-8"), null);

            if (ret != null && ret.data != null) {
                byte[] data = ret.data;

                PacketResponse response = PacketCodec.decode(data);

                JceInputStream jis = new JceInputStream(response.getBody());

                jis.setServerEncoding("utf-8");

                ConfCheckResponse scresp = new ConfCheckResponse();

                scresp.readFrom(jis);

                if (scresp.results != null && scresp.results.size() > 0) {
                    res = scresp.results.get(0);
                }
            }
        } catch (Exception e) {
            Logger.error("getConfInfoRsp get exception:" + e.getMessage());
        }

        return res;
    }

    /**
     * Returns the new version only when the result has updateFlag 1 and content whose MD5 matches
     * res.md5 after optional decompression; otherwise it writes nothing and returns -1.
     */
    private int saveConfFile(ConfCheckResult res, String path) {
        int version = -1;

        if (res != null && res.updateFlag == 1) {
            byte[] data = res.content;
            if (res.compressFlag == 1) {
                data = DataCodec.decode(data);
            }

            if (data != null) {
                String md5 = Md5Utils.toMd5(data);

                // A checksum mismatch writes nothing, so a corrupt download never replaces the
                // current file.
                if (TextUtils.equals(res.md5, md5)) {

                    FileUtils.writeFile(data, path, false);

                    version = res.version;
                }
            } else {
                Logger.error("error update config file");
            }
        }

        return version;
    }
}
