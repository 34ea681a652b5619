/*
 * Runs the start screen, which shows a grid of other apps taken from a server list, a native
 * banner ad, and buttons to start, rate, see more apps and read the privacy policy. In onCreate
 * the list comes from a JSON string cached in the "pref" preferences if it was saved today;
 * otherwise DownloadJSON fetches it in the background. Both paths fill the shared AppDetail lists
 * and then refresh adapterStart. The stored date is checked before the cache is read, because a
 * new day resets the cached JSON. When Const.isShow is set, the native banner and an interstitial
 * are loaded, and if the interstitial is ready the start button goes through it.
 */
package solretro.bodytrimmer.enterfun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adfirst extends AppCompatActivity {

    /**
     * Key of a boolean in the preferences file named after the package, which is a different file
     * from "pref", where the cached list and date live.
     */
    private static String INSTALL_PREF = "new_install";
    private ImageView startButton, rateButton, moreButton;
    private TextView privacyPolicy;
    RecyclerView recyclerView;
    private AdDataAdapter adapterStart;
    ListView lv_data;
    RelativeLayout rel;
    JSONArray json_results;
    /**
     * Reused for two things: first the whole response, then each list entry in turn. It is written
     * here on the main thread and also inside DownloadJSON on a worker thread.
     */
    JSONObject jsonObject;
    TransparentProgressDialog pd;
    private ShimmerFrameLayout mShimmerViewContainer;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;
    public InterstitialAd mInterstitialAd;
    /**
     * Raw response of the list request, set by DownloadJSON; it is null when the request returns
     * nothing.
     */
    String responsestr;
    public void ShowNativeBanner() {
        nativeBannerAd = new NativeBannerAd(this,AppDetail.fb_nativebanner);
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(final Ad ad) {

                // Race condition, load() called again before last ad was displayed
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Does nothing if a newer load replaced nativeBannerAd during the
                        // one-second delay, so only the ad that fired this callback is shown.
                        if (nativeBannerAd == null || nativeBannerAd != ad) {
                            return;
                        }
                        // Inflate Native Banner Ad into Container
                        nativeBannerAd.unregisterView();
                        // The placeholder is hidden and the shimmer stopped only here, once real
                        // ad content is about to be added; on a load error they stay as they are.
                        rel.setVisibility(View.GONE);
                        mShimmerViewContainer.stopShimmerAnimation();
                        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
                        LayoutInflater inflater = LayoutInflater.from(Adfirst.this);
                        // Inflated with attachToRoot false and then added explicitly on the next
                        // line, so the view is added to nativeAdLayout exactly once.
                        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, nativeAdLayout, false);
                        nativeAdLayout.addView(adView);

                        // Add the AdOptionsView
                        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                        AdOptionsView adOptionsView = new AdOptionsView(Adfirst.this, nativeBannerAd, nativeAdLayout);
                        // Clears the container first so it holds exactly one options view at index
                        // 0.
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        AdIconView nativeAdIconImg = adView.findViewById(R.id.native_icon_view);

                        // Create native UI using the ad metadata.
                        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                        // Setting the Text
                        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                        // INVISIBLE rather than GONE keeps the button's space, so the row does not
                        // shift when an ad has no call to action.
                        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());



                        // Register the Title and CTA button to listen for clicks.
                        List<View> clickableViews = new ArrayList<>();
                        // Only the title and the call-to-action button take clicks; the icon is
                        // passed separately as the ad's icon view.
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdCallToAction);
                        nativeBannerAd.registerViewForInteraction(
                                adView, nativeAdIconImg, clickableViews);
                    }
                }, 1000);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("d", "Native ad impression logged!");
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adfirst);
        OneSignal.startInit(this).init();
        rel = findViewById(R.id.rel);
        mShimmerViewContainer = findViewById(R.id.native_ad_container1);
        mShimmerViewContainer.startShimmerAnimation();

        Date date = new Date();

        // Today's date as yyyy-MM-dd; it is compared as text with the stored one.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = simpleDateFormat.format(date);

        // "0" is the default from getpreferences, so this branch is the first launch: the date is
        // stored and nothing needs resetting. If the stored date was saved on an earlier day, the
        // cached JSON is set back to "0" so the list is fetched again. The cache therefore lasts
        // one calendar day.
        if (getpreferences("curr_date").equalsIgnoreCase("0")) {
            SavePreferences("curr_date", currentDate);
        } else if (!getpreferences("curr_date").equalsIgnoreCase(currentDate)) {
            SavePreferences("curr_date", currentDate);
            SavePreferences("jsonObject", "0");
        }

        // Check Json Data
        if (getpreferences("jsonObject").equalsIgnoreCase("0")) {
            new DownloadJSON().execute();
        } else {
            try {
                jsonObject = new JSONObject(getpreferences("jsonObject"));
                // An empty cached object starts a download, but the code below still runs.
                // getJSONArray("data") then throws a JSONException, which is caught and printed.
                if (jsonObject.length() == 0) {
                    new DownloadJSON().execute();
                }
                if (jsonObject.getJSONArray("data") != null) {
                    json_results = jsonObject.getJSONArray("data");
                    //Load data
                    Log.e("json_results", String.valueOf(json_results));
                    Log.e("json_results", String.valueOf(json_results.length()));
                    // The lists are cleared before filling so a reload does not append duplicates.
                    // The three lists stay parallel: index i in each describes the same app.
                    AppDetail.Appname.clear();
                    AppDetail.Applink.clear();
                    AppDetail.Appicon.clear();
                    for (int i = 0; i < json_results.length(); i++) {
                        // Each entry must have appName, appIcon and appPackageName. A missing key
                        // throws, which ends the loop and leaves the lists partly filled.
                        jsonObject = (JSONObject) json_results.get(i);
                        String appName = jsonObject.getString("appName");
                        String appIcon = jsonObject.getString("appIcon");
                        String appPackage = jsonObject.getString("appPackageName");
                        AppDetail.Appname.add(appName);
                        AppDetail.Appicon.add(appIcon);
                        AppDetail.Applink.add(appPackage);
                    }

                    // adapterStart is created further down in onCreate, so on this path it is
                    // still null and the call is skipped; the adapter is built after the lists are
                    // already filled.
                    if (adapterStart != null) {
                        adapterStart.notifyDataSetChanged();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        recyclerView = findViewById(R.id.recycle_view_exit);
        // checkNewInstall returns false only on the first run, when it also stores its flag, so
        // the counter request is sent once per installation.
        if (checkNewInstall(this)) {

        } else {
            new AppDownloadCounter().execute();
        }
        privacyPolicy = findViewById(R.id.txt_start_privacy);
        startButton = findViewById(R.id.getStrtedButton);
        moreButton = findViewById(R.id.getMoreButton);
        rateButton = findViewById(R.id.getRateButton);

        adapterStart = new AdDataAdapter(this);
        // Four apps per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterStart);

        if (Const.isShow) {
            ShowNativeBanner();
        }

        pd = new TransparentProgressDialog(this, R.drawable.spinner);
        // The InterstitialAd object is always created, because the start button calls isLoaded()
        // on it even when Const.isShow is false.
        mInterstitialAd = new InterstitialAd(this);
        if (Const.isShow) {
            mInterstitialAd.setAdUnitId(AppDetail.ad_inter);
            pd.setTitle("Please Wait.....");
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("admob", "" + errorCode);
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    // When an interstitial is used, the start button's navigation happens here,
                    // after the ad is closed. CLEAR_TOP together with finish() removes this screen
                    // from the back stack.
                    Intent i = new Intent(Adfirst.this, Bodyshape_Editor_Home.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                    // Load the next interstitial.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }


            });
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an ad is ready, the progress dialog shows for one second before the ad, and
                // the move to the home screen waits for onAdClosed. If no ad is ready, the home
                // screen opens at once.
                if (mInterstitialAd.isLoaded()) {
                    pd.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitialAd.show();
                            pd.dismiss();
                        }
                    }, 1000);

                } else {
                    Intent i = new Intent(Adfirst.this, Bodyshape_Editor_Home.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }


            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Const.MoreApp is parsed as a URI and opened by whichever app handles
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Const.MoreApp)));
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing built from this app's own package name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));

            }
        });
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Privacy_Policy_activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

    }

    /**
     * Returns whether the flag was already stored. On the first call the flag is false, so it is
     * written with commit() and false is returned; every later call returns true.
     */
    public static boolean checkNewInstall(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean installed = sharedPreferences.getBoolean(INSTALL_PREF, false);
        if (installed) {
            return installed;
        } else {
            sharedPreferences.edit().putBoolean(INSTALL_PREF, true).commit();
        }
        return installed;

    }

    @Override
    public void onBackPressed() {
        // After the default back handling and finish(), AdExitActivity is started, so Back leads
        // to that screen instead of closing the app.
        super.onBackPressed();
        finish();
        Intent i = new Intent(this, AdExitActivity.class);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * commit() writes synchronously, so the value is already stored when onCreate calls
     * getpreferences next.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Every key defaults to the string "0", which callers treat as "not set".
     */
    private String getpreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "0");    //0 is the default value.
    }

    /**
     * Fetches the app list for this package name on a worker thread, caches the raw JSON under
     * "jsonObject" and refills the AppDetail lists.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String packname = getApplicationContext().getPackageName();
            responsestr = API.startSynchronousGetRequest(Adfirst.this, "http://appgrid.example/api/GetAppGrid.php", packname);
            Log.i("response_login", "response_login:" + responsestr);
            // A null response returns "error" without touching the cache or the lists, so the grid
            // keeps its current entries.
            if (responsestr == null) {
                return "error";
            } else {
                try {
                    jsonObject = new JSONObject(responsestr);
                    Log.e("Json",String.valueOf(jsonObject));
                    // The whole response is cached before "data" is looked up. A response without
                    // "data" is still stored, and it fails the same way when read from the cache
                    // later that day.
                    SavePreferences("jsonObject", jsonObject + "");
                    // The shared lists are cleared and refilled on this worker thread; the adapter
                    // is told about the change only in onPostExecute.
                    AppDetail.Appname.clear();
                    AppDetail.Applink.clear();
                    AppDetail.Appicon.clear();
                    if (jsonObject.getJSONArray("data") != null) {
                        json_results = jsonObject.getJSONArray("data");
                        //Load data
                        for (int i = 0; i < json_results.length(); i++) {
                            jsonObject = (JSONObject) json_results.get(i);
                            String appName = jsonObject.getString("appName");
                            String appIcon = jsonObject.getString("appIcon");
                            String appPackage = jsonObject.getString("appPackageName");
                            AppDetail.Appname.add(appName);
                            AppDetail.Appicon.add(appIcon);
                            AppDetail.Applink.add(appPackage);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a parse error the lists may be empty or partly filled.
                    return "error";
                }
            }
            return "done";
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // Runs on the main thread for both "done" and "error", because the result string is
            // never checked.
            if (adapterStart != null) {
                adapterStart.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends one request with this package name to the count endpoint; the response is only logged.
     */
    private class AppDownloadCounter extends AsyncTask<String, String, String> {
        /**
         * A separate field from the activity's responsestr, so this request never overwrites the
         * list response.
         */
        String responsestr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String packname = getApplicationContext().getPackageName();
            responsestr = API.startSynchronousGetRequest(Adfirst.this, "http://appgrid.example/api/SaveAppCount.php", packname);
            Log.i("response_login", "response_login:" + responsestr);
            // The result is always null; onPostExecute reads the field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("res_que", "res_que : " + responsestr);
        }
    }
}
