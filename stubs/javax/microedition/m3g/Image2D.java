/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: only the members this
 * project calls, so that it builds and runs in MicroEmulator. It draws no 3D.
 */
package javax.microedition.m3g;

/** A 2D image for backgrounds and textures; the project only passes null. */
public class Image2D extends Object3D {
}
