/*
 * Reader that inherits TxtReader behaviour but reports "txt" as its type.
 */
package oracle.dbtools.raptor.data.readers;

public class TxtReader2 extends TxtReader
{
  public static final String EXT = "txt";

  @Override
  public String getType()
  {
    return EXT;
  }
}
