/*
 * Holds app-wide settings read by other classes: an ad switch and the page the more-apps button
 * opens.
 */
package solretro.bodytrimmer.enterfun;

public class Const {

    // When true the ad code runs; the ad SDKs here are stand-ins that never load an ad.
    public static boolean isShow = true;

    public static String MoreApp = "https://play.google.com/store/apps";
}
