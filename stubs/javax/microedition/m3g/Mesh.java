/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: only the members this
 * project calls, so that it builds and runs in MicroEmulator. It draws no 3D.
 */
package javax.microedition.m3g;

/** A mesh with one submesh; only its appearance is kept. */
public class Mesh extends Node {
    private final Appearance appearance;

    public Mesh(Appearance appearance) {
        this.appearance = appearance;
    }

    public Appearance getAppearance(int index) {
        return appearance;
    }
}
