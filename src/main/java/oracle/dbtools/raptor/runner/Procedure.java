/*
 * Builds an anonymous PL/SQL block that runs one stored procedure or function, or fires one
 * trigger, using the parameter rows of a lazily created ParamTableModel. Both constructors first
 * load two shared SqlProgram rule sets from class resources. They then use one of them to pull
 * parameter defaults out of the source buffer, into a static cache that all instances share.
 * generateRunBlock chooses procedure or trigger output by whether trEvents is null. parseAnonBlock
 * and updateAnonBlock run the other rule set over a block the user has edited, to read its
 * parameters or to splice current model values into its initializations. A rollback preference and
 * a static document map keyed by _getHashName also persist across instances.
 */
package oracle.dbtools.raptor.runner;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.config.NonUserConfigOptions;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.util.Pair;
import oracle.dbtools.util.Service;
import oracle.ide.util.FastStringBuffer;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.Database;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.parser.plsql.data.PlsqlRoot;
import oracle.javatools.util.ModelUtil;

class Procedure {
	  /**
	   * Static and keyed by _getHashName, so any Procedure built for the same unit, overload and
	   * connection URL reaches the same saved document.
	   */
	  private static Map<String, BasicDocument> s_docMap = new HashMap<String, BasicDocument>();

	  private String _owner;
	  private String _package;
	  private String _name;
	  private int _id;
	  /**
	   * Zero means the unit is not overloaded; toString and _getHashName append "(n)" only when
	   * this is above zero.
	   */
	  private int _overload;
	  private boolean _pipelined;

	  /**
	   * Null for procedures and functions; only the trigger constructor fills it, and
	   * generateRunBlock uses null versus non-null to choose what to generate.
	   */
	  Set<String> trEvents;

	  private Database _db;
	  private PlsqlRoot _parseTree;
	  private String _displayValue;
	  private ParamTableModel _model;
	  private BasicDocument _document;
	  /**
	   * Becomes true after the first generation with parameters, so source defaults overwrite
	   * model values only once and later runs keep values the user has edited.
	   */
	  private boolean _defaultsApplied;
      /**
       * Holds the package's members, which parseDefaultParams consults to qualify a default that
       * names a member; it stays empty for standalone units and triggers.
       */
      List<Member> packageMembers=new LinkedList<Member>();
      
      /**
       * Maps parameter name to default expression text for this unit; after construction it is
       * never null, at worst an empty map.
       */
      Map<String,String> defaultParams=null;

      static final String path = "/oracle/dbtools/raptor/runner/";

	  /**
	   * A standalone unit: no package name and overload 0.
	   */
	  public Procedure(String owner, String name, int id, Database db, PlsqlRoot parseTree, TextBuffer buffer, boolean pipelined, PlSqlNode members)
	  {
	    this(owner, null, name, id, 0, db, parseTree, buffer, pipelined, members);
	  }

	  public Procedure(String owner, String packageName, String name, int id, int overload, Database db, PlsqlRoot parseTree, TextBuffer buffer, boolean pipelined, PlSqlNode members)
	  {
	    _owner = owner;
	    _package = packageName;
	    _name = name;
	    _id = id;
	    _overload = overload;
	    _pipelined = pipelined;

	    _db = db;
	    _parseTree = parseTree;
	    // Members must be collected before parseDefaultParams runs below, because that parse reads
	    // packageMembers, along with _package and _name assigned above.
	    if(members!=null){
	    	members.addMembersTo(packageMembers);
	    }
        // The program is loaded once into a static field and shared. On IOException only the stack
        // trace is printed and the field stays null, so the next construction tries again.
        if(startBlockProgramInstance==null){
            try {
                startBlockProgramInstance=new SqlProgram(Service.readFile(Procedure.class,path+"start_block_proc_args.prg")
                        );
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            
        }
        
        if(defaultParProgramInstance==null){
            try {
                defaultParProgramInstance=new SqlProgram(Service.readFile(Procedure.class,path+"default_par.prg"));
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        
        // The parsed map is keyed by unit names normalized with Service.handleMixedCase; a unit
        // with no defaults gives null, which is replaced by an empty map.
        defaultParams=parseDefaultParams(owner,packageName,buffer).get(name);
        if(defaultParams==null)defaultParams=new HashMap<String,String>();
        

	  }//constructor

	  /**
	   * Trigger variant: no package, overload or member list, and the events string decides which
	   * DML statements are generated.
	   */
	  public Procedure(String owner, String name, int id, String triggerEvents, Database db, PlsqlRoot parseTree, TextBuffer buffer, boolean pipelined)
	  {
	    _owner = owner;
	    _name = name;
	    _id = id;
	    _db = db;
	    _parseTree = parseTree;
	    _pipelined = pipelined;

	    trEvents = new HashSet<String>();
	    // Splits on single spaces and drops the "OR" keyword, so "INSERT OR UPDATE" yields
	    // {INSERT, UPDATE}. Being a HashSet, repeats collapse and iteration order is not the text
	    // order.
	    StringTokenizer stringTokenizer = new StringTokenizer(triggerEvents, " ", false);
	    while (stringTokenizer.hasMoreTokens()) {
	      String ev = stringTokenizer.nextToken();
	      if (!"OR".equals(ev)) {
	        trEvents.add(ev);
	      }
	    }
        if(startBlockProgramInstance==null){
            try {
                startBlockProgramInstance=new SqlProgram(Service.readFile(Procedure.class,path+"start_block_proc_args.prg")
                        );
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            
        }

        if(defaultParProgramInstance==null){
            try {
                defaultParProgramInstance=new SqlProgram(Service.readFile(Procedure.class,path+"default_par.prg"));
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // "N/A" takes the package slot in the cache key, giving owner + ".N/A." + name.
        defaultParams=parseDefaultParams(owner,"N/A",buffer).get(name);
        if(defaultParams==null)defaultParams=new HashMap<String,String>();

	  }

	  /**
	   * Cached on first call because name and overload never change after construction; for
	   * example name P with overload 2 shows as "P(2)".
	   */
	  public String toString()
	  {
	    if (_displayValue == null) {
	      _displayValue = _overload > 0 ? _name + "(" + _overload + ")" : _name;
	    }
	    return _displayValue;
	  }

	  /**
	   * One model per Procedure, so edits made in the table persist between generated blocks.
	   */
	  public ParamTableModel getTableModel()
	    throws SQLException
	  {
	    if (_model == null) {
	      _model = new ParamTableModel(this);
	    }
	    return _model;
	  }

	  public Connection getConnection()
	  {
	    return _db.getConnection();
	  }

	  public String getPackage() {
	    return _package;
	  }

	  public String getName() {
	    return _name;
	  }

	  public int getOverload() {
	    return _overload;
	  }

	  public String getOwner() {
	    return _owner;
	  }

	  public int getObjectID() {
	    return _id;
	  }

	  public PlsqlRoot getParseTree() {
	    return _parseTree;
	  }

	  /**
	   * Stores the current document only when one exists; resetDocument clears both the field and
	   * the shared entry.
	   */
	  public void saveDocument() {
	    if (_document != null)
	      s_docMap.put(_getHashName(), _document);
	  }

	  public void resetDocument()
	  {
	    _document = null;
	    s_docMap.remove(_getHashName());
	  }

	  public char[] generateRunBlock()
	    throws SQLException
	  {
	    FastStringBuffer runBlock = new FastStringBuffer();

	    // When the connection's user name differs from the owner, _getCallName prefixes the owner
	    // so the call resolves to the right schema.
	    boolean isDiffUser = ModelUtil.areDifferent(_db.getConnection().getMetaData().getUserName(), _owner);
	    ParamTableModel paramTM = getTableModel();

	    int length = 0;

	    if (trEvents == null)
	    {
	      generateRunProcedure(runBlock, isDiffUser, paramTM);
	    }
	    else
	    {
	      generateRunTrigger(runBlock, isDiffUser, paramTM);
	    }

	    // Copies the buffer into an array of exactly its length.
	    char[] retValue = new char[runBlock.length()];
	    runBlock.getChars(0, retValue.length, retValue, 0);

	    return retValue;
	  }
	  
	  
	    static SqlProgram defaultParProgramInstance=null;
	    static SqlProgram startBlockProgramInstance=null;
	    
	    
	    
	    
	    /**
	     * Runs the start-block program over edited block text and reads its "params" relation,
	     * mapping each parameter name to its expression and type text. The TreeMap sorts by name,
	     * and a repeated name keeps the last tuple. A SyntaxError is ignored, leaving whatever was
	     * collected so far; other exceptions are printed.
	     */
	    Map<String,Pair<String,String>> parseAnonBlock(String sql) throws InvalidData{
	        Map<String,Pair<String,String>> result=new TreeMap<String,Pair<String,String>>();
	        try {
	            List<LexerToken> tokens=LexerToken.parse(sql);
	            MaterializedPredicate mp=startBlockProgramInstance.run(sql,tokens).get("params");
                
	            for(Tuple tuple:mp.getTuples()){
	                ParseNode nameNode=mp.getAttribute(tuple, "name");
	                ParseNode exprNode=mp.getAttribute(tuple, "expr");
	                ParseNode typeNode=mp.getAttribute(tuple, "type");
	                result.put(nameNode.content(tokens),new Pair<String,String>(exprNode.content(tokens),typeNode.content(tokens)));
	            }
	        }
	        catch(SyntaxError syntaxError){
	            
	        }
	        catch (Exception e){
	            e.printStackTrace();
	        };
	        return result;
	    }
	    
	
	  /**
	   * Finds each initialization in an edited block, looks up the non-return parameter whose
	   * variable name matches, and replaces the initializing expression with that parameter's
	   * formatted model value. It returns the rebuilt text, or null if an error other than
	   * InvalidData occurs.
	   */
	  StringBuilder updateAnonBlock(String sql) throws InvalidData 
	  {
	    try {
	        try {
                StringBuilder stringBuilder=null;
                List<LexerToken> tokens=LexerToken.parse(sql);
                MaterializedPredicate mp=startBlockProgramInstance.run(sql,tokens).get("initializations");
                // Keys pack the start and end character offsets of an expression into one long
                // with Service.lPair; Service.lX and lY unpack them below.
                Map<Long,String> updates=new TreeMap<Long,String>();
                for(Tuple tuple:mp.getTuples()){
                    ParseNode nameNode=mp.getAttribute(tuple, "name");
                    ParseNode exprNode=mp.getAttribute(tuple, "expr");
                    String replaceText=null;
                    int rowCount = getTableModel().getRowCount();
                    for (int index = 0; index < rowCount; index++)
                    {
                      Parameter parameter = getTableModel().getParameter(index);
                      if (parameter.isReturn()) {
                        continue;
                      }
                      String paramName = parameter.getVarName();
                      // Each initialization is matched against every model row; the search stops
                      // at the first row whose variable name matches.
                      if(!paramName.equals(nameNode.content(tokens))){
                          continue;
                      }
                      try {
                          String valueText=parameter.formatValue();
                          // No replacement is recorded when the expression text is just the
                          // parameter's own name, so that initialization stays as written.
                          if(!exprNode.content(tokens).equals(paramName)){
                              replaceText=valueText;
                          }
                      }
                      catch (InvalidData id){
                          // Records the text the user had, so whoever catches the exception can
                          // report the prior value alongside the error.
                          id.priorValue=exprNode.content(tokens);
                          throw id;
                      }
                      break;
                    }
                    // exprNode.to is an exclusive token index, hence to-1 for the last token; the
                    // span runs from the first token's begin to the last token's end.
                    LexerToken first=tokens.get(exprNode.from);
                    LexerToken last=tokens.get(exprNode.to-1);
                    if(replaceText!=null)updates.put(Service.lPair(first.begin, last.end),replaceText.toString());
                }
                long i=0;
                String input=sql;
                stringBuilder=new StringBuilder();
                // Copies the text between spans unchanged and substitutes each span. For example,
                // given the key (5,6) and "2" on "a := 1;", it appends "a := ", then "2", moves
                // the cursor to 6, and the tail adds ";".
                for(Long key:updates.keySet()){
                    int begin =Service.lX(key);
                    int end=  Service.lY(key);
                    String newStr=updates.get(key);
                    stringBuilder.append(input.substring((int)i, begin));
                    i=end;
                    stringBuilder.append(newStr);
              
                }//for
                stringBuilder.append(input.substring((int)i));
                
                return stringBuilder;
            }
            catch (AssertionError ae) {
                System.err.println(ae.getMessage());
            }
            catch (InvalidData id) {
                throw id;
            }
            catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        finally {
        }//finally
        return null;
	  }

	  /**
	   * Generates either a bare BEGIN/END call when the model has no rows, or a DECLARE section,
	   * initializations, the call and output statements. A pipelined function is instead wrapped
	   * in SELECT ... bulk collect ... FROM TABLE(...).
	   */
	  private void generateRunProcedure(FastStringBuffer runBlock, boolean isDiffUser, ParamTableModel paramTM)
	  {
	    int rowCount = paramTM.getRowCount();
	    if(0==rowCount){
	        runBlock.append("BEGIN\n  " );
	        if (_pipelined) {
	          runBlock.append("SELECT * --row_type(col1,col2)\n         --bulk collect into v_Return\nFROM TABLE(");
	        }
	        runBlock.append(_getCallName(isDiffUser,null));
	        if (_pipelined) {
	          runBlock.append(")");
	        }
	        runBlock.append("();\n");
	        addRollback(runBlock);
	        runBlock.append("END;");
	        
	    }
	    else{
	    
    	    Parameter returnParam = null;
      
    	    List<Parameter> params = new ArrayList<>();
      
    	    // Only row 0 is checked for the return value; rows from 1 on are always treated as
    	    // ordinary parameters.
    	    Parameter param = paramTM.getParameter(0);
    	    if (param.isReturn())
    	    {
    	      returnParam = param;
    	    }
    	    else
    	    {
    	      params.add(param);
    	    }
      
    	    for (int i = 1; i < rowCount; i++)
    	    {
    	      Parameter parameter = paramTM.getParameter(i);
    	      params.add(parameter);
    	    }
    
    	    int paramCount = params.size();
    	    

    	    // Every parameter is declared before the return variable, whatever its mode.
    	    runBlock.append("DECLARE\n");

    	    for (int i = 0; i < paramCount; i++)
    	    {
    	      param = params.get(i);
    	      param.generateDeclaration(runBlock);
    	    }

    	    if (returnParam != null) {
    	      returnParam.generateDeclaration(runBlock);
    	    }

    	    runBlock.append("BEGIN\n");

    	    String instanceParamName = null;
            for (int i = 0; i < paramCount; i++)
            {
              param = params.get(i);
              // On the first generation only, a default from the source is put into the model
              // through setValue before the initialization is emitted. The table therefore shows the default too.
              String defaultValue=defaultParams.get(param.getParamName());
              if(defaultValue!=null && !_defaultsApplied)param.setValue(defaultValue);
              // OUT parameters get a declaration but no initialization, since the call assigns
              // them.
              if (!param.getMode().equals(Mode.OUT)) {
                param.generateInitialization(runBlock);
              }

              // If several parameters are object instances, the last one wins; its name then
              // qualifies the call in place of owner and package.
              if (param.isObjectInstance()) {
                instanceParamName = param.getParamName();
              }
            }
            _defaultsApplied = true;
    	    runBlock.append("\n");

    	    runBlock.append("  ");
    	    // A non-pipelined function assigns its result to the return variable, while a
    	    // pipelined one collects rows into it through the SELECT below.
    	    if ((returnParam != null) && (!_pipelined)) {
    	      runBlock.append(returnParam.getVarName());
    	      runBlock.append(" := ");
    	    }
    	    if (_pipelined)
    	    {
    	      runBlock.append("  ");
    	      runBlock.append("SELECT --*  \n");
    	      runBlock.append("  ");
    	      if (returnParam != null)
    	      {
    	        Type resultType = returnParam.getType();
    	        runBlock.append(resultType.getTupleType(getConnection()));

    	        runBlock.append("(");
    	        // j starts at -1 so a comma goes before every attribute but the first: attributes
    	        // A and B give "(A,B)".
    	        int j = -1;
    	        for (String attr : resultType.getAttributes(getConnection()))
    	        {
    	          if (0 < ++j) {
    	            runBlock.append(",");
    	          }
    	          runBlock.append(attr);
    	        }
    	        runBlock.append(") \n");
    	      }
    	      else
    	      {
    	        runBlock.append("     --row_type(col1,col2) \n");
    	      }
    	      runBlock.append("  ");
    	      // Without a return parameter, the rows go into a variable named V_return.
    	      runBlock.append("         bulk collect into " + (returnParam != null ? returnParam.getVarName() : "V_return") + "\n");
    	      runBlock.append("  ");
    	      runBlock.append("FROM TABLE(");
    	    }
    	    runBlock.append(_getCallName(isDiffUser, instanceParamName));
    	    runBlock.append("(");

    	    if (paramCount > 0)
    	    {
    	      runBlock.append("\n");

    	      runBlock.append("  ");
    	      param = params.get(0);
    	      // Arguments go one per line and are separated by commas; generateCallReference is
    	      // told whether the call is pipelined.
    	      param.generateCallReference(runBlock, !_pipelined);

    	      for (int i = 1; i < paramCount; i++) {
    	        runBlock.append(",\n");
    	        runBlock.append("  ");
    	        params.get(i).generateCallReference(runBlock, !_pipelined);
    	      }

    	      runBlock.append("\n");
    	      runBlock.append("  ");
    	    }

    	    runBlock.append(")");
    	    // This second parenthesis closes the TABLE( opened above.
    	    if (_pipelined) {
    	      runBlock.append(")");
    	    }
    	    runBlock.append(";\n");

    	    // The return value is printed first, then every parameter that is not IN, meaning OUT
    	    // and IN OUT.
    	    if (returnParam != null) {
    	      returnParam.generateResultOutput(runBlock);
    	    }

    	    for (int i = 0; i < paramCount; i++)
    	    {
    	      param = params.get(i);
    	      if (!param.getMode().equals(Mode.IN)) {
    	        param.generateResultOutput(runBlock);
    	      }

    	    }

            addRollback(runBlock);
    	    runBlock.append("END;\n");
	    }
	  }//generateRunProcedure
      /**
       * Option key under which the rollback choice is kept in NonUserConfigOptions.
       */
      private String  rollbackStr="Procedure.rollback";
	  final static String INDENT="  ";
	 
        /**
         * Emits an active rollback only when the stored option is exactly "true"; an unset or
         * other value emits it commented out, ready to be enabled by hand.
         */
        private void addRollback(FastStringBuffer runBlock) {
            String rollback=NonUserConfigOptions.get(rollbackStr);
            if(rollback!=null && "true".equals(rollback)){
                runBlock.append("rollback; \n");
            }
            else {
                runBlock.append("--rollback; \n");
            }
        }

        /**
         * Stores "true" only when the text has "rollback;" and no "--rollback;". A block holding
         * "--rollback;" contains both, so it stores "false", and so does a block holding an active
         * and a commented rollback.
         */
        void persistRollback(String trimmed){
            String rollback="" + (trimmed.contains("rollback;") && !trimmed.contains("--rollback;"));
            NonUserConfigOptions.put(rollbackStr,rollback);
        }

	  /**
	   * Fires the trigger with DML on the object named by _getCallName. INSERT lists the parameter
	   * names with their raw getValue text, while UPDATE and DELETE use "where 1=0" and touch no
	   * rows. The block always ends with an active rollback, whatever the stored option, which
	   * undoes the insert.
	   */
	  private void generateRunTrigger(FastStringBuffer runBlock, boolean isDiffUser, ParamTableModel paramTM)
	  {
	    runBlock.append("DECLARE\n");
	    runBlock.append("BEGIN\n");

	    for (String event : this.trEvents)
	    {
	      if ("INSERT".equals(event))
	      {
	        int iCount = paramTM.getRowCount();
	        runBlock.append("  ");
	        runBlock.append("insert into ");
	        runBlock.append(_getCallName(isDiffUser,null));
	        runBlock.append("\n");
	        runBlock.append("  ");
	        runBlock.append("(");
	        for (int i = 0; i < iCount; i++) {
	          if (i != 0) {
	            runBlock.append(",");
	          }
	          runBlock.append(paramTM.getParameter(i).getParamName());
	        }
	        runBlock.append(")\n");
	        runBlock.append("  ");
	        runBlock.append("values\n");
	        runBlock.append("  ");
	        runBlock.append("(");
	        for (int i = 0; i < iCount; i++) {
	          if (i != 0) {
	            runBlock.append(",");
	          }
	          runBlock.append(paramTM.getParameter(i).getValue());
	        }
	        runBlock.append(");\n");
	      }

	      if ("UPDATE".equals(event))
	      {
	        runBlock.append("  ");
	        runBlock.append("update ");
	        runBlock.append(_getCallName(isDiffUser,null));
	        runBlock.append("\n");
	        runBlock.append("  ");
	        runBlock.append("set\n");

	        int iCount = paramTM.getRowCount();
	        for (int i = 0; i < iCount; i++) {
	          if (i != 0) {
	            runBlock.append(",\n");
	          }
              
	          runBlock.append("  ");
              runBlock.append("  ");
	          runBlock.append(paramTM.getParameter(i).getParamName());
	          runBlock.append("=");
	          runBlock.append(paramTM.getParameter(i).getValue());
	        }
            
	        runBlock.append("\n");
	        runBlock.append("  ");
	        runBlock.append("where 1=0;\n");
	      }

	      if ("DELETE".equals(event))
	      {
	        runBlock.append("  ");
	        runBlock.append("delete from ");
	        runBlock.append(_getCallName(isDiffUser,null));
	        runBlock.append("\n");
	        runBlock.append("  ");
	        runBlock.append("where 1=0;\n");
	      }

	    }

	    
	    runBlock.append("  ");
        runBlock.append("rollback; \n");
	    runBlock.append("END;\n");
	  }

	
	  /**
	   * An instance name replaces owner and package entirely. Otherwise the owner is added only
	   * for a different user and a non-empty owner, then the package if present. Each part goes
	   * through DBUtil.addDoubleQuote: owner HR, package PKG and name RUN for a different user
	   * give the three quoted parts joined by dots.
	   */
	  private String _getCallName(boolean isDiffUser, String instanceParamName) {
	    FastStringBuffer fsb = new FastStringBuffer(100);
	   
	    if (instanceParamName != null)
	    {
	      fsb.append(instanceParamName).append('.');
	    }
	    else{
	    if ((isDiffUser)&&(ModelUtil.hasLength(_owner)))
	    {
	        fsb.append(DBUtil.addDoubleQuote(_owner)).append('.');
	    }
        
	    if (ModelUtil.hasLength(_package))
	    {
	        fsb.append(DBUtil.addDoubleQuote(_package)).append('.');
	    }
	    }

        fsb.append(DBUtil.addDoubleQuote(_name));

	    return fsb.toString();
	  }

	  /**
	   * Always owner-qualified, then "(n)" for an overload and "@" plus the connection URL. If
	   * reading the URL throws, the key simply has no URL suffix.
	   */
	  private String _getHashName()
	  {
	    FastStringBuffer retValue = new FastStringBuffer();
	    retValue.append(_getCallName(true,null));
	    if (_overload > 0) {
	      retValue.append("(" + _overload + ")");
	    }

	    String url = null;
	    try {
	      url = _db.getConnection().getMetaData().getURL();
	    } catch (SQLException ignored) {
	      url = null;
	    }
	    if (ModelUtil.hasLength(url))
	    {
	      retValue.append('@').append(url);
	    }

	    return retValue.toString();
	  }
      
	  

		/**
		 * Swapping in a fresh map makes the next construction reparse its buffer, which picks up
		 * source edits.
		 */
		static void resetDefaultParamMap() {
			allDefaultParams=new HashMap<String, Map<String, Map<String, String>>>();
		}
      

        private static Map<String, Map<String, Map<String, String>>> allDefaultParams = new HashMap<>();
        /**
         * Cached per owner.package, plus the unit name for a standalone unit or trigger, so the
         * buffer is read only on the first miss. Later edits are
         * not seen until resetDefaultParamMap runs.
         */
        private Map<String, Map<String, String>> parseDefaultParams(String owner,String packageName,TextBuffer buffer) {
            String cacheKey=owner+"."+packageName;
            // A package key, such as "HR.PKG", is shared by every unit in that package because the
            // whole buffer is parsed at once. A standalone unit gives "HR.null.P", and a trigger
            // gives "HR.N/A.P".
            if(packageName==null || "N/A".equals(packageName))cacheKey+="."+_name;
            Map<String, Map<String, String>> result=allDefaultParams.get(cacheKey);
            if(result==null){
                result=parseDefaultParams(buffer.getString(0, buffer.getLength()));
                allDefaultParams.put(cacheKey, result);
            }
            return result;
        }
        
        /**
         * Runs the default-parameter program over the whole text, reading tuples of parameter id,
         * default expression and owning unit into a map from unit name to a sorted map of
         * parameter name to default.
         */
        private Map<String,Map<String,String>> parseDefaultParams( String text){
            List<LexerToken> tokens=LexerToken.parse(text);
            Map<String,Map<String,String>> result=new HashMap<String,Map<String,String>>();
            try {
                MaterializedPredicate mp=defaultParProgramInstance.run(text,tokens).get("\"default parameters\"");
                for(Tuple t:mp.getTuples()){
                    ParseNode paramName=mp.getAttribute(t, "id");
                    ParseNode expr=mp.getAttribute(t, "pls_expr");
                    ParseNode p=mp.getAttribute(t, "proc");
                    String def=expr.content(tokens);
                    // Strips one pair of enclosing single quotes: "'ABC'" becomes "ABC" and "''"
                    // becomes empty, while a lone "'" stays as it is.
                    if(2<=def.length() && def.charAt(0)=='\'' && def.charAt(def.length()-1)=='\''){
                        def=def.substring(1,def.length()-1);
                    }
                    // A default that names a package member is prefixed with the package: a member
                    // G_LIMIT becomes "PKG.G_LIMIT".
                    for(Member member:packageMembers){
                        if(member.name.equals(def)){
                            def=_package+"."+def;
                            break;
                        }
                    }
                    String proc=p.content(tokens);
                    proc=Service.handleMixedCase(proc);
                    Map<String,String> paramsAndDefaults=result.get(proc);
                    if(paramsAndDefaults==null){
                        paramsAndDefaults=new TreeMap<String,String>();
                        result.put(proc, paramsAndDefaults);
                    }
                    // Uses only the first token of the id node as the key; if the same parameter
                    // appears again for a unit, the later default overwrites the earlier one.
                    paramsAndDefaults.put(Service.handleMixedCase(tokens.get(paramName.from).content), def);
            }
            }
            catch (AssertionError e) {
                System.err.println(e.getMessage());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return result;
            }
        public static void main(String args[]) throws IOException {
            Program.debug=true;
            Service.readFile(Procedure.class,"FND_STATS.pks");
            long t0=System.currentTimeMillis();
            
             
            long t1=System.currentTimeMillis();
            System.out.println("Time = "+(t1-t0)); 
 
         }
      
     

	
}
