package oracle.dbtools.raptor.cloud.connection;

import java.io.IOException;

import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.objects.JSONNode;

/**
 * This is the special implementation of JSON Handler, which builds the return
 * value from a {@link JSONNode}
 * 
 * @param <V> the return value
 */
public abstract class JSONNodeHandler<V> extends JSONHandler<V> {
	/**
	 * Subclasses receive the whole document parsed into one node tree rather than a streaming
	 * reader.
	 */
	protected abstract V build(JSONNode node) throws IOException;

	@Override
	protected final V build(JSONReader jsonReader) throws IOException {
		// Final so subclasses cannot bypass parsing into a tree.
		return build(JSONUtils.objects().read(jsonReader));
	}

	
}
