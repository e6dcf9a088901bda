/*
 * Turns objects dropped from the database navigator into SQL or PL/SQL text for a worksheet,
 * rendering each statement from StringTemplate templates loaded from a classpath group file.
 * generate is the entry point: it reloads the template group, takes a statement option from saved
 * preferences or from a modal dialog, and then builds either one join query over all dropped
 * tables or one statement per element. The join path queries the data dictionary for foreign keys
 * linking the dropped tables, records each link as a RefPair whose table aliases come from a
 * per-instance AliasGenerator, and turns the pairs into a FROM list and equality conditions.
 * Whether a generated name gets a schema prefix is decided by comparing the schema with the user
 * of the worksheet connection named through setWorksheetConnection.
 */
package oracle.dbtools.raptor.controls;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.PreferencesArb;
import oracle.dbtools.raptor.config.WorksheetDndOptionPanel;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ideimpl.explorer.dnd.MultiTransferable;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectID;
import oracle.javatools.db.Function;
import oracle.javatools.db.PlSqlParameter;
import oracle.javatools.db.Procedure;
import oracle.javatools.db.ReferenceID;
import oracle.javatools.db.datatypes.DataTypeID;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * Utility-class to generate valid sql-statement from a selection of objects.
 * The statement is generated according the type of the object and drop-preference for table and view.
 * If the prompt preference is set, the statement type is chosen through an option selection dialog.
 * This class uses StringTemplate tool to generate the String or code.
 * 
 */
public class DnDDropGenerator {

	/**
	 * Base name of the template group file; setTemplateName turns it into a classpath path ending
	 * in .stg.
	 */
	private static final String DEFAULT_TEMPLATE = "dnd";

	/**
	 * Set only through setTemplateGroup and null until loadTemplates or setTemplateName has run,
	 * so every template lookup relies on generate having loaded a group first.
	 */
	private STGroup m_templateGroup;
	/**
	 * Option for the current generate call: getDropStatement renders 1 and 2 as SELECT, 3 as
	 * INSERT, 4 as UPDATE and 5 as DELETE; 6 sends every element to the snippet branch, and
	 * getOption returns -911 on cancel or for function and procedure drops.
	 */
	private int m_option = 0;
	/**
	 * Replaced on every getOption call; the dialog's OK listener reads its drag type and prompt
	 * setting.
	 */
	private WorksheetDndOptionPanel m_panel;
	/**
	 * Connection whose user name decides whether generated names need a schema prefix;
	 * getTableColumns, getJoinSql and getDropStatement all resolve it by this name.
	 */
	private String _worksheetConnectionName = null;
	
	/**
	 * Created lazily once per instance and never replaced, so alias letters keep advancing across
	 * successive join generations.
	 */
	private AliasGenerator m_aliasGen;
	
	/**
	 * Set before generate; the current-user lookups resolve the connection by this name.
	 */
	void setWorksheetConnection(String conn)
	{
		_worksheetConnectionName = conn;
	}

	/**
	 * Function and procedure drops return -911 without any dialog. Otherwise the panel is seeded
	 * from the saved prompt and choice preferences and shown; a cancelled dialog also yields -911,
	 * which getDropStatement's switch matches to no template, so an ObjectNode then contributes an
	 * empty string.
	 */
	private int getOption(List<?> nodeList, String objtype){

		if( "FUNCTION".equals(objtype) || "PROCEDURE".equals(objtype) ) {
			return -911;
		}

		DBConfig props = DBConfig.getInstance();

		// create the panel and set the values
		m_panel = new WorksheetDndOptionPanel();

		m_panel.setPrompt( props.getInt("DRAG_N_DROP_PROMPT") );
		m_panel.setDragType( props.getInt("DRAG_N_DROP_CHOICES") );	    

		// Join is only enabled when several nodes are dragged and the saved choice is 1 or 2; a
		// null or single-element list disables it, while several nodes with another saved choice
		// leave the panel's join state untouched.
		if (nodeList != null && nodeList.size() > 1)
		{
			int option = m_panel.getDragType();
			if(  option == 2 || option == 1){
				m_panel.enableJoin();
			}	
		}
		else
		{
			m_panel.disableJoin();
		}

		// Only the OK command is handled: it clears the cancel flag, records the chosen option and
		// stores the prompt setting before closing the dialog. Other commands are not handled
		// here, so the cancel flag keeps whatever value the panel holds.
		ActionListener okCancelAL = new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				// The action command is compared with a localized label, so the OK button's
				// command must equal that message text.
				if( (e.getActionCommand()).equals( Messages.getString("DnDDropGenerator.4") ) ) {
					DBConfig props = DBConfig.getInstance();
					m_panel.setCancel(false);                
					m_option = m_panel.getDragType();
					// Once the stored value is nonzero, generate no longer calls this method and
					// reads DRAG_N_DROP_CHOICES instead.
					props.putInt("DRAG_N_DROP_PROMPT", m_panel.getPrompt());
					((JEWTDialog)e.getSource()).closeDialog(true);
				}
			}
		};

		UIUtils.showPanelAsDialog(m_panel, PreferencesArb.getString("DND_LABEL"), okCancelAL, true);

		// is it cancelled?
		if( m_panel.isCanceled() ) {
			return -911;
		}

		// what the user has selected
		return m_panel.getDragType();
	}

	/**
	 * Matches on object name only, ignoring schema, so a same-named table from another schema also
	 * counts as dragged. A null name or list gives false.
	 */
	private boolean objInDragList(String objectName, List<ObjectNode> nodeList)
	{
		if( objectName == null || nodeList == null ) {
			return false;
		}

		ObjectNode tempNode = null;

		for (int a = 0; a < nodeList.size(); a++ ) {
			tempNode = nodeList.get(a);   

			if (tempNode.getObjectName().equals(objectName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reuses any alias already given to schema.table. Pairs from earlier tables are searched
	 * before pairs built in the current call, and within each pair the parent (prim) side is
	 * tested before the child (ref) side; the first match wins. A fresh alias is drawn only when
	 * no pair mentions the table, so a table joined to several others keeps one alias. schema and
	 * tableName must be non-null because equals is called on them.
	 */
	private String getAlias(String schema, String tableName, List<RefPair> refPairs, List<RefPair> freshList)
	{
		String alias = null;
		RefPair refPair = null;
		ListIterator<RefPair> refPairIter = null;
		ListIterator<RefPair> freshListIter = null;
		if(refPairs != null)
		{
			refPairIter = refPairs.listIterator();
		}
		if(freshList != null)
		{
			freshListIter = freshList.listIterator();
		}

		refPair = null;
		while( (refPairIter != null) && refPairIter.hasNext() )
		{
			refPair = refPairIter.next();
			if(schema.equals(refPair.getPrimTableOwner()) &&  tableName.equals(refPair.getPrimTable()) )
			{
				alias = refPair.getPrimAlias();
				break;
			}
			else if(schema.equals(refPair.getRefTableOwner()) &&  tableName.equals(refPair.getRefTable()) )
			{
				alias = refPair.getRefAlias();
				break;
			}

		}

		// need to go through the fresh list also now
		while( (alias == null)  && (freshListIter != null) && freshListIter.hasNext() )
		{
			refPair = freshListIter.next();
			if(schema.equals(refPair.getPrimTableOwner()) &&  tableName.equals(refPair.getPrimTable()) )
			{
				alias = refPair.getPrimAlias();
				break;
			}
			else if(schema.equals(refPair.getRefTableOwner()) &&  tableName.equals(refPair.getRefTable()) )
			{
				alias = refPair.getRefAlias();
				break;
			}
		}

		// it's not a part of any pairs, only a single table
		if(alias == null)
		{
			// E.g. with no earlier pairs, the first three tables reaching this point get A, B and
			// C.
			alias = getAliasGenerator().getNextAlias();
		}

		return alias;
	}

	private AliasGenerator getAliasGenerator(){
		if( m_aliasGen == null ) {
			m_aliasGen = new AliasGenerator();
		}

		return m_aliasGen;
	}

	/**
	 * Builds one RefPair for a foreign key: the prim side is the table owning the referenced
	 * constraint (owner refSchema), the ref side is the table owning the foreign key (owner
	 * schema), each with its columns in constraint position order. Returns null when the
	 * referenced constraint has no column rows or any row names a table that was not dragged, so
	 * only links between dragged tables become join conditions.
	 */
	private RefPair getRefPairsFromConsName(String connection,String schema, String objectName,
			String primConstraintName, String fkConstraintName, String refSchema,List<ObjectNode> nodeList, List<RefPair> refPairs, List<RefPair> freshList)
					throws SQLException {

		// Both queries are the same text and differ only in bound values; ordering by position
		// keeps the parent and child column lists aligned column for column, which
		// getConditionList depends on.
		String refCon_Tab = "select table_name, column_name from all_cons_columns where constraint_name = ? and owner = ? order by position";
		String primCon_Tab = "select table_name, column_name from all_cons_columns where constraint_name = ? and owner = ? order by position";
		ArrayList<Object> paramList = new ArrayList<Object>();
		paramList.add(primConstraintName);
		paramList.add(refSchema);
		ArrayList<Object> paramList2 = new ArrayList<Object>();
		paramList2.add(fkConstraintName);
		paramList2.add(schema);
		ResultSet rs = null;
		DBUtil dBUtil = DBUtil.getInstance(connection);
		rs = dBUtil.executeQuery(primCon_Tab, paramList);
		RefPair ref = null;

		try{
			ArrayList<String> fkCol = new ArrayList<String>(); // the referenced (primary) key columns
			ArrayList<String> pkCol = new ArrayList<String>(); // the foreign key columns
			String fkName = null;
			String pkName = null;
			// The prim table name is read from each row, and the last row's value is the one
			// stored.
			if(rs.next())
			{
				do 
				{
					fkName = rs.getString(1); // table name
					// Returning here still closes rs through the finally block.
					if(!objInDragList(fkName, nodeList))
					{
						return null;
					}
					pkName = rs.getString(2); // column name
					fkCol.add(pkName);

				}while(rs.next());

				ref = new RefPair();
				ref.setPrimTable(fkName);
				ref.setPrimTableOwner(refSchema);
				String alias = getAlias(refSchema, fkName, refPairs, freshList);
				ref.setPrimAlias(alias);
				ref.setPrimConstName(primConstraintName);
				ref.setPrimCols(fkCol);
			}
			else
			{
				return null; // no pair is found for this constraint
			}

			// Closed here because rs is then reassigned to the second query's result, which the
			// finally block closes.
			DBUtil.closeResultSet(rs);

			rs = dBUtil.executeQuery(refCon_Tab, paramList2);
			// falls back to the referenced table name if no rows are returned
			String tabName = fkName;
			String colName;
			if (rs != null)
			{
				while(rs.next())
				{
					tabName = rs.getString(1); // table name
					colName = rs.getString(2); // column name
					pkCol.add(colName);
				}
				DBUtil.closeResultSet(rs); 
			}

			ref.setRefTable(tabName);
			ref.setRefTableOwner(schema);
			String alias;

			// A key whose two sides have the same owner and table reuses the parent alias, so both
			// column lists refer to one table instance; any other child table gets its alias
			// through getAlias.
			if(ref.getPrimTableOwner().equals(ref.getRefTableOwner()))
			{
				if(!ref.getPrimTable().equals(ref.getRefTable()))
				{
					alias = getAlias(schema, tabName, refPairs, freshList);
				}
				else
				{
					alias = ref.getPrimAlias();
				}
			}
			else
			{
				alias = getAlias(schema, tabName, refPairs, freshList);
			}
			ref.setRefAlias(alias);
			ref.setRefConstName(fkConstraintName);
			ref.setRefCols(pkCol);
		}finally{
			// clean up
			DBUtil.closeResultSet(rs); 
		}

		return ref;
	}

	/**
	 * Collects a RefPair for each foreign key of tabName whose referenced constraint is not one of
	 * tabName's own constraints and whose parent was dragged. refPairs holds pairs from earlier
	 * nodes, while the list built here is passed as the fresh list, so aliases assigned earlier in
	 * this same call are reused. Returns null rather than an empty list when nothing qualifies,
	 * which getJoinSql treats as a standalone table.
	 */
	private List<RefPair> getRefPairsForObjectName(String connection,String schema, String tabName,
			List<ObjectNode> nodeList, List<RefPair> refPairs) throws SQLException 
			{
		String q ="select constraint_name, r_constraint_name, r_owner "
				+ "  from all_constraints c where constraint_type = 'R' "
				+ " and table_name = ? "
				+ " and owner = ? and r_constraint_name not in"
				+ " (select constraint_name "
				+ " from all_constraints where table_name = ? "
				+ " and   owner = ?)";

		ArrayList<Object> paramList = new ArrayList<Object>();
		paramList.add(tabName);
		paramList.add(schema);
		paramList.add(tabName);
		paramList.add(schema);
		List<RefPair> refPairList = null;

		// the query gives all the foreign key constraint names of the selected table
		// that reference a table other than the selected table itself

		// accumulate some info for the alias generation
		DBUtil dBUtil = DBUtil.getInstance(connection);
		ResultSet rs = dBUtil.executeQuery(q, paramList);
		RefPair temp = null;  
		String fkConstraintName;
		String refConstraintName;
		String refSchema;

		if (rs != null)
		{
			try{
				while(rs.next()){ 
					fkConstraintName = rs.getString(1); // constraint name
					refConstraintName = rs.getString(2); // referenced constraint name
					refSchema = rs.getString(3); // the referenced table's schema

					// refPairList stays null until the first qualifying pair; getAlias skips a
					// null fresh list.
					temp = getRefPairsFromConsName(connection, schema, tabName, refConstraintName, fkConstraintName, refSchema, nodeList, refPairs, refPairList);

					if(temp != null)
					{
						if (refPairList == null)
						{
							refPairList = new ArrayList<RefPair>();
						}
						refPairList.add(temp);
					}
				}
			} finally {
				DBUtil.closeResultSet(rs);
			}

		}

		return refPairList;
			}
	/**
	 * Checks only the parent (prim) side of each pair, comparing objName with getQuotedPrimTable
	 * and ignoring schema; a null or empty list gives false.
	 */
	private boolean isObjectPartOfRefPair(String objName, List<RefPair> refPairs)
	{
		RefPair ref = null;
		if( refPairs != null && refPairs.size() > 0)
		{
			for(int a = 0; a < refPairs.size(); a++)
			{
				ref = refPairs.get(a);
				if(ref.getQuotedPrimTable().equals(objName))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * get the list of the columns in the object
	 * 
	 * @param schema the schema   
	 * @param tableName the table    
	 * @return the list of columns in the table    
	 */    
	private ArrayList<String> getTableColumns(String connection,String schema, String tableName) throws SQLException
	{
		// Each entry is the prefix plus the quoted column name. The prefix is the quoted table,
		// preceded by the quoted schema when the schema differs from the worksheet user, so a
		// qualified entry has two dots and an unqualified one a single dot, the shape
		// ensureAliasPrefixForColumns splits on. The query has no ORDER BY, so column order is
		// whatever the database returns.
		String q = "select column_name from all_tab_columns where table_name=? AND owner = ?";
		String pre = null;

		ArrayList<Object> paramList = new ArrayList<Object>();
		paramList.add(tableName);
		paramList.add(schema);
		ArrayList<String> columns = new ArrayList<String>();
		DBUtil dBUtil = DBUtil.getInstance(connection);
		ResultSet rs = null;
		String currentUser = null;
		try{
			currentUser = Connections.getInstance().getConnection(_worksheetConnectionName).getMetaData().getUserName();
		}catch(Exception e){
			// On failure currentUser stays null, and any non-null schema is then treated as
			// foreign and qualified.
			Logger.getLogger( getClass().getName() ).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}

		if( (schema != null) && (!schema.equals(currentUser)) )
		{
			pre = DBUtil.addDoubleQuote(schema) + "." + DBUtil.addDoubleQuote(tableName) + ".";
		}
		else
		{
			pre = DBUtil.addDoubleQuote(tableName)  + ".";
		}

		rs = dBUtil.executeQuery(q, paramList);
		if (rs != null)
		{
			try 
			{
				while(rs.next())
				{
					columns.add(pre + DBUtil.addDoubleQuote(rs.getString(1)) );    
				}
			} 
			finally 
			{
				DBUtil.closeResultSet(rs);    
			}
		}

		return columns;    
	}

	/**
	 * Tells whether tableName is absent from a list whose entries have the form [owner.]table
	 * alias, as built by getRefTables. The owner is the text before the first dot, the table runs
	 * from that dot to the first space, and an entry without an owner matches on table alone;
	 * every entry needs a space. E.g. entry OWN.T A with schema OWN and table T gives false. A
	 * null list or table also returns false.
	 */
	private boolean isObjUnique(String schema, String tableName, List<String> maylistObjRef)
	{
		if(maylistObjRef == null || tableName == null)
		{
			return false;
		}
		Iterator<String> it = maylistObjRef.iterator();
		String temp = null;
		String first = null;
		String second = null;
		int a = 0;
		while((it != null) && it.hasNext())
		{
			temp = it.next();
			a = temp.indexOf(".");
			if(a >= 0)
			{
				first = temp.substring(0, a);
				second = temp.substring(temp.indexOf(".") + 1, temp.indexOf(" "));
			}
			else
			{
				first = null;
				second = temp.substring(0, temp.indexOf(" "));
			}

			if(((first == null) || (first.equals(schema))) && (second.equals(tableName)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Assembled table names used in the select statement, make sure that the table that is referencing is aliased and placed first
	 * 
	 * @param refPairList the list of the referencing pairs set by relation 
	 * @return the table names used in the select-statement    
	 */    
	private List<String> getRefTables(List<RefPair> refPairList, String currentUser)
	{
		// For each pair the child (ref) table is added before the parent (prim) table, each as
		// [owner.]table alias and each at most once. The owner prefix is written only when a
		// current user is known and its display name differs, ignoring case, from the table owner.
		// E.g. pairs EMP to DEPT and EMP to LOC give EMP, DEPT, then LOC, with EMP skipped the
		// second time.
		List<String> retList = new ArrayList<String>();
		ListIterator<RefPair> listIter = null;
		RefPair ref = null;

		StringBuilder temp = new StringBuilder();

		listIter = refPairList.listIterator();

		while((listIter != null) && listIter.hasNext())
		{
			ref = listIter.next();
			temp.delete(0, temp.length());
			if(isObjUnique(ref.getQuotedRefTableOwner(), ref.getQuotedRefTable(), retList))
			{
				if( currentUser != null && !Connections.getDisplayName(currentUser).equalsIgnoreCase(ref.getRefTableOwner())  )
				{
					temp.append(ref.getQuotedRefTableOwner());	          
					temp.append(".");
				}
				temp.append(ref.getQuotedRefTable());
				temp.append(" ");
				temp.append(ref.getRefAlias());
				retList.add(temp.toString());
			}
			temp.delete(0, temp.length());
			if(isObjUnique(ref.getQuotedPrimTableOwner(), ref.getQuotedPrimTable(), retList))
			{
				if( currentUser != null && !Connections.getDisplayName(currentUser).equalsIgnoreCase(ref.getPrimTableOwner())  )
				{
					temp.append(ref.getQuotedPrimTableOwner());	          
					temp.append(".");
				}
				temp.append(ref.getQuotedPrimTable());
				temp.append(" ");
				temp.append(ref.getPrimAlias());
				retList.add(temp.toString());
			}
		}

		return retList;    
	}

	/**
	 * Get the join-conditions out of the referencing pairs.
	 * Normally the primary key (Parent) of one table is connected upon the foreign key(child) of another table
	 * 
	 * @param refPairList the referencing pairs
	 * @return List<CondObj>     
	 */

	private List<CondObj> getConditionList(List<RefPair> refPairList){
		ListIterator<RefPair> refPairsIter = null;
		RefPair ref = null; 
		ListIterator<String> primTableColIter = null;
		ListIterator<String> refTableColIter = null;
		List<String> primColList = null;
		List<String> refColList = null;
		CondObj cObj = null;
		List<CondObj> tempList = null;
		refPairsIter = refPairList.listIterator();
		while((refPairsIter != null) && refPairsIter.hasNext())
		{
			ref = refPairsIter.next();
			primColList = ref.getPrimCols();
			refColList = ref.getRefCols();

			// A length mismatch aborts the whole join with IllegalStateException instead of
			// producing partial conditions.
			if(primColList.size() != refColList.size())
			{
				throw new IllegalStateException(MessageFormat.format(Messages.getString("DnDDropGenerator.19"), primColList.size(), refColList.size(), ref.getRefTableOwner()+"."+ref.getRefTable()));
			}

			primTableColIter = primColList.listIterator();
			refTableColIter = refColList.listIterator();

			// The nth referenced column is joined to the nth foreign key column, each prefixed by
			// its table alias, so a two-column key yields two conditions. The result stays null
			// when no pair contributes, which constructJoinSQL reports to the template by setting
			// cond to false.
			while((primTableColIter != null) && (refTableColIter != null) && primTableColIter.hasNext() && refTableColIter.hasNext())
			{
				if(tempList == null) 
				{
					tempList = new ArrayList<CondObj>();
				}
				cObj = new CondObj();
				cObj.setCol1(ref.getPrimAlias() + "." + DBUtil.addDoubleQuote( primTableColIter.next() ));
				cObj.setCol2( ref.getRefAlias() + "." + DBUtil.addDoubleQuote( refTableColIter.next() ) );
				tempList.add(cObj);
			}
		}
		return tempList;    
	}

	/**
	 * Renders SelectStatement with the cond flag true only when conditions exist. If the rendered
	 * text ends in a dangling ' AND ;', that tail is cut back to ';', e.g. 'A.x = B.y AND ;'
	 * becomes 'A.x = B.y;'.
	 */
	private String constructJoinSQL(List<String> colList, List<String> objList, List<CondObj> condList)
	{
		ST template = getTemplateGroup().getInstanceOf("SelectStatement");

		template.add("colList", colList);
		template.add("objectNames", objList);
		template.add("cond", condList != null && condList.size() > 0);
		template.add("condList", condList);
		String retStr = template.render();
		if( retStr.endsWith(" AND ;") ) {
			retStr = retStr.substring(0, retStr.lastIndexOf(" AND ;"))+";";
		}
		return retStr;
	}

	/**
	 * make sure that all the columns are aliased with a prefix, modifying the list in place
	 * 
	 * @param colStrList the List<String> to modify 
	 * @param refPairs the List<RefPair> object that contains the prefix (table alias)
	 */    
	private void ensureAliasPrefixForColumns(List<String> colStrList, List<RefPair> refPairs)
	{

		if((colStrList == null) || (refPairs == null))
		{
			return;
		}

		ListIterator<String> colStrListIter = null;
		RefPair rf = null;
		colStrListIter = colStrList.listIterator();

		String temp = null;
		String ownerName = null;
		String tablePart = null;
		String colPart = null;
		int a = 0;
		int b = 0;
		// ensure the column is aliased, go through the list and compare if the colWithPrefix
		// contains any column string from the table cols under the refPair, if so, replace
		while((colStrListIter != null) && colStrListIter.hasNext())
		{

			temp = colStrListIter.next();
			// The first and last dots split the entry: with two dots the owner precedes the first
			// and the table lies between them; with one dot there is no owner. E.g. for X.T.C, a=1
			// and b=3 give owner X, table T, column C. Every entry needs at least one dot, which
			// getTableColumns always writes.
			a = temp.indexOf(".");
			b = temp.lastIndexOf(".");

			if(a != b)
			{
				ownerName = temp.substring(0, a);
				tablePart = temp.substring(a + 1, b);
			}
			else
			{
				ownerName = null;
				tablePart = temp.substring(0, a);
			}

			colPart = temp.substring(b + 1);

			// The first pair whose parent side matches wins, then its child side; columns of
			// tables in no pair keep their table-qualified form, matching the unaliased standalone
			// tables in the FROM list.
			for(int x = 0; x < refPairs.size(); x++)
			{
				rf = refPairs.get(x);

				if(((ownerName == null) || (ownerName.equals(rf.getQuotedPrimTableOwner()))) && (tablePart.equals(rf.getQuotedPrimTable())))
				{
					colStrListIter.set(rf.getPrimAlias() + "." + colPart);	
					break;
				}
				else if(((ownerName == null) || (ownerName.equals(rf.getQuotedRefTableOwner()))) && (tablePart.equals(rf.getQuotedRefTable())))
				{
					colStrListIter.set(rf.getRefAlias() + "." + colPart);
					break;
				}    

			}
		}
	}

	/**
	 * Builds one SELECT joining the dragged tables. Each node contributes its foreign key pairs to
	 * other dragged tables, or, when it has none and is not already a parent in an earlier pair, a
	 * standalone FROM entry; every node contributes all its columns. The FROM list is the pair
	 * tables followed by the remaining standalone tables, and columns of paired tables are
	 * rewritten to alias form.
	 */
	private String getJoinSql(List<ObjectNode> nodelist) throws SQLException {
		List<RefPair> refPairList = null;
		List<String> objList = null;
		List<String> columns = null;
		List<String> refTables = null;
		String sQL = "";
		ListIterator<String> objListIter = null;

		refPairList = new ArrayList<RefPair>();
		objList = new ArrayList<String>();
		refTables = new ArrayList<String>();
		columns = new ArrayList<String>();

		String objectName;
		// (1) check for tables that are connected through PK,FK relation
		// (2) get alias and column names for the selected Objects
		for(int a = 0; a < nodelist.size(); a++)
		{
			List<RefPair> tempList;
			ObjectNode node = nodelist.get(a);
			String schemaName = node.getSchemaName();
			objectName = node.getObjectName();

			tempList = getRefPairsForObjectName(node.getConnectionName(), schemaName, 
					objectName, nodelist, refPairList);

			// this will return a previous refPair list and this tempList should be added to the 
			// refPairList
			// if tempList is null, check if object is a part of current refPairList, 
			// if yes no action is required if no,
			// then it's an independent selection so add
			if(tempList != null)
			{
				refPairList.addAll(tempList);
			}
			else
			{
				// Only pairs gathered so far are checked here; a table that becomes a parent in a
				// later node's pair is removed by the isUnique filter after the loop.
				if(!isObjectPartOfRefPair(node.getObjectName(), refPairList))
				{ 
					String currentUser = null;  
					try{
						currentUser = Connections.getInstance().getConnection(_worksheetConnectionName).getMetaData().getUserName();
					}catch(Exception e){
						Logger.getLogger( getClass().getName() ).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}

					// The schema is left off when it equals the worksheet user.
					if( !currentUser.equals(schemaName) )
					{
						objList.add(DBUtil.addDoubleQuote(schemaName) + "." + DBUtil.addDoubleQuote(node.getObjectName()));
					}
					else
					{
						objList.add(DBUtil.addDoubleQuote(node.getObjectName()));
					}
				}
			}

			// col list is the same for both FK and PK
			columns.addAll(getTableColumns(node.getConnectionName(), schemaName, node.getObjectName()));
		}

		// table list
		String currentUser = null;  
		try{
			currentUser = Connections.getInstance().getConnection(_worksheetConnectionName).getMetaData().getUserName();
		}catch(Exception e){
			Logger.getLogger( getClass().getName() ).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}

		refTables.addAll(getRefTables(refPairList, currentUser));

		// This filter must run after the loop: e.g. dragging DEPT then EMP, DEPT has no foreign
		// key and is first added as standalone, and only EMP's pair makes it a parent, so it is
		// removed here to avoid listing it twice in FROM.
		objListIter = objList.listIterator();
		while( (objListIter != null) && objListIter.hasNext() )
		{
			objectName = objListIter.next();
			if(!isUnique(refPairList, objectName)) {
				objListIter.remove();
			}
		}

		refTables.addAll(objList);

		// Runs after every node's columns are gathered and all pairs are known, so each paired
		// table's columns get that table's alias.
		ensureAliasPrefixForColumns(columns, refPairList);

		// condition list
		List<CondObj> condList = getConditionList(refPairList);
		sQL = constructJoinSQL(columns, refTables, condList);

		return sQL;
	}

	/**
	 * Returns false when objectName, split at its first dot into schema and table, names either
	 * side of any pair; without a dot only the table must match. A null name or pair list counts
	 * as unique. Comparison uses the quoted getters, the form objList entries are built in.
	 */
	private boolean isUnique(List<RefPair> refPairs, String objectName) 
	{
		String schema = null;
		String table = null;
		int a = 0;
		if(objectName != null && refPairs != null)
		{
			a = objectName.indexOf(".");
			if(a >= 0)
			{
				schema = objectName.substring(0, a);
				table = objectName.substring(a + 1); 
			}
			else
			{
				table = objectName;
			}
			// check if objectName exists in refpair, if so don't add to objList remove from objList
			ListIterator<RefPair> refPairsIter  = refPairs.listIterator();
			RefPair refPair = null;

			while((refPairsIter != null) && refPairsIter.hasNext())
			{
				refPair = refPairsIter.next();

				if( (((schema == null) || (schema.equals(refPair.getQuotedPrimTableOwner())) ) && (table.equals(refPair.getQuotedPrimTable()))) 
						|| (((schema == null) || (schema.equals(refPair.getQuotedRefTableOwner())) ) && (table.equals(refPair.getQuotedRefTable()))))
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Elements other than ObjectNode are dropped before the join is built.
	 */
	private String getJoinStatement(List<?> nodeList) throws SQLException
	{
		Object o = null;
		List<ObjectNode> objNodeList = new ArrayList<ObjectNode>();

		for(int a = 0; a < nodeList.size(); a++)
		{
			o = nodeList.get(a);

			if(o instanceof ObjectNode)
			{
				objNodeList.add((ObjectNode)o);
			}
		}

		return getJoinSql(objNodeList);
	}

	/**
	 * Generate the statement for table/view object.
	 * The generation depends on the Drop-Option which the user has chosen in the dialog
	 * If the user chooses join as option, a join-statement is generated for all the objects
	 * 
	 * @param objList the NodeObjects or TreeNodes or Objects with sql type string like column or data type
	 * @param objectNodeType The type of the object
	 * @return the string for drop process
	 */
	protected StringBuilder generate(List<?> objList, String objectNodeType)throws UnsupportedFlavorException, IOException, SQLException, DBException, AbortException 
	{
		StringBuilder dropStatements = new StringBuilder();
		Object o = null;
		ObjectNode objectNode = null;
		// Templates are reloaded on every call, so a group installed earlier through
		// setTemplateName is replaced by the default group here.
		loadTemplates();

		DBConfig props = DBConfig.getInstance();

		// A stored prompt value of 0 shows the dialog; any other value uses the saved choice
		// without asking.
		if(props.getInt("DRAG_N_DROP_PROMPT") == 0){
			m_option = getOption(objList, objectNodeType);
		}
		else{
			m_option = props.getInt("DRAG_N_DROP_CHOICES");
		}

		// If JOIN option is chosen and more than one object is selected
		if(m_option == 2 && objList.size() > 1 )
		{
			// Option 2 with a single element falls through to the loop, where getDropStatement
			// renders it as a plain SELECT.
			return dropStatements.append(getJoinStatement(objList));
		}

		for(int a = 0; a < objList.size(); a++)
		{
			o = objList.get(a); // get element from the draglist
			// Option 6 sends every element to the snippet branch below whatever its type; -911
			// still reaches here but renders an ObjectNode as an empty string.
			if( m_option != 6 && o instanceof ObjectNode ) {
				objectNode = (ObjectNode)o; // cast object
				dropStatements.append(getDropStatement( objectNode, null, objectNodeType, m_option ));
			} else if( m_option != 6 && o instanceof PlSqlNode ) {
				// This branch ignores m_option except for 6, so the -911 getOption returns for
				// function and procedure drops still yields a call block.
				dropStatements.append( buildStatementForPlSqlNode( (PlSqlNode)o ) );
			} else if ( m_option != 6 && o instanceof ChildObjectElement ) {
				// Column names come from the whole drag list, not just this element. Column
				// elements of other connection types or parent kinds append nothing and the loop
				// moves on.
				String[] colNames = getColNamesFromNodes(objList);

				// for Oracle column nodes, all dragged columns go into one statement
				if( "Oracle".equals(((ChildObjectElement)o).getProperty("ConnectionType"))
						&& ("COLUMN".equals(objectNodeType) || "VIEW_COLUMN".equals(objectNodeType)) ) {
					String objName = (String)((ChildObjectElement)o).getProperty("OBJECT_NAME");

					dropStatements.append(getDropStatement((ChildObjectElement)o, colNames, (String)((ChildObjectElement)o).getProperty("PARENT TYPE"), m_option));
					break; // just process the first one... don't worry about remaining columns
				} 
			} else {							// Snippet drag n drop
				// Each such element is appended as its toString text followed by a comma, so this
				// output ends with a trailing comma.
				dropStatements.append(o.toString() + ",");
			}
		}

		return dropStatements;
	}

	/**
	 * Produces one quoted NAME per list element in list order, read from a ChildObjectElement
	 * itself, from a tree node's user object, or from the tree node a MultiTransferable carries.
	 * Elements whose user object is not a ChildObjectElement get the placeholder UNEXPECTEDTYPE,
	 * keeping positions aligned with the list. A null or empty list yields null; any other element
	 * type must be a DefaultMutableTreeNode or the cast throws ClassCastException.
	 */
	private String[] getColNamesFromNodes(List<?> childChildObjectElements ) throws UnsupportedFlavorException, IOException {
		String[] colNames = null;
		Object trObj = null;
		DefaultMutableTreeNode transferableNode = null;
		Object userObj = null; 
		int countUserObj = 0;

		if( childChildObjectElements == null || childChildObjectElements.size() == 0 ) {
			return colNames;
		}

		colNames = new String[childChildObjectElements.size()];

		for( Object next : childChildObjectElements ) {
			if( next instanceof MultiTransferable )  {
				trObj = ((MultiTransferable)next).getTransferData( TransferableTreeNode.TREE_NODE_FLAVOR );
				transferableNode = (DefaultMutableTreeNode)trObj;
			} else if( next instanceof ChildObjectElement ) {
				userObj = next;
			} else {
				transferableNode = (DefaultMutableTreeNode)next;
			}

			if( transferableNode != null ){
				userObj = transferableNode.getUserObject();
			}

			if( userObj instanceof ChildObjectElement ) {
				ChildObjectElement coe = (ChildObjectElement)userObj;
				colNames[countUserObj++] = DBUtil.addDoubleQuote((String)coe.getProperty("NAME")); 
			} else {
				colNames[countUserObj++] = "UNEXPECTEDTYPE";
			}
		}
		return colNames;
	}

	/**
	 * Renders ProcedureStatement, or FunctionStatement with the resolved return type name for a
	 * Function, passing the quoted schema.object name, the quoted parameter names and one
	 * declaration per parameter. Every owned object is cast to PlSqlParameter, and a routine with
	 * none leaves both arrays null. The result ends with a newline so several dropped routines
	 * stay on separate lines.
	 */
	private String buildStatementForPlSqlNode(PlSqlNode node )
	{
		ST stmt = null;
		String typeString = "";
		String[] paramList = null;
		String[] procArgsList = null; 
		String returnTypeStr = null;
		DBObject dbo = node.getDBObject();
		int functionInstance = 0;

		String typeName = null;
		DBObjectID ref = null; //temp reference to store the referenced objects, types etc
		int a = 0;
		String lengthForParam = null;
		if(!(dbo instanceof Function))
		{
			stmt = getTemplateGroup().getInstanceOf("ProcedureStatement");
		}
		else
		{
			// If resolving the return type throws, the error is logged and functionInstance stays
			// 0, so the template is filled without returnType.
			try{
				stmt = getTemplateGroup().getInstanceOf("FunctionStatement");
				DBObjectID retType = ((Function)node.getDBObject()).getReturnTypeID();
				returnTypeStr = retType.resolveID().getName();
				functionInstance = 1;
			}catch(Exception e){
				Logger.getLogger( getClass().getName() ).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}

		}

		DBObject[] dbObjList = node.getDBObject().getOwnedObjects();
		String parentSchema = node.getSchemaName();
		String parentObj = node.getObjectName();
		String name = DBUtil.addDoubleQuote(parentSchema) + "." + DBUtil.addDoubleQuote(parentObj);

		if(dbObjList != null && dbObjList.length > 0)
		{
			paramList = new String[dbObjList.length];
			procArgsList = new String[dbObjList.length]; // contains typeString
			for(DBObject dbo2 : dbObjList)
			{
				paramList[a++] = DBUtil.addDoubleQuote(((PlSqlParameter)dbo2).getName());
				// get table str or column type
				ref = ((PlSqlParameter)dbo2).getDataTypeID();// reference can be dataTypeID or RefID
				// A DataTypeID gives its type name; a ReferenceID is written as name%TYPE, which
				// is never in CHARACTER_TYPES and so never gets a length.
				if(ref instanceof DataTypeID){
					typeName = ((DataTypeID)ref).getTypeName();
				}
				else if(ref instanceof ReferenceID)
				{
					typeName = ((ReferenceID)ref).getName() + "%TYPE";
				}
				// Character types get their length from the data dictionary, e.g. VARCHAR2 with
				// DATA_LENGTH 30 becomes VARCHAR2(30); a null lookup result falls back to
				// VARCHAR2(200).
				if(isCharType(typeName))
				{
					lengthForParam = "";
					if(!(node.getDBObject() instanceof Function))
					{
						lengthForParam = getLengthForParam(node, ((Procedure)node.getDBObject()).getSchema().getName(), ((PlSqlParameter)dbo2).getName(), ((Procedure)node.getDBObject()).getName(), ((Procedure)node.getDBObject()).getType());
					}
					else
					{
						lengthForParam = getLengthForParam(node, ((Function)node.getDBObject()).getSchema().getName(), ((PlSqlParameter)dbo2).getName(), ((Function)node.getDBObject()).getName(), ((Function)node.getDBObject()).getType());
					}
					typeName = typeName + ((lengthForParam == null) ? "(200)" : "(" + lengthForParam + ")");
				}
				// a was already advanced when the name was stored, so a - 1 is this parameter's
				// slot in both arrays.
				procArgsList[a - 1] = DBUtil.addDoubleQuote( ((PlSqlParameter)dbo2).getName())  + "  " + typeName; 
			}
		}

		if(functionInstance == 0)
		{
			stmt.add("objectName", name);
			stmt.add("paramList", paramList);
			stmt.add("procArgs", procArgsList);
		}
		else
		{

			stmt.add("objectName", name);
			stmt.add("paramList", paramList);
			stmt.add("procArgs", procArgsList);
			stmt.add("returnType", returnTypeStr);
		}

		typeString = stmt.render();
		return typeString + "\n";
	}

	/**
	 * Looks up DATA_LENGTH for one argument by owner, routine name and argument name on the node's
	 * own connection. Any failure is logged and gives null, which the caller turns into a length
	 * of 200.
	 */
	private String getLengthForParam(PlSqlNode node, String schema, String paramName, String objectName, String objectType)
	{
		String q = "SELECT DATA_LENGTH FROM SYS.ALL_ARGUMENTS WHERE OWNER = ? AND OBJECT_NAME = ? AND ARGUMENT_NAME = ?";
		ArrayList<Object> paramList = new ArrayList<Object>();
		paramList.add(schema);
		paramList.add(objectName);
		paramList.add(paramName);
		String lengthOfParam = null;
		try{
			DBUtil dbutil = DBUtil.getInstance( Connections.getInstance().getConnection( node.getConnectionName() ) );

			lengthOfParam = dbutil.executeReturnOneCol(q, paramList);
		}catch(Exception e){
			Logger.getLogger( getClass().getName() ).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return lengthOfParam;

	}

	/**
	 * Renders one statement for a table, view or column drop. Columns come from snippets when
	 * given, otherwise from the node's COLUMN or VIEW_COLUMN children as quoted names. Options 1
	 * and 2 render the same SELECT, 3 an INSERT with one value slot per column, 4 an UPDATE and 5
	 * a DELETE with only the table name; any other option renders nothing and returns an empty
	 * string.
	 */
	private String getDropStatement(Object obj, String[] snippets, String objectNodeType, int option) throws SQLException, AbortException, DBException
	{
		String sql = "";
		int ownInstance = 0; 
		String[] columns = null;
		String schema = "";
		String objectName = "";
		if( obj instanceof ObjectNode ) {
			((ObjectNode)obj).ensureOpen();
			String connName = ((ObjectNode)obj).getConnectionName();
			schema = ((ObjectNode)obj).getSchemaName();
			objectName = ((ObjectNode)obj).getObjectName();

			if( snippets == null ) {
				List<?> l = null;
				if(objectNodeType.equals("VIEW"))
				{
					l = ((ObjectNode)obj).getNodeInstance().listChildren("VIEW_COLUMN");
				}
				else
				{
					l = ((ObjectNode)obj).getNodeInstance().listChildren("COLUMN");
				}

				// A null child list gives an empty column array rather than null, so the templates
				// and the INSERT value array see zero columns.
				columns = l != null ? new String[l.size()] : new String[0];
				int i = 0;
				if( columns.length > 0 ) {
					for( Object col : l ) {
						columns[i] = DBUtil.addDoubleQuote((String)((DBChildInstance)col).getProperty("NAME")); 
						i++;
					}
				}
			} else {
				columns = snippets;
			}

		} else if( obj instanceof ChildObjectElement ) {
			java.net.URL url = ((ChildObjectElement)obj).getURL();
			String connName = Connections.getConnName(url);
			// Child elements carry schema and object name as properties; their columns come only
			// from snippets.
			schema = (String)((ChildObjectElement)obj).getProperty("SCHEMA");
			objectName = (String)((ChildObjectElement)obj).getProperty("OBJECT_NAME");
			columns = snippets;
		}

		// A case-sensitive match with the worksheet user means the object is named without its
		// schema in every template below.
		if( Connections.getInstance().getConnection(_worksheetConnectionName).getMetaData().getUserName().equals(schema) ) {
			ownInstance = 1;
		}

		ST stmt = null;
		switch( option ) {
		case 1: 
			stmt = getTemplateGroup().getInstanceOf("SelectStatement");
			if( ownInstance == 0 ) {
				stmt.add("objectNames", DBUtil.addDoubleQuote(schema) + "." + DBUtil.addDoubleQuote(objectName));
			} else {
				stmt.add("objectNames", DBUtil.addDoubleQuote(objectName));
			}
			stmt.add("colList", columns);
			break;

		case 2: 
			stmt = getTemplateGroup().getInstanceOf("SelectStatement");
			if( ownInstance == 0 ) {
				stmt.add("objectNames", DBUtil.addDoubleQuote(schema) + "." + DBUtil.addDoubleQuote(objectName));
			} else {
				stmt.add("objectNames", DBUtil.addDoubleQuote(objectName));
			}
			stmt.add("colList", columns);
			break;

		case 3: 
			stmt = getTemplateGroup().getInstanceOf("InsertStatement");
			if( ownInstance == 0 ) {
				stmt.add("tableName", DBUtil.addDoubleQuote(schema) + "." + DBUtil.addDoubleQuote(objectName));
			} else {
				stmt.add("tableName", DBUtil.addDoubleQuote(objectName));
			}
			// Its elements are all null, so it carries only the column count.
			stmt.add("valList", new String[columns.length]);
			stmt.add("colList", columns);
			break;

		case 4: 
			stmt = getTemplateGroup().getInstanceOf("UpdateStatement");
			if( ownInstance == 0 ) {
				stmt.add("tableName", DBUtil.addDoubleQuote(schema) + "." + DBUtil.addDoubleQuote(objectName));
			} else {
				stmt.add("tableName", DBUtil.addDoubleQuote(objectName));
			}
			break;

		case 5: 
			stmt = getTemplateGroup().getInstanceOf("DeleteStatement");
			if( ownInstance == 0 ) {
				stmt.add("tableName", DBUtil.addDoubleQuote(schema) + "." + DBUtil.addDoubleQuote(objectName));
			} else {
				stmt.add("tableName", DBUtil.addDoubleQuote(objectName));
			}
			break;
		}

		if( stmt != null ) {
			sql = stmt.render() + "\n";
		}

		return sql;
	}

	/**
	 * Set the templates for all the objecttypes and generate the stringtemplategroup
	 */
	private void loadTemplates()
	{
		setTemplateName(DEFAULT_TEMPLATE);
	}

	/**
	 * Loads templates/<name>.stg from the classpath under this package. The thread context class
	 * loader is switched to this class's loader while the group is created, and restored in
	 * finally even if loading throws, so the calling thread's loader is never left changed.
	 */
	public void setTemplateName(String templateName) {
		ClassLoader oldContextClassLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(
				DnDDropGenerator.class.getClassLoader());
		try {
			setTemplateGroup(new STGroupFile("oracle/dbtools/raptor/controls/templates/" + templateName + ".stg"));
		} finally {
			Thread.currentThread().setContextClassLoader(
					oldContextClassLoader);
		}
	}

	protected void setTemplateGroup(STGroup templateGroup) {
		m_templateGroup = templateGroup;
	}

	protected STGroup getTemplateGroup() {
		return m_templateGroup;
	}

	/**
	 * Exact, case-sensitive membership; a null type name returns false.
	 */
	private boolean isCharType(String alias)
	{
		return CHARACTER_TYPES.contains(alias);    
	}

	/**
	 * Only these four names receive a length suffix; other types, including %TYPE anchors, are
	 * written as they are.
	 */
	private static final Set<String> CHARACTER_TYPES =  new HashSet<String>(Arrays.asList("CHAR", "NCHAR", "VARCHAR2", "NVARCHAR2"));

	/**
	 * One foreign key link between two dragged tables: the prim side is the parent owning the
	 * referenced constraint, the ref side the child owning the foreign key. Both column lists are
	 * in constraint position order and must be the same length for getConditionList. The quoted
	 * getters return the addDoubleQuote form used when comparing against generated FROM entries
	 * and column strings.
	 */
	private static class RefPair {
		private String ref_Tab_Owner;
		private String ref_TableName;
		private String ref_Constraint_Name;
		private List<String> ref_Tab_Col;
		private String ref_Tab_Alias;
		private String prim_Tab_Owner;
		private String prim_TableName;
		private String prim_Constraint_Name;
		private List<String> prim_Tab_Col;
		private String prim_Tab_Alias;

		String getRefTableOwner()
		{
			return ref_Tab_Owner;
		}

		String getQuotedRefTableOwner()
		{
			return DBUtil.addDoubleQuote(ref_Tab_Owner);
		}

		String getRefTable()
		{
			return ref_TableName;
		}

		String getQuotedRefTable()
		{
			return DBUtil.addDoubleQuote(ref_TableName);
		}


		String getRefConstName()
		{
			return ref_Constraint_Name;
		}

		List<String> getRefCols()
		{
			return ref_Tab_Col;
		}

		String getRefAlias()
		{
			return ref_Tab_Alias;
		}

		String getPrimTableOwner()
		{
			return prim_Tab_Owner;
		}

		String getQuotedPrimTableOwner()
		{
			return DBUtil.addDoubleQuote(prim_Tab_Owner);
		}

		String getPrimTable()
		{
			return prim_TableName;
		}

		String getQuotedPrimTable()
		{
			return DBUtil.addDoubleQuote(prim_TableName);
		}

		List<String> getPrimCols()
		{
			return prim_Tab_Col;
		}

		String getPrimAlias()
		{
			return prim_Tab_Alias;
		}

		String getPrimConstName()
		{
			return prim_Constraint_Name;
		}

		void setRefTableOwner(String owner)
		{
			ref_Tab_Owner = owner;
		}

		void setRefTable(String tableName)
		{
			ref_TableName = tableName;
		}


		void setRefConstName(String constName)
		{
			ref_Constraint_Name = constName;
		}

		void setRefCols(List<String> refCols)
		{
			ref_Tab_Col = refCols;
		}

		/**
		 * The list must have been supplied through setRefCols first, since the field starts null.
		 */
		void addRefCol(String newVal)
		{
			ref_Tab_Col.add(newVal);
		}

		void setRefAlias(String alias)
		{
			ref_Tab_Alias = alias;
		}

		void setPrimTableOwner(String owner)
		{
			prim_Tab_Owner = owner;
		}

		void setPrimTable(String tableName)
		{
			prim_TableName = tableName;
		}

		/**
		 * The list must have been supplied through setPrimCols first, since the field starts null.
		 */
		void addPrimCol(String newCol)
		{
			prim_Tab_Col.add(newCol);
		}

		void setPrimCols(List<String> primCols)
		{
			prim_Tab_Col = primCols;
		}

		void setPrimAlias(String alias)
		{
			prim_Tab_Alias = alias;
		}

		void setPrimConstName(String constName)
		{
			prim_Constraint_Name = constName;
		}

		/**
		 * Yields alias.table.column, three dot-separated parts.
		 */
		String getQualifiedPrimTableCol(String colName)
		{
			return prim_Tab_Alias + "." + prim_TableName + "." + colName;
		}
		String getQualifiedRefTableCol(String colName)
		{
			return ref_Tab_Alias + "." + ref_TableName + "." + colName;
		}
	}

	/**
	 * One equality in the join: col1 holds the parent alias and column, col2 the child alias and
	 * column. The public getters let the template read them as col1 and col2 properties.
	 */
	private static class CondObj {
		private String col1;
		private String col2;

		public String getCol1() {
			return col1;
		}

		public String getCol2() {
			return col2;
		}

		void setCol1(String col) {
			col1 = col;
		}

		void setCol2(String col) {
			col2 = col;
		}
	}

	/**
	 * Yields A through Z, then AA through ZZ, then AAA and so on: each call takes the letter at
	 * pos and repeats it cloneCount + 1 times. E.g. the 26th call returns Z and wraps pos to 0
	 * with cloneCount 1, so the 27th returns AA.
	 */
	private class AliasGenerator {
		private int cloneCount;
		private int pos;
		private String aliasString;
		private StringBuilder sb;

		AliasGenerator()
		{
			cloneCount = 0;
			pos = 0;
			aliasString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			sb = new StringBuilder();
		}

		String getNextAlias()
		{
			String retStr = null;
			sb.delete(0, sb.length());
			// Both branches take exactly one letter; at the last position substring(pos) is just
			// the final letter.
			if(pos < aliasString.length() -1)
			{
				sb.append(aliasString.substring(pos, pos + 1)); 
			}
			else
			{
				sb.append(aliasString.substring(pos));
			}
			pos++;

			retStr = sb.toString();
			for(int a = 0; a < cloneCount; a++)
			{
				sb.append(retStr);
			}      
			// pos can only reach 26 here, so the modulo resets it to 0 while cloneCount grows by
			// one.
			if(pos > aliasString.length() - 1)
			{
				pos = pos % aliasString.length();
				cloneCount++;
			}
			return sb.toString();
		}
	}

}
