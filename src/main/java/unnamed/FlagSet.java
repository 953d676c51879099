package unnamed;

/**
 * The visibility modifiers of a component. The ids are boxed, so they stay null until assigned.
 */
public final class FlagSet {
   
    protected boolean onFocus;
    
    protected String cachedName;
    
    protected Integer visibleId;
    
    protected Integer focusId;
}
