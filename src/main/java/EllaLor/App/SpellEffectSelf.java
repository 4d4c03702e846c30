package EllaLor.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Screen-space particles over the 3-D view for spells the player casts on himself: rising
 * sparkles for a buff and falling snow for the blizzard. Positions are pixels of the 320 x 480
 * screen, y growing downward. The colour set before a start is kept.
 */
public class SpellEffectSelf {

    /**
     * Each particle first waits waitSteps ticks and then moves by velocity for activeSteps ticks.
     * isActive is true only while it is in that moving phase.
     */
    public class Particle {
        float scale = 0;
        int waitSteps = 0;
        int activeSteps = 0;
        boolean isActive = false;
        Vertex position = new Vertex();
        Vertex velocity = new Vertex();
    }

    /**
     * The blizzard uses all of them; a buff uses the first BUFF_SIZE and switches the rest off.
     */
    private int PARTICLE_SIZE = 40;
    private int BUFF_SIZE = 20;
    private List<Particle> particles = new ArrayList<>();
    private long steps = 0;

    private float red = 1.f;
    private float green = 1.f;
    private float blue = 1.f;

    public SpellEffectSelf() {
        for (int i = 0; i < PARTICLE_SIZE; i ++) {
            particles.add(new Particle());
        }
    }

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

    public List<Particle> getParticles() {
        return particles;
    }

    public boolean isActive() {
        return steps > 0;
    }

    /**
     * Sparkles rise from the lower part of the 3-D view, one more each tick.
     */
    public void StartBuff() {
        Random rand = StaticRandom.getRandom();
        int waitSteps = 0;
        for (int i = 0; i < PARTICLE_SIZE; i ++) {
            Particle particle = particles.get(i);
            particle.isActive = false;
            if (i >= BUFF_SIZE) {
                // Unused by a buff.
                particle.waitSteps = 0;
                particle.activeSteps = 0;
                continue;
            }
            waitSteps ++;
            particle.scale = rand.nextFloat() * 0.5f + 0.5f;
            particle.position.x = rand.nextFloat() * 224 + 16;
            particle.position.y = rand.nextFloat() * 60 + 230;
            particle.position.z = 0;
            particle.velocity.x = 0;
            particle.velocity.y = -(rand.nextFloat() * 2 + 2);
            particle.velocity.z = 0;
            particle.waitSteps = waitSteps;
            particle.activeSteps = 20;
        }
        // Last wait plus its 20 active ticks: 40 ticks, 0.8 s.
        this.steps = waitSteps + 20;
    }

    /**
     * Snowflakes fall across the whole view from above it, drifting with one shared wind.
     */
    public void StartBlizzard() {
        Random rand = StaticRandom.getRandom();
        float wind = rand.nextFloat() * 2 - 1;
        int waitSteps = 0;
        for (Particle particle : particles) {
            waitSteps ++;
            particle.isActive = false;
            particle.scale = rand.nextFloat() * 0.5f + 0.25f;
            particle.position.x = rand.nextFloat() * 352 - 32;
            particle.position.y = -rand.nextFloat() * 64;
            particle.position.z = 0;
            particle.velocity.x = wind;
            particle.velocity.y = rand.nextFloat() * 4 + 4;
            particle.velocity.z = 0;
            particle.waitSteps = waitSteps;
            particle.activeSteps = 50;
        }
        // Last wait plus its 50 active ticks: 90 ticks, so the blizzard sound repeats every 1.8 s.
        this.steps = waitSteps + 50;
    }

    /**
     * Advances every particle by step ticks.
     */
    public void Update(long step) {
        if (steps > 0) {
            for (int i = 0; i < step; i ++) {
                for (Particle particle : particles) {
                    if (particle.waitSteps > 0) {
                        particle.waitSteps--;
                    }else {
                        if (particle.activeSteps > 0) {
                            particle.isActive = true;
                            particle.position.x += particle.velocity.x;
                            particle.position.y += particle.velocity.y;
                            particle.activeSteps--;
                        }else {
                            particle.isActive = false;
                        }
                    }
                }
            }
            this.steps -= step;
            if (steps < 0) steps = 0;
        }
    }
}
