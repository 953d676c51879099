/*
 * Forms the inner nodes of a component tree, keeping children in a Vector and answering lookups in
 * two directions. Lookups go downward through nested containers for ids, membership, default focus
 * and hit tests, and upward through parent links for libraries and key actions. Focus is either
 * set explicitly through setFocused or, while unset, recomputed from the children's isDefaultFocus
 * flags on each getFocusedChild call. Key actions are kept per container in a list created lazily,
 * and the nearest match up the chain wins.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds child components in insertion order; image library, text library and key actions not set
 * here are looked up through the parent chain.
 */
public class Container extends Component {
   
    /**
     * Holds child components in insertion order; every search below scans them front to back, so
     * an earlier child wins over a later one.
     */
    protected Vector children;
    
    private ImageLibrary imageLibrary;
    
    private TextLibrary textLibrary;
    
    /**
     * Stays null until the first addKeyAction, which is why reset and getKeyAction check for null.
     */
    private Vector keyActions;
    
    /**
     * Holds the explicit focus from setFocused and may be a nested descendant, not only a direct
     * child. While it is null, getFocusedChild falls back to findDefaultFocus.
     */
    private Component focused = null;

    public Container(Container parent) {
        super(parent);
        this.children = new Vector();
    }

    public String toString() {
        return new StringBuffer("Container ").append(id).append((name != null) ? new StringBuffer(" ").append(name).toString() : "").toString();
    }

    public void paint(Painter painter, int width, int height) {
        super.paint(painter, width, height);
    }

    /**
     * Appends without any checks, so null or repeated children are accepted.
     */
    public final void addChild(Component target) {
        children.addElement(target);
    }

    /**
     * Clears the focus, the children and the key actions, but keeps the image and text libraries.
     */
    public void reset() {
        this.focused = null;
        if (children != null) {
            children.removeAllElements();
        }
        if (keyActions != null) {
            keyActions.removeAllElements();
        }
    }

    /**
     * Copies into a new array, so later addChild or reset calls do not change the returned
     * snapshot.
     */
    public final Component[] getChildren() {
        Component[] items = new Component[children.size()];
        for (int i = 0; i < children.size(); ++i) {
            items[i] = (Component) children.elementAt(i);
        }
        return items;
    }

    public final int getChildCount() {
        return children.size();
    }

    /**
     * An explicit focus wins. Otherwise the default-focus search runs on every call and may return
     * null.
     */
    public final Component getFocusedChild(boolean allowNull) {
        if (focused != null) return focused;
        return findDefaultFocus();
        
    }

    /**
     * Accepted only if elem is somewhere below this container; otherwise the previous focus is
     * kept. Either outcome is printed to standard output.
     */
    public final void setFocused(Component elem) {
        if (containsElement(elem)) {
            this.focused = elem;
            System.out.println(new StringBuffer("[COF]: ").append(this).append(" focus set to ").append(elem).toString());
        } else {
            System.out.println(new StringBuffer("[COF]: ").append(this).append(" focus NOT set to ").append(elem).toString());
        }
    }

    /**
     * Depth-first search by reference: returns true when pred is a direct child or is found inside
     * any nested Container child.
     */
    private boolean containsElement(Component pred) {
        for (int i = 0; i < children.size(); ++i) {
            Object item;
            if ((item = children.elementAt(i)) != pred) {
                if (!(item instanceof Container)) continue;
                if ((!(item instanceof Container)) || (!(((Container) item).containsElement(pred)))) continue;
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Example: children [A, panel P holding B, C] with only C marked as default. A is skipped, the
     * scan moves into P, finds nothing there and returns null, because once it descends it never
     * comes back to C. A container that is itself marked as default is returned before its
     * contents are checked.
     */
    private Component findDefaultFocus() {
        Container pane = this;
        // Descends into the first nested container met before any focusable child
        search:
        while(true) {
            for (int i = 0; i < pane.children.size(); ++i) {
                Component current;
                if ((current = (Component) pane.children.elementAt(i)).isDefaultFocus()) {
                    return current;
                }
                if ((!(current instanceof Container))) continue;
                pane = (Container) current;
                continue search;
            }
            return null;
        }
    }

    /**
     * Checks each child before that child's descendants, and does not descend into
     * NavigableApplication children, so ids inside them are not found. This container's own id is
     * never compared.
     */
    public final Component findById(int id) {
        for (int i = 0; i < children.size(); ++i) {
            Component target;
            if ((target = (Component) children.elementAt(i)).getId() == id) return target;
            Component res;
            if ((target instanceof Container) && (!(target instanceof NavigableApplication)) && ((res = ((Container) target).findById(id)) != null)) {
                return res;
            }
        }
        return null;
    }

    /**
     * Walks up the parents until one has a library set, and returns null when none in the chain,
     * including the root, has one.
     */
    public final ImageLibrary getImageLibrary() {
        Container pane = this;
        while ((pane.imageLibrary == null) && (pane.parent != null)) {
            pane = pane.parent;
        }
        return pane.imageLibrary;
    }

    public final TextLibrary getTextLibrary() {
        Container pane = this;
        while ((pane.textLibrary == null) && (pane.parent != null)) {
            pane = pane.parent;
        }
        return pane.textLibrary;
    }

    public final void setImageLibrary(ImageLibrary library) {
        this.imageLibrary = library;
    }

    public final void setTextLibrary(TextLibrary library) {
        this.textLibrary = library;
    }

    /**
     * Duplicates are detected with Vector.contains, which uses equals rather than only reference
     * identity.
     */
    public final void addKeyAction(KeyAction add) {
        if (add == null) {
            throw new IllegalArgumentException("keyAction cannot be null");
        }
        if (keyActions == null) {
            keyActions = new Vector();
        }
        if (keyActions.contains(add)) {
            throw new IllegalArgumentException("keyAction is already added");
        }
        keyActions.addElement(add);
    }

    /**
     * Searches this container first and then each ancestor, so a nearer container's action shadows
     * an outer one with the same code.
     */
    public final KeyAction getKeyAction(int keyCode) {
        for (Container pane = this;;) {
            if (pane.keyActions != null) {
                Enumeration iter = pane.keyActions.elements();
                KeyAction action;
                do {
                    if (!iter.hasMoreElements()) break;
                    if ((action = (KeyAction) iter.nextElement()).getCode() == keyCode) {
                        return action;
                    }
                    // Key code -21 also matches an action with code -6, and -22 matches -7. The
                    // test runs per action in list order, so with keyCode -21 and actions [-6,
                    // -21], the -6 action is returned.
                    if ((keyCode == -21) && (action.getCode() == -6)) {
                        return action;
                    }
                    if ((keyCode == -22) && (action.getCode() == -7)) {
                        return action;
                    }
                } while (true);
            }
            if (pane.parent != null) {
                pane = pane.parent;
                continue;
            }
            return null;
        }
    }

    /**
     * Hit test for the rectangle left..right by top..bottom, given in comp's coordinates. Starting
     * here, it scans the shown children and then climbs one parent at a time until comp itself has
     * been scanned, so comp must be this container or one of its ancestors. seen records finished
     * containers so that recursive calls do not re-enter them.
     */
    public final Component findElementAt(int left, int right, int top, int bottom, Container comp, Vector seen) {
        Container pane = this;
        while (true) {
            // The offset of pane relative to comp converts each child's position into comp's
            // coordinates.
            Point point = pane.getOffsetTo(comp);
            for (int i = 0; i < pane.children.size(); ++i) {
                Component component;
                if ((component = (Component) pane.children.elementAt(i)).isShown()) {
                    int x1 = component.getX() + point.getX();
                    int x2 = x1 + component.getWidth();
                    int y1 = component.getY() + point.getY();
                    int y2 = y1 + component.getHeight();
                    // Inclusive overlap test on each axis: it passes if either edge of the child
                    // lies in the range or the range start lies inside the child. For example,
                    // with a child spanning x 10–30 and a range of 20–25, neither child edge is
                    // inside the range, but 20 lies within 10–30, so the x test passes.
                    if ((((x1 >= left) && (x1 <= right)) || ((x2 >= left) && (x2 <= right)) || ((left >= x1) && (left <= x2))) && (((y1 >= top) && (y1 <= bottom)) || ((y2 >= top) && (y2 <= bottom)) || ((top >= y1) && (top <= y2)))) {
                        return component;
                    }
                }
                Component ok;
                if ((component instanceof Container) && (!seen.contains(component)) && ((ok = ((Container) component).findElementAt(left, right, top, bottom, comp, seen)) != null)) {
                    return ok;
                }
            }
            seen.addElement(pane);
            if (pane == comp) break;
            pane = pane.parent;
        }
        return null;
    }
}
