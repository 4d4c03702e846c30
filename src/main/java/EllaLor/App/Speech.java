/*
 * A list of statements tied to a map position and facing direction, shown one at a time.
 * createSpeech builds it already active at the first statement. Callers test hasNext before next,
 * because next does no bounds check and getCurrentStatement reads the list at the index directly.
 */
package EllaLor.App;

import java.util.ArrayList;
import java.util.List;

class Speech {
  
  private int id;
  private int x = 0;
  private int y = 0;
  private Direction facingDirection = Direction.NONE;
  private boolean isActive = false;
  private List<String> statements = new ArrayList<String>();
  private int statementIndex = 0;
  
  public static Speech createSpeech (int id, int x, int y, Direction facingDirection, List<String> statements) {
    Speech speech = new Speech();
    speech.id = id;
    speech.x = x;
    speech.y = y;
    speech.facingDirection = facingDirection;
    // The caller's list is stored as given, not copied.
    speech.statements = statements;
    speech.isActive = true;
    speech.statementIndex = 0;
    return speech;
  }
  
  public int getID () {
    return this.id;
  }
  
  public String getCurrentStatement () {
    return this.statements.get(this.statementIndex);
  }
  
  public Direction getFacingDirection() {
    return this.facingDirection;
  }
  
  public boolean isAt(int x, int y) {
    return this.x == x && this.y == y;
  }
  
  public boolean isActive() {
    return this.isActive;
  }
  
  /**
   * True while another statement follows the current one. With three statements, it is true at
   * index 0 and 1 and false at 2. With an empty list it is false, and getCurrentStatement throws.
   */
  public boolean hasNext() {
    return this.statementIndex < this.statements.size()-1;
  }
  
  public void next() {
    this.statementIndex ++;
  }
  
  /**
   * Rewinds to the first statement and makes the speech active again, so it can be replayed.
   */
  public void reset() {
    this.statementIndex = 0;
    this.isActive = true;
  }
  
  public void setIsActive(boolean state) {
    this.isActive = state;
  }
}
