/*
 * Writes one or more display models to a single HTML page, with a sibling folder of the same base
 * name holding its script, style sheet and images. The constructor works out the output base name
 * and the relative URL prefix for that folder. generate opens the writer, looks up a connection by
 * name when none was passed, copies the fixed resources, then writes the banner, one section per
 * model and child report tabs, leaving each report body to a generator chosen by the model's
 * style. After the writer opens, each later step runs only while the error handler has no errors,
 * and every writing method shares the one writer that generate closes.
 */
package oracle.dbtools.raptor.controls.display;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.display.html.HtmlGenerationContext;
import oracle.dbtools.raptor.controls.display.html.IHtmlGenerator;
import oracle.dbtools.raptor.controls.display.html.ResourceGenerationContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.util.IdeUtil;

public class DisplayHtml {
    private String _reportName;
    private List<DisplayModel> _models;
    private String _connectionName;
    private Connection _connection;
    private Map<String, Object> _binds;
    private File _baseDir;
    private String _fileName;
    /**
     * Read in generate and used both for the writer's charset and the page's meta tag, so it must
     * be set before getFileWriter runs.
     */
    private String _ideEncoding;
    /**
     * Relative URL of the resource folder as seen from the page, for example "my report.html"
     * gives "my%20report/" because URLEncoder's "+" for a space is turned into "%20".
     */
    private String _resourcePrefix;
    /**
     * Set in generate to baseDir/baseName before any resource is copied into it.
     */
    private File _resourceDir;
    private Writer _writer;
    private String _headerId;

    /**
     * For each generator class, the last id handed out; no entry (or a null entry) means its
     * static script and style have not been written yet.
     */
    private Map<Class, Integer> generatorIds = new HashMap<Class, Integer>();

    public DisplayHtml(File f, String connectionName, DisplayModel model) {
        this(f, connectionName, model, null, null);
    }

    public DisplayHtml(File f, String connectionName, DisplayModel model,
            Map<String, Object> binds) {
        this(f, connectionName, model, binds, null);
    }

    /**
     * The single model becomes a one-element list and names the report; the connection is left
     * null so generate looks it up by connection name.
     */
    public DisplayHtml(File f, String connectionName, DisplayModel model,
            Map<String, Object> binds, String headerId) {
        this(f, connectionName, null, model.getName(),
                Collections.singletonList(model), binds, headerId);
    }

    public DisplayHtml(File f, String connectionName, Connection connection,
            String reportName, List<DisplayModel> models,
            Map<String, Object> binds, String headerId) {
        // For a bare file name the parent is null, and new File(null, child) then resolves against
        // the working directory.
        _baseDir = f.getParentFile();

        String fileName = f.getName();
        int iExt = fileName.lastIndexOf(".");
        // Only the last extension is removed, and only when the dot is not the first character:
        // "a.b.html" gives "a.b", ".report" stays ".report".
        _fileName = iExt > 0 ? fileName.substring(0, iExt) : fileName;

        _reportName = reportName;
        _models = models;
        _connectionName = connectionName;
        _connection = connection;
        // A null map is replaced so generators always receive a map to read.
        _binds = binds != null ? binds : new HashMap<String, Object>();
        _headerId = headerId;

        try {
            // If the encoding is rejected the catch falls back to the raw, unencoded name.
            _resourcePrefix =
                    URLEncoder.encode(_fileName, "UTF-8").replace("+", "%20") + "/";
        } catch (IOException e) {
            _resourcePrefix = _fileName + "/";
        }
    }

    public void generate(final IErrorHandler errorHandler) {
        // The encoding is read at generation time, not at construction, and defaults to UTF-8 when
        // the IDE gives none.
        _ideEncoding = IdeUtil.getIdeEncoding();
        if (_ideEncoding == null)
            _ideEncoding = "UTF-8";
        try {
            // If the file cannot be opened the error is recorded, _writer stays null and none of
            // the later steps run.
            _writer = getFileWriter(new File(_baseDir, _fileName + ".html"));
        } catch (Exception e) {
            errorHandler.handleError(IErrorHandler.Category.FILE, e);
        }

        // A lookup that returns null is reported as a connection error; after that the page file
        // is still closed but stays empty.
        if (!(errorHandler.hasErrors()) && _connection == null) {
            try {
                _connection =
                        Connections.getInstance().getConnection(_connectionName,
                                true);
                if (_connection == null)
                    errorHandler.handleError(IErrorHandler.Category.CONNECTION, new Exception(ControlsArb.getString("DATABASE_CONNECTION_ERROR")));
            } catch (Exception e) {
                errorHandler.handleError(IErrorHandler.Category.CONNECTION, e);
            }
        }

        // The finally closes the writer even when a step fails; errors from writing or closing are
        // reported in the FILE category.
        if (_writer != null) {
            try {
                try {
                    _resourceDir = new File(_baseDir, _fileName);
                    if (!(errorHandler.hasErrors()))
                        initResources(errorHandler);
                    if (!(errorHandler.hasErrors()))
                        generateHtml(errorHandler);
                    if (!(errorHandler.hasErrors()))
                        _writer.flush();
                } finally {
                    _writer.close();
                }
            } catch (Exception e) {
                errorHandler.handleError(IErrorHandler.Category.FILE, e);
            }
        }
    }

    /**
     * Points at the same file that generate writes.
     */
    public URI uri() {
        return new File(_baseDir, _fileName + ".html").toURI();
    }

    private void generateHtml(final IErrorHandler errorHandler) {
        try {
            final StringBuffer errorBuffer = new StringBuffer();

            // Wraps the caller's handler so that each error's message is also kept, HTML-escaped,
            // and printed at the foot of the page while still being forwarded.
            IErrorHandler ehWrapper = new IErrorHandler() {

                public void handleError(Category category, Throwable exception) {
                    errorBuffer.append("<pre>ERROR! ");
                    errorBuffer.append(escapeHtml(exception.getLocalizedMessage()));
                    errorBuffer.append("</pre>");
                    errorHandler.handleError(category, exception);
                }

                public boolean hasErrors() {
                    return errorHandler.hasErrors();
                }

            };

            _writer.write("<html>\n");
            _writer.write("<head>\n");
            _writer.write("<meta http-equiv=\"content-type\" content=\"text/html; charset=" + _ideEncoding + "\" />\n");
            // Both links use the folder prefix, matching report.js and report.css copied by
            // initResources and extended by fabricateGeneratorId.
            _writer.write("<script src=\"" + _resourcePrefix + "report.js\" type=\"text/javascript\"></script>\n");
            _writer.write("<link href=\"" + _resourcePrefix + "report.css\" type=\"text/css\" rel=\"stylesheet\">\n");
            _writer.write("</head>\n");
            _writer.write("<body>\n");

            generateBannerHtml(ehWrapper);

            _writer.write("<div id=\"masterreports\">\n");

            int modelIndex = 0;
            for (DisplayModel model : _models) {
                generateModelHtml(modelIndex++, model, ehWrapper);
            }

            _writer.write("</div>\n");

            // hasErrors asks the outer handler, so the collected messages are written whenever any
            // error has been recorded.
            if (ehWrapper.hasErrors())
                _writer.write(errorBuffer.toString());

            _writer.write("</body>\n");
            _writer.write("</html>\n");
        } catch (IOException e) {
            errorHandler.handleError(IErrorHandler.Category.FILE, e);
        }
    }

    /**
     * Writes the title and optional header id, then a tab strip only when there are two or more
     * models; tab N calls onSelectMainTab with N, matching the "Master.N" div written by
     * generateModelHtml, and only tab 0 gets the current style.
     */
    private void generateBannerHtml(IErrorHandler errorHandler) {
        try {
            _writer.write("<div class=\"banner\">\n");
            _writer.write("<table width=\"98%\"><tr>\n");
            _writer.write("<td><h2 class=\"banner\">" + escapeHtml(_reportName) + "</h2></td>\n");
            if (_headerId != null) {
                _writer.write("<td align=\"RIGHT\"><small class=\"banner\">" + escapeHtml(_headerId)
                        + "</small></td>\n");
            }
            _writer.write("</tr></table>");
            _writer.write("</div>\n");

            if (_models.size() > 1) {
                _writer.write("<div id=\"maintabs\">\n");

                int modelIndex = 0;
                for (DisplayModel model : _models) {
                    String tabStyle =
                            (modelIndex == 0) ? "currentmaintab" : "maintab";
                    _writer.write("<div class=\"" + tabStyle + "\" onclick=\"onSelectMainTab(this, " + modelIndex + ")\">\n");
                    _writer.write("<div>\n");
                    _writer.write("<p>" + escapeHtml(model.getName()) + "</p>\n");
                    _writer.write("</div>\n");
                    _writer.write("</div>\n");
                    modelIndex++;
                }

                _writer.write("</div>\n");
            }

            _writer.write("<br/>\n");
        } catch (IOException e) {
            errorHandler.handleError(IErrorHandler.Category.FILE, e);
        }
    }

    /**
     * Writes one master section; only index 0 gets the visible style. Child tabs and child reports
     * are written only when the master's generator succeeded and the model has children.
     */
    private void generateModelHtml(int modelIndex, DisplayModel model,
            IErrorHandler errorHandler) {
        try {
            _writer.write("<div id=\"Master." + modelIndex + "\">\n");
            String styleClass =
                    (modelIndex == 0) ? "currentmasterreport" : "masterreport";
            _writer.write("<div class=\"" + styleClass + "\">\n");
            List<Map<String, Object>> childBindings =
                    generateStyleSpecificHtml(false, model, _binds, errorHandler);

            // A null list means the master's generation failed, so no child section is written.
            if (childBindings != null) {
                List<DisplayModel> children = model.getChildren();
                if (children != null && children.size() > 0) {
                    _writer.write("<br/>\n");
                    _writer.write("<hr/>\n");
                    _writer.write("<br/>");
                    _writer.write("<div id=\"ChildTabs." + modelIndex + "\">\n");

                    int tabIndex = 0;
                    for (DisplayModel child : children) {
                        String tabStyle =
                                tabIndex == 0 ? "currentchildtab" : "childtab";
                        _writer.write("<div class=\"" + tabStyle + "\" onclick=\"onSelectChildTab(this, " + tabIndex + ")\">\n");
                        _writer.write("<div>\n");
                        _writer.write("<p>" + escapeHtml(child.getName()) + "</p>\n");
                        _writer.write("</div>\n");
                        _writer.write("</div>\n");
                        tabIndex++;
                    }

                    _writer.write("</div>\n");
                    _writer.write("<br/>\n");

                    // Holds one div per child per binding row collected from the master, with ids
                    // "Child.tab.binding.model"; for example the second child of the first row of
                    // model 0 is "Child.1.0.0". With no collected rows this div stays empty.
                    _writer.write("<div id=\"ChildReports." + modelIndex + "\">\n");

                    int childBindIndex = 0;
                    for (Map<String, Object> childBind : childBindings) {
                        int tabIndex2 = 0;
                        for (DisplayModel child : children) {
                            // in the css a child report's visibility is controlled using
                            // its class: 'childreport' or 'currentchildreport'
                            String childReportStyle = "childreport";
                            // Only the first child of the first row starts visible.
                            if (childBindIndex == 0 && tabIndex2 == 0)
                                childReportStyle = "currentchildreport";

                            // no style is set onto this div, just its id
                            _writer.write("<div id=\"Child." + tabIndex2 + "." + childBindIndex + "." + modelIndex + "\">\n");
                            _writer.write("<div class=\"" + childReportStyle + "\">");
                            // A null result means generation failed, so the remaining children of
                            // this binding are skipped, once this child's divs are closed. The next
                            // binding is still processed.
                            boolean failed = generateStyleSpecificHtml(true, child, childBind,
                                    errorHandler) == null;
                            _writer.write("</div>\n");
                            _writer.write("</div>\n");
                            if (failed)
                                break;
                            tabIndex2++;
                        }
                        childBindIndex++;
                    }

                    _writer.write("</div>\n");
                }
            }

            _writer.write("</div>\n");
            _writer.write("</div>\n");
        } catch (IOException e) {
            errorHandler.handleError(IErrorHandler.Category.FILE, e);
        }
    }

    /**
     * Picks the generator for the model's style, gets its id (writing its static resources on
     * first use), then runs it with a context that shares this page's writer, connection and
     * resource folder. Returns the child bindings the generator added, or null when the id is
     * null, an exception occurs or any error has been recorded; because hasErrors covers the whole
     * run, once one error is recorded every later call also returns null.
     */
    private List<Map<String, Object>> generateStyleSpecificHtml(
            final boolean childReport, final DisplayModel model,
            final Map<String, Object> binds, final IErrorHandler errorHandler) {
        ArrayList<Map<String, Object>> childBindings = null;

        try {
            IHtmlGenerator htmlGen =
                    DisplayRegistry.getHtmlGenerator(model.getStyle());

            final Integer generatorId =
                    fabricateGeneratorId(htmlGen, errorHandler);

            if (generatorId != null) {
                final ArrayList<Map<String, Object>> collected = new ArrayList<Map<String, Object>>();

                htmlGen.generateHtml(new HtmlGenerationContext() {

                    public int id() {
                        return generatorId;
                    }

                    public DisplayModel model() {
                        return model;
                    }

                    public boolean isChildReport() {
                        return childReport;
                    }

                    public Map<String, Object> binds() {
                        return binds;
                    }

                    public String connectionName() {
                        return _connectionName;
                    }

                    public Connection connection() {
                        return _connection;
                    }

                    public String resourcePath(String fileName) {
                        return _resourcePrefix + fileName;
                    }

                    public void addChildBinding(Map<String, Object> binds) {
                        // Each call adds one row of binds; generateModelHtml renders every child
                        // report once per row.
                        collected.add(binds);
                    }

                    public Writer writer() {
                        return _writer;
                    }

                    public void addResource(String fileName, InputStream data)
                            throws IOException {
                        // Files added here overwrite any existing file of that name in the
                        // resource folder.
                        copyResource(data, new File(_resourceDir, fileName),
                                false);
                    }

                    public IErrorHandler errorHandler() {
                        return errorHandler;
                    }

                });

                if (!errorHandler.hasErrors())
                    childBindings = collected;
            }
        } catch (Exception e) {
            errorHandler.handleError(IErrorHandler.Category.OTHER, e);
        }

        return childBindings;
    }

    /**
     * Copies the fixed set of bundled files, looked up relative to this class's package, into the
     * resource folder, overwriting older copies. The first failure stops the remaining copies and
     * is reported in the FILE category.
     */
    private void initResources(final IErrorHandler errorHandler) {

        String[] resources =
            new String[] {
                "report.js",
                "report.css",
                "headerBg.jpg",
                "topDimTabBg.gif",
                "topDimTabL.gif",
                "topDimTabR.gif",
                "topTabBg.gif",
                "topTabL.gif",
                "topTabR.gif"
            };

        // The return value is not checked, so an existing folder is simply reused; only the last
        // path level is created, and its parent already exists because the page file was opened
        // there.
        _resourceDir.mkdir();
        try {
            for (String resource : resources) {
                InputStream is =
                        getClass().getResourceAsStream("generationresources/" +
                                resource);

                try {
                    copyResource(is, new File(_resourceDir, resource), false);
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            errorHandler.handleError(IErrorHandler.Category.FILE, e);
        }
    }

    /**
     * Copies src to dst in 4096-byte chunks until read returns -1, either replacing dst or
     * appending to it. dst is closed here, but src is not, so the caller closes it.
     */
    private void copyResource(InputStream src, File dst, boolean append)
            throws IOException {
        dst.createNewFile();
        FileOutputStream dst_os = new FileOutputStream(dst, append);
        try {
            BufferedInputStream buf_src_is = new BufferedInputStream(src);
            byte[] b = new byte[4096];
            int i = buf_src_is.read(b);
            while (i != -1) {
                dst_os.write(b, 0, i);
                i = buf_src_is.read(b);
            }
        } finally {
            dst_os.close();
        }
    }

    /**
     * On a class's first use its generator appends its script and style to report.js and
     * report.css, after the base copies made by initResources, and gets id 0 if no error is
     * recorded. Later uses increment the stored id, so the third use of one generator class gets
     * 2.
     */
    private Integer fabricateGeneratorId(IHtmlGenerator generator,
            final IErrorHandler errorHandler) {
        Class cls = generator.getClass();
        Integer id = generatorIds.get(cls);
        if (id == null) {
            generator.generateStaticResources(new ResourceGenerationContext() {

                public void appendJavaScript(InputStream data)
                        throws IOException {
                    copyResource(data, new File(_resourceDir, "report.js"),
                            true);
                }

                public void appendStyleSheet(InputStream data)
                        throws IOException {
                    copyResource(data, new File(_resourceDir, "report.css"),
                            true);
                }

                public void addResource(String fileName, InputStream data)
                        throws IOException {
                    copyResource(data, new File(_resourceDir, fileName), false);
                }

                public IErrorHandler errorHandler() {
                    return errorHandler;
                }

            });

            if (!errorHandler.hasErrors())
                id = 0;
        } else {
            id++;
        }

        // When static resource generation recorded an error, id is still null and null is stored,
        // so the next use of that class is treated as a first use again.
        generatorIds.put(cls, id);

        return id;
    }

    /**
     * A null input is written as the text "null". For example a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;.
     */
    private static String escapeHtml(String s) {
        String text = String.valueOf(s);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Opening the stream truncates any existing file; output is buffered, so generate flushes and
     * closes it.
     */
    private Writer getFileWriter(File filename) throws IOException {
        FileOutputStream fos = new FileOutputStream(filename);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        return new OutputStreamWriter(bos, _ideEncoding);
    }

}
