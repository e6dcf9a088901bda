/*
 * Builds a Swing table model listing the parameters of a stored procedure, function or object-type
 * method, or the columns of a table as bind variables. The Procedure constructor picks one of two
 * loaders. The procedure loader runs a metadata query while holding a connection lock. It turns
 * each top-level argument row into a Parameter with a Type, and adds a constructor row when a SELF
 * argument is seen. Types that the dictionary reports only as REF CURSOR or PL/SQL TABLE are
 * filled in afterwards from the PL/SQL parse tree, once the matching overload is found. The table
 * shows name, type, mode and value columns, and only the value cell of some rows can be edited.
 */
package oracle.dbtools.raptor.runner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorQueryUtils;
import oracle.dbtools.util.Service;
import oracle.ide.db.dialogs.SQLErrorDialog;
import oracle.ide.util.FastStringBuffer;
import oracle.javatools.parser.plsql.data.PlsqlNode;
import oracle.javatools.parser.plsql.data.PlsqlPkg;
import oracle.javatools.parser.plsql.data.PlsqlRoot;
import oracle.javatools.parser.plsql.data.PlsqlSubprg;
import oracle.javatools.parser.plsql.data.PlsqlType;
import oracle.javatools.parser.plsql.data.PlsqlTypedef;
import oracle.javatools.parser.plsql.data.PlsqlVariable;
import oracle.javatools.util.ModelUtil;

final public class ParamTableModel extends AbstractTableModel {
    /**
     * Table column indexes. The header array and getValueAt both index by these, so they must stay
     * distinct and within 0..3.
     */
    private static final int NAME_IDX = 0;
    private static final int TYPE_IDX = 1;
    private static final int MODE_IDX = 2;

    private static final int VALUE_IDX = 3;
    // Where columns in procedures query with respect to params
    private static final int POSITION_POS = 1;
    /**
     * These are 1-based JDBC column indexes into the result of the "params" query, so they must
     * follow that query's select-list order.
     */
    private static final int NAME_POS = 2;
    private static final int LEVEL_POS = 3;
    private static final int DATA_TYPE_POS = 4;
    private static final int MODE_POS = 5;
    private static final int TYPE_LEN_POS = 6;
    private static final int TYPE_OWNER_POS = 9;
    private static final int TYPE_NAME_POS = 10;
    private static final int TYPE_SUBNAME_POS = 11;
    private static final int PLS_TYPE_POS = 12;

    /**
     * Localised column titles indexed by the *_IDX constants; the array length is the column
     * count, and findColumn matches titles against it.
     */
    private String[] _headers;
    /**
     * Rows in display order. matches() treats entry 0 as the function return row when its
     * isReturn() is true.
     */
    private List<Parameter> _paramList = new ArrayList<Parameter>();

    /**
     * The single count it returns is passed to the constructor Parameter built for a SELF object
     * type.
     */
    private static final String TYPE_CONSTRUCTOR_QUERY =
        "select count(*) \n" + // must be exactly one row
        "from all_type_attrs where owner = :OWNER and type_name = :NAME";

    /**
     * A null trEvents selects the procedure loader, which may throw SQLException. Otherwise the
     * column loader runs, and it reports SQL errors in a dialog instead of throwing.
     */
    public ParamTableModel(Procedure procedure) throws SQLException {
        this();
        if (procedure.trEvents == null) {
            initProcTabMdl(procedure);
        } else {
            initTrigTabMdl(procedure);
        }
    }

    public ParamTableModel() {
        _headers = new String[4];
        _headers[NAME_IDX] = RunnerArb.getString("HEADER_PARAMETER");
        _headers[TYPE_IDX] = RunnerArb.getString("HEADER_DATA_TYPE");
        _headers[MODE_IDX] = RunnerArb.getString("HEADER_MODE");
        _headers[VALUE_IDX] = RunnerArb.getString("HEADER_VALUE");
    }

   int attributeCount = -1;

    /**
     * Positional binds, owner first and table name second, matching the two setString calls in
     * initTrigTabMdl.
     */
    private static final String COLUMN_QUERY =
        "select column_name, data_type\nfrom all_tab_columns where owner = ? and table_name = ?";

    /**
     * Fills _paramList from the dictionary and then, only if needed, patches unresolved type names
     * from the parse tree after the lock has been released.
     */
    private void initProcTabMdl(Procedure procedure) throws SQLException {
        Connection conn = procedure.getConnection();
        String owner = procedure.getOwner();
        String name = procedure.getName();
        int overload = procedure.getOverload();
        int objectId = procedure.getObjectID();
        // Set when any row's data type is REF CURSOR or PL/SQL TABLE; such rows keep a null type
        // name until the parse-tree pass below.
        boolean needPlsqlParse = false;
        ResultSet rs = null;
        // The lock must be held before the query runs. Once it is held, the finally block unlocks
        // and closes rs on every exit, including a thrown SQLException.
        if (conn == null) {
            throw new SQLException("Failed to obtain database connection");
        } else   if (!(Connections.getInstance().lock(conn))) {
                throw new SQLException("Failed obtain db connection lock ");
            }
        try {
            Query query;
                query = getQuery(conn);
            // Named binds for the query. Owner and name pass through Service.handleMixedCase, the
            // object id is bound as an Integer and the overload as text.
            Map bindings = new HashMap();
            bindings.put("OWNER", Service.handleMixedCase(owner));
            bindings.put("ID", new Integer(objectId));
            bindings.put("NAME", Service.handleMixedCase(name));
            bindings.put("OVERLOAD", Integer.toString(overload));

            // Holds the SELF argument's type. SELF is never added as a row but triggers the extra
            // constructor row after the loop.
            Type selfType = null;
            rs = DBUtil.getInstance(conn).executeQuery(query.getSql(), bindings);

            while (rs.next()) {
                // Only rows at level 0 become parameters; rows at any other level are skipped.
                if (rs.getInt(LEVEL_POS ) == 0) {
                    String paramName = Service.addDoubleQuote(rs.getString(NAME_POS));
                    int argPosition = rs.getInt(POSITION_POS);
                    if (argPosition == 0 || paramName != null) { // null test gets rid of in-declared object args
                        Type paramType = null;
                            // Built only when the PL/SQL type column is null and a type name
                            // exists. Owner SCOTT with type EMP_T and no subname gives
                            // "SCOTT.EMP_T", while owner PUBLIC with X and subname Y gives "X.Y",
                            // because the PUBLIC owner is dropped.
                            if (rs.getString(PLS_TYPE_POS) == null) {
                                String typeName = rs.getString(TYPE_NAME_POS);
                                if (typeName != null) {
                                    StringBuilder fullTypeName = new StringBuilder("");
                                    String typeOwner = rs.getString(TYPE_OWNER_POS);
                                    if ("PUBLIC".equals(typeOwner)) {
                                        typeOwner = null;
                                    }
                                    String typeSubname = rs.getString(TYPE_SUBNAME_POS);
                                    if (typeOwner != null) {
                                        fullTypeName.append(typeOwner).append('.');
                                    }
                                    fullTypeName.append(typeName);
                                    if (typeSubname != null) {
                                        fullTypeName.append('.').append(typeSubname);
                                    }
                                    paramType = new Type(fullTypeName.toString(), false);
                                }
                            }
                        // Falls back to the DATA_TYPE column. Null becomes "UNKNOWN TYPE", and the
                        // two unknown labels keep only a declared name; any other value goes
                        // through validateTypeName, so "PL/SQL BOOLEAN" becomes "BOOLEAN".
                        if (paramType == null) {
                            String type = rs.getString(DATA_TYPE_POS);
                            if (type == null) {
                                paramType = new Type("UNKNOWN TYPE", false);
                            } else if (unknownType(type)) {
                                paramType = new Type(null, // resolved from the parse tree below
                                                     type, "REF CURSOR".equals(type));
                                needPlsqlParse = true; // see code below
                            } else {
                                paramType = new Type(validateTypeName(type));
                            }
                        }
                        // Char and RAW types get a length suffix. For example, VARCHAR2 with
                        // length 30 becomes "VARCHAR2(30)". A non-Number length, such as SQL NULL
                        // read as null, falls back to 200.
                        if (paramType.isCharType() ||
                            "RAW".equals(paramType.getTypeName())) {
                            Object typeLen = rs.getObject(TYPE_LEN_POS);
                            Number length =
                                (typeLen instanceof Number) ? (Number)typeLen :
                                new Integer(200);
                            FastStringBuffer buf = new FastStringBuffer(paramType.getTypeName());
                            buf.append("(").append(length).append(")");
                            paramType.setTypeName(buf.toString());
                        }

                        // The return row uses the type-only Parameter constructor, so it has no
                        // name or mode.
                        if (argPosition == 0) { // For functions return type has position 0, level 0 and argument_name null
                            _paramList.add(new Parameter(paramType));
                        } else {
                            String mode = rs.getString(MODE_POS);
                            if ("SELF".equals(paramName)) { // SELF argument of an object type method
                                selfType = paramType;
                                continue;
                            }
                            Parameter parameter = new Parameter(paramName, paramType, Mode.getMode(mode), false);
                            _paramList.add(parameter);
                        }
                    }
                }
            }
            // A second query counts the SELF type's attributes. rs is closed first because the
            // variable is reused, and the finally block closes the second result set.
            if (selfType != null) {
                // add the constructor parameter of the SELF type
                Map bindMap = new HashMap();
                bindMap.put("OWNER", owner);
                String selfTypeName = selfType.getTypeName();
                // Drops an owner prefix, so "SCOTT.EMP_T" becomes "EMP_T". A dot at index 0, or no
                // dot at all, leaves the name unchanged. OWNER here is the procedure's owner,
                // bound as given.
                int periodOffset = selfTypeName.indexOf('.');
                if (0 < periodOffset) {
                    selfTypeName = selfTypeName.substring(periodOffset + 1);
                }
                bindMap.put("NAME", selfTypeName);
                DBUtil.closeResultSet(rs);
                rs = DBUtil.getInstance(conn).executeQuery(TYPE_CONSTRUCTOR_QUERY, bindMap);
                if (rs.next()) {
                    Parameter constructor = new Parameter(selfType, rs.getInt(1));
                    _paramList.add(constructor);

                }
            }
        }
        finally{
            // Runs on every exit from the try, so the lock taken above is always given back, even
            // when a query throws.
            Connections.getInstance().unlock(conn);
            DBUtil.closeResultSet(rs);
        }

        // The parse-tree types come back as the return type first and then the formals in
        // declaration order. Index i is therefore read as row i, which relies on _paramList
        // holding rows in that same order.
        if (needPlsqlParse) {
            PlsqlRoot root = procedure.getParseTree();
            PlsqlType[] unmatchedTypes = _resolveParsedProgram(root, procedure);
            getTypedefs(root);
            Parameter[] params = _paramList.toArray(new Parameter[_paramList.size()]);
            for (int i=0; i < params.length; ++i) {
                Type type = params[i].getType();
                if(type.getTypeName() == null) {
                    // With no matched subprogram, the dictionary label itself, such as "REF
                    // CURSOR", becomes the shown type name.
                    if (unmatchedTypes.length == 0) {
                        type.setTypeName(type.getDeclaredName());
                        continue;
                    }
                    String tn = unmatchedTypes[i].getTypeName().toString();
                    // A sys_refcursor name (any case) is kept as written. Other names are
                    // qualified with the procedure's owner and package unless they already contain
                    // a dot.
                    if (!"sys_refcursor".equalsIgnoreCase(tn)) {
                        tn = getQualifiedName(tn, procedure);
                    }
                    type.setTypeName(tn);
                }
            }
        }
    }

    // bind variables
    private void initTrigTabMdl(Procedure procedure) {
        // Serialises on the connection object rather than through the Connections lock used by the
        // procedure loader. On an SQLException the model keeps whatever rows were added before the
        // failure.
        Connection conn = procedure.getConnection();
        String owner = procedure.getOwner();
        String name = procedure.getName();

        synchronized (conn) {
            PreparedStatement pstmt = null;
            ResultSet rs = null;

            try {
                pstmt = conn.prepareStatement(COLUMN_QUERY);
                pstmt.setString(1, owner);
                pstmt.setString(2, name);
                
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    // Each column becomes an IN row. Its name goes through Service.addDoubleQuote,
                    // and its type is the bare data type with no length suffix.
                    String paramName = Service.addDoubleQuote(rs.getString("column_name"));
                    String type = rs.getString("data_type");

                    Parameter parameter = new Parameter(paramName, new Type(type), Mode.IN, false);

                    _paramList.add(parameter);
                }
            } catch (SQLException exc) {
                SQLErrorDialog.showErrorDialog(null, RunnerArb.getString("ERROR_MSG_TITLE"),
                                               exc);
            } finally {
                // The result set is closed before the statement. Close failures are ignored so
                // that one failed close does not prevent the other.
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception exc) { /* do nothing */
                    }
                }

                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (Exception exc) { /* do nothing */
                    }
                }
            }
        }
    }

    /**
     * Linear, case-sensitive search over the localised titles; returns -1 when no title matches.
     */
    public int findColumn(String columnName) {
        for (int i = 0; i < _headers.length; i++) {
            if (_headers[i].equals(columnName)) {
                return i;
            }
        }

        return -1;
    }

    public int getRowCount() {
        return _paramList.size();
    }

    /**
     * An out-of-range row or an unknown column index yields null instead of throwing.
     */
    public Object getValueAt(int rowIndex, int colIndex) {
        Object value = null;

        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            Parameter param = _paramList.get(rowIndex);
            switch (colIndex) {
            case NAME_IDX:
                value = param.getParamName();
                break;
            case TYPE_IDX:
                value = param.getType().getTypeName();
                break;
            case MODE_IDX:
                value = param.getMode();
                break;
            case VALUE_IDX:
                value = param.getValue();
                break;
            default:
                value = null;
                break;
            }
        }

        return value;
    }

    /**
     * The column index is ignored, so every call writes the row's value. JTable only calls this
     * for cells that isCellEditable allows, and that is only the value column. No change event is
     * fired here.
     */
    public void setValueAt(Object aValue, int rowIndex, int colIndex) {
        Parameter param = _paramList.get(rowIndex);
        param.setValue(aValue);
    }

    /**
     * Updates every row whose variable name equals varName, so duplicates are all changed. A null
     * newTypeName keeps the current type. A full data-changed event then repaints every row.
     */
    public void editParam(String varName, String newValue, String newTypeName) {
        List<Parameter> paramList = _paramList;
        for (Parameter param : paramList) {
            if (param.getVarName().equals(varName)) {
                param.setUnFormattedValue(newValue);
                if (newTypeName != null) {
                    param.editType(newTypeName);
                }
            }
        }

        fireTableDataChanged();
    }
    

    public int getColumnCount() {
        return _headers.length;
    }

    public String getColumnName(int columnIndex) {
        return _headers[columnIndex];
    }

    /**
     * Only the value column can be edited, and only for rows within range.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == VALUE_IDX) {
            Object value = null;

            if (rowIndex >= 0 && rowIndex < getRowCount()) {
                Parameter param = _paramList.get(rowIndex);
                // Only NUMERIC, VARCHAR and DATE values in IN or IN_OUT mode are editable; an
                // unmapped type (getSqlType() null, e.g. BOOLEAN) is not.
                Integer sqlType = param.getType().getSqlType();
                // A null SQL type is treated as OTHER, so it reaches the default branch and the
                // cell stays read-only.
                switch (sqlType != null ? sqlType.intValue() : java.sql.Types.OTHER) {
                case java.sql.Types.NUMERIC:
                case java.sql.Types.VARCHAR:
                case java.sql.Types.DATE:
                    return param.getMode().equals(Mode.IN_OUT) ||
                    param.getMode().equals(Mode.IN);
                default:
                    break;
                }
            }
        }

        return false;
    }

    /**
     * Unlike getValueAt, a bad row index here throws IndexOutOfBoundsException from the list.
     */
    public Parameter getParameter(int rowIndex) {
        return _paramList.get(rowIndex);
    }

    /**
     * Loads the "params" query from source.xml through this class's loader. The query that
     * actually runs is whatever promoteToDba returns for this connection.
     */
    private static Query getQuery(Connection conn) {
        QueryXMLSupport qxs =
            QueryXMLSupport.getQueryXMLSupport(new MetaResource(ParamTableModel.class.getClassLoader(),
                                                                "oracle/dbtools/raptor/runner/source.xml"));
        return oracle.dbtools.raptor.utils.RaptorQueryUtils.promoteToDba(qxs.getQuery("params", conn), conn);
    }

    /**
     * Looks only at the first parsed unit. Overload 0 takes the first candidate by name. Otherwise
     * overload n tries candidates[n-1] (overload 2 tries index 1) and falls back to a search with
     * findMatch. Returns an empty array when there is no unit, no candidate or no match.
     */
    private PlsqlType[] _resolveParsedProgram(PlsqlRoot root, Procedure procedure) {
        PlsqlNode[] units = root != null ? root.getUnits() : null;
        int unitCount = units != null ? units.length : 0;
        PlsqlSubprg matchedProgram = null;

        if (0 < unitCount ) {
            PlsqlSubprg[] subprogramCandidates = _findProgramsByName(units[0], procedure.getName());
            if (0 < subprogramCandidates.length) {
                int procedureOverload = procedure.getOverload();
                if (0 == procedureOverload) { // not overloaded
                    matchedProgram = subprogramCandidates[0];
                } else {
                    PlsqlSubprg subprogramCandidate = subprogramCandidates[procedureOverload - 1];
                    matchedProgram = matches(subprogramCandidate) ? subprogramCandidate :
                                     findMatch(subprogramCandidates);
                }
            }
        }
        return (null != matchedProgram) ? getTypeList(matchedProgram) : new PlsqlType[0];
    }

    /**
     * In a package, collects every subprogram declaration whose converted name equals name and
     * trims the array to the hit count. A standalone subprogram is returned alone if its name
     * matches. Any other case gives an empty array. Because of convertName, name must be given
     * upper-cased, or unquoted if it is mixed case.
     */
    private static PlsqlSubprg[] _findProgramsByName(PlsqlNode parsedTree, String name) {
        PlsqlSubprg[] subprograms = null;
        switch (parsedTree.getTreeKind()) {
        case 18: // package
            PlsqlNode[] nodeDecls = ((PlsqlPkg)parsedTree).getDeclarations();
            subprograms = new PlsqlSubprg[nodeDecls.length];
            int idx = 0;
            for (int i = 0; i < nodeDecls.length; ++i) {
                switch (nodeDecls[i].getTreeKind()) {
                case 17: // subprogram
                    if (name.equals(convertName(((PlsqlSubprg)nodeDecls[i]).getName().toString()))){
                        subprograms[idx++] = (PlsqlSubprg)nodeDecls[i];
                    }
                }
            }
            if (idx < subprograms.length) {
                PlsqlSubprg[] big = subprograms;
                subprograms = new PlsqlSubprg[idx];
                System.arraycopy(big, 0, subprograms, 0, idx);
            }
            break;
        case 17: // subprogram
            if (name.equals(convertName(((PlsqlSubprg)parsedTree).getName().toString()))) {
                subprograms = new PlsqlSubprg[] {(PlsqlSubprg)parsedTree};
            }
        }

        return subprograms != null ? subprograms : new PlsqlSubprg[0];
    }

    /**
     * Three checks must pass. First, the subprogram and the rows must agree on having a return
     * value. Second, after dropping the return row, the formal count must equal the row count.
     * Third, the return types and then each formal must pass paramsMatch in order. For example, a
     * function with two formals needs three rows, the return row first.
     */
    private boolean matches(PlsqlSubprg subprg) {
        boolean returnValue = false;

        PlsqlType subprgReturnType = subprg.getReturnType();
        Parameter[] paramArray = (_paramList.toArray(new Parameter[_paramList.size()]));
        Parameter jdbcReturnType =  (0 < paramArray.length && paramArray[0].isReturn()) ? 
            paramArray[0] : null;
        
        if ((subprgReturnType == null) == (jdbcReturnType == null)) { // return type situations match
            PlsqlVariable[] subprgFormals = subprg.getFormalParameters();

            
            if (jdbcReturnType != null) { // the parameter list includes a return value
                Parameter[] back = paramArray;
                paramArray = new Parameter[back.length - 1];
                if ( 0 < paramArray.length )
                    System.arraycopy(back, 1, paramArray, 0, paramArray.length);
            }
            
            if (subprgFormals.length == paramArray.length && paramsMatch(subprgReturnType, 
                        jdbcReturnType != null ? jdbcReturnType.getType() : null)) {
                returnValue = true;
                for (int i=0; i < subprgFormals.length && returnValue; ++i) {
                    returnValue = paramsMatch(subprgFormals[i].getVariableType(), paramArray[i].getType());
                }
            }
        }
        return returnValue;
    }

    /**
     * Returns the first candidate that matches, or null if none does.
     */
    private PlsqlSubprg findMatch(PlsqlSubprg[] chosenPrograms) {
        PlsqlSubprg matchedProgram = null;
        for (int i=0; i < chosenPrograms.length; ++i) {
            if (matches(chosenPrograms[i])) {
                matchedProgram = chosenPrograms[i];
                break;
            }
        }
        return matchedProgram;
    }

    /**
     * Deliberately lenient. It returns false only when both types and the dictionary name are
     * non-null, the names differ, the type is not output-supported, and the part after the last
     * dot also differs. So "SCOTT.EMP_T" against a parsed emp_t matches, through "EMP_T".
     */
    private static boolean paramsMatch(PlsqlType param1, Type param2) {
        boolean returnValue = true;

        if (param1 != null && param2 != null) {
            String param2TypeName = param2.getTypeName();
            if (param2TypeName != null) {
                String param1TypeName = convertName(param1.getTypeName().toString());
                if (!param2TypeName.equals(param1TypeName) && !param2.isOutputSupported()) {
                    int pos = param2TypeName.lastIndexOf('.');
                    if (pos != -1) {
                        returnValue = param2TypeName.substring(pos + 1).equals(param1TypeName);
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Lays out the return type first, if there is one, then the formals in declaration order,
     * giving length formals+1 for a function.
     */
    private static PlsqlType[] getTypeList(PlsqlSubprg subprg) {
        PlsqlType returnValue = subprg.getReturnType();
        PlsqlVariable[] params = subprg.getFormalParameters();
        PlsqlType[] types = new PlsqlType[params.length + (returnValue != null ? 1 : 0)];
        int idx = 0;

        if (returnValue != null) {
            types[idx++] = returnValue;
        }

        for (int i = 0; i < params.length; i++) {
            types[idx++] = params[i].getVariableType();
        }

        return types;
    }

    /**
     * Dictionary labels that are not usable type names. unknownType compares against them after
     * upper-casing.
     */
    private static final Set<String> FAKE_NAMES = 
        new HashSet<String>(Arrays.asList(new String[] { "REF CURSOR", "PL/SQL TABLE" }));
    /**
     * A null type also counts as unknown.
     */
    private static boolean unknownType(String type) {
        return (type == null) || FAKE_NAMES.contains(type.toUpperCase());
    }

    /**
     * Maps a dictionary label to a usable type name. The lookup is exact and case-sensitive.
     */
    private static final Map<String, String> BOGUS_NAMES = new HashMap<String, String>();
    static {
        BOGUS_NAMES.put("PL/SQL BOOLEAN", "BOOLEAN");
    }
    
    /**
     * Returns the type unchanged unless BOGUS_NAMES maps it.
     */
    private static String validateTypeName(String type) {
        String t = type.toString();
        String t2 = BOGUS_NAMES.get(t);
        if (t2 != null) {
            t = t2;
        }
        return t;
    }
    
    // strips the surrounding quotes from a quoted name, otherwise upper-cases the name
    private static String convertName(String name) {
        // For example, "\"MyProc\"" gives MyProc and my_proc gives MY_PROC. The length check means
        // a string of just two quote marks is not stripped and is upper-cased as is.
        return (name.startsWith("\"") && name.endsWith("\"") && name.length() > 2) ?  
            name.substring(1, name.length() - 1) : name.toUpperCase();
    }
    
    /**
     * Collects the type-definition declarations (kinds 9 to 15) of a package in the first unit. A
     * standalone subprogram or a missing tree gives an empty array.
     */
    private static PlsqlTypedef[] getTypedefs(PlsqlRoot root) {
        PlsqlTypedef[] typedefs = null;
        PlsqlNode[] units = root != null ? root.getUnits() : null;
        int unitCount = units != null ? units.length : 0;
        
        if (0 < unitCount ) {
            PlsqlNode programUnit = units[0];
            switch (programUnit.getTreeKind()) {
            case 18: // package
                PlsqlNode[] declarations = ((PlsqlPkg)programUnit).getDeclarations();
                typedefs = new PlsqlTypedef[declarations.length];
                int idx = 0;
                for (int i = 0; i < declarations.length; ++i) {
                    switch (declarations[i].getTreeKind()) {
                    // type definition kinds
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        typedefs[idx++] = (PlsqlTypedef)declarations[i];
                    }
                }
                // Trims the oversized array down to the number of typedefs actually found.
                if (idx < typedefs.length) {
                    PlsqlTypedef[] big = typedefs;
                    typedefs = new PlsqlTypedef[idx];
                    if (0 < idx) {
                        System.arraycopy(big, 0, typedefs, 0, idx);
                    }
                }
                break;
            }
        }
        
        return typedefs != null ? typedefs : new PlsqlTypedef[0];
    }
    
    /**
     * An identifier with a dot after its first character is returned unchanged. Otherwise it is
     * prefixed with the owner and then the package, each passed through Service.addDoubleQuote,
     * and each only when ModelUtil.hasLength accepts it, giving owner.package.identifier.
     */
    private static String getQualifiedName(String identifier, Procedure procedure) {
        if (0 < identifier.indexOf('.')) {
            return identifier;
        }
        StringBuilder nameBuilder = new StringBuilder();
        String procOwner = Service.addDoubleQuote(procedure.getOwner());
        String procPackage = Service.addDoubleQuote(procedure.getPackage()); // null if standalone
        String containerOwner = null;
        
        if (0 < identifier.indexOf('.')) {
            containerOwner = Service.addDoubleQuote(Service.handleMixedCase(identifier.substring(0,
                                                                                                 identifier.indexOf('.'))));
        }
        
        // go with name as is
        if (ModelUtil.hasLength(procOwner) && !procOwner.equals(containerOwner)) {
            nameBuilder.append(procOwner).append('.');
        }
        if (ModelUtil.hasLength(procPackage) && !procPackage.equals(containerOwner)) {
            nameBuilder.append(procPackage).append('.');
        }
        nameBuilder.append(identifier);
        return nameBuilder.toString();
    }
}
