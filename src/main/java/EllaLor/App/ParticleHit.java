/*
 * Drives a short hit effect built from up to four lists of twenty particles. A Start method picks
 * the hit type, lays out each particle's position, velocity, size and staggered delay, and sets a
 * countdown of total sub-steps. Update is then called repeatedly with a number of sub-steps; it
 * routes by the stored hit type to a routine that counts each particle's delay down, then moves it
 * by its velocity for a fixed number of sub-steps while flagging it active. Colour, hit type,
 * group count and the countdown are shared state read through getters. Starts without Magic in
 * their name, other than electrocute and lightning, reset the colour to white.
 */
package EllaLor.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One instance owns all eighty particles for its lifetime; Start methods overwrite them in place,
 * so the lists handed out by the getters stay the same objects across effects.
 */
public class ParticleHit {

    /**
     * Per-particle state that the outer class changes directly: waitSteps is the delay in
     * sub-steps before moving, activeSteps how many sub-steps it then moves, and isActive is set
     * true on each sub-step in which it moves and false on the first later sub-step with nothing
     * left to do.
     */
    public class Particle {
        /**
         * Scale and opacity are set only by Start methods; Update never changes them, so opacity
         * stays at 1 for the whole effect.
         */
        float scale = 0;
        float opacity = 0;
        int waitSteps = 0;
        int activeSteps = 0;
        boolean isActive = false;
        /**
         * Each particle owns its own Vertex objects, which Start methods overwrite field by field
         * and Update advances in place.
         */
        Vertex position = new Vertex();
        Vertex velocity = new Vertex();
    }

    /**
     * Selects which Update routine runs; HIT_NONE is the initial value and makes Update do
     * nothing.
     */
    public static final int HIT_NONE = 0;
    public static final int HIT_SLASH = 1;
    public static final int HIT_BASH = 2;
    public static final int HIT_SHOOT = 3;
    public static final int HIT_ELECTROCUTE = 4;

    /**
     * Fixed at twenty when the constructor fills the lists; the multi-stream shoot starts index
     * every list up to this count, so each list must hold at least this many particles.
     */
    private int PARTICLE_SIZE = 20;
    /**
     * particles is used by every effect; particles2 to particles4 are filled only by the double,
     * triple and quad shoot starts.
     */
    private List<Particle> particles = new ArrayList<>();
    private List<Particle> particles2 = new ArrayList<>();
    private List<Particle> particles3 = new ArrayList<>();
    private List<Particle> particles4 = new ArrayList<>();
    /**
     * Remaining sub-steps of the current effect: a Start method sets it, each Update call
     * subtracts its step count and clamps at zero, and isActive() reads it.
     */
    private long steps = 0;
    private int hitType = HIT_NONE;
    /**
     * Number of lists, counting from particles, that the current effect fills; UpdateShoot and End
     * touch particles2, particles3 and particles4 only when this is above 1, 2 and 3 respectively.
     */
    private int groupCount = 1;

    /**
     * White by default, and kept until setColor is called or a start that resets it runs.
     */
    private float red = 1.f;
    private float green = 1.f;
    private float blue = 1.f;

    /**
     * Twenty fresh particles per list, all with zero scale and opacity and inactive, so nothing
     * shows until a Start method runs.
     */
    public ParticleHit() {
        for (int i = 0; i < PARTICLE_SIZE; i ++) {
            particles.add(new Particle());
            particles2.add(new Particle());
            particles3.add(new Particle());
            particles4.add(new Particle());
        }
    }

    /**
     * Values are stored as given. The white-resetting starts overwrite them, so to tint one of
     * those effects call this after the start.
     */
    public void setColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Returns the internal list itself, so callers see positions as Update moves them, and any
     * change they make alters the effect.
     */
    public List<Particle> getParticles() {
        return particles;
    }

    public List<Particle> getParticles2() {
        return particles2;
    }

    public List<Particle> getParticles3() {
        return particles3;
    }

    public List<Particle> getParticles4() {
        return particles4;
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

    public int getHitType() {
        return hitType;
    }

    public int getGroupCount() {
        return groupCount;
    }

    /**
     * Reports the countdown, not the particles: in a slash the last particle stops moving after
     * sub-step 30 while the countdown of 40 runs on, and in an electrocute the particle whose last
     * move falls on the final sub-step still carries isActive true after this turns false.
     */
    public boolean isActive() {
        return steps > 0;
    }

    /**
     * Scatters the first list at random points and leaves them still, so each particle just
     * appears for four sub-steps in turn. Particle k, counting from 1, waits k sub-steps and shows
     * on sub-steps k+1 to k+4, so the twentieth shows on 21 to 24. Colour is left as set.
     */
    public void StartElectrocute() {
        Random rand = StaticRandom.getRandom();
        hitType = HIT_ELECTROCUTE;
        int waitSteps = 0;
        for (Particle particle : particles) {
            waitSteps ++;
            particle.scale = 1.f;
            particle.opacity = 1.f;
            particle.velocity.x = 0.f;
            particle.velocity.y = 0.f;
            particle.velocity.z = 0.f;
            // nextFloat is in [0,1), so x falls in [-1,1) and y in [-2,0).
            particle.position.x = -1.f + (rand.nextFloat() * 2.f);
            particle.position.y = -2.f + (rand.nextFloat() * 2.f);
            particle.position.z = 0.f;
            // The counter has already been incremented, so delays run 1 to 20, one sub-step apart.
            particle.waitSteps = waitSteps;
            particle.activeSteps = 4;
            if (waitSteps == 0)
                particle.isActive = true;
            else
                particle.isActive = false;
        }
        // After the loop the counter equals the list size, giving 20 + 4 = 24 sub-steps, exactly
        // when the last particle finishes.
        this.steps = waitSteps + 4;
        this.groupCount = 1;
    }

    /**
     * Same timing and hit type as StartElectrocute, so UpdateElectrocute drives it; only the
     * layout differs, with points along a horizontal line at y = -1 and x in [-2,2).
     */
    public void StartLightningArc() {
        Random rand = StaticRandom.getRandom();
        hitType = HIT_ELECTROCUTE;
        int waitSteps = 0;
        for (Particle particle : particles) {
            waitSteps ++;
            particle.scale = 1.f;
            particle.opacity = 1.f;
            particle.velocity.x = 0.f;
            particle.velocity.y = 0.f;
            particle.velocity.z = 0.f;
            particle.position.x = -2.f + (rand.nextFloat() * 4.f);
            particle.position.y = -1.f;
            particle.position.z = 0.f;
            particle.waitSteps = waitSteps;
            particle.activeSteps = 4;
            if (waitSteps == 0)
                particle.isActive = true;
            else
                particle.isActive = false;
        }
        this.steps = waitSteps + 4;
        this.groupCount = 1;
    }

    /**
     * Lays the first list in a vertical line from y = 0 down to y = -1.52 in 0.08 steps, each
     * particle drifting slightly for 20 sub-steps; colour is left as set.
     */
    public void StartSlashMagic() {
        Random rand = StaticRandom.getRandom();
        float offset = 0.f;
        hitType = HIT_SLASH;
        int waitSteps = 0;
        for (Particle particle : particles) {
            waitSteps ++;
            particle.scale = 1.f;
            particle.opacity = 1.f;
            // nextFloat()/50 is in [0,0.02), so each velocity component is in [-0.01,0.01), and
            // over 20 moves a particle drifts at most 0.2 along each axis.
            particle.velocity.x = (rand.nextFloat() / 50.f) + -0.01f;
            particle.velocity.y = (rand.nextFloat() / 50.f) + -0.01f;
            particle.velocity.z = (rand.nextFloat() / 50.f) + -0.01f;
            particle.position.x = 0;
            particle.position.y = -offset;
            particle.position.z = 0;
            // Halving the counter 1..20 gives delays 0,1,1,2,2,...,9,9,10, so after the first
            // particle they start moving in pairs; the last starts on sub-step 11 and stops after
            // sub-step 30.
            particle.waitSteps = waitSteps / 2;
            particle.activeSteps = 20;
            if (waitSteps == 0)
                particle.isActive = true;
            else
                particle.isActive = false;
            // Advanced after placing, so the first particle sits at offset 0 and the twentieth at
            // 19 × 0.08 = 1.52.
            offset += 0.08f;
        }
        // 20 + 20 = 40 sub-steps, ten more than any particle moves; during that tail the particles
        // only have isActive cleared.
        this.steps = waitSteps + 20;
        this.groupCount = 1;
    }

    /**
     * Same timing and drift as StartSlashMagic, but colour is reset to white and the line is
     * slanted: x = offset - 0.8 and y = -offset, so it runs from (-0.8, 0) to (0.72, -1.52).
     */
    public void StartSlashMainHand() {
        red = 1.f;
        green = 1.f;
        blue = 1.f;

        Random rand = StaticRandom.getRandom();
        float offset = 0.f;
        hitType = HIT_SLASH;
        int waitSteps = 0;
        for (Particle particle : particles) {
            waitSteps ++;
            particle.scale = 1.f;
            particle.opacity = 1.f;
            particle.velocity.x = (rand.nextFloat() / 50.f) + -0.01f;
            particle.velocity.y = (rand.nextFloat() / 50.f) + -0.01f;
            particle.velocity.z = (rand.nextFloat() / 50.f) + -0.01f;
            particle.position.x = offset - 0.8f;
            particle.position.y = -offset;
            particle.position.z = 0;
            particle.waitSteps = waitSteps / 2;
            particle.activeSteps = 20;
            if (waitSteps == 0)
                particle.isActive = true;
            else
                particle.isActive = false;
            offset += 0.08f;
        }
        this.steps = waitSteps + 20;
        this.groupCount = 1;
    }

    /**
     * Mirror image of StartSlashMainHand: x = 0.8 - offset, so the line runs from (0.8, 0) to
     * (-0.72, -1.52).
     */
    public void StartSlashOffHand() {
        red = 1.f;
        green = 1.f;
        blue = 1.f;

        Random rand = StaticRandom.getRandom();
        float offset = 0.f;
        hitType = HIT_SLASH;
        int waitSteps = 0;
        for (Particle particle : particles) {
            waitSteps ++;
            particle.scale = 1.f;
            particle.opacity = 1.f;
            particle.velocity.x = (rand.nextFloat() / 50.f) + -0.01f;
            particle.velocity.y = (rand.nextFloat() / 50.f) + -0.01f;
            particle.velocity.z = (rand.nextFloat() / 50.f) + -0.01f;
            particle.position.x = -offset + 0.8f;
            particle.position.y = -offset;
            particle.position.z = 0;
            particle.waitSteps = waitSteps / 2;
            particle.activeSteps = 20;
            if (waitSteps == 0)
                particle.isActive = true;
            else
                particle.isActive = false;
            offset += 0.08f;
        }
        this.steps = waitSteps + 20;
        this.groupCount = 1;
    }

    /**
     * Bursts particles outward from (0, -0.5), each with a random size and a random flat velocity,
     * released one per sub-step; colour is left as set.
     */
    public void StartBashMagic() {
        Random rand = StaticRandom.getRandom();
        hitType = HIT_BASH;
        int waitSteps = 0;
        for (Particle particle : particles) {
            waitSteps ++;
            // Scale is in [1,2).
            particle.scale = 1.f + rand.nextFloat();
            particle.opacity = 1.f;
            // Each of the x and y velocities is in [-0.05,0.05); z stays 0, so the burst stays in
            // one plane.
            particle.velocity.x = -0.05f + (rand.nextFloat() / 10.f);
            particle.velocity.y = -0.05f + (rand.nextFloat() / 10.f);
            particle.velocity.z = 0.f;
            // Starting at the velocity rather than at the centre places each particle one move's
            // distance out from (0, -0.5) before it first moves.
            particle.position.x = particle.velocity.x;
            particle.position.y = particle.velocity.y - 0.5f;
            particle.position.z = 0.f;
            particle.waitSteps = waitSteps;
            particle.activeSteps = 20;
            if (waitSteps == 0)
                particle.isActive = true;
            else
                particle.isActive = false;
        }
        // only the first six particles take part in the bash
        for (int i = 6; i < particles.size(); i ++) {
            // With both counters at 0, these fourteen particles take the inactive branch on the
            // first sub-step and never move. The six used ones wait 1 to 6 sub-steps, so the sixth
            // moves on sub-steps 7 to 26.
            Particle particle = particles.get(i);
            particle.waitSteps = 0;
            particle.activeSteps = 0;
        }
        // Counted from the full list, 20 + 20 = 40, so the countdown outlasts the last movement,
        // which ends after sub-step 26.
        this.steps = waitSteps + 20;
        this.groupCount = 1;
    }

    /**
     * Same burst as StartBashMagic, with colour reset to white first.
     */
    public void StartBash() {
        red = 1.f;
        green = 1.f;
        blue = 1.f;

        Random rand = StaticRandom.getRandom();
        hitType = HIT_BASH;
        int waitSteps = 0;
        for (Particle particle : particles) {
            waitSteps ++;
            particle.scale = 1.f + rand.nextFloat();
            particle.opacity = 1.f;
            particle.velocity.x = -0.05f + (rand.nextFloat() / 10.f);
            particle.velocity.y = -0.05f + (rand.nextFloat() / 10.f);
            particle.velocity.z = 0.f;
            particle.position.x = particle.velocity.x;
            particle.position.y = particle.velocity.y - 0.5f;
            particle.position.z = 0.f;
            particle.waitSteps = waitSteps;
            particle.activeSteps = 20;
            if (waitSteps == 0)
                particle.isActive = true;
            else
                particle.isActive = false;
        }
        // only the first six particles take part in the bash
        for (int i = 6; i < particles.size(); i ++) {
            Particle particle = particles.get(i);
            particle.waitSteps = 0;
            particle.activeSteps = 0;
        }
        this.steps = waitSteps + 20;
        this.groupCount = 1;
    }

    /**
     * Streams the first list along the depth axis: each particle is placed further back in z,
     * drifts slightly sideways and down for ten sub-steps, and is released one per sub-step;
     * colour is left as set.
     */
    public void StartShootMagic() {
        Random rand = StaticRandom.getRandom();
        hitType = HIT_SHOOT;
        int waitSteps = 0;
        // Starts at 1 and grows 0.5 per particle, so the twentieth sits at z = 10.5.
        float depth = 1;
        for (Particle particle : particles) {
            waitSteps ++;
            particle.scale = 1.f + rand.nextFloat();
            particle.opacity = 1.f;
            // x velocity is in [-0.0125,0.0125) and y is fixed at -0.01, so over ten moves a
            // particle drops 0.1 and wanders at most 0.125 sideways.
            particle.velocity.x = -0.0125f + (rand.nextFloat() / 40.f);
            particle.velocity.y = -0.01f;
            particle.velocity.z = 0.f;
            // One velocity step away from (0, -0.5), which puts every particle at y = -0.51.
            particle.position.x = particle.velocity.x;
            particle.position.y = particle.velocity.y - 0.5f;
            particle.position.z = depth;
            particle.waitSteps = waitSteps;
            particle.activeSteps = 10;
            if (waitSteps == 0)
                particle.isActive = true;
            else
                particle.isActive = false;
            depth += 0.5f;
        }
        // Particle k waits k and moves on sub-steps k+1 to k+10, so motion ends after sub-step 30
        // while the countdown runs to 40.
        this.steps = waitSteps + 20;
        this.groupCount = 1;
    }

    /**
     * Same stream as StartShootMagic, with colour reset to white first.
     */
    public void StartShoot() {
        red = 1.f;
        green = 1.f;
        blue = 1.f;

        Random rand = StaticRandom.getRandom();
        hitType = HIT_SHOOT;
        int waitSteps = 0;
        float depth = 1;
        for (Particle particle : particles) {
            waitSteps ++;
            particle.scale = 1.f + rand.nextFloat();
            particle.opacity = 1.f;
            particle.velocity.x = -0.0125f + (rand.nextFloat() / 40.f);
            particle.velocity.y = -0.01f;
            particle.velocity.z = 0.f;
            particle.position.x = particle.velocity.x;
            particle.position.y = particle.velocity.y - 0.5f;
            particle.position.z = depth;
            particle.waitSteps = waitSteps;
            particle.activeSteps = 10;
            if (waitSteps == 0)
                particle.isActive = true;
            else
                particle.isActive = false;
            depth += 0.5f;
        }
        this.steps = waitSteps + 20;
        this.groupCount = 1;
    }

    /**
     * Two side-by-side streams in particles and particles2. At each index both share one random
     * scale, velocity, delay and depth, and they are split in x by a gap that widens down the
     * stream; groupCount 2 makes UpdateShoot and End include particles2.
     */
    public void StartShootDouble() {
        red = 1.f;
        green = 1.f;
        blue = 1.f;

        Random rand = StaticRandom.getRandom();
        hitType = HIT_SHOOT;
        int waitSteps = 0;
        float depth = 1;
        // The half-gap starts at 0.0125 and grows 0.025 per index, so index 0 sits at ±0.0125
        // around the shared x and index 19 at ±0.4875.
        float offset = 0.0125f;
        for (int i = 0; i < PARTICLE_SIZE; i ++) {
            Particle particle = particles.get(i);
            Particle particle2 = particles2.get(i);
            waitSteps ++;
            // A chained assignment evaluates nextFloat once, so both streams get the same value.
            particle.scale = particle2.scale = 1.f + rand.nextFloat();
            particle.opacity = 1.f;
            particle2.opacity = 1.f;
            particle2.velocity.x = particle.velocity.x = -0.0125f + (rand.nextFloat() / 40.f);
            particle2.velocity.y = particle.velocity.y = -0.01f;
            particle2.velocity.z = particle.velocity.z = 0.f;
            // particle2's x also builds on particle.velocity.x, which equals its own velocity
            // after the chained assignment above.
            particle.position.x = particle.velocity.x - offset;
            particle2.position.x = particle.velocity.x + offset;
            particle2.position.y = particle.position.y = particle.velocity.y - 0.5f;
            particle2.position.z = particle.position.z = depth;
            particle.waitSteps = waitSteps;
            particle2.waitSteps = waitSteps;
            particle.activeSteps = 10;
            particle2.activeSteps = 10;
            if (waitSteps == 0) {
                particle.isActive = true;
                particle2.isActive = true;
            }else {
                particle.isActive = false;
                particle2.isActive = false;
            }
            offset += 0.025f;
            depth += 0.5f;
        }
        this.steps = waitSteps + 20;
        this.groupCount = 2;
    }

    /**
     * Three streams: a centre one in particles2 and two flanks in particles and particles3 at
     * minus and plus offset, with the same per-index sharing as StartShootDouble.
     */
    public void StartShootTriple() {
        red = 1.f;
        green = 1.f;
        blue = 1.f;

        Random rand = StaticRandom.getRandom();
        hitType = HIT_SHOOT;
        int waitSteps = 0;
        float depth = 1;
        // The flank offset starts at 0.025 and grows 0.025 per index, reaching 0.5 at index 19.
        float offset = 0.025f;
        for (int i = 0; i < PARTICLE_SIZE; i ++) {
            Particle particle = particles.get(i);
            Particle particle2 = particles2.get(i);
            Particle particle3 = particles3.get(i);
            waitSteps ++;
            particle3.scale = particle2.scale = particle.scale = 1.f + rand.nextFloat();
            particle.opacity = 1.f;
            particle2.opacity = 1.f;
            particle3.opacity = 1.f;
            particle3.velocity.x = particle2.velocity.x = particle.velocity.x = -0.0125f + (rand.nextFloat() / 40.f);
            particle3.velocity.y = particle2.velocity.y = particle.velocity.y = -0.01f;
            particle3.velocity.z = particle2.velocity.z = particle.velocity.z = 0.f;
            particle.position.x = particle.velocity.x - offset;
            particle2.position.x = particle.velocity.x;
            particle3.position.x = particle.velocity.x + offset;
            particle3.position.y = particle2.position.y = particle.position.y = particle.velocity.y - 0.5f;
            particle3.position.z = particle2.position.z = particle.position.z = depth;
            particle.waitSteps = waitSteps;
            particle2.waitSteps = waitSteps;
            particle3.waitSteps = waitSteps;
            particle.activeSteps = 10;
            particle2.activeSteps = 10;
            particle3.activeSteps = 10;
            if (waitSteps == 0) {
                particle.isActive = true;
                particle2.isActive = true;
                particle3.isActive = true;
            }else {
                particle.isActive = false;
                particle2.isActive = false;
                particle3.isActive = false;
            }
            offset += 0.025f;
            depth += 0.5f;
        }
        this.steps = waitSteps + 20;
        this.groupCount = 3;
    }

    /**
     * Four streams in all four lists: an inner pair at ±offset and an outer pair at ±outerOffset
     * around the shared x, sharing scale, velocity, delay and depth per index.
     */
    public void StartShootQuad() {
        red = 1.f;
        green = 1.f;
        blue = 1.f;

        Random rand = StaticRandom.getRandom();
        hitType = HIT_SHOOT;
        int waitSteps = 0;
        float depth = 1;
        // The inner half-gap grows 0.025 per index and the outer one 0.05, so the x offsets are
        // -0.025, -0.0125, 0.0125, 0.025 at index 0 and -0.075, -0.0375, 0.0375, 0.075 at index 1.
        // The outer pair stays outside the inner pair by 0.0125 + 0.025 × index.
        float offset = 0.0125f;
        float outerOffset = 0.025f;
        for (int i = 0; i < PARTICLE_SIZE; i ++) {
            Particle particle = particles.get(i);
            Particle particle2 = particles2.get(i);
            Particle particle3 = particles3.get(i);
            Particle particle4 = particles4.get(i);
            waitSteps ++;
            particle4.scale = particle3.scale = particle2.scale = particle.scale = 1.f + rand.nextFloat();
            particle.opacity = 1.f;
            particle2.opacity = 1.f;
            particle3.opacity = 1.f;
            particle4.opacity = 1.f;
            particle4.velocity.x = particle3.velocity.x = particle2.velocity.x = particle.velocity.x = -0.0125f + (rand.nextFloat() / 40.f);
            particle4.velocity.y = particle3.velocity.y = particle2.velocity.y = particle.velocity.y = -0.01f;
            particle4.velocity.z = particle3.velocity.z = particle2.velocity.z = particle.velocity.z = 0.f;
            particle.position.x = particle.velocity.x - outerOffset;
            particle2.position.x = particle.velocity.x - offset;
            particle3.position.x = particle.velocity.x + offset;
            particle4.position.x = particle.velocity.x + outerOffset;
            particle4.position.y = particle3.position.y = particle2.position.y = particle.position.y = particle.velocity.y - 0.5f;
            particle4.position.z = particle3.position.z = particle2.position.z = particle.position.z = depth;
            particle.waitSteps = waitSteps;
            particle2.waitSteps = waitSteps;
            particle3.waitSteps = waitSteps;
            particle4.waitSteps = waitSteps;
            particle.activeSteps = 10;
            particle2.activeSteps = 10;
            particle3.activeSteps = 10;
            particle4.activeSteps = 10;
            if (waitSteps == 0) {
                particle.isActive = true;
                particle2.isActive = true;
                particle3.isActive = true;
                particle4.isActive = true;
            }else {
                particle.isActive = false;
                particle2.isActive = false;
                particle3.isActive = false;
                particle4.isActive = false;
            }
            offset += 0.025f;
            outerOffset += 0.05f;
            depth += 0.5f;
        }
        this.steps = waitSteps + 20;
        this.groupCount = 4;
    }

    /**
     * step is the number of sub-steps to advance in this call; each routine runs its whole
     * particle loop that many times. While the countdown covers them, passing 3 matches three
     * calls with 1. HIT_NONE or an unknown type changes nothing, including the countdown.
     */
    public void Update(long step) {
        switch (hitType) {
            case HIT_SLASH :
                UpdateSlash(step);
                break;
            case HIT_BASH :
                UpdateBash(step);
                break;
            case HIT_SHOOT :
                UpdateShoot(step);
                break;
            case HIT_ELECTROCUTE :
                UpdateElectrocute(step);
                break;
            default :
                break;
        }
    }

    /**
     * Advances only the first list, which is the only list the electrocute and lightning starts
     * fill.
     */
    public void UpdateElectrocute(long step) {
        if (steps > 0) {
            // Every requested sub-step runs, even past the countdown: with steps = 3 and step =
            // 10, ten sub-steps run and the countdown is then clamped to 0. A step of 0 changes
            // nothing.
            for (int i = 0; i < step; i ++) {
                for (Particle particle : particles) {
                    // Delay and motion never happen in the same sub-step: the sub-step that brings
                    // waitSteps to 0 does not move the particle, so a particle with delay 1 first
                    // moves on sub-step 2.
                    if (particle.waitSteps > 0) {
                        particle.waitSteps--;
                    } else {
                        // The flag stays true through the sub-step of the last move and is cleared
                        // only on a later sub-step, which never comes once the countdown has hit
                        // zero.
                        if (particle.activeSteps > 0) {
                            particle.isActive = true;
                            particle.position.x += particle.velocity.x;
                            particle.position.y += particle.velocity.y;
                            particle.position.z += particle.velocity.z;
                            particle.activeSteps--;
                        }else {
                            particle.isActive = false;
                        }
                    }
                }
            }

            this.steps -= step;
            // Keeps the countdown from going negative when step overshoots, so isActive() reports
            // false rather than reading a negative count.
            if (steps < 0)
                steps = 0;
        }
    }

    /**
     * Same per-particle rules as UpdateElectrocute, applied to the first list only, since the
     * slash starts fill no other list.
     */
    public void UpdateSlash(long step) {
        if (steps > 0) {
            for (int i = 0; i < step; i ++) {
                for (Particle particle : particles) {
                    if (particle.waitSteps > 0) {
                        particle.waitSteps--;
                    } else {
                        if (particle.activeSteps > 0) {
                            particle.isActive = true;
                            particle.position.x += particle.velocity.x;
                            particle.position.y += particle.velocity.y;
                            particle.position.z += particle.velocity.z;
                            particle.activeSteps--;
                        }else {
                            particle.isActive = false;
                        }
                    }
                }
            }

            this.steps -= step;
            if (steps < 0)
                steps = 0;
        }
    }

    /**
     * Same rules again; the fourteen particles zeroed by the bash starts fall straight into the
     * inactive branch.
     */
    public void UpdateBash(long step) {
        if (steps > 0) {
            for (int i = 0; i < step; i ++) {
                for (Particle particle : particles) {
                    if (particle.waitSteps > 0) {
                        particle.waitSteps--;
                    } else {
                        if (particle.activeSteps > 0) {
                            particle.isActive = true;
                            particle.position.x += particle.velocity.x;
                            particle.position.y += particle.velocity.y;
                            particle.position.z += particle.velocity.z;
                            particle.activeSteps--;
                        }else {
                            particle.isActive = false;
                        }
                    }
                }
            }

            this.steps -= step;
            if (steps < 0)
                steps = 0;
        }
    }

    /**
     * Advances the first list and then, in the same sub-step, particles2 to particles4 as
     * groupCount allows, so all streams of a double, triple or quad shot move in lockstep on their
     * shared delays.
     */
    public void UpdateShoot(long step) {
        if (steps > 0) {
            for (int i = 0; i < step; i ++) {
                for (Particle particle : particles) {
                    if (particle.waitSteps > 0) {
                        particle.waitSteps--;
                    } else {
                        if (particle.activeSteps > 0) {
                            particle.isActive = true;
                            particle.position.x += particle.velocity.x;
                            particle.position.y += particle.velocity.y;
                            particle.position.z += particle.velocity.z;
                            particle.activeSteps--;
                        }else {
                            particle.isActive = false;
                        }
                    }
                }

                // Inside the sub-step loop rather than after it, so each extra list gets exactly
                // as many sub-steps as the first, in the same order.
                if (groupCount > 1) {
                    for (Particle particle : particles2) {
                        if (particle.waitSteps > 0) {
                            particle.waitSteps--;
                        } else {
                            if (particle.activeSteps > 0) {
                                particle.isActive = true;
                                particle.position.x += particle.velocity.x;
                                particle.position.y += particle.velocity.y;
                                particle.position.z += particle.velocity.z;
                                particle.activeSteps--;
                            }else {
                                particle.isActive = false;
                            }
                        }
                    }
                }

                if (groupCount > 2) {
                    for (Particle particle : particles3) {
                        if (particle.waitSteps > 0) {
                            particle.waitSteps--;
                        } else {
                            if (particle.activeSteps > 0) {
                                particle.isActive = true;
                                particle.position.x += particle.velocity.x;
                                particle.position.y += particle.velocity.y;
                                particle.position.z += particle.velocity.z;
                                particle.activeSteps--;
                            }else {
                                particle.isActive = false;
                            }
                        }
                    }
                }

                if (groupCount > 3) {
                    for (Particle particle : particles4) {
                        if (particle.waitSteps > 0) {
                            particle.waitSteps--;
                        } else {
                            if (particle.activeSteps > 0) {
                                particle.isActive = true;
                                particle.position.x += particle.velocity.x;
                                particle.position.y += particle.velocity.y;
                                particle.position.z += particle.velocity.z;
                                particle.activeSteps--;
                            }else {
                                particle.isActive = false;
                            }
                        }
                    }
                }
            }

            this.steps -= step;
            if (steps < 0)
                steps = 0;
        }
    }

    /**
     * Clears isActive on the lists that the current groupCount covers, including the flag a
     * particle can keep after its final move once updating stops. It leaves the countdown,
     * positions and colour alone, so calling it mid-effect hides particles only until the next
     * Update flags the moving ones again.
     */
    public void End() {
        for (Particle particle : particles) {
            particle.isActive = false;
        }

        // The same thresholds as UpdateShoot, so End reaches exactly the lists the last start
        // filled.
        if (groupCount > 1) {
            for (Particle particle : particles2) {
                particle.isActive = false;
            }
        }

        if (groupCount > 2) {
            for (Particle particle : particles3) {
                particle.isActive = false;
            }
        }

        if (groupCount > 3) {
            for (Particle particle : particles4) {
                particle.isActive = false;
            }
        }
    }
}
