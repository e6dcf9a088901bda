package oracle.dbtools.raptor.metrics.dataobject;

import java.time.temporal.TemporalAccessor;

/**
 * Formats a date and time with a pattern of {@link java.time.format.DateTimeFormatter}, e.g.
 * "{DateTime}yyyy-MM-dd HH:mm"; a missing value gives an empty text.
 */
public class DateTimeFormatter extends Formatter {

    @Override
    protected String formatImpl(String format, Object... args) {
        if (args.length == 0 || !(args[0] instanceof TemporalAccessor)) {
            return "";
        }
        return java.time.format.DateTimeFormatter.ofPattern(format).format((TemporalAccessor) args[0]);
    }
}
