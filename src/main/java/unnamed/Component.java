package unnamed;

import java.util.Hashtable;

/**
 * Base of the UI tree. Width, height, foreground and text shadow color are inherited up the parent
 * chain, while x and y are always relative to the parent.
 */
public abstract class Component {

	/** Component identifier or 0 */
	protected int id;

	/** Component name or null */
	protected String name;

	/** Parent component to the component or null, only the root component does NOT have this */
	protected Container parent;

	/** X position in pixels which is relative to the parent components coördinates. (0, 0) is the top left corner. */
	private int x;

	/** Y position in pixels which is relative to the parent components coördinates. (0, 0) is the top left corner. */
	private int y;

	/** Width in pixels as specified by the UI layout. Negative value means use default. */
	private int width;

	/** Height in pixels as specified by the UI layout. Negative value means use default. */
	private int height;

	/** Foreground color or null if inherited */
	private Color foreground;

	/** Background color or null if not used */
	private Color background;

	/** Background gradient color or null; the background is only filled when this is null */
	private Color gradient;
 
	/** Text shadow color or null if inherited */
	private Color textShadow;

  
	/** Font used for the component or null if default should be used */
	private Font font;

	/** Visibility modifiers, null means always visible */
	private FlagSet visibility;

	/** Tells if component is enabled, enabled by default */
	private boolean enabled; 

	/** Tells if this component takes the default focus. */
	private boolean defaultFocus;
 
	/** Indicates whether component has keyboard focus */
	private boolean hasFocus;

	/** Action id run when the component is activated, or null if not shown. */
	protected Integer actionId;

	/** Set by the display-on-load property. */
	private boolean displayOnLoad;

  
	/** Colors used when no component in the parent chain sets one. */
	private static final Color defaultForeground = new Color( 0x00000000 );
	/**
	 * The getTextShadow fallback; defaultForeground is the getForeground fallback.
	 */
	private static final Color defaultTextShadow = new Color( 0x20000000, true );

	public Component(Container container) {
		// Layout Properties
		this.x = 0;
		this.y = 0;
		// -1 marks the size as unset, so getWidth and getHeight take it from the parent.
		this.width = -1;
		this.height = -1;

		// Visibility
		this.visibility = null;
		this.enabled = true;
		this.defaultFocus = false;

		// Arrange
		this.actionId = null;

		// Locking
		this.displayOnLoad = false;

		// Parent
		parent = container;
	}

	/** describes the component's id, name and visibility modifiers **/
	public String toString() {
		return new StringBuffer()
			.append("Component ")
			.append(( id != 0 ) ? Integer.toString(id) : "")
			.append((name != null) ? " "+name : "" )
			.append(" visiblity modifiers: ")
			.append( visibility )  
			.toString();
	}

	public final Color getBackground() {
		return background;
	}

	/**
	 * Returns the foreground of the nearest component that sets one, or defaultForeground
	 * when none up to the root does.
	 */
	public final Color getForeground() {
		Component item = this;

		while(item.foreground == null) {
			if(item.parent == null) {
				return defaultForeground;
			}

			item = item.parent;
		}

		return item.foreground;
	}

	protected final Color getTextShadow() {
		Component item = this;

		while(item.textShadow == null) {
			if(item.parent == null)
				return defaultTextShadow;

			item = item.parent;
		}

		return item.textShadow;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	/**
	 * Returns the width of the component or if not specified by
	 * the component then the width is inherited from its parents.
	 * @return width of the component; 0 if no component in the chain specifies one
	 */
	public final int getWidth() {
		Component item = this;

		// Any negative width counts as unset. Example: child -1 and parent 120 gives 120.
		while(item.width < 0) {
			if(item.parent == null) {
				// no width was found while searching for Panel (and all Containers)
				return 0;
			}

			item = item.parent;
		}

		return item.width;
	}

	/**
	 * Returns the height of the component or if not specified by
	 * the component then the height is inherited from its parents.
	 * @return height of the component; 0 if no component in the chain specifies one
	 */
	public final int getHeight() {
		Component item = this;

		while(item.height < 0) {
			if(item.parent == null) {
				return 0;
			}

			item = item.parent;
		}

		return item.height;
	}

	public final void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public final Point getPosition() {
		return new Point(x, y);
	}

	public final Dimension getSize() {
		return new Dimension(getWidth(), getHeight());
	}

	public final Rect getBounds() {
		return new Rect(x, y, getWidth(), getHeight());
	}

	/**
	 * x and y are the parent's absolute origin. The background is filled only when a background
	 * color is set and no gradient color is.
	 */
	public void paint( Painter painter, int x, int y ) {
		// set the viewport to the component's position and size
		painter.setViewport( new Point(this.x + x, this.y + y), getSize() );

		// draw background
		if ( background != null ) 
		{
			painter.setColor( background );
			if ( gradient == null )
				painter.fillRect( 0, 0, getWidth(), getHeight() );
		}
	}

	/**
	 * applyProperties always assigns a font, so the parent is only asked when properties have not
	 * been applied yet.
	 */
	public Font getFont() {
		if ( font == null )
			return parent.getFont();
		return font;
	}

	public final int getId() {
		return id;
	}
 
	public final boolean isDefaultFocus() {
		return defaultFocus;
	}
 
	/**
	 * hasFocus is the focus flag that the visibility checks read.
	 */
	public final void setHasFocus( boolean focused ) {
		hasFocus = focused;
	}

	public final Integer getActionId() {
		return actionId;
	}
 
	public final Container getParent() {
		return parent;
	}

	public NavigableApplication getApplication() {
		if ( parent != null )
			return parent.getApplication();
		return null;
	}
 
  
	/**
	 * Absent properties keep the current value, except name and actionId, which are always
	 * overwritten and become null when absent.
	 */
	public final void applyProperties(Hashtable properties) {
		Object value;

		// Layout Properties
		if ((value = properties.get(AttributeKey.ID)) != null)
		{
			id = ((Integer) value).intValue();
		}
		this.name = (String) properties.get( AttributeKey.NAME );
	 
		// Font Properties
		String fontName = (String) properties.get( AttributeKey.FONTNAME );
		// The root size is read before WIDTH and HEIGHT below are applied, so for the root itself
		// the font uses its previous size.
		int rootHeight = getRootHeight();
		int rootWidth = getRootWidth();

		int fontSize = Font.resolveSize( (Integer) properties.get( AttributeKey.FONTSIZE ), rootWidth, rootHeight );

		if ( fontName != null ) 
		{
			// Names compare case-insensitively, and a new font is only loaded when the name or
			// size differs.
			if ( font == null || !font.getName().toLowerCase().equals( fontName.toLowerCase() ) || font.getSize() != fontSize ) 
				font = Font.getFont( fontName, 0, fontSize );
		} 
		else 
		{
			// Without FONTNAME the font falls back to Arial at the resolved size.
			String defaultFontName = "Arial";
			if ( font == null || !font.getName().toLowerCase().equals( defaultFontName.toLowerCase() ) || font.getSize() != fontSize )
				font = Font.getFont( defaultFontName, 0, fontSize );
		}

		if ((value = properties.get(AttributeKey.TOP)) != null) {
			y = ((Integer) value).intValue();
		}
		if ((value = properties.get(AttributeKey.LEFT)) != null) {
			x = ((Integer) value).intValue();
		}
		if ((value = properties.get(AttributeKey.WIDTH)) != null) {
			width = ((Integer) value).intValue();
		}
		if ((value = properties.get(AttributeKey.HEIGHT)) != null) {
			height = ((Integer) value).intValue();
		}

		// foreground & background colors
		if ((value = properties.get(AttributeKey.FOREGROUND)) != null) {
			foreground = new Color(((Integer) value).intValue(), true);
		}
		if ((value = properties.get(AttributeKey.BACKGROUND)) != null) {
			background = new Color(((Integer) value).intValue(), true);
		}

		//color - bg gradient
		if ((value = properties.get(AttributeKey.BG_GRADIENT_COLOR)) != null) {
			this.gradient = new Color(((Integer) value).intValue(), true);
		}

		// gradient mode / fill type (read but not used)
		if ( ( value = properties.get( AttributeKey.BG_GRADIENT_MODE ) ) != null )
		{
			((Integer) value).intValue();
		}
  
		// NOT FOCUSABLE -> component is set to disabled ( visibility remains)!
		if ( ( value = properties.get( AttributeKey.NOT_FOCUSABLE ) ) != null )  {
			// Only the key's presence matters, and a disabled component is never shown by isShown.
			enabled = false;
		}

		// Visible only while the component has focus
		if ( ( value = properties.get( AttributeKey.VISIBLE_ON_FOCUS ) ) != null )  {
			if ( visibility == null )
				visibility = new FlagSet();
			visibility.onFocus = true;
		}

		// Visible while the component with this id has focus
		if ( ( value = properties.get( AttributeKey.VISIBLE_ON_FOCUS_ID ) ) != null )  {
			if ( visibility == null )
				visibility = new FlagSet();
			visibility.focusId = (Integer) value;
		}

		// Visible while the component with this id is visible
		if ( ( value = properties.get( AttributeKey.VISIBLE_ON_VISIBLE_ID ) ) != null )  {
			if ( visibility == null )
				visibility = new FlagSet();
			// That component must itself be visible now, focus included.
			visibility.visibleId = (Integer) value;
		}

		// Visible while the named document is cached
		if ( ( value = properties.get( AttributeKey.VISIBLE_ON_CACHED ) ) != null ) {
			if ( visibility == null )
				visibility = new FlagSet();
			visibility.cachedName = ( (String) value );
		}

		// VisibleOnFocus -> component is visible when focused
		if ( ( value = properties.get( AttributeKey.VISIBLE_ON_FOCUS )) != null ) {
			if ( visibility == null )
				visibility = new FlagSet();
			visibility.onFocus = true;
		}

		if ( ( value = properties.get( AttributeKey.VISIBLE_ON_FOCUS ) ) != null ) {
			if ( visibility == null )
				visibility = new FlagSet();
			visibility.onFocus = true;
		}

		// DefaultFocus
		if ( ( value = properties.get( AttributeKey.DEFAULT_FOCUS ) ) != null ) {
			// Only the key's presence matters.
			defaultFocus = true;
		}

		// text shadow color
		if ( ( value = properties.get( AttributeKey.TEXT_SHADOW_COLOR ) ) != null )
		{
			textShadow = new Color( ( (Integer) value ).intValue(), true );
		}

		// action id
		actionId = (Integer) properties.get( AttributeKey.ACTION_ID );
		
		// display on load
		if ( ( value = properties.get( AttributeKey.DISPLAY_ON_LOAD ) ) != null )
			displayOnLoad = true;

	}
 
	/**
	 * Root size in pixels, which is 0 when the root has no size set.
	 */
	private int getRootHeight() {
		Component item = this;
		
		while(item.parent != null) {
			item = item.parent;
		}
		return item.getHeight();
	}
 
	private int getRootWidth() {
		Component item = this;
		
		while(item.parent != null) {
			item = item.parent;
		}
		return item.getWidth();
	}

	/**
	 * @return true if the display-on-load property was set
	 */
	public final boolean isDisplayOnLoad()
	{
		return displayOnLoad;
	}

	/**
	 * Checks if the component is enabled, has an action id and passes its visibility modifiers, not counting focus.
	 * @return TRUE if the component is shown */
	public final boolean isShown() {
		// A null actionId means not shown, even when enabled.
		return enabled && actionId != null && checkVisibility(false);
	}

	/**
	 * Checks the visibility modifiers including the focus requirement.
	 * @return TRUE if the component is visible at this moment */
	public final boolean isVisibleNow() {
		return checkVisibility(true);
	}

	private boolean checkVisibility(boolean checkFocus) {
		if (visibility != null) {
			// Focus is only required when checkFocus is set; isShown passes false.
			if (checkFocus && visibility.onFocus && !hasFocus) { return false; }
			
			if(visibility.cachedName != null) {
				NavigableApplication application;
				// Without an application, the cache check is skipped.
				if((application = this.parent.getApplication()) != null && !application.isCached(this.visibility.cachedName)) {
					return false;
				}
			}

			Component other;
			if(visibility.visibleId != null) {
				// A referenced id that is not found hides this component.
				if((other = this.parent.findById(visibility.visibleId.intValue())) == null) {
					return false;
				}

				if(!other.checkVisibility(true)) {
					return false;
				}
			}

			// This rule is checked last and decides alone: the component is visible only if that
			// component exists and has focus.
			if(visibility.focusId != null) {
				if((other = this.parent.findById(visibility.focusId.intValue())) != null) {
					if(other.hasFocus) {
						return true;
					}
				}

				return false;
			}
		}

		return true;
	}
 
	public final void setId(int id) {
		this.id = id;
	}
 
 
	/**
	 * Looks up a key action through the parent.
	 * @param i number of the action
	 * @return the action or null if there is no parent
	 */
	public KeyAction getKeyAction(int i) {
		if ( parent != null )
			return parent.getKeyAction( i );
		return null;
	}
 
	/** Adds the positions of the parents up to the given container to this component's position. */
	public final Point getOffsetTo(Container container) {
		// Adds ancestors' positions up to, but not including, the container. Example: (5,5) inside
		// a parent at (10,20) gives (15,25). If the container is not an ancestor, it sums all the
		// way to the root.
		Point offset = this.getPosition();
		if(this != container) {
			for(Component item = this.parent; item != null && item != container; item = item.parent) {
				offset.translate(item.x, item.y);
			}
		}

		return offset;
	}
}
