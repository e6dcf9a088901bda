package oracle.dbtools.raptor.metrics.item;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

import oracle.dbtools.raptor.metrics.engine.DXException;

public class DateTimeType implements ValueType<LocalDateTime> {

	@Override
	public LocalDateTime toValue(Object obj) {
		LocalDateTime ret = null;
		if (obj != null) {
			if (obj instanceof LocalDateTime) {
				ret = (LocalDateTime) obj;
			} else {
				// Other values are parsed from their ISO text, e.g. 2024-01-31T12:00; bad text
				// raises DXException.
				try {
					ret = LocalDateTime.parse(obj.toString().trim().replace(' ', 'T'));
				} catch (DateTimeParseException e) {
					throw new DXException("data conversion error", e);
				}
			}
		}
		return ret;
	}

}
