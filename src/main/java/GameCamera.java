import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * The camera of the 3D views. Its transform is kept as a row-major matrix, as
 * Transform.get gives it: the position at 3, 7 and 11, and the camera's Z axis (it looks down -Z)
 * at 2, 6 and 10.
 */
public final class GameCamera extends Camera {

    public float[] matrix = new float[16];

    private Transform transform = new Transform();

    public GameCamera() {
        matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1.0f;
    }

    public final void setPosition(float x, float y, float z) {
        matrix[3] = x;
        matrix[7] = y;
        matrix[11] = z;
    }

    public final float getMatrixElement(int index) {
        return matrix[index];
    }

    /**
     * Places the camera at the eye, looking at the centre with the given up direction, and hands
     * it to Graphics3D.
     */
    public final void lookAt(float eyeX, float eyeY, float eyeZ, float centreX, float centreY,
            float centreZ, float upX, float upY, float upZ) {
        // Z axis: from the centre back to the eye
        float[] z = normalize(eyeX - centreX, eyeY - centreY, eyeZ - centreZ);
        // X axis: up cross Z
        float[] x = normalize(upY * z[2] - upZ * z[1], upZ * z[0] - upX * z[2], upX * z[1] - upY * z[0]);
        // Y axis: Z cross X
        float[] y = { z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0] };
        for (int row = 0; row < 3; row++) {
            matrix[row * 4] = x[row];
            matrix[row * 4 + 1] = y[row];
            matrix[row * 4 + 2] = z[row];
        }
        setPosition(eyeX, eyeY, eyeZ);
        transform.set(matrix);
        BaseScreen.graphics3D.setCamera(this, transform);
    }

    private static float[] normalize(float x, float y, float z) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        return new float[] { x / length, y / length, z / length };
    }
}
