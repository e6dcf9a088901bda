/*
 * Maps an item definition's type name, ignoring case, either to a value type object or to the Java
 * class of its values. A null name counts as STRING.
 */
package oracle.dbtools.raptor.metrics.item;

import java.time.LocalDateTime;
import java.util.Locale;

import oracle.dbtools.raptor.metrics.engine.DXException;

/**
 * The value types that item definitions name: Integer, Real, String, Boolean and DateTime.
 */
final class ValueTypes {

	private ValueTypes() {
	}

	static ValueType<? extends Comparable> forName(String name) {
		// An unknown name throws DXException, so "int" fails while "Integer" or "integer" gives an
		// IntegerType. Each call builds a new instance.
		switch (name != null ? name.toUpperCase(Locale.ROOT) : "STRING") {
		case "INTEGER":
			return new IntegerType();
		case "REAL":
			return new RealType();
		case "BOOLEAN":
			return new BooleanType();
		case "DATETIME":
			return new DateTimeType();
		case "STRING":
			return new StringType();
		default:
			throw new DXException("unknown item value type '" + name + "'");
		}
	}

	static Class<? extends Comparable> classOf(String name) {
		switch (name != null ? name.toUpperCase(Locale.ROOT) : "STRING") {
		case "INTEGER":
			return Long.class;
		case "REAL":
			return Double.class;
		case "BOOLEAN":
			return Boolean.class;
		case "DATETIME":
			return LocalDateTime.class;
		// Unlike forName, an unknown name here falls back to String.class instead of throwing.
		default:
			return String.class;
		}
	}
}
