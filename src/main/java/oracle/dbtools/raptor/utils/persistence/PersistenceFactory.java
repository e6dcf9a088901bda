package oracle.dbtools.raptor.utils.persistence;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import oracle.dbtools.util.Logger;
import oracle.jdevimpl.db.adapter.DatabaseProviderHelper;

public abstract class PersistenceFactory<R extends Referenceable> implements
    ObjectFactory {

  public static final int UNSPECIFIED_PORT_VALUE = -1;

  /**
   * Creates a composite JNDI name based on the Referenceable object type, and specific connection name.
   * @param type Must be a valid string not null or empty.
   * @param name Must be a valid connection name not null or empty.
   * @return The composite type/name.
   */
  public static String getBindingName(String type, String name) {
    // For example, type "t" and name "a" give "t/a".
    return type + "/" + name;
  }

  /**
   * Extracts a connection name from a composite JNDI name, after making sure that the JNDI name
   * matches the expected binding type.
   */
  public static String getConnectionName(String type, String compositeName) {
    String name = null;
    if (compositeName != null) {
      // The first slash splits the name, so a name may itself contain slashes: "t/a/b" gives type
      // "t" and name "a/b". A type containing a slash never matches.
      int slash = compositeName.indexOf('/');
      if (slash >= 0 && type.equals(compositeName.substring(0, slash))) {
        // "t/" yields an empty string, not null.
        name = compositeName.substring(slash + 1);
      }
    }
    return name;
  }

  /**
   * Extracts a connection name from a composite JNDI name, WITHOUT checking if JNDI name matches the
   * expected binding type. The type is ignored.
   */
  protected static String extractConnectionNameIgnoreType(String compositeName) {
    String name = null;
    if (compositeName != null) {
      int slash = compositeName.indexOf('/');
      if (slash >= 0) {
        name = compositeName.substring(slash + 1);
      }
    }
    return name;
  }

  // Sets the value of a given tag to the value given. If the value is null, no tag-value pair will
  // be added.

  public static void setStringValue(Reference ref, String tag, String value) {
    if (value != null) {
      // Reference.add appends rather than replaces. Setting the same tag twice adds a second
      // entry, and get returns the first one.
      ref.add(new StringRefAddr(tag, value));
    }
  }

  // Retrieves and returns the value associated with a given tag. If the value cannot be found, a
  // null value will be returned.
  protected static String getStringValue(Reference ref, String tag) {
    String value = null;
    RefAddr addr = ref.get(tag);
    // An entry under the tag that is not a StringRefAddr is treated as absent.
    if (addr instanceof StringRefAddr) {
      value = (String) addr.getContent();
    }
    return value;
  }

  // Sets the value of a given tag to the toString() representation of the URI given. If the value
  // is null, no tag-value pair will be added.
  public static void setURIValue(Reference ref, String tag, URI value) {
    if (value != null) {
      String sValue = value.toString();
      ref.add(new StringRefAddr(tag, sValue));
    }
  }

  // Retrieves and returns the value associated with a given tag as a URI. This assumes (requires)
  // that the value associated with the given tag be a valid URI. If the value cannot be found, a
  // null value will be returned, as well as if the string value is not a valid URI.

  protected static URI getURIValue(Reference ref, String tag) {
    URI value = null;
    RefAddr addr = ref.get(tag);
    if (addr instanceof StringRefAddr) {
      String sValue = (String) addr.getContent();
      try {
        value = new URI(sValue);
      } catch (URISyntaxException e) {
        // A malformed URI is logged and null is returned.
        Logger.severe(PersistenceFactory.class, e);
      }
    }

    return value;
  }

  // Sets the value of a given tag to the toString() representation of the URL given. If the value
  // is null, no tag-value pair will be added.

  public static void setURLValue(Reference ref, String tag, URL value) {
    if (value != null) {
      String sValue = value.toString();
      ref.add(new StringRefAddr(tag, sValue));
    }
  }

  // Retrieves and returns the value associated with a given tag as a URL. This assumes (requires)
  // that the value associated with the given tag be a valid URL. If the value cannot be found, a
  // null value will be returned.

  public static URL getURLValue(Reference ref, String tag) {
    URL value = null;
    RefAddr addr = ref.get(tag);
    if (addr instanceof StringRefAddr) {
      String sValue = (String) addr.getContent();
      try {
        value = new URL(sValue);
      } catch (MalformedURLException e) {
        Logger.severe(PersistenceFactory.class, e);
      }
    }
    return value;
  }

  // If the value given is not null or empty, adds an entry to the Reference for the given tag
  // mapped to a RefAddr produced by encrypting the char[] value given with the default worker.
  // If the value is null or empty, nothing is added.

  public static void setSecureValue(Reference ref, String tag, char[] value, String namespace) {
    // An empty array is treated like null, and nothing is stored.
    if (value != null && value.length > 0) {
      RefAddr uniChars = DatabaseProviderHelper.getDefaultWorker().encrypt(tag, value, namespace);
      // If encryption yields null, the tag is left absent.
      if (uniChars != null) {
        ref.add(uniChars);
      }
    }
  }

  // If an entry can be found for the given tag in the Reference, the content of the RefAddr is
  // decoded into a char[] object consisting of the original unicode characters given to the
  // setSecureValue method. If no value is found for the supplied tag in the given reference, then
  // a null
  // value is returned.

  protected static char[] getSecureValue(Reference ref, String tag, String namespace) {
    char[] value = null;
    RefAddr addr = ref.get(tag);
    // Unlike the other getters, any RefAddr type is handed to decrypt.
    if (addr != null) {
      value = DatabaseProviderHelper.getDefaultWorker().decrypt(addr, namespace);
    }
    return value;
  }

  // Set a raw integer value associated with a given tag.

  public static void setIntValue(Reference ref, String tag, int value) {
    ref.add(new StringRefAddr(tag, Integer.toString(value)));
  }

  // Retrieve an integer value for a given tag. If no value exists in the Reference for the given
  // tag, it is assumed to be an 'unspecified' value.

  protected static int getIntValue(Reference ref, String tag) {
    // -1 equals UNSPECIFIED_PORT_VALUE. It is returned both when the tag is missing and when its
    // text is not an integer.
    int value = -1;
    RefAddr addr = ref.get(tag);
    if (addr instanceof StringRefAddr) {
      String str = (String) addr.getContent();
      try {
        value = Integer.parseInt(str);
      } catch (NumberFormatException e) {
        Logger.severe(PersistenceFactory.class, e);
      }
    }
    return value;
  }

  public static void setBooleanValue(Reference ref, String tag, Boolean value) {
    if (value != null) {
      ref.add(new StringRefAddr(tag, value.toString()));
    }
  }

  public static Boolean getBooleanValue(Reference ref, String tag) {
    Boolean value = null;
    RefAddr addr = ref.get(tag);
    if (addr instanceof StringRefAddr) {
      if (addr.getContent() != null) {
        // Boolean.valueOf gives TRUE only for "true", ignoring case. Any other text gives FALSE.
        value = Boolean.valueOf((String) addr.getContent());
      }
    }
    return value;
  }

}
