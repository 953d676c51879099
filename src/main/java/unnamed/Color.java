package unnamed;

/**
 * An emulation of <code>java.awt.Color</code>.
 */
public final class Color {
  static {
    new Color(0);
  }

  /** constant for the color white */
  public static final Color WHITE = new Color(0x00FFFFFF);

  /**
   * ARGB color value
   */
  private int argb; 
  
  
  /**
   * Creates a new ARGB color with an opaque (non-transparent) alpha value
   * by calling the constructor {@link #Color(int, boolean)}.
   * 
   * @see #Color(int, boolean)
   */
  public Color(int rgbValue) {
    this(rgbValue, false); 
  }
  

  /**
   * Without hasAlpha, the top byte of value is overwritten, e.g. 0x80123456 becomes 0xFF123456.
   * With hasAlpha, an alpha of 0 makes Painter.fillRect draw nothing.
   */
  public Color(int value, boolean hasAlpha) { 
    if (hasAlpha == false) {
      /*
       * bitwise OR-ing with 0x FF 00 00 00 ensures that the alpha component
       * of the ARGB value is set, making the color opaque
       */
      argb = value | 0xFF000000; 
    } else {
      /*
       * simply copy the ARGB value given
       */
      argb = value; 
    }
  }


  /**
   * @return the alpha component in the range <code>[0, 255]</code>
   */
  public final int getAlpha() {
    // The unsigned shift gives 255 for alpha 0xFF rather than -1.
    return argb >>> 24 ; 
  }
  
  
  /**
   * Retreives the ARGB color value.
   * 
   * @return the ARGB color value
   */
  public final int getRgb() {
    return argb; 
  }
  
  
  /**
   * Consistent with equals: both use the full ARGB value, so colors that differ only in alpha are
   * unequal.
   */
  public final int hashCode() {
    return argb; 
  }

  
  public final boolean equals(Object o) {
    if (o instanceof Color) {
      Color cmp = (Color) o;
      
      if (argb == cmp.argb) {
        return true; 
      }
    }
    
    return false;
  }
  
  
  /**
   * Retrieves a String representation of this Color object. The String 
   * representation is of the form <code>"Color[alpha=A,red=R,green=G,blue=B]"</code> 
   * where <code>A</code> (alpha), <code>R</code> (red), <code>G</code> 
   * (green), and <code>B</code> (blue) are integer values in the range
   * <code>[0, 255]</code>
   * 
   * @return a String representation of this Color object
   */
  public final String toString() {
    int alpha = (argb >>> 24);
    int red = (argb >>> 16) & 0xFF;
    int green = (argb >>> 8) & 0xFF;
    int blue = argb & 0xFF; 
    
    return "Color[alpha=" + alpha + "," + 
                            "red=" + red + "," + 
                            "green=" + green + "," +
                            "blue=" + blue + "]"; 
  }
}
