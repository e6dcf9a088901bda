/*
 * Keeps, per object-type name, whether DDL generation is enabled and whether the type is shown,
 * and derives from that the ordered type lists an extraction uses. A static registry, filled by
 * the static block and by the public registerDDLType calls, fixes each type's order, label,
 * resource key, pre- or post-data phase, droppability and defaults. Each instance copies those
 * defaults into its own mStates map when constructed. Setters replace the immutable State for one
 * type or for all, and a type counts as active only when it is both enabled and shown. setTypes
 * rebuilds the enabled set from a selection of extract objects, and static helpers build folder
 * labels, icons and resource keys from a type name.
 */
package oracle.dbtools.raptor.ddl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;

import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.util.Logger;

/**
 * Registration is static and shared by all instances, while enabled and shown flags belong to each
 * instance; a type registered after an instance is built has no entry in that instance's map.
 */
public final class DDLTypes {

  public static final String DROP         = "DROP";
  // SPECIAL TYPE DATA
  public static final String DATA         = "DATA";
  public static final String TRUNCATE     = "TRUNCATE";
  public static final String APEX_PAGE    = "APEX_PAGE";
  public static final String APEX         = "APEX";
  public static final String QUEUETABLE   = "QUEUE TABLE";
  public static final String REFCONSTRAINT= "REFCONSTRAINT";
  public static final String CONSTRAINT   = "CONSTRAINT";
  public static final String QUEUE        = "QUEUE";
  public static final String DIRECTORY    = "DIRECTORY";
  public static final String MATVIEWLOG   = "MATERIALIZED VIEW LOG";
  public static final String SYNONYM      = "SYNONYM";
  public static final String DBLINK       = "DATABASE LINK";
  public static final String FUNCTION     = "FUNCTION";
  public static final String OPERATOR     = "OPERATOR";
  public static final String INDEX        = "INDEX";
  public static final String MATVIEW      = "MATERIALIZED VIEW";
  public static final String PACKSPEC     = "PACKAGE";
  public static final String PACKBODY     = "PACKAGE BODY";
  public static final String PROCEDURE    = "PROCEDURE";
  public static final String SEQUENCE     = "SEQUENCE";
  public static final String TABLE        = "TABLE";
  public static final String TRIGGER      = "TRIGGER";
  public static final String TYPE         = "TYPE";
  public static final String EDITION_VIEW = "EDITION_VIEW"; 
  public static final String VIEW         = "VIEW";

  /**
   * The materialized view name has its space written as '+', the way form-style URL encoding
   * writes spaces, so this entry holds the URL form of the name; the other names contain no
   * spaces.
   */
  public static final String[] DATA_OBJECT_URL_TYPES = new String[] {TABLE, VIEW, EDITION_VIEW,MATVIEW.replace(" ", "+")};
  public static final String[] DATA_OBJECT_TYPES = new String[] {TABLE, VIEW, MATVIEW, EDITION_VIEW};
  
  public final static LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
  /**
   * standardTypes collects the names registered by the static block, in that order; extensionTypes
   * collects those added through the public registerDDLType overloads.
   */
  public final static ArrayList<String> standardTypes = new ArrayList<String>();
  public final static ArrayList<String> extensionTypes = new ArrayList<String>();

  /**
   * Immutable label plus flags; every change puts a new State into mStates instead of mutating
   * one.
   */
  private static final class State {
    final String label;
    final boolean enable;
    final boolean show;

    State(String pLabel, boolean pEnable, boolean pShow) {
      label = pLabel;
      enable = pEnable;
      show = pShow;
    }
  }

  /**
   * One registered type: createPreData decides whether it goes to getCreatePreDataTypes or
   * getCreatePostDataTypes, canDrop admits it to getDropTypes, and the two defaults seed each new
   * instance's State. It defines no equals, so sTypeList keeps each registration as its own entry
   * even when a type name repeats.
   */
  private static final class DDLTypeDef {
    private final String type;
    private final String label;
    private final String key;
    private final boolean createPreData;
    private final boolean canDrop;
    private final boolean defaultState;
    private final boolean defaultShown;

    public DDLTypeDef(String pType, boolean pCreatePreData) {
      this(pType, pCreatePreData, true, true, true);
    }

    /**
     * canDrop, enabled and shown all default to true.
     */
    public DDLTypeDef(String pType, String pLabel, boolean pCreatePreData) {
      this(pType, pLabel, pCreatePreData, true, true, true);
    }

    DDLTypeDef(String pType, boolean pCreatePreData, boolean pCanDrop, boolean pDefaultState, boolean pDefaultShown) {
        this(pType, pType, pCreatePreData, true, true, true);
    }

    public DDLTypeDef(String pType, String pLabel, boolean pCreatePreData, boolean pCanDrop, boolean pDefaultState, boolean pDefaultShown) {
      type = pType;
      label = pLabel;
      createPreData = pCreatePreData;
      canDrop = pCanDrop;
      defaultState = pDefaultState;
      defaultShown = pDefaultShown;
      // Spaces become underscores, e.g. "MATERIALIZED VIEW" gives the key
      // "Oracle#MATERIALIZED_VIEW".
      key = "Oracle#" + type.replace(' ', '_');
    }
  }

  /**
   * Insertion-ordered, so every list built from it follows registration order: the static block's
   * types first, then extension types in the order they were registered.
   */
  private static final Set<DDLTypeDef> sTypeList = new LinkedHashSet<DDLTypeDef>();

  /**
   * The public overloads add types from outside this class; when no label is given it comes from
   * initCap, e.g. "QUEUE TABLE" becomes "Queue Table". Only instances constructed afterwards get a
   * State for the new type.
   */
  public static void registerDDLType(String pType, boolean createPreData, boolean canDrop, boolean defaultState, boolean defaultShown) {
    sTypeList.add(new DDLTypeDef(pType, initCap(pType), createPreData, canDrop, defaultState, defaultShown));
    extensionTypes.add(pType);
  }

  public static void registerDDLType(String pType, String pLabel, boolean createPreData, boolean canDrop, boolean defaultState, boolean defaultShown) {
    sTypeList.add(new DDLTypeDef(pType, pLabel, createPreData, canDrop, defaultState, defaultShown));
    extensionTypes.add(pType);
  }

  /**
   * Uses the short DDLTypeDef constructor, so the type is droppable, enabled and shown by default.
   */
  public static void registerDDLType(String pType, boolean createPreData) {
    sTypeList.add(new DDLTypeDef(pType, initCap(pType), createPreData));
    extensionTypes.add(pType);
  }

  public static void registerDDLType(String pType, String pLabel, boolean createPreData) {
    sTypeList.add(new DDLTypeDef(pType, pLabel, createPreData));
    extensionTypes.add(pType);
  }

  private static void registerDDLTypeStandard(String pType, String pLabel, boolean createPreData) {
    sTypeList.add(new DDLTypeDef(pType, pLabel, createPreData));
    standardTypes.add(pType);
  }

  /**
   * The label is the raw type name; APEX and APEX_PAGE are registered this way.
   */
  private static void registerDDLTypeStandard(String pType, boolean createPreData, boolean canDrop, boolean defaultState, boolean defaultShown) {
    sTypeList.add(new DDLTypeDef(pType, pType, createPreData, canDrop, defaultState, defaultShown));
    standardTypes.add(pType);
  }

  private static void registerDDLTypeStandard(String pType, String pLabel, boolean createPreData, boolean canDrop, boolean defaultState, boolean defaultShown) {
    sTypeList.add(new DDLTypeDef(pType, pLabel, createPreData, canDrop, defaultState, defaultShown));
    standardTypes.add(pType);
  }

  /**
   * Per-instance state keyed by type name; filled from the registry by the constructor, and later
   * also by setTypeState and setTypeShown for names that were never registered.
   */
  private final Map<String, State> mStates = new HashMap<String, State>();

  /**
   * Copies each definition's label and default flags; when a type name is registered twice, the
   * later definition wins because put replaces the earlier entry.
   */
  public DDLTypes() {
    for(DDLTypeDef ddlTypeDef : sTypeList) {
      State state = new State(ddlTypeDef.label, ddlTypeDef.defaultState, ddlTypeDef.defaultShown);
      mStates.put(ddlTypeDef.type, state);
    }
  }
  
  /**
   * Table-dependency flags are kept outside mStates; setEnable and setShow set them together with
   * every type, and getTableDeps needs both to be true.
   */
  private boolean _doTabDeps = false;
  private boolean _showTabDeps = false;

  static {
    registerDDLTypeStandard(DBLINK, DDLResources.getString("DB_LINK"), true);
    registerDDLTypeStandard(TYPE, DDLResources.getString("TYPE"), true);
    registerDDLTypeStandard(SEQUENCE, DDLResources.getString("SEQ"), true);
    registerDDLTypeStandard(TABLE, DDLResources.getString("TAB"), true);
    registerDDLTypeStandard(VIEW, DDLResources.getString("VIEW"), true);
    registerDDLTypeStandard(MATVIEW, DDLResources.getString("MAT_VIEW"), true);
    registerDDLTypeStandard(INDEX, DDLResources.getString("IND"), false);
    registerDDLTypeStandard(TRIGGER, DDLResources.getString("TRIG"), false);
    registerDDLTypeStandard(MATVIEWLOG, DDLResources.getString("MAT_VIEW_LOG"), false);
    registerDDLTypeStandard(PROCEDURE, DDLResources.getString("PROC"), false);
    registerDDLTypeStandard(PACKSPEC, DDLResources.getString("PACKS"), false);
    registerDDLTypeStandard(PACKBODY, DDLResources.getString("PACKB"), false);
    registerDDLTypeStandard(FUNCTION, DDLResources.getString("FUN"), false);
    registerDDLTypeStandard(OPERATOR, DDLResources.getString("OPER"), false);
    registerDDLTypeStandard(SYNONYM, DDLResources.getString("SYN"), false);
    registerDDLTypeStandard(QUEUE, DDLResources.getString("QUEUE_FOLDER_LABEL"), false);
    registerDDLTypeStandard(QUEUETABLE, DDLResources.getString("QUEUE_TABLE"), false);
    // Constraints cannot be dropped on their own but start enabled and shown.
    registerDDLTypeStandard(CONSTRAINT, DDLResources.getString("CONS"), false, false, true, true);
    registerDDLTypeStandard(REFCONSTRAINT, DDLResources.getString("REF_CONS"), false, false, true, true);
    // DIRECTORY can be dropped but starts disabled and hidden, so it stays inactive until both
    // flags are turned on.
    registerDDLTypeStandard(DIRECTORY, DDLResources.getString("DIRECTORY"), false, true, false, false);
    // APEX types use their raw names as labels and start disabled and hidden; setTypes shows them
    // when they are selected.
    registerDDLTypeStandard(APEX, false, false, false, false);
    registerDDLTypeStandard(APEX_PAGE, false, false, false, false);
  }

  /**
   * Only entries whose flag differs are replaced; show flags are untouched, so a hidden type stays
   * inactive even after setEnable(true).
   */
  public void setEnable(boolean pEnable) {
    for(Map.Entry<String, State> entry : mStates.entrySet()) {
      State state = entry.getValue();
      if (state.enable != pEnable) entry.setValue(new State(state.label, pEnable, state.show));
    }
    _doTabDeps = pEnable;
  }

  /**
   * Same pattern for show flags; enable flags are kept, so setShow(true) alone activates only the
   * types that are already enabled.
   */
  public void setShow(boolean pShow) {
    for(Map.Entry<String, State> entry : mStates.entrySet()) {
      State state = entry.getValue();
      if (state.show != pShow) entry.setValue(new State(state.label, state.enable, pShow));
    }
    _showTabDeps = pShow;
  }

  /**
   * For an unregistered name a placeholder is stored with the name as its label and show false, so
   * it stays inactive until it is also shown; e.g. setTypeState("X", true) followed by
   * setTypeShown("X", true) leaves X enabled and shown.
   */
  public void setTypeState(String pType, boolean pEnable) {
    State state = mStates.get(pType);
    if (state == null) {
      // log already as may be a preference until types objects added.
      Logger.warn(DDLTypes.class, "DDL type " + pType + " not registered.");
      mStates.put(pType, new State(pType, pEnable, false));
    }
    else if (state.enable != pEnable) mStates.put(pType, new State(state.label, pEnable, state.show));
  }

  /**
   * Every create, drop and data list, and the getX getters, go through this test: the name must
   * have a State that is both enabled and shown.
   */
  public boolean getTypeState(String pType) {
    State state = mStates.get(pType);
    return state != null
      && state.enable
      && state.show;
  }

  /**
   * Mirrors setTypeState: an unregistered name gets a placeholder with enable false, so showing it
   * alone never makes it active.
   */
  public void setTypeShown(String pType, boolean pShow) {
    State state = mStates.get(pType);
    if (state == null) {
      // needed as may be a preference until types objects added.
      Logger.warn(DDLTypes.class, "DDL type " + pType + " not registered.");
      mStates.put(pType, new State(pType, false, pShow));
    }
    else if (state.show != pShow) mStates.put(pType, new State(state.label, state.enable, pShow));
  }

  /**
   * Ignores the enable flag; used by the getShowX getters and by getRefConstraint.
   */
  public boolean isTypeShown(String pType) {
    State state = mStates.get(pType);
    return state != null && state.show;
  }

  /**
   * Falls back to the type name itself when no State exists.
   */
  public String getTypeLabel(String pType) {
    State state = mStates.get(pType);
    return state != null ? state.label : pType;
  }

  /**
   * Each named setter and getter from here on delegates to the per-type methods above with one
   * constant.
   */
  public void setView(boolean pEnable) {
    setTypeState(VIEW,pEnable);
  }

  public void setType (boolean pEnable) {
    setTypeState(TYPE,pEnable);
  }

  public void setTrigger(boolean pEnable) {
    setTypeState(TRIGGER,pEnable);
  }

  public void setTable (boolean pEnable) {
    setTypeState(TABLE,pEnable);
  }

  public void setSequence (boolean pEnable) {
    setTypeState(SEQUENCE,pEnable);
  }

  public void setProcedure (boolean pEnable) {
    setTypeState(PROCEDURE,pEnable);
  }
  public void setPackBody (boolean pEnable) {
    setTypeState(PACKBODY,pEnable);
  }
  public void setPackSpec (boolean pEnable) {
    setTypeState(PACKSPEC,pEnable);
  }
  public void setMatView (boolean pEnable) {
    setTypeState(MATVIEW,pEnable);
  }
  public void setIndex (boolean pEnable) {
    setTypeState(INDEX,pEnable);
  }
  public void setFunction (boolean pEnable) {
    setTypeState(FUNCTION,pEnable);
  }
  public void setOperator(boolean pEnable) {
    setTypeState(OPERATOR,pEnable);
  }
  public void setDbLink (boolean pEnable) {
    setTypeState(DBLINK,pEnable);
  }
  public void setConstraint(boolean pEnable) {
    setTypeState(CONSTRAINT,pEnable);
  }
  public void setRefConstraint(boolean pEnable) {
    setTypeState(REFCONSTRAINT,pEnable);
  }
  public void setSynonymn(boolean pEnable) {
    setTypeState(SYNONYM,pEnable);
  }
   public void setMatViewLog(boolean pEnable) {
    setTypeState(MATVIEWLOG,pEnable);
  }
  /**
   * Sets only the enable side of table dependencies; getTableDeps also needs
   * setShowTableDeps(true).
   */
  public void setTableDeps(boolean pTableDeps) {
     _doTabDeps=pTableDeps;
  }
  public void setDirectory(boolean pEnable) {
     setTypeState(DIRECTORY,pEnable);
  }
  public void setQueue(boolean pEnable) {
     setTypeState(QUEUE,pEnable);
  }
  public void setQueueTable(boolean pEnable) {
     setTypeState(QUEUETABLE,pEnable);
  }
  public void setApex(boolean pEnable) {
     setTypeState(APEX,pEnable);
  }
  public void setApexPage(boolean pEnable) {
     setTypeState(APEX_PAGE,pEnable);
  }


  public boolean getView() {
    return getTypeState(VIEW);
  }

  public boolean getType() {
     return getTypeState(TYPE);
  }

  public boolean getTrigger() {
    return getTypeState(TRIGGER);
  }

  public boolean getTable() {
    return getTypeState(TABLE);
  }

  public boolean getSequence() {
    return getTypeState(SEQUENCE);
  }
  public boolean getProcedure() {
    return getTypeState(PROCEDURE);
  }
  public boolean getPackBody() {
    return getTypeState(PACKBODY);
  }
  public boolean getPackSpec() {
    return getTypeState(PACKSPEC);
  }

  public boolean getMatView() {
    return getTypeState(MATVIEW);
  }

  public boolean getIndex() {
    return getTypeState(INDEX);
  }

  public boolean getFunction() {
    return getTypeState(FUNCTION);
  }

  public boolean getOperator() {
    return getTypeState(OPERATOR);
  }
  
  public boolean getDbLink() {
    return getTypeState(DBLINK);
  }

  public boolean getConstraint() {
    return getTypeState(CONSTRAINT);
  }

  /**
   * While reference constraints are hidden, their inclusion follows the plain constraint setting:
   * REFCONSTRAINT hidden with CONSTRAINT enabled and shown gives true.
   */
  public boolean getRefConstraint() {
    if (!isTypeShown(REFCONSTRAINT))
      return getTypeState(CONSTRAINT);
    return getTypeState(REFCONSTRAINT);
  }

  public boolean getSynonymn() {
    return getTypeState(SYNONYM);
  }

  public boolean getMatViewLog() {
    return getTypeState(MATVIEWLOG);
  }

  /**
   * Applies the same enable-and-show rule as getTypeState, but to the two table-dependency flags.
   */
  public boolean getTableDeps() {
    return _showTabDeps && _doTabDeps;
  }

  public boolean getDirectory() {
    return getTypeState(DIRECTORY);
  }

  public boolean getQueue() {
    return getTypeState(QUEUE);
  }

  public boolean getQueueTable() {
    return getTypeState(QUEUETABLE);
  }
  public boolean getApex() {
    return getTypeState(APEX);
  }

  public boolean getApexPage() {
    return getTypeState(APEX_PAGE);
  }

  public void setShowView(boolean pEnable) {
    setTypeShown(VIEW, pEnable);
  }

  public void setShowType (boolean pEnable) {
    setTypeShown(TYPE, pEnable);
  }

  public void setShowTrigger(boolean pEnable) {
    setTypeShown(TRIGGER, pEnable);
  }

  public void setShowTable (boolean pEnable) {
    setTypeShown(TABLE, pEnable);
  }

  public void setShowSequence (boolean pEnable) {
    setTypeShown(SEQUENCE, pEnable);
  }
  public void setShowProcedure (boolean pEnable) {
    setTypeShown(PROCEDURE, pEnable);
  }
  public void setShowPackBody (boolean pEnable) {
    setTypeShown(PACKBODY, pEnable);
  }
  public void setShowPackSpec (boolean pEnable) {
    setTypeShown(PACKSPEC, pEnable);
  }
  
  public void setShowMatView (boolean pEnable) {
    setTypeShown(MATVIEW, pEnable);
  }
  
  public void setShowIndex (boolean pEnable) {
    setTypeShown(INDEX, pEnable);
  }

  public void setShowFunction(boolean pEnable) {
    setTypeShown(FUNCTION, pEnable);
  }

  public void setShowOperator(boolean pEnable) {
    setTypeShown(OPERATOR, pEnable);
  }
  
  public void setShowDbLink(boolean pEnable) {
    setTypeShown(DBLINK, pEnable);
  }

  public void setShowData(boolean pEnable) {
    return;
  }

  public void setShowConstraint(boolean pEnable) {
    setTypeShown(CONSTRAINT, pEnable);
  }

  public void setShowRefConstraint(boolean pEnable) {
    setTypeShown(REFCONSTRAINT, pEnable);
  }

  public void setShowSynonymn(boolean pEnable) {
    setTypeShown(SYNONYM, pEnable);
  }

  public void setShowMatViewLog(boolean pEnable) {
    setTypeShown(MATVIEWLOG, pEnable);
  }

  public void setShowTableDeps(boolean pShowTableDeps) {
    _showTabDeps=pShowTableDeps;
  }

  public void setShowDirectory(boolean pShowDirectory) {
     setTypeShown(DIRECTORY, pShowDirectory);
  }

  public void setShowQueue(boolean pShowQueue) {
     setTypeShown(QUEUE, pShowQueue);
  }

  public void setShowQueueTable(boolean pEnable) {
     setTypeShown(QUEUETABLE, pEnable);
  }

  public void setShowApex(boolean pEnable) {
     setTypeShown(APEX, pEnable);
  }

  public void setShowApexPage(boolean pEnable) {
     setTypeShown(APEX_PAGE, pEnable);
  }

  public boolean getShowView() {
    return isTypeShown(VIEW);
  }

  public boolean getShowType() {
     return isTypeShown(TYPE);
  }

  public boolean getShowTrigger() {
    return isTypeShown(TRIGGER);
  }

  public boolean getShowTable() {
    return isTypeShown(TABLE);
  }

  public boolean getShowSequence() {
    return isTypeShown(SEQUENCE);
  }
  
  public boolean getShowProcedure() {
    return isTypeShown(PROCEDURE);
  }

  public boolean getShowPackBody() {
    return isTypeShown(PACKBODY);
  }

  public boolean getShowPackSpec() {
    return isTypeShown(PACKSPEC);
  }

  public boolean getShowMatView() {
    return isTypeShown(MATVIEW);
  }

  public boolean getShowIndex() {
    return isTypeShown(INDEX);
  }

  public boolean getShowFunction() {
    return isTypeShown(FUNCTION);
  }

  public boolean getShowOperator() {
    return isTypeShown(OPERATOR);
  }

  public boolean getShowDbLink() {
    return isTypeShown(DBLINK);
  }

  public boolean getShowConstraint() {
    return isTypeShown(CONSTRAINT);
  }

  public boolean getShowRefConstraint() {
    return isTypeShown(REFCONSTRAINT);
  }

  public boolean getShowSynonymn() {
    return isTypeShown(SYNONYM);
  }

  public boolean getShowMatViewLog() {
    return isTypeShown(MATVIEWLOG);
  }

  public boolean getShowTableDeps() {
    return _showTabDeps;
  }

  public boolean getShowDirectory() {
    return isTypeShown(DIRECTORY);
  }

  public boolean getShowQueue() {
    return isTypeShown(QUEUE);
  }

  public boolean getShowQueueTable() {
    return isTypeShown(QUEUETABLE);
  }

  public boolean getShowApex() {
    return isTypeShown(APEX);
  }

  public boolean getShowApexPage() {
    return isTypeShown(APEX_PAGE);
  }

  // Kinds 5 to 7 all work on tables only.
  public List<String> getTypes(int pKind) {
    // Kind 1 gives every active type, kinds 2 and 3 split those by the createPreData flag, and
    // kind 4 keeps the droppable ones; any kind outside 1 to 7 gives null.
    switch(pKind) {
      case 1:
        return getCreateTypes();
      case 2:
        return getCreatePreDataTypes();
      case 3:
        return getCreatePostDataTypes();
      case 4:
        return getDropTypes();
      case 5:
      case 6:
      case 7:
        return getTableType();
    }
    return null;
  }

  public List<String> getCreateTypes() {
    List<String> list = new ArrayList<String>();
    for(DDLTypeDef ddlTypeDef : sTypeList) {
      if (getTypeState(ddlTypeDef.type))
        list.add(ddlTypeDef.type);
    }
    return list;
  }

  /**
   * Together with getCreatePostDataTypes this splits getCreateTypes into two disjoint lists, each
   * in registration order.
   */
  public List<String> getCreatePreDataTypes() {
    List<String> list = new ArrayList<String>();
    for(DDLTypeDef ddlTypeDef : sTypeList) {
      if (ddlTypeDef.createPreData && getTypeState(ddlTypeDef.type))
        list.add(ddlTypeDef.type);
    }
    return list;
  }

  public List<String> getCreatePostDataTypes() {
    List<String> list = new ArrayList<String>();
    for(DDLTypeDef ddlTypeDef : sTypeList) {
      if (!ddlTypeDef.createPreData && getTypeState(ddlTypeDef.type))
        list.add(ddlTypeDef.type);
    }
    return list;
  }

  /**
   * Built in registration order from the active types registered as droppable.
   */
  public List<String> getDropTypes() {
    List<String> list = new ArrayList<String>();
    for(DDLTypeDef ddlTypeDef : sTypeList) {
      if (ddlTypeDef.canDrop && getTypeState(ddlTypeDef.type))
        list.add(ddlTypeDef.type);
    }
    // Dropping a table also drops its indexes and triggers, so these are taken out: [SEQUENCE,
    // TABLE, INDEX, TRIGGER] becomes [SEQUENCE, TABLE].
    if (list.contains(TABLE)) {
      list.remove(TRIGGER);
      list.remove(INDEX);
    }
    return new ArrayList<String>(list);
  }

  /**
   * Both results are immutable, so callers of kinds 5 to 7 cannot add to the returned list.
   */
  public List<String> getTableType() {
    return getTypeState(TABLE) ? Collections.singletonList(TABLE) : Collections.<String>emptyList();
  }

  /**
   * Maps each active type to its resource key in registration order; DATA is appended last
   * whenever pWithData is set, regardless of any flag.
   */
  public Map<String, String> getTypes(boolean pWithData) {
    Map<String, String> map = new LinkedHashMap<String, String>();
    for(DDLTypeDef ddlTypeDef : sTypeList) {
      if (getTypeState(ddlTypeDef.type))
        map.put(ddlTypeDef.type, ddlTypeDef.key);
    }
    if (pWithData) map.put(DDLTypes.DATA, "Oracle#" + DDLTypes.DATA);
    return map;
  }

  /**
   * Searches the static registry rather than this instance's state, so a disabled type still
   * yields its key; a name that was never registered falls through to the empty return.
   */
  public String getTypeKey(String pType) {
    for(DDLTypeDef ddlTypeDef : sTypeList) {
      if (ddlTypeDef.type.equals(pType))
        return ddlTypeDef.key;
    }
    return "";
  }

  /**
   * DATA counts as supported without any flag check, since it has no State; other names must be
   * active.
   */
  public boolean isSupportedType(String pType) {
    return   
       DATA.equals(pType)
      || getTypeState(pType);
  }
  
  /**
   * Strips the suffix and tests what remains, so "TABLE_FOLDER" checks TABLE; a name without the
   * suffix is never a supported folder, and a null argument throws NullPointerException.
   */
  public boolean isSupportedFolderType(String pType) {
     if (pType.endsWith("_FOLDER")) {
        return getTypeState(pType.substring(0,pType.length()-"_FOLDER".length()));
     }
     return false;
  }
  

  /**
   * Same as getCreateTypes except that the two constraint types are left out.
   */
  public List<String> getTypeList() {
    List<String> list = new ArrayList<String>();
    for(DDLTypeDef ddlTypeDef : sTypeList) {
      if (!CONSTRAINT.equals(ddlTypeDef.type) && !REFCONSTRAINT.equals(ddlTypeDef.type)) {
        if (getTypeState(ddlTypeDef.type)) list.add(ddlTypeDef.type);
      }
    }
    return list;
  }

  /**
   * Only these types are offered for data export; EDITION_VIEW is not among them, and the second
   * array drops views altogether.
   */
  private static final String[] TYPES_WITH_DATA       = new String[] {TABLE, VIEW, MATVIEW};
  private static final String[] TYPES_WITH_DATA_XVIEW = new String[] {TABLE};

  public List<String> getTypeListForData() {
    return getTypeListForData(true);
  }

  public List<String> getTypeListForData(boolean pWithViews) {
    List<String> list = new ArrayList<String>();
    String[] types = pWithViews ? TYPES_WITH_DATA : TYPES_WITH_DATA_XVIEW;
    for(String type : types) {
      if (getTypeState(type)) list.add(type);
    }
    return list;
  }
  /**
   * Each type is put in front of the string so far, so the result is in reverse order with a
   * trailing colon: [TABLE, VIEW] gives "VIEW:TABLE:", and an empty list gives an empty string.
   */
  public String getAllTypes() {
    String types = "";
    for(String ddlTypeDef : getTypeList()) {
      types = ddlTypeDef + ":" + types;
    }
    return types;
  }

  /**
   * Dependencies are included by default.
   */
  public void setTypes(List<ExtractObject> pObjects) {
    setTypes(pObjects,true);
  }
  
  /**
   * Starts from nothing enabled (setEnable(false) also clears the table-dependency enable flag),
   * then enables what the selection needs. Show flags are left as they were, so a selected type
   * that is hidden still stays inactive.
   */
  public void setTypes(List<ExtractObject> pObjects, boolean pWithDeps) {
    setEnable(false);
    for(ExtractObject object : pObjects) {
      // Kind 0 objects carry a database object whose URL gives the base type name; edition views
      // are handled as views, and names without a State are skipped.
      if (object.getType() == 0) {
        URL url = object.getDBObject().getURL();
        String type = DBURLFormatHelper.getBaseType(url);
        if (url != null) {
          if (EDITION_VIEW.equals(type)) type = VIEW;
          if (mStates.containsKey(type)) {
             setTypeState(type, true);
             // With dependencies, a table brings its constraints, indexes and triggers, and a view
             // brings its triggers.
             if (TABLE.equals(type) && pWithDeps) {
               setTypeState(CONSTRAINT, true);
               setTypeState(REFCONSTRAINT, true);
               setTypeState(INDEX, true);
               setTypeState(TRIGGER, true);
            } else if (VIEW.equals(type) && pWithDeps) {
               setTypeState(TRIGGER, true);
            } else if (APEX.equals(type) || APEX_PAGE.equals(type)) { 
               setTypeShown(type, true);
           }
          }
        }
      }
      // assume selecting at top triggers other dependencies.
      else if (object.getType() == 4) {
        // Kind 4 enables TABLE directly, without a URL lookup, plus the same table dependencies
        // when pWithDeps is set.
        setTypeState(TABLE, true);
        if (pWithDeps) {
          setTypeState(CONSTRAINT, true);
          setTypeState(REFCONSTRAINT, true);
          setTypeState(INDEX, true);
          setTypeState(TRIGGER, true);
        }
      }
    }
  }

  public static JLabel getFolderLabel(String pType) {
    JLabel jlabel = new JLabel();
    jlabel.setText(getFolderName(pType));
    jlabel.setIcon(getFolderIcon(pType));
    return jlabel;
  }

  /**
   * Resource keys are the type name with spaces turned into underscores plus a suffix:
   * "MATERIALIZED VIEW LOG" looks up "MATERIALIZED_VIEW_LOG_FOLDER_LABEL".
   */
  public static String getFolderName(String pType) {
    return DDLResources.getString(pType.replaceAll(" ","_") + "_FOLDER_LABEL");
  }

  public static Icon getFolderIcon(String pType) {
    return DDLResources.getIcon(pType.replaceAll(" ","_") + "_FOLDER_ICON");
  }
  
  public static String getLabel(String pType) {
    return DDLResources.getString(pType.replaceAll(" ","_") + "_LABEL");
  }

  /**
   * Upper-cases the first character after each run of whitespace and lower-cases the rest, e.g.
   * "DATABASE LINK" becomes "Database Link"; null and empty input are returned unchanged.
   */
  public static String initCap(String str) {
     if (str == null || str.length() == 0) return str;
     // Starts true so that the very first non-whitespace character counts as a word start.
     boolean upperCaseNextPossible=true;
     char[] chars = str.toCharArray();
     for(int i=0;i<chars.length;i++) {
        if (chars[i]==' ' || Character.isWhitespace(chars[i])) {
          upperCaseNextPossible=true;
        } else {
          if (upperCaseNextPossible) {
            chars[i]=Character.toUpperCase(chars[i]);
            upperCaseNextPossible=false;
          } else {
            chars[i]=Character.toLowerCase(chars[i]);
          }
        }
     }
     return new String(chars);
  }
}
