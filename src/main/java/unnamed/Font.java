package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <h1>Virtual font representation</h1>
 * <p>Font class represents virtual font managed by the application.</p>
 *
 * <p>This class implements a caching layer for virtual fonts, and
 * snapping of requested sizes to a set of standard sizes.</p>
 */
public final class Font
{
	private String name;
	private int size;
	private IntBox metrics;
	private Hashtable glyphs;

	/**
	 * flags is not used, and metrics is stored without a null check. Each glyph entry is wrapped
	 * in a Glyph under its original key.
	 */
	public Font( String name, int flags, int size, IntBox metrics, Hashtable characters )
	{
		super();

		if( name == null )
			throw new IllegalArgumentException( "name cannot be null" );

		if( size <= 0 )
			throw new IllegalArgumentException( "size must be greater than 0" );
		
		if( characters == null )
			throw new IllegalArgumentException( "characters cannot be null" );

		this.name = name;
		this.size = size;
		this.metrics = metrics;

		glyphs = new Hashtable( characters.size() );

		for (Enumeration e = characters.keys(); e.hasMoreElements();)
		{
			Object c = e.nextElement();
			DataBlock mm = (DataBlock)characters.get( c );
			Glyph img = new Glyph( this, mm.getType(), mm.getData() );
			glyphs.put( c, img );
		}
	}

	public static final Font getFont( String name, int flags, int size )
	{
		// Flags are always keyed as 0, e.g. "Sans-0-12", so fonts differing only in flags share
		// one entry. A missing font throws BxlException.
		String key = name + "-" + 0 + "-" + size;
		Font fnt = (Font)fontCache.get( key );
		if( fnt == null )
		{
			fnt = FontLoader.loadFont( name, size );
			if( fnt == null )
			{
				throw new BxlException( "Font '"+key+"' not found" );
			}

			synchronized( fontCache )
			{
				fontCache.put( key, fnt );
			}

			System.out.println( "New font definition: " + key + " " + fnt.metrics.getValue() );//log
		}

		return fnt;
	}
	
	public final int getSize()
	{
		return size;
	}

	public final Glyph getGlyph( char c )
	{
		return (Glyph)glyphs.get( new Character(  c ) );
	}
	
	public final IntBox getMetrics()
	{
		return metrics;
	}

	public final String getName()
	{
		return this.name;
	}

	/**
	 * <p>Called when applying font name and size all properties to obtain
	 * the virtual font name and size.</p>
	 *
	 * @param fontSize pt size, this argument is nullable
	 * @param resW target screen width for font size snapping
	 * @param resH target screen height for font size snapping
	 * @return font size scaled and snapped to a value in the standard sizes array, or 12 if fontSize is null
	 */
	public static final int resolveSize( Integer fontSize, int resW, int resH )
	{
		int size = 12;

		if( fontSize != null )
		{
			int _size = fontSize.intValue();
			size = snapToStandardSize( _size, resW, resH );
		}

		return size;
	}

	/**
	 * Scales by resH/320 in landscape (unchanged at height 320) or by resW/240 otherwise, rounding
	 * half up, then snaps down to the nearest standard size, clamped to 8..22. Size 12 at width
	 * 320 becomes 16; size 17 snaps to 16.
	 */
	public static final int snapToStandardSize( int fontSize, int resW, int resH )
	{
		if( resW > resH )
		{
			//landscape mode
			if( resH != 320 )
				fontSize = ( int )( fontSize * ( resH / ( float )320 ) + 0.5 );
		}
		else
		{
			//vertical mode
			fontSize = ( int )( fontSize * ( resW / ( float )240 ) + 0.5 );
		}

		if( fontSize <= standardSizes[ 0 ] )
		{
			fontSize = standardSizes[ 0 ];
		}
		else if( fontSize < standardSizes[ standardSizes.length - 1 ] )
		{
			int oldSize = standardSizes[ 0 ];

			for( int x = 0; x < standardSizes.length; ++x )
			{
				if( ( fontSize >= oldSize ) && ( fontSize < standardSizes[ x ] ) )
				{
					fontSize = oldSize;
					break;
				}

				oldSize = standardSizes[ x ];
			}
		}
		else
		{
			fontSize = standardSizes[ standardSizes.length - 1 ];
		}

		return fontSize;
	}

	/**
	 * Must stay ascending for the snapping search to work.
	 */
	private static int standardSizes[] = { 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 20, 22 };
	private static final Hashtable fontCache = new Hashtable();
}
