/*
 * Builds a key binding from a Hashtable of parsed attribute values keyed by AttributeKey. The key
 * code defaults to 0, while fn and act default to -1, which hasFn and hasAct read as absent.
 */
package unnamed;

import java.util.Hashtable;

public final class KeyAction {

  private int code; 
  private int fn = -1;
  private int act = -1;
  
  
  
  /**
   * Each value that is present must be an Integer, or the cast throws ClassCastException. A stored
   * value of -1 cannot be told apart from a missing one.
   */
  public KeyAction(Hashtable attrs) {
    Integer id, code, fn, act; 
    
    if ((id = (Integer) attrs.get(AttributeKey.ID)) != null) {
      id.intValue(); 
    }
    
    if ((code = (Integer) attrs.get(AttributeKey.KEY_CODE)) != null) {
      this.code = code.intValue(); 
    }
    
    if ((fn = (Integer) attrs.get(AttributeKey.APP_FUNCTION)) != null) {
      this.fn = fn.intValue(); 
    }

    if ((act = (Integer) attrs.get(AttributeKey.ACTION_ID)) != null) {
      this.act = act.intValue(); 
    }
  }


  public final int getCode() {
    return code;
  }

  
  public final int getFn() {
    return fn;
  }


  public final int getAct() {
    return act;
  }
  
  
  public final String toString() {
    return "KeyAction [code=" + code + 
                       ", fn=" + fn + 
                       ", act=" + act + "]"; 
  }


  public final boolean hasFn() {
    if (fn != -1) {
      return true;
    } 
    return false;
  }


  public final boolean hasAct() {
    if (act != -1) {
      return true; 
    }
    
    return false;
  }
}
