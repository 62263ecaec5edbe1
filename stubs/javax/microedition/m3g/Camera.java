/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: only the members this
 * project calls, so that it builds and runs in MicroEmulator. It draws no 3D.
 */
package javax.microedition.m3g;

/** A camera node, handed to Graphics3D.setCamera. */
public class Camera extends Node {
}
