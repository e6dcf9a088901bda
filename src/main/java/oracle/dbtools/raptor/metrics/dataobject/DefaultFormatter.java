package oracle.dbtools.raptor.metrics.dataobject;

/**
 * Formats the values with {@link String#format}, e.g. "%.1f %%" for 12.34 gives "12.3 %".
 */
public class DefaultFormatter extends Formatter {

    @Override
    protected String formatImpl(String format, Object... args) {
        return String.format(format, args);
    }
}
