package oracle.dbtools.raptor.metrics.panel;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves resource paths and texts of a panel: each {@code ${name}} is replaced by the namespace
 * value of that name (names are lowercase; an absent name gives an empty text), and a leading '/'
 * is dropped so the result can be given to {@link ClassLoader#getResource(String)}.
 */
public class PathResolver {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

    private final Map<String, Object> namespace;

    public PathResolver(Map<String, Object> namespace) {
        this.namespace = namespace;
    }

    public String process(String path) {
        if (path == null) {
            return null;
        }
        Matcher matcher = VARIABLE.matcher(path);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object value = namespace.get(matcher.group(1).toLowerCase());
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value.toString() : ""));
        }
        matcher.appendTail(sb);
        String result = sb.toString();
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        return result;
    }

}
