package oracle.dbtools.plugin.api.json;

import java.io.Closeable;
import java.util.Iterator;

/**
 * Reads a JSON text as a stream of tokens.
 */
public interface JSONReader extends Iterator<JSONToken>, Closeable
{
}
