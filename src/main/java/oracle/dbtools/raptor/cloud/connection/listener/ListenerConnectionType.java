/*
 * Defines the listener configuration session type as a single shared instance identified by the
 * TYPE string; the private constructor leaves getInstance as the only source, so factories can
 * compare types by reference.
 */
package oracle.dbtools.raptor.cloud.connection.listener;

import oracle.dbtools.http.SessionType;

public final class ListenerConnectionType extends SessionType
{
	public static final String TYPE = "ApexListenerConfig";
	
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	
	/**
	 * Created when the class initializes, so getInstance needs no locking.
	 */
	private static final ListenerConnectionType INSTANCE = new ListenerConnectionType();
	
    public static ListenerConnectionType getInstance()
    {
    	return INSTANCE;
    }
    
    
    private ListenerConnectionType(){};

	@Override
	public String getType()
	{
		return TYPE;
	}

	protected String getClientID()
	{
		return CLIENT_ID;
	}

	protected String getClientSecret()
	{
		return CLIENT_SECRET;
	}
}
