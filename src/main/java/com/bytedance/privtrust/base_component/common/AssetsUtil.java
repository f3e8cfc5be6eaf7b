/*
 * Copies a file or a whole directory tree out of the app's bundled assets to the file system,
 * lists an asset folder, and reads an asset file into a string. The copy recurses. A path with a
 * non-empty asset listing is treated as a directory, and each child is copied under the matching
 * target path. Any other path is opened and streamed as a single file. Errors are printed and
 * swallowed, not thrown.
 */
package com.bytedance.privtrust.base_component.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtil {
    /**
     * @path 如:"/Assets/mutiFiles" 判断是文件还是目录
     * @targetPath 如:(getCacheDir() + "/Assets/mutiFiles")
     */
    public static void copyFileOrDirFromAssets(Context context, String path, String targetPath) {
        try {
            // Asset paths are relative to the assets root, so a leading slash is stripped; for
            // example "/Assets/mutiFiles" becomes "Assets/mutiFiles".
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            String fileNames[] = context.getAssets().list(path);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(targetPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    copyFileOrDirFromAssets(context, path + "/" + fileName, targetPath + "/" + fileName);
                }
            } else {//如果是文件
                // A target that does not already end with the asset path gets that path appended;
                // for example path "a/b.txt" with target "/cache" becomes "/cache/a/b.txt".
                if (!targetPath.endsWith(path)) {
                    targetPath = targetPath + "/" + path;
                }
                File targetFile = new File(targetPath);
                if (targetFile.getParentFile() != null) {
                    targetFile.getParentFile().mkdirs();
                }
                try (InputStream is = context.getAssets().open(path);
                     FileOutputStream fos = new FileOutputStream(targetFile)) {
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String[] getFilesFromAssets(Context context, String folderPath) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(folderPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // files stays null when listing throws, and that null is returned to the caller.
        if (files != null) {
            for (String file: files) {
                Log.v("AssetsDebug", "assets files -- "+file);
            }
        }
        return files;
    }

    public static String getStrFromFile(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        try (InputStream IS = assetManager.open(filePath);
             BufferedReader br = new BufferedReader(new InputStreamReader(IS))) {
            StringBuilder builder = new StringBuilder();
            String line = "";
            // readLine drops line terminators, so lines are joined with nothing between them; two
            // lines "a" and "b" yield "ab".
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty string is returned on failure, the same result as for an empty file.
        return "";
    }

    public static void saveStr2File(Context context, String jsonpath, String photoNums) {

    }
}
