/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: only the members this
 * project calls, so that it builds and runs in MicroEmulator. It draws no 3D.
 */
package javax.microedition.m3g;

/** Rendering attributes of a submesh: here only its texture units. */
public class Appearance extends Object3D {
    private final Texture2D[] textures = new Texture2D[2];

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }
}
