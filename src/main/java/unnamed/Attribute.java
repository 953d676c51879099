package unnamed;

/**
 * One entry of AttributeRegistry: what a marker byte of a BXL stream stands for.
 */
public interface Attribute {
    /**
     * 0 element end, 1 element start, 2 attribute key.
     */
    public int getType();
}
