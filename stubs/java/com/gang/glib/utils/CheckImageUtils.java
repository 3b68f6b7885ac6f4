// Stand-in for com.gang.glib.utils.CheckImageUtils: opens the image picker for PictureConfig.CHOOSE_REQUEST.
package com.gang.glib.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class CheckImageUtils {
    public static void checkImg(Activity activity, List<LocalMedia> selected) {
        checkImg(activity, selected, 9);
    }

    public static void checkImg(Activity activity, List<LocalMedia> selected, int max) {
        PictureSelector.openGallery(activity, selected, max, false);
    }

    public static void checkOneImg(Activity activity, boolean crop) {
        PictureSelector.openGallery(activity, new ArrayList<LocalMedia>(), 1, crop);
    }
}
