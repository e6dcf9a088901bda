package oracle.dbtools.proformatter.treePreferences;

import oracle.dbtools.proformatter.SQLFormatterArb;
import oracle.javatools.data.HashStructure;

/**
 * This class is an implementation for getting and setting backing properties of an object -eg the properties of a document.
 * @see SQLPreferences
 */

public final class SQLSourcePreferences implements SQLPreferences {
  /**
   * Only settings written through the setters are stored here. The getters fall back to
   * PREFERENCES_defaults for any key that is absent.
   */
  private final HashStructure hash;


  /**
   * Copies a preference object containing preferences
   */
  public static SQLSourcePreferences copy(SQLSourcePreferences p) {
    final HashStructure hash = p.hash.copyTo((HashStructure) null);
    return new SQLSourcePreferences(hash);
  }

  /**
   * Creates a preference object that uses the supplied preference object but may
   * be customized. If the new object is customized, it does not change the source
   * object.
   * @return a newly created object
   */
  public static SQLSourcePreferences createCascadingPreferences(SQLSourcePreferences ancestor) {
    final HashStructure old = ancestor.hash;
    final HashStructure top = HashStructure.newInstance();
    // Writes go to the empty top structure, and keys not set there are read from the ancestor.
    final HashStructure h = HashStructure.newChainForOverriding(top,old);
    return new SQLSourcePreferences(h);
  }

  public SQLSourcePreferences() {
     hash = HashStructure.newInstance();
  }

  public SQLSourcePreferences(final HashStructure newHash) {
    hash= newHash;
  }

   public boolean getBoolean(final int setting) {
    final String key = setting2key(setting);
    if (hash.containsKey(key))
      return hash.getBoolean(key);
    return ((Boolean) PREFERENCES_defaults[setting]).booleanValue();
  }

  public void setBoolean(final int setting, final boolean value) {
    final String key = setting2key(setting);
    final Boolean def = (Boolean) PREFERENCES_defaults[setting];
    hash.putBoolean(key, value);
  }

  public String getString(final int setting) {
    final String key = setting2key(setting);
    if (hash.containsKey(key))
      return hash.getString(key);
    return (String) PREFERENCES_defaults[setting];
  }

  public void setString(final int setting, final String value) {
    final String key = setting2key(setting);
    final String def = (String) PREFERENCES_defaults[setting];
    hash.putString(key, value);
  }

  public int getInt(final int setting) {
    final String key = setting2key(setting);
    if (hash.containsKey(key))
      return hash.getInt(key);
    return ((Integer) PREFERENCES_defaults[setting]).intValue();
  }

  public void setInt(final int setting, final int value) {
    final String key = setting2key(setting);
    final Integer def = (Integer) PREFERENCES_defaults[setting];
    hash.putInt(key, value);
  }

  private HashStructure getHashStructure(final int setting) {
    final String key = setting2key(setting);
    if (hash.containsKey(key))
      return hash.getHashStructure(key);
    return null;
  }

  // setting 47 holds the member order structure
  public HashStructure getMemberOrderHashStructure() {
    return getHashStructure(47);
  }

  public byte getMemberOrder(final int member) {
    final String key = setting2key(47);
    final HashStructure h = hash.getHashStructure(key);
    final byte def = MemberOrder.MEMBER_default[member];
    if (h == null) {
      return def;
    }
    else {
      final String loc_key = member2key(member);
      byte r = -1;
      // The stored int is cast to byte, so 200 becomes -56. Being negative, it then falls back to
      // the default, just like a missing key.
      if (h.containsKey(loc_key)) {
        r = (byte) h.getInt(loc_key);
      }
      if (r >= 0) {
        return r;
      }
      else {
        return def;
      }
    }
  }

  public void setMemberOrder(final int member, final byte order) {
    final String key = setting2key(47);

      // The member order structure is created on first use. Until then getMemberOrder returns the
      // MEMBER_default value for every member.
      final HashStructure h = hash.getOrCreateHashStructure(key);
      h.putInt(member2key(member), order);

  }

  /**
   * Set the preferences from an Object array; Boolean and Integer values are
   * applied, other values are skipped.
   * @param newValues one value per preference
   */
  public void reloadAll(Object[] newValues) {
    // The array needs at least 51 entries. String and null entries are skipped and leave their
    // setting unchanged.
    for (int i = 0; i < 51; i++) {
      final int setting = i;
      final Object newValue = newValues[i];
      if (newValue instanceof Boolean) {
        setBoolean(setting, ((Boolean) newValue).booleanValue());
      }
      else if (newValue instanceof Integer) {
        setInt(setting, ((Integer) newValue).intValue());
      }
    }
  }

   private static final String setting2key(int  setting) {
    // Valid settings are 0 to 50, the same range reloadAll walks.
    if (0 <= setting && setting < 51) {
      return PREFERENCES_keys[setting];
    }
    throw new IllegalStateException(SQLFormatterArb.getString("SQLSourcePreferences_INVALID_SETTING") + setting);
  }

  private static String member2key(final int member) {
    // Members 0 to 10 correspond to the MEMBER_ constants in CodingStyleSQLOptions.
    if (0 <= member && member < 11) {
      return MemberOrder.MEMBER_keys[member];
    }
    throw new IllegalStateException(SQLFormatterArb.getString("SQLSourcePreferences_INVALID_NUMBER") + member);

  }

}
