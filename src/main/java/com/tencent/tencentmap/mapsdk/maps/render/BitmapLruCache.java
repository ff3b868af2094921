/*
 * Holds a bounded set of bitmaps keyed by string and drops the least recently used one when a put
 * goes over the size given to the constructor. Every access goes through LruMap, which wraps an
 * access-ordered LinkedHashMap under a single lock.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache {
    private LruMap<String, Bitmap> cache;

    public BitmapLruCache(int size) {
        cache = new LruMap<String, Bitmap>(size);
    }

    public void clear() {
        cache.clear();
    }

    public void put(String tile, Bitmap bitmap) {
        cache.put(tile, bitmap);
    }

    public Bitmap get(String tile) {
        return cache.get(tile);
    }

    static class LruMap<K, V> {
        byte[] lock = new byte[0];
        private LinkedHashMap<K, V> map;
        private int capacity;

        public LruMap(int mapSize) {
            this.capacity = mapSize;
            // Sized so the map does not rehash before eviction: for mapSize 100 this is
            // ceil(133.33) + 1 = 135 buckets at load factor 0.75.
            int hashMapMaxSize = (int) Math.ceil(mapSize / 0.75f) + 1;
            this.map = new LinkedHashMap<K, V>(hashMapMaxSize, 0.75f, true) {

                @Override
                protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    // Checked after each put. With capacity 0, each entry is removed as soon as it
                    // is added. Eviction only drops the map entry; it does not recycle the bitmap.
                    return size() > capacity;
                }

            };
        }

        public V get(K key) {
            // Also locked because a get in an access-ordered map moves the entry to the tail,
            // which changes the map.
            synchronized (lock) {
                return map.get(key);
            }
        }

        public void put(K key, V value) {
            synchronized (lock) {
                map.put(key, value);
            }
        }

        public void clear() {
            synchronized (lock) {
                this.map.clear();
            }
        }
    }
}
