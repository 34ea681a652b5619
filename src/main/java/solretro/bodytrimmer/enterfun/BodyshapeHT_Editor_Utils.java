/*
 * Holds static fields shared by the editor screens, plus a helper that scales a bitmap to fit a
 * box while keeping its aspect ratio.
 */
package solretro.bodytrimmer.enterfun;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

public class BodyshapeHT_Editor_Utils {

    public static boolean flag = false;
    public static int id = 0;

    public static String pth = null;


    public static Uri selectedImageUri = null;

    public static ArrayList<String> namearr;
    public static ArrayList<String> packArr;

    public static ArrayList<String> traddingnamearr;
    public static ArrayList<String> traddingpackArr;

    public static Bitmap stkrbmp;

    public static boolean packageisLoad = false;
    public static boolean traddingpackageisLoad = false;

    /**
     * Fits the image inside maxWidth by maxHeight by trying the longer side first and falling back
     * if the other side overflows; integer division truncates. Example: 400x300 into 100x50 gives
     * rheight = 300*100/400 = 75, which exceeds 50, so rwidth = 100*50/75 = 66 and the result is
     * 66x50. src must have non-zero width and height.
     */
    public static Bitmap bitmapResize(Bitmap src, int maxWidth, int maxHeight) {
        int width = src.getWidth();
        int height = src.getHeight();
        int rwidth, rheight;
        // Square images take this branch.
        if (width >= height) {
            rheight = (height * maxWidth) / width;
            if (rheight > maxHeight) {
                rwidth = (maxWidth * maxHeight) / rheight;
                rheight = maxHeight;
            } else {
                rwidth = maxWidth;
            }
        } else {
            rwidth = (width * maxHeight) / height;
            if (rwidth > maxWidth) {
                rheight = (maxHeight * maxWidth) / rwidth;
                rwidth = maxWidth;
            } else {
                rheight = maxHeight;
            }
        }
        return Bitmap.createScaledBitmap(src, rwidth, rheight, true);
    }

}
