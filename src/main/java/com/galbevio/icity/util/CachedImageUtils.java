/*
 * Keeps a disk cache of downloaded images under the app cache's images folder, one file per URL,
 * named by the URL's MD5 hex plus a short extension. saveImageFile returns a cached file, or
 * downloads into a .part file and renames it into place, so a partly written download is never
 * under the cache name. removeImageCache deletes a single entry, and checkImageCache deletes
 * entries older than a week.
 */
package com.galbevio.icity.util;

import com.galbevio.icity.BootstrapApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import timber.log.Timber;

/**
 * Images downloaded once into the app cache (cacheDir/images), named by the URL's hash.
 */
public class CachedImageUtils {
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Blocking: the local path of the image of the URL (downloaded if not cached yet), or null.
     */
    public static String saveImageFile(String url) {
        // A URL that is not http(s) or has no host is rejected before any file name is made from
        // it.
        if (!ValidationUtils.isUrl(url)) {
            return null;
        }
        File file = cacheFile(url);
        // An empty file counts as missing, so the image is downloaded again.
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // Bytes go to a sibling .part file first, and only a complete copy is renamed to the cache
        // name.
        File part = new File(file.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            // Any status other than 200 gives null, with nothing written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Timber.e("image %s: HTTP %d", url, connection.getResponseCode());
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The stream is closed before the rename so that all bytes are flushed; setting it to
            // null stops the finally block from closing it a second time.
            out.close();
            out = null;
            // If the rename fails the result is null, and the finally block then deletes the
            // leftover .part file.
            return part.renameTo(file) ? file.getPath() : null;
        } catch (Exception e) {
            Timber.e(e, "image download failed: %s", url);
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
            // This runs on every path; after a successful rename the .part name no longer exists,
            // so the delete has nothing to remove.
            part.delete();
        }
    }

    public static void removeImageCache(String url) {
        if (url != null) {
            cacheFile(url).delete();
        }
    }

    /**
     * Deletes cached images older than a week.
     */
    public static void checkImageCache() {
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // Age is measured from the last-modified time, which is set when the file is
                // written by a download, not when it is later read.
                if (System.currentTimeMillis() - file.lastModified() > MAX_AGE_MS) {
                    file.delete();
                }
            }
        }
    }

    private static File cacheDir() {
        File dir = new File(BootstrapApplication.getInstance().getCacheDir(), "images");
        // The folder is created on each call, so listing and writing always find it present.
        dir.mkdirs();
        return dir;
    }

    private static File cacheFile(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only a dot among the last five characters counts as an extension: "file.jpeg" (9 − 4 =
        // 5) keeps ".jpeg", while "photo.thumbnail" gets none.
        String extension = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        StringBuilder hash = new StringBuilder();
        try {
            // The 16 digest bytes give 32 hex characters; if MD5 or UTF-8 is unavailable, the hex
            // of hashCode is used instead.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                hash.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            hash.append(Integer.toHexString(url.hashCode()));
        }
        return new File(cacheDir(), hash + extension);
    }
}
