import java.io.IOException;

import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;

/**
 * Loads 3D models from .m3g resources.
 */
public final class ModelLoader {

    /** The model is the first root object of the file. */
    public static Object3D load(String name) throws IOException {
        return Loader.load(name)[0];
    }
}
