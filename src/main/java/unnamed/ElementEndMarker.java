package unnamed;

/**
 * A marker byte indicating a "End of element" marker.
 */
public final class ElementEndMarker implements Attribute {
  
  /**
   * Element end marker constant
   */
  public static final ElementEndMarker ELEMENT_END = new 
                                            ElementEndMarker("ELEMENT_END"); 


  /**
   * Name of the element end marker, for {@link #toString()}
   */
  private String name;
  
  
  /**
   * Constructs a new ElementEndMarker object.
   * 
   * @param name
   * 
   * Marker name, for {@link #toString()}
   */
  private ElementEndMarker(String name) {
    // The constructor is private, so ELEMENT_END is the only instance and BxlParser can compare it
    // with ==.
    this.name = name;
  }  
	
  
  /**
   * Retrieves a String representation of this ElementEndMarker object.
   * 
   * @return a String representation of this ElementEndMarker object
   */
	public final String toString() {
		return "GenericMarker[" + name + "]"; 
	}
	
  
	/**
	 * Returns the element end type, 0.
	 * 
	 * @see unnamed.Attribute#getType()
	 */
  public final int getType() {
    // BxlParser's switch treats type 0 as an element end.
    return 0; 
  }
}
