/*
 * Picks a named formatter from a fixed registry and delegates to it. An expression may begin,
 * after optional whitespace, with {Name}. That name selects the formatter, and the text after the
 * closing brace becomes its format. Otherwise Default is used with the expression unchanged.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Formatter {

    public static String format(String expr, Object... args) {
        String name = null;
        String format = expr;
        for (int i = 0; i < format.length(); ++i) {
            char ch = format.charAt(i);
            if (ch == '{') {
                // An opening brace with no closing one logs a warning and returns the raw
                // expression.
                int j = format.indexOf('}', i);
                if (j < 0) {
                    Logger.getLogger(Formatter.class.getName()).log(Level.WARNING, "invalid format string: {0}", expr);
                    return expr;
                }
                name = format.substring(i + 1, j);
                format = format.substring(j + 1);
                break;
            }
            if (!Character.isWhitespace(ch)) {
                break;
            }
        }
        if (name == null) {
            name = "Default";
        }
        Formatter formatter = registry.get(name);
        // An unknown name, e.g. "{Bytes}%s", logs a warning and returns the remaining format, here
        // "%s", unformatted.
        if (formatter == null) {
            Logger.getLogger(Formatter.class.getName()).log(Level.WARNING, "formatter not found: " + name);
            return format;
        }
        return formatter.formatImpl(format, args);
    }

    protected abstract String formatImpl(String format, Object... args);

    private static final Map<String, Formatter> registry;

    static {
        registry = new HashMap<>();
        registry.put("Default", new DefaultFormatter());
        registry.put("Duration", new DurationFormatter());
        registry.put("DateTime", new DateTimeFormatter());
    }
}
