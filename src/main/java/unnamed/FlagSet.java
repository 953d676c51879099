package unnamed;

/**
 * Width and height are boxed, so they stay null until assigned.
 */
public final class FlagSet {
   
    protected boolean enabled;
    
    protected String title;
    
    protected Integer width;
    
    protected Integer height;
}
