package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

import com.velvelor.cameleon.DebugLog;
import com.velvelor.cameleon.ProgressReporter;

/**
 * <h1>Application and resource loader</h1>
 * <p>This class manages loading of BXL files/objects and stores them to
 * device when caching is necessary.</p>
 *
 * <p>The destination of parsing process is
 * a multi-level graph of Component elements.</p>
 */
public final class DocumentLoader
{
	private int width;
	private int height;

	private String id;
	private DocumentParser parser;
	private BxlParser collector; //BXL parser for remote or local document
	private HttpClient source; //remote document source
	/**
	 * Reflects only the most recent load or loadPart call.
	 */
	private boolean local;

	private NamedStream remote;

	/**
	 * Width, height and id are sent as request parameters and also form part of every cache key.
	 */
	public DocumentLoader( String url, int width, int height, String id )
	{
		this.id = null;
		parser = new DocumentParser();
		collector = new BxlParser();
		local = true;
		remote = null;

		this.width = width;
		this.height = height;

		source = new HttpClient( url );
		this.id = id;
	}

	/**
	 * Fresh table per call, since callers may add entries such as oid; id is left out when null.
	 */
	private Hashtable buildParams()
	{
		Hashtable params = new Hashtable();
		if( id != null )
		{
			params.put( "id", id );
		}
		params.put( "w", String.valueOf( width ) );
		params.put( "h", String.valueOf( height ) );
		return params;
	}

	/**
	 * Cache is consulted only when useCache; otherwise the document is always fetched remotely. A
	 * failed remote open sets state -2 and returns. Only remotely fetched, non-empty output is
	 * cached, and only when store is true. Any Throwable is rethrown unchanged.
	 */
	public final void load( NavigableApplication doc, String url, boolean useCache, boolean store, ProgressReporter progress )
	{
		try
		{
			Hashtable reqParams = buildParams();

			// Both parsers are reset before setDocument, because parser.reset clears partMode and
			// setDocument reads it to choose the state.
			collector.reset();
			parser.reset();
			parser.setDocument( doc );
			collector.setListener( parser );

			InputStream is = null;
			if( useCache )
			{
				DebugLog.log( "   builder: opening local document" );
				is = loadFromRms( url, reqParams );
			}

			DataStore ds;

			if( is != null )
			{
				progress.startReading();
				local = true;
				ds = new DataStore( url, false );
			}
			else
			{
				local = false;
				ds = new DataStore( url, true );
				// The remote path starts from an empty data store.
				ds.clear();

				DebugLog.log( "   builder: opening remote document" );
				remote = openRemote( url, reqParams, progress );
				if( remote == null )
				{
					ds.close();
					doc.setState( -2 );
					return;
				}

				is = remote.stream;

				progress.markDownloading();
				collector.setProgressListener( progress );
			}

			collector.setObjectStore( ds );
			try
			{
				collector.parse( is );
			}
			finally
			{
				is.close();
				ds.close();
			}

			byte[] bytes;
			if( ( !local ) && store )
			{
				if( ( bytes = collector.getOutput() ) != null )
				{
					if( bytes.length > 0 )
					{
						DebugLog.log( "caching stripped main document" );
						cacheDocument( url, reqParams, bytes );
					}
				}
			}

			doc.setState( 3 );
		}
		catch( Throwable t )
		{
			throw rethrow( t );
		}
	}

	/**
	 * <p>Loads a fragment in BXL format.</p>
	 *
	 * @param doc the application object which will contain new nodes
	 * @param url document URL
	 * @param keepFirst passed to the parser as its keep-first flag
	 * @param useCache true to look for the document in the local cache first
	 * @param store true if this part is to be saved to cache
	 * @param progress a progress reporting controller
	 *
	 * @return top component id of this part, or -1 if the remote document could not be opened
	 */
	public final int loadPart( NavigableApplication doc, String url, boolean keepFirst, boolean useCache, boolean store, ProgressReporter progress )
	{
		try
		{
			Hashtable reqParams = buildParams();

			collector.reset();
			parser.reset();
			// setPart and setKeepFirst must follow reset, which clears both, and setPart must
			// precede setDocument so the state becomes 2 rather than 1.
			parser.setPart( 1 );
			parser.setDocument( doc );
			parser.setKeepFirst( keepFirst );
			collector.setListener( parser );

			InputStream is = null;
			if( useCache )
			{
				DebugLog.log( "   builder: opening local document" );
				is = loadFromRms( url, reqParams );
			}

			DataStore ds;

			if( is != null )
			{
				progress.startReading();
				ds = new DataStore( url, false );
				local = true;
			}
			else
			{
				DebugLog.log( "   builder: opening remote document" );
				ds = new DataStore( url, true );
				local = false;

				remote = openRemote( url, reqParams, progress );
				if( remote == null )
				{
					ds.close();
					// Unlike load, a failed remote open here leaves state 3 and reports -1.
					doc.setState( 3 );
					return -1;
				}
				is = remote.stream;

				progress.markDownloading();
				collector.setProgressListener( progress );
			}

			collector.setObjectStore( ds );
			try
			{
				collector.parse( is );
			}
			finally
			{
				is.close();
				ds.close();
			}

			byte[] bytes;
			if( ( !local ) && store )
			{
				if( ( bytes = collector.getOutput() ) != null )
				{
					if( bytes.length > 0 )
					{
						System.out.println( "caching stripped document part" );
						cacheDocument( url, reqParams, bytes );
					}
				}
			}

			doc.setState( 3 );

			Component result;
			if( ( result = parser.getResult() ) != null )
			{
				return result.getId();
			}

			// 0 means no top-level panel was produced.
			return 0;
		}
		catch( Throwable t )
		{
			throw rethrow( t );
		}
	}

	/**
	 * <p>Loads the raw data of one object from the local cache or from the server.</p>
	 *
	 * @param url document URL
	 * @param oid remote object code
	 * @return raw data
	 * @throws RuntimeException parsing or network error
	 */
	public final byte[] fetchBytes( String url, int oid )
	{
		// Unlike load, the cache is always tried here, regardless of any cache flag.
		Hashtable reqParams = buildParams();

		BxlParser decoder = new BxlParser();
		ChunkReceiver receiver = new ChunkReceiver( oid );
		decoder.setListener( receiver );

		InputStream is = null;
		try
		{
			if( ( is = loadFromRms( url, reqParams ) ) != null )
			{
				decoder.setObjectStore( new DataStore( url, false ) );
			}
			else
			{
				// oid is added after the cache lookup, so the cache key is the whole document's
				// key, not a per-object one.
				reqParams.put( "oid", String.valueOf( oid ) );
				NamedStream stream = openRemote( url, reqParams, null );
				if( stream != null )
				{
					is = stream.stream;
				}
			}

			decoder.parse( is );
		}
		catch( AppException ae )
		{
			ae.printStackTrace();
			throw new RuntimeException( "BXL Parse: " + ae.getMessage() );
		}
		catch( IOException ioe )
		{
			ioe.printStackTrace();
			throw new RuntimeException( "IO: " + ioe.getMessage() );
		}
		finally
		{
			// the reset closes the object store
			decoder.reset();
			try
			{
				if( is != null ) is.close();
			}
			catch( IOException e ) {}
		}

		return receiver.getData(); //data for the requested object id
	}

	//searches for document or object within the document in local RMS cache, and returns input stream to it if found
	private static InputStream loadFromRms( String url, Hashtable reqParams )
	{
		// Returns null when the entry is absent or the store cannot be read; the store is closed
		// in every case.
		String cacheEntry = buildCacheKey( url, reqParams );
		InputStream is = null;
		DataRecord record = new DataRecord();

		RecordIndexStore store = null;
		try
		{
			store = new RecordIndexStore( "documentstore", false );

			if( store.load( cacheEntry, record ) )
			{
				byte[] data = record.getData();
				DebugLog.log( "got rms cached application document " + data.length / 1024 + " KB" );
				is = new ByteArrayInputStream( data );
			}
			else
			{
				DebugLog.log( "document not cached in rms" );
			}
		}
		catch( StoreException se )
		{
			DebugLog.log( "document not cached in rms" );
		}
		catch( NullPointerException npe )
		{
			DebugLog.log( "document not cached in rms" );
		}
		catch( RecordStoreException rse )
		{
			DebugLog.log( "document not cached in rms" );
		}
		finally
		{
			if( store != null )
			{
				store.close();
			}
		}

		return is;
	}

	private NamedStream openRemote( String url, Hashtable extraParams, ProgressReporter progressHandler )
	{
		return source.openResponse( url, extraParams, progressHandler );
	}

	/**
	 * Replaces an existing entry with the same key or creates a new one; store failures are only
	 * printed.
	 */
	private static void cacheDocument( String url, Hashtable extraParams, byte[] data )
	{
		RecordIndexStore is = null;
		DebugLog.log( "caching document " + url );

		try
		{
			is = new RecordIndexStore( "documentstore", true );

			url = buildCacheKey( url, extraParams );
			DataRecord record = new DataRecord( url );
			record.setData( data );

			if( is.contains( url ) )
			{
				is.update( record );
				DebugLog.log( "rms entry " + url + " updated: " + data.length + " B" );
			}
			else
			{
				is.add( record );
				DebugLog.log( "rms entry " + url + " created: " + data.length + " B" );
			}
		}
		catch( StoreException se )
		{
			se.printStackTrace();
		}
		catch( NullPointerException npe )
		{
			npe.printStackTrace();
		}
		finally
		{
			if( is != null )
			{
				is.close();
			}
		}
	}

	/**
	 * Appends "_name-value" per parameter in Hashtable enumeration order, e.g. "doc" with w=240,
	 * h=320 can give "doc_w-240_h-320".
	 */
	private static String buildCacheKey( String url, Hashtable extraParams )
	{
		String key = url;
		if( extraParams != null )
		{
			if( !extraParams.isEmpty() )
			{
				for( Enumeration keys = extraParams.keys(); keys.hasMoreElements(); )
				{
					String pn = ( String ) keys.nextElement();
					String pv = ( String ) extraParams.get( pn );
					key += "_" + pn + "-" + pv;
				}
			}
		}
		return key;
	}

	public final Component getRoot()
	{
		return parser.getResult();
	}

	public final boolean isLocal()
	{
		return local;
	}

	/**
	 * The key uses this loader's width, height and id, so it matches only entries cached with
	 * those same values.
	 */
	public final void removeFromCache( String url )
	{
		Hashtable params = buildParams();
		url = buildCacheKey( url, params );

		RecordIndexStore is = null;
		try
		{
			is = new RecordIndexStore( "documentstore", false );
			is.remove( url );
		}
		catch( StoreException se )
		{
		}
		catch( NullPointerException e )
		{
		}
		finally
		{
			if( is != null )
			{
				is.close();
			}
		}
	}

	/**
	 * <p>Returns true if file for requested url is cached.</p>
	 *
	 * @param url document URL
	 * @param wantedWidth requested width
	 * @param wantedHeight requested height
	 * @param id request id, may be null
	 * @return true if a cache entry exists
	 */
	public static boolean isCached( String url, int wantedWidth, int wantedHeight, String id )
	{
		RecordIndexStore is = null;

		DebugLog.log( "searching for cached document " + url );

		try
		{
			is = new RecordIndexStore( "documentstore", false );

			//serialize request
			Hashtable extraParams = new Hashtable();
			if( id != null )
			{
				extraParams.put( "id", id );
			}
			extraParams.put( "w", String.valueOf( wantedWidth ) );
			extraParams.put( "h", String.valueOf( wantedHeight ) );

			return is.contains( buildCacheKey( url, extraParams ) );
		}
		catch( StoreException se )
		{
			return false;
		}
		catch( NullPointerException e )
		{
			return false;
		}
		finally
		{
			if( is != null )
			{
				is.close();
			}
		}
	}

	/**
	 * remote is not cleared by local loads, so this can return the name from an earlier remote
	 * load.
	 */
	public final String getRemoteId()
	{
		if( remote != null )
		{
			return remote.name;
		}
		return null;
	}

	//rethrows checked exceptions unchanged without declaring them
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
	{
		throw ( T ) thrown;
	}
}
