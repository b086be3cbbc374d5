package photography.gallery.photovideo.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import photography.gallery.photovideo.R;
import photography.gallery.photovideo.model.BucketInfo;
import photography.gallery.photovideo.model.LabelledKey;

/**
 * Fixed lists: the security questions of the pattern lock, and the editor's controls and filters.
 */
public class SecurityQuestions {

    public static List<String> getQuestions() {
        return Arrays.asList(
                "What is your pet's name?",
                "What city were you born in?",
                "What is your favourite colour?",
                "What was the name of your first school?",
                "What is your mother's maiden name?");
    }

    /**
     * In the order EditorActivity's control positions expect: 0 filter, 1 crop, 2 brightness,
     * 3 contrast, 4 saturation, 5 hue.
     */
    public static ArrayList<LabelledKey> getControlItems() {
        ArrayList<LabelledKey> items = new ArrayList<>();
        items.add(new LabelledKey(R.drawable.control_filter, "Filter"));
        items.add(new LabelledKey(R.drawable.control_crop, "Crop"));
        items.add(new LabelledKey(R.drawable.control_brightness, "Brightness"));
        items.add(new LabelledKey(R.drawable.control_contrast, "Contrast"));
        items.add(new LabelledKey(R.drawable.control_saturation, "Saturation"));
        items.add(new LabelledKey(R.drawable.control_hue, "Hue"));
        return items;
    }

    /**
     * One entry per filter of getFilter, in the same order; index 0 is the unfiltered picture.
     */
    public static ArrayList<BucketInfo> getFilterItems() {
        ArrayList<BucketInfo> items = new ArrayList<>();
        items.add(new BucketInfo(R.drawable.filter_normal, "Normal"));
        items.add(new BucketInfo(R.drawable.filter_grayscale, "Grayscale"));
        items.add(new BucketInfo(R.drawable.filter_sepia, "Sepia"));
        items.add(new BucketInfo(R.drawable.filter_invert, "Invert"));
        items.add(new BucketInfo(R.drawable.filter_sketch, "Sketch"));
        items.add(new BucketInfo(R.drawable.filter_toon, "Toon"));
        items.add(new BucketInfo(R.drawable.filter_vignette, "Vignette"));
        items.add(new BucketInfo(R.drawable.filter_posterize, "Posterize"));
        return items;
    }

    public static GPUImageFilter getFilter(Context context, int index) {
        switch (index) {
            case 1:
                return new GPUImageGrayscaleFilter();
            case 2:
                return new GPUImageSepiaFilter();
            case 3:
                return new GPUImageColorInvertFilter();
            case 4:
                return new GPUImageSketchFilter();
            case 5:
                return new GPUImageToonFilter();
            case 6:
                return new GPUImageVignetteFilter();
            case 7:
                return new GPUImagePosterizeFilter();
            default:
                return new GPUImageFilter();
        }
    }
}
