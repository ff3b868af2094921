/*
 * Caches map tile images on external storage. Each 128 by 128 block of tiles at one zoom shares a
 * pair of files: an .idx file of 16384 four-byte big-endian offsets, and a .dat file of appended,
 * length-prefixed image records. writeTile appends the image bytes to the .dat file, then stores
 * the record's start offset in the tile's slot of the .idx file. loadBitmap follows the same path
 * backwards: it reads the slot, then the length, then the bytes, and decodes them. buildFilePaths
 * and getCacheRoot derive both file names, and getInstance returns one shared instance.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * 瓦片地图文件缓存类
 * 
 */
class TileDiskCache {
    /**
     * Appended to the external storage path by getCacheRoot to form the cache root.
     */
    private static String baseDirSuffix = "/TencentMapSDK/WorldMap";// 瓦片数据存储文件夹
    /**
     * Tiles per side of one grid block; it also fixes the index file size at 128 * 128 slots of 4
     * bytes, 65536 bytes.
     */
    private final int gridSize = 128; // grid size

    TileDiskCache() {

    }

    /**
     * 单例模式
     * 
     * @return the instance of the TileDiskCache
     * */
    public static TileDiskCache getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder is only initialized on the first getInstance call, and JVM class initialization makes
     * creating the single instance thread-safe without explicit locking.
     */
    private static class Holder {
        public static final TileDiskCache INSTANCE = new TileDiskCache();
    }

    /**
     * 构建磁盘存储的完整文件路径(idx,dat)
     * 
     * @param data
     *            瓦片数据引用
     * @param boReadOrWrite
     *            boReadOrWrite 根据是读还是写来确定存储路径,以便当为读取时不用创建相应的文件夹
     * @return the intact file path that to be stored
     * */
    private String[] buildFilePaths(TileData data, boolean boReadOrWrite) {
        // Dividing by the grid size picks the block that owns the tile. Example: zoom 9, x 300, y
        // 5 gives col 2 and row 0, directories 0 and 0, and files root/glGrid/9/0/0/9_2_0.idx and
        // .dat.
        int col = data.getTileX() / gridSize;
        int row = data.getTileY() / gridSize;
        // Each directory level groups ten blocks along its axis.
        String id1 = String.valueOf(col / 10);
        String id2 = String.valueOf(row / 10);
        String[] strFileNames = new String[2];
        StringBuilder strBuilder = new StringBuilder();
        String path = getCacheRoot();
        // Without mounted external storage there are no paths; callers treat null as a cache miss
        // or a failed write.
        if (path == null)
            return null;
        strBuilder.append(path);
        strBuilder.append("/");
        strBuilder.append(getLayerName(data));
        strBuilder.append("/");
        strBuilder.append(data.getZoom());
        strBuilder.append("/");
        strBuilder.append(id1);
        strBuilder.append("/");
        strBuilder.append(id2);
        strBuilder.append("/");

        // 文件夹不存在则创建
        if (!boReadOrWrite) {
            File fileDirectory = new File(strBuilder.toString());
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }
        }

        // idx文件后缀
        strBuilder.append(data.getZoom());
        strBuilder.append("_");
        strBuilder.append(col);
        strBuilder.append("_");
        strBuilder.append(row);
        strFileNames[0] = strBuilder.toString() + ".idx";

        // dat文件后缀
        strFileNames[1] = strBuilder.toString() + ".dat";

        return strFileNames;
    }

    /**
     * 获取瓦片数据所在层次名称
     * */
    public String getLayerName(TileData data) {
        return "glGrid";
    }

    /**
     * 将整形转成字节数组
     * */
    private byte[] intToBytes(int i) {
        // Produces the least significant byte first; writers then reverse it, so the bytes on disk
        // are big-endian.
        byte[] bt = new byte[4];
        bt[0] = (byte) (0xff & i);
        bt[1] = (byte) ((0xff00 & i) >> 8);
        bt[2] = (byte) ((0xff0000 & i) >> 16);
        bt[3] = (byte) ((0xff000000 & i) >> 24);
        return bt;
    }

    /**
     * 高低字节交换
     */
    private void reverseByteOrder(byte[] bytInit) {
        // Arrays of any other length are left unchanged, so callers pass four-byte arrays from
        // intToBytes or from a four-byte read.
        if (bytInit == null || bytInit.length != 4) {
            return;
        }
        byte bytTem = 0;
        bytTem = bytInit[0];
        bytInit[0] = bytInit[3];
        bytInit[3] = bytTem;

        bytTem = bytInit[1];
        bytInit[1] = bytInit[2];
        bytInit[2] = bytTem;
    }

    /**
     * 将字节数组转成整形
     * */
    private int bytesToInt(byte[] bytes) {
        // Reads the least significant byte first, the inverse of intToBytes; masking each shifted
        // byte drops sign extension, so four 0xFF bytes give -1.
        int addr = bytes[0] & 0xFF;
        addr |= ((bytes[1] << 8) & 0xFF00);
        addr |= ((bytes[2] << 16) & 0xFF0000);
        addr |= ((bytes[3] << 24) & 0xFF000000);
        return addr;
    }

    /**
     * 获取grid index
     * 
     * @param x
     *            the x of tile index
     * @param y
     *            the y of tile index
     * 
     * */
    private int gridIndex(int x, int y) {
        int ix, iy;
        // The slot is ordered by x, then y, within the block. Example: x 300, y 5 gives ix 44, iy
        // 5, slot 5637, byte offset 22548 in the index file. A negative coordinate gives a
        // negative remainder, which callers reject.
        ix = x % gridSize;
        iy = y % gridSize;
        int iIndex = ix * gridSize + iy;
        return iIndex;
    }

    /**
     * 填充瓦片
     * 
     * @param data
     *            the tile to be filled
     * @return whether the tile was filled from the disk cache
     * 
     * */
    public boolean fillTile(TileSprite data) {
        // Returns true only when a cached bitmap was found and set on the sprite; an exception
        // from setBitmap is swallowed and yields false.
        boolean requiresLoadAgain = false;
        Bitmap bitmap = loadBitmap(new TileData(data.getTileX(), data.getTileY(), data.getZoom()));
        if (bitmap != null) {
            try {
                data.setBitmap(bitmap);
                requiresLoadAgain = true;
            } catch (Exception e) {
            }
        }
        return requiresLoadAgain;
    }

    /**
     * 加载数据瓦片
     * 
     * @param data
     *            瓦片数据引用
     * @return the bitmap
     * */
    public Bitmap loadBitmap(TileData data) {
        String[] strFileNames = buildFilePaths(data, true);
        // Rejects missing paths, an empty index name, or an array whose entries are all null.
        if (strFileNames == null || strFileNames.length != 2 || strFileNames[0].equals("")
                || Arrays.equals(strFileNames, new String[strFileNames.length])) {
            return null;
        }
        File fileIndex = new File(strFileNames[0]);
        if (!fileIndex.exists()) {
            return null;
        }
        // An empty index file has no slots yet, so no tile in that block can be read.
        if (fileIndex.length() == 0) {
            return null;
        }
        int iIndexPosition = gridIndex(data.getTileX(), data.getTileY());
        if (iIndexPosition < 0) {
            return null;
        }
        RandomAccessFile randomIndex = null;
        byte[] bytRead = new byte[4];
        try {
            randomIndex = new RandomAccessFile(fileIndex, "r");
            // Each slot is four bytes, so the slot number times four is its byte offset.
            randomIndex.seek(iIndexPosition * 4);
            // read the four-byte offset
            randomIndex.read(bytRead, 0, 4);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                randomIndex.close();
            } catch (Exception e) {
            }
        }

        // The index stores offsets big-endian; reversing them before bytesToInt restores the value
        // that writeTile wrote.
        reverseByteOrder(bytRead);
        int iIndex = bytesToInt(bytRead);
        // Unused slots were filled with 0xFF bytes, which read back as -1, so a negative offset
        // means the tile was never stored.
        if (iIndex < 0) {
            return null;
        }
        File fileCach = new File(strFileNames[1]);
        if (!fileCach.exists()) {
            return null;
        }
        RandomAccessFile randomCach = null;
        try {
            randomCach = new RandomAccessFile(fileCach, "r");
            randomCach.seek(iIndex);
            // read the four-byte length
            randomCach.read(bytRead, 0, 4);
        } catch (Exception e) {
            try {
                randomCach.close();
            } catch (Exception ex) {
            }
            return null;
        }
        reverseByteOrder(bytRead);
        int iLength = bytesToInt(bytRead);
        long lRemaining = 0;
        try {
            // This is the number of bytes after the four-byte length field. If length() throws,
            // the value stays 0 and the check below rejects the record.
            lRemaining = randomCach.length() - (long) iIndex - 4;
        } catch (IOException e) {
        }
        // Rejects a zero, negative or oversized length. For example, a record at offset 100 in a
        // 1000-byte file can hold at most 896 bytes.
        if (iLength <= 0 || iLength > lRemaining) {
            try {
                randomCach.close();
            } catch (Exception e) {
            }
            return null;
        }
        byte[] btyImg = new byte[iLength];
        Bitmap bitMapObj = null;
        try {
            randomCach.read(btyImg, 0, iLength);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                randomCach.close();
            } catch (Exception ex) {
            }
        }
        try {
            // A decode failure leaves null, which is both stored on data and returned.
            bitMapObj = BitmapFactory.decodeByteArray(btyImg, 0, btyImg.length);
        } catch (Exception e) {
        }

        data.setBitmap(bitMapObj);
        return bitMapObj;

    }

    /**
     * 根据指定图片缓存 。
     * 
     * @param tile
     *            the tile whose position is used as the cache key
     * @param bitmap
     *            the bitmap to be stored
     * @return 结果 true/false
     * 
     * */
    public boolean saveTile(TileSprite tile, Bitmap bitmap) {
        // Encodes the bitmap as PNG and stores it under the sprite's x, y and zoom.
        byte[] btyImage = BitmapUtils.compress(bitmap, Bitmap.CompressFormat.PNG);
        return writeTile(btyImage, new TileData(tile.getTileX(), tile.getTileY(), tile.getZoom()));
    }

    /**
     * 根据传入byte[] 图片byte数组缓存
     * 
     * @param data
     *            byte图片数据
     * @param index
     *            瓦片缩放级别、居中点、大小、源引用等
     * @return 结果 true/false
     */
    public synchronized boolean writeTile(byte[] data, TileData index) {
        // The method is synchronized on the shared instance, so two writers cannot interleave
        // their appends and index updates.
        if (data == null) {
            return false;
        }
        int iLength = data.length;
        if (iLength <= 0) {
            return false;
        }
        String[] strFileNames = buildFilePaths(index, false);
        if (strFileNames == null || strFileNames.length != 2 || strFileNames[0].equals("")
                || Arrays.equals(strFileNames, new String[strFileNames.length])) {
            return false;
        }

        File fileCach = new File(strFileNames[1]);
        if (!fileCach.exists()) {
            boolean boCreateFile = false;
            try {
                boCreateFile = fileCach.createNewFile();
            } catch (Exception e) {

            }
            if (!boCreateFile) {
                return false;
            }
        }

        RandomAccessFile randomData = null;
        try {
            // The "rws" mode makes each write reach storage synchronously, both content and
            // metadata.
            randomData = new RandomAccessFile(fileCach, "rws");
        } catch (Exception e) {

        }

        if (randomData == null) {
            return false;
        }
        byte[] bytLength = intToBytes(iLength);
        reverseByteOrder(bytLength);
        // The file length before appending is where the new record begins; this offset is what the
        // index slot receives.
        long lCachLength = 0;
        try {
            lCachLength = randomData.length();
            // Records are only appended, never overwritten. Storing the same tile again adds a new
            // record and repoints the slot, leaving the old bytes in the file.
            randomData.seek(lCachLength);
            randomData.write(bytLength);
            randomData.write(data);
            randomData.close();
        } catch (Exception e) {

        }

        // The index is updated after the data is written, so the slot points at a record that is
        // already present.
        File fileIndex = new File(strFileNames[0]);
        if (!fileIndex.exists()) {
            boolean boCreateIndexFile = false;
            try {
                boCreateIndexFile = fileIndex.createNewFile();
            } catch (Exception e) {
            }
            if (!boCreateIndexFile) {
                return false;
            }
        }
        RandomAccessFile randomIndex = null;
        try {
            randomIndex = new RandomAccessFile(fileIndex, "rws");
        } catch (Exception e) {

        }
        if (randomIndex == null) {
            return false;
        }
        long iIndexLength = 0;
        try {
            iIndexLength = randomIndex.length();
        } catch (Exception e) {

        }
        // A new index file gets all 16384 slots set to 0xFF bytes, which loadBitmap reads as -1,
        // meaning empty.
        if (iIndexLength == 0) {
            byte[] bytInitIndex = new byte[gridSize * gridSize * 4];
            Arrays.fill(bytInitIndex, (byte) -1);
            try {
                randomIndex.write(bytInitIndex);
            } catch (Exception e) {

            }
        }

        int iIndexPosition = gridIndex(index.getTileX(), index.getTileY());
        if (iIndexPosition < 0) {
            try {
                randomIndex.close();
            } catch (Exception e) {
            }
            return false;
        }
        long l = iIndexPosition * 4;
        try {
            randomIndex.seek(l);
        } catch (Exception e) {
        }
        // The offset is narrowed to an int to fit the four-byte slot; loadBitmap reads it back
        // through reverseByteOrder and bytesToInt.
        byte[] bytIndexLength = intToBytes((int) lCachLength);
        reverseByteOrder(bytIndexLength);
        try {
            randomIndex.write(bytIndexLength);
            randomIndex.close();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 清除SD卡中MapSdk瓦片缓存
     * 
     * @return the value
     */
    public boolean clearCache() {
        // Removes everything under the cache root but keeps the root directory itself. Returns
        // false if there is no storage, the root is not a directory, or a delete fails.
        String path = getCacheRoot();
        boolean success = false;
        if (path != null) {
            try {
                File sdkDir = new File(path);
                if (sdkDir.isDirectory()) {
                    success = deleteRecursively(sdkDir);
                }
            } catch (Exception ex) {

            }
        }
        return success;
    }

    /**
     * 清除目录
     */
    private boolean deleteRecursively(File dir) {
        // Deletes entries depth-first, emptying each subdirectory before deleting it, and stops at
        // the first entry that cannot be deleted. The directory passed in is kept. An empty
        // directory returns true.
        boolean success = false;
        if (dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                }
                success = f.delete();
                if (success == false) {
                    return false;
                }
            }
            success = true;
        }
        return success;
    }

    /**
     * 获取缓存瓦片根目录
     * 
     * @return 获得缓存瓦片根目录
     * */
    public static String getCacheRoot() {
        // Only the MEDIA_MOUNTED state counts as usable; any other state yields null.
        String sdStatus = Environment.getExternalStorageState();
        boolean sdCardExist = sdStatus.equals(Environment.MEDIA_MOUNTED) ? true : false;
        // 找不到SDCARD时返回null
        String fileDir = null;
        if (sdCardExist) {
            try {
                fileDir = Environment.getExternalStorageDirectory().getPath();
                fileDir = fileDir + baseDirSuffix;
                File dir = new File(fileDir);
                // Creates the root on demand, so even the read path can create this folder.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Exception ex) {
                fileDir = null;
            }
        }
        return fileDir;
    }
}
