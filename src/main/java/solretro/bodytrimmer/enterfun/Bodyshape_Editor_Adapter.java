/*
 * Backs a grid of images given as file paths. Each cell decodes its file, cuts a centred 128x128
 * thumbnail and shows it in a square one third of the screen width wide.
 */
package solretro.bodytrimmer.enterfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class Bodyshape_Editor_Adapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    int height, shape_width, shape_new_width, shape_new_height;
    File listFile[];
    ArrayList<String> arrayList = new ArrayList<String>();

    public Bodyshape_Editor_Adapter(Context context, ArrayList<String> al) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // The caller's list is kept by reference, so changes to it appear once the adapter is
        // notified.
        this.arrayList = al;

        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        shape_width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        // Both sides come from the screen width, so cells are square; for example, a
        // 1080-pixel-wide screen gives 360x360 cells.
        shape_new_width = shape_width / 3;
        shape_new_height = shape_width/ 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its ImageView cached in a ViewHolder; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bodyshape_editor_galleryitem, null);
            holder.imageview = convertView.findViewById(R.id.grid_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The full file is decoded every time a cell is bound. extractThumbnail scales and crops
        // it to 128x128, and FIT_XY then stretches that to the cell size.
        Bitmap bmp = BitmapFactory.decodeFile(arrayList.get(position));
        holder.imageview.setImageBitmap(ThumbnailUtils.extractThumbnail(bmp, 128,128));
        holder.imageview.setLayoutParams(new LinearLayout.LayoutParams(shape_new_width, shape_new_height));
        holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);

        return convertView;
    }

    class ViewHolder {
        ImageView imageview;
        TextView shapeText;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public String getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID.
        return position;
    }
}
