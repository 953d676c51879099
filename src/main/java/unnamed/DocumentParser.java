package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.velvelor.cameleon.Marker;

/**
 * <p>Defines logic of top-level and panel component tree creation according
 * to incoming stream of elements published by the BXL parser.</p>
 */
public final class DocumentParser 
implements ParserListener
{
	private ElementMarker state;
	private NavigableApplication document; //app where the new components are added (root and top)
	private Container currentElement;
	/**
	 * Holds the enclosing containers of open elements; the top entry is the parent restored when a
	 * panel ends.
	 */
	private Vector stack = new Vector();
	private Marker lastEntry = null;
	private Hashtable attributes = new Hashtable();
	private int partMode = 0;
	private int idOffset = 0;
	private Component result = null;
	private boolean keepFirst = true;

	public final void setKeepFirst( boolean keepFirst )
	{
		this.keepFirst = keepFirst;
	}

	/**
	 * Result value of incremental parsing
	 */
	public final Component getResult()
	{
		return result;
	}

	/**
	 * Also restores keepFirst and partMode, so setPart and setKeepFirst must be called after this.
	 */
	public final void reset()
	{
		document = null;
		state = null;
		currentElement = null;
		stack = new Vector();
		lastEntry = null;
		attributes = new Hashtable();
		partMode = 0;
		idOffset = 0;
		result = null;
		keepFirst = true;
	}

	/**
	 * <p>Sets the application that receives the parsed components and
	 * updates its state according to the part mode.</p>
	 *
	 * @param doc the application to modify
	 */
	public final void setDocument( NavigableApplication doc )
	{
		// Full documents start in state 1, parts in state 2.
		if( partMode == 0 )
		{
			doc.setState( 1 );
		}
		else if( partMode == 1 )
		{
			doc.setState( 2 );
		}

		document = doc;
		currentElement = doc;
	}

	/**
	 * In part mode, id attributes are shifted past existing ids, e.g. max id 40 gives offset 41
	 * and id 3 becomes 44. Non-Integer values are kept as is.
	 */
	public final void onValue( AttributeKey attr, Object value )
	{
		if( idOffset != 0 )
		{
			if( AttributeKey.isIdAttribute( attr ) )
			{
				if( value != null && value instanceof Integer )
				{
					value = new Integer( ( ( Integer )value ).intValue() + idOffset );
				}
			}
		}
		attributes.put( attr, value );
	}

	/**
	 * A result without a positive id gets max id + 1, and the max id is raised to match.
	 */
	public final void endDocument()
	{
		if( result != null )
		{
			//grant unique ID to returning component here
			if( result.getId() <= 0 )
			{
				final int newId = document.getMaxId() + 1;
				document.raiseMaxId( newId );
				result.setId( newId );
			}
		}
	}

	public final void elementEnd()
	{
		if( state != null )
		{
			if( state == ElementMarker.panelMarker )
			{
				Panel panel = (Panel)currentElement; //panel in the process of being finished

				// A panel with no child element has had no start to apply its attributes at.
				if( panel.getChildCount() == 0 && attributes.size() > 0 )
				{
					panel.applyProperties( attributes );
					attributes.clear();
					document.raiseMaxId( panel.getId() );
				}

				//restore parent
				currentElement = (Container)stack.lastElement();
				currentElement.addChild( panel );

				stack.removeElement( currentElement );

				if( currentElement == document )
				{
					// The first top-level panel becomes the result; with keepFirst, a later
					// display-on-load panel replaces it.
					if( result == null || ( keepFirst && panel.isDisplayOnLoad() ) )
					{
						result = panel;

						System.out.println( document.getName()
							+ ( partMode == 1 ? " (part)" : " (root)" )
							+ " ssc: " + result );
					}

					// Only the first top-level panel of a full document is shown, because the
					// state then moves to 2. Part loads show only display-on-load panels when
					// keepFirst is set.
					if( document.getState() == 1 )
					{
						//root element, show app's main panel
						document.setState( 2 );
						document.showComponent( panel, false, true );
					}
					else if( document.getState() == 2 )
					{
						if( keepFirst && panel.isDisplayOnLoad() )
						{
							//shows the loaded part
							document.showComponent( panel, false, true );
						}
					}
				}
			}
			else if( state == ElementMarker.applicationMarker )
			{
				//nothing to do at the end of the application element
			}
			else
			{
				// Leaf ids raise the max id so later offsets and generated ids stay above them.
				Integer id = (Integer)attributes.get( AttributeKey.ID );
				if( id != null )
				{
					document.raiseMaxId( id.intValue() );
				}

				if( state == ElementMarker.actionMarker )
				{
					document.addAction( new Action( attributes ) );
				}
				else if( state == ElementMarker.keyActionMarker )
				{
					currentElement.addKeyAction( new KeyAction( attributes ) );
				}
				else if( state == ElementMarker.imageMarker )
				{
					if( id != null )
					{
						byte[] imageBytes = (byte[])attributes.get( AttributeKey.IMAGE_DATA );
						if( imageBytes != null )
						{
							if( imageBytes.length > 0 )
							{
								document.getImageLibrary().put( id, Image.createImage( imageBytes, 0, imageBytes.length ) );

								String externalStorageName;
								Integer externalImageId;
								if( ( externalStorageName = (String)attributes.get( AttributeKey.LOCAL_OBJ_STORE_NAME ) ) != null )
								{
									if( ( externalImageId = (Integer)attributes.get( AttributeKey.LOCAL_OBJ_ID ) ) != null )
									{
										document.storeImageInfo( id, externalStorageName, externalImageId );
									}
								}
							}
						}
					}
				}
				else if( state == ElementMarker.externalTextMarker )
				{
					if( id != null )
					{
						String str = (String)attributes.get( AttributeKey.TEXT );
						document.getTextLibrary().put( id, str );
					}
				}
				else if( state == ElementMarker.timerMarker || state == ElementMarker.fontMarker )
				{
					//nothing to do for these elements
				}
				else if( state == ElementMarker.parameterMarker )
				{
					document.recordFlag( attributes );
				}
				else if( state == ElementMarker.componentMarker )
				{
					// Label reads attributes immediately, which is required because the table is
					// cleared below.
					currentElement.addChild( new Label( currentElement, attributes ) );
				}

				attributes.clear();
			}

			// state is restored from the container type so the next elementEnd knows whether it
			// closes a panel.
			if( currentElement instanceof Panel )
			{
				state = ElementMarker.panelMarker;
			}
			else if( currentElement instanceof NavigableApplication )
			{
				state = ElementMarker.applicationMarker;
			}
			else
			{
				state = null;
			}
		}
		else
		{
			System.err.println( "Error current element is null on element end!" );
		}
	}

	public final void startElement( ElementMarker marker )
	{
		//process attribute values collected for previous element
		if( currentElement != null )
		{
			// Attributes gathered since the last start belong to the current container only while
			// it has no children yet.
			if( currentElement.getChildCount() == 0 )
			{
				if( attributes.size() > 0 )
				{
					currentElement.applyProperties( attributes );
					attributes.clear();

					if( document != null )
						document.raiseMaxId( currentElement.getId() );
				}
			}
		}

		state = marker;
		if( marker == ElementMarker.panelMarker )
		{
			Panel panel = new Panel( currentElement );
			stack.addElement( currentElement );
			currentElement = panel;
		}
		else if( marker == ElementMarker.applicationMarker )
		{
			if( partMode == 0 )
			{
				document.reset();
				document.setState( 1 );
				idOffset = 0;
			}
			else
			{
				// Parts offset every id past the current max id.
				idOffset = document.getMaxId() + 1;
			}

			stack.addElement( document );
			currentElement = document;
		}
	}

	/**
	 * The argument is ignored; any call switches to part mode 1.
	 */
	public final void setPart( int addMode )
	{
		partMode = 1;
	}
}
