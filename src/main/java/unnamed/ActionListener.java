package unnamed;

/**
 * Listener that receives ActionEvent instances through one callback.
 */
public interface ActionListener extends EventListener {
    
    void handle(ActionEvent event);
}
