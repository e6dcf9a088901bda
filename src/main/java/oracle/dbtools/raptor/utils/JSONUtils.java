package oracle.dbtools.raptor.utils;

import java.util.ServiceLoader;

import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;

/**
 * Defines utility class for manipulating JSON streams and objects.
 *
 */
public final class JSONUtils
{
	/**
	 * Each field is filled lazily with the first ServiceLoader provider. This is unsynchronized,
	 * so concurrent first calls may load twice. With no provider registered, next() throws
	 * NoSuchElementException.
	 */
	private static JSONStreams sStreams;
	private static JSONObjects sObjects;
	public static JSONStreams streams(){
		if(sStreams == null){
			sStreams =ServiceLoader.load(JSONStreams.class).iterator().next();
		}
		return sStreams;
	}
	
	public static JSONObjects objects(){
		if(sObjects == null){
			sObjects = ServiceLoader.load(JSONObjects.class).iterator().next();
		}
		return sObjects;
	}
	
	/**
	 * Utility searching the value for a given name in a JSON object. Note that it's better to use this method than
	 * JSONObject.get(name) which does not behave consistently in different implementations.
	 * 
	 * @param pObject The JSON object.
	 * @param pName The element to search for.
	 * @return <code>Object</code> the <code>JSONObject</code> value.
	 */
	public static <V> V getValue(JSONObject pObject, String pName) {
		// Scans every key; with duplicate keys the last match wins, and a missing key gives null.
		// The cast is unchecked, so a wrong V fails only at the caller.
		Object lResult = null;
		for (String lKey : (Iterable<String>) (Iterable) pObject.propertyNames()) {
			if (pName.equals(lKey))  //  NOI18N
			{
				lResult = pObject.get(lKey);
			}
		}
		return (V)lResult;
	}
	

} // End of the class JSONUtils
