/*
 * Gives navigator container nodes a user-editable filter whose state is a FilterArguments object
 * stored under a key built from protocol, connection name, catalog, schema and type. The state is
 * loaded lazily, first from a static in-memory map shared by every instance and then from the
 * preferences-backed FilterCache. Every change is written back to both places. promptForFilter
 * edits a copy in a dialog and stores it only when confirmed. getQueryInstance then merges the
 * instance properties, the stored filter and the per-schema filter into an ObjectQueryInstance for
 * the child query.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.navigator.ObjectQueryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBContainerInstance;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseContainer;
import oracle.dbtools.raptor.navigator.filter.FilterAndSortPanel;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryParameter;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.util.Namespace;

/** Base class for filterable instances that support the standard filter criteria UI.  */
public abstract class AbstractFilterableItemInstance extends AbstractItemInstance implements DBContainerInstance {

    /**
     * Property names read from this instance's own properties to derive the type and the filter
     * and schema keys.
     */
    private static final String TYPE_KEY = "TYPE";
    private static final String COMPLEX_PREDICATE_KEY = "COMPLEX_PREDICATE";
    private static final String PROTOCOL_KEY = "PROTOCOL";
    private static final String CATALOG_KEY = "CATALOG";
    private static final String SCHEMA_KEY = "SCHEMA";

    /**
     * Keys of the persisted maps; each map holds either one global flag or one attribute's name,
     * predicate, values and case flag.
     */
    static final String ARG_NAME_KEY = "ARG_NAME";
    static final String ARG_PRED_KEY = "ARG_PRED";
    static final String ARG_VALS_KEY = "ARG_VALS";
    static final String ARG_CASE_KEY = "ARG_CASE";
    static final String ARG_MATCH_ANY_KEY = "ARG_MATCH_ANY";
    static final String ARG_INCLUDE_SYNS_KEY = "ARG_INCLUDE_SYNS";
    
    /**
     * Static and shared: instances whose keys are equal get the same FilterArguments object from
     * here, not a copy.
     */
    private static Map<String,FilterArguments> s_argMap = new HashMap<String,FilterArguments>();

    private Query m_query;
    private String m_key;
    private String m_schemaKey;
    /**
     * Null until the first isFiltered, getQueryArguments or setQueryArguments call loads or sets
     * it.
     */
    private FilterArguments m_filterArgs;
    /**
     * Filterable columns and binds, computed once by getFilterableParameters and reused.
     */
    private Collection<QueryParameter> m_params;

    /** Creates a new instance of AbstractFilterableItemInstance */
    protected AbstractFilterableItemInstance(XmlObjectFactory objectFactory, DatabaseContainer descriptor, Query query) {
        super(objectFactory);
        setDescriptor( descriptor );

        m_query= query;
    }

    protected Query getQuery() {
        return m_query;
    }

    @Override
    public boolean promptForFilter() {
        boolean filtered= false;
        // A copy, so edits made in the dialog do not touch the stored state unless confirmed.
        FilterArguments args= getQueryArguments();

        // Display filter UI
        FilterAndSortPanel panel = new FilterAndSortPanel();
        
        Namespace cmdContext = new Namespace();
        cmdContext.put("FilterCommand.QUERY",m_query);
        cmdContext.put("FilterCommand.ARGS",args);
        cmdContext.put("FilterAndSortPanel.FILTER_DETAILS_KEY",
                getObjectFactory().getConnectionTypeDescriptor().getImpl().getFilterDetails());
        
        String title= "Filter";
        panel.setHelpID("f1_navfilters_html");
            
        TDialogLauncher dblauncher= new TDialogLauncher(Ide.getMainWindow(), title, panel, cmdContext);
        dblauncher.initDialog().setInitialFocus( panel.getInitialFocusComponent() );

        // Only a confirmed dialog stores the edited arguments read back from the context; cancel
        // leaves the filter unchanged and returns false.
        if (dblauncher.showDialog()) {
            setQueryArguments((FilterArguments)cmdContext.find("FilterCommand.ARGS"));
            filtered = true;
        }
        dblauncher.dispose();

        return filtered;
    }

    @Override
    public boolean isFiltered() {
        if (null == m_filterArgs) {
            initFilter();
        }
        return m_filterArgs.isFiltered();
    }

    @Override
    public void clearFilter() {
        // Passing null resets the filter to createDefaultFilter() and persists that default, so
        // isFiltered then reports the default's state.
        setQueryArguments( null );
    }

    @Override
    public boolean canHaveFilter() {
        // True when at least one column or bind of the query is marked filterable.
        return getFilterableParameters().size() > 0;
    }

    /* Given an instance of a DB object, this creates and initializes
     * the child query instance.
     */
    protected ObjectQueryInstance getQueryInstance(DBItemInstance objects, boolean requiredArgs) {
        // Required values come from the given instance's properties when it is non-null, otherwise
        // from this instance's properties.
        ObjectQueryInstance query= new ObjectQueryInstance(getType(), m_query);

        if (null != objects) {
            // Use DBItemInstance of the underlying object count
            for (String key : objects.getPropertyKeys()) {
                query.setRequiredValue(key, objects.getProperty(key));
            }
        } else {
            // Use local instance as source for arguments
            for (String key : getPropertyKeys()) {
                query.setRequiredValue(key, getProperty(key));
            }
        }

        // INCLUDE_SYNS is always set as a required value: 1 when the filter includes synonyms,
        // otherwise null, including every requiredArgs call.
        Integer includeSyns = null;
        // With requiredArgs true, the stored optional arguments, match-any flag and schema filter
        // are all left out.
        if (!requiredArgs) {
            FilterArguments args = getQueryArguments();
            QueryAttributeInstance[] filterArgs= args.getQueryArguments();

            for (QueryAttributeInstance attrInstance : filterArgs) {
                query.addOptionalArgument( attrInstance );
            }
            query.setMatchAny( args.isMatchAny() );
            if (args.isIncludeSynonyms()) {
                includeSyns= 1;
            }

            // The schema-level filter applies unless these arguments override it.
            if (!args.isOverrideSchemaFilter()) {
                QueryAttributeInstance sf = getSchemaFilter();
                if (null != sf) {
                    // The filter is rebuilt on the query column whose ID matches, ignoring case, so
                    // the column's case is used. If no column matches, the stored attribute is kept as it is.
                    String attrName = sf.getAttribute().getName();

                    // Search through the current query attributes to get correct
                    // case.
                    for (Column col : m_query.getCols()) {
                        // For example, a stored attribute named owner matching a column whose ID
                        // is OWNER is rebuilt on that column, keeping its predicate, values and
                        // case flag.
                        if (attrName.equalsIgnoreCase( col.getID() )) {
                            sf= new QueryAttributeInstance(col, sf.getPredicate(),
                                                           sf.getValues(), sf.isCaseSensitive());
                            break;
                        }
                    }
                    query.setSchemaFilter(sf);
                }
            }
        }
        // Done with custom args, just set include-syns
        query.setRequiredValue( "INCLUDE_SYNS", includeSyns );

        return query;
    }

    QueryAttributeInstance getSchemaFilter() {
        // Looked up by the schema key, which omits the type, so every folder type under one schema
        // shares this filter.
        return XmlSchemaInstance.getSchemaFilter(getSchemaKey());
    }

    void setQueryArguments(FilterArguments args) {
        
        // Clone the instance to avoid side effects
        if (null == args) {
            // The given arguments are copied so later changes by the caller do not alter the
            // stored filter; either way the result is persisted at once.
            m_filterArgs= createDefaultFilter();
        } else {
            m_filterArgs= (FilterArguments)args.copyTo(null);
        }
        persistFilter();
    }

    protected FilterArguments createDefaultFilter() {
        return new FilterArguments();
    }

    public FilterArguments getQueryArguments() {
        // Returns a copy; callers must pass changes back through setQueryArguments for them to
        // take effect.
        if (null == m_filterArgs) {
            initFilter();
        }
        // Clone it to avoid side effects
        return (FilterArguments)m_filterArgs.copyTo( null );
    }

    protected final void initFilter() {
        // The in-memory map wins over preferences; preferences are read only when no instance has
        // cached this key yet.
        m_filterArgs = s_argMap.get( getKey() );
        if (null == m_filterArgs) {
            m_filterArgs= createDefaultFilter();
            // Try from the persisted preferences
            initFilterImpl( m_filterArgs );
        }
    }

    private Collection<QueryParameter> getFilterableParameters() {
        Collection<QueryParameter> params = m_params;
        // Columns are added before binds; a null column or bind list is skipped rather than
        // failing.
        if (null == params) {
            params= new ArrayList<QueryParameter>();
            List<Column> cols = m_query.getCols();
            if (null != cols) {
                for (Column col : cols) {
                    if (col.isFilterable()) {
                        params.add( col );
                    }
                }
            }
            List<Bind> binds = m_query.getBinds();
            if (null != binds) {
                for (Bind bind : binds) {
                    if (bind.isFilterable()) {
                        params.add( bind );
                    }
                }
            }
            m_params = params;
        }

        return params;
    }

    protected void initFilterImpl(FilterArguments args) {
        Map<String,QueryParameter> params = new HashMap<String,QueryParameter>();
        List<QueryParameter> complexParams = new ArrayList<QueryParameter>();

        // Build a list of all available filters (this should be static!)
        for (QueryParameter param : getFilterableParameters()) {
            // Parameters with the same name overwrite each other, so the last one found is used
            // when restoring.
            params.put( param.getName(), param );
            if (param.isDefaultFilter() &&
                COMPLEX_PREDICATE_KEY.equals( param.getType() )) {
                complexParams.add( param );
            }
        }

        List<QueryAttributeInstance> attrs= new ArrayList<QueryAttributeInstance>();
        List<Map<String, Object>> set =
            FilterCache.getInstance(Preferences.getPreferences()).getFilterArguments(getKey());
        if (null != set) {
            // Convert from cached properties into filter instances
            for (Map<String, Object> attrMap : set) {
                // Set flag globally
                if (attrMap.containsKey(ARG_MATCH_ANY_KEY)) {
                    args.setMatchAny((Boolean)attrMap.get(ARG_MATCH_ANY_KEY));
                } else if (attrMap.containsKey(ARG_INCLUDE_SYNS_KEY)) {
                    args.setIncludeSynonyms((Boolean)attrMap.get(ARG_INCLUDE_SYNS_KEY));
                } else {
                    // Add individual attribute
                    String name= (String)attrMap.get(ARG_NAME_KEY);
                    QueryParameter param = params.get(name);
        
                    // Persisted attributes whose name no longer matches a filterable parameter are
                    // silently dropped.
                    if (null != param) {
                        Predicate pred= Predicate.valueOf((String)attrMap.get(ARG_PRED_KEY));
                        String[] values= (String[])attrMap.get(ARG_VALS_KEY);
                        // The case flag is stored as text, so only "true" in any case restores
                        // true; any other text gives false.
                        boolean caseSensitive= Boolean.valueOf((String)attrMap.get(ARG_CASE_KEY));
        
                        attrs.add(new QueryAttributeInstance(param, pred, values, caseSensitive));
                    }
                }
            }
        } else if (complexParams.size() > 0) {
            // With no persisted state, each default complex-predicate parameter starts with the
            // COMPLEX predicate, no values and case sensitivity on.
            for (QueryParameter param : complexParams) {
                attrs.add(new QueryAttributeInstance(param, Predicate.COMPLEX, new String[0], true));
            }
        }

        args.setQueryArguments(attrs.toArray(new QueryAttributeInstance[attrs.size()]));
    }

    /**
     * Writes to the in-memory map first; the preferences step is skipped when the arguments are
     * null.
     */
    protected void persistFilter() {
        // Cache the value in memory
        s_argMap.put( getKey(), m_filterArgs );

        if (null != m_filterArgs) {
            // Persist the value through the preferences-backed filter cache
            List<Map<String, Object>> properties= new ArrayList<Map<String, Object>>();
            // The two flag maps come first, then one map per attribute, matching the order
            // initFilterImpl expects when reading back.
            properties.add( Collections.singletonMap(ARG_MATCH_ANY_KEY, (Object)m_filterArgs.isMatchAny()));
            properties.add( Collections.singletonMap(ARG_INCLUDE_SYNS_KEY, (Object)m_filterArgs.isIncludeSynonyms()));
            for (QueryAttributeInstance attr : m_filterArgs.getQueryArguments()) {
                Map<String, Object> map= new HashMap<String, Object>();
                map.put(ARG_NAME_KEY, attr.getAttribute().getName());
                map.put(ARG_PRED_KEY, attr.getPredicate().name());
                map.put(ARG_VALS_KEY, attr.getValues());
                // Stored as a string, which initFilterImpl parses with Boolean.valueOf.
                map.put(ARG_CASE_KEY, Boolean.toString(attr.isCaseSensitive()));
                properties.add(map);
            }
            FilterCache.getInstance(Preferences.getPreferences()).setFilterArguments(getKey(), properties);
        }
    }

    /** Returns the unique key which identifies this filter. */
    protected final String getKey() {
        // Computed once; properties set after the first call do not change the key.
        if (null == m_key) {
            String protocol= (String)getProperty(PROTOCOL_KEY);
            if (null == protocol) {
                protocol= "sqldev.nav";
            }
            String name= getObjectFactory().getConnectionName();
            String catalog= (String)getProperty(CATALOG_KEY);
            String schema= (String)getProperty(SCHEMA_KEY);
            String type= getType();
            // For example, protocol unset, catalog null, schema HR and type TABLE give sqldev.nav
            // followed by four '|'-prefixed encoded parts, where the null catalog becomes the
            // encoding of an empty string.
            m_key = createKey(protocol, name, catalog, schema, type);
        }
        return m_key;
    }

    /** Returns the unique key which identifies this filter's schema. */
    protected String getSchemaKey() {
        if (null == m_schemaKey) {
            m_schemaKey= createSchemaKey( this );
        }
        return m_schemaKey;
    }

    /**
     * Same parts as getKey minus the type, usable for any instance such as a schema node.
     */
    static String createSchemaKey(DBItemInstance instance) {
        String protocol= (String)instance.getProperty(PROTOCOL_KEY);
        if (null == protocol) {
            protocol= "sqldev.nav";
        }
        String name= instance.getObjectFactory().getConnectionName();
        String catalog= (String)instance.getProperty(CATALOG_KEY);
        String schema= (String)instance.getProperty(SCHEMA_KEY);
        return createKey( protocol, name, catalog, schema );
    }

    public String getType() {
        return (String)getProperty(TYPE_KEY);
    }

    /**
     * The protocol is appended as is; only the following parts are encoded.
     */
    private static final String createKey(final String protocol, final String... parts) {
        StringBuilder builder= new StringBuilder();
        // Start with the scheme
        builder.append(protocol);
        for (String part : parts) {
            builder.append('|');
            // Encode the name before appending it
            builder.append(DBURLFormatHelper.encode(part == null ? "" : part));
        }
        return builder.toString();
    }
}
