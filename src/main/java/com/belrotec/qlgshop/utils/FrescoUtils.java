/*
 * Builds and caches one Fresco ImagePipelineConfig with a quarter-of-heap bitmap memory cache and
 * two size-limited disk caches, and loads images into SimpleDraweeViews. Each
 * setImageResource/setImageNet overload may first rewrite the view's layout params. It then builds
 * an ImageRequest from a resource id or a parsed URI string, wraps it in a DraweeController that
 * reuses the view's old controller, and installs it. The static placeholder and error drawables
 * are filled by init and read by getGenericDraweeHierarchy, so init must run first for hierarchies
 * to carry them. Resource requests take their decode size from the view's layout params, which is
 * why the sized overloads set the params before building the request.
 */
package com.belrotec.qlgshop.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.belrotec.qlgshop.R;

public class FrescoUtils {

    /**
     * Holds the config once it is built; it stays null until the first getImagePipelineConfig
     * call.
     */
    private static ImagePipelineConfig sImagePipelineConfig;

    /**
     * The maximum heap the VM may use, in bytes, narrowed to int. The memory cache gets a quarter
     * of it, so a 268435456-byte heap gives 67108864 bytes.
     */
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

    /**
     * These limits are byte counts, so 20971520 is 20 × 1024 × 1024. The small-image cache uses
     * the first three limits and the main cache uses the next three.
     */
    public static final int MAX_SMALL_DISK_CACHE_SIZE = 20971520; // 20M
    public static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10485760; // 10M
    public static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 5242880; // 5M

    public static final int MAX_DISK_CACHE_SIZE = 52428800; // 50M
    public static final int MAX_DISK_CACHE_LOW_SIZE = 31457280; // 30M
    public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 10485760; // 10M

    /**
     * Both caches use this folder name but sit under different base paths, the app cache directory
     * and the external storage root, so they remain separate directories.
     */
    private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";
    private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "imagepipeline_cache";

    private FrescoUtils() {
    }

    // 占位图与加载失败图
    public static Drawable sPlaceholderDrawable;
    public static Drawable sErrorDrawable;

    /**
     * Returns the one shared config, building it from the given context only on the first call.
     * Contexts passed on later calls are ignored.
     */
    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        if (sImagePipelineConfig == null) {
            sImagePipelineConfig = configureCaches(context);
        }
        return sImagePipelineConfig;
    }

    /**
     * The memory params go in through a Supplier that always returns the same object. The
     * small-image disk cache lives in the app's cache directory and the main disk cache lives
     * under the external storage root.
     */
    private static ImagePipelineConfig configureCaches(Context context) {

        // 设置内存缓存
        final MemoryCacheParams bitmapCacheParams =
                new MemoryCacheParams(MAX_MEMORY_CACHE_SIZE, // 内存缓存中总图片的最大大小
                        Integer.MAX_VALUE,  // 内存缓存中图片的最大数量
                        MAX_MEMORY_CACHE_SIZE, // 内存缓存中准备清除的总图片的最大大小
                        Integer.MAX_VALUE, // 内存缓存中准备清除的图片的最大数量
                        Integer.MAX_VALUE); // 内存缓存中单个图片的最大大小

        // Fresco asks for memory cache params through a Supplier, and returning the same final
        // instance keeps the limits fixed for the life of the process.
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };

        DiskCacheConfig diskSmallCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())// 缓存图片基路径
                .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)// 文件夹名
                .setMaxCacheSize(MAX_SMALL_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)// 磁盘空间不足时的缓存最大大小
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE)// 磁盘空间极低时的缓存最大大小
                .build();

        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())// 缓存图片基路径
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)// 文件夹名
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)// 磁盘空间不足时的缓存最大大小
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)// 磁盘空间极低时的缓存最大大小
                .build();


        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setSmallImageDiskCacheConfig(diskSmallCacheConfig);
        return configBuilder.build();
    }


    /**
     * Creates a new RoundingParams on each call with a 7-pixel radius on every corner, so a caller
     * that changes the result does not affect other callers.
     */
    public static RoundingParams getRoundingParams() {

        RoundingParams roundingParams = RoundingParams.fromCornersRadius(7f);

        return roundingParams;
    }

    /**
     * Reads the static error and placeholder drawables at call time, so a hierarchy built before
     * init gets whatever those fields held then; the progress bar is a fresh default drawable.
     */
    public static GenericDraweeHierarchy getGenericDraweeHierarchy(Context context) {
        GenericDraweeHierarchy gdh = new GenericDraweeHierarchyBuilder(context.getResources())
                .setFailureImage(sErrorDrawable)
                .setPlaceholderImage(sPlaceholderDrawable)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();

        return gdh;
    }

    /**
     * Sets the URI, caller context and old controller on the caller's builder and returns the
     * chained result. Passing the view's current controller as the old one lets Fresco reuse it.
     */
    public static SimpleDraweeControllerBuilder getSimpleDraweeControllerBuilder(SimpleDraweeControllerBuilder sdcb, Uri uri, Object callerContext, DraweeController draweeController) {

        SimpleDraweeControllerBuilder controllerBuilder = sdcb.setUri(uri).setCallerContext(callerContext).setOldController(draweeController);
        return controllerBuilder;
    }


    /**
     * These decode options make an animated image show its last frame as the preview, rather than
     * its first frame.
     */
    public static ImageDecodeOptions getImageDecodeOptions() {
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder().setUseLastFrameForPreview(true).build();
        return decodeOptions;
    }

    /**
     * The string is parsed as a URI, so it may be a network address or any other scheme Fresco
     * accepts. FULL_FETCH allows the request to go past the caches and fetch the image.
     */
    public static ImageRequest getImageRequest(DraweeView draweeView, String resId) {
        ImageRequest imageRequest =

                ImageRequestBuilder.newBuilderWithSource(Uri.parse(resId))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build();

        return imageRequest;
    }

    /**
     * Builds the same URI request as the method above, plus a postprocessor that Fresco applies to
     * the decoded image.
     */
    public static ImageRequest getImageRequest(DraweeView draweeView, String resId, Postprocessor postprocessor) {
        ImageRequest imageRequest =

                ImageRequestBuilder.newBuilderWithSource(Uri.parse(resId))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setPostprocessor(postprocessor)
                        .build();

        return imageRequest;
    }

    /**
     * Loads an Android resource by id and marks it as a small image, so it goes through the
     * small-image disk cache. It asks the decoder to resize to the view's current layout width and
     * height, so the view must already have layout params.
     */
    public static ImageRequest getImageRequestResource(DraweeView draweeView, int resId) {
        ImageRequest imageRequest =

                ImageRequestBuilder.newBuilderWithResourceId(resId)
                        .setImageType(ImageRequest.ImageType.SMALL)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setResizeOptions(new ResizeOptions(draweeView.getLayoutParams().width, draweeView.getLayoutParams().height))
                        .build();

        return imageRequest;
    }

    /**
     * Postprocessor variant of the resource request; the resize size is still read from the view's
     * layout params at call time.
     */
    public static ImageRequest getImageRequestResource(DraweeView draweeView, int resId, Postprocessor postprocessor) {
        ImageRequest imageRequest =

                ImageRequestBuilder.newBuilderWithResourceId(resId)
                        .setImageType(ImageRequest.ImageType.SMALL)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setPostprocessor(postprocessor)
                        .setResizeOptions(new ResizeOptions(draweeView.getLayoutParams().width, draweeView.getLayoutParams().height))
                        .build();

        return imageRequest;
    }

    /**
     * The controller autoplays animated images and reuses the view's current controller instead of
     * replacing it outright. It also lets the user tap a failed image to retry.
     */
    public static DraweeController getDraweeController(ImageRequest imageRequest, DraweeView draweeView) {
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                .setImageRequest(imageRequest)
                .setOldController(draweeView.getController())
                .setTapToRetryEnabled(true)
                .build();

        return draweeController;
    }


    /**
     * Each setter follows the same three steps: build the request, wrap it in a controller tied to
     * this view's old controller, then install it on the view.
     */
    public static void setImageResource(SimpleDraweeView draweeView, int resId, Postprocessor postprocessor) {
        ImageRequest request = FrescoUtils.getImageRequestResource(draweeView, resId, postprocessor);
        DraweeController controller = FrescoUtils.getDraweeController(request, draweeView);
        draweeView.setController(controller);
    }

    public static void setImageResource(SimpleDraweeView draweeView, int resId, int width, int height, Postprocessor postprocessor) {

        // The layout params are rewritten only when both sizes are non-zero, so width 200 with
        // height 0 leaves the view's size unchanged. This runs before the request is built because
        // the resize options read these params.
        if (width != 0 && height != 0) {
            ViewGroup.LayoutParams vl = draweeView.getLayoutParams();
            vl.height = height;
            vl.width = width;
            draweeView.setLayoutParams(vl);
        }

        ImageRequest request = FrescoUtils.getImageRequestResource(draweeView, resId, postprocessor);
        DraweeController controller = FrescoUtils.getDraweeController(request, draweeView);
        draweeView.setController(controller);
    }





    /**
     * URI counterpart of the sized resource setter, with the same zero check. The request is built
     * from the parsed string and carries no resize options.
     */
    public static void setImageResource(SimpleDraweeView draweeView, String resId, int width, int height, Postprocessor postprocessor) {

        if (width != 0 && height != 0) {
            ViewGroup.LayoutParams vl = draweeView.getLayoutParams();
            vl.height = height;
            vl.width = width;
            draweeView.setLayoutParams(vl);
        }

        ImageRequest request = FrescoUtils.getImageRequest(draweeView, resId, postprocessor);
        DraweeController controller = FrescoUtils.getDraweeController(request, draweeView);
        draweeView.setController(controller);
    }


    public static void setImageResource(SimpleDraweeView draweeView, int resId) {
        ImageRequest request = FrescoUtils.getImageRequestResource(draweeView, resId);
        DraweeController controller = FrescoUtils.getDraweeController(request, draweeView);
        draweeView.setController(controller);
    }

    public static void setImageResource(SimpleDraweeView draweeView, int resId, int width, int height) {

        if (width != 0 && height != 0) {
            ViewGroup.LayoutParams vl = draweeView.getLayoutParams();
            vl.height = height;
            vl.width = width;
            draweeView.setLayoutParams(vl);
        }

        ImageRequest request = FrescoUtils.getImageRequestResource(draweeView, resId);
        DraweeController controller = FrescoUtils.getDraweeController(request, draweeView);
        draweeView.setController(controller);
    }



    /**
     * Unlike the other sized setters, this one writes width and height without a zero check, so
     * passing 0 sets that dimension to 0 pixels.
     */
    public static void setImageNet(SimpleDraweeView draweeView, String resId, int width, int height) {

        ViewGroup.LayoutParams vl = draweeView.getLayoutParams();
		vl.height = height;
		vl.width = width;
        draweeView.setLayoutParams(vl);

        ImageRequest request = FrescoUtils.getImageRequest(draweeView, resId);
        DraweeController controller = FrescoUtils.getDraweeController(request, draweeView);
        draweeView.setController(controller);
    }

    /**
     * Uses the same zero guard as the resource setters. Here the size change only affects layout,
     * because URI requests set no resize options.
     */
    public static void setImageNet(SimpleDraweeView draweeView, String resId, int width, int height, Postprocessor postprocessor) {

        if (width != 0 && height != 0) {
            ViewGroup.LayoutParams vl = draweeView.getLayoutParams();
            vl.height = height;
            vl.width = width;
            draweeView.setLayoutParams(vl);
        }

        ImageRequest request = FrescoUtils.getImageRequest(draweeView, resId, postprocessor);
        DraweeController controller = FrescoUtils.getDraweeController(request, draweeView);
        draweeView.setController(controller);
    }

    public static void setImageNet(SimpleDraweeView draweeView, String resId) {
        ImageRequest request = FrescoUtils.getImageRequest(draweeView, resId);
        DraweeController controller = FrescoUtils.getDraweeController(request, draweeView);
        draweeView.setController(controller);
    }

    /**
     * Loads the placeholder and error color resources as drawables. Each field is filled only
     * while it is null, so later calls keep the first drawables even when given different
     * Resources.
     */
    public static void init(Resources resources) {
        // 设置默认显示的图片
        if (sPlaceholderDrawable == null) {
            sPlaceholderDrawable = resources.getDrawable(R.color.placeholder);

        }
        // 设置默认错误图片
        if (sErrorDrawable == null) {
            sErrorDrawable = resources.getDrawable(R.color.error);
        }


    }
}
