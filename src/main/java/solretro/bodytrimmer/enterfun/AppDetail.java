/*
 * Holds app-wide static state: ad unit IDs, which are empty strings until assigned, the parallel
 * app-list arrays that Adfirst fills, and a connectivity check.
 */
package solretro.bodytrimmer.enterfun;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class AppDetail {

    public  static String fb_inter="";
    public static String fb_native="";
    public static String fb_banner="";
    public static  String ad_native="";
    public static   String ad_banner="";
    public static String ad_inter="";
    public static String ad_appid="";
    public static String fb_nativebanner="";

    public static ArrayList<String> status = new ArrayList<String>();
    /**
     * Appname, Appicon and Applink are parallel: index i of each belongs to the same app, so they
     * must be cleared and added to together.
     */
    public static ArrayList<String> Appname = new ArrayList<String>();
    public static ArrayList<String> Appicon = new ArrayList<String>();
    public static ArrayList<String> Applink = new ArrayList<String>();

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the service or
     * its array is null, or when no network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {

                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
