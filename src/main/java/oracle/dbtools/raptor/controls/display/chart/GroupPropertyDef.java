/*
 * Base for definitions that hold only a shared default and map to nothing on the graph.
 * isGroupProperty returns true, so callers can skip the graph accessors, which throw.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.BitSet;

import oracle.dss.graph.Graph;

abstract class GroupPropertyDef<T> extends PropertyDef<T> {

	GroupPropertyDef(BitSet availableTypes) {
		super(availableTypes);
	}

	boolean isGroupProperty() {
		return true;
	}

	// Group properties have no direct value on the graph.
	T getGraphValue(Graph graph) {
		throw new UnsupportedOperationException();
	}

	void setGraphValue(Graph graph, T value) {
		throw new UnsupportedOperationException();
	}
}
