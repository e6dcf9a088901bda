package oracle.dbtools.raptor.utils.persistence;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import oracle.dbtools.connections.ConnectionReference;
import oracle.dbtools.connections.ReferencePair;
import oracle.dbtools.connections.StringReferencePair;
import oracle.dbtools.connections.db.DatabaseProviderHelper;
import oracle.dbtools.connections.security.SecureReferencePair;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.util.Logger;
import oracle.jdevimpl.db.adapter.ReferenceWorkerWrapper;

/**
 * This is useful in converting the indicated Reference type to a ConnectionReference. The conversion is
 * done by creating the appropriate {@code ConnectionReference.ReferenceBuilder}
 *
 */
public abstract class ConnectionReferenceFactory {

    /**
     * Standard name to be used when return value from Reference methods to indicate the port value
     * is unspecified or invalid.
     */
    public static final int UNSPECIFIED_PORT_VALUE = -1;

    /**
     * Returns a binding name that is a combination of connection type and the connection name.
     * The formed name is made up of concatenation of the connection type, a /, and
     * the connection name.
     * 
     * @param connectionType
     * @param connectionName
     * @return binding name used for the connection name and the connection type.
     */
    public static String getBindingName(String connectionType, String connectionName) {
        // Example: type "oracle" and name "a/b" give "oracle/a/b". The name may itself contain
        // "/".
        return connectionType + "/" + connectionName;
    }

    /**
     * Returns a connection name from the binding name, after validation that the connection type is
     * appropriate. If the indicated bindingName argument is not a binding name built using the
     * same connectionType, returns null.
     * 
     * @param connectionType
     * @param bindingName
     * @return connection name derived from binding name
     * @see #getBindingName(String, String)
     */
    public static String getConnectionName(String connectionType, String bindingName) {
        String result = null;
        if (bindingName != null) {
            // Splits at the first "/" only. Example: "oracle/a/b" with type "oracle" gives "a/b".
            // A type that contains "/" never matches. A null connectionType throws once a "/" is
            // found.
            int index = bindingName.indexOf('/');
            if (index >= 0 && connectionType.equals(bindingName.substring(0, index))) {
                result = bindingName.substring(index + 1);
            }
        }
        return result;
    }

    /**
     * extract the name of connection without validation from the binding name.
     * @param bindingName
     * @return the connection name from the binding name as passed as the argument
     * without any validation. if the binding name is not of valid
     * format (the name should have at least one "/" character in the name), a null value will be returned.
     */
    protected static String extractConnectionNameIgnoreType(String bindingName) {
        String result = null;
        if (bindingName != null) {
            // Example: "x/y" gives "y". A name with no "/" gives null.
            int index = bindingName.indexOf('/');
            if (index >= 0) {
                result = bindingName.substring(index + 1);
            }
        }
        return result;
    }

    /**
     * Sets a string value on a Reference.
     * 
     * @param ref
     * @param name
     * @param value
     */
    public static void setStringValue(Reference ref, String name, String value) {
        // A null value adds nothing, so readers see null for both "unset" and "absent".
        if (value != null) {
            ref.add(new StringRefAddr(name, value));
        }
    }

    /**
     * Gets a string value from a Reference.
     * 
     * @param ref
     * @param name
     * @return null, if not found
     */
    protected static String getStringValue(Reference ref, String name) {
        String result = null;
        // Setters append entries. Reference.get returns the first address of that type, so if a
        // name is written twice, readers get the first value. Addresses of any other class also
        // yield null.
        RefAddr ref_addr = ref.get(name);
        if (ref_addr instanceof StringRefAddr) {
            result = (String)ref_addr.getContent();
        }
        return result;
    }

    /**
     * Sets an string value into a ReferenceBuilder.
     * 
     * @param builder
     * @param name
     * @param value
     */
    public static void setStringValue(ConnectionReference.ReferenceBuilder builder, String name,
                                      String value) {
        if (value != null) {
            builder.addValue(new StringReferencePair(name, value));
        }
    }

    /**
     * Get a String value from a ConnectionReference.
     * 
     * @param ref
     * @param name
     * @return null, if not found.
     */
    protected static String getStringValue(ConnectionReference ref, String name) {
        String result = null;
        ReferencePair pair = ref.get(name);
        if (pair instanceof StringReferencePair) {
            result = (String)pair.getValue();
        }
        return result;
    }

    /**
     * Write a URI value into a Reference
     * 
     * @param ref
     * @param name
     * @param uri
     */
    public static void setURIValue(Reference ref, String name, URI uri) {
        if (uri != null) {
            String value = uri.toString();
            ref.add(new StringRefAddr(name, value));
        }
    }

    /**
     * Gets a URI value from a Reference
     * 
     * @param ref
     * @param name
     * @return null if not found
     */
    protected static URI getURIValue(Reference ref, String name) {
        URI result = null;
        RefAddr ref_addr = ref.get(name);
        if (ref_addr instanceof StringRefAddr) {
            String value = (String)ref_addr.getContent();
            result = getURI(value);
        }
        return result;
    }

    /**
     * A malformed value is logged as severe and returns null, which callers cannot tell apart from
     * a missing entry.
     */
    private static URI getURI(String value) {
        URI result = null;
        try {
            result = new URI(value);
        } catch (URISyntaxException ex) {
             Logger.severe(ConnectionReferenceFactory.class, ex);
        }
        return result;
    }

    /**
     * Sets a URI value in a Reference.Bulder.
     * 
     * @param builder
     * @param name
     * @param uri
     */
    public static void setURIValue(ConnectionReference.ReferenceBuilder builder, String name,
                                   URI uri) {
        if (uri != null) {
            String value = uri.toString();
            builder.addValue(new StringReferencePair(name, value));
        }
    }

    /**
     * Gets URI from a ConnectionReference
     * 
     * @param ref
     * @param name
     * @return uri
     */
    protected static URI getURIValue(ConnectionReference ref, String name) {
        URI uri = null;
        ReferencePair pair = ref.get(name);
        if (pair instanceof StringReferencePair) {
            String value = (String)pair.getValue();
            uri = getURI(value);
        }
        return uri;
    }

    /**
     * Set a URL Value in a Reference
     * 
     * @param ref
     * @param name
     * @param url
     */
    public static void setURLValue(Reference ref, String name, URL url) {
        if (url != null) {
            String value = url.toString();
            ref.add(new StringRefAddr(name, value));
        }
    }

    /**
     * Gets a URL from a Reference
     * 
     * @param ref
     * @param name
     * @return url
     */
    public static URL getURLValue(Reference ref, String name) {
        URL result = null;
        RefAddr ref_addr = ref.get(name);
        if (ref_addr instanceof StringRefAddr) {
            String value = (String)ref_addr.getContent();
            result = getURL(value);
        }
        return result;
    }

    /**
     * Same as getURI: a malformed value is logged and read as null.
     */
    private static URL getURL(String value) {
        URL result = null;
        try {
            result = new URL(value);
        } catch (MalformedURLException ex) {
             Logger.severe(ConnectionReferenceFactory.class, ex);
        }
        return result;
    }


    /**
     * Sets a URL value in a Reference.Bulder.
     * 
     * @param builder
     * @param name
     * @param url
     */
    public static void setURLValue(ConnectionReference.ReferenceBuilder builder, String name,
                                   URL url) {
        if (url != null) {
            String value = url.toString();
            builder.addValue(new StringReferencePair(name, value));
        }
    }

    /**
     * Get a URL from a ConnectionReference
     * 
     * @param ref
     * @param name
     * @return the URL object
     */
    public static URL getURLValue(ConnectionReference ref, String name) {
        URL url = null;
        ReferencePair pair = ref.get(name);
        if (pair instanceof StringReferencePair) {
            String value = (String)pair.getValue();
            url = getURL(value);
        }
        return url;
    }


    /**
     * Sets a secure value in a Reference
     * 
     * 
     * @param ref
     * @param name
     * @param array
     */
    public static void setSecureValue(Reference ref, String name, char[] array, String connName) {
        // A null or empty array stores nothing. A null result from encryption also stores nothing.
        if (array != null && array.length > 0) {
            RefAddr ref_addr = null;
            
            ref_addr = ReferenceWorkerWrapper.wrap(DatabaseProviderHelper.getDefaultWorker()).encrypt(name, array, connName);
            
            if (ref_addr != null) {
                ref.add(ref_addr);
            }
        }
    }

    /**
     * Gets a secure value from a Reference
     * 
     * @param ref
     * @param name
     * @return char[] of password
     */
    protected static char[] getSecureValue(Reference ref, String name, String connName) {
        char[] result = null;
        RefAddr ref_addr = ref.get(name);
        // Any address class found under the name is passed to decrypt, not only StringRefAddr.
        if (ref_addr != null) {

            result = ReferenceWorkerWrapper.wrap(DatabaseProviderHelper.getDefaultWorker()).decrypt(ref_addr, connName);
        }
        return result;
    }

    /**
     * Sets secure value in a Reference.Builder.
     * 
     * @param builder
     * @param name
     * @param chars
     */
    public static void setSecureValue(ConnectionReference.ReferenceBuilder builder, String name,
                                      char[] chars, String connName) {
        // A null or empty array stores nothing, and neither does a null encryption result.
        if (chars != null && chars.length > 0) {
            SecureReferencePair pair = null;
            
            pair = DatabaseProviderHelper.getDefaultWorker().encrypt(name, Secrets.instance().of(chars, false), connName);
            if (pair != null) {
                builder.addValue(pair);
            }
        }
    }

    /**
     * Gets the secure value from a ConnectionReference
     * 
     * @param ref
     * @param name
     * @return char[] password
     */
    protected static char[] getSecureValue(ConnectionReference ref, String name, String connName) {
        char[] result = null;
        ReferencePair pair = ref.get(name);
        SecureReferencePair secure_pair = null;
        if (pair instanceof SecureReferencePair) {
            secure_pair = (SecureReferencePair)pair;
        } else if (pair instanceof StringReferencePair) {
            secure_pair = SecureReferencePair.convertToSecureReference((StringReferencePair)pair);
        }
        if (secure_pair != null) {
            TextSecret secret = null;

            secret = DatabaseProviderHelper.getDefaultWorker().decrypt(secure_pair, connName);
            
            if (secret != null && secret.isPresent()) {
                // Copies the array inside map, so the caller owns the returned array.
                result = secret.map(array -> Arrays.copyOf(array, array.length));
            }
        }
        return result;
    }

    /**
     * Sets an integer value in a Reference
     * 
     * @param ref
     * @param name
     * @param value
     */
    public static void setIntValue(Reference ref, String name, int value) {
        // Unlike the other setters, this always writes an entry.
        ref.add(new StringRefAddr(name, Integer.toString(value)));
    }

    /**
     * Gets a Integer field from a Reference.
     * 
     * @param ref
     * @param name
     * @return integer value, -1 if parsing fails.
     */
    protected static int getIntValue(Reference ref, String name) {
        // Returns -1 when the entry is absent, is not a string, or fails to parse, so a stored -1
        // cannot be told apart from these cases. Example: "42" gives 42 and "4x" gives -1.
        int result = UNSPECIFIED_PORT_VALUE;
        RefAddr ref_addr = ref.get(name);
        if (ref_addr instanceof StringRefAddr) {
            String ref_value = (String)ref_addr.getContent();
            try {
                // A null content also raises NumberFormatException here and ends up as -1.
                result = Integer.parseInt(ref_value);
            } catch (NumberFormatException ex) {
                 Logger.severe(ConnectionReferenceFactory.class, ex);
            }
        }
        return result;
    }

    /**
     * Sets an integer value in a Reference.Builder
     * 
     * @param builder
     * @param name
     * @param value
     */
    public static void setIntValue(ConnectionReference.ReferenceBuilder builder, String name,
                                   int value) {
        builder.addValue(new StringReferencePair(name, Integer.toString(value)));
    }

    /**
     * Gets an Integer value from a ConnectionReference.
     * 
     * @param ref
     * @param name
     * @return int value, -1 if parsing error. 
     */
    protected static int getIntValue(ConnectionReference ref, String name) {
        // Same -1 rule as the Reference overload.
        int result = UNSPECIFIED_PORT_VALUE;
        ReferencePair pair = ref.get(name);
        if (pair instanceof StringReferencePair) {
            String value = (String)pair.getValue();
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                 Logger.severe(ConnectionReferenceFactory.class, ex);
            }
        }
        return result;
    }


    /**
     * Sets a boolean value in a Reference
     * 
     * @param ref
     * @param name
     * @param value
     */
    public static void setBooleanValue(Reference ref, String name, Boolean value) {
        if (value != null) {
            ref.add(new StringRefAddr(name, value.toString()));
        }
    }

    /**
     * Gets a Boolean field from the Reference
     * 
     * @param ref
     * @param name
     * @return Boolean value
     */
    public static Boolean getBooleanValue(Reference ref, String name) {
        Boolean result = null;
        RefAddr ref_addr = ref.get(name);
        // Null means absent. Any stored text other than "true" in any case reads as FALSE.
        // Example: "yes" gives FALSE.
        if (ref_addr instanceof StringRefAddr) {
            if (ref_addr.getContent() != null) {
                result = Boolean.valueOf((String)ref_addr.getContent());
            }
        }
        return result;
    }

    /**
     * Sets Boolean value in a ReferenceBuilder
     * 
     * @param builder
     * @param name
     * @param value
     */
    public static void setBooleanValue(ConnectionReference.ReferenceBuilder builder, String name,
                                       Boolean value) {
        if (value != null) {
            builder.addValue(new StringReferencePair(name, value.toString()));
        }
    }

    /**
     * Gets Boolean value from a ConnectionReference.
     * 
     * @param ref
     * @param name
     * @return Boolean value
     */
    public static Boolean getBooleanValue(ConnectionReference ref, String name) {
        Boolean result = null;
        ReferencePair pair = ref.get(name);
        // Same rule: absent gives null, and any text except "true" in any case gives FALSE.
        if (pair instanceof StringReferencePair) {
            if (pair.getValue() != null) {
                result = Boolean.valueOf((String)pair.getValue());
            }
        }
        return result;
    }

}
