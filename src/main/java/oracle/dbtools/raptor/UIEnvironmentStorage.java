/*
 * Serves environment settings as a read-only key/value store. The constructor copies encoding,
 * line terminator and user directory paths from the global configuration, and sets the GUI flag to
 * true. getString prefers the running IDE's live encoding and line terminator, and falls back to
 * the copies taken at construction. Every put method throws IllegalAccessError.
 */
package oracle.dbtools.raptor;

import java.util.HashMap;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.common.config.IStorage;
import oracle.dbtools.util.Resource;
import oracle.ide.Ide;

public class UIEnvironmentStorage implements IEnvironmentConfig, IStorage {
	private final HashMap<String, Object> storage = new HashMap<String, Object>();
	
	public UIEnvironmentStorage(){
		storage.put("ENV_ENCODING",IEnvironmentConfig.Storage.getInstance().getString("ENV_ENCODING"));
		storage.put("ENV_GUI",Boolean.TRUE.toString());
		storage.put("ENV_LINE_TERMINATOR",IEnvironmentConfig.Storage.getInstance().getString("ENV_LINE_TERMINATOR"));
		storage.put("ENV_USER_DIR", Resource.RAPTOR_USER.getPath());
		storage.put("ENV_USER_TEMP_DIR", Resource.RAPTOR_USER_TEMP.getPath());
	}

	@Override
	public String getString(String key) {
		String result=null;
		// A switch on a String throws NullPointerException for a null key.
		switch (key) 
		{
		case "ENV_ENCODING":
			result=getEncoding();
			break;

		case "ENV_GUI":
			// Reported as true whatever the storage holds.
			return Boolean.TRUE.toString(); 

		case "ENV_LINE_TERMINATOR":
			result=getLineTerm();
			break;
		}
		if (result!=null) {
			return result;
		}
		Object value=storage.get(key);
		// A non-String value comes back as its toString, and an absent key as null.
		return value instanceof String?(String)value:(value==null?null:value.toString());
	}
	
	@Override
	public void putString(String key, String value) {
		throw  new IllegalAccessError("No IStorage implementation set. Cannot put values");
	}
	
	public int getInt(String key) {
		Object value=storage.get(key);
		// An absent key gives 0; a stored string that is not an integer makes parseInt throw
		// NumberFormatException.
		return value instanceof Integer?((Integer)value).intValue():value==null?0:Integer.parseInt(value.toString());
	}

	public void putInt(String key, int value) {
		throw  new IllegalAccessError("No IStorage implementation set. Cannot put values");
}

	
	@Override
	public Boolean getBoolean(String key) {
		Object value=storage.get(key);
		// An absent key gives false; parseBoolean returns true only for "true", in any letter
		// case.
		return value instanceof Boolean?((Boolean)value).booleanValue():value==null?false:Boolean.parseBoolean(value.toString());
}

	@Override
	public void putBoolean(String key, boolean value) {
		throw  new IllegalAccessError("No IStorage implementation set. Cannot put values");
	}
	
	public boolean contains(String key) {
		// Checks the snapshot map only; the five keys set in the constructor count as present even
		// if a stored value is null.
		return storage.containsKey(key);
	}

	
	/**
	 * Returns null outside a running IDE, so getString falls back to the stored value.
	 */
	private String getEncoding()
	 {
		 if (Ide.isRunning()) {
		    return Ide.getEnvironOptions().getEncoding();
		 }
		 return null;
	 }
	private String getLineTerm()
	 {
		 String lineTerm=null;
		 if (Ide.isRunning()) {
			 // Code 1 gives CRLF, 2 gives LF and 3 gives CR; any other code leaves null, so
			 // getString uses the stored value.
			 int lineTerminator = Ide.getEnvironOptions().getLineTerminator();
			 if (lineTerminator ==1)
			 {
				 lineTerm="\r\n";
			 }
			 else if(lineTerminator ==3)
			 {
				 lineTerm="\r";
			 }
			 else if(lineTerminator ==2)
			 {
				 lineTerm="\n";
			 }
		 }
		 return  lineTerm;
		 
	 }

}
