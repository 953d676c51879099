/*
 * Stored record holding one byte array by reference, shared uncopied by its setters and getters;
 * write emits the array length as an int, then the bytes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class DataRecord 
extends StorableEntity
{

	private byte[] data;

	public DataRecord()
	{
		super();
	}

	public DataRecord( String id )
	{
		super( id );
	}

	public final void write( DataOutputStream os )
	throws IOException 
	{
		os.writeInt( data.length );
		os.write( data );
	}

	public final byte[] getData()
	{
		return data;
	}

	public final void setData( byte[] _data )
	{
		data = _data;
	}

	public final byte[] toBytes()
	{
		return data;
	}

	public final void fromBytes( byte[] bytes )
	{
		data = bytes;
	}
}
