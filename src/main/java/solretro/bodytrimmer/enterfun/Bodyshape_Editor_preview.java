/*
 * Decodes the file named by the ImagePath extra, sent either by the home grid or by the editor's
 * save, and shows it in one ImageView. decodeFile returns null for a missing or unreadable file,
 * which leaves the view empty.
 */
package solretro.bodytrimmer.enterfun;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the saved image whose path comes in the extra ImagePath.
 */
public class Bodyshape_Editor_preview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bodyshape_editor_preview);
        String imagePath = getIntent().getStringExtra("ImagePath");
        ((ImageView) findViewById(R.id.preview_image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }
}
