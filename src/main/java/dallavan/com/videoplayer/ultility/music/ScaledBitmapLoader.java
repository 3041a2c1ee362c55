package dallavan.com.videoplayer.ultility.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ScaledBitmapLoader {

    private Bitmap bitmap;
    private int height;
    private int width;
    private Context context;

    public ScaledBitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * Fits the longer side to maxSide and keeps the aspect ratio. 4000x3000 with maxSide 1000 gives
     * 1000x750, 3000x4000 gives 750x1000, and a square gives maxSide by maxSide.
     */
    private void computeTargetSize(String path,int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float ratio = (float) options.outWidth / options.outHeight;
        float resultWidth, resultHeight;

        if (ratio > 1) {
            resultWidth = maxSide;
            resultHeight = resultWidth / ratio;
        } else {
            resultHeight = maxSide;
            resultWidth = ratio * resultHeight;
        }

        this.width = (int) resultWidth;
        this.height = (int) resultHeight;
    }

    float rotation;

    /**
     * Rotation must be read first because decodeSampled applies it after scaling. A 4000x3000
     * image tagged 90 degrees with maxSide 1000 comes out 750x1000.
     */
    public Bitmap loadScaledBitmap(String path, int maxSide) {
        rotation = readRotation(path);
        computeTargetSize(path,maxSide);
        return decodeSampled(path, width, height);
    }

    private Bitmap decodeSampled(String path, int targetWidth, int targetHeight) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(path);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            int photoWidth = options.outWidth;
            int photoHeight = options.outHeight;
            int scaleFactor = 1;
            // Halves while half the width still exceeds targetWidth, so the sampled image is never
            // narrower than targetWidth. A 4000-wide image with targetWidth 1000 gives sample size 2
            // and width 2000, and the matrix then scales by 0.5.
            while (photoWidth / 2 > targetWidth) {
                photoWidth /= 2;
                photoHeight /= 2;
                scaleFactor *= 2;
            }
            float sx = (float) targetWidth / photoWidth;
            float sy = (float) targetHeight / photoHeight;

            // Decode the image file with the computed sample size
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = scaleFactor;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream imageStream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            if (bitmap == null) {
                return null;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy);
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } catch (FileNotFoundException e) {
            Toast.makeText(context, "Image format not supported...please choose other image...", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the three plain rotations are recognised; mirrored orientations, a missing tag or a
     * read error give 0.
     */
    private float readRotation(String path) {

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90f;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180f;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270f;
            } else {
                return 0f;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0f;
    }
}
