/*
 * Runs the SQL formatter without the IDE window, formatting one file or a directory tree into an
 * output location. parseCommandArguments builds a FormatCommandTask. Its doWork reads the input=,
 * output= and currentDirectory= arguments, resolves relative paths against a working directory,
 * and then dispatches to doDirectory or inputFileToOutputFile. Errors set a flag and print a
 * message, and a flagged run ends by printing the usage line. Files are read and written in the
 * IDE encoding when one is set, with line endings converted to the IDE newline.
 */
package oracle.dbtools.format;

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

import oracle.dbtools.app.Format;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.headless.HeadlessCommandProcessor;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.HeadlessTask;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;
import oracle.dbtools.util.Util;
import oracle.ide.util.IdeUtil;
import oracle.javatools.util.PlatformUtils;

public class FormatCommandProcessor implements HeadlessCommandProcessor {
    /**
     * Number of characters read per call when loading an input file; it affects buffering only,
     * not the result.
     */
    public static int CHUNKSIZE = 1000;

    public static class FormatCommandTask extends HeadlessTask<Void> {
        private String     m_cwdin    = null;
        /**
         * Set by errorOn and errorOnCwd so that doWork prints the usage line once, after
         * processing.
         */
        private boolean    m_errorMade = false;
        private String[]   args   = null;

        protected FormatCommandTask(String name, String[] argsi) {
            super(name);
            args = argsi;
        }

        @Override
        protected Void doWork() throws TaskException {
            String input = null;
            String output = null;
            // Later arguments of the same kind override earlier ones. Arguments matching no
            // prefix, or with nothing after the prefix, are ignored.
            for (String arg : args) {
                if (arg.startsWith(INPUT) && arg.length() > INPUT.length()) {
                    input = arg.substring(INPUT.length());
                } else if (arg.startsWith(OUTPUT)
                        && arg.length() > OUTPUT.length()) {
                    output = arg.substring(OUTPUT.length());
                } else if (arg.startsWith(CWD)&& arg.length() > CWD.length()) {
                    // allow relative and full path for input and output locations
                    m_cwdin = arg.substring(CWD.length());
                    // A quoted directory has its quotes stripped. A value of only one or two quote
                    // characters, e.g. currentDirectory=', is reported as an error.
                    if (m_cwdin.startsWith("'") && m_cwdin.endsWith("'")) {
                        if (m_cwdin.length() <= 2) {
                            errorOnCwd(arg, m_cwdin);
                            return null;
                        }
                        m_cwdin = m_cwdin.substring(1, m_cwdin.length() - 1);
                    }
                    // The directory must exist; otherwise the task stops before any file is
                    // touched.
                    if (!new File(m_cwdin).exists()) {
                        errorOnCwd(arg, m_cwdin);
                        return null;
                    }
                }
            }
            if (input != null && output != null) {
                // Resolution happens after all arguments are read, so currentDirectory applies
                // whatever its position in the list.
                input = putInDir(input);
                output = putInDir(output);
            }
            // A missing input or output argument, or a nonexistent input, prints usage and ends
            // the task.
            if (input == null|| output == null || !new File(input).exists()) {
                usage();
                return null;
            } else {
              // A directory input goes to doDirectory when the output is a directory or does not
              // exist yet; any other combination is handled as a single file.
              if (new File(input).isDirectory() && (new File(output).isDirectory() || !new File(output).exists()) ) {
                // do a directory input to output
                  doDirectory(input,output);
              } else {
                  // do just a single input file
                  inputFileToOutputFile(input,output);
              }
            }
            // Usage is printed once after all files, even if some of them succeeded.
            if (m_errorMade) {
            	usage();
            }
            return null;
        }

     private void usage() {
            System.out.println(USAGE);
        }

		private void doDirectory(String input, String output) {
			// put output in a directory
        	if (!new File(output).isDirectory()) {
        		// directory doesn't exist
        		new File(output).delete();
        		boolean ok = new File(output).mkdir();
        		if (!ok) {
                    errorOn(input, output);
                    return;
        		}
        	}
    		File[] subFiles = new File(input).listFiles();
    		if (subFiles != null) {
    			for (File subFile: subFiles) {
    		        // p marks the last separator, so the entry's own name can be cut off and
    		        // appended to the output directory.
    		        int p = subFile.getPath().lastIndexOf(File.separator);
    		        int q = subFile.getPath().lastIndexOf(":");
    		        // On Windows, a drive colon within the first four characters and after the
    		        // last separator counts as the name boundary, e.g. C:x gives p = 1 and the
    		        // name x.
    		        if (PlatformUtils.isWindows() && (q>p)&&(q>0)&&(q<4)) {
    		        	p=q;
    		        }
    		        // Entries with no boundary, or whose path ends in a separator, are reported as
    		        // errors and skipped.
    		        if (p != -1 && !subFile.getPath().endsWith(File.separator)) {
    		        	String path = subFile.getPath();
    		        	if (p!=-1) {
    		        		path = subFile.getPath().substring(p+1);
    		        	}
                    	if (subFile.isDirectory()) {
                    		// Subdirectories recurse into a matching subdirectory under output,
                    		// e.g. in/a/b.sql is written to out/a/b.sql.
                    		doDirectory(subFile.getPath(), output+ File.separator + path);
                    	} else {
                    		inputFileToOutputFile(subFile.getPath(), output+ File.separator + path );
                    	}
                      } else {
    		    		errorOn(input, output);
                      }
    		    	}
    		}
		}

		private void errorOn(String input, String output) {
    		m_errorMade=true;
			// Prints a localized message naming the input and output arguments in their prefixed
			// form.
			System.out.println(SQLFormatterArb.format("ERRORON", INPUT+input, OUTPUT+output));
		}

		private void errorOnCwd(String bad, String cwd) {
    		m_errorMade=true;
			System.out.println(SQLFormatterArb.format("ERRORONCWD", bad, cwd));
		}

		private void inputFileToOutputFile(String input, String output) {
            BufferedReader rd = null;
            BufferedWriter wr = null;
            try {
                // Checked again because doDirectory calls this directly for each entry.
                if (input == null || output == null ||!new File(input).exists()) {
                    errorOn(input, output);
                    return;
                }
                // format from file and save to file			
                String enc = IdeUtil.getIdeEncoding();
                // A null or empty IDE encoding falls back to the platform default charset, and the
                // same test is used for writing, so input and output share an encoding.
                if (enc == null|| enc.equals("")) {
                    rd = new BufferedReader(new InputStreamReader(new FileInputStream(input)));
                } else {
                    rd = new BufferedReader(new InputStreamReader(new FileInputStream(input), enc));
                }
                StringBuffer sb = new StringBuffer("");
                char input_buffer[] = new char[CHUNKSIZE];
                int l = 0;
                while ((l = rd.read(input_buffer, 0, CHUNKSIZE)) != -1) {
                    sb.append(input_buffer, 0, l);
                }
                Format format = CustomFormat.getInstance();
                String formatted = format.format(sb.toString());
                if (formatted != null) {
                    // The pattern matches a lone LF or a CRLF pair, so a CRLF b becomes a, the IDE
                    // newline, b.
                    formatted = formatted.replaceAll("\r{0,1}\n", Util.getIdeNewLineChar());
                }
                (new File(output)).delete();
                if (enc == null || enc.equals("")) {
                    wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output)));
                } else {
                    wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), enc));
                }
                wr.write(formatted);
                wr.flush();
            } catch (Exception e) {
                // Any failure, including a formatter error, is logged and flagged, and a directory
                // run goes on with the next entry.
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                errorOn(input, output);
            } finally {
                // Both streams are closed here whatever happened, and close failures are ignored.
                if (rd != null) {
                    try {
                        rd.close();
                    } catch (IOException e) {
                        //Ignore
                    }
                }
                if (wr != null) {
                    try {
                        wr.close();
                    } catch (IOException e) {
                        //Ignore
                    }
                }
            }
		}

        /**
         * Absolute paths are returned as given: on Windows a colon at index 1 to 3, e.g.
         * C:\in.sql, and elsewhere a leading slash. Other paths are prefixed with currentDirectory
         * or, without it, the ide.startingcwd system property with double quotes removed.
         */
        public String putInDir(String name) {
            if (name == null) {
                return null;
            }
            int p = name.indexOf(":");
            if (PlatformUtils.isWindows()) {
                if ((p > 0)&& (p < 4)) {
                    return name;
                }
            } else {
                // unix way
                if (name.startsWith("/")) {
                    return name;
                }
            }
            String dir = m_cwdin;
            if (dir == null) {
                dir = System.getProperty("ide.startingcwd").replaceAll("\"", "");
            }
            // A separator is added only when dir lacks one, e.g. /work and x.sql give /work/x.sql.
            if (dir.endsWith(File.separator)) {
                return dir + name;
            } else {
                return dir + File.separator + name;
            }
        }
    }


    @Override
    public HeadlessTask<Void> parseCommandArguments(HeadlessCore headless, String... argsi) throws InvalidCommandArgumentException {

        String[] args = argsi;

        // Any non-empty argument list creates the task, and the arguments are checked later in
        // doWork; with no arguments only the usage is printed and null returned.
        if (args.length > 0) {
            return new FormatCommandTask("SQLFormat" , argsi );
        }
        System.out.println(getUsageString());
        return null;
    }

    /**
     * Argument prefixes matched with startsWith; the value is everything after the prefix.
     */
    static public String INPUT            = "input=";
    static public String OUTPUT            = "output=";
    static public String CWD            = "currentDirectory=";
    /**
     * The usage line is built once, when the class loads, from localized placeholders for the
     * input and output paths.
     */
    static public String USAGE = MessageFormat.format("format {0}{1} {2}{3}", INPUT, SQLFormatterArb.getString("FULL_INPUT_FILE_PATH"), 
                                                    OUTPUT, SQLFormatterArb.getString("FULL_OUTPUT_FILE_PATH")); 
                                                   


    @Override
    public String getUsageString() {
        return USAGE;
    }
}
