/*
 * Lazily builds one app-wide Picasso instance in a static field. The private constructor exists
 * only to assign that field. getSslContext builds a TLS context with the platform's default key
 * and trust managers.
 */
package com.lorvivio.mcommerce.Utils;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

public class PicassoCache {

    private static Picasso picassoInstance;

    private PicassoCache(Context context) {
        OkHttpClient client = new OkHttpClient();

        client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));

        // Long.MAX_VALUE sets the disk cache limit, so in practice it has no size cap.
        OkHttpDownloader okHttpDownloader = new OkHttpDownloader(context, Long.MAX_VALUE);
        // Picasso's LruCache size is in bytes, so this is 24 * 1000 = 24000 bytes of memory cache.
        Picasso.Builder builder = new Picasso.Builder(context).memoryCache(new LruCache(24 * 1000));
        builder.downloader(okHttpDownloader);
        picassoInstance = builder.build();
    }

    public static Picasso getPicassoInstance(Context context) {
        if (picassoInstance == null) {
            // The constructor writes picassoInstance as a side effect. Later calls ignore their
            // context argument and return the same instance.
            new PicassoCache(context);

            return picassoInstance;
        } else
            return picassoInstance;
    }

    private OkHttpClient getTrustedClient() {
        OkHttpClient client = new OkHttpClient();

        client.setSslSocketFactory(getSslContext().getSocketFactory());

        return client;
    }


    public SSLContext getSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        try {
            // platform default trust managers
            sslContext.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext;
    }
}
