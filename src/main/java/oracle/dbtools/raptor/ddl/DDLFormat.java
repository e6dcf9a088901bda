/*
 * Holds the on/off choices for generating, deploying and comparing DDL, together with a parallel
 * set of show flags that say which of those choices a screen exposes. A constructor fixes the
 * preference kind, and then initFormat fills the choices from an IConfig store, using one key set
 * for DEPLOY and another for every other kind. saveFormat writes back only the choices whose show
 * flag is set, under the same split. getSummaryNode turns the shown choices into a tree of JLabel
 * rows, each marked with a check or delete icon and labelled through DDLResources using the NLS
 * key constants. All state is per instance, and the preference kind is fixed once construction
 * ends, since no setter changes it.
 */
package oracle.dbtools.raptor.ddl;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.utils.IConfig;
import oracle.dbtools.raptor.utils.MnemonicUtil;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.icons.OracleIcons;

/**
 * Mutable holder: setters change only memory, and nothing reaches the config store until
 * saveFormat is called.
 */
public class DDLFormat {

	// preference types
	public static final int UNDEFINED = 1;
	/**
	 * Preference kinds passed to the constructor. Only DEPLOY changes behaviour in this class,
	 * because initFormat and saveFormat compare _preference against DEPLOY alone, so DIFF reads
	 * and writes the same keys as EXPORT.
	 */
	public static final int EXPORT    = 1; // Export DDL preferences.
	public static final int DIFF      = 2; // Compare preferences.
	public static final int DEPLOY    = 3; // Deploy DDL.

	//
	// NLS keys.
	//
	
	public static String SCHEMA = "SCHEMA";
	/**
	 * Resource keys for the DDL rows of getSummaryNode; the summary labels the segments value with
	 * STORAGE rather than a segments key.
	 */
	public static String VERSION = "VERSION";
	public static String STORAGE = "STORAGE";
	public static String PARTITIONING = "PARTITIONING";
	public static String TABLESPACE = "TABLESPACE";
	public static String TERM = "TERM";
	public static String PRETTY = "PRETTY";
	public static String BYTE = "BYTE";
	public static String FORCE = "FORCE";
	public static String ALTER = "ALTER";
	public static String DROP  = "DROP";
	public static String CASCADE  = "CASCADE";
	public static String GRANT = "GRANT";
	public static String DEPS = "DEPS";
	public static String CONS = "CON";
	public static String REF_CONS = "REF_CON";
	public static String TRIG = "TRIG";
	public static String TRUNCATE = "TRUNCATE";
	
	/**
	 * Resource keys for the generate and compare rows; getDisplayName looks up each string value
	 * in DDLResources, so a row's label depends on the value, not on the constant name.
	 */
	public static String GEN_SCHEMA = "GEN_SCHEMA";
	public static String GEN_CON = "GEN_CON";
	public static String GEN_CON_IDX = "GEN_CON_IDX";
	public static String GEN_REF_CON = "GEN_REF_CON";
	public static String GEN_PASS = "GEN_PASS";
	public static String IGN_PHYS = "IGN_PHYS";
	/**
	 * The label lookup uses CONSOLIDATE_SCHEMA, while the stored preference for the same option is
	 * DIFF_IGN_SCHEMA.
	 */
	public static String IGN_SCHEMA = "CONSOLIDATE_SCHEMA";
	public static String MAINTAIN_SCHEMA = "MAINTAIN_SCHEMA";
	public static String IGN_SEG_ATTR = "IGN_SEG_ATTR";
	public static String IGN_STG = "IGN_STG";
	public static String IGN_TBL_COL_POS = "IGN_TBL_COL_POS";
	public static String IGN_TABLESPACE = "IGN_TABLESPACE";
	public static String MATCH_CONS_BY_NAME = "MATCH_CONS_BY_NAME";
	public static String MATCH_CONS_BY_DEF = "MATCH_CONS_BY_DEF";
	public static String RPT_CONS_NAME_DIFF = "RPT_CONS_NAME_DIFF";
	public static String STATS = "STATS";
	public static String GEN_SQL_TERM = "GEN_SQL_TERM";
	public static String GEN_COMMENTS = "GEN_COMMENTS";
	public static String IGN_PARTITIONING = "IGN_PARTITIONING";
	public static String IGN_HIGH_VALUES = "IGN_HIGH_VALUES";
	public static String LOG_COMPARE = "LOG_COMPARE"; 

	/**
	 * Values for _version; COMPATIBLE is the default and also the fallback whenever the stored
	 * version key is absent.
	 */
	public static String COMPATIBLE = "COMPATIBLE";
	public static String LATEST = "LATEST";
	
	/**
	 * Option values. The initializers are what an instance holds for any key missing from the
	 * store, so changing one changes the result of initFormat whenever that key is absent.
	 */
	private boolean _extractEnabled = true;
	private boolean _segments = false;
	private boolean _partitioning = true;
	private boolean _tablespace = true;
	private boolean _terminiator = true;
	private boolean _pretty = true;
	private boolean _byte = true;
	private boolean _force = true;
	private boolean _alter = false;
	private boolean _schema = true;
	private boolean _drop = false;
	private boolean _cascade = false;
	private boolean _grant = false;
	private boolean _dep = false;
  /**
   * Constraint, ref constraint, trigger and truncate values are loaded and saved only in DEPLOY
   * mode; in other modes they keep these initial values unless a setter changes them.
   */
  private boolean _constraint = true;
	private boolean _refConstraint = true;
	private boolean _trigger = true;
	private boolean _truncate = false;
	/**
	 * Free-form version string written by initFormat, setVersion and setVersionDefault; the
	 * summary shows it as text after the label instead of as an icon.
	 */
	private String _version = COMPATIBLE;
	private boolean _generateSchema = true;
	private boolean _generateConstraints = true;
	private boolean _generateConstraintIndexes = true;
	private boolean _generateRefConstraints = true;
	private boolean _generatePasswordValue = true;
	private boolean _generateSQLTerminator = true;
	private boolean _generateComments = false;
	private boolean _ignorePhysicalAttributes = true;
	private boolean _ignoreSchema = true;
	/**
	 * Kept only in memory: initFormat and saveFormat never touch it and it has no show flag, so
	 * every new instance starts with true.
	 */
	private boolean _useOtherSchema = true;
	private boolean _ignoreSegmentAttributes = true;
	private boolean _ignoreStorage = true;
	private boolean _ignoreTableColumnPosition = true;
	private boolean _ignoreTablespace = true;
	private boolean _matchConstraintsByName = false;
	private boolean _reportConstraintNameDifferences = false;
	private boolean _statistics = false;
	private boolean _ignorePartitioning = false;
	private boolean _ignoreHighValues = false;
	private boolean _logicalCompare = true;
	/**
	 * Show flags, one per option value except _useOtherSchema. A true flag adds the option's row
	 * in getSummaryNode and lets saveFormat persist it, within the limits noted on those methods.
	 * By default only extract, terminator, pretty, byte, force and schema are shown.
	 */
	private boolean _showExtractEnabled = true;
	private boolean _showSegments = false;
	private boolean _showPartitioning = false;
	private boolean _showTablespace = false;
	private boolean _showTerminiator = true;
	private boolean _showPretty = true;
	private boolean _showByte = true;
	private boolean _showForce = true;
	private boolean _showAlter = false;
	private boolean _showSchema = true;
	private boolean _showDrop = false;
	private boolean _showCascade = false;
	private boolean _showGrant = false;
	private boolean _showDep = false;
	private boolean _showConstraint = false;
	private boolean _showRefConstraint = false;
	private boolean _showTrigger = false;
	private boolean _showTruncate = false;
	private boolean _showVersion = false;
	private boolean _showGenerateSchema = false;
	private boolean _showGenerateConstraints = false;
	private boolean _showGenerateConstraintIndexes = false;
	private boolean _showGenerateRefConstraints = false;
	private boolean _showGeneratePasswordValue = false;
	private boolean _showGenerateSQLTerminator = false;
	private boolean _showGenerateComments = false;
	private boolean _showIgnorePhysicalAttributes = false;
	private boolean _showIgnoreSchema = false;
	private boolean _showIgnoreSegmentAttributes = false;
	private boolean _showIgnoreStorage = false;
	private boolean _showIgnoreTableColumnPosition = false;
	private boolean _showIgnoreTablespace = false;
	private boolean _showMatchConstraintsByName = false;
	private boolean _showReportConstraintNameDifferences = false; 
	private boolean _showStatistics = false;
	private boolean _showIgnorePartitioning = false;
	private boolean _showIgnoreHighValues = false;
	private boolean _showLogicalCompare = false;
	
	
	/**
	 * Chooses the key set in initFormat and saveFormat; both constructors settle it before
	 * initFormat runs.
	 */
	private int _preference = EXPORT;

	/**
	 * Keeps EXPORT, so initFormat reads the DDL_, EXPORT_ and DIFF_ keys from the shared DBConfig
	 * instance.
	 */
	public DDLFormat() {
		initFormat();
	}

	/**
	 * _preference must be assigned before initFormat, because initFormat branches on it; in the
	 * other order a DEPLOY instance would be filled from the export keys. Any int is accepted, and
	 * every value other than DEPLOY behaves like EXPORT.
	 */
	public DDLFormat(int preference) {
		_preference = preference;
		initFormat();
	}
	
	public int getPreference() {
		return _preference;
	}
	
	/**
	 * Sets every value in both groups to the same flag. Show flags, _version and _useOtherSchema
	 * are left alone, and a later initFormat call would overwrite any value whose key is stored.
	 */
	public void setAllOptionsEnabled(boolean enabled) {
	    setDDLOptionsEnabled(enabled);
	    setCompareOptionsEnabled(enabled);
	}

    /**
     * Sets all 18 DDL values, extract included; _version is not a boolean and stays as it is.
     */
    public void setDDLOptionsEnabled(boolean enabled) {
        _extractEnabled = enabled;
        _segments = enabled;
        _partitioning = enabled;
        _tablespace = enabled;
        _terminiator = enabled;
        _pretty = enabled;
        _byte = enabled;
        _force = enabled;
        _alter = enabled;
        _schema = enabled;
        _drop = enabled;
        _cascade = enabled;
        _grant = enabled;
        _dep = enabled;
        _constraint = enabled;
        _refConstraint = enabled;
        _trigger = enabled;
        _truncate = enabled;
	}

	/**
	 * Sets generate and compare values as one group, unlike the show flags, which are split
	 * between setShowGenerateOptionsEnabled and setShowCompareOptionsEnabled.
	 */
	public void setCompareOptionsEnabled(boolean enabled) {
        _generateSchema = enabled;
        _generateConstraints = enabled;
        _generateConstraintIndexes = enabled;
        _generateRefConstraints = enabled;
        _generatePasswordValue = enabled;
        _generateSQLTerminator = enabled;
        _generateComments = enabled;
        _ignorePhysicalAttributes = enabled;
        _ignoreSchema = enabled;
        _ignoreSegmentAttributes = enabled;
        _ignoreStorage = enabled;
        _ignoreTableColumnPosition = enabled;
        _ignoreTablespace = enabled;
        _matchConstraintsByName = enabled;
        _reportConstraintNameDifferences = enabled;
        _statistics = enabled;
        _ignorePartitioning = enabled;
        _ignoreHighValues = enabled;
        _logicalCompare = enabled;
	}
	
	/**
	 * Includes _showVersion, so enabling this group also makes getSummaryNode add the version row
	 * and saveFormat write the version string.
	 */
	public void setShowDDLOptionsEnabled(boolean enabled) {
        _showExtractEnabled = enabled;
        _showSegments = enabled;
        _showPartitioning = enabled;
        _showTablespace = enabled;
        _showTerminiator = enabled;
        _showPretty = enabled;
        _showByte = enabled;
        _showForce = enabled;
        _showAlter = enabled;
        _showSchema = enabled;
        _showDrop = enabled;
        _showCascade = enabled;
        _showGrant = enabled;
        _showDep = enabled;
        _showConstraint = enabled;
        _showRefConstraint = enabled;
        _showTrigger = enabled;
        _showTruncate = enabled;
        _showVersion = enabled;	    
	}
	
	/**
	 * Together with setShowCompareOptionsEnabled this covers every generate and compare show flag;
	 * call both to expose the whole group.
	 */
	public void setShowGenerateOptionsEnabled(boolean enabled) {
        _showGenerateSchema = enabled;
        _showGenerateConstraints = enabled;
        _showGenerateConstraintIndexes = enabled;
        _showGenerateRefConstraints = enabled;
        _showGeneratePasswordValue = enabled;
        _showGenerateSQLTerminator = enabled;
        _showGenerateComments = enabled;	    
	}

	/**
	 * Covers the ignore, match, report, statistics and logical compare flags, but not the generate
	 * flags.
	 */
	public void setShowCompareOptionsEnabled(boolean enabled) {
        _showIgnorePhysicalAttributes = enabled;
        _showIgnoreSchema = enabled;
        _showIgnoreSegmentAttributes = enabled;
        _showIgnoreStorage = enabled;
        _showIgnoreTableColumnPosition  = enabled;
        _showIgnoreTablespace = enabled;
        _showMatchConstraintsByName = enabled;
        _showReportConstraintNameDifferences = enabled;
        _showStatistics = enabled;
        _showIgnorePartitioning = enabled;
        _showIgnoreHighValues = enabled;
        _showLogicalCompare = enabled;    
	}

	/**
	 * True by default; in non-DEPLOY mode a stored EXPORT_DDL_ENABLED overrides it.
	 */
	public boolean isExtractEnabled(){
		return _extractEnabled;
	}
	/**
	 * Acts as a setter despite the is prefix: the boolean overload stores the value, while the
	 * no-argument overload reads it.
	 */
	public void isExtractEnabled(boolean rule){
		_extractEnabled = rule;
	}

	/**
	 * Each plain setter changes only its own field. The value reaches the store on saveFormat only
	 * when the matching show flag is also true.
	 */
	public void setAlter(boolean rule) {
		_alter = rule;
	}
	public void setDrop(boolean rule) {
		_drop = rule;
	}
	public void setCascade(boolean rule){
		_cascade = rule;
	}
	public void setByte(boolean rule){
		_byte = rule;
	}

	public void setForce(boolean rule){
		_force = rule;
	}
	public void setPretty(boolean rule){
		_pretty = rule;
	}
	public void setSchema(boolean rule){
		_schema = rule;
	}
	public void setPartitioning(boolean rule){
		_partitioning = rule;
	}
	public void setTablespace(boolean rule){
		_tablespace = rule;
	}
	public void setSegments(boolean rule){
		_segments = rule;
	}
	public void setTerminiator(boolean rule){
		_terminiator = rule;
	}
    public void setGrant(boolean rule) {
        _grant = rule;
    }
    public void setDep(boolean rule) {
        _dep = rule;
    }
	public void setConstraint(boolean rule) {
		_constraint = rule;
	}
	public void setRefConstraint(boolean rule) {
		_refConstraint = rule;
	}
	public void setTrigger(boolean rule) {
		_trigger = rule;
	}
    public void setTruncate(boolean rule) {
        _truncate = rule;
    }
	/**
	 * Generate and compare setters; like the DDL setters, a later initFormat overwrites them for
	 * every key the store holds.
	 */
	public void setGenerateSchema(boolean rule){
		_generateSchema = rule;
	}
	public void setGenerateConstraints(boolean rule){
		_generateConstraints = rule;
	}
	public void setGenerateConstraintIndexes(boolean rule){
		_generateConstraintIndexes = rule;
	}
	public void setGenerateRefConstraints(boolean rule){
		_generateRefConstraints = rule;
	}
	public void setGeneratePasswordValue(boolean rule){
		_generatePasswordValue = rule;
	}
	public void setGenerateSQLTerminator(boolean rule){
		_generateSQLTerminator = rule;
	}
	public void setGenerateComments(boolean rule){
		_generateComments = rule;
	}
	public void setIgnorePhysicalAttributes(boolean rule){
		_ignorePhysicalAttributes = rule;
	}
	public void setIgnoreSchema(boolean rule){
		_ignoreSchema = rule;
	}
	public void setUseOtherSchema(boolean rule){
		_useOtherSchema = rule;
	}
	public void setIgnoreSegmentAttributes(boolean rule){
		_ignoreSegmentAttributes = rule;
	}
	public void setIgnoreStorage(boolean rule){
		_ignoreStorage = rule;
	}
	public void setIgnoreTableColumnPosition(boolean rule){
		_ignoreTableColumnPosition = rule;
	}
	public void setIgnoreTablespace(boolean rule){
		_ignoreTablespace = rule;
	}
	public void setMatchConstraintsByName(boolean rule){
		_matchConstraintsByName = rule;
	}
	public void setReportConstraintNameDifferences(boolean rule){
		_reportConstraintNameDifferences = rule;
	}
	public void setStatistics(boolean rule){
		_statistics = rule;
	}
	public void setIgnorePartitioning(boolean rule){
		_ignorePartitioning = rule;
	}
	public void setIgnoreHighValues(boolean rule){
		_ignoreHighValues = rule;
	}
	public void setLogicalCompare(boolean rule){
		_logicalCompare = rule;
	}

	/**
	 * Stored unchanged, with no check against COMPATIBLE or LATEST. A null would appear as the
	 * text null in the summary row, because that label is built by string concatenation.
	 */
	public void setVersion(String version){
		_version = version;
	}
	/**
	 * Resets to COMPATIBLE whatever the argument holds.
	 */
	public void setVersionDefault(String version){
		_version = COMPATIBLE;
	}
    
	// 
	// Getters.
	//
	public boolean getGrant() {
	    // Getters return the in-memory values: after construction they reflect what initFormat
	    // read, plus any setter calls since.
	    return _grant;
	}
	public boolean getAlter(){
		return _alter;
	}
	public boolean getDrop() {
	    return _drop;
	}
	public boolean getCascade(){
		return _cascade;
	}
	public boolean getByte() {
		return _byte;
	}

	public boolean getForce(){
		return _force;
	}
	public boolean getPretty(){
		return _pretty;
	}
	public boolean getSchema(){
		return _schema;
	}
	public boolean getPartitioning(){
		return _partitioning;
	}
	public boolean getTablespace(){
		return _tablespace;
	}
	public boolean getSegments(){
		return _segments;
	}
	public boolean getTerminator(){
		return _terminiator;
	}
	public boolean getDep(){
		return _dep;
	}
	public boolean getConstraint(){
		return _constraint;
	}
	public boolean getRefConstraint() {
		return _refConstraint;
	}
	public boolean getTrigger() {
		return _trigger;
	}
	public boolean getTruncate() {
		return _truncate;
	}
	public boolean getGenerateSchema(){
		return _generateSchema;
	}
	public boolean getGenerateConstraints(){
		return _generateConstraints;
	}
	public boolean getGenerateConstraintIndexes(){
		return _generateConstraintIndexes;
	}
	public boolean getGenerateRefConstraints(){
		return _generateRefConstraints;
	}
	public boolean getGeneratePasswordValue(){
		return _generatePasswordValue;
	}
	public boolean getGenerateSQLTerminator(){
		return _generateSQLTerminator;
	}
	public boolean getGenerateComments(){
		return _generateComments;
	}
	public boolean getIgnorePhysicalAttributes(){
		return _ignorePhysicalAttributes;
	}
	public boolean getIgnoreSchema(){
		return _ignoreSchema;
	}
	public boolean getUseOtherSchema(){
		return _useOtherSchema;
	}
	public boolean getIgnoreSegmentAttributes(){
		return _ignoreSegmentAttributes;
	}
	public boolean getIgnoreStorage(){
		return _ignoreStorage;
	}
	public boolean getIgnoreTableColumnPosition(){
		return _ignoreTableColumnPosition;
	}
	public boolean getIgnoreTablespace(){
		return _ignoreTablespace;
	}
	public boolean getMatchConstraintsByName(){
		return _matchConstraintsByName;
	}
	public boolean getReportConstraintNameDifferences(){
		return _reportConstraintNameDifferences;
	}
	public boolean getStatistics(){
		return _statistics;
	}
	public boolean getIgnorePartitioning(){
		return _ignorePartitioning;
	}
	public boolean getIgnoreHighValues(){
		return _ignoreHighValues;
	}
	public boolean getLogicalCompare(){
		return _logicalCompare;
	}
	
	/**
	 * Not null straight after initFormat, which falls back to COMPATIBLE, but setVersion can still
	 * store null.
	 */
	public String getVersion(){
		return _version;
	}
	
	// 
	// Show setters and getters.
	//
	public boolean isShowExtractEnabled(){
		// In non-DEPLOY mode this flag decides whether saveFormat writes EXPORT_DDL_ENABLED;
		// getSummaryNode has no row for extract.
		return _showExtractEnabled;
	}
	public void isShowExtractEnabled(boolean rule){
		_showExtractEnabled = rule;
	}

	/**
	 * Show setters change only whether an option is displayed and persisted. The option value
	 * itself is untouched, so a hidden option keeps its value in memory while saveFormat stops
	 * writing it.
	 */
	public void setShowAlter(boolean rule) {
		_showAlter = rule;
	}
	public void setShowDrop(boolean rule) {
		_showDrop = rule;
	}
	public void setShowCascade(boolean rule){
	    _showCascade = rule;
	}
    public void setShowByte(boolean rule){
        _showByte = rule;
    }

	public void setShowForce(boolean rule){
		_showForce = rule;
	}
	public void setShowPretty(boolean rule){
		_showPretty = rule;
	}
	public void setShowSchema(boolean rule){
		_showSchema = rule;
	}
	public void setShowPartitioning(boolean rule){
	    _showPartitioning = rule;
	}
	public void setShowTablespace(boolean rule){
	    _showTablespace = rule;
	}
	public void setShowSegments(boolean rule){
	    _showSegments = rule;
	}
	public void setShowTerminiator(boolean rule){
	    _showTerminiator = rule;
	}
    public void setShowGrant(boolean rule) {
        _showGrant = rule;
    }
    public void setShowDep(boolean rule) {
        _showDep = rule;
    }
	/**
	 * The constraint, ref constraint, trigger and truncate show flags are read only by the DEPLOY
	 * branch of saveFormat; getSummaryNode adds no rows for them.
	 */
	public void setShowConstraint(boolean rule) {
		_showConstraint = rule;
	}
	public void setShowRefConstraint(boolean rule) {
		_showRefConstraint = rule;
	}
	public void setShowTrigger(boolean rule) {
		_showTrigger = rule;
	}
    public void setShowTruncate(boolean rule) {
        _showTruncate= rule;
    }   
	/**
	 * Showing the version adds its text row to the summary and makes saveFormat write DDL_VERSION,
	 * or DEPLOY_DDL_VERSION in DEPLOY mode.
	 */
	public void setShowVersion(boolean rule){
		_showVersion = rule;
	}

	public void setShowGenerateSchema(boolean rule){
	    _showGenerateSchema = rule;
	}
	public void setShowGenerateConstraints(boolean rule){
	    _showGenerateConstraints = rule;
	}
	public void setShowGenerateConstraintIndexes(boolean rule){
	    _showGenerateConstraintIndexes = rule;
	}
	public void setShowGenerateRefConstraints(boolean rule){
	    _showGenerateRefConstraints = rule;
	}
	public void setShowGeneratePasswordValue(boolean rule){
	    _showGeneratePasswordValue = rule;
	}
	public void setShowGenerateSQLTerminator(boolean rule){
	    _showGenerateSQLTerminator = rule;
	}
	public void setShowGenerateComments(boolean rule){
	    _showGenerateComments = rule;
	}
	public void setShowIgnorePhysicalAttributes(boolean rule){
	    _showIgnorePhysicalAttributes = rule;
	}
	public void setShowIgnoreSchema(boolean rule){
	    _showIgnoreSchema = rule;
	}
	public void setShowIgnoreSegmentAttributes(boolean rule){
	    _showIgnoreSegmentAttributes = rule;
	}
	public void setShowIgnoreStorage(boolean rule){
	    _showIgnoreStorage = rule;
	}
	public void setShowIgnoreTableColumnPosition(boolean rule){
	    _showIgnoreTableColumnPosition = rule;
	}
	public void setShowIgnoreTablespace(boolean rule){
	    _showIgnoreTablespace = rule;
	}
	public void setShowMatchConstraintsByName(boolean rule){
	    _showMatchConstraintsByName = rule;
	}
	public void setShowReportConstraintNameDifferences(boolean rule){
	    _showReportConstraintNameDifferences = rule;
	}
	public void setShowStatistics(boolean rule){
	    _showStatistics = rule;
	}
	public void setShowIgnorePartioning(boolean rule){
	    _showIgnorePartitioning = rule;
	}
	public void setShowIgnoreHighValues(boolean rule){
	    _showIgnoreHighValues = rule;
	}
	public void setShowLogicalCompare(boolean rule){
	    _showLogicalCompare = rule;
	}
	
	// 
	// Show getters.
	//
	public boolean getShowGrant() {
	    // getSummaryNode uses these to pick rows, while saveFormat reads the same fields directly,
	    // so both paths follow identical flags.
	    return _showGrant;
	}
	public boolean getShowAlter(){
		return _showAlter;
	}
	public boolean getShowDrop() {
	    return _showDrop;
	}
	public boolean getShowCascade(){
		return _showCascade;
	}
	public boolean getShowByte() {
		return _showByte;
	}

	public boolean getShowForce(){
		return _showForce;
	}
	public boolean getShowPretty(){
		return _showPretty;
	}
	public boolean getShowSchema(){
		return _showSchema;
	}
	public boolean getShowPartitioning(){
		return _showPartitioning;
	}
	public boolean getShowTablespace(){
		return _showTablespace;
	}
	public boolean getShowSegments(){
		return _showSegments;
	}
	public boolean getShowTerminator(){
		return _showTerminiator;
	}
	public boolean getShowDep(){
		return _showDep;
	}
	public boolean getShowConstraint(){
		return _showConstraint;
	}
	public boolean getShowRefConstraint() {
		return _showRefConstraint;
	}
	public boolean getShowTrigger() {
		return _showTrigger;
	}
	public boolean getShowTruncate() {
	    return _showTruncate;
	}
	public boolean getShowVersion(){
		return _showVersion;
	}
	public boolean getShowGenerateSchema(){
		return _showGenerateSchema;
	}
	public boolean getShowGenerateConstraints(){
		return _showGenerateConstraints;
	}
	public boolean getShowGenerateConstraintIndexes(){
		return _showGenerateConstraintIndexes;
	}
	public boolean getShowGenerateRefConstraints(){
		return _showGenerateRefConstraints;
	}
	public boolean getShowGeneratePasswordValue(){
		return _showGeneratePasswordValue;
	}
	public boolean getShowGenerateSQLTerminator(){
		return _showGenerateSQLTerminator;
	}
	public boolean getShowGenerateComments(){
		return _showGenerateComments;
	}
	public boolean getShowIgnorePhysicalAttributes(){
		return _showIgnorePhysicalAttributes;
	}
	public boolean getShowIgnoreSchema(){
		return _showIgnoreSchema;
	}
	public boolean getShowIgnoreSegmentAttributes(){
		return _showIgnoreSegmentAttributes;
	}
	public boolean getShowIgnoreStorage(){
		return _showIgnoreStorage;
	}
	public boolean getShowIgnoreTableColumnPosition(){
		return _showIgnoreTableColumnPosition;
	}
	public boolean getShowIgnoreTablespace(){
		return _showIgnoreTablespace;
	}
	public boolean getShowMatchConstraintsByName(){
		return _showMatchConstraintsByName;
	}
	public boolean getShowReportConstraintNameDifferences(){
		return _showReportConstraintNameDifferences;
	}
	public boolean getShowStatistics(){
		return _showStatistics;
	}
	public boolean getShowIgnorePartitioning(){
		return _showIgnorePartitioning;
	}
	public boolean getShowIgnoreHighValues(){
		return _showIgnoreHighValues;
	}
	public boolean getShowLogicalCompare(){
		return _showLogicalCompare;
	}	
	
	/**
	 * Builds a fresh tree on each call. The root holds the DDL_OPTIONS resource string, and each
	 * shown option adds one leaf whose user object is a JLabel. Leaves follow the fixed order of
	 * the checks below, not the field order, so default flags give five leaves: TERM, PRETTY,
	 * BYTE, FORCE and SCHEMA.
	 */
	public DefaultMutableTreeNode getSummaryNode(){
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(DDLResources.getString("DDL_OPTIONS"));

        if (getShowSegments()) {
            node.add(new DefaultMutableTreeNode(getSummaryNLSItem(STORAGE, this.getSegments())));
        }
        if (getShowPartitioning()) {
            node.add(new DefaultMutableTreeNode(getSummaryNLSItem(PARTITIONING, this.getPartitioning())));
        }
        if (getShowTablespace()) {
            node.add(new DefaultMutableTreeNode(getSummaryNLSItem(TABLESPACE, this.getTablespace())));
        }
        if (getShowTerminator()) {
            node.add(new DefaultMutableTreeNode(getSummaryNLSItem(TERM, this.getTerminator())));
        }
        if (getShowPretty()) {
            node.add(new DefaultMutableTreeNode(getSummaryNLSItem(PRETTY, this.getPretty())));
        }
        if (getShowByte()) {
            node.add(new DefaultMutableTreeNode(getSummaryNLSItem(BYTE, this.getByte())));
        }
        if (getShowForce()) {
            node.add(new DefaultMutableTreeNode(getSummaryNLSItem(FORCE, this.getForce())));
        }
        if (getShowAlter()) {
            node.add(new DefaultMutableTreeNode(getSummaryNLSItem(ALTER,  this.getAlter())));
        }
        if (getShowSchema()) {
            node.add(new DefaultMutableTreeNode(getSummaryNLSItem(SCHEMA,this.getSchema())));
        }
        if (getShowDrop()) {
        	node.add(new DefaultMutableTreeNode(getSummaryNLSItem(DROP,this.getDrop())));
        }
        if (getShowCascade()) {
        	node.add(new DefaultMutableTreeNode(getSummaryNLSItem(CASCADE,this.getCascade())));
        }
        if (getShowGrant()) {
        	node.add(new DefaultMutableTreeNode(getSummaryNLSItem(GRANT,this.getGrant())));
        }
        if (getShowDep()) {
        	node.add(new DefaultMutableTreeNode(getSummaryNLSItem(DEPS,this.getDep())));
        }
        // The version row uses the String overload, so it shows the version text instead of a
        // check or delete icon.
        if (getShowVersion()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(VERSION, this.getVersion())));
        }
        // Generate rows start with constraints; the schema row comes after the password row,
        // although the fields declare schema first.
        if (getShowGenerateConstraints()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(GEN_CON, this.getGenerateConstraints())));
        }
        if (getShowGenerateConstraintIndexes()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(GEN_CON_IDX, this.getGenerateConstraintIndexes())));
        }
        if (getShowGenerateRefConstraints()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(GEN_REF_CON, this.getGenerateRefConstraints())));
        }
        if (getShowGeneratePasswordValue()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(GEN_PASS, this.getGeneratePasswordValue())));
        }
        if (getShowGenerateSchema()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(GEN_SCHEMA, this.getGenerateSchema())));
        }
        if (getShowGenerateSQLTerminator()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(GEN_SQL_TERM, this.getGenerateSQLTerminator())));
        }
        if (getShowGenerateComments()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(GEN_COMMENTS, this.getGenerateComments())));
        }
        // Each compare row shows a check icon when its ignore or match value is true and a delete
        // icon when it is false.
        if (getShowIgnorePhysicalAttributes()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(IGN_PHYS, this.getIgnorePhysicalAttributes())));
        }
        if (getShowIgnoreSchema()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(IGN_SCHEMA, this.getIgnoreSchema())));
        }
        if (getShowIgnoreSegmentAttributes()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(IGN_SEG_ATTR, this.getIgnoreSegmentAttributes())));
        }
        if (getShowIgnoreStorage()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(IGN_STG, this.getIgnoreStorage())));
        }
        if (getShowIgnoreTableColumnPosition()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(IGN_TBL_COL_POS, this.getIgnoreTableColumnPosition())));
        }
        if (getShowIgnoreTablespace()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(IGN_TABLESPACE, this.getIgnoreTablespace())));
        }
        if (getShowMatchConstraintsByName()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(MATCH_CONS_BY_NAME, this.getMatchConstraintsByName())));
        }
        if (getShowReportConstraintNameDifferences()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(RPT_CONS_NAME_DIFF, this.getReportConstraintNameDifferences())));
        }
        if (getShowStatistics()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(STATS, this.getStatistics())));
        }
        if (getShowIgnorePartitioning()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(IGN_PARTITIONING, this.getIgnorePartitioning())));
        }
        if (getShowIgnoreHighValues()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(IGN_HIGH_VALUES, this.getIgnoreHighValues())));
        }
        if (getShowLogicalCompare()) {
        	node.add(new DefaultMutableTreeNode(this.getSummaryNLSItem(LOG_COMPARE, this.getLogicalCompare())));
        }
				
        // Nothing is cached, so the caller owns this tree, and later option changes appear only
        // after another call.
        return node;
	}

    /**
     * Looks up the resource text and strips the mnemonic marker through MnemonicUtil, so summary
     * labels carry no mnemonic character.
     */
    public static String getDisplayName(String key) {
        return MnemonicUtil.extractLabelTextWithoutMnemonic(DDLResources.getString(key));
    }

    /**
     * Returns the raw resource text, mnemonic marker included, for callers that build their own
     * labelled controls.
     */
    public static String getLabelText(String key) {
        return DDLResources.getString(key);
    }
  	
	/**
	 * Text comes from getDisplayName. True gets check.png and false gets delete.png, so every
	 * boolean row has exactly one of the two icons.
	 */
	public JLabel getSummaryNLSItem(String key, boolean value){
		JLabel summaryItem = new JLabel();

		summaryItem.setText(getDisplayName(key));
		if(value){
			summaryItem.setIcon(OracleIcons.getIcon("check.png"));
		} else {
			summaryItem.setIcon(OracleIcons.getIcon("delete.png"));
		}
		
		return summaryItem;
	}
	/**
	 * Joins the display name and the value with one space. For key VERSION and value COMPATIBLE,
	 * the text is the VERSION label, a space, then COMPATIBLE; no icon is set.
	 */
	public JLabel getSummaryNLSItem(String key, String value){
		JLabel summaryItem = new JLabel();

		summaryItem.setText(getDisplayName(key) + " " + value);
		
		return summaryItem;		
	}
	   
	/**
	 * Both constructors call this with the shared DBConfig instance.
	 */
	private void initFormat() {
		initFormat(DBConfig.getInstance());
	}

    /**
     * Public, so a caller can refill the fields from any IConfig. A stored Boolean replaces its
     * field and a null leaves the current value, so changes made before this call survive only for
     * keys the store lacks.
     */
    public void initFormat(IConfig dbconfig) {
        // DIFF and EXPORT share this branch, which reads the export and compare keys but not the
        // constraint, ref constraint, trigger or truncate values; those keep their current values.
        if (_preference != DEPLOY)
        {
            Boolean eb = dbconfig.getBoolean("EXPORT_DDL_ENABLED");
            // The null check is required, because assigning a null Boolean to a boolean field
            // unboxes it and throws NullPointerException.
            if (eb != null)
            _extractEnabled = eb;
    
            eb = dbconfig.getBoolean("DDL_SEGMENTS");
            if (eb != null)
            _segments = eb;

            eb = dbconfig.getBoolean("DDL_PARTITIONING");
            if (eb != null)
            _partitioning = eb;

            eb = dbconfig.getBoolean("DDL_TABLESPACE");
            if (eb != null)
            _tablespace = eb;
            
            eb = dbconfig.getBoolean("DDL_TERMINATOR");
            if (eb != null)
            _terminiator = eb;
            
            eb = dbconfig.getBoolean("DDL_PRETTY");
            if (eb != null)
            _pretty = eb;
            
            eb = dbconfig.getBoolean("DDL_BYTE");
            if (eb != null)
            _byte = eb;
    
            eb = dbconfig.getBoolean("DDL_FORCE");
            if (eb != null)
            _force = eb;
    
            eb = dbconfig.getBoolean("DDL_ALTER");
            if (eb != null)
            _alter = eb;
            
            eb = dbconfig.getBoolean("DDL_SCHEMA");
            if (eb != null)
            _schema = eb;
            
            // getString replaces _version outright and returns null for a missing key, so the
            // fallback restores COMPATIBLE; any earlier version is lost when the key is absent.
            _version = dbconfig.getString("DDL_VERSION");
            if (_version == null) {
                _version = COMPATIBLE;
            }
    
            // Export DDL default preferences.
            eb = dbconfig.getBoolean("EXPORT_DROP");
            if (eb != null)
                _drop = eb;
    
            eb = dbconfig.getBoolean("EXPORT_CASCADE");
            if (eb != null)
                _cascade = eb;
    
            eb = dbconfig.getBoolean("EXPORT_GRANT");
            if (eb != null)
                _grant = eb;
    
            eb = dbconfig.getBoolean("EXPORT_DEP");
            if (eb != null)
                _dep = eb;
    
            // Compare DDL default options.
            eb = dbconfig.getBoolean("DIFF_GEN_SCHEMA");
            if (eb != null)
                _generateSchema = eb;

            eb = dbconfig.getBoolean("DIFF_GEN_CONSTRAINT");
            if (eb != null)
                _generateConstraints = eb;
    
            eb = dbconfig.getBoolean("DIFF_GEN_CONSTRAINT_INDEXES");
            if (eb != null)
                _generateConstraintIndexes = eb;
    
            eb = dbconfig.getBoolean("DIFF_GEN_REF_CONSTRAINTS");
            if (eb != null)
                _generateRefConstraints = eb;
    
            eb = dbconfig.getBoolean("DIFF_GEN_PASS_VALUE");
            if (eb != null)
                _generatePasswordValue = eb;
    
            eb = dbconfig.getBoolean("DIFF_GEN_SQL_TERM");
            if (eb != null)
                _generateSQLTerminator = eb;
    
            eb = dbconfig.getBoolean("DIFF_GEN_COMMENTS");
            if (eb != null)
                _generateComments = eb;
    
            eb = dbconfig.getBoolean("DIFF_IGN_PHYSICAL");
            if (eb != null)
                _ignorePhysicalAttributes = eb;
    
            eb = dbconfig.getBoolean("DIFF_IGN_SCHEMA");
            if (eb != null)
                _ignoreSchema = eb;
            
            eb = dbconfig.getBoolean("DIFF_IGN_SEGMENTS");
            if (eb != null)
                _ignoreSegmentAttributes = eb;
            
            eb = dbconfig.getBoolean("DIFF_IGN_STORAGE");
            if (eb != null)
                _ignoreStorage = eb;
            
            eb = dbconfig.getBoolean("DIFF_IGN_TBL_COL_POS");
            if (eb != null)
                _ignoreTableColumnPosition = eb;
            
            eb = dbconfig.getBoolean("DIFF_IGN_TABLESPACE");
            if (eb != null)
                _ignoreTablespace = eb;
            
            eb = dbconfig.getBoolean("DIFF_MATCH_CONSTRAINTS_NAME");
            if (eb != null)
                _matchConstraintsByName = eb;
            
            eb = dbconfig.getBoolean("DIFF_RPT_CONSTRAINT_NAME");
            if (eb != null)
                _reportConstraintNameDifferences = eb;
            
            eb = dbconfig.getBoolean("DIFF_STATISTICS");
            if (eb != null)
                _statistics = eb;
            
            eb = dbconfig.getBoolean("DIFF_IGN_PARTITIONING");
            if (eb != null)
                _ignorePartitioning = eb;
            
            eb = dbconfig.getBoolean("DIFF_IGN_HIGH_VALUES");
            if (eb != null)
                _ignoreHighValues = eb;
            
            eb = dbconfig.getBoolean("DIFF_LOG_COMPARE");
            if (eb != null)
                _logicalCompare = eb;
        }
        else
        {
            // The DEPLOY branch reads separate DEPLOY_ keys, so deploy choices are stored apart
            // from export ones. Extract, partitioning, tablespace, alter and every generate or
            // compare value are not read here and keep their current values.
            Boolean eb;
            
            eb = dbconfig.getBoolean("DEPLOY_DDL_SEGMENTS");
            if (eb != null)
            _segments = eb;
            
            eb = dbconfig.getBoolean("DEPLOY_DDL_TERMINATOR");
            if (eb != null)
            _terminiator = eb;
            
            eb = dbconfig.getBoolean("DEPLOY_DDL_PRETTY");
            if (eb != null)
            _pretty = eb;
            
            eb = dbconfig.getBoolean("DEPLOY_DDL_BYTE");
            if (eb != null)
            _byte = eb;
    
            eb = dbconfig.getBoolean("DEPLOY_DDL_FORCE");
            if (eb != null)
            _force = eb;

            // The schema Boolean is fetched before the version and applied after it; the two keys
            // are independent, so this order has no effect on the result.
            eb = dbconfig.getBoolean("DEPLOY_DDL_SCHEMA");
            _version = dbconfig.getString("DEPLOY_DDL_VERSION");
            if (_version == null) {
                _version = COMPATIBLE;
            }
            if (eb != null)
            _schema = eb;
            
            eb = dbconfig.getBoolean("DEPLOY_EXPORT_DROP");
            if (eb != null)
                _drop = eb;
    
            eb = dbconfig.getBoolean("DEPLOY_EXPORT_CASCADE");
            if (eb != null)
                _cascade = eb;
    
            eb = dbconfig.getBoolean("DEPLOY_EXPORT_GRANT");
            if (eb != null)
                _grant = eb;
    
            eb = dbconfig.getBoolean("DEPLOY_EXPORT_DEP");
            if (eb != null)
                _dep = eb;
    
            eb = dbconfig.getBoolean("DEPLOY_EXPORT_CONSTS");
            if (eb != null)
                _constraint = eb;
    
            eb = dbconfig.getBoolean("DEPLOY_EXPORT_REF_CONSTS");
            if (eb != null)
                _refConstraint = eb;
                
            eb = dbconfig.getBoolean("DEPLOY_EXPORT_TRIGGERS");
            if (eb != null)
                _trigger = eb;
                
            eb = dbconfig.getBoolean("DEPLOY_EXPORT_TRUNCATE");
            if (eb != null)
                _truncate = eb;
        }
    }
		
	/**
	 * Resolves the store through DBConfig.getInstance with the given context, then delegates to
	 * the IConfig overload.
	 */
	public void saveFormat(TraversableContext context){
		saveFormat(DBConfig.getInstance(context));
	}
	
	/**
	 * Writes only options whose show flag is true, leaving stored values for hidden options as
	 * they were. Keys match those initFormat reads for the same preference kind, so saving and
	 * then reloading from the same store restores the shown values. With default flags in EXPORT
	 * mode, six keys are written: EXPORT_DDL_ENABLED, DDL_TERMINATOR, DDL_PRETTY, DDL_BYTE,
	 * DDL_FORCE and DDL_SCHEMA.
	 */
	public void saveFormat(IConfig dbconfig){
		if (_preference != DEPLOY)
		{
    		if (_showExtractEnabled)
    			dbconfig.putBoolean("EXPORT_DDL_ENABLED", this.isExtractEnabled());
    		if (_showSegments)
    			dbconfig.putBoolean("DDL_SEGMENTS", this.getSegments());
    		if (_showPartitioning)
    			dbconfig.putBoolean("DDL_PARTITIONING", this.getPartitioning());
    		if (_showTablespace)
    			dbconfig.putBoolean("DDL_TABLESPACE", this.getTablespace());
    		if (_showTerminiator)
    			dbconfig.putBoolean("DDL_TERMINATOR", this.getTerminator());
    		if (_showPretty)
    			dbconfig.putBoolean("DDL_PRETTY", this.getPretty());
    		if (_showByte)
    			dbconfig.putBoolean("DDL_BYTE", this.getByte());
    		if (_showForce)
    			dbconfig.putBoolean("DDL_FORCE", this.getForce());
    		if (_showAlter)
    			dbconfig.putBoolean("DDL_ALTER", this.getAlter());
    		if (_showSchema)
    			dbconfig.putBoolean("DDL_SCHEMA", this.getSchema());
    		if (_showDrop)
    			dbconfig.putBoolean("EXPORT_DROP", this.getDrop());
    		if (_showCascade)
    			dbconfig.putBoolean("EXPORT_CASCADE", this.getCascade());
    		// The version goes through putString under DDL_VERSION, the key initFormat reads with
    		// getString.
    		if (_showVersion)
    			dbconfig.putString("DDL_VERSION", this.getVersion());
    		if (_showGrant)
    			dbconfig.putBoolean("EXPORT_GRANT", this.getGrant());    	
    		// Constraint, ref constraint, trigger and truncate are not written in this branch,
    		// even when shown.
    		if (_showDep)
    			dbconfig.putBoolean("EXPORT_DEP", this.getDep());
    		// Compare options.
    		if (_showGenerateSchema)
    			dbconfig.putBoolean("DIFF_GEN_SCHEMA", this.getGenerateSchema());
    		if (_showGenerateConstraints)
    			dbconfig.putBoolean("DIFF_GEN_CONSTRAINT", this.getGenerateConstraints());
    		if (_showGenerateConstraintIndexes)
    			dbconfig.putBoolean("DIFF_GEN_CONSTRAINT_INDEXES", this.getGenerateConstraintIndexes());
    		if (_showGenerateRefConstraints)
    			dbconfig.putBoolean("DIFF_GEN_REF_CONSTRAINTS", this.getGenerateRefConstraints());
    		if (_showGeneratePasswordValue)
    			dbconfig.putBoolean("DIFF_GEN_PASS_VALUE", this.getGeneratePasswordValue());
    		if (_showGenerateSQLTerminator)
    			dbconfig.putBoolean("DIFF_GEN_SQL_TERM", this.getGenerateSQLTerminator());
    		if (_showGenerateComments)
    			dbconfig.putBoolean("DIFF_GEN_COMMENTS", this.getGenerateComments());
    		if (_showIgnorePhysicalAttributes)
    			dbconfig.putBoolean("DIFF_IGN_PHYSICAL", this.getIgnorePhysicalAttributes());
    		if (_showIgnoreSchema)
    			dbconfig.putBoolean("DIFF_IGN_SCHEMA", this.getIgnoreSchema());
    		if (_showIgnoreSegmentAttributes)
    			dbconfig.putBoolean("DIFF_IGN_SEGMENTS", this.getIgnoreSegmentAttributes());
    		if (_showIgnoreStorage)
    			dbconfig.putBoolean("DIFF_IGN_STORAGE", this.getIgnoreStorage());
    		if (_showIgnoreTableColumnPosition)
    			dbconfig.putBoolean("DIFF_IGN_TBL_COL_POS", this.getIgnoreTableColumnPosition());
    		if (_showIgnoreTablespace)
    			dbconfig.putBoolean("DIFF_IGN_TABLESPACE", this.getIgnoreTablespace());
    		if (_showMatchConstraintsByName)
    			dbconfig.putBoolean("DIFF_MATCH_CONSTRAINTS_NAME", this.getMatchConstraintsByName());
    		if (_showReportConstraintNameDifferences)
    			dbconfig.putBoolean("DIFF_RPT_CONSTRAINT_NAME", this.getReportConstraintNameDifferences());
    		if (_showStatistics)
    			dbconfig.putBoolean("DIFF_STATISTICS", this.getStatistics());
    		if (_showIgnorePartitioning)
    			dbconfig.putBoolean("DIFF_IGN_PARTITIONING", this.getIgnorePartitioning());
    		if (_showIgnoreHighValues)
    			dbconfig.putBoolean("DIFF_IGN_HIGH_VALUES", this.getIgnoreHighValues());
    		if (_showLogicalCompare)
    			dbconfig.putBoolean("DIFF_LOG_COMPARE", this.getLogicalCompare());
		}
		else
		{
            // Mirrors the DEPLOY_ keys read by initFormat; extract, partitioning, tablespace,
            // alter and the compare options are not written here, even when shown.
            if (_showSegments)
                dbconfig.putBoolean("DEPLOY_DDL_SEGMENTS", this.getSegments());
            if (_showTerminiator)
                dbconfig.putBoolean("DEPLOY_DDL_TERMINATOR", this.getTerminator());
            if (_showPretty)
                dbconfig.putBoolean("DEPLOY_DDL_PRETTY", this.getPretty());
            if (_showByte)
                dbconfig.putBoolean("DEPLOY_DDL_BYTE", this.getByte());
            if (_showForce)
                dbconfig.putBoolean("DEPLOY_DDL_FORCE", this.getForce());
            if (_showSchema)
                dbconfig.putBoolean("DEPLOY_DDL_SCHEMA", this.getSchema());
            if (_showVersion)
                dbconfig.putString("DEPLOY_DDL_VERSION", this.getVersion());
            if (_showDrop)
                dbconfig.putBoolean("DEPLOY_EXPORT_DROP", this.getDrop());
            if (_showCascade)
                dbconfig.putBoolean("DEPLOY_EXPORT_CASCADE", this.getCascade());
            if (_showGrant)
                dbconfig.putBoolean("DEPLOY_EXPORT_GRANT", this.getGrant());     
            if (_showDep)
                dbconfig.putBoolean("DEPLOY_EXPORT_DEP", this.getDep());
            if (_showConstraint)
                dbconfig.putBoolean("DEPLOY_EXPORT_CONSTS", this.getConstraint());
            if (_showRefConstraint)
                dbconfig.putBoolean("DEPLOY_EXPORT_REF_CONSTS", this.getRefConstraint());
            if (_showTrigger)
                dbconfig.putBoolean("DEPLOY_EXPORT_TRIGGERS", this.getTrigger());
            if (_showTruncate)
                dbconfig.putBoolean("DEPLOY_EXPORT_TRUNCATE", this.getTruncate());
		}
	}
}
