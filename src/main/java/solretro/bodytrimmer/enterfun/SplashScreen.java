/*
 * Shows a full-screen splash layout for three seconds, then opens Adfirst and closes itself. While
 * the timer runs, a background task sends the package name to a remote endpoint and copies the ad
 * unit ids from each entry of the returned JSON "data" array into static fields of AppDetail. The
 * timer does not wait for that task, so Adfirst can start before those fields are filled. Back
 * presses are ignored, so the splash cannot be skipped.
 */
package solretro.bodytrimmer.enterfun;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    CountDownTimer countdown = null;
    String responsestr;
    JSONObject jsonObject;
    JSONArray json_results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splashscreen);

        new DownloadAd().execute();

        // Fires onFinish once after 3000 ms, and the 500 ms ticks do nothing.
        countdown = new CountDownTimer(3000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Intent i = new Intent(SplashScreen.this, Adfirst.class);
                startActivity(i);
                countdown.cancel();
                finish();
            }
        };
        countdown.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that onFinish cannot start Adfirst after this activity has been
        // destroyed.
        countdown.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }

    // Fetches the ad unit ids for this package and stores them in AppDetail
    private class DownloadAd  extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... arg0) {
            try {
                String packagename = getApplicationContext().getPackageName();

                responsestr = API.callAPI(SplashScreen.this, "http://ads.example/app/ad_response.php", packagename);
                Log.i("response_login", "response_login:" + responsestr);

                if (responsestr == null) {
                    return "error";
                } else {

                    jsonObject = new JSONObject(responsestr);

                    if (jsonObject.getJSONArray("data") != null) {
                        json_results = jsonObject.getJSONArray("data");
                        // With several entries, each one overwrites the same AppDetail fields, so
                        // the ids from the last entry are the ones kept.
                        for (int i = 0; i < json_results.length(); i++) {
                            jsonObject = (JSONObject) json_results.get(i);

                            AppDetail.ad_inter = jsonObject.getString("ad_inter");
                            AppDetail.ad_banner = jsonObject.getString("ad_banner");
                            AppDetail.ad_inter = jsonObject.getString("ad_inter");

                            AppDetail.fb_inter = jsonObject.getString("fb_inter");
                            AppDetail.fb_native = jsonObject.getString("fb_native");
                            AppDetail.fb_banner = jsonObject.getString("fb_banner");
                            AppDetail.fb_nativebanner = jsonObject.getString("fb_nativebanner");
                        }
                    }
                    return "done";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException, such as a missing key in any entry, and fields
            // set before the failure stay set.
            return "error";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
