/*
 * Six attribute type constants; the private constructor allows no other instances, and with no
 * equals override two values match only when they are the same constant. The name only feeds
 * toString.
 */
package unnamed;

public final class AttributeType {
   public static final AttributeType TYPE_BYTE = new AttributeType("BYTE");
   public static final AttributeType TYPE_SHORT = new AttributeType("SHORT");
   public static final AttributeType TYPE_INTEGER = new AttributeType("INTEGER");
   public static final AttributeType TYPE_BYTE_ARRAY = new AttributeType("BYTE_ARRAY");
   public static final AttributeType TYPE_UTF8_STRING = new AttributeType("UTF8_STRING");
   public static final AttributeType TYPE_BOOLEAN_TRUE = new AttributeType("BOOLEAN_TRUE");

   private String name;

   private AttributeType(String name) {
      this.name = name;
   }

   public final String toString() {
      return "AttributeType[" + name + "]";
   }
}
