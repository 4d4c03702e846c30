package EllaLor.App;

/**
 * One flat explosion circle in world space. StartExplode puts it at a point and Update grows it
 * a fixed amount each tick until its countdown runs out. The colour set before a start is kept.
 */
public class SpellEffect {

    /**
     * The circle itself; the renderer reads its position and scale.
     */
    public class Particle {
        float scale = 0;
        int activeSteps = 0;
        boolean isActive = false;
        Vertex position = new Vertex();
    }

    private Particle particle = new Particle();
    private long steps = 0;

    private float red = 1.f;
    private float green = 1.f;
    private float blue = 1.f;

    public void setColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }

    public Particle getParticle() {
        return particle;
    }

    /**
     * Based on the overall countdown, so a fresh effect is inactive.
     */
    public boolean isActive() {
        return steps > 0;
    }

    /**
     * Starts the circle again from a small size at the given world point (x east, y height,
     * z south).
     */
    public void StartExplode(float x, float y, float z) {
        particle.position.x = x;
        particle.position.y = y;
        particle.position.z = z;
        particle.scale = 1.f;
        // 25 ticks of 0.8 grow the circle from 1 to 21 units, three tiles across.
        particle.activeSteps = 25;
        particle.isActive = true;
        this.steps = 25;
    }

    /**
     * Grows the circle by step ticks; its position stays put.
     */
    public void Update(long step) {
        if (steps > 0) {
            for (int i = 0; i < step; i ++) {
                if (particle.activeSteps > 0) {
                    particle.scale += 0.8f;
                    particle.activeSteps--;
                }else {
                    particle.isActive = false;
                }
            }
            this.steps -= step;
            if (steps < 0) steps = 0;
        }
    }
}
