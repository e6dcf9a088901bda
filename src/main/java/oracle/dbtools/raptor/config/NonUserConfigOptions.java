/*
 * Stores string settings in the IDE's DTCache. UA_KEY holds a colon-separated list of extra
 * user-agent entries that are matched case-insensitively; adding or removing an entry rewrites the
 * list and saves the cache immediately.
 */
package oracle.dbtools.raptor.config;

import oracle.ide.Ide;
import oracle.ide.config.DTCache;

public class NonUserConfigOptions {

    public static final String UA_KEY = "raptor.user.agent.extras";
    
	private static synchronized DTCache getSettings() {
		return Ide.getDTCache();
	}
	
	private static void saveSettings() {
        DTCache cache = Ide.getDTCache();
        cache.save();
	}
	
	public static void put(String key, String value) {
		getSettings().putString(key,  value);
	}
	
	public static String get(String key) {
		return  getSettings().getString(key);
	}
	
	/**
	 * Example: with "a:B:c" stored, removing "b" stores "a:c"; removing every entry stores an
	 * empty string, and nothing is written when the key is unset.
	 */
	public static void removeUserAgent(String ua) {
		String values = getSettings().getString(UA_KEY);
		if (values != null) {
			String[] uas = values.split(":");
			StringBuilder newVal = new StringBuilder();
			for (String v : uas) {
				if (!v.equalsIgnoreCase(ua)) {
					newVal.append(v).append(":");
				}
			}
			// Drops the trailing colon left by the append loop.
			int idx = newVal.lastIndexOf(":");
			if (idx >-1) {
				newVal.deleteCharAt(idx);
			}
			
			NonUserConfigOptions.put(UA_KEY, newVal.toString());	
			saveSettings();
		} 		
	}

	/**
	 * Example: with "a:B" stored, adding "b" leaves the value unchanged and adding "c" stores
	 * "a:B:c".
	 */
	public static void addUserAgent(String ua) {
		String values = getSettings().getString(UA_KEY);
		
		if (values == null || values.isEmpty()) {
			values = ua;
		} else {
			String[] uas = values.split(":");
			boolean found = false;
			for (String v : uas) {
				if (v.equalsIgnoreCase(ua)) {
					found = true;
				}
			}
			if (!found) {
				values += ":" + ua;
			}
		}
		
		NonUserConfigOptions.put(UA_KEY, values);		

		saveSettings();				
	}


}
