/*
 * Imports and deploys APEX application export scripts from the IDE. The two wizard launchers build
 * their step lists and a shared Namespace, keyed by the constants below, that the wizard panels
 * read and fill. getInfo and getScriptStatus scan an export script line by line: the first pulls
 * install parameters, the second finds whether it carries a supporting-object install script.
 * processFile then writes a wrapper script that sets the install options and runs the export with
 * "@". Several database helpers lock the connection through Connections, make one APEX call and
 * unlock in finally; the query helpers near the end skip the lock.
 */
package oracle.dbtools.raptor.apex.importer;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;
import oracle.jdbc.OraclePreparedStatement;

public class ApexImporter 
{
	public static final String CONNECTION = "connection";
	/**
	 * The p_ values equal the parameter names getInfo reads from the export script, so its map can
	 * go straight into processFile.
	 */
	public static final String APEX_NAME = "p_name";
	public static final String APEX_ALIAS = "p_alias";
	public static final String APEX_ID = "p_id";
	public static final String APEX_BUILD ="p_build_status";
	public static final String APEX_OWNER ="p_owner";
	public static final String APEX_OFFSET ="offset";
	public static final String APEX_SGID = "sgid";
	public static final String APEX_WORKSPACE = "workspace_name";
	public static final String APEX_SELECTED_COMBO = "SEL";
	public static final String APEX_ISOVERWRITE = "ISOVERWRITE";
	public static final String APEX_APP_NAME = "APP_NAME";
	public static final String APEX_FROM_DEPLOY = "APEX_FROM_DEPLOY";
	public static final String APEX_INFO ="APEX_INFO";
	public static final String APEX_AVAILID = "APEX_AVAILID";
	public static final String APEX_WORKSPACELIST = "APEX_WORKSPACELIST";
	public static final String APEX_LOCKCONNNAME = "APEX_LOCKCONNNAME";
	public static final String APEX_DBO = "APEX_DBO";
	public static final String APEX_USERNAME = "APEX_USERNAME";
	public static final String APEX_TOCONN = "APEX_TOCONN";
	public static final String APEX_FROMCONN = "APEX_FROMCONN";
	
	public static final String CONTEXT_KEY = "CONTEXT";
	public static final String WIZARD_KEY = "WIZ";
	public static final String FILE_KEY = "FILENAME";
	public static final String SCRIPT_STATUS_KEY = "SCRIPT.STATUS";
	public static final String RUN_SCRIPT_KEY = "SCRIPT.RUN";
	
	/**
	 * NONE means no install-script block was found, NONCONDITIONAL means one was found with no
	 * p_condition line, and CONDTIONAL means a p_condition line appeared inside that block.
	 */
	public static enum ScriptStatus {NONE, NONCONDITIONAL, CONDTIONAL};
	
	private static final Logger LOGGER = Logger.getLogger(ApexImporter.class.getName());
	/**
	 * Fallback used whenever a null or empty encoding is passed; processFile also uses it for the
	 * wrapper file it writes.
	 */
	public static final String ENCODING = "UTF-8";
	public static final String ENCODING_KEY = "SCRIPT.ENCODING";
	
	public ApexImporter()
	{
		
	}
	
	/**
	 * Runs the three-step import wizard (file, application ID, finish) as a modal dialog and
	 * disposes it once it returns. The context must have at least one selected node, because
	 * element 0 is read without a check.
	 */
	public static void showWizard(Context context)
	{	
		// The first selected node is wrapped as a DBObject, so the panels can find the target
		// under the DB_OBJECT property.
		context.setProperty("DB_OBJECT", new DBObject(
				(context.getSelection()[0])));
		Step[] steps = new Step[3];
		steps[0] = new Step(ApexImportArb.getString("FILE_TITLE"),
				ApexImportFilePanel.class);
		steps[0].setHelpID("f1_apeximport_file");
		steps[1] = new Step(ApexImportArb.getString("ID_TITLE"),
				ApexImportIDPanel.class);
		steps[1].setHelpID("f1_apeximport_id");
		steps[2] = new Step(ApexImportArb.getString("FINISH_TITLE"),
				ApexImportFinalPanel.class);
		steps[2].setHelpID("f1_apeximport_finish");
		
		// The Namespace is the only state the steps share; each panel reads the context and writes
		// its own choices into it.
		Namespace namespace = new Namespace();
		namespace.put(CONTEXT_KEY, context);

		// create and run the dialog
		FSMWizard wizard = new FSMWizard(steps, namespace);
		wizard.setWizardTitle(ApexImportArb.getString("IMPORT_TITLE"));
		wizard.setWelcomePageAdded(false);
		wizard.setFinishPageAdded(true);
		wizard.setShowStepNumber(true);
		wizard.updateImage(ApexImportArb.getImage("WIZ_IMAGE"));
		wizard.setRoadmapVisible(false);
		// The dialog is created before it is stored under WIZARD_KEY, and it is stored before
		// runDialog, so the panels can reach it while the wizard is open.
		WizardDialog wizardDlg = wizard.getDialog(Ide.getMainWindow());
		namespace.put(WIZARD_KEY, wizardDlg);

		WizardLauncher.runDialog(wizardDlg);
		wizardDlg.dispose();
	}

	public static void showDeployWizard(Context context)
	{
		showDeployWizard(context, null);
	}
	
	/**
	 * With a null connectionName the wizard starts with a step for picking the target connection.
	 * Otherwise that step is left out, the connection is preset and APEX_FROM_DEPLOY is set to
	 * true. Either way a temporary .sql file path is placed under FILE_KEY for the steps to write
	 * the export into.
	 */
	public static void showDeployWizard(Context context, String connectionName)
	{
		
		context.setProperty("DB_OBJECT", new DBObject(
				(context.getSelection()[0])));
		// A null name gives 3 steps and a named connection gives 2. The post-increment in each
		// setHelpID call moves step to the next free slot, so the ID step lands at index 1 or 0.
		Step[] steps = new Step[null == connectionName? 3:2];
		int step = 0;
		if (null == connectionName){
			steps[step] = new Step(ApexImportArb.getString("DEPLOY_TITLE"),
					ApexDeployToConnectionPanel.class);
			steps[step++].setHelpID("f1_apexdeployto_id");
		}
		steps[step] = new Step(ApexImportArb.getString("ID_TITLE"),
				ApexImportIDPanel.class);
		steps[step++].setHelpID("f1_apeximport_id");
		steps[step] = new Step(ApexImportArb.getString("FINISH_TITLE"),
				ApexImportFinalPanel.class);
		steps[step++].setHelpID("f1_apeximport_finish");
		
		Namespace namespace = new Namespace();
		namespace.put(CONTEXT_KEY, context);
		if (null != connectionName){
			namespace.put(CONNECTION, connectionName);
			namespace.put(APEX_FROM_DEPLOY, true);

		}

		File tmpFile = null;
		// The wait cursor stays on until the modal dialog returns and is only reset afterwards.
		Ide.getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// Creates a uniquely named file such as apexNNNN.sql in the default temporary
			// directory.
			tmpFile = File.createTempFile("apex", ".sql");
		} catch (IOException e) {
			Logger.getLogger((ApexImporter.class).getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}

		namespace.put(FILE_KEY, tmpFile.getAbsolutePath());
		
		// create and run the dialog
		FSMWizard wizard = new FSMWizard(steps, namespace);
		wizard.setWizardTitle(ApexImportArb.getString("DEPLOY_WIZ_TITLE"));
		wizard.setWelcomePageAdded(false);
		wizard.setFinishPageAdded(true);
		wizard.setShowStepNumber(true);
		wizard.updateImage(ApexImportArb.getImage("WIZ_IMAGE"));
		wizard.setRoadmapVisible(false);
		WizardDialog wizardDlg = wizard.getDialog(Ide.getMainWindow());
		namespace.put(WIZARD_KEY, wizardDlg);

		WizardLauncher.runDialog(wizardDlg);
		wizardDlg.dispose();
		Ide.getMainWindow().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	public static Map<String, String> getInfo(String fileName){
		// default handling for default encoding
		return getInfo(fileName, ENCODING);
	}
	
	/**
	 * Finds the create_flow or import_begin call on a wwv_ package and reads each "key => value"
	 * line inside it into a map. A create_flow block stores plain keys and ends the scan at its
	 * "end". An import_begin block stores keys prefixed "import_begin." and the scan continues
	 * past it. p_build_status always defaults to RUN_AND_BUILD. The scan runs on a file it could
	 * not open too and leaves that map as it is.
	 */
	public static Map<String, String> getInfo(String fileName, String encoding){

		if(encoding == null || encoding.equals("") )
		{
			encoding = ENCODING;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put(APEX_BUILD, "RUN_AND_BUILD");
		BufferedReader br = null; 
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
			String line;
			boolean isFields = false;
			String tmp;
			boolean oldfields = false;
			while ((line = br.readLine()) != null) {
				// A block's opening line never reaches this branch, because isFields is only set
				// by the detection checks further down, after this branch has run for that line.
				if(isFields){
					if(line.trim().toLowerCase().startsWith("end")){
						if(oldfields){
							break;
						}else{
							isFields = false;
							continue;
						}
					}
					// Example: "  p_id => nvl(wwv_x.get_id,100)," splits on "=>". The nvl branch
					// keeps the text after the first comma, "100),", and cuts it at ")", which
					// gives "100". Quotes are then stripped, so "  ,p_name => 'My App'" gives the
					// key p_name and the value My App.
					String[] fubar = line.split("=>");
					if(fubar.length > 1){
						tmp = fubar[1].trim();
						if(tmp.indexOf("nvl(") > -1){
							tmp = tmp.substring(tmp.indexOf(",")+1);
							if(tmp.indexOf(")") > -1){
								tmp = tmp.substring(0, tmp.indexOf(")"));
							}
						}
						if(tmp.length() > 0 && tmp.charAt(tmp.length()-1) == (',') ){
							tmp = tmp.substring(0, tmp.length()-1);
						}
						tmp = tmp.trim();
						tmp = tmp.replaceAll("'","");
						String tmpKey = fubar[0].trim();
						if(tmpKey.startsWith(","))
						{
							tmpKey = tmpKey.substring(1);
						}
						if (oldfields){
							map.put(tmpKey, tmp);
						} else {
							map.put("import_begin."+tmpKey, tmp);
						}
					}
				}
				// Detection runs on every line, inside a block too. isFalsePositive gets the
				// trimmed, lowercased line, so case in the file does not matter.
				tmp = line.trim();
				tmp = tmp.toLowerCase();
				if(tmp.endsWith(".create_flow(") && tmp.indexOf("wwv_") != -1 && !isFalsePositive(tmp)){
					isFields = true;
					oldfields = true;
				}else if(tmp.endsWith(".create_flow (") && tmp.indexOf("wwv_") != -1 && !isFalsePositive(tmp)){
					isFields = true;
					oldfields = true;
				}else if(tmp.endsWith(".import_begin(") && tmp.indexOf("wwv_") != -1 && !isFalsePositive(tmp) ){
					isFields = true;
					oldfields = false;
				}else if(tmp.endsWith(".import_begin (") && tmp.indexOf("wwv_") != -1 && !isFalsePositive(tmp) ){
					isFields = true;
					oldfields = false;
				}
			}
		}catch (FileNotFoundException e) {
			LOGGER.severe(Messages.getString("ApexImporter.27")+fileName);
		}catch (IOException e) {
			LOGGER.severe(Messages.getString("ApexImporter.28")+fileName);
		}finally{
			try {
				if(br != null){
					br.close();
				}
			} catch (IOException e) {
			}
		}
		// if id is not integer set to blank to force user to fill in with an integer
		boolean braineddone = false;
		// The BigDecimal is built only to test whether the value is numeric; any parse failure is
		// ignored.
		try{
			if (map.get("p_id") != null) {
				new BigDecimal(map.get("p_id"));
				braineddone = true;
			}
		}catch (NumberFormatException nfex){
			
		}
		boolean imbraindone = false;
		try{
			if (map.get("p_display_id") != null) {
				new BigDecimal(map.get("p_display_id"));
				imbraindone = true;
			}
		}catch (NumberFormatException nfex){
			
		}
		boolean uposthemap = false;
		try{
			if (map.get("import_begin.p_default_application_id") != null) {
				new BigDecimal(map.get("import_begin.p_default_application_id"));
				uposthemap = true;
			}
		}catch (NumberFormatException nfex){
			
		}
		// Priority for p_id: a numeric p_display_id replaces it, and a numeric
		// import_begin.p_default_application_id is applied last, so it wins over both.
		if(imbraindone){
				map.put("p_id", map.get("p_display_id"));
		}
		if(map.get("import_begin.p_default_application_id") != null && uposthemap){
			map.put("p_id", map.get("import_begin.p_default_application_id"));
		}
		boolean isbrainded = false;
		try{
			if (map.get("p_id") != null) {
				new BigDecimal(map.get("p_id"));
				isbrainded = true; 
			}
		}catch (NumberFormatException nfex){
			isbrainded = false;
			
		}
		// A missing or non-numeric p_id ends up as an empty string, so processFile later generates
		// an ID unless the user enters one.
		if (!isbrainded){
				Logger.getLogger((ApexImporter.class).getClass().getName()).log(Level.WARNING, ApexImportArb.getString("ID_NOT_DECIMAL"));
				if (map.size() > 0){
						map.put("p_id","");
				}
		}
		return map;
	}
	
	/**
	 * Expects a trimmed, lowercased line. Any line that starts with "doc" or contains a quote,
	 * dash, slash or equals sign is rejected. Otherwise the line is accepted only with exactly one
	 * dot that is not its first character. Example: "wwv_x.create_flow(" is accepted, while
	 * "a.wwv_x.create_flow(" is rejected because it has a second dot.
	 */
	public static boolean isFalsePositive(String line){
		
		if(line.startsWith("doc"))
			return true;
		if(line.indexOf('\'') != -1)
			return true;
		if(line.indexOf('\"') != -1)
			return true;
		if(line.indexOf('-') != -1)
			return true;
		if(line.indexOf('/') != -1)
			return true;
		if(line.indexOf('=') != -1)
			return true;
		int dotIndex = line.indexOf('.');
		if(dotIndex != 0 && dotIndex != -1 && line.indexOf('.',dotIndex+1) == -1)
			return false;
		return true;
	}

	public static boolean processFile(File file, File outputFile, Map<String, String> map){
		
		// default handling for default encoding 
		return processFile(file, outputFile, map, ENCODING);
	}
	
	/**
	 * Writes a wrapper script: set scan off, an anonymous block of apex_application_install calls,
	 * a run of the export file with "@", then commit. The map must hold non-null APEX_ID and
	 * RUN_SCRIPT_KEY values, because equals is called on them. Any exception, including a bad
	 * number in numberLiteral, is logged and gives false.
	 */
	public static boolean processFile(File file, File outputFile, Map<String, String> map, String encoding){
		if(encoding == null || encoding.equals(""))
		{
			encoding = ENCODING;
		}
		BufferedWriter bw = null;

		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), ENCODING));
			// set scan off stops SQL*Plus-style clients from treating ampersands in the generated
			// and executed scripts as substitution variables.
			bw.write("set scan off");
			bw.newLine();
			bw.write("begin");
			bw.newLine();
			// The ID "AUTO" or an empty ID, such as the one getInfo leaves for a non-numeric p_id,
			// lets APEX choose the application ID.
			if(map.get(APEX_ID).equals("AUTO") || map.get(APEX_ID).equals("")){
				bw.write("    apex_application_install.generate_application_id;");
			}else{
				bw.write("    apex_application_install.set_application_id(" +numberLiteral(map.get(APEX_ID))+ ");");
			}
			bw.newLine();
			if(map.get(RUN_SCRIPT_KEY).equals("TRUE")){
				bw.write("    apex_application_install.set_auto_install_sup_obj(true);");
			}else{
				bw.write("    apex_application_install.set_auto_install_sup_obj(false);");
			}
			bw.newLine();
			bw.write("    apex_application_install.generate_offset;");
			bw.newLine();
			bw.write("    apex_application_install.set_application_name(" +stringLiteral(map.get(APEX_NAME))+ ");");
			bw.newLine();
			bw.write("    apex_application_install.set_workspace_id(" +numberLiteral(map.get(APEX_SGID))+ ");");
			bw.newLine();
			bw.write("    apex_application_install.set_application_alias(" +stringLiteral(map.get(APEX_ALIAS))+ ");");
			bw.newLine();
			bw.write("    apex_application_install.set_schema(" +stringLiteral(map.get(APEX_OWNER))+ ");");
			bw.newLine();
			bw.write("end;");
			bw.newLine();
			bw.write("/");
			bw.newLine();
			// The export path is quoted, so a path containing spaces still runs as one file
			// reference.
			bw.write("@'" +file.getAbsolutePath() + "'");
			bw.newLine();
			bw.write("commit;");
			bw.newLine();
		}catch (Exception e) {
			LOGGER.severe(Messages.getString("ApexImporter.47")+outputFile);
			return false;
		}finally{
			try{if (bw != null) {bw.flush(); bw.close();}}catch (IOException ioe2) {}
		}
		return true;
	}

	private static String stringLiteral(String value)
	{
		// Doubles embedded quotes, so O'Brien becomes 'O''Brien'; a null value becomes the literal
		// 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private static String numberLiteral(String value)
	{
		// Emits the value as a validated numeric literal: " 0100 " becomes 100 and "1E+3" becomes
		// 1000. Non-numeric text throws NumberFormatException.
		return new BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * Replaces occurrences of param with paramNo. When param is not a whole Long, this is a plain
	 * regex replaceAll, where $ and backslash in paramNo carry special meaning. When it is a
	 * number, a match bordered by another digit is kept, so only standalone numbers change.
	 * Example: value "p_id=>100, x=>1000", param "100", paramNo "200" gives "p_id=>200, x=>1000".
	 */
	public static String procedurealRegexp(String value, String param, String paramNo)
	{
		String temp = value;
		String split = paramNo;
		boolean routend = false;
		boolean isnumbered = true;
		try{
			new Long(param);
		}catch (NumberFormatException nfe){
			isnumbered = false;
		}
		if(!isnumbered)
		{
			return value.replaceAll(param, paramNo);
		}
		Pattern p = null;
		p = Pattern.compile(param);
		Matcher m = p.matcher(value);
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while(m.find()){
			String tempSplit = "";
			// a match that is part of a longer number is kept unchanged
			if((m.start() != 0 && Character.isDigit(value.charAt(m.start()-1))) || (m.end()!=temp.length() && Character.isDigit(value.charAt(m.end())))){
				if(m.end()==temp.length()){
					tempSplit = value.substring(m.start());
				}else{
					tempSplit = value.substring(m.start(),m.end());
				}
			}else{
				tempSplit = split;
			}
			// Copies the text between the previous match end, i, and this match; i starts at 0, so
			// nothing before the first match is lost.
			if(m.start() > 0)
			{
				sb.append(value.substring(i, m.start()));
			}
			sb.append(tempSplit);
			i = m.end();
			routend = true;
		}
		// With no matches the input is returned unchanged; otherwise any text after the last match
		// is appended.
		if(!routend)
		{
			sb.append(value);
		}
		else if(i!=value.length())
			sb.append(value.substring(i));
		return sb.toString();
	}
	
	//save the user flow to a file for processing
	public static void saveToFile(DBObject dbo, File file) {

		if(dbo != null) {
			DDLGenerator.getInstance().setFile(file.getAbsolutePath(), ApexImporter.ENCODING);
			try {
				DDLGenerator.getInstance().openFile();
				DDLGenerator.getInstance().getWriter().write(DDLGenerator.getInstance().getDDL(dbo));
				DDLGenerator.getInstance().closeFile();
			}catch (IOException ioex) {
				Logger.getLogger((ApexImporter.class).getClass().getName()).log(Level.WARNING, ioex.getStackTrace()[0].toString(), ioex);
			}catch (Exception ex) {
				Logger.getLogger((ApexImporter.class).getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
			}
		}
	}
	
	public static ScriptStatus getScriptStatus(String fileName){
		
		// default handling for default encoding
		return getScriptStatus(fileName, ENCODING);
	}
	
	/**
	 * Reads until the first wwv_ create_install_script( call whose line ends in "(", then consumes
	 * lines up to one containing "end;". Any line in between with p_condition after its first
	 * character makes the result CONDTIONAL. Once status leaves NONE the outer loop stops, so only
	 * the first such block counts. A missing file logs a warning and gives NONE.
	 */
	public static ScriptStatus getScriptStatus(String fileName, String encoding){
		
		if(encoding == null || encoding.equals("") )
		{
			encoding = ENCODING;
		}
		
		BufferedReader br = null;
		ScriptStatus status = ScriptStatus.NONE;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
			String line = null;
			while(status == ScriptStatus.NONE && status != ScriptStatus.CONDTIONAL && (line = br.readLine())!=null){
				// The substring test is case-sensitive on the raw line, while the false-positive
				// filter gets the lowercased line.
				if(line.indexOf(".create_install_script(") > -1 && line.indexOf("wwv_") > -1 && line.trim().endsWith("(") && !isFalsePositive(line.trim().toLowerCase())){
					if(status != ScriptStatus.CONDTIONAL)
						status = ScriptStatus.NONCONDITIONAL;
					String temp = null;
					while((temp = br.readLine())!=null){
						if(temp.indexOf("end;") > -1)
							break;
						else if(temp.indexOf("p_condition")>0)
							status = ScriptStatus.CONDTIONAL;
					}
				}
			}
			br.close();
		}catch (FileNotFoundException e) {
			Logger.getLogger((ApexImporter.class).getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}catch (IOException e) {
			Logger.getLogger((ApexImporter.class).getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return status;
	}

	/**
	 * Joins the deinstallation scripts of every supporting-objects row for appId, each followed by
	 * two newlines. If the lock is not obtained, or the query fails, the SQL error is dropped and
	 * an empty or partial string is returned.
	 */
	public static String getUnInstallScript(Connection conn, BigDecimal appId){
		StringBuilder sb = new StringBuilder();
			
		if(Connections.getInstance().lock(conn)){
			OraclePreparedStatement ops = null;
			ResultSet rs = null;
			try{
				ops = (OraclePreparedStatement)conn.prepareStatement(
					"select "
					+" DEINSTALLATION_SCRIPT||chr(10) script "
					+" from APEX_APPLICATION_SUPP_OBJECTS "
					+"	where application_id = :APPLICATION_ID");
				
				ops.setBigDecimalAtName("APPLICATION_ID", appId);

				rs = ops.executeQuery();
				while(rs.next()){
					sb.append(rs.getString(1));
					sb.append("\n");
				}
			}catch(SQLException e){
			}finally{
				try { if (rs != null) rs.close(); } catch (SQLException e) {}
				try { if (ops != null) ops.close(); } catch (SQLException e) {}
				// The unlock sits in finally after both closes, so the connection is released even
				// when the query throws.
				Connections.getInstance().unlock(conn);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Gives the lowest free application ID as decimal text, or null if the lock fails or the call
	 * raises a SQLException.
	 */
	public static String getNewID(Connection conn){
		CallableStatement cs = null;
		String newId = null;
		if(Connections.getInstance().lock(conn)){
			try{
				String command = "begin ? := apex_util.minimum_free_application_id; end; ";
				cs = conn.prepareCall(command);
				cs.registerOutParameter(1, Types.BIGINT);
				cs.execute();
				newId = cs.getBigDecimal(1).toString();
			}catch (SQLException e) {
			}finally{
				try {
					if (cs != null)
						cs.close();
				} catch (SQLException e) {}
				Connections.getInstance().unlock(conn);
			}
		}
		return newId;
	}
	
	/**
	 * Gives the status code from apex_util.get_application_id_status, or -1 if the lock is not
	 * obtained or the call fails. id is bound to the first function argument and sgid to the
	 * second, the reverse of this method's parameter order. A null Long fails when it is unboxed
	 * for setLong.
	 */
	public static int checkAvail(Connection conn, Long sgid, Long id){
		int avail = -1;
		if(Connections.getInstance().lock(conn)){
			try{
				CallableStatement cs = null;
				try{
					String command = "begin ? := apex_util.get_application_id_status(?,?); end; ";
					cs = conn.prepareCall(command);
					cs.setLong(2, id);
					cs.setLong(3, sgid);
					cs.registerOutParameter(1, Types.BIGINT);
					cs.execute();
					avail = cs.getBigDecimal(1).intValue();
				}catch (SQLException e) {
					ExceptionHandler.handleException(e);
				}finally{
					if (cs != null)
						try {
							cs.close();
						} catch (SQLException sqle) {}
				}
			}finally{
				Connections.getInstance().unlock(conn);
			}
		}
		return avail;
	}
	
	/**
	 * Returns false only when the workspace lookup returns null or a SQLException occurs; if the
	 * lock is not obtained it returns true.
	 */
	public static boolean checkAvailAccess(Connection conn, String name){
		boolean isAvailable = true;
		if(Connections.getInstance().lock(conn)){
			try{
				CallableStatement cs = null;
				try{
					String command = "begin ? := apex_util.find_security_group_id(?); end; ";
					cs = conn.prepareCall(command);
					cs.setString(2, name);
					cs.registerOutParameter(1, Types.BIGINT);
					cs.execute();
					if(cs.getBigDecimal(1) == null)
						isAvailable = false;
				}catch (SQLException e) {
					isAvailable = false;
				}finally{
					if (cs != null)
						try {
							cs.close();
						} catch (SQLException sqle) {
							isAvailable = false;
						}
				}
			}finally{
				Connections.getInstance().unlock(conn);
			}
		}
		return isAvailable;
	}

	/**
	 * Runs without the Connections lock. The bind values are added in the same order as the
	 * :APP_NAME, :APP_ALIAS and :WS_ID placeholders.
	 */
	public static String getAppId(Connection conn, String appName, String appAlias, String WS_ID) {
		String appId = null;
		List<String> bindVars = new ArrayList<String>();
		bindVars.add(appName);
		bindVars.add(appAlias);
		bindVars.add(WS_ID);
		appId= DBUtil.getInstance(conn).executeReturnOneCol("select application_id from apex_applications where application_name=:APP_NAME and alias=:APP_ALIAS and workspace_id=:WS_ID",bindVars);
		return appId;
		
	}
	
	/**
	 * Both IDs are converted to text, APP_ID first, to match the placeholder order; a null
	 * argument throws on toString.
	 */
	public static String getAppName(Connection conn, Long WS_ID, Long APP_ID) {
		String appName = null;
		List<String> bindVars = new ArrayList<String>();
		bindVars.add(APP_ID.toString());
		bindVars.add(WS_ID.toString());
		appName= DBUtil.getInstance(conn).executeReturnOneCol("select application_name from apex_applications where application_id=:APP_ID and workspace_id=:WORKSPACE_ID",bindVars);
		return appName;
	}
	
	/**
	 * True when at least one APEX_RELEASE object is visible to the connection; a null count makes
	 * parseInt throw NumberFormatException.
	 */
	public static boolean validateApexVersion(String connection) {
		int objectsCnt = Integer.parseInt(DBUtil.getInstance(connection).executeReturnOneCol("select count(1) from all_objects where object_name = 'APEX_RELEASE'", Collections.<String> emptyList()));

        return objectsCnt > 0 ? true : false;
	}	
}
