/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: only the members this
 * project calls, so that it builds and runs in MicroEmulator. It draws no 3D.
 */
package javax.microedition.m3g;

/** A texture; the blending function is kept (FUNC_BLEND 225 ... FUNC_REPLACE 228). */
public class Texture2D extends Object3D {
    private int blending = 227;

    public void setBlending(int function) {
        blending = function;
    }
}
