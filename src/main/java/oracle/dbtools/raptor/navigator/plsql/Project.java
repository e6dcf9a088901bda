/*
 * Keeps a map from database URL to file URL, stored as project.qbql in the product system
 * directory and reloaded when that file changes. getInstance creates the single instance lazily
 * and recomputes the file path on each call. It re-reads the file when no timestamp is recorded or
 * the file's modification time differs from the recorded one, and only save records a timestamp. A
 * missing file is written out holding just the header. The file is parsed with an Earley parser
 * built from the table.grammar resource, and content walks the tree pairing values as file URL
 * then database URL; save adds a pair and rewrites the whole file.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.util.Service;
import oracle.ide.ExtensionRegistry;
import oracle.ideri.util.Product;

/**
 *  Map database connections to file objects
 *  The mapping ( <File, Connection> ) is persisted to the systemDir(product)
 *  project.qbql
 */



public class Project {
   
	private static Logger logger = Logger.getLogger(Project.class.getName());
	
	/**
	 * Keys are database URLs and values are file URLs, so each database maps to one file while a
	 * file may have several databases.
	 */
	private Map<String,String> db2file = new HashMap<String,String>();

	static private Project instance = null;
	static private String persistedAs = "project.qbql";
	
	private File file  = null;
	private long timeStamp = -1;
	
	public static Project getInstance () {
		if ( instance == null ) 
			instance = new Project();
		    	
    	try {
               String p = ExtensionRegistry.getExtensionRegistry().getSystemDirectory(Product.getProductID()).getPath();
               // The file name is appended directly to the directory path string.
               instance.file = new File(p + persistedAs);
        }
        catch( Exception e) {        	
        	logger.warning("Failed to obtain URL for the product system directory");        	
        }        
        if ( instance.timeStamp == -1 || instance.file.lastModified() != instance.timeStamp) {
	        try {
                String contents = Service.readFile(instance.file.getPath());
                instance.init(contents);
            } catch( FileNotFoundException fne) {
			  logger.warning("Project file doesn't exist. Creating new one.");			
              // A missing file is replaced by one holding only the header, and that save also
              // records the timestamp.
              instance.save( header );
            }			 
			catch( Exception e) {
				logger.severe("Failed to read persisted project " + e.getMessage());				
			} 
        }
		return instance;
	}

	public String getFileURL( String db) {
		return db2file.get(db);		
	}
	
	/**
	 * Returns an empty set when the LINKDBWITHFILESOURCES setting is off; otherwise scans every
	 * entry for values equal to fileURL, which must not be null.
	 */
	public Set<String> getDbURL( String fileURL) {		
        Set<String> dbs = new HashSet<String>();
        if( ! DBConfig.getInstance().getBoolean("LINKDBWITHFILESOURCES")) {
            return dbs;
        }

		Set<String> keys = db2file.keySet();
		for ( String key : keys ) {
			if ( fileURL.equals(db2file.get(key)))
				dbs.add(key);
		}
		return dbs;		
	}
	
	public void save(String fileURL,  String dbURL ) {
		// Replaces any file already mapped to dbURL; the whole file is then rebuilt from the map,
		// one line per entry.
		db2file.put(dbURL, fileURL);
		
   	     StringBuffer prj = new StringBuffer(header);
  	     Set<String> keys = db2file.keySet();
  	     for ( String key : keys  ){
  			 // Each line is a space, the quoted file URL, a space and the quoted database URL, as
  			 // in ' "a.sql" "jdbc:x"'.
  			 prj.append(  " \"" + getFileURL(key) + "\" \"" + key +"\"\n");
  			
  	     }
  	     save(prj.toString());		
	}
	
	final static String header = "[fileURL dbURL]\n";
    /**
     * If the directory lookup fails, p stays empty and the file is written under the bare name
     * project.qbql; write errors are logged and not rethrown.
     */
    private void save(String out) {	 
	    String p = "";
 
        try {
            p = ExtensionRegistry.getExtensionRegistry().getSystemDirectory(Product.getProductID()).getPath();
        }
        catch( Exception e) {
     	    logger.warning("Failed to obtain URL for the product system directory");
        } 
        try (FileOutputStream fw = new FileOutputStream(p + persistedAs)) {
	  				fw.write(out.getBytes());
        } catch( Exception e) {
			logger.severe("Failed to save project " + e.getMessage());
        }
	    // The timestamp comes from the file field that getInstance set, so later getInstance calls
	    // skip re-reading until that file changes again.
	    timeStamp = file.lastModified();  	
    }		
		
		
	public static void main( String [] args) {
        	Project.getInstance();
	}

/**
 * Reads table.grammar from beside this class, parses it as a grammar, and returns its rules; any
 * exception passes up to init.
 */
private static Set<RuleTuple> tableRules() throws Exception {
          String input  = Service.readFile(Project.class, "table.grammar");
 	     List<LexerToken> lexerOutputTable =  LexerToken.parse(input, false, 1);
 	     ParseNode ernode = Grammar.parseGrammarFile(lexerOutputTable, input);
 	   	 Set<RuleTuple> ruleset = new TreeSet<RuleTuple>();
 	     Grammar.grammar(ernode, lexerOutputTable,ruleset);  	     
        return ruleset;     
 }
    
private void init(String src) {
    		    
     Earley tableParser;
	
	 try {
  		 tableParser = 
        			new Earley(tableRules()) {
	              // Lets double-quoted strings, as well as plain identifiers, match where the
	              // table grammar expects an identifier.
	              protected boolean isIdentifier(
	            		int lookAheadIndex, List<LexerToken> lexerOutput, int token_type_id, final Integer curr_i)  {
	                  LexerToken token = lexerOutput.get(lookAheadIndex);	                  
	                  if ( token.type == Token.DQUOTED_STRING) {
	                	  return true;
	                  } else if (token.type == Token.IDENTIFIER) {
	                	  return true;                   
	                  }
	                  return false;	
	              }
        		};
		} catch (Exception e) {
			logger.severe("Failed to read grammar file");
			return;
		}     
		    
	        // Symbol ids cached in fields so that table and content can test nodes against them
	        // during the walk.
	        table   		= tableParser.symbolIndexes.get("table");
	        content 		= tableParser.symbolIndexes.get("content");
	        value   		= tableParser.symbolIndexes.get("value");

	        List<LexerToken> h = LexerToken.parse(src);
	        this.src = h;		  	 
	     	Matrix matrix = new Matrix(tableParser);     		  	          	    
			tableParser.parse(h, matrix);	
		  	ParseNode pn = tableParser.forest(h,matrix);
            // A null topLevel is taken as a complete parse; otherwise an error is printed to
            // stderr and no entries are read.
            if ( pn.topLevel == null) {      
            	try {
            	   table(pn);
            	} catch (Exception e) {  		  		
            		System.err.println("*** Error in recursive descent parser ***");                	  
            	}
            } else {
            	System.err.println("*** Parse Error in assertions file ***");
            }
       	        
	}
	
	List<LexerToken> src;
	int table;
	int content;
	int value;
	
	/**
	 * Requires the root to be a table node, then walks only the first child that is a content or
	 * value node.
	 */
	private void table( ParseNode pn) throws Exception  {
		if ( !pn.contains(table)) throw new Exception("Not a tab");  
		for ( ParseNode ppn : pn.children()) {
			if (ppn.contains(content) || ppn.contains(value)   ) {
				content(ppn);
				break;
			}
		}
	}
	
	/**
	 * Holds the first value of a pair across recursive content calls until its partner arrives.
	 */
	String  prior = null;
	private void content( ParseNode ppn2) throws Exception  {		
		// A node spanning one token is one value: the first becomes prior (the file URL), and the
		// next is the database URL. One pair of surrounding double quotes is stripped from each,
		// so "a.sql" followed by "jdbc:x" stores jdbc:x mapped to a.sql.
		if ( ppn2.from + 1 == ppn2.to) {
			/*Single
		    table (*)
		    content (1)
		     content_terms (1)
		      content_term (1)
		       value (1)*/
		   	        
        if ( prior == null) {
        	prior = ppn2.content(src);
        } else {
		   String value = ppn2.content(src);
		   if   (value.startsWith("\"") ) {
			     value = value.substring(1,value.length() - 1);
		   }
		   if   (prior.startsWith("\"") ) {
			     prior = prior.substring(1,prior.length() - 1);
		   }
		   db2file.put(value, prior);
		   prior = null; // start over
        }
		} 		  
		  
		// Children are visited in order, so values pair up in the order they appear in the file.
		for ( ParseNode ppn : ppn2.children()) {
			content(ppn);
		}						 
	}

}
