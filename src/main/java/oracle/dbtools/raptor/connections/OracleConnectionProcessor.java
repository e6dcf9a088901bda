/*
 * Normalizes Oracle connection properties and leaves the last step to subclasses.
 * preprocessProperties works on a copy and, when customUrl is set, fills hostname, port, sid and
 * serviceName either from a TNS entry (for values not starting with "jdbc") or by parsing the text
 * after "@" in a jdbc:oracle: URL; it then adds a driver if none is set. Subclasses must implement
 * finalizeProperties and may override the hooks adjustDescriptor, resolveTNSEntry, shouldEncrypt
 * and validateProperties. NULL_PROCESSOR ignores its input and returns the same empty Properties
 * on every call.
 */
package oracle.dbtools.raptor.connections;

import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;

public abstract class OracleConnectionProcessor {

    /**
     * Optional leading slashes, then host:port/service; for example "//db1:1521/orcl" gives db1,
     * 1521 and orcl.
     */
    private static final Pattern SERVICE_FORMAT = Pattern.compile("/*([^:]+):([^:]+)/([^:]+)");
    /**
     * host:port:sid, for example "db1:1521:ORCL"; it is tried only after the service format fails
     * to match.
     */
    private static final Pattern SID_FORMAT = Pattern.compile("([^:]+):([^:]+):([^:]+)");

    static final OracleConnectionProcessor NULL_PROCESSOR = new OracleConnectionProcessor() {
        private Properties nullProps = new Properties();

        @Override
        public Properties finalizeProperties(Properties props) {
            return nullProps;
        }
    };

    public boolean shouldEncrypt(String passwd) {
        return false;
    }

    public abstract Properties finalizeProperties(Properties props);

    public Properties preprocessProperties(Properties props) {
        Properties p = new Properties();
        // Later changes go into the copy, so the caller's object keeps its original values.
        p.putAll(props);
        String customUrl = props.getProperty("customUrl");
        if (ModelUtil.hasLength(customUrl)) {
            if (!customUrl.startsWith("jdbc")) {
                // The lookup receives the copy, while adjustDescriptor below receives the caller's
                // original properties; if no entry is found, nothing changes and customUrl keeps
                // the raw value.
                TCPTNSEntry tns = resolveTNSEntry(customUrl, p);
                if (tns != null) {
                    Connections.safePropertySetter(p, "customUrl", adjustDescriptor(tns.getJDBCUrl(), props));
                    Connections.safePropertySetter(p, "hostname", tns.getHostname());
                    Connections.safePropertySetter(p, "port", tns.getPortno());
                    Connections.safePropertySetter(p, "sid", tns.getSid());
                    Connections.safePropertySetter(p, "serviceName", tns.getServicename());
                }
            } else {
                String hostname = p.getProperty("hostname");
                String sid = p.getProperty("sid");
                String serviceName = p.getProperty("serviceName");
                // && binds tighter than ||, so parsing happens only when hostname is missing or
                // both sid and serviceName are missing; hostname "db1" with sid "ORCL" skips it.
                if (!ModelUtil.hasLength(hostname) || !ModelUtil.hasLength(sid) && !ModelUtil.hasLength(serviceName)) {
                    if (customUrl.startsWith("jdbc:oracle:")) {
                        int idx = customUrl.indexOf("@");
                        if (idx != -1) {
                            String custom = customUrl.substring(idx + 1);
                            Matcher matcher = SERVICE_FORMAT.matcher(custom);
                            if (matcher.matches()) {
                                Connections.safePropertySetter(p, "hostname", matcher.group(1));
                                Connections.safePropertySetter(p, "port", matcher.group(2));
                                Connections.safePropertySetter(p, "serviceName", matcher.group(3));
                            } else {
                                matcher = SID_FORMAT.matcher(custom);
                                if (matcher.matches()) {
                                    Connections.safePropertySetter(p, "hostname", matcher.group(1));
                                    Connections.safePropertySetter(p, "port", matcher.group(2));
                                    Connections.safePropertySetter(p, "sid", matcher.group(3));
                                }
                            }
                        }
                    }
                }
            }
        }
        // A driver is added only when none is set, so any driver the caller supplied is kept.
        if (p.getProperty("driver") == null) {
            Connections.safePropertySetter(p, "driver", "oracle.jdbc.OracleDriver");
        }
        return p;
    }

    /**
     * Hook for subclasses; the default returns the TNS-derived URL unchanged.
     */
    protected String adjustDescriptor(String jdbcUrl, Properties props) {
        return jdbcUrl;
    }

    public void validateProperties(Properties props) throws SQLException {
    }
    
    /**
     * Hook for subclasses; the default looks up the descriptor through TNSHelper and ignores the
     * properties.
     */
    protected TCPTNSEntry resolveTNSEntry(String desc, Properties props) {
        return TNSHelper.getEntry(desc);
    }
}
