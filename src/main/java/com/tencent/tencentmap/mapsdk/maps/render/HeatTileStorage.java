/*
 * Caches rendered heat tiles as PNG files in a per-package folder under external storage, each
 * file named by the tile's toString. The overlay calls loadTile before rendering a tile and
 * saveTile after, and clearCache deletes the whole folder when new data arrives.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

class HeatTileStorage {
    private static String heatMapDirPath = "/GeoKit/HeatMap";

    private String packageName;

    public HeatTileStorage(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Creates the per-package folder on first use; if getHeatMapDir returns null the failure ends
     * up in the callers' catch blocks.
     */
    private String tilePath(TileSprite tile) {
        File f = new File(getHeatMapDir() + File.separator + packageName);

        if (!f.isDirectory()) {
            f.mkdirs();
        }

        return f.getPath() + File.separator + tile.toString();
    }

    /**
     * 尝试从外存载入一张瓦片图
     *
     */
    public boolean loadTile(TileSprite tile){

        boolean result = false;

        try {

            String path = tilePath(tile);

            File f = new File(path);

            // A missing file returns false so the caller renders the tile; any exception also
            // gives false.
            if (f.exists() == true) {

                Bitmap bitmap = BitmapFactory.decodeFile(path);

                tile.setBitmap(bitmap);

                result = true;
            }

        } catch (Exception e) {
        }

        return result;

    }

    /**
     * 尝试将一张瓦片图保存到外存
     *
     */
    public boolean saveTile(TileSprite tile, Bitmap bitmap){

        boolean result;

        try {

            String path = tilePath(tile);

            FileOutputStream fos = new FileOutputStream(path);

            // PNG is lossless, so a reloaded tile keeps the same pixels, including the transparent
            // ones.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();

            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;

    }

    public static String getSdCardRoot()
    {
        String root = null;

        // Returns null when external storage is not mounted, and also when creating the folder
        // throws.
        boolean sdCardIsMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardIsMounted)
        {
            try
            {
                File sdcardDir = Environment.getExternalStorageDirectory();

                root = sdcardDir.getPath();

                File path = new File(root + heatMapDirPath);

                if (!path.exists()) {
                    path.mkdirs();
                }
            }
            catch (Exception e)
            {
                root = null;
            }
        }

        return root;
    }

    public static String getHeatMapDir() {
        String path = getSdCardRoot();

        if (path == null) {
            return null;
        }

        return path + heatMapDirPath;
    }

    //移除缓存的方法
    public synchronized boolean clearCache()
    {
        boolean result = false;

        String cachePath = Environment.getExternalStorageDirectory().getPath()
                + heatMapDirPath + "/" + packageName;

        try
        {
            File dir = new File(cachePath);

            if (dir.isDirectory())
            {
                boolean suc = deleteRecursively(dir);

                if (suc)
                {
                    result = true;
                }
            }
        }
        catch (Exception e)
        {
        }

        return result;
    }

    /**
     * Deletes children depth-first and stops at the first child that cannot be deleted; the folder
     * itself stays, and an empty folder returns true.
     */
    private static boolean deleteRecursively(File f)
    {
        boolean deleteNow = false;

        if (f.isDirectory())
        {
            deleteNow = true;

            File[] children = f.listFiles();

            for (File child: children)
            {
                if (child.isDirectory())
                {
                    deleteRecursively(child);
                }

                deleteNow = child.delete();

                if (!deleteNow)
                {
                    break;
                }
            }
        }

        return deleteNow;
    }
}
