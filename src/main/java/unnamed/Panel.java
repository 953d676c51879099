/*
 * Container that paints itself and then its visible children, offsetting them by its own position.
 */
package unnamed;

public final class Panel extends Container {

  public Panel(Container parent) {
    super(parent);
  }

  
  public final String toString() {
    return "Panel " + (id != 0 ? Integer.toString(id) + " " : "") + 
    (name != null ? "\"" + name + "\"" : ""); 
  }

  
  public final void paint(Painter painter, int x, int y) {
    super.paint(painter, x, y);

    /*
     * paint the visible children relative to this panel's position
     */
    x += getX();
    y += getY(); 
    
    // Children are painted in vector order, so later ones draw over earlier ones. Hidden children
    // are skipped without being asked to paint.
    for (int i = 0; i < children.size(); i++) {
      Component c;
      
      if ((c = (Component) children.elementAt(i)).isVisibleNow()) {
        c.paint(painter, x, y);
      }
    }
  }  
}
