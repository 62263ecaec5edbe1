/**
 * Angles without Math.atan2, which CLDC 1.1 lacks.
 */
public final class AngleUtil {

    private static final float PI = 3.1415927f;

    /**
     * Heading in degrees (-180..180) of the axis (x, z) about the Y axis: 0 along +Z, 90 along +X.
     */
    public static float angle(float x, float z) {
        if (x == 0.0f && z == 0.0f) {
            return 0.0f;
        }
        float a;
        // atan(t) ~ t / (1 + 0.28 t^2) for |t| <= 1 is within a third of a degree.
        if (Math.abs(x) <= Math.abs(z)) {
            float t = x / z;
            a = t / (1.0f + 0.28f * t * t);
            if (z < 0.0f) {
                a += (x < 0.0f) ? -PI : PI;
            }
        } else {
            float t = z / x;
            a = PI / 2 - t / (1.0f + 0.28f * t * t);
            if (x < 0.0f) {
                a -= PI;
            }
        }
        return a * 180.0f / PI;
    }
}
