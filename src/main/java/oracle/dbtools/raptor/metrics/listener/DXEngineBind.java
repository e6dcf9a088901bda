/*
 * Event handing a listener the engine's whole picture on bind, all source types and sources keyed
 * by URI, with a null id because it names no single object.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.Map;

public class DXEngineBind extends DXEvent {
	private final Map<URI, DXSourceType> sourceTypes;
	private final Map<URI, DXSource> sources;

	public DXEngineBind(Type type, Map<URI, DXSourceType> sourceTypes, Map<URI, DXSource> sources) {
		super(type, null);
		this.sourceTypes = sourceTypes;
		this.sources = sources;
	}

	public Map<URI, DXSourceType> getSourceTypes() {
		return sourceTypes;
	}

	public Map<URI, DXSource> getSources() {
		return sources;
	}
}
