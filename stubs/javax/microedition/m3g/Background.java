/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: only the members this
 * project calls, so that it builds and runs in MicroEmulator. It draws no 3D.
 */
package javax.microedition.m3g;

/** What Graphics3D.clear uses: an image and whether the colour buffer is cleared. */
public class Background extends Object3D {
    private Image2D image;
    private boolean colorClearEnable = true;

    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnable = enable;
    }
}
