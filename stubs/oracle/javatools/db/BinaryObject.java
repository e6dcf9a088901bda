// Stand-in for the IDE host API (not rebuilt here): a schema object whose content is a stream of bytes.
package oracle.javatools.db;

import java.io.InputStream;

public interface BinaryObject extends SchemaObject
{
  InputStream getInputStream() throws DBException;
}
