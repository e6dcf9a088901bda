package oracle.dbtools.raptor.config;

/**
 * Generic but abstract interface onto persistent key/value storage.
 */
public interface IConfig {

	public String getString(String name);
	public void putString(String name, String value);
	
	public int getInt(String name);
	public void putInt(String name, int value);

	/**
	 * Returns the Boolean wrapper, not a primitive, so unboxing a null result throws.
	 */
	public Boolean getBoolean(String name);
	public void putBoolean(String name, boolean b);
	
}
