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
     * Fits the longer side to p and keeps the aspect ratio. 4000x3000 with p 1000 gives 1000x750,
     * 3000x4000 gives 750x1000, and a square gives p by p.
     */
    private void computeTargetSize(String path,int p) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float ratio = (float) options.outWidth / options.outHeight;
        float resultWidth, resultHeight;

        if (ratio > 1) {
            resultWidth = p;
            resultHeight = resultWidth / ratio;
        } else {
            resultHeight = p;
            resultWidth = ratio * resultHeight;
        }

        this.width = (int) resultWidth;
        this.height = (int) resultHeight;
    }

    float rotation;

    /**
     * Rotation must be read first because decodeSampled applies it after scaling. A 4000x3000
     * image tagged 90 degrees with p 1000 comes out 750x1000.
     */
    public Bitmap loadScaledBitmap(String path, int p) {
        rotation = readRotation(path);
        computeTargetSize(path,p);
        return decodeSampled(path, width, height);
    }

    private Bitmap decodeSampled(String path, int w, int h) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(path);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            int photoWidth = options.outWidth;
            int photoHeight = options.outHeight;
            int scaleFactor = 1;
            // Halves while half the width still exceeds w, so the sampled image is never narrower
            // than w. A 4000-wide image with w 1000 gives sample size 2 and width 2000, and the
            // matrix then scales by 0.5.
            while (photoWidth / 2 > w) {
                photoWidth /= 2;
                photoHeight /= 2;
                scaleFactor *= 2;
            }
            float sx = ((float) w / photoWidth);
            float sy = ((float) h / photoHeight);

            // Decode the image file with the computed sample size
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = scaleFactor;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream fis2 = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(fis2, null, options);
            fis2.close();
            if (bitmap == null) {
                return null;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy);
            matrix.postRotate(rotation);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return scaledBitmap;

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

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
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
