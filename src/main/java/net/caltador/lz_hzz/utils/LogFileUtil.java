/*
 * Static helpers for local files. One deletes a regular file at a path. One copies a file through
 * an 8 KB buffer and reports success as a boolean. One opens a single local image in the app's
 * image screen by packing its path into a JSON list extra and a current-image extra.
 */
package net.caltador.lz_hzz.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.caltador.lz_hzz.activity.patrol.CommonImageActivity;

/**
 * 本地文件操作
 */
public class LogFileUtil {

    /**
     * 删除文件，路径为空或文件不存在时不做任何事
     */
    public static void delFile(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        // isFile is false for directories and missing paths, so those are left alone.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 复制文件到destPath，成功返回true
     */
    public static boolean FileCopy(File src, String destPath) {
        // Try-with-resources closes both streams even when a read or write throws. A missing
        // source or an unwritable destination ends in the catch and returns false.
        // FileOutputStream creates or truncates destPath.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 only at end of file. Writing just len bytes keeps a short last block
            // from copying stale buffer contents.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 放大显示本地图片：用应用自己的看图界面打开，json为{"urls":[{"url":路径}]}，curimg为该路径
     */
    public static void showLocalPhoto(Activity activity, File file) {
        JsonObject item = new JsonObject();
        item.addProperty("url", file.getPath());
        JsonArray urls = new JsonArray();
        urls.add(item);
        JsonObject json = new JsonObject();
        json.add("urls", urls);

        Intent intent = new Intent(activity, CommonImageActivity.class);
        intent.putExtra("json", json.toString());
        // curimg repeats the one listed path, which names the image to show first.
        intent.putExtra("curimg", file.getPath());
        activity.startActivity(intent);
    }
}
