/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: only the members this
 * project calls, so that it builds and runs in MicroEmulator. It draws no 3D.
 */
package javax.microedition.m3g;

/** A texture; nothing is drawn with it, so its blending function is not kept. */
public class Texture2D extends Object3D {
    public static final int FUNC_BLEND = 225;
    public static final int FUNC_REPLACE = 228;

    public void setBlending(int function) {
    }
}
