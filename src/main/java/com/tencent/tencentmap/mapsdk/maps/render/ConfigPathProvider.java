package com.tencent.tencentmap.mapsdk.maps.render;

/*
 * 配置路径供应器
 */
public interface ConfigPathProvider {
    /**
     * 获取rttcfg.dat的路径.
     */
    String getRttConfigPath();

    /**
     * 获取streetcfg.dat的路径.
     */
    String getStreetConfigPath();

    /**
     * 获取mapconfig.dat的路径.
     */
    String getMapConfigPath();

}
