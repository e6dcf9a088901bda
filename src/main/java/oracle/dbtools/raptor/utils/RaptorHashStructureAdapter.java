package oracle.dbtools.raptor.utils;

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
}
