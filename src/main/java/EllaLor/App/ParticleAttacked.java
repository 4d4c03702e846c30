/*
 * Runs a short hit effect of six particles for nine attack kinds. A Start method records the kind,
 * randomizes each particle's scale and position, and staggers their start times. Update is then
 * called with an elapsed step count and advances every particle's wait and active counters until
 * the shared steps counter reaches zero. isActive reports whether that counter is still running,
 * and End switches every particle off. The Start methods differ only in the attackedType they
 * record, which getAttackedType returns.
 */
package EllaLor.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleAttacked {
	
	/**
	 * ATTACKED_NONE is the initial code and makes Update do nothing until a Start method runs.
	 */
	public static final int ATTACKED_NONE = 0;
	public static final int ATTACKED_PUNCH = 1;
	public static final int ATTACKED_SLASH = 	2;
	public static final int ATTACKED_BITE = 	3;
	public static final int ATTACKED_ICE = 	4;
	public static final int ATTACKED_FIRE = 	5;
	public static final int ATTACKED_LIGHTNING = 6;
	public static final int ATTACKED_SHADOW = 7;
	public static final int ATTACKED_DEATH = 	8;
	public static final int ATTACKED_MAGIC = 	9;
	
	/**
	 * Non-static inner class, so each Particle belongs to the ParticleAttacked that created it;
	 * waitSteps counts down before the particle shows, and activeSteps counts down while it shows.
	 */
	public class Particle {
		
	    float scale = 0.0f;
	    float opacity = 0.0f;
	    int waitSteps = 0;
	    int activeSteps = 0;
	    boolean isActive = false;
	    Vertex position = new Vertex ();
	}
	
	/**
	 * Number of particles built in the constructor; the list is created once and reused by every
	 * Start call.
	 */
	private int PARTICLE_SIZE = 6;
	private List < Particle > particles;
	/**
	 * Remaining steps of the whole effect; isActive is true while this is above zero.
	 */
	private long steps = 0;
	private int attackedType = ATTACKED_NONE;
	private int groupCount = 1;
	
	private float red;
	private float green;
	private float blue;
	
	/**
	 * Color defaults to white (1, 1, 1) until setColor is called.
	 */
	public ParticleAttacked ()
	{
		red = 1.0f;
		green = 1.0f;
		blue = 1.0f;
		particles = new ArrayList < Particle > ();
		for (int i=0; i<PARTICLE_SIZE; i++) particles.add(new Particle ());
	}
	
	public void setColor (float red, float green, float blue)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
	
	public float getRed () { return red; }
	public float getGreen () { return green; }
	public float getBlue () { return blue; }
	public List < Particle > getParticles () { return particles; }
	public int getAttackedType () { return attackedType; }
	public int getGroupCount () { return groupCount; }
	public boolean isActive () { if (steps > 0) return true; else return false; }
	
	public void StartPunch ()
	{
	    Random r = StaticRandom.getRandom();
	    
	    attackedType = ATTACKED_PUNCH;
	    
	    // Each particle adds 2 before its wait is stored, so the six waits are 2, 4, 6, 8, 10 and
	    // 12, and the last particle starts 12 steps in.
	    int waitSteps = 0;
		for (Particle p : particles)
	    {
	    	waitSteps += 2;
	    	// nextFloat lies in [0, 1), so scale is in [0.5, 1.5), x is in [40, 200) and y is in
	    	// [44, 220).
	    	p.scale = (r.nextFloat() ) + 0.5f;
	    	p.opacity = 1.0f;
	    	p.position.x = (r.nextFloat() * 160 + 40);
	    	p.position.y = (r.nextFloat() * 176 + 44);
	    	p.position.z = 0;
	    	
	    	p.waitSteps = waitSteps;
	    	p.activeSteps = 20;
	    	// waitSteps is at least 2 here, so each particle starts inactive and Update turns it
	    	// on.
	    	if (waitSteps == 0) p.isActive = true;
	    	else p.isActive = false;
	    }
		// The effect lasts the last particle's wait plus its 20 active steps: 12 + 20 = 32.
		steps = waitSteps + 20;
	}
	
	/**
	 * Same setup as StartPunch; only the recorded ATTACKED_SLASH code differs.
	 */
	public void StartSlash ()
	{
	    Random r = StaticRandom.getRandom();
	    
	    attackedType = ATTACKED_SLASH;

	    int waitSteps = 0;
		for (Particle p : particles)
	    {
	    	waitSteps += 2;
	    	p.scale = (r.nextFloat() ) + 0.5f;
	    	p.opacity = 1.0f;
	    	p.position.x = (r.nextFloat() * 160 + 40);
	    	p.position.y = (r.nextFloat() * 176 + 44);
	    	p.position.z = 0;
	    	
	    	p.waitSteps = waitSteps;
	    	p.activeSteps = 20;
	    	if (waitSteps == 0) p.isActive = true;
	    	else p.isActive = false;
	    }
		steps = waitSteps + 20;
	}
	
	public void StartBite ()
	{
	    Random r = StaticRandom.getRandom();
	    
	    attackedType = ATTACKED_BITE;
	    
	    int waitSteps = 0;
		for (Particle p : particles)
	    {
	    	waitSteps += 2;
	    	p.scale = (r.nextFloat() ) + 0.5f;
	    	p.opacity = 1.0f;
	    	p.position.x = (r.nextFloat() * 160 + 40);
	    	p.position.y = (r.nextFloat() * 176 + 44);
	    	p.position.z = 0;
	    	
	    	p.waitSteps = waitSteps;
	    	p.activeSteps = 20;
	    	if (waitSteps == 0) p.isActive = true;
	    	else p.isActive = false;
	    }
		steps = waitSteps + 20;
	}

	public void StartIce ()
	{
	    Random r = StaticRandom.getRandom();
	    
	    attackedType = ATTACKED_ICE;
	    
	    int waitSteps = 0;
		for (Particle p : particles)
	    {
	    	waitSteps += 2;
	    	p.scale = (r.nextFloat() ) + 0.5f;
	    	p.opacity = 1.0f;
	    	p.position.x = (r.nextFloat() * 160 + 40);
	    	p.position.y = (r.nextFloat() * 176 + 44);
	    	p.position.z = 0;
	    	
	    	p.waitSteps = waitSteps;
	    	p.activeSteps = 20;
	    	if (waitSteps == 0) p.isActive = true;
	    	else p.isActive = false;
	    }
		steps = waitSteps + 20;
	}

	public void StartFire ()
	{
	    Random r = StaticRandom.getRandom();
	    
	    attackedType = ATTACKED_FIRE;
	    
	    int waitSteps = 0;
		for (Particle p : particles)
	    {
	    	waitSteps += 2;
	    	p.scale = (r.nextFloat() ) + 0.5f;
	    	p.opacity = 1.0f;
	    	p.position.x = (r.nextFloat() * 160 + 40);
	    	p.position.y = (r.nextFloat() * 176 + 44);
	    	p.position.z = 0;
	    	
	    	p.waitSteps = waitSteps;
	    	p.activeSteps = 20;
	    	if (waitSteps == 0) p.isActive = true;
	    	else p.isActive = false;
	    }
		steps = waitSteps + 20;
	}
	
	public void StartLightning ()
	{
	    Random r = StaticRandom.getRandom();
	    
	    attackedType = ATTACKED_LIGHTNING;
	    
	    int waitSteps = 0;
		for (Particle p : particles)
	    {
	    	waitSteps += 2;
	    	p.scale = (r.nextFloat() ) + 0.5f;
	    	p.opacity = 1.0f;
	    	p.position.x = (r.nextFloat() * 160 + 40);
	    	p.position.y = (r.nextFloat() * 176 + 44);
	    	p.position.z = 0;
	    	
	    	p.waitSteps = waitSteps;
	    	p.activeSteps = 20;
	    	if (waitSteps == 0) p.isActive = true;
	    	else p.isActive = false;
	    }
		steps = waitSteps + 20;
	}
	
	public void StartShadow ()
	{
	    Random r = StaticRandom.getRandom();
	    
	    attackedType = ATTACKED_SHADOW;
	    
	    int waitSteps = 0;
		for (Particle p : particles)
	    {
	    	waitSteps += 2;
	    	p.scale = (r.nextFloat() ) + 0.5f;
	    	p.opacity = 1.0f;
	    	p.position.x = (r.nextFloat() * 160 + 40);
	    	p.position.y = (r.nextFloat() * 176 + 44);
	    	p.position.z = 0;
	    	
	    	p.waitSteps = waitSteps;
	    	p.activeSteps = 20;
	    	if (waitSteps == 0) p.isActive = true;
	    	else p.isActive = false;
	    }
		steps = waitSteps + 20;
	}

	public void StartDeath ()
	{
	    Random r = StaticRandom.getRandom();
	    
	    attackedType = ATTACKED_DEATH;
	    
	    int waitSteps = 0;
		for (Particle p : particles)
	    {
	    	waitSteps += 2;
	    	p.scale = (r.nextFloat() ) + 0.5f;
	    	p.opacity = 1.0f;
	    	p.position.x = (r.nextFloat() * 160 + 40);
	    	p.position.y = (r.nextFloat() * 176 + 44);
	    	p.position.z = 0;
	    	
	    	p.waitSteps = waitSteps;
	    	p.activeSteps = 20;
	    	if (waitSteps == 0) p.isActive = true;
	    	else p.isActive = false;
	    }
		steps = waitSteps + 20;
	}

	/**
	 * Same setup as StartPunch, recording ATTACKED_MAGIC.
	 */
	public void StartMagic ()
	{
	    Random r = StaticRandom.getRandom();
	    
	    attackedType = ATTACKED_MAGIC;
	    
	    int waitSteps = 0;
		for (Particle p : particles)
	    {
	    	waitSteps += 2;
	    	p.scale = (r.nextFloat() ) + 0.5f;
	    	p.opacity = 1.0f;
	    	p.position.x = (r.nextFloat() * 160 + 40);
	    	p.position.y = (r.nextFloat() * 176 + 44);
	    	p.position.z = 0;
	    	
	    	p.waitSteps = waitSteps;
	    	p.activeSteps = 20;
	    	if (waitSteps == 0) p.isActive = true;
	    	else p.isActive = false;
	    }
		steps = waitSteps + 20;
	}

	
	/**
	 * Advances particles only for a known attack code; ATTACKED_NONE and unknown codes leave
	 * everything as it is.
	 */
	public void Update (long speed)
	{
		switch (attackedType)
		{
			case ATTACKED_PUNCH:
			case ATTACKED_SLASH:
			case ATTACKED_BITE:
			case ATTACKED_ICE:
			case ATTACKED_FIRE:
			case ATTACKED_LIGHTNING:
			case ATTACKED_SHADOW:
			case ATTACKED_DEATH:
			case ATTACKED_MAGIC:
				UpdateParticles (speed);
				break;
		}
	}
	
	/**
	 * Runs speed single-step ticks, then charges them all to steps at once; once steps is zero,
	 * later calls do nothing.
	 */
	public void UpdateParticles (long speed)
	{
		if (steps > 0) {
			for (int i=0; i<speed; i++)
			{
				for (Particle p : particles)
				{
					// A particle first waits out waitSteps, then stays active for activeSteps
					// ticks, then goes inactive: the particle with a wait of 4 shows on ticks 5 to
					// 24.
					if (p.waitSteps > 0) p.waitSteps--;
					else 
					{
						if (p.activeSteps > 0)
						{
							p.isActive = true;
							p.activeSteps--;
						}
						else p.isActive = false;
					}
				}
			}
			// speed may exceed what remains, for example 5 against 3 left, so the count is clamped
			// at zero; the inner loop still ran all 5 ticks.
			steps -= speed;
			if (steps < 0) steps = 0;
		}
	}
	
	/**
	 * Clears only the isActive flags; the counters and steps stay, so isActive() and a later
	 * Update can still see a running effect.
	 */
	public void End ()
	{
		for (Particle p : particles)
		{
			p.isActive = false;
		}	
	}
}
