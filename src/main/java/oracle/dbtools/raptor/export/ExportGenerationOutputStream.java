/*
 * Routes generated export text (object DDL, data and scripts) into one of several layouts: a
 * single file, an in-memory string, one file per object, one file per object type, per-type
 * subdirectories, or entries in a zip archive. A caller first calls startPreamble, which creates
 * the file list and opens the zip or the single target. It then calls startObject for each object,
 * which closes, flushes or opens the current output according to the target format, then println
 * for that object's text, and finally finished to close everything. m_currentWriter or m_zipper
 * holds the active destination, and m_createdFiles records each opened file so finished can build
 * a controlling script that runs them. I/O failures are logged and the export goes on.
 */
package oracle.dbtools.raptor.export;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.importer.writers.IGenerationOutputStream;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.util.Service;
import oracle.dbtools.util.ZipOutputHandler;

public class ExportGenerationOutputStream implements IGenerationOutputStream {
    /**
     * Threshold for periodic flushing in println, counted against m_writeTracker; both close and
     * flush reset the tracker so a new or flushed stream starts counting from zero.
     */
    protected final int FLUSH_EVERY_N_WRITE = 20;
    protected int m_writeTracker = 0;
    private TargetFormat m_targetFormat;
    private ResultsFormatter m_formatter;
    /**
     * Running total of lines written through println, as counted by countLines; only text that
     * reached a destination is counted.
     */
    private long m_linesWritten = 0L;
    private Writer m_currentWriter;
    /**
     * Raw file stream and its buffered wrapper, set only in plain file mode by open;
     * getOutputStream returns the buffered one and is null for zip or string output.
     */
    private OutputStream m_fout;
    private OutputStream m_bout;
    private ZipOutputHandler m_zipper;
    /**
     * Object type of the current call to startObject; m_lastObjectType holds the type before it,
     * which is the type whose stream is still open when close or flush runs.
     */
    private String m_currentObjectType = "";
    private String m_lastObjectType = "";
    /**
     * Every file or zip entry opened or copied, in order, created fresh by startPreamble; finished
     * uses it to build the controlling script and getFileNameToOpen to pick a file to show.
     */
    private ArrayList<String> m_createdFiles;
    private String m_currentFileName;
    private String m_controllingScriptName;
    private String m_controllingHeader;
    private boolean m_isControllingFileExecutable = false;
    /**
     * Character set for writers and script readers; null means the platform default charset is
     * used. It is read once in the constructor, so setTargetFormat does not change it.
     */
    private String m_encoding;

    public ExportGenerationOutputStream(TargetFormat targetFormat) {
        this.m_targetFormat = targetFormat;
        m_encoding = this.m_targetFormat.getEncoding();
    }

    @Override
    public void setControllingFileHeader(String controllingHeader) {
        m_controllingHeader = controllingHeader;
    }

    @Override
    public void startPreamble(String controllingScriptName)
            throws FileNotFoundException, UnsupportedEncodingException {
        m_createdFiles = new ArrayList<String>();
        // In zip mode the save-as path names the archive itself. Its parent directory is captured
        // before opening and then stored back as save-as, and getFileName uses an empty base
        // directory for entry names.
        if (m_targetFormat.isCompressed()) {
            m_zipper = new ZipOutputHandler();
            m_zipper.setEncoding(m_targetFormat.getEncoding());

            String saveAs = m_targetFormat.getSaveAs();
            String parent = new File(saveAs).getParent();
            m_zipper.openZip(saveAs);
            m_targetFormat.setSaveAs(parent);

            // A single-file zip gets one entry named after the controlling base name right away;
            // otherwise entries are opened per object in startObject.
            if (m_targetFormat.isSingleFile()) {
                open(m_targetFormat.getControllingBaseName());
            } else {
                m_controllingScriptName = m_targetFormat.getControllingBaseName();
                m_targetFormat.setControllingBaseName(m_controllingScriptName);
            }

        } else {
            // Single file and string output need exactly one destination opened now; every other
            // layout defers opening to startObject and only records the controlling script name.
            if (m_targetFormat.isSingleFile() || m_targetFormat.isStringType()
                    || m_targetFormat.isCompressed()) {
                open(m_targetFormat.getSaveAs());
            } else {
                m_controllingScriptName = controllingScriptName;
                m_targetFormat.setControllingBaseName(m_controllingScriptName);
            }
        }
    }

    @Override
    public void endPreamble() {
        // All finish work in finished()
    }

    @Override
    public void startObject(String name, String objectType) {
        startObject(name, objectType, null, null);
    }

    @Override
    public void startObject(String name, String objectType, String type, String filePath) {
        // Computed before the fields change, and the previous type is saved first, so the close or
        // flush below still sees the type of the stream that was open, which decides whether the
        // formatter handles it.
        boolean objectTypeChanged = !m_currentObjectType.equals(objectType);
        m_lastObjectType = m_currentObjectType;
        m_currentObjectType = objectType;
        try {
            if (m_targetFormat.isCompressed()) {
                // A new zip entry is started for every object in per-object and separate-directory
                // layouts, for each change of type in per-type layout, and for each data object
                // even within the same type.
                if (m_targetFormat.isMultipleFiles() || (m_targetFormat.isTypeFiles() && objectTypeChanged)
                        || (m_targetFormat.isTypeFiles() && isTypeData(objectType))
                        || m_targetFormat.isSeparateDirs()) {
                    closeCurrentStream();

                    m_currentFileName = getFileName(Service.cleanScriptFileName(name), objectType);

                    // add initial and final script to target object(s)
                    if (!m_targetFormat.isTypeFiles() && type != null) {
                        writeScript(name, type, filePath);
                    }
                    m_zipper.openEntry(m_currentFileName);

                    // add initial, final and type script to the type specific
                    // object file
                    if (m_targetFormat.isTypeFiles() && type != null) {
                        writeScript(name, type, filePath);
                    }
                } else {
                    // Objects that share the current entry only flush; scripts for them are copied
                    // inline by writeScript.
                    flushCurrentStream();

                    // intitial and final scripts for objects of chosen types
                    if (type != null) {
                        writeScript(name, type, filePath);
                    }
                }
            } else {
                // Plain files: per-object and separate-directory layouts close the previous file
                // and open a uniquely named one for each object.
                if (m_targetFormat.isMultipleFiles() || m_targetFormat.isSeparateDirs()) {
                    closeCurrentStream();

                    m_currentFileName = getFileName(Service.cleanScriptFileName(name), objectType);
                    // create the type folder when the object type changes
                    if (m_targetFormat.isSeparateDirs() && objectTypeChanged) {
                        File parentFile = new File(m_currentFileName).getParentFile();
                        try {
                            parentFile.mkdir();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    if (type != null) {
                        writeScript(name, type, filePath);
                    }
                    open(m_currentFileName);
                } else if ((m_targetFormat.isTypeFiles() && objectTypeChanged)
                        || (m_targetFormat.isTypeFiles() && isTypeData(objectType))) {
                    closeCurrentStream();

                    m_currentFileName = getFileName(Service.cleanScriptFileName(name), objectType);
                    open(m_currentFileName);

                    if (type != null) {
                        writeScript(name, type, filePath);
                    }
                } else {
                    // Single file and string output keep writing to the one destination opened in
                    // startPreamble.
                    m_currentFileName = m_targetFormat.getSaveAs();
                    flushCurrentStream();

                    if (type != null) {
                        writeScript(name, type, filePath);
                    }
                }
            }

        } catch (FileNotFoundException e) {
            // Failures are logged and the object is skipped; a failed open leaves m_currentWriter
            // null after the close above, so later println calls write nothing.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

        } catch (UnsupportedEncodingException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,  e.getStackTrace()[0].toString(), e);

        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,  e.getStackTrace()[0].toString(), e);

        }
    }

    @Override
    public void endObject() {
        // All finish work in finished()
    }

    @Override
    public void println(String text) {
        // A file that could not be opened leaves no writer; its text is then dropped, as logged
        // when the open failed.
        int countLines = countLines(text);

        try {
            if (text != null && (m_targetFormat.isCompressed() || m_currentWriter != null)) {
                if (m_targetFormat.isCompressed()) {
                    m_zipper.writeEntryText(text);
                } else {
                    m_currentWriter.write(text);
                }

                // With the limit at 20, the tracker counts writes 1 to 20; the 21st write finds it
                // equal to 20, flushes and resets to zero, so a flush occurs every 21 writes.
                if (m_writeTracker < FLUSH_EVERY_N_WRITE) {
                    m_writeTracker++;
                } else {
                    if (m_targetFormat.isCompressed()) {
                        m_zipper.flush();
                    } else {
                        m_currentWriter.flush();
                    }
                    m_writeTracker = 0;

                }
                // Lines are counted even if the write then throws after partial output, since the
                // counter is updated only after both write and flush succeed.
                m_linesWritten += countLines;
            }
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

        }
    }

    @Override
    public void writeScript(String name, String type, String filePath) {
        // Inline copy applies to single file, string output, and per-type layout for scripts other
        // than INITIAL and FINAL; all other cases produce a separate file or zip entry for the
        // script.
        if (m_targetFormat.isSingleFile() || m_targetFormat.isStringType()
                || (m_targetFormat.isTypeFiles() && !type.equals("INITIAL")
                && !type.equals("FINAL"))) {
            InputStreamReader reader = null;
            try {
                FileInputStream in = new FileInputStream(filePath);
                BufferedInputStream bin = new BufferedInputStream(in);
                // Script files are read in the export encoding, or the platform default when none
                // is set.
                if (m_encoding == null) {
                    reader = new InputStreamReader(bin);
                } else {
                    reader = new InputStreamReader(bin, m_encoding);
                }
                // Each inlined script is preceded by a banner of comment lines naming its type and
                // source path, so the script can be found inside the combined output.
                String message = ExportResources.format("START_SCRIPT", new Object[] { type, filePath });
                if (m_targetFormat.isCompressed()) {
                    m_zipper.writeEntryText("--------------------------------------------------------\n");
                    m_zipper.writeEntryText("-- " + message + "\n");
                    m_zipper.writeEntryText("--------------------------------------------------------\n");

                    // copy script content
                    m_zipper.writeEntryCharStream(reader);
                } else {
                    m_currentWriter.write("\n");
                    m_currentWriter.write("--------------------------------------------------------\n");
                    m_currentWriter.write("-- " + message + "\n");
                    m_currentWriter.write("--------------------------------------------------------\n");

                    // copy script content
                    int offset = 0;
                    char[] buf = new char[1024];
                    int c = 0;
                    while ((c = reader.read(buf, offset, 1024)) > 0) {
                        m_currentWriter.write(buf, offset, c);
                    }
                    m_currentWriter.write("\n");

                }

            } catch (IOException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

                }
            }
        } else {
            // Separate scripts get a generated unique name from getFileName; in plain file mode
            // the copy is recorded so the controlling script will reference it.
            String fileName = getFileName(name, type);
            if (m_targetFormat.isCompressed()) {
                // this only happens for scripts
                writeFileEntry(filePath, fileName);
            } else {
                Service.copy(filePath, null, fileName, m_encoding);

                m_createdFiles.add(fileName);
            }
        }
    }

    @Override
    public void writeFileEntry(String filePath, String entryName) {
        try {
            // Copies the file at filePath into the archive under entryName; requires zip mode,
            // since m_zipper is only created by startPreamble when compressed.
            m_zipper.writeFileEntry(filePath, entryName, true);
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

        }
    }

    @Override
    public void writeFileEntry(URL url) {
        try {
            m_zipper.writeFileEntry(url);
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

        }
    }

    @Override
    public void finished() {
        // Aligns the last type with the current one so the final close treats the open stream
        // according to the last object's type.
        m_lastObjectType = m_currentObjectType;
        // String output is left open so toString can still return the collected text after the
        // export ends.
        if (!m_targetFormat.isStringType()) {
            closeCurrentStream();
            if (m_targetFormat.isCompressed()) {
                try {
                    // A zip gets a controlling file only when there is more than one output file
                    // and script generation is on; the zip is closed even when no controlling file
                    // is written.
                    if (!m_targetFormat.isSingleFile() && m_targetFormat.isGenScript()) {
                        // need a controlling file
                        m_zipper.addSQLControllingFile(m_targetFormat.getControllingFile(), m_controllingHeader,
                                m_targetFormat.isExcutableControlFile());
                    }
                    m_zipper.closeZip();
                } catch (IOException e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

                }
            } else if (!m_targetFormat.isCompressed() && m_targetFormat.isGenScript()
                    && m_createdFiles != null && m_createdFiles.size() > 1 && (m_targetFormat.isMultipleFiles()
                    || m_targetFormat.isSeparateDirs() || m_targetFormat.isTypeFiles())) {
                // write controlling file
                try {
                    // The controlling script is written only if at least one created file is an
                    // .sql file; otherwise the flag stays false and no script is produced.
                    for (String name : m_createdFiles) {
                        if (name.endsWith(".sql")) {
                            m_isControllingFileExecutable = true;
                        }
                    }
                    if (m_isControllingFileExecutable) {
                        // open appends the controlling file name to m_createdFiles, which is why
                        // the last element is removed before the list is walked.
                        open(m_targetFormat.getControllingFile());
                        println(m_controllingHeader);

                        // drop the controlling file itself from the list
                        m_createdFiles.remove(m_createdFiles.size() - 1);

                        for (String name : m_createdFiles) {
                            // Empty files were deleted by closeCurrentStream, and a missing file
                            // has length zero, so those are skipped; .sql files become run
                            // commands and other files are listed as commented-out lines.
                            if (new File(name).length() > 0) {
                                if (name.endsWith(".sql")) {
                                    println("@" + name + "\n");
                                    m_isControllingFileExecutable = true;
                                } else {
                                    println("--@" + name + "\n");
                                }
                            }
                        }
                        // Any non-data type makes closeCurrentStream take the flush, close and
                        // empty-file-delete path instead of handing the stream to the formatter.
                        m_lastObjectType = "CONTROL"; // to force the flush
                        closeCurrentStream();

                    }

                } catch (FileNotFoundException e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

                } catch (UnsupportedEncodingException e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

                }
            }
        }
    }

    /**
     * @return true if control file is executable, false if control file only contains comments
     */
    public boolean isControlFileExecutable() {
        return m_isControllingFileExecutable;
    }

    /**
     * Closes the plain-file writer after each object or type; zip entries are not touched here. A
     * writer for a data object whose formatter handles its own stream is closed by the formatter,
     * which requires setFormatter to have been called; otherwise the writer is flushed, closed and
     * its file deleted if nothing was written.
     */
    private void closeCurrentStream() {
        try {

            if (!m_targetFormat.isCompressed() && m_currentWriter != null) {
                if (isTypeData(m_lastObjectType) && m_formatter.isStreamHandler()) {
                    m_formatter.closeStream();
                } else {
                    m_currentWriter.flush();
                    m_currentWriter.close();
                    // delete file if it is empty
                    if (m_currentFileName != null) {
                        File file = new File(m_currentFileName);
                        if (file.length() == 0) {
                            file.delete();
                        }
                    }
                }
                // Clearing the writer means println drops text until the next open, and the
                // tracker restarts for the next stream.
                m_writeTracker = 0;
                m_currentWriter = null;
            }
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

        }
    }

    /**
     * Same routing as closeCurrentStream but keeps the writer open, used when consecutive objects
     * share one file.
     */
    private void flushCurrentStream() {
        try {
            if (!m_targetFormat.isCompressed() && m_currentWriter != null) {
                if (isTypeData(m_lastObjectType) && m_formatter.isStreamHandler()) {
                    m_formatter.flushStream();
                } else {
                    m_currentWriter.flush();
                }
                m_writeTracker = 0;
            }
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

        }
    }

    /**
     * Counts newline characters plus one: "a\nb" gives 2, "a\n" also gives 2, and null or empty
     * text gives 0.
     */
    private static int countLines(String text) {
        if ((text == null) || (text.length() == 0)) {
            return 0;
        }
        int counter = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Opens the destination for the given name and records it in m_createdFiles, so startPreamble
     * must have run first; string output creates a StringWriter and is not recorded.
     */
    private void open(String fileName) throws FileNotFoundException, UnsupportedEncodingException {
        if (m_targetFormat.isCompressed()) {
            try {
                m_zipper.openEntry(fileName);
                m_createdFiles.add(fileName.toString());
            } catch (IOException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(), e);

            }
        } else if (m_targetFormat.isStringType()) {
            m_currentWriter = new StringWriter();
        } else {
            // An existing file at this path is truncated; getFileName has already chosen an unused
            // name by probing numbered variants.
            m_fout = new FileOutputStream(new File(fileName));
            m_bout = new BufferedOutputStream(m_fout);
            if (m_encoding == null) {
                m_currentWriter = new OutputStreamWriter(m_bout);
            } else {
                m_currentWriter = new OutputStreamWriter(m_bout, m_encoding);
            }
            m_createdFiles.add(fileName.toString());
        }
    }

    /**
     * Lets callers add files written outside this class so the controlling script references them;
     * requires startPreamble to have created the list.
     */
    public void addToControllingFile(String fileName) {
        m_createdFiles.add(fileName);
    }

    public Writer getWriter() {
        return m_currentWriter;
    }

    public OutputStream getOutputStream() {
        return m_bout;
    }

    public ZipOutputHandler getZipper() {
        return m_zipper;
    }

    public String toString() {
        // Returns the collected text only for string output; plain file writers and a closed or
        // never-opened writer give null.
        if (m_currentWriter != null && m_currentWriter instanceof StringWriter) {
            return m_currentWriter.toString();
        }

        return null;
    }

    public TargetFormat getTargetFormat() {
        return m_targetFormat;
    }

    protected void setTargetFormat(TargetFormat format) {
        m_targetFormat = format;
    }

    public void setFormatter(ResultsFormatter formatter) {
        this.m_formatter = formatter;

    }

    public String getFileNameToOpen() {
        // Single file returns the save-as path; an executable controlling script is preferred
        // next; otherwise exactly one .sql file among the created files is returned, and none or
        // more than one gives null.
        if (m_targetFormat.isSingleFile()) {
            // original file name
            return m_targetFormat.getSaveAs();
        }
        if (isControlFileExecutable()) {
            // controlling file as master
            return m_targetFormat.getControllingFile();
        }

        // if only one sql file, open this one
        String sqlFile = null;
        if ((m_createdFiles != null) && (m_createdFiles.size() > 0)) {
            for (String name : m_createdFiles) {
                if (name.endsWith(".sql")) {
                    if (sqlFile != null) {
                        return null;
                    }
                    sqlFile = name;
                }
            }
            return sqlFile;
        }
        return null;
    }

    /**
     * Builds the path for an object or script from the layout and type, then makes it unique with
     * the extension appended. Example, plain per-object layout with save-as "/out", name "EMP",
     * type "DATA": suffix "_DATA", path "/out/EMP_DATA", result "/out/EMP_DATA" plus the data
     * format extension, or "/out/EMP_DATA_1" plus it if that file exists.
     */
    private String getFileName(String name, String type) {
        if (m_targetFormat.isCompressed()) {
            // need ASCII names for compressed files
            String convertedName = Service.convertNonAsciiFileName(name);

            // alias-names starting with '-' make a problem for the controlling
            // script(s), names of objects will be synchronized with replaced
            // characters
            if (convertedName.startsWith("-")) {
                convertedName = "X_" + convertedName.substring(1);
            }
            name = convertedName;
        }

        String path;
        // generate file names
        String baseDir = (m_targetFormat.isCompressed() ? "" : m_targetFormat.getSaveAs());
        // Single file and string output always use the save-as target itself (empty in zip mode)
        // without a uniqueness check.
        if (m_targetFormat.isSingleFile() || m_targetFormat.isStringType()) {
            return baseDir;
        } else {
            String typePostFix = "";
            // Suffixes keep objects, data and scripts of the same name from sharing a path; other
            // object types such as TABLE get no suffix.
            if (isTypeData(type)) {
                typePostFix = "_" + type;
            } else if (type.equals("CONSTRAINT")) {
                typePostFix = "_CONSTRAINT";
            } else if (type.equals("REFCONSTRAINT")) {
                typePostFix = "_REFCONSTRAINT";
            } else if (isTypeScript(type)) {
                typePostFix = "_" + type;
            }

            String fileSeparator = Character.valueOf(File.separatorChar).toString();
            // With save-as "/out/" no separator is added, giving "/out/EMP"; zip entries only get
            // separators when the layout uses type folders.
            if (baseDir.endsWith(fileSeparator) || (m_targetFormat.isCompressed() && !m_targetFormat.isSeparateDirs())) {
                // catch base dir ending with file separator
                // no path separator within zip file
                fileSeparator = "";
            }

            // Per-object layout: INITIAL and FINAL scripts keep the bare name, while a name "EMP"
            // with type "BEFORE_CREATE" becomes "EMP_BEFORE_CREATE".
            if (m_targetFormat.isMultipleFiles()) {
                // process scripts together with other objects
                // Scripts for objects will get a postfix
                if (isTypeProcessScript(type)) {
                    path = baseDir + fileSeparator + name;
                } else {
                    path = baseDir + fileSeparator + name + typePostFix;
                }
            } else if (m_targetFormat.isTypeFiles()) {
                // process scripts separate
                // Scripts for objects will get a postfix
                if (isTypeData(type)) {
                    path = baseDir + fileSeparator + name + typePostFix;
                } else if (isTypeScript(type)) {
                    path = baseDir + fileSeparator + name;
                } else {
                    path = baseDir + fileSeparator + getFolderNameForType(type);
                }
            } else if (!m_targetFormat.isCompressed()) {
                // file name must be made unique otherwise object will get
                // overwritten
                // no overwriting between post fixed objects and scripts allowed
                if (isTypeObjectScript(type)) {
                    path = baseDir + fileSeparator + getFolderNameForType(type) + fileSeparator + name + typePostFix;
                } else {
                    path = baseDir + fileSeparator + getFolderNameForType(type) + fileSeparator + name;
                }
            } else {
                // path separator within zip file
                if (isTypeObjectScript(type)) {
                    path = getFolderNameForType(type) + fileSeparator + name + typePostFix;
                } else {
                    path = getFolderNameForType(type) + fileSeparator + name;
                }
            }
        }
        return m_targetFormat.isCompressed() ? m_zipper.getUniqueEntryName(path, getExtension(type))
                : getUniqueFileName(path, getExtension(type));
    }

    private boolean isTypeData(String type) {
        // "DATABASE LINK" also starts with "DATA", so it is excluded explicitly to keep it an
        // ordinary object type.
        return type.startsWith("DATA") && !type.equals("DATABASE LINK");
    }

    private boolean isTypeScript(String type) {
        return type.startsWith("INITIAL")
                || type.startsWith("FINAL")
                || type.startsWith("BEFORE")
                || type.startsWith("AFTER");
    }

    private boolean isTypeObjectScript(String type) {
        return type.startsWith("BEFORE")
                || type.startsWith("AFTER");
    }

    private boolean isTypeProcessScript(String type) {
        return type.startsWith("INITIAL")
                || type.startsWith("FINAL");
    }

    /**
     * Probes "path.ext", then "path_1.ext", "path_2.ext" and so on until no regular file exists at
     * the name, so earlier output is never overwritten.
     */
    private String getUniqueFileName(String path, String extension) {
        String fileName = path + extension;
        File f = new File(fileName);
        int counter = 0;
        while (f.isFile()) {
            counter++;
            fileName = path + "_" + counter + extension;
            f = new File(fileName);
        }
        return fileName;
    }

    public String getCurrentFileName() {
        return m_currentFileName;
    }

    private String getExtension(String type) {
        // Everything except data is written as an .sql script; data files take the extension of
        // the chosen data format.
        return (!isTypeData(type) ? ".sql" : "." + m_targetFormat.getDataFormatExtension());
    }

    private String getFolderNameForType(String type) {
        // Exact match on the type string, so "PACKAGE BODY" and "PACKAGE" never collide; unknown
        // types use the type string itself as folder name.
        for (TypeToFolderNameTuple tuple : FOLDER_NAME_MAP) {
            String nType = tuple.getType();
            if (nType.equals(type)) {
                return tuple.getFolderName();
            }
        }
        return type;
    }

    /**
     * Folder names are looked up from resources once when the class is initialized; all BEFORE,
     * AFTER, INITIAL and FINAL script types share the same script folder.
     */
    private static final TypeToFolderNameTuple[] FOLDER_NAME_MAP = new TypeToFolderNameTuple[] {
        new TypeToFolderNameTuple("DROP", ExportResources.getString("DROP_FOLDER")),
        new TypeToFolderNameTuple("VIEW", ExportResources.getString("VIEW_FOLDER")),
        new TypeToFolderNameTuple("TYPE", ExportResources.getString("TYPE_FOLDER")),
        new TypeToFolderNameTuple("TRIGGER", ExportResources.getString("TRIGGER_FOLDER")),
        new TypeToFolderNameTuple("TABLE", ExportResources.getString("TABLE_FOLDER")),
        new TypeToFolderNameTuple("SEQUENCE", ExportResources.getString("SEQUENCE_FOLDER")),
        new TypeToFolderNameTuple("PROCEDURE", ExportResources.getString("PROCEDURE_FOLDER")),
        new TypeToFolderNameTuple("PACKAGE BODY",
                ExportResources.getString("PACKBODY_FOLDER")),
        new TypeToFolderNameTuple("PACKAGE", ExportResources.getString("PACKSPEC_FOLDER")),
        new TypeToFolderNameTuple("MATERIALIZED VIEW",
                ExportResources.getString("MATVIEW_FOLDER")),
        new TypeToFolderNameTuple("INDEX", ExportResources.getString("INDEX_FOLDER")),
        new TypeToFolderNameTuple("FUNCTION", ExportResources.getString("FUNCTION_FOLDER")),
        new TypeToFolderNameTuple("DATABASE LINK", ExportResources.getString("DBLINK_FOLDER")),
        new TypeToFolderNameTuple("SYNONYM", ExportResources.getString("SYNONYM_FOLDER")),
        new TypeToFolderNameTuple("MATERIALIZED VIEW LOG",
                ExportResources.getString("MATVIEWLOG_FOLDER")),
        new TypeToFolderNameTuple("DIRECTORY", ExportResources.getString("DIRECTORY_FOLDER")),
        new TypeToFolderNameTuple("QUEUE", ExportResources.getString("QUEUE_FOLDER")),
        new TypeToFolderNameTuple("QUEUE TABLE",
                ExportResources.getString("QUEUETABLE_FOLDER")),
        new TypeToFolderNameTuple("CONSTRAINT",
                ExportResources.getString("CONSTRAINT_FOLDER")),
        new TypeToFolderNameTuple("REFCONSTRAINT",
                ExportResources.getString("REFCONSTRAINT_FOLDER")),
        new TypeToFolderNameTuple("BEFORE_CREATE",
                ExportResources.getString("SCRIPT_FOLDER")),
        new TypeToFolderNameTuple("AFTER_CREATE",
                ExportResources.getString("SCRIPT_FOLDER")),
        new TypeToFolderNameTuple("BEFORE_LOAD",
                ExportResources.getString("SCRIPT_FOLDER")),
        new TypeToFolderNameTuple("AFTER_LOAD",
                ExportResources.getString("SCRIPT_FOLDER")),
        new TypeToFolderNameTuple("INITIAL", ExportResources.getString("SCRIPT_FOLDER")),
        new TypeToFolderNameTuple("FINAL", ExportResources.getString("SCRIPT_FOLDER")), };

    /**
     * Immutable in practice pair of object type and the folder name used for it in
     * separate-directory layouts and per-type file names.
     */
    private static class TypeToFolderNameTuple {
        private String m_type;
        private String m_folderName;

        public TypeToFolderNameTuple(String type, String folderName) {
            setType(type);
            setFolderName(folderName);
        }

        public String getFolderName() {
            return m_folderName;
        }

        public String getType() {
            return m_type;
        }

        protected void setFolderName(String folderName) {
            this.m_folderName = folderName;
        }

        protected void setType(String type) {
            this.m_type = type;
        }

    }

    /**
     * Streams and the archive are closed in finished, so this method has nothing to release.
     */
    @Override
    public void close() {
        // empty implementation
    }
}
