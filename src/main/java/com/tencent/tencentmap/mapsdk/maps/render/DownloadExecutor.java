package com.tencent.tencentmap.mapsdk.maps.render;

/**
 *  下载执行器的接口
 *
 */
public interface DownloadExecutor {

    /**
     *
     * @param url 下载地址
     * @return 下载到的数据
     */
    public byte[] download(String url);
}
