package com.lanvaza.android.publisher;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A static file cache in the app cache directory under "tpsnse", capped at 10485760 bytes (10 *
 * 1024 * 1024).
 */
public class LanvaZaAdsCacheManager {
  private static final long MAX_SIZE = 10485760;
  private LanvaZaAdsCacheManager () {
  }
    
  private static File getCacheDir(Context context) {
    File preloadedDir = new File(context.getCacheDir() + File.separator + "tpsnse");
    if(!preloadedDir.exists()) {
      preloadedDir.mkdirs();
    }
    return preloadedDir;
  }
  
  /**
   * If the new data would push the cached size over the cap, the whole directory is emptied
   * first. A single item larger than the cap is still written.
   */
  public static void cacheData(Context context, byte[] data, String filename) throws IOException {
    File file = new File(getCacheDir(context), filename);
    long cacheSize = getDirSize(getCacheDir(context));
    if(cacheSize + data.length > MAX_SIZE) {
      clearCache(context);
    }

    FileOutputStream os = new FileOutputStream(file);
    try {
      os.write(data);
    } finally {
      // Runs even when the write throws.
      os.flush();
      os.close();
    }
}
  
  /**
   * Returns false for a null filename.
   */
  public static boolean checkFileExist(Context context, String filename){
    boolean value = false;
    if(filename == null){
      value = false;
    }
    else {
      File file = new File(getCacheDir(context), filename);
      value = file.exists();
    }
    return value;
  }
    
  /**
   * Returns null when the file is absent.
   */
  public static File retrieveData(Context context, String filename) {
    File cacheDir = getCacheDir(context);
    File file = new File(cacheDir, filename);
    if (!file.exists()) {
        LanvaZaAdsUtils.printDebugLog("preloaded :" + filename + " does not exist");
        file = null;
    }
    return file;
  }
    
  static void clearCache(Context context) {
    File[] cache = getCacheDir(context).listFiles();
      for (int i = 0; i < cache.length; i++) {
        cache[i].delete();
      }
  }

  // Measured on disk, so files cached by an earlier process or written over count once
  private static long getDirSize(File dir) {
    long size = 0;
    for (File file : dir.listFiles()) {
      size += file.length();
    }
    return size;
  }
}
