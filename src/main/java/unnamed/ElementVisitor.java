package unnamed;

/**
 * Listener that receives IndexedJob instances through one callback.
 */
public interface ElementVisitor extends EventListener {
    
    void accept(IndexedJob job);
}
