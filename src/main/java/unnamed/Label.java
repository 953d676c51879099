/*
 * Label component that paints an optional image and optional multi-line text within its bounds.
 * The constructor applies the shared component properties, then reads image, text, alignment and
 * shadow keys from the same table. Paint draws the image once at an aligned point or tiled, then
 * splits the text on newlines and aligns each line inside the block, using the font's metric value
 * as line height.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import com.velvelor.cameleon.DebugLog;

/**
 * <p>Represents Component element in BXL</p>
 */
public final class Label extends Component
{
	public String toString()
	{
		return "Component/Label "
			   +(id!=0?Integer.toString(id)+" ":"")
			   +(name!=null?"\""+name+"\"":"")
			   +" (" + this.hashCode() + ")";
	}


	private Integer imageId; //load id

	private Image image; //loaded direct
	private String text; //loaded
	private int textId; //string_id to be loaded

	private byte textEffect;
	private int textAlign;
	/**
	 * Default 15 sets both bit pairs that computePosition reads, giving left and top; textAlign
	 * defaults the same.
	 */
	private int alignment = 15;

	public Label( Container parent, Hashtable data )
	{
		super( parent );
		this.textId = -1;
		this.textEffect = 0;
		this.textAlign = 15;

		super.applyProperties( data );

		imageId = ( Integer ) data.get( AttributeKey.IMAGE_ID );
		byte[] imageBytes;
		if( ( imageBytes = ( byte[] ) data.get( AttributeKey.IMAGE_DATA ) ) != null )
		{
			if( imageBytes.length > 0 )
			{
				DebugLog.log("component image " + imageBytes.length / 1024 + " KB loaded");
				try
				{
					// A decoding RuntimeException is swallowed, leaving image null so paint draws
					// no image.
					image = Image.createImage( imageBytes, 0, imageBytes.length );
				}
				catch( RuntimeException re )
				{
					//corrupted image
				}
			}
		}

		text = ( String ) data.get( AttributeKey.TEXT );

		Integer id;
		if( ( id = ( Integer ) data.get( AttributeKey.ETEXT_ID ) ) != null )//retrieved from string table on paint, if necessary
			textId = id.intValue();

		if( ( id = ( Integer ) data.get( AttributeKey.TEXT_ALIGN ) ) != null )
			textAlign = id.intValue();

		if( ( id = ( Integer ) data.get( AttributeKey.TEXT_SHADOW_SIZE ) ) != null )
			textEffect = ( byte ) id.intValue();

		if( ( id = ( Integer ) data.get( AttributeKey.IMAGE_MODE ) ) != null )
			alignment = id.intValue();
	}

	public void paint( Painter renderer, int parentX, int parentY )
	{
		super.paint( renderer, parentX, parentY );

		Image img;
		// A given image id wins over decoded bytes: only the library lookup is used.
		if( imageId != null )
		{
			img = parent.getImageLibrary().get( imageId );
		}
		else
		{
			img = image;
		}

		if( img != null )
		{
			Point pos = computePosition( alignment, img.getWidth(), img.getHeight() );

			// Tiling in both directions starts at the origin, ignoring pos; counts are size /
			// image size + 1, e.g. width 100 and image width 30 give 4 columns covering 0 to 120.
			if( ( alignment & 0x30 ) == 0x30 )
			{
				//tile in both directions
				int xx;
				int hx = getHeight() / img.getHeight() + 1;
				int wx = getWidth() / img.getWidth() + 1;
				for( xx = 0; xx < wx; ++xx )
				{
					int yy;
					for( yy = 0; yy < hx; ++yy )
					{
						renderer.drawImage( img, xx * img.getWidth(), yy * img.getHeight() );
					}
				}
			}
			else if( ( alignment & 0x10 ) != 0 )
			{
				//tile horizontally
				int xx;
				int wx = getWidth() / img.getWidth() + 1;
				for( xx = 0; xx < wx; ++xx )
				{
					renderer.drawImage( img, xx * img.getWidth(), pos.getY() );
				}
			}
			else if( ( alignment & 0x20 ) != 0 )
			{
				//tile vertically
				int xx;
				int hx = getHeight() / img.getHeight() + 1;
				for( xx = 0; xx < hx; ++xx )
				{
					renderer.drawImage( img, pos.getX(), xx * img.getHeight() );
				}
			}
			else
			{
				renderer.drawImage( img, pos.getX(), pos.getY() );
			}
		}

		String txt;
		// Literal text wins; the text id is used only when text is null and the id is positive, so
		// the default -1 never looks up.
		if( ( txt = text ) == null && ( textId > 0 ) )
		{
			txt = parent.getTextLibrary().get( textId );
		}

		if( txt != null && txt.length() > 0 )
		{
			Font font = getFont();
			renderer.setFont( font );

			final char nl = '\n';
			String[] lines;
			String string = txt;
			String[] strings;
			int position, lastPosition;
			int n = 1;
			position = 0;
			// First pass sizes the array: lines = newlines + 1, e.g. "a\nb\n" gives 3 lines, the
			// last empty.
			while( ( position = string.indexOf( nl, position ) ) != -1 )
			{
				++position;
				++n;
			}
			strings = new String[ n ];
			n = 0;
			position = 0;
			lastPosition = 0;
			while( ( position = string.indexOf( nl, position ) ) != -1 )
			{
				strings[ n++ ] = string.substring( lastPosition, position );
				position = lastPosition = position + 1;
			}
			strings[ n ] = string.substring( lastPosition );

			lines = strings;

			int[] lineWidth = new int[ lines.length ];

			int maxWidth = 0;
			int view, i;
			for( i = 0; i < lines.length; ++i )
			{
				view = DataStore.stringWidth( font, lines[ i ] );
				lineWidth[ i ] = view;
				if( view > maxWidth )
					maxWidth = view;
			}

			int hg = font.getMetrics().getValue();
			int height = hg * lines.length;

			// The block position fixes the first line's y, while each line's x is aligned by its
			// own width; e.g. height 50 with two 10-high lines centred gives y 15 and 25.
			Point posn = computePosition( textAlign, maxWidth, height );
			renderer.setColor( getForeground() );

			for( i = 0; i < lines.length; ++i )
			{
				Point posun = computePosition( textAlign, lineWidth[ i ], hg );
				Point textPos = new Point( posun.getX(), posn.getY() + hg * i );

				if( textEffect == 0 )
				{
					renderer.drawText( lines[ i ], textPos.getX(), textPos.getY() );
				}
				else
				{
					renderer.drawOutlinedText( lines[ i ], textPos.getX(), textPos.getY(), textEffect, getTextShadow() );
				}
			}//for lines

		}//if exists
	}

	private Point computePosition( int alignment, int viewWidth, int viewHeight )
	{
		int x = 0;
		int y = 0;

		// Low two bits set x; value 2 matches no case and keeps 0. E.g. width 100, view 30,
		// centred gives 35.
		switch( alignment & 3 )
		{
			case 3: //left
				x = 0;
				break;
			case 0: //center
				x = getWidth() / 2 - viewWidth / 2;
				break;
			case 1: //right
				x = getWidth() - viewWidth;
				break;
		}

		// Bits 2 and 3 set y; 8 matches no case and keeps 0.
		switch( alignment & 0xc )
		{
			case 12: //top
				y = 0;
				break;
			case 0: //center
				y = getHeight() / 2 - viewHeight / 2;
				break;
			case 4: //bottom
				y = getHeight() - viewHeight;
				break;
		}

		return new Point( x, y );
	}
}
