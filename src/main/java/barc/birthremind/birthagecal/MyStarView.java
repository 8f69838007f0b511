/*
 * Static helpers used to turn a picked photo upright. CheckOrientation turns a file's EXIF
 * orientation into a code, and the caller then applies flip or rotate to the decoded bitmap. The
 * View subclass carries no state or drawing of its own.
 */
package barc.birthremind.birthagecal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import java.io.IOException;

/**
 * Turns a picked photo upright: reads its EXIF orientation and gives flipped or rotated copies.
 */
public class MyStarView extends View {

    public MyStarView(Context context) {
        super(context);
    }

    /**
     * 1 for a horizontal flip, 2 for a vertical flip, 90, 180 or 270 for a rotation, -1 for none.
     */
    public static int CheckOrientation(String path) throws IOException {
        // A file with no orientation tag reads as ORIENTATION_NORMAL, which falls to the default
        // and returns -1.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return 1;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 2;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Transpose, transverse and normal orientations all end up here.
            default:
                return -1;
        }
    }

    public static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors that axis; preScale applies it before any existing matrix steps,
        // though the matrix is new here.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result has its width and height swapped for 90 and 270 degrees, e.g. a 60x40 photo
        // becomes 40x60.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
