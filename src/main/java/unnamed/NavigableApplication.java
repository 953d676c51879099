/*
 * Turns key, pointer and action events into navigation among the components of one application.
 * Key codes, swipes and bottom soft-key zones all become codes. Each code is looked up as a
 * KeyAction on the focused component, the current component or the application. The action runs a
 * numbered built-in function (focus moves, back, home, reload, exit), an action chain, or both. An
 * action chain translates ids, queues lazy loads, runs commands and shows components.
 * showComponent switches the current component, keeps the history stack used by back and home, and
 * moves focus. Key presses and pointer events are acted on only in state 3.
 */
package unnamed;

import com.velvelor.cameleon.AppCanvas;
import com.velvelor.cameleon.CameleonMIDlet;
import com.velvelor.cameleon.DebugLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class NavigableApplication extends Container implements ActionListener, PointerListener, KeyListener {

    /**
     * Key presses and pointer events act only in state 3. A key release in state -2 or -3 destroys
     * the midlet. A '#' long press sets state -4.
     */
    private int state, maxId,paintCount,keyCount, lastKey;
    /**
     * flags records names passed to recordFlag. idMapping chains action ids for translateAction.
     * lazyComponentMap maps node ids to sources that are loaded on first use. imageInfos holds
     * image file names and initial states, keyed by image id.
     */
    private Hashtable flags = new Hashtable(), idMapping, lazyComponentMap, imageInfos = new Hashtable();
    private String name = "";
    private CameleonMIDlet midlet;
    /**
     * Time of the last key press in milliseconds. While it is 0, no long press can fire until the
     * next press.
     */
    private long lastKeyTime;

    /**
     * Component that is painted and searched for input. It is null until showComponent runs, and
     * again after reset.
     */
    private Component currentComponent;
    /**
     * Stack of components shown before the current one, oldest first. Back shows the last entry
     * and home shows the first.
     */
    private final Vector navigationHistory = new Vector();
    private Component focusedComponent;  // component with focus
    private AppCanvas canvas;
    private NavigableApplication parentApp;
    /**
     * Action objects registered through addAction. runActionChain searches them in order by id, so
     * the first one with a given id wins.
     */
    private final Vector actionMappings = new Vector();
    /**
     * Timers held for the current component, cancelled on every switch and on reset.
     */
    private final Vector activeTimers = new Vector();
    // soft key zone hit on pointer press, fired on release in the same zone
    private byte pendingPointerAction = 0;
    /**
     * Where the last pointer press landed, used on release to measure drift for swipe detection.
     */
    private int pointerDownX = 0, pointerDownY = 0;

    public final int getKeyCount() { return keyCount; }
    public final int getPaintCount() { return paintCount; }
    public final int getMaxId() { return maxId; }

    /**
     * Only ever raises the max id. reset sets it back to 0.
     */
    public final void raiseMaxId(int id) { if (maxId < id) maxId = id; }

    /** handles key events; a key held for more than five seconds triggers a special function
     */
    public final void handle(KeyEvent event) {
        // A long press is measured from the time stored when the key was pressed. Resetting
        // lastKeyTime to 0 makes it fire only once per press.
        if (event.isRepeated()) {
            // Only a repeat event more than 5000 ms after the press counts. For example, a press
            // at 1000 and a repeat at 6200 give 5200, which fires. Key codes other than '#', '*'
            // and '0' do nothing on a long press.
            if (lastKeyTime > 0) {
                long elapsedTime = System.currentTimeMillis() - lastKeyTime;
                if (lastKeyTime > 0 && elapsedTime > 5000) {
                    // long press
                    lastKeyTime = 0;
                    // Sets state -4 and repaints before asking the midlet to check for an update.
                    if (event.getKeyCode()=='#') {
                        state = -4;
                        canvas.repaint();
                        midlet.checkUpdate();
                        return;
                    }
                    if (event.getKeyCode()=='*') {
                        midlet.showDebugConsole();
                        return;
                    }
                    // Function 7 deletes the record stores and then reloads the application.
                    if (event.getKeyCode()=='0') {
                        runFunction(7);
                        return;
                    }
                }
            }
        } else if (event.isReleased()) {
            lastKeyTime=0;
            // In state -2 or -3, any key release ends the midlet.
            if (state == -2 || state == -3) {
                midlet.destroyApp(true);
                return;
            }
        } else if (event.isPressed()) {
            // Counts key presses, which getKeyCount returns.
            keyCount++;
            lastKeyTime = System.currentTimeMillis();
            lastKey = event.getKeyCode();
            // state 3: application loaded
            if (state == 3) {
                KeyAction action = findKeyAction(lastKey);
                dispatchAction(action);
            } else DebugLog.log("app not loaded: ignoring key press");
        }
    }


    /**
     * The focused component is asked only while a current component is set. Whatever it returns,
     * including null, is used without falling back to the current component.
     */
    private KeyAction findKeyAction(int keyCode) {
        if (currentComponent != null) {
            if (focusedComponent != null) {
                System.out.println("searching key action in CFC" + focusedComponent);
                return focusedComponent.getKeyAction(keyCode);
            }
            System.out.println("searching key action in CDC" + currentComponent);
            return currentComponent.getKeyAction(keyCode);
        }
        DebugLog.log("APP: woops: current displaying component not set!");
        // no active component = default key action for the application
        return getKeyAction(keyCode);
    }

    /**
     * A null action means no binding and is ignored. An action can carry both a function and an
     * action id, in which case the function runs first and then the action chain.
     */
    private void dispatchAction(final KeyAction action) {
        if (action == null) return;
        if (action.hasFn()) {
            int fun = action.getFn();
            DebugLog.log(action + " -> function: " + fun);
            runFunction(fun);
        }
        if (action.hasAct()) {
            int act = action.getAct();
            DebugLog.log(action + " -> action: " + act);
            runActionChain(act);
        }
    }

    /** pointer events
     */
    public final void handle(PointerEvent ev) {
        // Pointer input is ignored unless the app is in state 3 and the current component is a
        // container.
        if (state != 3) return;
        if (currentComponent != null
                && currentComponent instanceof Container) {
            Container cdc = (Container) currentComponent;
            if (ev.isPressed()) {
                // A press on a shown component only moves focus to it. A press outside all
                // components records its soft-key zone so the release can compare against it.
                Component comp = findComponentAt(cdc, ev.getX(), ev.getY(), null);
                if (comp != null) {
                    if (comp.isShown()) setFocus(cdc, comp, true);
                } else {
                    pendingPointerAction = softKeyZoneAt(ev.getX(), ev.getY());
                    if (pendingPointerAction != 0) canvas.repaint();
                }
                pointerDownX = ev.getX();
                pointerDownY = ev.getY();
            } else if (ev.isReleased()) {
                int xDrift = ev.getX() - pointerDownX;
                int yDrift = ev.getY() - pointerDownY;
                // A release more than a third of the canvas width or height away from the press is
                // a swipe. On a 240-wide canvas, a 90-pixel x drift beats 80. The larger axis
                // picks the code: positive x drift gives -4, negative -3, positive y drift -2,
                // negative -1. Each code is resolved through findKeyAction like a key.
                if (Math.abs(xDrift) > canvas.getWidth() / 3 || Math.abs(yDrift) > canvas.getHeight() / 3) {
                    // swipe
                    if (Math.abs(xDrift) > Math.abs(yDrift)) {
                        if (xDrift > 0) dispatchActionCode((byte) -4);
                        else dispatchActionCode((byte) -3);
                    } else {
                        if (yDrift > 0) dispatchActionCode((byte) -2);
                        else dispatchActionCode((byte) -1);
                    }
                } else {
                    // its small enough: trigger event
                    Component comp = findComponentAt(cdc, ev.getX(), ev.getY(), null);
                    // Tapping a shown component focuses it, and activates it only when it already
                    // has focus. A component that is not shown is activated at once.
                    if (comp != null) {
                        if (comp.isShown()) {
                            if (focusedComponent == comp) activateFocused();
                            else setFocus(cdc, comp, true);
                        } else activateComponent(comp);
                    } else {
                        // outside any component: fire the soft key zone if press and release hit the same one
                        byte actionCode = softKeyZoneAt(ev.getX(), ev.getY());
                        // pendingPointerAction is cleared whether or not the codes matched. A zero
                        // code is dropped by dispatchActionCode.
                        if (pendingPointerAction == actionCode) dispatchActionCode(actionCode);
                        pendingPointerAction = 0;
                    }
                }
            }
        }
    }

    /**
     * A null canvas is rejected before any state is set. The application size is fixed from the
     * canvas here, and new image and text libraries are attached.
     */
    public NavigableApplication(CameleonMIDlet midlet, AppCanvas screen) {
        super(null);
        if (screen == null) throw new IllegalArgumentException("canvas cannot be null");
        canvas = screen;
        setSize(screen.getWidth(), screen.getHeight());
        this.midlet = midlet;
        setImageLibrary(new ImageLibrary());
        setTextLibrary(new TextLibrary());
    }

    /**
     * Routes a swipe or soft-key code through the same key-action lookup as a real key. Code 0
     * means no zone and is dropped.
     */
    private void dispatchActionCode(byte action) {
        if (action == 0) return;
        KeyAction builtIn = findKeyAction(action);
        dispatchAction(builtIn);
    }

    /** maps a point in the bottom 15% of the current component to a soft key code, else 0 */
    private byte softKeyZoneAt(int x, int y) {
        // Requires currentComponent to be set. For a component of height 320 and width 240, the
        // zone starts at y = 320 - 48 = 272. With seg 80, x up to 80 gives -6, x of 160 or more
        // gives -7, and anything between gives -5.
        if (y >= currentComponent.getHeight() - (int) (currentComponent.getHeight() * 0.15)) {
            int seg = currentComponent.getWidth() / 3;
            if (x <= seg) {
                return -6;
            }
            if (x >= seg * 2) {
                return -7;
            }
            return -5;
        }
        return 0;
    }

    public final String toString() {
        return "Application";
    }

    /**
     * The start id is translated, and its source is queued if it is lazy. Each step takes the
     * first registered Action with the id, and its translated action id becomes the next target.
     * An Action with exec shows that target, which ends the chain, and then runs the command. A
     * failed command redirects the chain to the translated error id. An id with no Action is shown
     * directly, and the chain ends if a component has that id.
     */
    private void runActionChain(int actionId) {
        int targetId = translateAction(actionId);
        lazyLoadComponent(targetId);
        // The cap of 100 steps bounds chains that keep linking ids. When an id matches neither an
        // Action nor a component, targetId stays the same and the loop runs until the cap.
        for (int sanity = 0; targetId != 0 && sanity < 100; sanity++) {
            int actId = targetId;
            Action action = null;
            for (Enumeration e = actionMappings.elements(); e.hasMoreElements(); ) {
                Action current = (Action) e.nextElement();
                if (current.getId() == actId) {
                    action = current;
                    break;
                }
            }
            if (action != null) {
                String exec = action.getExec();
                targetId = translateAction(action.getActionId());
                if (exec != null) {
                    if (activateNode(targetId)) targetId = 0;
                    if (!midlet.executeCommand(this, exec)) {
                        targetId = translateAction(action.getErrId());
                    }
                }
            } else {
                if (activateNode(targetId)) targetId = 0;
            }
        }
    }

    /**
     * @param targetId
     * @return returns false if id is 0 or no component has that id
     */

    private boolean activateNode(int targetId) {
        if (targetId == 0) return false;
        lazyLoadComponent(targetId);
        Component comp;
        if ((comp = findById(targetId)) != null) {
            showComponent(comp, true, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only positive ids with a source in the map are queued. The entry is then removed, so each
     * source is queued once. Returns whether a load was queued.
     */
    private boolean lazyLoadComponent(int targetId) {
        String targetSrc;
        if (lazyComponentMap != null && (targetSrc = (String) lazyComponentMap.get(new Integer(targetId))) != null) {
            if (targetId > 0) {
                DebugLog.log("got id mapping for lazy load");
                DebugLog.log(" node id: " + targetId);
                DebugLog.log(" src name: " + targetSrc);
                midlet.queueLoad(targetSrc, this, false, targetId, true, true, false);
                lazyComponentMap.remove(new Integer(targetId));
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the mapping until an id has no entry: with 5 -> 9 and 9 -> 12, id 5 becomes 12.
     * Without any mapping, the id is returned unchanged.
     */
    private int translateAction(int actionId) {
        if (idMapping != null) {
            Integer id = new Integer(actionId);
            while (true) {
                Integer mappedTarget = (Integer) idMapping.get(id);
                if (mappedTarget == null) break;
                id = mappedTarget;
            }
            int res = id.intValue();
            DebugLog.log("action id tr: " + actionId + " -> " + res);
            return res;
        }
        return actionId;
    }

    /**
     * 3 goes back and 8 goes home. 7 deletes the record stores and then reloads, and 6 only
     * reloads. 1 and 2 move focus to the next and previous component, and 0 activates the focused
     * one. 5 destroys the midlet, and 9 to 12 move focus by direction. Any other number does
     * nothing.
     */
    private void runFunction(int nav) {
        switch (nav) {
            case 3:
                goBack(true);
                break;
            case 8:
                goHome(true);
                break;
            case 7:
                CameleonMIDlet.deleteRecordStores();
                midlet.loadApp(false, true);
                break;
            case 6:
                midlet.loadApp(false, true);
                break;
            case 1:
                focusNext();
                break;
            case 2:
                focusPrevious();
                break;
            case 0:
                activateFocused();
                break;
            case 5:
                midlet.destroyApp(true);
                break;
            case 9:
                moveFocusHorizontal((byte) 0);
                break;
            case 10:
                moveFocusHorizontal((byte) 1);
                break;
            case 11:
                moveFocusVertical((byte) 0);
                break;
            case 12:
                moveFocusVertical((byte) 1);
                break;
        }
    }

    public final Font getFont() {
        return Font.getFont("Arial", 0, Font.snapToStandardSize(12, getWidth(), getHeight()));
    }

    public final void paint(Painter canvas) {
        // Counted even when nothing is shown, since the increment comes before the null check.
        paintCount++;
        if (currentComponent == null) return;
        Color bg;
        bg = getBackground();
        Dimension clip = canvas.getClip();
        // The viewport covers the whole application before the component paints at 0,0.
        canvas.setViewport(new Point(0, 0), getSize());
        // The application's own background fills the clip. White is used only when the current
        // component has no background of its own.
        if (bg != null) {
            canvas.setColor(bg);
            canvas.fillRect(0, 0, clip.getWidth(), clip.getHeight());
        } else if (currentComponent.getBackground() == null) {
            canvas.setColor(Color.WHITE);
            canvas.fillRect(0, 0, clip.getWidth(), clip.getHeight());
        }
        currentComponent.paint(canvas, 0, 0);
    }

    public final void addAction(Action action) {
        // Null is rejected. Duplicates are kept, but only the first Action with a given id is ever
        // found.
        if (action == null) throw new IllegalArgumentException("action cannot be null");
        actionMappings.addElement(action);
    }

    /** if the component is in the history, drops it and everything after it; returns true if so */
    public final boolean removeFromHistory(Component test) {
        // Compares by identity. With history A, B, C and test B, entries C and B are dropped,
        // leaving A. A null test, or one not present, leaves the history untouched.
        if (navigationHistory.size() > 0) {
            boolean inHistory = false;
            if (test != null) {
                for (int k = 0; k < navigationHistory.size(); k++) {
                    if (navigationHistory.elementAt(k) == test) {
                        inHistory = true;
                        break;
                    }
                }
            }
            if (inHistory) {
                System.out.println("removing " + test + " branch from history");
                for (int k = 0; k < navigationHistory.size(); k++) {
                    if (navigationHistory.elementAt(k) == test) {
                        System.out.println("nav loop node found: " + test);
                        for (int r = navigationHistory.size() - 1; r >= k; r--) {
                            navigationHistory.removeElementAt(r);
                        }
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public final void showComponent(Component component, boolean addHistory, boolean triggerRepaint) {
        // Showing the current component again does nothing, not even a repaint. If the new
        // component is already in the history, that branch is cut and the current one is not
        // pushed. So with history A, B and current C, showing A empties the history.
        if (component == currentComponent) return;
        System.out.println("app: showing component: " + component);
        boolean loop = removeFromHistory(component);
        if (addHistory && currentComponent != null && !loop) {
            navigationHistory.addElement(currentComponent);
        }
        // Timers held for the previous component stop before the switch.
        cancelTimers();
        currentComponent = component;
        if (currentComponent instanceof Container) {
            Container ptr = (Container) currentComponent;
            Vector timers = new Vector();
            collectTimers(ptr, timers);
            for (Enumeration e = timers.elements(); e.hasMoreElements(); ) {
                Timer timer = (Timer) e.nextElement();
                timer.start();
                activeTimers.addElement(timer);
            }
            // Focus moves to the component from getFocusedChild(true) without its own repaint. The
            // repaint comes only from triggerRepaint.
            setFocus(ptr, ptr.getFocusedChild(true), false);
        }
        if (triggerRepaint) canvas.repaint();
    }

    private void cancelTimers() {
        for (Enumeration en = activeTimers.elements(); en.hasMoreElements(); ) {
            ((Timer) en.nextElement()).cancel();
        }
        activeTimers.removeAllElements();
    }

    private static void collectTimers(Container container, Vector timers) {
        Component[] comp = container.getChildren();
        for (int k = 0; k < comp.length; k++) {
            final Component component = comp[k];
            if (component instanceof Container) {
                Container c = (Container) component;
                collectTimers(c, timers);
            }
        }
    }

    /**
     * Searches from the focused component's position relative to the application. With direction
     * 1, the first two values run from one pixel past its right edge to the application width, and
     * the last two span its height less one pixel at each end. Otherwise, the first two span its
     * width less a pixel at each end, and the last two run from one pixel below its bottom to the
     * application height. With no focus or no hit, it falls back to focusNext.
     */
    private void moveFocusHorizontal(byte direction) {
        if (!(currentComponent instanceof Container)) return;
        Container current = (Container) currentComponent;
        if (focusedComponent == null) {
        } else {
            Point topLeft = focusedComponent.getOffsetTo(this);
            Container target = focusedComponent.getParent();
            Component next;
            if (direction == 1) {
                next = target.findElementAt(topLeft.getX() + focusedComponent.getWidth() + 1,
                        getWidth(),
                        topLeft.getY() + 1,
                        topLeft.getY() + focusedComponent.getHeight() - 1, current, new Vector());
            } else {
                next = target.findElementAt(topLeft.getX() + 1,
                        topLeft.getX() + focusedComponent.getWidth() - 1,
                        topLeft.getY() + focusedComponent.getHeight() + 1,
                        getHeight(), current, new Vector());
            }
            if (next != null) {
                setFocus(current, next, true);
                return;
            }
        }
        focusNext();
    }

    /**
     * With direction 1, the values passed run from 0 to one pixel left of the focused component,
     * across its inner height. Otherwise, they cover its inner width and run from 0 to one pixel
     * above its top. With no focus or a miss, it falls back to focusPrevious.
     */
    private void moveFocusVertical(byte direction) {
        if (!(currentComponent instanceof Container)) return;
        Container current = (Container) currentComponent;
        if (focusedComponent == null) {
        } else {
            Point topLeft = focusedComponent.getOffsetTo(this);
            Container target = focusedComponent.getParent();
            Component next;
            if (direction == 1) {
                next = target.findElementAt(0,
                        topLeft.getX() - 1,
                        topLeft.getY() + 1,
                        topLeft.getY() + focusedComponent.getHeight() - 1, current, new Vector());
            } else {
                next = target.findElementAt(topLeft.getX() + 1,
                        topLeft.getX() + focusedComponent.getWidth() - 1,
                        0,
                        topLeft.getY() - 1, current, new Vector());
            }
            if (next != null) {
                setFocus(current, next, true);
                return;
            }
        }
        focusPrevious();
    }

    /**
     * Cycles through shown components in depth-first child order. The component after the focused
     * one gets focus, and the last wraps to the first. With no focus, or a focused component that
     * is not in the list, the first is chosen.
     */
    private void focusNext() {
        if (!(currentComponent instanceof Container)) return;
        Container ptr = (Container) currentComponent;
        Vector targets = new Vector();
        collectFocusable(ptr, targets);
        if (targets.size() == 0) return;
        Component next = null;
        if (focusedComponent != null) {
            int nextIndex = -1;
            for (int k = 0; k < targets.size(); k++) {
                if (targets.elementAt(k) == focusedComponent) {
                    nextIndex = k;
                    break;
                }
            }
            if (nextIndex + 1 < targets.size()) {
                next = (Component) targets.elementAt(nextIndex + 1);
            } else {
                // looped to top
                if (targets.size() > 0) next = (Component) targets.elementAt(0);
            }
        } else next = (Component) targets.elementAt(0);
        setFocus(ptr, next, true);
    }

    /**
     * The old flag is cleared before the new one is set, so the old component is unmarked even
     * when target is null, which clears focus. The container is told last. The canvas repaints
     * only when manage is true.
     */
    private void setFocus(Container current, Component target, boolean manage) {
        if (focusedComponent != null) focusedComponent.setHasFocus(false);
        if (target != null) target.setHasFocus(true);
        focusedComponent = target;
        if (manage) canvas.repaint();
        current.setFocused(target);
    }

    /**
     * Walks the same list backwards. Focus goes to the component before the focused one, or to the
     * last when the first is focused. With nothing focused, or a focused component not in the
     * list, next stays null and focus is cleared.
     */
    private void focusPrevious() {
        if (!(currentComponent instanceof Container)) return;
        Container ptr = (Container) currentComponent;
        Vector targets = new Vector();
        collectFocusable(ptr, targets);
        if (targets.size() == 0) return;
        Component next = null;
        if (focusedComponent != null) {
            int nextIndex = -1;
            for (int k = targets.size() -1; k >= 0; k--) {
                if (targets.elementAt(k) == focusedComponent) {
                    nextIndex = k;
                    break;
                }
            }
            if (nextIndex > 0) {
                next = (Component) targets.elementAt(nextIndex - 1);
            } else if (nextIndex == 0 && targets.size() > 0) {
                next = (Component) targets.elementAt(targets.size() - 1);
            }
        }
        setFocus((Container)currentComponent, next, true);
    }

    /**
     * The component's focus flag is cleared before its action chain runs, while focusedComponent
     * is left as it is.
     */
    private void activateComponent(Component comp) {
        if (comp == null) return;
        // A component without an action id does nothing.
        Integer actId = comp.getActionId();
        if (actId == null) return;
        comp.setHasFocus(false);
        runActionChain(actId.intValue());
    }

    private void activateFocused() {
        activateComponent(focusedComponent);
    }

    private void goBack(boolean manage) {
        DebugLog.log("nav back: " + navigationHistory);
        if (navigationHistory.size() > 0) {
            // Passes false, so nothing is pushed. Because the shown component is the last history
            // entry, removeFromHistory removes it, and the history shrinks by one.
            showComponent((Component) navigationHistory.lastElement(), false, manage);
        } else {
            System.out.println("end of navigation history: parent app: " + parentApp);
            if (parentApp != null) {
                // With no history left, the parent application goes back instead. This application
                // is then reset.
                parentApp.goBack(false);
                canvas.switchApp(parentApp);
                reset();
            }
        }
    }

    /**
     * With a parent, home always delegates to the parent's home, the canvas switches to the
     * parent, and this application resets. Without a parent, an empty history leaves the current
     * component in place.
     */
    private void goHome(boolean triggerRepaint) {
        if (parentApp != null) {
            parentApp.goHome(false);
            canvas.switchApp(parentApp);
            reset();
        } else {
            if (navigationHistory.size() > 0) {
                // Showing the first entry makes removeFromHistory empty the whole history.
                showComponent((Component) navigationHistory.firstElement(), false, triggerRepaint);
            }
        }
    }

    /**
     * Adds shown components in depth-first order, each container before its children. Containers
     * are searched even when they are not shown themselves.
     */
    private void collectFocusable(Container ptr, Vector targets) {
        for (int k = 0; k < ptr.children.size(); k++) {
            Component coms = (Component) ptr.children.elementAt(k);
            if (coms.isShown()) targets.addElement(coms);
            if (coms instanceof Container) collectFocusable((Container) coms, targets);
        }
    }

    /** needed for pointer event handling
     * returns the component whose bounds contain the point, searching nested containers
     */
    private Component findComponentAt(Container current, int x, int y, Point base) {
        // Offsets add up through nested containers. Only components with an action id can be hit, and
        // edges count as inside. A component is tested before its own children, and the first
        // match in child order wins.
        Point offset = current.getPosition();
        // base is the accumulated offset of the enclosing containers, and is null at the top call.
        if (base != null) offset.setLocation(offset.getX() + base.getX(), offset.getY() + base.getY());
        for (int k = 0; k < current.children.size(); k++) {
            Component coms = (Component) current.children.elementAt(k);
            if (coms.actionId != null) {
                Rect geom = coms.getBounds();
                // With the container at 10,20 and a child at 5,5 sized 30 by 10, the child is hit
                // for x from 15 to 45 and y from 25 to 35.
                geom.setLocation(geom.getX() + offset.getX(), geom.getY() + offset.getY());
                if (x >= geom.getX() && x <= geom.getX() + geom.getWidth()
                        && y >= geom.getY() && y <= geom.getY() + geom.getHeight())
                    return coms;
            }
            if (coms instanceof Container) {
                Component inner;
                if ((inner = findComponentAt((Container) coms, x, y, offset)) != null) return inner;
            }
        }
        return null;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int next) {
        state = next;
    }

    /**
     * Returns to state 0 with no current component, history, Action objects, timers, id mapping or
     * cached images, and maxId 0. The lazy map, flags, image infos, parent, name and the key and
     * paint counters are kept.
     */
    public final void reset() {
        super.reset();
        state = 0;
        idMapping = null;
        focusedComponent = null;
        currentComponent = null;
        navigationHistory.removeAllElements();
        actionMappings.removeAllElements();
        cancelTimers();
        ImageLibrary manager = (ImageLibrary) getImageLibrary();
        if (manager != null) manager.clear();
        maxId = 0;
    }

    /**
     * The table is created on first use, and mapping the same source again replaces its target.
     * Targets may themselves be mapped, since translateAction follows the chain.
     */
    public final void mapActionId(int src, int target) {
        if (idMapping == null) idMapping = new Hashtable();
        idMapping.put(new Integer(src), new Integer(target));
    }

    public final void setActionMapping(Integer enclRawId, int mappedId) {
        // Uses the same table as mapActionId, with the source already boxed. A null key makes
        // Hashtable.put throw NullPointerException.
        if (idMapping == null) idMapping = new Hashtable();
        idMapping.put(enclRawId, new Integer(mappedId));
    }


    public final int getLastKey() {
        return lastKey;
    }


    public final void setLazyComponentMap(Hashtable targetComponentMap) {
        // The map is stored as given. lazyLoadComponent removes entries from it as loads are
        // queued.
        this.lazyComponentMap = targetComponentMap;
        DebugLog.log("lazy component map set to: " + this.lazyComponentMap);
    }

    public final void handle(ActionEvent event) {
        // A null event is ignored. Otherwise the chain for the event's id runs.
        if (event == null) return;
        runActionChain(event.getActionId());
    }

    public final void setName(String appName) {
        this.name = appName;
    }

    public final String getName() {
        return name;
    }

    public final NavigableApplication getApplication() {
        return this;
    }


    public final boolean isCached(String name) {
        // Without a midlet nothing counts as cached.
        if (midlet != null) return midlet.isCached(name);
        return false;
    }


    public final void recordFlag(Hashtable flag) {
        // Reads the name stored under AttributeKey.NAME. A duplicate name just sets the entry
        // again, and a missing name makes Hashtable.put throw NullPointerException.
        String key = (String) flag.get(AttributeKey.NAME);
        flags.put(key, Boolean.TRUE);
    }

    public final void setParentApp(NavigableApplication parent) {
        parentApp = parent;
    }

    public final void storeImageInfo(Integer imageId, String imageFileName, Integer initialState) {
        // A later call with the same id replaces the earlier info.
        imageInfos.put(imageId, new NamedValue(imageFileName, initialState));
        DebugLog.log("img store info:");
        DebugLog.log(imageId + " -> " + imageFileName +":"+ initialState);
    }

    public final NamedValue getImageInfo(int id) {
        // Returns null for an id that was never stored.
        return (NamedValue) imageInfos.get(new Integer(id));
    }

}
