package oracle.dbtools.raptor.oviewer.base;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.controls.display.DisplayHtml;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.IErrorHandler;
import oracle.dbtools.raptor.controls.display.html.DocHtmlGenerator;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Generates one or more HTML page to disk containing the content of the provided DisplayModel
 * objects.
 *
 */
public class HTMLTabFormatter {

    public final static String FORMAT_TYPE = "HTML DDL";
    
    /** List<DisplayModel> - List of DisplayModels for the object */
    private List<DisplayModel> _models;
    /** object that Display Model requires (maybe null) */
    private DBObject _selectedObject; 
    /** bind map for query */
    private Map<String,Object> _binds;
    /** Directory to place HTML files in */
    private File _baseDir;
    private String _objectName;
    private String _pathPrefix;
    private boolean _includeChildReports;

    /**
     * The defaults are the DBObject's own name, a "../" path prefix, and child reports included.
     */
    public HTMLTabFormatter(DBObject oracleObject, List<DisplayModel> models, Map<String,Object> binds, File baseDir) {
        this(oracleObject, models, binds, baseDir, null, "../", true);
    }

    public HTMLTabFormatter(DBObject oracleObject, List<DisplayModel> models, Map<String,Object> binds, File baseDir, String objectName, String pathPrefix, boolean includeChildReports) {
        _baseDir = baseDir;
        _models = models;
        _selectedObject = oracleObject;
        _binds = binds;
        _objectName = objectName;
        // A null objectName takes the DBObject's name. start() also reads the connection name from
        // it, so the DBObject must be non-null.
        if (null ==_objectName){
        	_objectName = oracleObject.getObjectName();
        }
        _pathPrefix=pathPrefix;
        _includeChildReports=includeChildReports;
    }

    /**
     * Begin the generation of the HTML file for the object.  Iterate through the provided
     * set of DisplayModels associated with the object and generate the HTML page from them.
     * @return True if HTML document is successfully created, false if not.
     */
    public boolean start() throws IOException {
    	return start(null);
    }

    /**
     * conn may be null, as start() passes. The result is false if the error handler recorded any
     * error during generation.
     */
    public boolean start(Connection conn) throws IOException {
        int commentCount = 0;
        List<DisplayModel> goodModels = new ArrayList<DisplayModel>();
        for (int i=0;i<_models.size();++i){
        	DisplayModel model = _models.get(i);
        	if (!isDisplayModelExcluded(conn, model)){
        		goodModels.add(model);
        	}
        }
        // The suffix is null, so the file is <dir>/<encoded name>.html. For example, "MY TAB*"
        // becomes "MY+TAB%2A.html".
        String fileName = getEncodedFilePath(_baseDir, _objectName,null);
        File newFile = new File(fileName);

        String objectName = _selectedObject.getConnectionName();
        //Create the HTML file, pick the connection name of the first object
        DisplayHtml disp = new DisplayHtml(newFile, objectName, conn, _objectName, goodModels, _binds, null);
        IErrorHandler errHandler = new IErrorHandler() {
			boolean hasErrors =false;
			@Override
			public void handleError(oracle.dbtools.raptor.controls.display.IErrorHandler.Category category, Throwable ex) {
				hasErrors = true;
				Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
			}

			@Override
			public boolean hasErrors() {
				return hasErrors;
			}
		};
		disp.generate(errHandler);

        return !errHandler.hasErrors(); // no exceptions
    }

	/**
	 * Check if the DisplayModel should be not be generated
	 * @param conn
	 * @param model
	 * @return
	 */
	private boolean isDisplayModelExcluded(Connection conn,
			DisplayModel model) {
		// A model is skipped when its dbDoc attribute is "false" in any case, or when it has no
		// query for this connection.
		if (model.getExtAttributes() !=null){
			if ("false".equalsIgnoreCase(model.getExtAttributes().get("dbDoc"))){
				return true;
			}
		}
        if (null == model.getQuery(conn)) {
        	return true;
        }
        return false;
	}

	/**
     * Get the URL-encoded file path, with '*' also escaped as %2A.
     * @param dir Directory containing the file.
     * @param filename Name of file to be encoded.  Should not contain a suffix/extension.
     * @param suffix Suffix to add
     * @return The final file name.
     */
    private String getEncodedFilePath(File dir, String filename, String suffix)
        throws UnsupportedEncodingException {
        //First use the URL encoding to get the percentage signs on the special characters.
        StringBuffer sb = new StringBuffer();
        sb.append(dir.getAbsolutePath()).append(File.separator);
        // URLEncoder leaves '*' unchanged, so it is escaped separately to keep it out of the file
        // name.
        sb.append(URLEncoder.encode(filename, "UTF-8").replace("*", "%2A"));
        if (null != suffix) sb.append("_").append(suffix);
        sb.append(".html");
        return sb.toString();
    }
    
    public void links(Writer w) throws IOException{
    	w.write("<TABLE CELLSPACING=\"0\" CELLPADDING=\"1\" WIDTH=\"100%\" BORDER=\"0\">\n" +
		"<TR><TD CLASS=\"NavBarRow3\" VALIGN=\"top\"><FONT SIZE=\"-2\">" +
		"      SUMMARY:  <A HREF=\"#field_summary\">FIELD</A> | <A HREF=\"#type_summary\">TYPE</A>" +
		" | <A HREF=\"#method_summary\">METHOD</A></FONT></TD><TD CLASS=\"NavBarRow3\" " +
		"VALIGN=\"top\"><FONT SIZE=\"-2\"></TR></TABLE>");    }
    
    public void summaryHeader(Writer w, String text) throws IOException{
    	// The anchor is the text lower-cased with spaces turned to underscores, so "Method
    	// Summary" gives "method_summary", matching the hrefs written by links().
    	w.write("<P></P><A NAME=\"" + text.toLowerCase().replace(' ', '_') + "\"></A><TABLE WIDTH=\"100%\" CELLSPACING=\"0\" CELLPADDING=\"3\" BORDER=\"1\"><TR CLASS=\"TableHeadingColor\"><TD COLSPAN=\"2\"><FONT SIZE=\"+2\"><B>" + text + "</B></FONT></TD>");

    }
    private final String tabPad = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    public void generateSummary(Writer w, Member member, LexerToken commentToken ) throws IOException{
    	// extract comment bit
    	String comment=extractComment(commentToken);
    	
    	// extract param bit
    	String params = extractParams(member);
    
    	w.write("<TR CLASS=\"TableRowColor\"><TD WIDTH=\"1%\" VALIGN=\"top\" ALIGN=\"right\"><FONT SIZE=\"-1\"><CODE>&nbsp;</CODE></FONT></TD>" +
    			"<TD><CODE><B><A HREF=\"#" + member.name + "\">" + member.name + "</A></B>" +
    			params + "</CODE><BR>" + tabPad + comment + "</TD></TR>\n");
    }
    
    public void generateDetail(Writer w, Member member, LexerToken commentToken) throws IOException{
    	String comment=extractComment(commentToken);
    	String params = extractParams(member);
    	List<String> parms = extractParams(commentToken);
    	List<String> exceptions = extractExc(commentToken);
    	List<String> returns = extractRet(commentToken);
    	
    
    	w.write("<A NAME=\"" + member.name + "\"></A>\n<H3>" + member.name +"</H3><PRE>          <B>" +
    			member.name + "</B>" + params + "</PRE><DL>" + tabPad + comment+ "<DD><DL>" );

		// Each section is written only when it has entries.
		if (0 < parms.size()){
			w.write("<DT><B>Parameters:</B>");
			for (String st: parms){
				w.write(st);
			}
			w.write("</DT>");
		}
		if (0 < returns.size()){
			w.write("<DT><B>Returns:</B>");
			for (String st: returns){
				w.write(st);
			}
			w.write("</DT>");
		}

		if (0 < exceptions.size()){
			w.write("<DT><B>Throws:</B>");
			for (String st: exceptions){
				w.write(st);
			}
			w.write("</DT>");
		}
		w.write("</DL></DD></DL><HR>");
    }
    
    private List<String> extractParams(LexerToken commentToken){
    	List<String> parms = new LinkedList<String>();
    	if ( commentToken !=null){
    		int from = 0;
	    	int index =0;
	    	// Each @param runs until the next @param, else the next @throws, else @return, else
	    	// the end of the line. For example, "@param id the key" yields "<CODE>id</CODE> - the
	    	// key".
	    	while (0 <= (index = commentToken.content.indexOf("@param",from))){
		    	from=index;
		
		    	// find next @param...
		    	index = commentToken.content.indexOf("@param",index+1);
		    	if ( index < 0){
		    		index = commentToken.content.indexOf("@throws",from);
		    	}
		    	if (index < 0){
		    		index = commentToken.content.indexOf("@return",from);
		    	}    	
		    	if (index < 0){
		    		index=commentToken.content.indexOf('\n',from);
		    	}
		    	if (index < 0){
		    		index=DocHtmlGenerator.commentEnd(commentToken);
		    	}
		    	String parm = commentToken.content.substring(from + "@param".length(),index);
		    	
		    	// remove endline stuff  (stops control chars appearing in output)
		    	int lineEnd = parm.lastIndexOf('\n');
		    	// Everything from the last newline onward is cut off. A newline at position 0 is
		    	// kept.
		    	if (lineEnd >0){
		    		parm=parm.substring(0,lineEnd);
		    	}
		    	// @param var explain
		    	List<LexerToken> outLT = LexerToken.parse(parm);
		    	parm = "<DD><CODE>"+outLT.get(0).content + "</CODE> - " + parm.substring(Math.min(outLT.get(0).end+1, parm.length())) + "</DD>";
		    	parms.add(parm);
		
		    	from=index;
	    	}
    	}
    	return parms;
    }
    private List<String> extractRet(LexerToken commentToken){
    	List<String> parms = new LinkedList<String>();
    	if ( commentToken !=null){
    		int from = 0;
	    	int index =0;
	    	// Each @return runs until the next @return, else @throws, else the end of the line. It
	    	// does not stop at a following @param.
	    	while (0 <= (index = commentToken.content.indexOf("@return",from))){
		    	from=index;
		
		    	// find next @return...
		    	index = commentToken.content.indexOf("@return",index+1);
		    	if ( index < 0){
		    		index = commentToken.content.indexOf("@throws",from);
		    	}
		    	if (index < 0){
		    		index=commentToken.content.indexOf('\n',from);
		    	}
		    	if (index < 0){
		    		index=DocHtmlGenerator.commentEnd(commentToken);
		    	}
		    	// The +1 skips the single character after "@return", when there is one.
		    	String parm = commentToken.content.substring(Math.min(from + "@return".length()+1, index),index);
		    	
		    	// remove endline stuff  (stops control chars appearing in output)
		    	int lineEnd = parm.lastIndexOf('\n');
		    	if (lineEnd >0){
		    		parm=parm.substring(0,lineEnd);
		    	}

		    	parm = "<DD>"+parm + "</DD>";
		    	parms.add(parm);
		
		    	from=index;
	    	}
    	}
    	return parms;
    }
    private List<String> extractExc(LexerToken commentToken){
    	List<String> parms = new LinkedList<String>();
    	if ( commentToken !=null){
    		int from = 0;
	    	int index =0;
	    	// Each @throws runs until the next @throws, else @return, else the end of the line.
	    	while (0 <= (index = commentToken.content.indexOf("@throws",from))){
		    	from=index;
		
		    	// find next @throws...
		    	index = commentToken.content.indexOf("@throws",index+1);
		    	if ( index < 0){
		    		index = commentToken.content.indexOf("@return",from);
		    	}
		    	if ( index < 0){
		    		index=commentToken.content.indexOf('\n',from);
		    	}
		    	if (index < 0){
		    		index=DocHtmlGenerator.commentEnd(commentToken);
		    	}
		    	String parm = commentToken.content.substring(from + "@throws".length(),index);
		    	
		    	// remove endline stuff  (stops control chars appearing in output)
		    	int lineEnd = parm.lastIndexOf('\n');
		    	if (lineEnd >0){
		    		parm=parm.substring(0,lineEnd);
		    	}
		    	// @throws exception explain
		    	List<LexerToken> outLT = LexerToken.parse(parm);
		    	parm = "<DD><CODE>"+outLT.get(0).content + "</CODE> - " + parm.substring(Math.min(outLT.get(0).end+1, parm.length())) + "</DD>";
		
		    	parms.add(parm);
		
		    	from=index;
	    	}
    	}
    	return parms;
    }
    
    private String extractComment(LexerToken commentToken){
    	// extract comment bit
    	String comment="";
    	if ( commentToken !=null){
	    	// The description is the text before the first @param, else before @return. With
	    	// neither, it is the whole line comment, or a block comment minus its closing two
	    	// characters.
	    	int commentEnd = commentToken.content.indexOf("@param");
	    	if ( commentEnd <0){
	    		commentEnd =commentToken.content.indexOf("@return");
	    	}
	    	if ( commentEnd <0 && commentToken.type==Token.LINE_COMMENT){
	    		commentEnd =commentToken.content.length();
	    	}
	    	if ( commentEnd <0 && commentToken.type== Token.COMMENT){
	    		commentEnd =commentToken.content.length() -2;
	    	}
	    	// The first two characters, the comment opener, are dropped, and every '*' becomes a
	    	// space.
	    	comment = commentToken.content.substring(2, commentEnd);
	    	comment = comment.replace('*',' ');
    	}
    	// show line feeds in generation
    	comment=comment.replace("\n", "<BR>" + tabPad);
    	return comment;
    }
    
    private String extractParams(Member member){
    	// show params and returns and exceptions
    	String params="";
    	// The signature is the payload from the first '(' onward. A '(' at position 0, or no '('
    	// at all, gives an empty string.
    	int startParms = member.getPayload().indexOf("(");
    	if ( 0 < startParms){
    		params = member.getPayload().substring(startParms);    		
    	}
    	return params;
    }
}
