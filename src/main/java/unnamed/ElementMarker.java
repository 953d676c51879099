/*
 * Defines a fixed set of named element markers, one per element kind such as application, panel,
 * image, timer or key action. Each is built once as a shared constant. The private constructor
 * keeps other instances from being made, and every marker reports the same attribute type.
 */
package unnamed;

public final class ElementMarker implements Attribute {
   public static final ElementMarker applicationMarker = new ElementMarker("APPLICATION");
	public static final ElementMarker panelMarker;
	public static final ElementMarker componentMarker;
	public static final ElementMarker externalTextMarker;
	public static final ElementMarker imageMarker;
	public static final ElementMarker actionMarker;
	public static final ElementMarker updateMarker;
   /**
    * These last four are declared as the Attribute interface rather than ElementMarker, so code
    * holding them sees only getType.
    */
   public static final Attribute fontMarker;
   public static final Attribute timerMarker;
   public static final Attribute keyActionMarker;
   public static final Attribute parameterMarker;
   private String name;

   private ElementMarker(String text) {
      this.name = null;
      this.name = text;
   }

   public final String toString() {
      return (new StringBuffer()).append("ElementMarker[").append(this.name).append("]").toString();
   }

   /**
    * Every marker reports type 1, an element start.
    */
   public final int getType() {
      return 1;
   }

   static {
      panelMarker = new ElementMarker("PANEL");
      componentMarker = new ElementMarker("COMPONENT");
      externalTextMarker = new ElementMarker("EXTERNAL_TEXT");
      imageMarker = new ElementMarker("IMAGE");
      actionMarker = new ElementMarker("ACTION");
      updateMarker = new ElementMarker("UPDATE");
      fontMarker = new ElementMarker("FONT");
      timerMarker = new ElementMarker("TIMER");
      keyActionMarker = new ElementMarker("KEY_ACTION");
      parameterMarker = new ElementMarker("PARAMETER");
   }
}
