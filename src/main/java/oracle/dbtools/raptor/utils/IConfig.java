package oracle.dbtools.raptor.utils;

import oracle.dbtools.common.config.IStorage;

/**
 * Settings storage with integer values as well (the preferences the format options are kept in).
 */
public interface IConfig extends IStorage
{
  int getInt(String key);

  void putInt(String key, int value);
}
