/*
 * Sets up the image loading libraries once per process and keeps the application Context in a
 * static field.
 */
package com.belrotec.qlgshop.app;

import android.app.Application;
import android.content.Context;

import com.belrotec.qlgshop.utils.FrescoUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化 Fresco 和 Universal Image Loader，并提供全局 Context。
 */
public class QlgShopApplication extends Application {

    private static Context context;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // FrescoUtils is initialised before the pipeline config it supplies is requested.
        FrescoUtils.init(getResources());
        Fresco.initialize(this, FrescoUtils.getImagePipelineConfig(this));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
