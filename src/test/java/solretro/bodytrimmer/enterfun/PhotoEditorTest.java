/*
 * Drives the photo editing flow under Robolectric with native graphics, so bitmaps hold real
 * pixels that can be compared. Helpers build a checkerboard photo, save it as a file, return it to
 * Home as a gallery result and open the editor from the intent Home starts. The tests then check
 * Home, the editor's tools, restore and compare, saving and preview, bitmapResize's fitting and
 * WarpView's mesh. Static state in Bodyshape_Editor_Home and BodyshapeHT_Editor_Utils carries the
 * picture from step to step, so the editor tests rely on Home setting it first, while the WarpView
 * tests set width1 themselves.
 */
package solretro.bodytrimmer.enterfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Pick a photo on Home, warp it in the editor, restore, compare, save, preview and the saved works
 * on Home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    /**
     * The three warping tools; erase only undoes, so it is tested on its own after a pull.
     */
    static final int[] TOOLS = {R.id.lay_pull, R.id.lay_push, R.id.lay_move};

    /**
     * Each call removes one started intent from the application's queue, so later asserts see the
     * next intent, and null once none is left.
     */
    Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A checkerboard photo, so that any move of the mesh changes pixels. */
    static Bitmap photo(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Squares of 8 by 8 pixels alternate between red and blue; pixel (8, 0) gives 1 %
                // 2, which is blue, and pixel (8, 8) gives 2 % 2, which is red.
                photo.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.RED : Color.BLUE);
            }
        }
        return photo;
    }

    static File save(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws Exception {
        // Creates the folder first, since the folder on external storage may not exist yet in a
        // fresh test environment.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Quality 90 matters only for JPEG; PNG is lossless and ignores it, so a PNG pick keeps
        // its exact pixels.
        bitmap.compress(format, 90, out);
        out.close();
        return file;
    }

    /** Home, as the start screen opens it, picking a file of the given size. */
    Activity pick(Activity home, int width, int height) throws Exception {
        File file = save(photo(width, height), new File(home.getCacheDir(), "photo.png"), Bitmap.CompressFormat.PNG);
        // Clicking the button records the pick intent, which is then answered with the file's URI
        // as if it had been chosen in the gallery.
        home.findViewById(R.id.btn_gallery).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers the result to Home's onActivityResult with the pick intent's
        // request code, so Home decodes this file and starts the editor.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return home;
    }

    /** The editor opened from Home on a picked photo, two seconds on. */
    Bodyshape_Editor_Edit editor(int width, int height) throws Exception {
        // Builds a fresh Home every time, because Home finishes after a pick.
        pick(Robolectric.buildActivity(Bodyshape_Editor_Home.class).setup().get(), width, height);
        Intent intent = nextStarted();
        assertEquals(Bodyshape_Editor_Edit.class.getName(), intent.getComponent().getClassName());
        // The editor is given the intent Home started, so it runs as it would in the app.
        Bodyshape_Editor_Edit editor = Robolectric.buildActivity(Bodyshape_Editor_Edit.class, intent).setup().get();
        // Moves the main looper clock two seconds so that delayed posts run, then idles once more
        // for anything those posts queued.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return editor;
    }

    static int background(Activity activity, int id) {
        // Tool buttons mark the chosen tool with a ColorDrawable background; any other background
        // type would fail this cast.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    static int changedPixels(Bitmap a, Bitmap b) {
        int changed = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                // Pixels are compared exactly, so even a one-bit colour change counts.
                changed += a.getPixel(x, y) == b.getPixel(x, y) ? 0 : 1;
            }
        }
        return changed;
    }

    static void touch(View view, int action, float x, float y) {
        // Each event is created here and passed straight to the view, so the view's own touch
        // handling runs without a window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void drag(View view, float x, float y, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            // Ten even moves; a drag from x 150 to x 170 steps 2 pixels at a time, from 152 to
            // 170, all at the same y.
            touch(view, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 10, y);
        }
        // When x equals toX the drag presses and holds in one place, and the pull and push tools
        // still act on that.
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    @Test
    public void homeKeepsTheWidthAndOpensTheEditorOnAPickedPhoto() throws Exception {
        Activity home = Robolectric.buildActivity(Bodyshape_Editor_Home.class).setup().get();
        // width1 is set in onCreate, before any pick.
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, Bodyshape_Editor_Home.width1);

        home.findViewById(R.id.btn_gallery).performClick();
        // A cancelled result with null data must start nothing and leave Home open.
        shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertNull(nextStarted());
        assertFalse(home.isFinishing());

        pick(home, 640, 320);
        assertEquals(Bodyshape_Editor_Edit.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("photo.png", BodyshapeHT_Editor_Utils.selectedImageUri.getLastPathSegment());
        int width = home.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, Bodyshape_Editor_Home.shape_imagebit.getWidth());
        // A 640 by 320 photo has a ratio of 2 to 1, so once fitted to the screen width its height
        // is half that width.
        assertEquals(width / 2, Bodyshape_Editor_Home.shape_imagebit.getHeight());
    }

    @Test
    public void homeListsTheSavedWorksAndATapOpensThePreview() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Body Trimmer");
        // Only the .jpg should be listed; the .png beside it checks the extension filter.
        File saved = save(photo(40, 40), new File(folder, "cameff_1.jpg"), Bitmap.CompressFormat.JPEG);
        save(photo(40, 40), new File(folder, "notes.png"), Bitmap.CompressFormat.PNG);

        Activity home = Robolectric.buildActivity(Bodyshape_Editor_Home.class).setup().get();
        // Idling lets the grid lay out its child views before they are counted.
        ShadowLooper.idleMainLooper();
        GridView grid = home.findViewById(R.id.grid_saved);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, grid.getChildCount());

        // performItemClick calls the listener for position 0, which must send that file's path in
        // ImagePath.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = nextStarted();
        assertEquals(Bodyshape_Editor_preview.class.getName(), intent.getComponent().getClassName());
        assertEquals(saved.getPath(), intent.getStringExtra("ImagePath"));
    }

    @Test
    public void theEditorWarpsWithTheChosenToolRestoresAndCompares() throws Exception {
        Bodyshape_Editor_Edit editor = editor(640, 320);
        View frame = editor.findViewById(R.id.lay_reltv);
        WarpView warp = editor.findViewById(R.id.signature_canvas);
        // When the fitted bitmap fits on screen, the editor's frame takes its exact size.
        assertEquals(Bodyshape_Editor_Home.shape_imagebit.getWidth(), frame.getWidth());
        assertEquals(Bodyshape_Editor_Home.shape_imagebit.getHeight(), frame.getHeight());
        Bitmap original = editor.getFrameBitmap();
        assertTrue(original.sameAs(Bodyshape_Editor_Home.shape_imagebit));

        // Move is the tool in force when the editor opens.
        assertEquals(Color.BLACK, background(editor, R.id.lay_move));
        for (int tool : TOOLS) {
            editor.findViewById(tool).performClick();
            for (int other : new int[] {R.id.lay_pull, R.id.lay_push, R.id.lay_move, R.id.lay_erase}) {
                // Exactly one tool button shows black, and the others, erase included, are
                // transparent.
                assertEquals(other == tool ? Color.BLACK : Color.TRANSPARENT, background(editor, other));
            }
            // A 20 pixel drag at y 80 near the left of the photo, which every tool must turn into
            // a visible change.
            drag(warp, 150, 80, 170);
            assertFalse(editor.getFrameBitmap().sameAs(original));
            editor.findViewById(R.id.btn_restore).performClick();
            // Restore must bring the frame back to the unwarped photo, pixel for pixel, before the
            // next tool is tried.
            assertTrue(editor.getFrameBitmap().sameAs(original));
        }
        editor.findViewById(R.id.lay_pull).performClick();
        // A drag that ends where it began; pull still changes pixels here, which gives a count to
        // compare erase against.
        drag(warp, 150, 80, 150);
        int pulled = changedPixels(editor.getFrameBitmap(), original);
        editor.findViewById(R.id.lay_erase).performClick();
        assertEquals(Color.BLACK, background(editor, R.id.lay_erase));
        drag(warp, 150, 80, 150);
        // Erase over the same spot moves the vertices back toward their start, so fewer pixels
        // differ than after the pull alone.
        assertTrue(changedPixels(editor.getFrameBitmap(), original) < pulled);

        View compare = editor.findViewById(R.id.compare);
        ImageView photo = editor.findViewById(R.id.image1);
        // Holding compare shows the original picture and hides the warp view; on release they swap
        // back, and the picture becomes INVISIBLE rather than GONE.
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.GONE, warp.getVisibility());
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(Bodyshape_Editor_Home.shape_imagebit));
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(View.VISIBLE, warp.getVisibility());
        assertEquals(View.INVISIBLE, photo.getVisibility());
    }

    @Test
    public void saveWritesTheWarpedJpegAndThePreviewShowsIt() throws Exception {
        Bodyshape_Editor_Edit editor = editor(640, 320);
        editor.findViewById(R.id.lay_pull).performClick();
        drag(editor.findViewById(R.id.signature_canvas), 150, 80, 150);
        // A snapshot taken before the save, so its size can be compared with the written file.
        Bitmap warped = editor.getFrameBitmap();

        editor.findViewById(R.id.save).performClick();
        Intent intent = nextStarted();
        assertEquals(Bodyshape_Editor_preview.class.getName(), intent.getComponent().getClassName());
        File file = new File(intent.getStringExtra("ImagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Body Trimmer"), file.getParentFile());
        // Saved files are named cameff_ followed by digits and .jpg; only the pattern is checked,
        // not the digits.
        assertTrue(file.getName().matches("cameff_\\d+\\.jpg"));
        assertEquals("Image Saved in Body Trimmer", ShadowToast.getTextOfLatestToast());
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
        // JPEG is lossy, so only the width and height are compared, not the pixels.
        assertEquals(warped.getWidth(), jpeg.getWidth());
        assertEquals(warped.getHeight(), jpeg.getHeight());

        Activity preview = Robolectric.buildActivity(Bodyshape_Editor_preview.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
        // The preview decodes the same file, so its bitmap must equal a fresh decode of that file.
        assertTrue(shown.sameAs(jpeg));

        // Back finishes the editor and starts Home again, because Home finished itself after the
        // pick.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Bodyshape_Editor_Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theEditorFitsWideAndTallPhotosIntoItsFrame() throws Exception {
        Bodyshape_Editor_Edit wide = editor(800, 200);
        View frame = wide.findViewById(R.id.lay_reltv);
        assertEquals(Bodyshape_Editor_Home.width1, frame.getWidth());
        // An 800 by 200 photo has a ratio of 4 to 1, so at screen width its height is a quarter of
        // that width.
        assertEquals(Bodyshape_Editor_Home.width1 / 4, frame.getHeight());

        Bodyshape_Editor_Edit tall = editor(200, 800);
        frame = tall.findViewById(R.id.lay_reltv);
        // The frame's parent is the space the editor has; a 1 to 4 photo fitted to the screen
        // width is taller than that space.
        int area = ((View) frame.getParent()).getHeight();
        assertTrue(area < Bodyshape_Editor_Home.shape_imagebit.getHeight());
        assertEquals(area, frame.getHeight());
        // Fitted by height: the width scales by the space's height over the photo's height, using
        // the same integer arithmetic as this line.
        assertEquals(Bodyshape_Editor_Home.shape_imagebit.getWidth() * area / Bodyshape_Editor_Home.shape_imagebit.getHeight(), frame.getWidth());
        // The warp view takes the frame's width, so touches line up with the picture.
        assertEquals(frame.getWidth(), tall.findViewById(R.id.signature_canvas).getWidth());
    }

    @Test
    public void bitmapResizeFitsWideAndTallPicturesInsideTheBox() {
        // Each case scales by the tighter of the two limits; fitting 400 by 100 into 100 by 20
        // gives factors 0.25 and 0.2, the smaller 0.2 wins, and the result is 80 by 20.
        int[][] cases = {
                // width, height, max width, max height, fitted width, fitted height
                {400, 200, 100, 100, 100, 50},
                {400, 100, 100, 20, 80, 20},
                {200, 400, 100, 100, 50, 100},
                {100, 400, 20, 100, 20, 80},
        };
        for (int[] c : cases) {
            Bitmap fitted = BodyshapeHT_Editor_Utils.bitmapResize(photo(c[0], c[1]), c[2], c[3]);
            assertEquals(c[4], fitted.getWidth());
            assertEquals(c[5], fitted.getHeight());
        }
    }

    float[] points(WarpView view) throws Exception {
        // displayPoints is private, so it is read through reflection; the layout used below stores
        // an x and then a y for each vertex, row by row, with 21 vertices to a row.
        Field field = WarpView.class.getDeclaredField("displayPoints");
        field.setAccessible(true);
        return (float[]) field.get(view);
    }

    @Test
    public void warpViewToolsMoveInnerVerticesAndKeepTheBorderPinned() throws Exception {
        // Set before the view is built, because WarpView takes its grid size from width1.
        Bodyshape_Editor_Home.width1 = 120;
        WarpView view = new WarpView(RuntimeEnvironment.getApplication());
        view.setWarpBitmap(photo(40, 40));
        view.layout(0, 0, 40, 40);
        // The test takes its start positions only after this first draw on a 40 by 40 canvas, so
        // they describe the laid-out, unwarped mesh.
        view.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        float[] start = points(view).clone();
        // 20 cells of 2 px, a brush radius of 10 px; vertex (9, 10) lies at x 18, y 20.
        int vertex = 2 * (10 * 21 + 9);

        view.setMode(0);
        drag(view, 20, 20, 20);
        // Mode 0 pressed at (20, 20), 2 pixels to the right of the vertex, must raise the vertex's
        // x.
        assertTrue(points(view)[vertex] > start[vertex]);
        view.setMode(3);
        // Mode 3 pressed on the vertex itself must put it back where it started.
        drag(view, 18, 20, 18);
        assertEquals(start[vertex], points(view)[vertex], 0.001f);

        view.setMode(1);
        drag(view, 20, 20, 20);
        // Mode 1 at the same spot moves the vertex the other way, so its x drops below the start.
        assertTrue(points(view)[vertex] < start[vertex]);
        // initPaints brings the mesh back to its start before the next mode, and the comparisons
        // with start depend on that.
        view.initPaints();

        view.setMode(2);
        // Mode 2 dragged right along y 20, from x 12 to x 24, must carry the vertex right while
        // its y stays the same.
        drag(view, 12, 20, 24);
        assertTrue(points(view)[vertex] > start[vertex]);
        assertEquals(start[vertex + 1], points(view)[vertex + 1], 0.001f);

        // Each tool, used along the edges, leaves the border where it was.
        view.initPaints();
        for (int mode = 0; mode <= 2; mode++) {
            view.setMode(mode);
            // Drags that hug the top-left and bottom-right corners, each moving 3 pixels inward.
            drag(view, 1, 1, 4);
            drag(view, 39, 39, 36);
        }
        float[] pulled = points(view);
        for (int row = 0; row <= 20; row++) {
            for (int column = 0; column <= 20; column++) {
                int index = 2 * (row * 21 + column);
                boolean border = row == 0 || row == 20 || column == 0 || column == 20;
                boolean moved = pulled[index] != start[index] || pulled[index + 1] != start[index + 1];
                if (border) {
                    assertFalse(moved);
                } else if (row == 1 && column == 1) {
                    assertTrue(moved);
                }
            }
        }
    }

    @Test
    public void warpViewFitsItsBitmapDrawsTheGridByRowsAndHandsOnTheWarp() throws Exception {
        // With width1 at 60 the mesh has the 10 cells per row that the line count below expects.
        Bodyshape_Editor_Home.width1 = 60;
        WarpView view = new WarpView(RuntimeEnvironment.getApplication());
        Bitmap photo = photo(40, 20);
        view.setWarpBitmap(photo);
        // A 20 by 40 view for a 40 by 20 photo: at half size the photo fits as 20 by 10, so the
        // row at y 12 stays white and the row at y 20 falls inside the photo.
        view.layout(0, 0, 20, 40);
        view.showGrid = true;
        final List<float[]> lines = new ArrayList<>();
        Bitmap screen = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        // The drawLine override records each line's start and end y instead of drawing it, while
        // the photo itself is still drawn into screen.
        view.draw(new Canvas(screen) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(new float[] {startY, stopY});
            }
        });
        // The wide photo is fitted at half size into the tall view, with white above and below.
        assertEquals(Color.WHITE, screen.getPixel(10, 12));
        assertTrue(screen.getPixel(10, 20) != Color.WHITE);
        // 10 cells a row: each grid line joins two vertices of one row.
        assertEquals(11 * 10, lines.size());
        for (float[] line : lines) {
            assertEquals(line[0], line[1], 0.001f);
        }

        // Before any touch, getWarpBitmap gives back the photo unchanged.
        assertTrue(view.getWarpBitmap().sameAs(photo));
        view.setMode(0);
        drag(view, 10, 20, 10);
        Bitmap warped = view.getWarpBitmap();
        // The warped result keeps the photo's own 40 pixel width, not the view's 20.
        assertEquals(40, warped.getWidth());
        assertFalse(warped.sameAs(photo));
    }
}
