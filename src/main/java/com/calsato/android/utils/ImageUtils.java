/*
 * Static helpers that move images between forms: a new empty temporary JPEG file in the app's
 * external pictures directory, Base64 text, JPEG bytes and Bitmaps, plus matrix-based rotation and
 * downscaling. Encoding runs bitmapToBase64 to bitmapToJpegBytes to encodeBase64, and decoding
 * runs base64ToBitmap to decodeBase64 to BitmapFactory.
 */
package com.calsato.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public abstract class ImageUtils {

    public static File createImageFile(Context context) {

        // Create an image file name
        String uuid = Utils.generateUuid();
        String imageFileName = "temp_" + uuid + "_";
        // getExternalFilesDir returns null when shared storage is unavailable, and createTempFile
        // then falls back to the default temporary directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            // createTempFile inserts random characters between prefix and suffix, so the name
            // looks like "temp_<uuid>_<random>.jpg", and the empty file already exists on return.
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            // On failure the error is only logged and null is returned, so callers must check the
            // result.
            Log.e("appImageUtils","IOException",e);
        }

        return image;
    }

    public static byte[] decodeBase64(String input){
        return Base64.decode(input, Base64.DEFAULT);
    }

    public static String encodeBase64(byte[] input){
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap){
        if (bitmap == null)
            return null;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 gives the least lossy and largest JPEG, and any alpha channel is dropped
        // because JPEG has none.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    public static String bitmapToBase64(Bitmap bitmap){
        if (bitmap == null)
            return null;
        byte[] byteArray = bitmapToJpegBytes(bitmap);
        return encodeBase64(byteArray);
    }

    // Rotate an image
    public static Bitmap rotateBitmap(Bitmap _bitmap, float _degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(_degrees);
        return Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float maxImageSize, boolean crossDeviceFix)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The smaller ratio keeps the aspect ratio within the limit, for example 4000x3000 with a
        // limit of 1000 gives min(0.25, 0.333) = 0.25 and an output of 1000x750.
        float ratio = Math.min(
                maxImageSize / width,
                maxImageSize / height);
        // Clamping to 1 means images already inside the limit are never enlarged, for example
        // 800x600 with a limit of 1000 stays at 800x600.
        ratio = Math.min(1, ratio);

        int newWidth = Math.round(ratio * width);
        int newHeight = Math.round(ratio * height);

        int backupWidth = width;
        int backupHeight = height;

        // Create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // Resize the bitmap
        if (width != newWidth || height != newHeight) {
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            matrix.setScale(scaleWidth, scaleHeight);
        }
        // With crossDeviceFix set, a landscape source is also turned 90 degrees, after the scale
        // step in the same matrix.
        if (crossDeviceFix && backupWidth > backupHeight) {
            matrix.postRotate(90);
        }

        return Bitmap.createBitmap(bitmap, 0, 0, backupWidth, backupHeight, matrix, true);
    }

    public static Bitmap base64ToBitmap(String input){
        if ( input == null )
            return null;
        byte[] byteArray = decodeBase64(input);
        // Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

}
