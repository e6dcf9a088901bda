/*
 * Keeps a static list of connection panel classes keyed by tab label, and creates panel instances
 * on request. On first use it scans the connection types from the sqldev.nav navigator hook, loads
 * each declared panel class and registers it. After that, every lookup sorts the list again so
 * that Oracle types come first, ordered by weight. getPanelFor finds the first entry with a
 * matching label and instantiates it reflectively, and getTabNames returns the labels in the same
 * sorted order.
 */
package oracle.dbtools.raptor.connections;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.navigator.db.xml.ConnectionType;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorHook;
import oracle.dbtools.util.Logger;
import oracle.javatools.util.Log;
import oracle.javatools.util.PlatformUtils;

public class ConnectionTypeRegistry {

    /**
     * Shared by all callers; registration and panel lookup are synchronized on the class.
     */
    private static List<RegisteredPanel> _panels = new ArrayList<RegisteredPanel>();

    /**
     * Set only after the whole scan finishes, so later calls skip the scan.
     */
    private static boolean s_inited = false;

    private final static String access = "ACCESS";

    /**
     * Appends without checking for an existing label, so duplicates are kept and getPanelFor uses
     * whichever one sorts first.
     */
    public static synchronized void registerConnectionType( String panelTypeLabel, Class<? extends IConnectionPanel> pClass, ConnectionTypeDetails details ) {
        _panels.add( new RegisteredPanel( panelTypeLabel, pClass, details ) );
    }

    public static synchronized IConnectionPanel getPanelFor( String panelTypeLabel ) throws InstantiationException, IllegalAccessException {
        init();
        Iterator it = _panels.iterator();
        while ( it.hasNext() ) {
            RegisteredPanel pInfo = (RegisteredPanel) it.next();
            // A failed instantiation is logged and the loop goes on, so a later entry with the
            // same label may still be used. Null comes back when no entry matches or every match
            // fails, and because of this catch the declared exceptions do not escape the loop.
            try {
                if ( pInfo.getName().equals( panelTypeLabel ) ) {
                    Class pClass = pInfo.getPanel();
                    return (IConnectionPanel) pClass.newInstance();
                }
            } catch ( Exception e ) {
                Log.error( "Failed to initialize connection " + e.getMessage() );
            }
        }
        return null;
    }

    public static ArrayList<String> getTabNames() {
        init();
        ArrayList<String> a = new ArrayList<String>();
        for ( RegisteredPanel rp : _panels ) {
            String label = rp.getName();
            a.add( label );
        }
        return a;
    }

    private static void init() {
        if ( !s_inited ) {
            Iterator it = NavigatorHook.getHookInstance( "sqldev.nav" ).getConnectionTypes();
            while ( it.hasNext() ) {
                ConnectionType type = (ConnectionType) it.next();
                ConnectionTypeDetails details = type.getImpl();
                // defining panel label as a criteria to designate if the plugin should be
                // considered/registered as a custom connection tab
                String tabLabel = details.getConnectionPanelLabel();
                final String dbType = details.getType();
                // Only types that declare a panel label become tabs; types without one are skipped
                // entirely.
                if ( tabLabel != null ) {
                    String customTabClass = details.getConnectionPanel();
                    boolean registerTab = true;
                    // A type whose type string is ACCESS is registered only on Windows.
                    if ( !PlatformUtils.isWindows() && dbType.equals( access ) ) {
                        registerTab = false;
                    }

                    if ( customTabClass != null && registerTab == true ) {
                        try {
                            // Loads the class through the type's own class loader and runs its
                            // static initializers. The cast is not checked here, so a class that
                            // is not an IConnectionPanel fails later in getPanelFor, where the
                            // error is logged.
                            Class<?> clazz = Class.forName( customTabClass, true, type.getClassLoader() );
                            registerConnectionType( tabLabel, (Class<? extends IConnectionPanel>) clazz, details );
                        } catch ( Exception | LinkageError e ) {
                            Logger.severe( ConnectionTypeRegistry.class, e );
                        }
                    }
                }
            }
            s_inited = true;
        }
        // Sorting runs on every call, not only the first, so entries added later through
        // registerConnectionType also take their place in order.
        Collections.sort( _panels, new PanelComparator() );
    }

    private static class RegisteredPanel {
        private String _name;

        private Class<? extends IConnectionPanel> _panel;

        private ConnectionTypeDetails _details;

        public RegisteredPanel( String name, Class<? extends IConnectionPanel> panel, ConnectionTypeDetails details ) {
            _name = name;
            _panel = panel;
            _details = details;
        }

        public String getName() {
            return _name;
        }

        public Class<? extends IConnectionPanel> getPanel() {
            return _panel;
        }

        public ConnectionTypeDetails getDetails() {
            return _details;
        }
    }

    private static class PanelComparator implements Comparator<RegisteredPanel> {

        public PanelComparator() {}

        /**
         * Oracle entries come first, in ascending weight. Among the rest, a weight of exactly 100
         * comes before any other weight, ties at 100 are ordered by name with the default-locale
         * Collator, and the other weights ascend. Example: Oracle X at 2, Oracle Y at 1, and
         * others Beta 100, Alpha 100 and Gamma 3 sort as Y, X, Alpha, Beta, Gamma.
         */
        public int compare( RegisteredPanel o1, RegisteredPanel o2 ) {
            ConnectionTypeDetails details1 = o1.getDetails();
            Float weight1 = details1.getWeight();

            ConnectionTypeDetails details2 = o2.getDetails();
            Float weight2 = details2.getWeight();

            if ( details1.isOracle() && details2.isOracle() ) {
                return weight1.compareTo( weight2 );
            } else if ( details1.isOracle() && !details2.isOracle() ) {
                return -1;
            } else if ( !details1.isOracle() && details2.isOracle() ) {
                return 1;
            } else {
                if ( weight1 == 100.0f && weight2 == 100.0f ) {
                    Collator c = Collator.getInstance();
                    String n1 = o1.getName();
                    String n2 = o2.getName();
                    return c.compare( n1, n2 );
                } else if ( weight1 == 100.0f && weight2 != 100.0f ) {
                    return -1;
                } else if ( weight1 != 100.0f && weight2 == 100.0f ) {
                    return 1;
                } else {
                    return weight1.compareTo( weight2 );
                }
            }
        }
    }
}
