/*
 * Holds one action read from an attribute table: id, action id, error action id and exec string,
 * each copied only when its key is present, so absent keys leave 0 or null.
 */
package unnamed;

import java.util.Hashtable;

public final class Action 
{
	private int id;
	private int actionId;
	private int errId;
	private String exec;
	
	public Action( Hashtable attribs )
	{
		Integer k;
		// Values are cast to Integer, so a non-Integer value under these keys throws
		// ClassCastException.
		if( ( k = (Integer)attribs.get( AttributeKey.ID ) ) != null )
			id = k.intValue();
		
		if( ( k = (Integer)attribs.get( AttributeKey.ACTION_ID ) ) != null )
			actionId = k.intValue();

		if( ( k = (Integer)attribs.get( AttributeKey.ERROR_ACTION_ID ) ) != null )
			errId = k.intValue();

		attribs.get( AttributeKey.URL );

		String s;
		if( ( s = (String)attribs.get( AttributeKey.EXEC ) ) != null )
			exec = s;
	}

	public final int getActionId()
	{
		return actionId;
	}

	public final int getId() 
	{
		return id;
	}

	public final String getExec() 
	{
		return exec;
	}

	public final String toString() 
	{
		return "Action[id=" + id + ", exec=" + exec + ", action_id=" + actionId + ", err_id=" + errId +"]";
	}

	public final int getErrId() 
	{
		return errId;
	}
}
