package EllaLor.App;

/**
 * A point or direction in 3-D world units. The rotate helpers turn a particle's local offset
 * about the vertical axis so that local +z points along the direction set by setDirectional.
 */
public class Vertex {

    public float x = 0.f;
    public float y = 0.f;
    public float z = 0.f;

    public Vertex() {
    }

    /**
     * Makes this vertex the unit direction from the first point to the second. Two equal points
     * give the zero vector.
     */
    public void setDirectional(float x1, float y1, float z1, float x2, float y2, float z2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > 0) {
            x = dx / length;
            y = dy / length;
            z = dz / length;
        }else {
            x = y = z = 0.f;
        }
    }

    /**
     * The signed angle in radians, in the x-z plane, from the reference direction to this one.
     */
    public float get2DRotateAngle(float refX, float refZ) {
        return (float) Math.atan2(x * refZ - z * refX, x * refX + z * refZ);
    }

    /**
     * The x of this vertex's x-z offset turned by the angle whose sine and cosine are given.
     */
    public float getRotateXforXZ(float sine, float cosine) {
        return x * cosine + z * sine;
    }

    /**
     * The z of this vertex's x-z offset turned by the same angle. The vertex is not changed.
     */
    public float getRotateZforXY(float sine, float cosine) {
        return z * cosine - x * sine;
    }
}
