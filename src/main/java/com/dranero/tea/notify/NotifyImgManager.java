/*
 * Fetches a list of image URLs from the server, downloads them one at a time with Glide, and
 * copies each into cacheDir/notifyCache. It stores the copied paths as a JSON list in MMKV under
 * "notify_imgs". getNotifyImgs resets everything, then starts the chain at index 0 on a new
 * thread. saveImgToLocal and saveToCache then call each other, one index per round, until the last
 * URL writes the JSON. getLocalPathList reads that value back and returns null while a download
 * round is still running.
 */
package com.dranero.tea.notify;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dranero.tea.GameApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jixiang.module_base.retrofit.RetrofitRequest;
import com.jixiang.module_base.retrofit.Subscriber;
import com.jixiang.module_base.utils.FileUtils;
import com.jixiang.module_base.utils.PLog;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Single shared instance, so urlList and pathStrList persist between the request callback and the
 * download chain.
 */
public class NotifyImgManager {
    /**
     * URLs from the latest response; download positions index into this list.
     */
    private final List<String> urlList = new ArrayList<>();
    /**
     * Paths of copies that succeeded, in download order. Failed URLs add nothing, so this can be
     * shorter than urlList.
     */
    private final List<String> pathStrList = new ArrayList<>();
    /**
     * Directory holding the copied images; it is deleted and recreated on each refresh.
     */
    private final File notifyCacheFile = new File(GameApplication.getApplication().getCacheDir(), "notifyCache");
    private static NotifyImgManager instance;

    private NotifyImgManager() {
    }

    /**
     * Lazily creates the instance, with a second null check inside the lock so two racing callers
     * build only one.
     */
    public static NotifyImgManager getInstance() {
        if (instance == null) {
            synchronized (NotifyImgManager.class) {
                if (instance == null) {
                    instance = new NotifyImgManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the previous image set with the server's current list and starts downloading it in
     * the background.
     */
    public void getNotifyImgs(final Context context) {
        RetrofitRequest.INSTANCE.sendGetRequest("/retention/notice/board/img", new HashMap<>(), new Subscriber<List<String>>() {
            @Override
            public void onResult(@Nullable List<String> data) {
                urlList.clear();
                if (data != null) urlList.addAll(data);
                pathStrList.clear();
                // Removing the old directory drops files from the previous round before new copies
                // are written.
                if (notifyCacheFile.exists()) FileUtils.deleteFile(notifyCacheFile);
                // Blanking the stored value makes getLocalPathList return null until the new round
                // finishes.
                MMKV.defaultMMKV().encode("notify_imgs", "");
                // With no or an empty list the stored value stays "", so getLocalPathList returns null.
                if (urlList.isEmpty()) return;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveImgToLocal(context, 0);
                    }
                }).start();
            }
        });
    }

    /**
     * Downloads urlList[position] into Glide's own cache. preload starts the request without a
     * view, and the listener hands the resulting File (or a failure) to saveToCache.
     */
    private void saveImgToLocal(final Context context, final int position) {
        String url = urlList.get(position);
        PLog.pi("下载url: " + url);
        Glide.with(context)
                .downloadOnly()
                .load(url)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // A failure passes "", so nothing is copied but the chain still moves to
                        // the next URL; one bad URL does not stop the rest.
                        saveToCache(context, "", position);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        String absolutePath = resource.getAbsolutePath();
                        saveToCache(context, absolutePath, position);
                        // Returning false leaves Glide's normal result handling in place.
                        return false;
                    }
                })
                .preload();
    }

    /**
     * Copies one downloaded file into notifyCacheFile, then either persists the list (last
     * position) or starts the next download.
     */
    private void saveToCache(final Context context, String file, final int position) {
        if (!TextUtils.isEmpty(file)) {
            if (!notifyCacheFile.exists()) notifyCacheFile.mkdir();
            String cacheParent = notifyCacheFile.getAbsolutePath();
            // The name comes from the current time in milliseconds, so each copy gets a fresh
            // name.
            File cacheFile = new File(cacheParent, "content_" + System.currentTimeMillis() + ".png");
            if (FileUtils.copyFile(file, cacheFile.getAbsolutePath())) {
                pathStrList.add(cacheFile.getAbsolutePath());
            }
            PLog.pi("本地地址: " + cacheFile.getAbsolutePath());
        }
        // With 3 URLs, positions 0 and 1 each start the next download, and position 2 writes the
        // JSON. If URL 1 failed, the stored list holds 2 paths.
        if (position == urlList.size() - 1) {
            Gson gson = new Gson();
            String listStr = gson.toJson(pathStrList);
            MMKV.defaultMMKV().encode("notify_imgs", listStr);
        } else {
            saveImgToLocal(context, position + 1);
        }
    }

    /**
     * Returns null when the key is missing or "", otherwise the stored path list. The TypeToken
     * keeps the List<String> element type for Gson.
     */
    public List<String> getLocalPathList() {
        String listStr = MMKV.defaultMMKV().decodeString("notify_imgs");
        if (TextUtils.isEmpty(listStr)) return null;
        Type type = new TypeToken<List<String>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(listStr, type);
    }
}
