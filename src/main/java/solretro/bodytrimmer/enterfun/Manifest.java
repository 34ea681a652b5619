/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package solretro.bodytrimmer.enterfun;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="solretro.bodytrimmer.enterfun.permission.C2D_MESSAGE";
    }
}
