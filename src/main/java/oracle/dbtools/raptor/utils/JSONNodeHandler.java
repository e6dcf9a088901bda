package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.Reader;

import oracle.dbtools.http.AbstractJsonHandler;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.objects.JSONNode;

/**
 * Defines base implementation of JSON handler that is capable of building a JSON object from incoming JSON stream.
 * Most of the JSON handlers are going to take JSON object built from a stream and perform some processing over it.
 * Thus we hide details of that process from implementing classes.
 *
 */
public abstract class JSONNodeHandler<V> extends AbstractJsonHandler<V> {
  /**
   * Defines abstract method where handlers can process a freshly built JSON object and return
   * result of processing to the caller.
   * 
   * @param pMessage An instance of JSON object that represent processing results.
   * @return A message that represents processing results.
   * @throws IOException
   */
  abstract protected V build(final JSONNode pMessage) throws IOException;

  /**
   * Final so subclasses always receive a fully parsed tree. The whole stream is read into a
   * JSONNode before build runs; the reader is not closed here.
   */
  @Override
  final protected V build(Reader pReader) throws IOException {
    final JSONReader reader = JSONUtils.streams().jsonReader(pReader);
    final JSONNode data = JSONUtils.objects().read(reader);
    return build(data);
  }

}
