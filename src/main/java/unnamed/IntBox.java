/*
 * Holds one int that is set at construction and read back through getValue.
 */
package unnamed;

public final class IntBox {
  private int value;
  
  public IntBox(int value2) {
    value = value2; 
  }


  public final int getValue() {
    return value;
  }
}
