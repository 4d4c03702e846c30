/*
 * Holds the timing state of one player skill. activate and fire stamp the current time, and
 * isRefreshed checks the cooldown since the last activation.
 */
package EllaLor.App;

import java.io.Serializable;

class PlayerSkill implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  int level = 0;
  int range = 1;
  boolean isActive = false;
  long lastActivate = 0;
  long lastFired = 0;
  long refreshTicks = 1000;
  long fireTicks = 1000;
  
  /**
   * Both timers restart here, so firing is also delayed by a full fireTicks after activation.
   */
  public void activate(long time) {
    lastActivate = time;
    lastFired = time;
    isActive = true;
  }
  
  public void fire (long time) {
    lastActivate = time;
    lastFired = time;
  }
  
  public void deactivate(long time) {
    isActive = false;
  }
  
  public void setRange(int range) {
    this.range = range;
  }
  
  public void setRefreshTicks(long time) {
    this.refreshTicks = time;
  }
  
  public void setFireTicks(long time) {
    this.fireTicks = time;
  }
  
  public void setIsActive(boolean isActive) {
    this.isActive = isActive;
  }
  
  public boolean isActive() {
    return isActive;
  }
  
  public boolean isRefreshed(long time) {
    return time > lastActivate + this.refreshTicks;
  }
  
  /**
   * Firing needs time to be past lastFired plus fireTicks, so the step and the check after it
   * always leave lastFired equal to time. For example, with lastFired 0, fireTicks 1000 and time
   * 1200, it returns true and lastFired becomes 1200.
   */
  public boolean isFired(long time) {
    if (time > lastFired + this.fireTicks) {
      lastFired += fireTicks;
      if (lastFired < time) lastFired = time;
      return true;
    }
    return false;
  }
  
}
