package oracle.dbtools.raptor.logging;

import java.io.File;
import java.net.URI;
import java.net.URL;

import oracle.dbtools.raptor.mimeeditor.ExternalBlobEditor;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.log.Href;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.UnrecognizedTextNode;
import oracle.ide.net.URLFileSystem;
import oracle.ide.webbrowser.BrowserRunner;
import oracle.javatools.dialogs.ExceptionDialog;

public class LogUtils
{
    public LogUtils()
    {
    }
    
    /**
     * Creates a new label for an existing <b>Log Viewer</b> entry.
     * 
     * Click on the label to open the log in the code editor, an external editor,
     * or, for a directory, the browser.
     * 
     * If the log cannot be opened an error dialog is raised.
     * 
     * @param url URL of the existing log we want to navigate to by opening
     * @return new label
     */
    public static Href getHref(URL url)
    {
        return new Href(URLFileSystem.getPath(url), url) 
        {
            @Override
            public void go() 
            {
                // toFile returns null when the URL cannot become a URI; that case and any
                // failure while creating the file raise the error dialog.
                File f;
                try
                {
                    f = LogUtils.toFile(getURL());
                    if (f == null)
                    {
                        throw new IllegalArgumentException(String.valueOf(getURL()));
                    }
                }
                catch (Exception e)
                {
                    ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), e);
                    return;
                }
                if (f.isDirectory())
                {
                    // directories are shown in the browser
                    try
                    {
                        BrowserRunner.getBrowserRunner().runBrowserOnURL(getURL(), null, null);
                    }
                    catch (Exception e)
                    {
                        ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), e);
                    }                    
                }
                else
                {
                    try
                    {
                        Node node = NodeFactory.findOrCreate(getURL());
                        // unrecognized files other than .log files go to the external editor
                        if ((node instanceof UnrecognizedTextNode) && (!URLFileSystem.getSuffix(url).equals(".log")))
                        {
                            ExternalBlobEditor extEd = new ExternalBlobEditor();
                            extEd.setAbsolutePathFileName(f);
                            extEd.executeExternalEditor(false);
                        }
                        else
                        {
                            // open the log in the internal editor
                            Context context = Context.newIdeContext(node);
                            context.setWorkspace(Ide.getActiveWorkspace());
                            context.setProject(Ide.getActiveProject());
                            OpenEditorOptions options = new OpenEditorOptions(context,
                                    CodeEditor.class);
                            EditorManager.getEditorManager().openEditor(options);
                        }
                    }
                    catch (Exception e)
                    {
                        ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), e);
                    }
                }
            }
        };
    }
    
    /**
     * Returns null when toURI fails. new File(URI) accepts only an absolute, hierarchical "file"
     * URI and throws IllegalArgumentException for other schemes.
     */
    static public File toFile(URL url)
    {
        URI uri = toURI(url);
        return ((null == uri) ? null : new File(uri));
    }
    
    static public URI toURI(URL aURL)
    {
        URI uri = null;
        try
        {
            // The multi-argument constructor quotes illegal characters such as spaces in the path,
            // which parsing url.toString() would reject. A port of -1 means no port.
            uri = new URI(aURL.getProtocol(), aURL.getUserInfo(), aURL.getHost(), aURL.getPort(), aURL.getPath(), aURL.getQuery(), aURL.getRef());
        }
        catch (Exception ex)
        {
            // Any failure, including a null aURL, is logged and null is returned.
            Logger.severe(LogUtils.class, ex);
        }
        return uri;
    }
}
