/*
 * Runs a headless "format" command that reads SQL text from a file, or from every file in a
 * directory tree, formats it with SQLFormatCommand and writes the result to an output path.
 * parseCommandArguments creates a FormatCommandTask, and its doWork reads the input=, output= and
 * currentDirectory= arguments. It then resolves relative paths through putInDir and either walks
 * directories recursively or formats a single file. errorOn and errorOnCwd set a shared flag on
 * the task, and doWork prints the usage line after the work if that flag is set.
 */
package oracle.dbtools.proformatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.proformatter.treePreferences.style.CodingStyleManager;
import oracle.dbtools.proformatter.treePreferences.style.CodingStyleManagerImpl;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.headless.HeadlessCommandProcessor;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.HeadlessTask;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;
import oracle.dbtools.util.Util;
import oracle.ide.util.IdeUtil;
import oracle.javatools.util.PlatformUtils;

public class FormatCommandProcessor implements HeadlessCommandProcessor 
{
    static public int CHUNKSIZE=1000;
    static public String INPUT="input=";
    static public String OUTPUT="output=";
    static public String CWD="currentDirectory=";
    static public String USAGE=MessageFormat.format("format {0}{1} {2}{3}",new Object[]  {INPUT
            ,SQLFormatterArb.getString("FULL_INPUT_FILE_PATH")
            ,OUTPUT
            ,SQLFormatterArb.getString("FULL_OUTPUT_FILE_PATH")
            });

  public static class FormatCommandTask extends HeadlessTask<Void>
  {
	/**
	 * Set only by a currentDirectory= argument; while it is null, putInDir falls back to the
	 * ide.startingcwd system property.
	 */
	private String m_cwdin=null;
	private boolean m_errorMade=false;

    protected FormatCommandTask(String fmtString, String[] args) 
    {
		super(fmtString);
		this.args = args;
    }
    
    private String[] args=null;
    @Override
    protected Void doWork() throws TaskException 
    {
    	String inputString=null;
    	String outputString=null;
        for (String s:args) {
        	// The length check ignores a bare prefix such as "input=" with no value, and a later
        	// argument with the same prefix overrides an earlier one.
        	if (s.startsWith(INPUT) && s.length()>INPUT.length()) {
        		inputString=s.substring(INPUT.length());
        	} else if (s.startsWith(OUTPUT) && s.length()>OUTPUT.length()) {
        		outputString=s.substring(OUTPUT.length());
        	} else if (s.startsWith(CWD) && s.length()>CWD.length()) {
        		m_cwdin=s.substring(CWD.length());
        		// A quoted value such as "'/tmp'" is unwrapped to "/tmp", while "''" has length 2
        		// and is reported as an error.
        		if(m_cwdin.startsWith("'") && m_cwdin.endsWith("'")){
        			if(m_cwdin.length()>2){
        				m_cwdin=m_cwdin.substring(1, m_cwdin.length()-1);
        			} else {
        				errorOnCwd(s, m_cwdin);
        				return null;
        			}
        		}
        		// A missing current directory ends the task before any path is resolved or any
        		// file is touched.
        		if (!(new File(m_cwdin)).exists()) {
        			errorOnCwd(s, m_cwdin);
        			return null;
        		}
        	}
        }        
        // Relative paths are resolved only when both paths were given; otherwise the check below
        // prints usage anyway.
        if (inputString!=null && outputString!=null) {
        	inputString=putInDir(inputString);
        	outputString=putInDir(outputString);
        }
        
        if (inputString==null || outputString==null || !(new File(inputString)).exists() ) {
        	usage();
        } else {
        	// Directory mode needs a directory input and an output that is a directory or does not
        	// exist yet; every other combination goes to the single-file path.
        	if ( (new File(inputString)).isDirectory() && ( (new File(outputString)).isDirectory() || !(new File(outputString)).exists() ) ) {
        		doDirectory( inputString,outputString );
        	} else {
        		inputFileToOutputFile( inputString,outputString );
        	}
        	if (m_errorMade) {
        		usage();
        	}
        }
        return null;
    }

	private void usage() {
		System.out.println(USAGE);
	}

	private void doDirectory(String inputString, String outputString){
		// An existing non-directory output is deleted and replaced by a directory. mkdir creates
		// one level only, and the recursion below creates each parent before its children.
		if (!( (new File(outputString)).isDirectory() ) ) {
			(new File(outputString)).delete();
			if (!( (new File(outputString)).mkdir() ) ) {
				errorOn(inputString, outputString);
				return ;
			}
		}
		// listFiles returns null when the path cannot be listed, and in that case nothing is
		// processed.
		File[] list = (new File(inputString)).listFiles();
		if (list != null) {
	        for (File f:list) {
                // i marks where the entry's own name begins; on Windows a drive colon at index 1
                // to 3 after the last separator wins, so "C:foo.sql" gives i=1 and the name
                // "foo.sql".
                int i=((File) f).getPath().lastIndexOf(File.separator);
                int ii = ((File) f).getPath().lastIndexOf(":");
                if(PlatformUtils.isWindows() && ii > i && ii > 0 && ii < 4){
                    i = ii;
                }
	        	if (i == -1 || ((File) f).getPath().endsWith(File.separator))  {
	        		errorOn(inputString, outputString);
	        	} else {
	        		String newFileName=(f).getPath();
	        		if (i!=-1) {
	        			newFileName=((File) f).getPath().substring(i+1);
	        		}
	        		if ((f).isDirectory()) {
	        			// Each subdirectory maps to a same-named directory under the output, so
	        			// the whole input tree is mirrored.
	        			doDirectory((f).getPath(), outputString+File.separator+newFileName);
	        		} else {
	        			inputFileToOutputFile((f).getPath(), outputString+File.separator+newFileName);
	        		}
	        	}
	        }
		}
	}

	private void errorOn(String inputString, String outputString) {
		m_errorMade=true;
		System.out.println(SQLFormatterArb.format("ERRORON", INPUT+inputString, OUTPUT+outputString));
	}

	private void errorOnCwd(String s, String cwd) {
		m_errorMade=true;
		System.out.println(SQLFormatterArb.format("ERRORONCWD", s,cwd));
	}

	private void inputFileToOutputFile(String inputString,
			String outputString) {
		BufferedReader br=null;
		BufferedWriter bw=null;
		try  
		{
		    // Checked again here because doWork calls this method directly, not only through
		    // doDirectory.
		    if (inputString==null || outputString==null || !(new File(inputString)).exists() ) {
		    	errorOn(inputString, outputString);
		    } else {    
				// The same IDE encoding is used for reading and writing; a null or empty value
				// falls back to the platform default charset.
				String encoding = IdeUtil.getIdeEncoding();
		        if ( encoding != null && !encoding.equals("") ) {
	                  br = new BufferedReader(new InputStreamReader(new FileInputStream(inputString),encoding));
		        } else {
	              br = new BufferedReader(new InputStreamReader(new FileInputStream(inputString)));
		        }

		        StringBuffer sb=new StringBuffer("");
		        char[] c=new char[CHUNKSIZE];
		        int numread = 0;
		        while ((numread=br.read(c,0,CHUNKSIZE))!=-1) {
		        	sb.append(c,0,numread);
		        }
		        
		        // Installs a default style manager into the shared static slot only if none is set
		        // yet, before any formatting runs.
		        if (CodingStyleManager.getCodingStyleManager()==null) {
		        	CodingStyleManager.setCodingStyleManager(new CodingStyleManagerImpl());
		        }
		        String output=(new SQLFormatCommand()).reallyDoIt(sb.toString());
		        if (output!=null) {
		        	// Turns both "\n" and "\r\n" into the IDE newline, so "a\r\nb\n" ends up with
		        	// two uniform line breaks.
		        	output=output.replaceAll("\r{0,1}\n", Util.getIdeNewLineChar());
		        }
		        (new File(outputString)).delete();
				if ( encoding != null && !encoding.equals("") ) {
		            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputString), encoding));
				} else {
	                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputString)));
				}
		        bw.write(output);
		        bw.close();
		    }    	
		}
		catch (Exception e) 
		{
		    // The top stack frame becomes the log message and the full exception is attached; then
		    // the pair is flagged as an error.
		    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(),e);
		    errorOn(inputString, outputString);
		} 
		finally
		{
		    // Close failures are ignored, and closing bw a second time after a successful write
		    // has no further effect.
		    if ( br != null)
		    {
		      try
		      {
		        br.close();
		      }
		      catch (IOException ex)
		      {
		      }
		    }
			if ( bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
		    }
		}
	}
	
	/**
	 * Paths are absolute if a colon sits at index 1 to 3 on Windows (as in "C:\x.sql") or if they
	 * start with "/" elsewhere. Other paths are prefixed with the current directory, so "/home/u"
	 * and "a.sql" give "/home/u/a.sql", with no doubled separator when the directory already ends
	 * with one.
	 */
	public String putInDir(String s){
		if(s == null){
			return null;
		}
    	int i = s.indexOf(":");
    	if(PlatformUtils.isWindows()){
    		if(i > 0 && i < 4){
    			return s;
    		}
    	} else {    		
    		if (s.startsWith("/")) {
    			return s;
    		}
    	}
    	String shortWorkspace=m_cwdin;
    	if (shortWorkspace==null) {
    		shortWorkspace=System.getProperty("ide.startingcwd");
    		// Double quotes are stripped from the property value before it is joined to the path.
    		shortWorkspace=shortWorkspace.replaceAll("\"", "");
    	}
    	if (shortWorkspace.endsWith(File.separator)) {
    		s=shortWorkspace+s;
    	} else {
   			s=shortWorkspace+File.separator+s;
   		}
    	return s;
	}
  }

  @Override
  public HeadlessTask<Void> parseCommandArguments(HeadlessCore headlessCore,
          String... args) throws InvalidCommandArgumentException {
      // With no arguments the usage line is printed and no task is returned.
      if (args.length>0)
    	  return new FormatCommandTask("SQLFormat", args);
      System.out.println(getUsageString());
      return null;
  }


    @Override
    public String getUsageString() {
    	return USAGE;
    }
}
