/*
 * Pairs a name with an int id; a null value throws NullPointerException on unboxing.
 */
package unnamed;

public final class NamedValue {
   
    public final String name;
    
    public final int id;

    public NamedValue(String name, Integer value) {
        this.name = name;
        this.id = value;
    }
}
