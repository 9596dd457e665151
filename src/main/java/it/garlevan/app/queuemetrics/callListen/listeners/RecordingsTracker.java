/*
 * Maintains the record_links table behind the media proxy. Each recording URL is stored under a
 * random 30-character id with an expiry, and clients get a qm_playback_proxy.do link carrying that
 * id instead of the real URL. addMediaProxyInPlace calls insertEntry for each row, which obtains
 * an unused id through buildRandomId and getUrl. findListeningURL later resolves an id back to its
 * URL, stamps the access and occasionally runs cleanup to delete long-expired rows.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Utility class to manipulate the record_links table.
 * <p>Methods are static so anyone can use them.
 *
 */
public class RecordingsTracker
{
	private static final Logger logger = LoggerFactory.getLogger(RecordingsTracker.class);

	
	
	
	/**
	 * 36 symbols; a 30-character id drawn from them has 36^30 possible values, so the ten attempts
	 * in buildRandomId rarely repeat.
	 */
	static final String ALPHABET="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	
	
	
			
	public static String buildRandomId( Connection conn ) throws TechException
	{
		String s=""; 
		int i = 0;
		// A candidate is accepted when getUrl returns 0; after ten non-zero results a
		// TechException is thrown.
		do {
			s = Str.getRandomString( ALPHABET, 30 );			
			int u = getUrl( conn, s );
			if( u==0 )
				return s;
			logger.error( "Duplicate candidate found. #" + i +" candidate '" + s +"'");
			i++;
		}while( i < 10 );
		
		throw new TechException( "Could not find an unused candidate. This is impossible. Last one: '" + s +"'" );		
	}
	
	
	
	public static int getUrl( Connection conn, String id ) throws TechException
	{
		// EXPIRED comes back as 1 when NOW() is past expiresOn.
		LTable t = SQL.selectLt( conn, "SELECT id, NOW() > expiresOn as EXPIRED " +
																	 "  FROM record_links " +
																	 " WHERE recordingId = " + SQL.qq( id ) );
		// Return codes: the positive row id for one live match, -1 for one expired match, 0 for no
		// match or several.
		if( t.numRows() == 1 )
		{
			int row_id = t.getI( 0, 0 );
			if( t.getI( 0, 1 ) == 1 )
			{
				logger.warn("Recording " + id +" is expired.");
				return -1;
			}
			return row_id;
		}
		
		logger.error( "Found " + t.numRows() + " recordings  for '" + id+"'" );
		return 0;
	}
	
	
	public static String insertEntry( Connection conn,
																		String baseUrl,
																		String name,
																		String url,
																		String type,
																		LUser usr,
																		String clientIp,
																		int linkValidity )
	{
		try
		{
			// Failures in id generation or in the insert are caught and reported as the id
			// "--err--" instead of an exception.
			String id = buildRandomId( conn );
			url = absolutizeUrl( baseUrl, url );
			
			new SqlHelper()
				.setTable( "record_links" )
				.addKey( "id", 0 )
				.addField( "recordingId", id )
				.addField( "remoteIp", clientIp )
				.addField( "name", name )
				.addField( "url", url )
				.addField( "type", type )
				.addFuncOnInsert( "expiresOn", "DATE_ADD(NOW(), INTERVAL " + linkValidity + " SECOND)" )
				.withSysFields( usr )
				.commit( conn );
			
			return id;
		}
		catch( Throwable t )
		{
			logger.error( "Error inserting entry into record_links", t );
			return "--err--";
		}
	}
	
	private static String absolutizeUrl( String baseUrl, String url )
	{
		if( url.startsWith( "http"))
			return url;
		return Str.str( Str.ensureDoesntEndWith( baseUrl, "/"), Str.ensureStartsWith( url, "/" ) );
	}
	
	public static LTable addMediaProxyInPlace( Connection conn, LTable lt, String baseUrl, LUser usr, String clientIp, int linkValidity )
	{
		String id;
		
		for( int i=0; i<lt.numRows(); i++ )
		{
			String name = lt.getS( i, PluggableListener.RECORDINGS_name );
			String url = lt.getS( i, PluggableListener.RECORDINGS_url );
			
			// One record_links row is inserted per table row, each with its own id.
			id = insertEntry( conn, baseUrl, name, url,  lt.getS( i, PluggableListener.RECORDINGS_type ), usr, clientIp, linkValidity );
			
			// The visible URL becomes the proxy link, while the previous URL is kept in the
			// original-url column.
			lt.putS( i, PluggableListener.RECORDINGS_url, mkMediaproxyUrl( baseUrl, id ) );
			lt.putS( i, PluggableListener.RECORDINGS_original_url, url );			
		}
		
		return lt;				
	}
	
	public static String mkMediaproxyUrl( String baseUrl, String id )
	{
		return Str.str( Str.ensureDoesntEndWith( baseUrl,"/"),
																	 "/qm_playback_proxy.do?id=", Str.urlencode( id ) );
	}
	
	
	public static void cleanup( Connection conn, int expirationHours ) throws TechException
	{
		// Deletes only rows whose expiry is more than expirationHours old; rows that expired more
		// recently stay, and getUrl reports them as expired.
		SQL.execSql( conn, "DELETE FROM record_links  WHERE expiresOn < DATE_SUB( NOW(), INTERVAL " + expirationHours + " HOUR)" );
		logger.warn( "Table cleaned.");
	}


	/** Find the actual URL for a prev.-obtained "opaque" id.
	 * <p>On average once every 100 invocations, cleanup() is run, deleting links expired for more than 24h.
	 * @param conn
	 * @param id
	 * @param usr
	 * @param clientIp
	 * @return the URL
	 * @throws TechException
	 */
	public static String findListeningURL(Connection conn, String id, LUser usr, String clientIp )
		throws TechException
	{  	
		int result = getUrl( conn, id );
		
		// Only a positive row id is a usable link; 0 and -1 fall through to the error path.
		if ( result > 0 )
		{
			// update timestamp
			SQL.execSql( conn, "UPDATE record_links " +
										 "   SET sys_dt_modifica = NOW(), " +
										 "       sys_user_modifica = " + SQL.qq( usr.getNumericUserId()) +
										 " WHERE id = " + SQL.qq( result ) );
			
			// The URL is read in a second query by row id, after the access stamp has been
			// written.
			String url = SQL.selectScalare( conn, "SELECT url " +
																					  "  FROM record_links " +
																					  " WHERE id = " + SQL.qq( result ) );
			if( url.isEmpty())
				throw new IllegalArgumentException( "The URL is empty" );
			
			// Cleanup every 100 access, on average
			if( U.randomInt(0, 100) == 0 )
				cleanup( conn, 24 );
			return url;
		}
		
		// There was an issue
		String url="";
		String errString = "?";
		// The 0 and -1 results from getUrl map to separate messages, and both end in an
		// IllegalArgumentException rather than a TechException.
		switch( result )
		{
			case 0:
				errString = "No recording found";
			break;
			
			case -1:
				errString = "Expired link";
			break;
		}
		throw new IllegalArgumentException( errString );
	}
}
