/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: only the members this
 * project calls, so that it builds and runs in MicroEmulator. It draws no 3D.
 */
package javax.microedition.m3g;

/** The 3D context: binds a 2D target; clearing and rendering draw nothing in this stand-in. */
public class Graphics3D {
    private static Graphics3D instance;

    private Object target;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setCamera(Camera camera, Transform transform) {
        // Nothing is rendered, so the view is not kept.
    }

    public void clear(Background background) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
    }

    public void render(Node node, Transform transform) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
    }
}
