/*
 * Gives this package its localized strings by key: a single instance, made when the class loads,
 * reads the bundle through MessagesBase and answers each getString call.
 */
package oracle.dbtools.raptor.dialogs.file;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.dialogs.file.SqlFileRes" .properties).
 */
public final class SqlFileRes extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dialogs.file.SqlFileRes"; //$NON-NLS-1$

  private static final SqlFileRes INSTANCE = new SqlFileRes();

  private SqlFileRes()
  {
    super(BUNDLE_NAME, SqlFileRes.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
