/*
 * Compiles a PL/SQL or type definition on one connection and gathers the compiler's errors and
 * warnings into an OraSubmitResults. plsSubmit lexes the source just far enough to learn the
 * object type, owner and name, may prefix the name with the target schema, and wraps unwrapped
 * text in the CREATE_TEXT template. It then sets session warning flags, runs the statement and
 * queries COMPILER_ERRORS for that object. Every use of the connection, including the schema
 * lookup in the constructor, happens between Connections lock and unlock calls, with the unlock in
 * a finally block.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.compiler.OraSubmitResults;
import oracle.dbtools.raptor.compiler.PlSqlErrorInfo;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.config.Preferences;
import oracle.ide.runner.Debugger;
import oracle.ide.util.FastStringBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.db.GlobalSettings;
import oracle.javatools.db.plsql.PlSqlCompilerOptions;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.LexerToken;
import oracle.javatools.parser.plsql.PlsqlParser;

// compiler stuff
final class OraPls
{
    private Connection m_conn;
    /**
     * Read once in the constructor; plsSubmit compares it with the requested schema to decide
     * whether the name needs a schema prefix.
     */
    private String m_user; // the current schema

    private Logger logger = Logger.getLogger(OraPls.class.getName());
    
    public OraPls(Connection conn) throws SQLException
    {
        m_conn = conn;
        // allow concurrent access, flag all DBUtil access
        if (!Connections.getInstance().lock(conn)) {
            throw new IllegalStateException("Cannot lock connection");
        }
        try {
            DBUtil util = DBUtil.getInstance(conn);
            m_user = util.executeOracleReturnOneCol("select SYS_CONTEXT('USERENV','CURRENT_SCHEMA') current_schema from dual", new HashMap());
        } finally {
            Connections.getInstance().unlock(conn);
        }
    }

    public OraSubmitResults plsSubmit(String currentSchema, String sqlSource)
    {
        OraSubmitResults sr = new OraSubmitResults();
        
        // allow concurrent access, flag all DBUtil access
        if (!Connections.getInstance().lock(m_conn)) {
            // A lock failure is reported in the returned result rather than thrown.
            sr.setSubmitFailed(true);
            sr.addError(new PlSqlErrorInfo(0, 0, "Unable to lock connection for compilation."));
            return sr;
        }

        try {
            DBUtil util = DBUtil.getInstance(m_conn);
            //if debugger is running, then write a warning and return
            if (Debugger.getDebugger().isDebugging()) {
                sr.setSubmitFailed(true);
                sr.addError(new PlSqlErrorInfo(0, 0, ConnectionArb.getString("ERROR_COMPILING_WHILE_DEBUGGING")));
                return sr;
            }
            // parse
            String objectOwner = null, objectName = null, objectType = null;
            boolean wrapped = false;
            boolean haveDot = false;

            Lexer lexer = PlsqlParser.createSqlLexer();
            lexer.setTextBuffer(TextBufferFactory.createReadTextBuffer(sqlSource));

            LexerToken lexerToken = lexer.createLexerToken();
            int currentToken;
            int startOffset = -1, endOffset = -1;
            String currentText;
            // Start of the first name token after the type keyword, which is where a schema prefix
            // would be inserted; it stays -1 if no name was seen.
            int nameOffset = -1;

            // Each token either sets the object type, marks a dot, is skipped, records a name or
            // ends the scan; continue reads the next token and break stepper leaves the loop.
            stepper:
            for(;;)
            {
                currentToken = lexer.lex(lexerToken);
                startOffset = lexerToken.getStartOffset();
                endOffset = lexerToken.getEndOffset();
                currentText = lexer.getTextBuffer().getString(startOffset, endOffset - startOffset);

                // code to read: create or replace [[non]editionable) (procedure|function|package) [body] [schema.]name ...
                //     or    --  create or replace [[non]editionable) trigger [schema.]name for insert
                //     or    --  create or replace [[non]editionable) (type|type body) [schema.]name ...
                //     or    --  create operator [schema.]name ...
                switch(currentToken) {
                    default:
                        if (objectType == null) // don't bother with stuff before reaching our type statement
                            break; 
                        if (objectName != null) { // are we picking up [schema.]name ...
                            // A second name token without a dot before it means the name is
                            // complete, so the scan ends. For hr . p1, the first pass stores hr as
                            // the name, the dot sets haveDot, and the next pass moves hr to
                            // objectOwner and stores p1.
                            if (!haveDot)
                                break stepper;
                            objectOwner = objectName;
                        } else {
                            nameOffset = startOffset;
                        }
                        objectName = util.scrubObjectName(currentText);
                        haveDot = false;
                        continue;
                    case 72: // dot
                        haveDot = true;
                        if (objectName == null) // create schema.[xxx] ... ?
                            logger.info("Oops! Dot found before name");
                        continue;
                    // skipped prefix tokens
                    case 48:
                    case 49:
                    case 801:
                    case 1094:
                        continue;
                    case 702: // package
                        objectType = "PACKAGE";
                        continue;
                    case 752: // procedure
                        objectType = "PROCEDURE";
                        continue;
                    case 392: // function
                        objectType = "FUNCTION";
                        continue;
                    case 188: // body
                        // body only refines a package or type already seen; after any other
                        // keyword it changes nothing.
                        if ("PACKAGE".equals(objectType))
                            objectType = "PACKAGE BODY";
                        else
                        if ("TYPE".equals(objectType))
                            objectType = "TYPE BODY";
                        continue;
                    case 975: // type
                        objectType = "TYPE";
                        continue;
                    case 684: // operator
                        objectType = "OPERATOR";
                        continue;
                    case 1058: // wrapped
                        // Wrapped source is later sent as it stands, without the CREATE_TEXT
                        // template.
                        wrapped = true;
                        continue;
                    case 1112: // trigger
                        objectType = "TRIGGER";
                        continue;

                    // send and break out of parsing loop

                    case 0:
                    case 80:
                    case 160:
                    case 815:
                    case 1050:
                    case 1080:
                        break stepper;
                }
            }
            // This runs only when the source named no schema. The requested schema becomes the
            // owner, and if it differs from the session schema and a name position is known, the
            // schema and a dot are spliced in before the name. With schema HR and session schema
            // SCOTT, procedure p1 becomes procedure HR.p1, quoted if DBUtil.addDoubleQuote decides
            // so.
            if (objectOwner == null && currentSchema != null) {
                objectOwner = currentSchema;
                if (ModelUtil.areDifferent(m_user, objectOwner) && nameOffset != -1) {
                    FastStringBuffer sb2 = new FastStringBuffer(sqlSource.length()+40);
                    sb2.append(sqlSource.substring(0, nameOffset));
                    // work out if add quotes needed
                    sb2.append(DBUtil.addDoubleQuote(currentSchema));
                    sb2.append('.');
                    sb2.append(sqlSource.substring(nameOffset));
                    sqlSource = sb2.toString();
                }
            }

            if (!wrapped) {
                // CREATE_TEXT is a MessageFormat pattern and the source goes in as argument 0, so
                // quote characters in the source are not read as pattern syntax.
                MessageFormat cf = new MessageFormat(PlSqlSupport.getQuery(m_conn, "CREATE_TEXT").getSql());
                sqlSource = cf.format(new Object[]{sqlSource});
            }
            
            // Runs before the statement so the session-level warning settings are in place when it
            // compiles.
            setWarningFlags();

            Statement comp = null;
            ResultSet rs = null;

            try {
                // ignore result of "create"
                try {
                    comp = m_conn.createStatement();
                    // Escape processing is off, so JDBC escape syntax in the source reaches the
                    // server unchanged.
                    comp.setEscapeProcessing(false);

                    String crStmt = sqlSource;
                    
                    if(objectType == "TYPE")
                    {
                        // With the Drop Type Force preference on, a type is first dropped with
                        // force, qualified by its owner when one is known.
                        if(DBConfig.getInstance().getBoolean("DROPTYPEFORCE"))
                        {
                            comp.execute("drop type " + (objectOwner != null ? objectOwner + "." : "") + objectName + " force");
                        }
                    }
                    
                    comp.execute(crStmt);
                } catch (SQLException ee) {
                    // ORA-02303 on a type while the force preference is off becomes an advisory
                    // error at 1,1, and processing continues to the error query. Any code other
                    // than 24344 marks the submit failed and is rethrown to the outer handler,
                    // which skips the error query.
                    if (ee.getErrorCode() == 2303 && 
                        !DBConfig.getInstance().getBoolean("DROPTYPEFORCE")&&
                        objectType == "TYPE") {
                        sr.addError(new PlSqlErrorInfo(1,1, "ORA-02303: can't drop or replace a type with type or table dependents.  SQLDev advises setting \"Drop Type Force\" preference"));
                    } else if (ee.getErrorCode() != 24344) { // if not compile with compile warnings.
                        sr.setSubmitFailed(true);
                        throw ee;
                    }
                }

                // Looks up the errors and warnings recorded for the object, binding the name, type
                // and owner found above.
                Query erQ = PlSqlSupport.getQuery(m_conn,"COMPILER_ERRORS");
                Map sqlBinds = new HashMap();
                sqlBinds.put("NAME", objectName);
                sqlBinds.put("TYPE", objectType);
                sqlBinds.put("OWNER", objectOwner);
                rs = util.executeQuery(erQ.getSql(), sqlBinds);//ERROR, WARNING
                while (rs.next()) {
                    int line = rs.getInt(1);
                    int pos = rs.getInt(2);
                    String pErrorText = rs.getString(3);
                    boolean isError = "ERROR".equals(rs.getString(4));
                    // The reported line is shifted by PlSqlNode.offset for the submitted text and
                    // type, while the position is kept; the last argument is true for rows whose
                    // fourth column is not ERROR.
                    sr.addError(new PlSqlErrorInfo(line + PlSqlNode.offset(sqlSource, objectType), pos, pErrorText, !isError));
                }
            } catch (SQLException ee) {
                // Each exception in the SQLException chain becomes its own error at 0,0.
                for (SQLException e = ee; e != null; e = e.getNextException())
                    sr.addError(new PlSqlErrorInfo(0,0, e.getMessage()));
            } catch (Exception e) {
                // Any other exception is only logged, and the result is returned without
                // submitFailed being set.
                logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(rs);
                try {
                    if (comp != null)
                        comp.close();
                } catch (Exception eeee) {
                } // we tried to close it, leave it be.
            }
        } finally {
            // The unlock runs on every exit from the locked section, including the early return
            // when the debugger is running.
            Connections.getInstance().unlock(m_conn);
        }
        return sr;
    }

    private void setWarningFlags()
    {
        // Warning flags are set only on Oracle connections at 10.1 or later, and only when
        // compiler options exist in the preferences.
        if (!Connections.getInstance().isOracle(m_conn) || !RaptorVersionTracker.checkVersion(m_conn, null, new Version("10.1")))
            return; // used for if oracle 10g+
         GlobalSettings settings = GlobalSettings.createGlobalSettings(Preferences.getPreferences());
         PlSqlCompilerOptions pref = settings.getPlSqlCompilerOptions();
         if (pref == null)
             return; 

        PreparedStatement setWarnStat = null;
        try {
            setWarnStat = m_conn.prepareCall(PlSqlSupport.getQuery(m_conn, "WARNINGS_FLAG").getSql());
            // Categories without a value are skipped; each remaining one is applied by binding its
            // category name, value name and SESSION and then executing the WARNINGS_FLAG call.
            for(PlSqlCompilerOptions.WarningCategory atom : PlSqlCompilerOptions.WarningCategory.values()){
                PlSqlCompilerOptions.WarningValue warningValue = pref.getWarningValue(atom);
                if(warningValue != null){
                    DBUtil.bind(setWarnStat, Arrays.asList(new String[] { atom.name(), warningValue.name(), "SESSION" }));
                    setWarnStat.execute();
                }
            }
        }catch (SQLException e) {
            // Failures are logged, chained exceptions included, and are not passed on, so
            // compilation goes ahead with whatever flags were set.
            for (SQLException se = e; se != null; se = se.getNextException())
                logger.log(Level.SEVERE, "", se);
        } finally {
            try {
                if (setWarnStat != null)
                    setWarnStat.close();
            } catch (Exception e) {
            }
        }
    }

}
