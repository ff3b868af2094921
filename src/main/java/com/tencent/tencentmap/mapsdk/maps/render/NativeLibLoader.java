/*
 * Loads a native library by name with System.loadLibrary; if that throws UnsatisfiedLinkError it
 * falls back to LibraryFileLoader.load and logs that call's result.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;

public class NativeLibLoader {
  static final String[] libraryNames = { "txmapengine" };
  
  public static void loadLibrary(Context context, String libName) {
    try {
      System.loadLibrary(libName);
      Logger.info("loadLibary:" + libName + "  successful");
    } catch (UnsatisfiedLinkError e) {
      boolean result = LibraryFileLoader.load(context, libName);
      Logger.info("loadLibary:" + libName + " result:" + result);
    }
  }
}
