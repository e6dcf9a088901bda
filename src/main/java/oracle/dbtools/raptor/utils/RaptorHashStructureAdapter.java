package oracle.dbtools.raptor.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

/**
 * A typed view over settings kept in a hash structure: each subclass keeps its values in the
 * structure under its root key.
 */
public abstract class RaptorHashStructureAdapter extends HashStructureAdapter
{
  protected RaptorHashStructureAdapter(HashStructure hash)
  {
    super(hash);
  }

  /**
   * @return the key of the structure that holds the subclass's values
   */
  protected abstract String getRootKey();

  /**
   * @return the structure under the root key (created when absent)
   */
  protected HashStructure getRootHash()
  {
    return getHashStructure().getOrCreateHashStructure(getRootKey());
  }

  /**
   * Encodes a name for use as a key or path element: the result holds no "/" and decode gives
   * the name back.
   */
  protected static String encode(String name)
  {
    try
    {
      return URLEncoder.encode(name, "UTF-8"); //$NON-NLS-1$
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The reverse of encode.
   */
  protected static String decode(String encoded)
  {
    try
    {
      return URLDecoder.decode(encoded, "UTF-8"); //$NON-NLS-1$
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
