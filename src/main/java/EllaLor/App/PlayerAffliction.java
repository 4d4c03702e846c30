/*
 * Tracks one affliction on a player: a damage-over-time part counted in ticks, plus status flags
 * that each clear once a fixed span has passed since the start time. Callers pass the current time
 * to expire, which counts the ticks that are due, sums their damage into currentDotDamage and
 * drops flags whose span is over. getCurrentDotDamage then reads that sum, and isExpired tells
 * whether anything is left.
 */
package EllaLor.App;

import java.io.Serializable;

class PlayerAffliction implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  public long startTime = 0;
  public long lastTickTime = 0;
  public int dotTicks = 0;
  public int dotDamage = 0;
  public int dotFrequency = 0;
  public boolean slow = false;
  public boolean stun = false;
  public boolean paralyze = false;
  public boolean infected = false;
  public boolean blind = false;
  public boolean possessed = false;
  
  public int currentDotDamage = 0;
  
  PlayerAffliction (long startTimeParam, int dotTicksParam, int dotDamageParam, int dotFrequencyParam, 
      boolean slowParam, boolean stunParam, boolean paralyzeParam, boolean infectedParam,
      boolean blindParam, boolean possessedParam) {
    this.startTime = startTimeParam;
    // The tick clock starts at the start time, so the first tick falls one dotFrequency after it.
    this.lastTickTime = startTimeParam;
    this.dotTicks = dotTicksParam;
    this.dotDamage = dotDamageParam;
    this.dotFrequency = dotFrequencyParam;
    this.slow = slowParam;
    this.stun = stunParam;
    this.paralyze = paralyzeParam;
    this.infected = infectedParam;
    this.blind = blindParam;
    this.possessed = possessedParam;
  }

  int getCurrentDotDamage() {
    return this.currentDotDamage;
  }
  
  /**
   * An affliction counts as expired only when no ticks remain and every flag is already cleared.
   */
  boolean isExpired() {
    return (this.dotTicks <= 0) && !slow && !stun && !paralyze && !infected && !blind && !possessed;
  }
  
  boolean hasStatusEffects() {
    return this.slow || this.stun || this.paralyze || this.infected || this.blind || this.possessed;
  }
  
  void removeStatusEffects() {
    this.slow = false;
    this.stun = false;
    this.paralyze = false;
    this.infected = false;
    this.blind = false;
    this.possessed = false;
  }
  
  void expire(long currentTimeParam) {
    
    // Cleared first, so the value holds only the damage due in this call and not earlier calls.
    currentDotDamage = 0;
    
    // Each pass uses up one tick whose interval has fully passed, and the strict less-than holds
    // back a tick that is exactly due. For example, with lastTickTime 0, frequency 1000 and time
    // 2500, two ticks fire, lastTickTime ends at 2000 and the damage is twice dotDamage.
    while (this.lastTickTime + this.dotFrequency < currentTimeParam && this.dotTicks > 0) {
      this.dotTicks--;
      this.lastTickTime += this.dotFrequency;
      
      currentDotDamage += this.dotDamage;
    }
            
    // These spans count from startTime, not from the last tick, so flags clear on their own
    // schedule whatever the tick count.
    if (currentTimeParam - this.startTime > 3000) this.stun = false;
    if (currentTimeParam - this.startTime > 10000) {
      this.slow = false;
      this.blind = false;
      this.possessed = false;
    }
    if (currentTimeParam - this.startTime > 5000) this.paralyze = false;
    if (currentTimeParam - this.startTime > 30000) this.infected = false;
  }
  
}
