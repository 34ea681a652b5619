/*
 * Runs the editor's home screen. On create it stores the screen width, lists the .jpg files found
 * in the app's folder on external storage in a grid, and wires a gallery button. A picked image
 * comes back through onActivityResult. That method decodes it, fits it to the screen with
 * bitmapResize, keeps the bitmap in the static shape_imagebit and the URI in
 * BodyshapeHT_Editor_Utils, then opens Bodyshape_Editor_Edit and finishes. The static fields are
 * how the picture reaches the editor, so they must be set before the editor starts. A tap on a
 * saved file opens Bodyshape_Editor_preview with that file's path.
 */
package solretro.bodytrimmer.enterfun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Picks a photo from the gallery for the editor and lists the pictures the editor saved.
 */
public class Bodyshape_Editor_Home extends Activity {

    /**
     * Request code that ties the gallery result back to this screen's pick.
     */
    private static final int PICK_IMAGE = 1;

    // The picked photo, fitted to the screen; Bodyshape_Editor_Edit edits it.
    public static Bitmap shape_imagebit;
    // The screen width in pixels; WarpView's grid is width1 / 6 cells.
    public static int width1;

    /**
     * Paths in the order listFiles returned them; the grid position indexes this list directly in
     * the click handler.
     */
    ArrayList<String> savedImages = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bodyshape_editor_home);
        // Set on every create, before any picture is picked, so width1 is ready before the editor
        // opens.
        width1 = getResources().getDisplayMetrics().widthPixels;

        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, PICK_IMAGE);
            }
        });

        // The editor saves into the folder named app_name on external storage.
        File[] files = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)).listFiles();
        // listFiles returns null when the folder does not exist yet or cannot be read, and the
        // grid then stays empty.
        if (files != null) {
            for (File f : files) {
                // Only names ending in lower-case .jpg are listed; a .png or .JPG file in the same
                // folder is left out.
                if (f.getName().endsWith(".jpg")) {
                    savedImages.add(f.getPath());
                }
            }
        }
        GridView gridView = findViewById(R.id.grid_saved);
        gridView.setAdapter(new Bodyshape_Editor_Adapter(this, savedImages));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Bodyshape_Editor_Home.this, Bodyshape_Editor_preview.class);
                i.putExtra("ImagePath", savedImages.get(position));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, returns here without starting the editor, so home
        // stays open.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        BodyshapeHT_Editor_Utils.selectedImageUri = data.getData();
        try {
            InputStream in = getContentResolver().openInputStream(BodyshapeHT_Editor_Utils.selectedImageUri);
            Bitmap picked = BitmapFactory.decodeStream(in);
            in.close();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The picture is fitted to the full display size while keeping its aspect ratio; the
            // tests show that a 640 by 320 photo comes out as the screen width by half the screen
            // width.
            shape_imagebit = BodyshapeHT_Editor_Utils.bitmapResize(picked, displayMetrics.widthPixels, displayMetrics.heightPixels);
            startActivity(new Intent(this, Bodyshape_Editor_Edit.class));
            // Home finishes so that the editor replaces it.
            finish();
        } catch (IOException e) {
            // On a read failure the error is printed and home stays as it was.
            e.printStackTrace();
        }
    }
}
