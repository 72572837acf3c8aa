package com.quavomex.lacateespaiculturalfigueres.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * View utility and other view related methods
 */
public class ViewUtils {

    /**
     * Held only by instances; every helper below is static and takes what it needs as parameters.
     */
    Context context;

    public ViewUtils(Context context){
        this.context = context;
    }

    /**
     * Puts subsituted_by where to_substitute was. Only the first keep_layoutparams value counts.
     * With no child to replace, the new view is appended at the end of parent.
     */
    public static void substituteChildView(ViewGroup parent, View to_substitute, View subsituted_by, Boolean... keep_layoutparams) {
        if (to_substitute != null) {
            // Layout params are taken from the old child before it is removed.
            if (keep_layoutparams.length>0 && keep_layoutparams[0]) subsituted_by.setLayoutParams(to_substitute.getLayoutParams());
            // The index must be read before removeView. Afterwards the old child is no longer
            // found and the new view would go to the end.
            int index = parent.indexOfChild(to_substitute);
            parent.removeView(to_substitute);
            parent.addView(subsituted_by, index);
        }
        else
            parent.addView(subsituted_by); // TODO: manage this position or set it as option
    }

    public static void loadImageIntoImageView(File file, ImageView imageview) {
        ImageLoader.getInstance().displayImage("file://" + file.getPath(), imageview);
    }

    public static void loadUrlImageIntoImageView(final String url, final ImageView imageview) {
        ImageLoader.getInstance().displayImage(url, imageview);
    }

    /**
     * Only success reaches imageloadresponse, if one is given, and it receives the ImageView.
     * Failure and cancel are silent here, so onImageLoadFailed is never called from this path.
     */
    public static void loadImageIntoImageView(File file, ImageView imageview, final  ImageLoadResponse imageloadresponse) {
        ImageLoader.getInstance().displayImage("file://" + file.getPath(), imageview, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (imageloadresponse != null)
                    imageloadresponse.onImageLoadSuccess(view);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /*** Loads an image in an image view with image loader from resource.
     *
     * @param resource_id resource identifier
     * @param imageview image view in which to load the image
     */
    public static void loadDrawableIntoImageView(int resource_id, ImageView imageview) {
        ImageLoader.getInstance().displayImage("drawable://"+resource_id, imageview);
    }

    public static void loadMipmapIntoImageView(int resource_id, ImageView imageview) {
        ImageLoader.getInstance().displayImage("mipmap://"+resource_id, imageview);
    }

    /*** Clears cache*/
    public static void clearCache() {
        ImageLoader imageloader = ImageLoader.getInstance();
        imageloader.clearDiskCache();
        imageloader.clearMemoryCache();
    }


    /**
     * The placeImageInParent overloads differ in what they pass to onImageLoadSuccess: the
     * ViewGroup overload passes parent, the other passes the view.
     */
    public interface ImageLoadResponse {
        void onImageLoadSuccess(View view);
        void onImageLoadFailed(ViewGroup parent);
    }


    /**
     * Returns false only for a null imagepath. Every other case returns true, even while a
     * download is pending or after it fails. The cache file is the last path segment under path,
     * so "a/b/cover.jpg" maps to path/cover.jpg. Links that share a last segment share one cache
     * file.
     */
    public static boolean placeImageInParent(Context context, File path, final String imagepath, final ViewGroup parent, View current_child, ImageView imageview, final boolean keep_params, final ImageLoadResponse imageLoadResponse) {
        if (imagepath == null) return false;
        String filename = imagepath.split("/")[imagepath.split("/").length - 1];
        final File filepath = new File(path.getPath() + "/" + filename);

        // If the link was not a web one, so a file in system.
        if (!FileUtils.isLink(new File(imagepath))) {
            // Local files and cached files swap the child in at once, before the image has loaded.
            ViewUtils.substituteChildView(parent, current_child, imageview, keep_params);
            imageview.setAdjustViewBounds(true);
            ViewUtils.loadImageIntoImageView(new File(imagepath), imageview);
            return true;
        }
        else if(filepath.exists()) { // Load image if it exists in cache
            ViewUtils.substituteChildView(parent, current_child, imageview, keep_params);
            imageview.setAdjustViewBounds(true);
            ViewUtils.loadImageIntoImageView(filepath, imageview);
            return true;
        }
        else { // Otherwise, download it
            // On download, the child is swapped only when loading ends, on failure as well as
            // success.
            final ImageView imagehd = imageview;
            ImageLoader.getInstance().displayImage(imagepath, imageview, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    L.writeLogs(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Could not load the image
                    ViewUtils.substituteChildView(parent, current_child, imagehd, keep_params);
                    if (imageLoadResponse!=null)
                        imageLoadResponse.onImageLoadFailed(parent);
                    L.writeLogs(true);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // On success the callback runs before the swap. The bitmap is then saved to
                    // filepath, so a later call takes the cached branch.
                    if (imageLoadResponse!=null)
                        imageLoadResponse.onImageLoadSuccess(parent);
                    ViewUtils.substituteChildView(parent, current_child, imagehd, keep_params);
                    new SaveImage(loadedImage, filepath).execute();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // The download is still running at this point.
            return true;
        }
    }

    /**
     * Same file-name and cache rules as the ViewGroup overload, but no view is swapped. On the
     * download path, failures reach no callback.
     */
    public static boolean placeImageInParent(Context context, File path, final String imagepath, ImageView imageview, final ImageLoadResponse imageLoadResponse) {
        if (imagepath == null) return false;
        String filename = imagepath.split("/")[imagepath.split("/").length - 1];
        final File filepath = new File(path.getPath() + "/" + filename);

        // If the link was not a web one, so a file in system.
        if (!FileUtils.isLink(new File(imagepath))) {
            ViewUtils.loadImageIntoImageView(new File(imagepath), imageview, imageLoadResponse);
            return true;
        }
        else if(filepath.exists()) { // Load image if it exists in cache
            ViewUtils.loadImageIntoImageView(filepath, imageview, imageLoadResponse);
            return true;
        }
        else { // Otherwise, download it
            ImageLoader.getInstance().displayImage(imagepath, imageview, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    L.writeLogs(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Could not load the image
                    L.writeLogs(true);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (imageLoadResponse!=null)
                        imageLoadResponse.onImageLoadSuccess(view);
                    new SaveImage(loadedImage, filepath).execute();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            return true;
        }
    }

    /**
     * Orientation 1 is Configuration.ORIENTATION_PORTRAIT. In portrait the order becomes
     * horizontal first, vertical second. Arrays.asList is fixed-size but allows the in-place
     * reverse.
     */
    public static void loadSubstituteBothOrientatedImages(Context context, File path, String vertical_path, String horizontal_path, ViewGroup parent, View imageview_to_replace, ImageView imageview, boolean keep_params, ImageLoadResponse imageLoadResponse) {
        List<String> image_orientated_paths =  Arrays.asList(vertical_path, horizontal_path);

        // This will change the order of the priority download image, horizontal or vertical if needed.
        if (1 == context.getResources().getConfiguration().orientation)
            Collections.reverse(image_orientated_paths);

        // Try to load first, position.
        if(!placeImageInParent(context, path, image_orientated_paths.get(0), parent, imageview_to_replace, imageview, keep_params, imageLoadResponse))
            // If the first orientated image was not loaded in parent, with a failure, place second
            placeImageInParent(context, path, image_orientated_paths.get(1), parent, imageview_to_replace, imageview, keep_params, imageLoadResponse);
        else {
            // If the first was fine, refresh the other background image.
            try {
                // A null second path makes downloadAndSaveImage return false without a request.
                downloadAndSaveImage(path, image_orientated_paths.get(1));
            } catch (FileNotFoundException e) {}
        }
    }

    /**
     * Same ordering and fallback rules as loadSubstituteBothOrientatedImages, without swapping any
     * view.
     */
    public static void loadBothOrientatedImages(Context context, File path, String vertical_path, String horizontal_path, ImageView imageview, ImageLoadResponse imageLoadResponse) {
        List<String> image_orientated_paths =  Arrays.asList(vertical_path, horizontal_path);

        // This will change the order of the priority download image, horizontal or vertical if needed.
        if (1 == context.getResources().getConfiguration().orientation)
            Collections.reverse(image_orientated_paths);

        // Try to load first, position.
        if(!placeImageInParent(context, path, image_orientated_paths.get(0), imageview, imageLoadResponse))
            // If the first orientated image was not loaded in parent, with a failure, place second
            placeImageInParent(context, path, image_orientated_paths.get(1), imageview, imageLoadResponse);
        else {
            // If the first was fine, refresh the other background image.
            try {
                downloadAndSaveImage(path, image_orientated_paths.get(1));
            } catch (FileNotFoundException e) {}
        }
    }

    /*** Loads an image into file.
     * @param path where to save the file
     * @param imagepath the link from which to download the file
     * @throws FileNotFoundException
     */
    public static boolean downloadAndSaveImage(final File path, final String imagepath) throws FileNotFoundException {
        // Returns true both when a download is queued and when the file is already cached. The
        // save happens later, from the load listener.
        if (imagepath == null) return false;
        String filename = imagepath.split("/")[imagepath.split("/").length - 1];
        final File filepath = new File(path.getPath() + "/" + filename);
        if (!filepath.exists()) {
            ImageLoader.getInstance().loadImage(imagepath, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    new SaveImage(loadedImage, filepath).execute();
                }
            });
            return true;
        }
        return true;
    }

    /*** Reads the image size of an image path.
     *
     * @param path image path
     * @return image options
     */
    public static BitmapFactory.Options getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth, outHeight and outMimeType are filled; no pixels are decoded, and
        // decodeFile returns null. If the file cannot be decoded, the sizes are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,options);
        return options;
    }
}
