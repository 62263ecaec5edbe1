/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: only the members this
 * project calls, so that it builds and runs in MicroEmulator. It draws no 3D.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an .m3g resource. The project's models are blank placeholders, so each one gives a Group
 * whose child 0 is a Mesh with an Appearance holding a Texture2D, the shape the garage reads.
 */
public class Loader {
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        while (in.read() != -1) {
            // The placeholder holds no scene to parse.
        }
        in.close();
        Appearance appearance = new Appearance();
        appearance.setTexture(0, new Texture2D());
        Group group = new Group();
        group.addChild(new Mesh(appearance));
        return new Object3D[] { group };
    }
}
