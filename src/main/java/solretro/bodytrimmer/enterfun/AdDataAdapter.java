/*
 * Fills a RecyclerView with one item per app from the shared AppDetail lists, where the entries at
 * one index give an app's name, icon URL and package name. Each bind sets the name at once, clears
 * the icon and starts a background DownloadIcon task that sets the bitmap when it finishes. A tap
 * starts a view intent for that package's store page. getItemCount counts only Appname, so the
 * other two lists must be at least as long.
 */
package solretro.bodytrimmer.enterfun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows the apps in AppDetail.Appname, Appicon and Applink, one icon and name each; a tap opens
 * that app's store page.
 */
public class AdDataAdapter extends RecyclerView.Adapter<AdDataAdapter.MyViewHolder> {

    /**
     * Used both to inflate item views and to start the store activity on a tap.
     */
    Context context;

    public AdDataAdapter(Context context) {
        this.context = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;

        MyViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.app_icon);
            appName = view.findViewById(R.id.app_name);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ad_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.appName.setText(AppDetail.Appname.get(position));
        // A holder may be recycled from another row, so the old icon is cleared first; otherwise
        // the previous app's icon would show until the new one loads.
        holder.appIcon.setImageBitmap(null);
        new DownloadIcon(holder.appIcon).execute(AppDetail.Appicon.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, and the package is read from Applink at that
                // index when the tap happens.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + AppDetail.Applink.get(position))));
            }
        });
    }

    @Override
    public int getItemCount() {
        return AppDetail.Appname.size();
    }

    // Loads an app icon from its appIcon URL; a failed load leaves the icon empty.
    private static class DownloadIcon extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        DownloadIcon(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                InputStream in = new URL(urls[0]).openStream();
                // decodeStream returns null when the data is not an image, which also leaves the
                // icon empty.
                Bitmap icon = BitmapFactory.decodeStream(in);
                in.close();
                return icon;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap icon) {
            // onPostExecute runs on the main thread, so the ImageView can be changed here.
            imageView.setImageBitmap(icon);
        }
    }
}
