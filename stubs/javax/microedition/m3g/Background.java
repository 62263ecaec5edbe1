/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: only the members this
 * project calls, so that it builds and runs in MicroEmulator. It draws no 3D.
 */
package javax.microedition.m3g;

/** What Graphics3D.clear uses; the stand-in clears nothing, so its settings are not kept. */
public class Background extends Object3D {
    public void setImage(Image2D image) {
    }

    public void setColorClearEnable(boolean enable) {
    }
}
