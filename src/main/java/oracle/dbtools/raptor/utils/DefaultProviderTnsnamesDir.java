package oracle.dbtools.raptor.utils;

import oracle.dbtools.raptor.config.DBConfig;

/**
 * The folder of tnsnames.ora: the one the preferences name (TNS_NAMES_DIR), else TNS_ADMIN, else
 * the Oracle home's network/admin folder.
 */
public class DefaultProviderTnsnamesDir implements TNSHelper.TnsnamesDirProvider
{
  public DefaultProviderTnsnamesDir()
  {
  }

  @Override
  public String getTnsnamesDir()
  {
    String dir = DBConfig.getInstance().getString(DBConfig.TNS_NAMES_DIR);
    return dir != null && dir.trim().length() > 0 ? dir.trim() : TNSHelper.getDefaultTnsnamesDir();
  }
}
