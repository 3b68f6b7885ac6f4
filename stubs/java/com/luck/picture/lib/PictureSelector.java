// Stand-in for com.luck.picture.lib.PictureSelector: picks from the host's gallery and turns its answer into LocalMedia.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private static final int MAX_SIDE = 1280;
    // What the last openGallery asked for, read when the gallery answers.
    private static Context app;
    private static List<LocalMedia> selected = new ArrayList<>();
    private static int max = 9;
    private static boolean crop;

    /** Starts the host gallery (image/*, several when max > 1) for PictureConfig.CHOOSE_REQUEST. */
    public static void openGallery(Activity activity, List<LocalMedia> alreadySelected, int maxCount, boolean cropSquare) {
        app = activity.getApplicationContext();
        selected = alreadySelected == null ? new ArrayList<LocalMedia>() : new ArrayList<>(alreadySelected);
        max = maxCount;
        crop = cropSquare;
        // This stub hands picking to whatever app answers ACTION_GET_CONTENT, unlike
        // PictureSelector, which starts its own picker screen. Here the size limit and the square
        // crop are applied only afterwards, when obtainMultipleResult loads each returned image.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        activity.startActivityForResult(intent, PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * The images selected before openGallery plus those the gallery returned (getData() and/or
     * getClipData()), at most the max asked for. Each new one is copied into the app's cache as a
     * JPEG no larger than 1280px a side; with crop also as a square centre crop.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // This stub builds the list from the Uris the gallery returned plus the static state saved
        // by the last openGallery. PictureSelector instead reads the selection its picker put into
        // the Intent's extras, and gives an empty list when data is null.
        List<LocalMedia> result = new ArrayList<>(selected);
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (result.size() >= max || contains(result, uri.toString())) {
                continue;
            }
            LocalMedia media = load(uri);
            if (media != null) {
                result.add(media);
            }
        }
        return result;
    }

    private static boolean contains(List<LocalMedia> list, String path) {
        for (LocalMedia m : list) {
            if (path.equals(m.getPath())) {
                return true;
            }
        }
        return false;
    }

    private static LocalMedia load(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            opts.inSampleSize = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, opts);
            }
            if (bitmap == null) {
                return null;
            }
            String name = Integer.toHexString(uri.toString().hashCode()) + ".jpg";
            LocalMedia media = new LocalMedia();
            media.setPath(uri.toString());
            media.setCompressPath(save(bitmap, new File(app.getCacheDir(), "compress_" + name)));
            media.setCompressed(true);
            if (crop) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
                media.setCutPath(save(square, new File(app.getCacheDir(), "cut_" + name)));
                media.setCut(true);
            }
            return media;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String save(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }
}
