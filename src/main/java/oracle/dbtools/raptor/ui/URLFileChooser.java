/*
 * A URL-based file chooser for the IDE that adds to the inherited chooser an optional file-exists
 * check on open, extension rewriting on save, an optional encoding combo, and remembered folders
 * kept per named path context with a shared default context. Every selection change flows through
 * setSelectedURL, which keeps a local copy of the URL, records it in the active path context
 * through trackApproved and fires an ActionEvent to the listeners registered here. The start
 * folder is chosen by setCurrentDirectoryFromPathContext, which tries the chooser's own context,
 * then the default one, then the user home, and only while no URL has been set.
 * URLFileChooserPanel wraps a private chooser in a row with a label, an editable URL combo that
 * uses ExtendedURLTextField as its editor, a browse button and a hidden encoding row. The open and
 * save dialogs point the shared shortcut registry at this chooser's context and clear it again in
 * a finally block.
 */
package oracle.dbtools.raptor.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.URLFileChooserPaths;
import oracle.dbtools.raptor.ui.controls.DelayedLoadingComboBox;
import oracle.dbtools.raptor.ui.controls.DelayedLoadingComboBoxLoader;
import oracle.dbtools.raptor.utils.URLChooserShortcuts;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.net.URLChooser;
import oracle.ide.net.URLChooserAdapter;
import oracle.ide.net.URLChooserEvent;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.ide.net.URLPath;
import oracle.ide.net.URLTextField;
import oracle.ide.panels.Traversable;
import oracle.ide.resource.NetArb;
import oracle.ide.util.Encodings;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;

public class URLFileChooser extends URLChooser {


	private static final long serialVersionUID = 1L;
    
    /**
     * When true, an approved open dialog is turned into a rejection unless the chosen file exists;
     * false by default.
     */
    private boolean checkIfFileExists;

    public URLFileChooser()
    {
        this((URL)null);
    }

    public URLFileChooser(URL url)
    {
        this(null, url);
    }
    
    public URLFileChooser(URL[] urls, URL url)
    {
        this(urls, url, Context.newIdeContext());
    }

    public URLFileChooser(Context context)
    {
        this(null, null, context);
    }


    /**
     * All public constructors end here. The order matters: selectedURLSet is set from the url
     * argument before setDefaultPathContext runs, so a URL passed by the caller stops
     * setCurrentDirectoryFromPathContext from replacing it with a remembered folder. With a null
     * url the chooser starts in the first usable default-context folder or in the user home.
     */
    private URLFileChooser(URL urls[], URL url, Context context) {
        super(urls, url);
        // selection scope: 0 = files, 1 = directories, 2 = files and directories
        this.setSelectionScope(0);

        DialogUtil.initURLChooser(this,context);

        // Set again after initURLChooser, so the flag reflects only whether the caller passed a
        // URL.
        selectedURLSet = url != null;
        setDefaultPathContext("DEFAULT_CONTEXT");
    }
    public int showOpenDialog(Component component) {
    	return showOpenDialog(component, (String)null);
    }
    
    public int showOpenDialog(Component component, String msg) {
        return showOpenDialog(component, this, msg);
    }

    /**
     * Returns JFileChooser.APPROVE_OPTION only when the user approves and, if checkIfFileExists is
     * on, the file exists; a missing file gives -1, the value of JFileChooser.ERROR_OPTION.
     * Otherwise it returns whatever the inherited dialog returned, such as CANCEL_OPTION.
     */
    @Override
	public int showOpenDialog(Component component, Traversable traversable, 
            String msg) {
	    int _approved = -1;
	    
		try {
			// Shortcut buttons point at this chooser's path context only while the dialog is open;
			// the finally block clears them even if the dialog throws.
			setContextShortcuts();
			_approved = super.showOpenDialog(component, traversable, msg);
	    if (JFileChooser.APPROVE_OPTION == _approved) {
	      // The dialog's result is copied through the overriding setSelectedURL, so the local
	      // field, the path context and the action listeners all see the choice.
	      setSelectedURL(super.getSelectedURL());
	      	if (checkIfFileExists()) {
				File _selectedFile = getSelectedFile();
				// A null file, from a URL that could not be converted, is treated like a missing
				// one: the result becomes -1 and the selection is not remembered.
				if (null == _selectedFile || !_selectedFile.exists()) {
					_approved = -1;
					MessageDialog.information(this, 
					Messages.getString("URLFileChooser.FileNotFound"), msg,
					null);
				}
              }
	      // Remembers the approved URL in the path context; trackApproved skips a call that
	      // repeats the same URL object.
	      trackApproved(OPEN_DIALOG, msg);
	    }
		} finally {
			resetContextShortcuts();
		}
		return _approved;
	}
  
	/**
	 * Publishes this chooser's context key on the shared URLChooserShortcuts instance and rebuilds
	 * the shortcut buttons from it; the key is null when no path context has been set.
	 */
	private void setContextShortcuts()
	{
		URLChooserShortcuts.getInstance().setPathContext(getPathContextKey());
		DialogUtil.addShortcutButtons(this, Context.newIdeContext());
	}
	
	/**
	 * Clears the shared context key before rebuilding, so later choosers do not show this
	 * chooser's shortcuts.
	 */
	private void resetContextShortcuts()
	{      
		URLChooserShortcuts.getInstance().setPathContext(null);
		DialogUtil.addShortcutButtons(this, Context.newIdeContext());
	}  

  public void setCheckIfFileExists(boolean check) {
    checkIfFileExists = check;
  }

  public boolean checkIfFileExists() {
    return checkIfFileExists;
  }

  
  /**
   * Kept locally because getSelectionScope is overridden to return it; the constructor sets it to
   * 0 (files), and -1 remains only until setSelectionScope is first called.
   */
  private int _trackSelectionScope = -1;
  public int getSelectionScope() {
      return _trackSelectionScope;
  }
  
  /**
   * Each scope change, including one made through setFileSelectionMode, goes to the inherited
   * chooser and to the local copy that trackApproved, getChooserTitle, showSaveDialog and the
   * panel's popup filter read.
   */
  public void setSelectionScope(int scope) {
      super.setSelectionScope(scope);
      _trackSelectionScope = scope;
  }  

  /**
   * Compared by reference in trackApproved, so the same URL object is not added twice in a row.
   */
  private URL lastApprovedURL;
  /**
   * Records a selection in the chooser's own path context when one is set, and otherwise in the
   * default context.
   */
  private void trackApproved(int option, String msg) {
      URL selectedURL = getSelectedURL();

      // directories are not remembered when choosing files
      if ((0 == _trackSelectionScope) &&
          URLFileSystem.isDirectoryPath(selectedURL))

          return;

      // This is an identity comparison, so an equal URL built as a new object is still added
      // again.
      if (selectedURL == lastApprovedURL)
          return;

      lastApprovedURL = selectedURL;
      if (selectedURL != null) {
          if (getPathContextPaths() != null) 
              addPathContextPath(selectedURL);
          else
              addDefaultPathContextPath(selectedURL);
      }
  }

  /**
   * An explicit message is used as the title as it is. Otherwise, open dialogs use one resource
   * string in scope 0 or 2 and another in scope 1 or when the scope is unset, while any other
   * dialog type uses a third string in scope 0 and the same second string otherwise.
   */
  private String getChooserTitle(int dialogType, String msg) {
      if (msg != null)
          return msg;

      String title;
      switch (dialogType) {
          case OPEN_DIALOG:
              if (0 == _trackSelectionScope || 
                  2 == _trackSelectionScope)
                  title = NetArb.getString(15);
              else
                  title = NetArb.getString(17);
              break;

          default:
              if (_trackSelectionScope == 0)
                  title = NetArb.getString(19);
              else
                  title = NetArb.getString(17);
              break;
      }

      return title;
  }
  
  
  
  public int showSaveDialog(Component component) {
	    return showSaveDialog(component, (String)null);
  }
    
  public int showSaveDialog(Component component, String msg) {
        return showSaveDialog(component, this, msg);
  }
   
  /**
   * Runs the inherited save dialog with jar files shown as plain files, then restores that setting
   * and the selection in the finally block. On approval restoreDirectory is replaced by the new
   * selection, so the restore step keeps the chosen URL instead of reverting to the one held
   * before the dialog.
   */
  @Override
  public int showSaveDialog(Component component, Traversable traversable, String msg) {
      int _approved = -1;
      // Snapshot of the selection before the dialog, used to put it back on cancel or failure.
      URL restoreDirectory = getSelectedURL();      
      boolean restoreShowJarsAsDirs = getShowJarsAsDirs();
      
      try {
    	  setContextShortcuts();
	      setShowJarsAsDirs(false);
	      setSelectedURL(restoreDirectory);
	
	      // In file scope, switching filters in the dialog rewrites the extension of the typed
	      // name through _adjustFileNameAdapter.
	      if (_trackSelectionScope == 0)
	          addURLChooserListener(_adjustFileNameAdapter);
	          
	      _approved = super.showSaveDialog(component, traversable, msg);
	          
	      // After the dialog, a typed name that the selected filter rejects gets the filter's
	      // default extension appended and is approved again; see adjustSelectedURL.
	      if (_trackSelectionScope == 0)
	          adjustSelectedURL();
	          
	      if (JFileChooser.APPROVE_OPTION == _approved) {
	        setSelectedURL(super.getSelectedURL());
	        restoreDirectory = getSelectedURL();
	        trackApproved(SAVE_DIALOG, msg);
	      }
      } finally {
    	  resetContextShortcuts();
    	  setShowJarsAsDirs(restoreShowJarsAsDirs);
    	  setSelectedURL(restoreDirectory);
      }
      
      return _approved;
  }  

  
  
  /**
   * Label text of the encoding combo; encodingsStripMnemonic replaces it, which affects only
   * combos created afterwards.
   */
  private String encodingsString = Messages.getString("FilePanelAcc.1");
  public static final String ENCODINGS_TIP = Messages.getString("FilePanelAcc.0");
  private JLabel encodingsLabel = new JLabel();
  private JComboBox encodingsCombo;
  /**
   * True while the encoding label and combo are part of this chooser's layout; getEncoding reads
   * the combo only in that state.
   */
  private boolean showEncodings;
  
  /**
   * Show or hide a combo that lets the user choose an encoding. By default,
   * don't show the encoding combo.
   */
  public void showEncodings(boolean show){
    // A call that repeats the current state does nothing, which keeps the grid-height change below
    // from being applied twice.
    if (show == this.showEncodings) {      
        return;
    }
    
    // See if we need to remove the encoding combo.
    if (this.showEncodings) {
      // Hiding when no combo was ever created changes only the flag.
      if (encodingsCombo != null){
        remove(encodingsLabel);
        remove(encodingsCombo);
        
        // Shrinks back the component that was stretched when the row was added.
        changeShortcutBarHeight(4, 3);
        validate();
      }
    }
    // Add the encoding combo
    else {
      // Created once and reused on later show and hide cycles.
      if (null == encodingsCombo){
        encodingsCombo = createEncodingsCombo(encodingsLabel);
      }
      
      Insets buttonCombo = 
          new Insets(5, 5, 5, 0);
      
      // The label goes in column 1 and the combo in columns 2 and 3 of grid row 4, both aligned
      // left, with the combo filling its cells horizontally.
      add(encodingsLabel,
          new GridBagConstraints(1, 
                                 4, 
                                 1, 
                                 1, 
                                 0.0, 
                                 0.0, 
                                 GridBagConstraints.WEST, 
                                 GridBagConstraints.NONE, 
                                 buttonCombo, 
                                 0, 0));
      
      add(encodingsCombo, 
          new GridBagConstraints(2, 
                                 4, 
                                 2, 
                                 1, 
                                 0.0, 
                                 0.0,  
                                 GridBagConstraints.WEST, 
                                 GridBagConstraints.HORIZONTAL, 
                                 buttonCombo, 
                                 0, 0));

      // The first component spanning three grid rows is stretched to four, so it also covers the
      // new encoding row.
      changeShortcutBarHeight(3, 4);
      validate();
    }
    
    this.showEncodings = show;
  }
  
  /**
   * Must run before createEncodingsCombo to affect the label text, which is why
   * URLFileChooserPanel.initUI calls it first.
   */
  public void encodingsStripMnemonic() {
      encodingsString = StringUtils.stripMnemonic(encodingsString);
  }            
  
  /**
   * Builds a combo that starts on the IDE encoding and loads the full list only when needed,
   * through the DelayedLoadingComboBoxLoader. The label is tied to the combo with encodingsString
   * as its text and mnemonic and gets ENCODINGS_TIP as its tooltip. The method is package-private
   * so the panel can build its own copy.
   */
  JComboBox createEncodingsCombo(JLabel label) {
      JComboBox combo = new 
          DelayedLoadingComboBox(encodingsString, IdeUtil.getIdeEncoding(), 
                                 new DelayedLoadingComboBoxLoader() {
              public List<Object> getComboContents() throws TaskException {
                  // The list comes from Encodings.getEncodings once and is kept in the static
                  // _encodings, shared by every chooser and panel.
                  if (null == _encodings)
                      _encodings = Arrays.asList((Object[]) Encodings.getEncodings());
                  
                  return _encodings;
              }
          });
      
      ResourceUtils.resLabel(label, combo, encodingsString);
      label.setToolTipText(ENCODINGS_TIP);
      
      return combo;
  }
  
  /**
   * This method assumes that the encoding combo is currently hidden. If
   * it's not, then it may have the potential to corrupt the dialog layout.
   **/
  private void changeShortcutBarHeight(int oldGridHeight, int newGridHeight)
  {
    // Finds the first child whose grid height equals oldGridHeight and adds it again with
    // newGridHeight. Adding it again is needed because GridBagLayout.getConstraints returns a
    // copy, so editing that copy alone changes nothing. For example, showEncodings(true) passes 3
    // and 4; only one component changes because of the break.
    GridBagLayout gbl = (GridBagLayout)getLayout();
    Component comps[] = getComponents();
    
    for (Component comp : comps) {
      GridBagConstraints igridbagconstraints = gbl.getConstraints(comp);
    
      if (igridbagconstraints.gridheight == oldGridHeight) {
        igridbagconstraints.gridheight = newGridHeight;
        remove(comp);
        add(comp, igridbagconstraints);
        break;
      }
    }
  }
  
  /**
   * Returns the combo's selected item only while the combo is shown; otherwise it returns the IDE
   * encoding, whatever was chosen before hiding.
   */
  public String getEncoding(){
    if (this.showEncodings && null != encodingsCombo)
        return encodingsCombo.getSelectedItem().toString();
    else        
        return IdeUtil.getIdeEncoding();
  }
  
  /**
   * Makes the encoding row visible before selecting, since the combo may not exist yet.
   */
  public void setEncoding (final String version) {
    this.showEncodings(true);
    encodingsCombo.setSelectedItem(version);
  }      

  /**
   * Encoding list filled on first use and shared by all instances.
   */
  private static List<Object> _encodings;
  
  /**
   * Returns null when toURI fails. new File(URI) throws IllegalArgumentException for any URI that
   * is not an absolute, hierarchical "file" URI without a query or fragment, and callers catch
   * that.
   */
  private File toFile(URL url) {
      URI u = toURI(url);
      
      return null == u ? null : new File(u);
  }
  

  /**
   * Builds a URI from the URL's parts after percent-decoding the path, so the multi-argument URI
   * constructor can quote it again without encoding it twice. A literal '+' is escaped as %2B
   * first because URLDecoder would otherwise turn it into a space: "/tmp/a+b%20c.sql" decodes to
   * "/tmp/a+b c.sql". If decoding fails the raw path is kept; if the URI cannot be built the error
   * is logged and null is returned.
   */
  private URI toURI(URL url) {
      
      String path = url.getPath();
      
        try {
            path = URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8");
        } catch (Throwable e) {
            Logger.ignore(getClass(),e);
        }
      URI aURI = null;
      
      try {
        aURI =
            new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                path, url.getQuery(), url.getRef());
      } catch (Exception e) {
          Logger.severe(getClass(),e);
      }
      
      return aURI;
  }


    /**
     * Shared by all instances and used only to normalise directories in setCurrentDirectory; it is
     * never shown.
     */
    private static final JFileChooser _jFileChooser = new JFileChooser();


    public static final int OPEN_DIALOG = JFileChooser.OPEN_DIALOG;
    public static final int SAVE_DIALOG = JFileChooser.SAVE_DIALOG;
    /**
     * Passed as the option by setSelectedURL when a selection changes outside a dialog.
     */
    private static final int INTERNAL_SELECTION = -1;
    public static final int FILES_AND_DIRECTORIES = JFileChooser.FILES_AND_DIRECTORIES;  
    
    /**
     * True once a non-null URL has been set; while it is true, setCurrentDirectoryFromPathContext
     * leaves the selection alone.
     */
    private boolean selectedURLSet;

    public URLFileChooser(File directory) {
        this();
        setCurrentDirectory(directory);
     
    }
    
    /**
     * Returns the selected URL as a File, or its parent when that File is not a directory:
     * /home/u/a.sql gives /home/u, and a path that does not exist also gives its parent because
     * isDirectory is false. Returns null when nothing is selected or the URL does not convert to a
     * file.
     */
    public File getCurrentDirectory() {
        URL url = this.getSelectedURL();
        if (null == url)
            return null;
      
        File aFile;
        try {
            aFile = toFile(url);
        } catch (IllegalArgumentException e) {
            Logger.ignore(getClass(), e);
            return null;
        }
        if (null == aFile)
            return null;
        
        if (!aFile.isDirectory())
            aFile = aFile.getParentFile();

        return aFile;
    }

    /**
     * Passes the directory through the shared JFileChooser, which falls back to a parent or to the
     * default directory when the given one is not usable, then selects the resulting folder as a
     * URL. This sets selectedURLSet, so path contexts no longer pick the start folder.
     */
    public void setCurrentDirectory(File directory) {
        
        _jFileChooser.setCurrentDirectory(directory);
        directory = _jFileChooser.getCurrentDirectory();
        
        try {
            setSelectedURL(directory.toURI().toURL());
        } catch (MalformedURLException e) {
            Logger.warn(getClass(), e);
        }
    }

    /**
     * Prefers the selection. With none, the text in the file name field is parsed as a full URL,
     * and a parse failure is ignored, giving null.
     */
    public File getSelectedFile() {
        URL selectedURL = this.getSelectedURL();
        if (selectedURL == null) {
        	String urlText = this.getFileNameURL();
        	
        	try {
			selectedURL = new URL(urlText); 
        	} catch (Exception e) {
        		Logger.ignore(getClass(), e);
        	}
        }
        
        if (null == selectedURL)
            return null;
        
        return toFile(selectedURL);
    }

    /**
     * Returns the local copy kept by setSelectedURL, not the inherited value; superGetSelectedURL
     * reads the inherited one.
     */
    public URL getSelectedURL() {
    	return selectedURL;
    }

    protected URL superGetSelectedURL() {
    	return super.getSelectedURL();
    }

    public boolean approveSelection() {
        return super.approveSelection();
    }  

    /**
     * Kept in step with the inherited selection by setSelectedURL; its changes drive the action
     * events.
     */
    private URL selectedURL;
    public void setSelectedFile(File file) {
        try {
            // A null file clears the selection.
            setSelectedURL(null == file ? null : file.toURI().toURL());
        } catch (MalformedURLException e) {
            Logger.warn(getClass(), e);
        }
    }

    /**
     * Always forwards to the inherited chooser and refreshes selectedURLSet, but records the URL
     * and fires an action event only when ModelUtil.areDifferent reports a change. The field is
     * updated before trackApproved because that method reads it through getSelectedURL.
     */
    public void setSelectedURL(URL selectedURL) {
        super.setSelectedURL(selectedURL);
        this.selectedURLSet = null != selectedURL;        
        if (ModelUtil.areDifferent(this.selectedURL, selectedURL)) {
        	this.selectedURL = selectedURL;
            trackApproved(INTERNAL_SELECTION, URL_SELECTED);
            fireActionEvent();
        }
    }

    /**
     * A null filter is ignored and leaves the current filter in place; any other FileFilter is
     * adapted to a URLFilter.
     */
    public void setFileFilter(FileFilter newFileFilter) {
        if (null != newFileFilter) {
            URLFileChooser.FileFilterURLWrapper wrapper = new 
                URLFileChooser.FileFilterURLWrapper(newFileFilter);
            setURLFilter(wrapper);
        }
    }	

    /**
     * Setting a filter may move the start folder to the first context path the filter accepts, but
     * only while no URL has been selected.
     */
    public void setURLFilter(URLFilter filter) {
        super.setURLFilter(filter);
      
        if (null != filter)
            setCurrentDirectoryFromPathContext();
    }
  
   public void setFileSelectionMode(int mode) {
      setSelectionScope(mode);
   }       
  
    /**
     * Adapts a Swing FileFilter to URLFilter by converting each URL to a File. Its toString gives
     * the filter description, which getDefaultExtension parses, and equals compares the wrapped
     * filter with the other object.
     */
    public class FileFilterURLWrapper implements URLFilter {
        private FileFilter _fileFilter;

        public FileFilterURLWrapper(FileFilter fileFilter) {
            assert null != fileFilter;
      
            _fileFilter = fileFilter;
        }

        /**
         * Null URLs are rejected; a URL whose conversion gives null is passed on as a null File.
         */
        public boolean accept(URL url) {
        	if (null == url)
        		return false;
        	
        	try {
        return _fileFilter.accept(toFile(url));
        	} catch (IllegalArgumentException e) {
        		// URLs that can't be turned into files are skipped
        		Logger.warn(getClass(), url.toString() + " skipped.",e);
        		return false;
        	}
        }

        public boolean equals(Object other) {
            return _fileFilter.equals(other);
        }

        public String toString() {
            return _fileFilter.getDescription();
        }
    }   

      /**
       * Parses the description that toString returns; a description with no '*' yields "", so no
       * extension is added.
       */
      private String getDefaultExtension(URLFilter filter) {
     
          String extension = "";
          String filterText = filter.toString();
		int asterix = filterText.indexOf("*");
		int comma = filterText.indexOf(",", asterix);
		int paren = filterText.indexOf(")", asterix);
		if (asterix != -1) {
			// The extension is taken from the first '*' up to the next comma, or else up to ')' or the end.
			// For example, "SQL (*.sql, *.pks)" gives ".sql", and "All (*.*)" gives ".*", which
			// maps to no extension.
			String filterExtension = filterText.substring(asterix + 1, comma != -1 ? comma : paren != -1 ? paren : filterText.length());
			extension = filterExtension.equals(".*") ? "" : filterExtension; 
		}
          
          return extension;
      }

      /**
       * Appends the filter's default extension to the typed name. With forceOverwriteExtension and
       * a non-empty default, the text after the last dot is dropped first, and if what remains
       * already ends with the extension it is used alone. With "SQL (*.sql)" and forcing on,
       * "report.txt" becomes "report.sql" and "a.sql.bak" becomes "a.sql"; with forcing off,
       * "report" becomes "report.sql" and "report.txt" becomes "report.txt.sql".
       */
      private void adjustFileNameURL(URLFilter filter, boolean forceOverwriteExtension) {
          if (null == filter)
              return;
              
          String currentFileName = getFileNameURL();
             
          int dotPosition = currentFileName.lastIndexOf(".");
          String defaultExtension = getDefaultExtension(filter);

          if (dotPosition != -1 && forceOverwriteExtension &&
            ! defaultExtension.equals("") ) {
              currentFileName = currentFileName.substring(0, dotPosition);
              
              if (currentFileName.endsWith(defaultExtension)) {
                  setFileNameURL(currentFileName);
                  return;
              }
          }

          setFileNameURL(currentFileName + defaultExtension);
      }

    /**
     * Called after a save dialog in file scope. Nothing changes when there is no selection or no
     * filter, or when the current filter already accepts the first selected URL. Otherwise the
     * default extension is appended without overwriting, so "notes" becomes "notes.sql", and the
     * selection is approved again; a failed re-approval is logged and thrown as
     * URLFileChooserException out of showSaveDialog.
     */
    private void adjustSelectedURL() {
        URL[] adjustOOD = getSelectedURLs();
    
        if (adjustOOD.length == 0)
          return;
    
        if (getSelectedFilter() == null)
          return;
    
        if (getSelectedFilter().accept(adjustOOD[0]))
          return;
                      
        adjustFileNameURL(getSelectedFilter(), false);
                      
        if (!approveSelection()) {
            URLFileChooserException e = new URLFileChooserException("approveSelection failed for " + getSelectedURL());
            Logger.severe(getClass(), e);
            throw e;
        }
    }    

    /**
     * Added in showSaveDialog for file scope; each filter change in the dialog replaces the typed
     * name's extension with the new filter's.
     */
    private URLChooserAdapter _adjustFileNameAdapter = 
            new URLChooserAdapter() {
              
              public void listSelectionChanged(URLChooserEvent e) {
              }

              public void urlFilterChanged(URLChooserEvent e) {
                  adjustFileNameURL(e.getCurrentFilter(), true);
              }
          };

    
  /**
   * Unchecked exception thrown by adjustSelectedURL when approving a save selection again fails.
   */
  public static class URLFileChooserException extends IllegalStateException  {
      
    private static final long serialVersionUID = 1L;
    public URLFileChooserException() {
    }

    public URLFileChooserException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public URLFileChooserException(String s) {
        super(s);
    }

    public URLFileChooserException(Throwable throwable) {
        super(throwable);
    }  
}

    /**
     * Named context set by setPathContext; its folders are tried first and receive tracked
     * selections.
     */
    private URLFileChooserPaths.URLFileChooserPathContext pathContext;

    /**
     * Context looked up under "DEFAULT_CONTEXT" in the constructor and used as the fallback for
     * both start folders and tracking.
     */
    private URLFileChooserPaths.URLFileChooserPathContext defaultPathContext;

    /**
     * Guards fireActionEvent against re-entry when a listener changes the selection.
     */
    private boolean firingActionEvent;

    /**
     * Each factory forwards to the matching URLFileChooserPanel constructor; omitted arguments
     * take the panel's defaults.
     */
    public static URLFileChooserPanel createURLFileChooserPanel()
    {
        return new URLFileChooserPanel();
    }
    
    public static URLFileChooserPanel createURLFileChooserPanel(
                                                                int dialogType, String label)
    {
         return new URLFileChooserPanel(dialogType, label);
    }
    
    public static URLFileChooserPanel createURLFileChooserPanel(
                                                                int dialogType, String label, boolean showLabel)
    {
         return new URLFileChooserPanel(dialogType, label, showLabel);
    }

    public static URLFileChooserPanel createURLFileChooserPanel(
                                                                int dialogType, String label, boolean showLabel, boolean showMnemonics)
    {
         return new URLFileChooserPanel(dialogType, label, showLabel,
                                        showMnemonics);
    }
    
    public static URLFileChooserPanel createURLFileChooserPanel(
                                                                int dialogType, String label, String dialogTitle, boolean showLabel, boolean showMnemonics)
    {
        return new URLFileChooserPanel(dialogType, label, dialogTitle, showLabel, showMnemonics);
    }
    
    public static URLFileChooserPanel createURLFileChooserPanel(
                                                                int dialogType, String label, String dialogTitle, boolean showLabel, boolean showMnemonics, boolean showButton)
    {
        return new URLFileChooserPanel(dialogType, label, dialogTitle, showLabel, showMnemonics, null, showButton);        
    }
    
    public static URLFileChooserPanel createURLFileChooserPanel(
                                                                int dialogType, String label, String dialogTitle, boolean showLabel, boolean showMnemonics, String buttonLabel)
    {
        return new URLFileChooserPanel(dialogType, label, dialogTitle, showLabel, showMnemonics, buttonLabel, true);        
    }

    /**
     * Panel that puts a label, an editable URL combo, a browse button and an encoding row around
     * its own private chooser. Selections from the combo, the dialog and the setters all go
     * through setSelectedURL, which updates the chooser, the combo and the editor together, and
     * action listeners are registered on the chooser.
     */
    public static class URLFileChooserPanel extends JPanel implements 
    		LayoutControl {

    	private static final long serialVersionUID = 1L;
    	/**
    	 * Each panel owns its chooser; filters, scope, path context and listeners are forwarded to
    	 * it.
    	 */
    	private URLFileChooser chooser = new URLFileChooser();

    	/** Resync the combo with the selected URL when the combo is moved. */ 
    	private ComponentAdapter _componentListener = 
    		new ComponentAdapter() {
    			public void componentMoved(ComponentEvent e) {
    				try {
    					uiTextCombo.setSelectedItem(getSelectedURL());
    				} catch (Exception ex) {
    					Logger.ignore(getClass(),ex);
    				}
    			}
		};
    	
		private String labelText;
		private int dialogType;
		private boolean showLabel;
		/**
		 * Every constructor ends in the seven-argument one, which overwrites these defaults; the
		 * shorter chain passes false for mnemonics and true for the button.
		 */
		private boolean showMnemonics = true;
		private boolean showJButton = true;
		
		private String dialogTitle;

    	public URLFileChooserPanel() {
            this(URLFileChooser.OPEN_DIALOG, null);
    	}

    	public URLFileChooserPanel(int dialogType, String labelText) {
    		this(dialogType, labelText, true);
		}

		public URLFileChooserPanel(int dialogType, String labelText,
				boolean showLabel) {
			this(dialogType, labelText, showLabel, false);
		}

		public URLFileChooserPanel(int dialogType, String labelText,
				boolean showLabel, boolean showMnemonics) {
			this(dialogType, labelText, null, showLabel, showMnemonics);
		}

		public URLFileChooserPanel(int dialogType, String labelText,
				String dialogTitle,
				boolean showLabel, boolean showMnemonics) {
			this(dialogType, labelText, dialogTitle, 
					showLabel, showMnemonics, null, true);
		}   
		
		public URLFileChooserPanel(int dialogType, String labelText, String dialogTitle,
				boolean showLabel, boolean showMnemonics, boolean showButton) {
			this(dialogType, labelText, dialogTitle, 
					showLabel, showMnemonics, null, showButton);
		}

		/**
		 * Stores all settings before initUI, which reads them; a null buttonText keeps the default
		 * browse-button label.
		 */
		public URLFileChooserPanel(int dialogType, String labelText, String dialogTitle,
				boolean showLabel, boolean showMnemonics, String buttonText, boolean showJButton) {
			this.showLabel = showLabel;
			this.showMnemonics = showMnemonics;
			this.showJButton = showJButton;
			this.dialogType = dialogType;
			this.labelText = labelText;
			this.dialogTitle = dialogTitle;
			if (buttonText != null)
				chooserButtonString = buttonText;
			initUI();
		}

		private ExtendedURLTextField uiText = null;
		private JLabel uiLabel = new JLabel();
		private JComboBox<URL> uiTextCombo;
		private JButton uiButton = new JButton();
		private String chooserButtonString = Messages
				.getString("FilePanel.1");
		private JLabel uiEncLabel = new JLabel();
		private JComboBox uiEncCombo;

		/**
		 * Builds the row. The order matters: the defaults for label text and dialog title and the
		 * mnemonic stripping come before any label text is applied, uiText exists before
		 * createURLCombo installs it as the editor, and the encoding row starts hidden in both the
		 * panel and the chooser.
		 */
		private void initUI() {
			if (null == labelText)
				labelText = chooser.getChooserTitle(dialogType, null);
			
			uiLabel.setVisible(showLabel);
			
			if (dialogTitle == null )
				dialogTitle = StringUtils.stripMnemonic(labelText);
			
			if (!showMnemonics) {
				chooser.encodingsStripMnemonic();
				chooserButtonString = StringUtils.stripMnemonic(chooserButtonString);
				labelText = StringUtils.stripMnemonic(labelText);
			}
					
			// The panel shows its own encoding combo, separate from any the chooser adds to its
			// dialog; browseForURL copies the value between them.
			uiEncCombo = chooser.createEncodingsCombo(uiEncLabel);

			uiButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					browseForURL();
				}
			});
			
			uiEncLabel.setVisible(false);
			uiEncCombo.setVisible(false);
			chooser.showEncodings(false);
			uiText = new ExtendedURLTextField(null, false, false, chooser
					.getSelectionScope());
			// nullSelectionText is already set at this point, because the instance initializer
			// further down runs before the constructor body.
			uiText.setNullValueText(nullSelectionText);
			
			uiTextCombo = createURLCombo(uiLabel);
			// Choosing or typing an entry pushes it to the chooser, and the NULL_SELECTION
			// placeholder becomes a null selection.
			uiTextCombo.addActionListener(e -> {
			URL url = (URL) uiTextCombo.getSelectedItem();
				 if (NULL_SELECTION==url) {
					url = null;
				}
				setSelectedURL(url);	// propagate
			});
			
			uiTextCombo.addComponentListener(_componentListener);
			
			ResourceUtils.resLabel(uiLabel, uiTextCombo, labelText);
			ResourceUtils.resButton(uiButton, chooserButtonString);

			uiButton.setVisible(showJButton);
			
			setLayout(new GridBagLayout());

			int yPos = 0;
			// With a label, the label, combo and button take columns 0 to 2; without one, the
			// combo spans columns 0 and 1 and the button stays in column 2, so the button lines up
			// either way.
			if (uiLabel.isVisible()) {
				add(uiLabel,
						LayoutControl.GBC.gbc(0, yPos, 1, 1,
								LayoutControl.GBC.Inset.NONE));
				add(uiTextCombo,
						LayoutControl.GBC
						.gbc(1, yPos, 1, 1,
								LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP,
								LayoutControl.GBC.Fill.X,
								LayoutControl.GBC.Spring.X));
				add(uiButton,
						LayoutControl.GBC
								.gbc(
										2,
										yPos,
										1,
										1,
										LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP));
			}
			else {
				add(uiTextCombo,
						LayoutControl.GBC
						.gbc(0, yPos, 2, 1,
								LayoutControl.GBC.Inset.NONE,
								LayoutControl.GBC.Fill.X,
								LayoutControl.GBC.Spring.X));				
				add(uiButton,
						LayoutControl.GBC
								.gbc(
										2,
										yPos,
										1,
										1,
										LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP));				
			}

			// The encoding label and combo go on the second grid row and stay hidden until
			// showEncodings(true).
			++yPos;
			add(uiEncLabel,
					LayoutControl.GBC.gbc(0, yPos, 1, 1,
							LayoutControl.GBC.Inset.LINE_START_COMP));
			add(uiEncCombo,
					LayoutControl.GBC.gbc(1, yPos, 1, 1,
							LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
							LayoutControl.GBC.Fill.X));
		}

		/**
		 * Opens the chooser's dialog for this panel, and with nothing selected the chooser first
		 * picks its start folder from the path contexts. The result is compared with OPEN_DIALOG,
		 * which has the same value as JFileChooser.APPROVE_OPTION (zero), so on approval both
		 * combos take the chooser's URL and encoding. Otherwise the old selection, possibly null,
		 * is put back.
		 */
		private void browseForURL() {
			if (uiEncCombo.isVisible())
				chooser.setEncoding((String) uiEncCombo.getSelectedItem());

			URL oldSelectedURL = getSelectedURL();
			if (null == oldSelectedURL) {
				chooser.setCurrentDirectoryFromPathContext();
			}
			
			int result;
			if (OPEN_DIALOG == dialogType) {
				result = chooser.showOpenDialog(this, dialogTitle);
			} else {
				result = chooser.showSaveDialog(this, dialogTitle);
			}

			if (URLFileChooser.OPEN_DIALOG == result) {
				uiTextCombo.setSelectedItem(chooser.getSelectedURL());
				uiEncCombo.setSelectedItem(chooser.getEncoding());
			} else
				chooser.setSelectedURL(oldSelectedURL);
		}

		/**
		 * Shows or hides both the chooser's own encoding row and this panel's.
		 */
		public void showEncodings(boolean showEncodings) {
			chooser.showEncodings(showEncodings);
			uiEncLabel.setVisible(showEncodings);
			uiEncCombo.setVisible(showEncodings);
			validate();
		}

		/**
		 * Reads the panel's combo even while it is hidden.
		 */
		public String getEncoding() {
			return uiEncCombo.getSelectedItem().toString();
		}

		public void setEncoding(String encoding) {
			chooser.setEncoding(encoding);
			uiEncCombo.setSelectedItem(encoding);
		}

		public File getCurrentDirectory() {
			return chooser.getCurrentDirectory();
		}

		/**
		 * After the chooser normalises the folder, the combo shows the resulting URL.
		 */
		public void setCurrentDirectory(File dir) {
			chooser.setCurrentDirectory(dir);
			uiTextCombo.setSelectedItem(chooser.getSelectedURL());
		}

		public File getSelectedFile() {
			return chooser.getSelectedFile();
		}

		public void setSelectedFile(File selectedFile) {
			try {
				setSelectedURL(null == selectedFile ? null : selectedFile
						.toURI().toURL());
			} catch (MalformedURLException e) {
				Logger.warn(getClass(), e);
			}
		}
    	   
		/**
		 * Absolute path of the selected file, or "" when nothing is selected.
		 */
		public String getText() {
			return chooser.getText();
		}

		/**
		 * Set the currently selected file.
		 */
		public void setText(String currentDirectoryPath) {
			// Null or empty text clears the selection; any other text is taken as a file path.
			setSelectedFile((null == currentDirectoryPath || currentDirectoryPath.isEmpty()) ? null : new File(currentDirectoryPath));
		}

		public void setFileFilter(FileFilter newFileFilter) {
			chooser.setFileFilter(newFileFilter);
		}

		public void setFileSelectionMode(int mode) {
			chooser.setFileSelectionMode(mode);
		}

		public void addChooseableURLFilter(URLFilter filter) {
			chooser.addChooseableURLFilter(filter);
		}

		public void clearChooseableURLFilters() {
			chooser.clearChooseableURLFilters();
		}

		public URL getSelectedURL() {
			return chooser.getSelectedURL();
		}

		public void setSelectionMode(int selectionMode) {
			chooser.setSelectionMode(selectionMode);
		}

		/**
		 * Updates the chooser, the combo and the editor in that order, so all three show the same
		 * URL; a null URL clears them.
		 */
		public void setSelectedURL(URL selectedURL) {
			chooser.setSelectedURL(selectedURL);
			uiTextCombo.setSelectedItem(selectedURL);
			uiText.setItem(selectedURL);
		}

		public void setSelectionScope(int selectionScope) {
			chooser.setSelectionScope(selectionScope);
			// Keeps the editor's validation and directory-only mode in step with the chooser's
			// scope.
			uiText.setSelectionScope(selectionScope);
		}

		public void setURLFilter(URLFilter filter) {
			chooser.setURLFilter(filter);
		}
		
		public void addURLChooserListener(URLChooserAdapter listener) {
			chooser.addURLChooserListener(listener);
		}

		public void removeURLChooserListener(URLChooserAdapter listener) {
			chooser.removeURLChooserListener(listener);
		}

		/**
		 * Applies the existence check both to the dialog result and to text typed in the editor.
		 */
		public void setCheckIfFileExists(boolean check) {
			chooser.setCheckIfFileExists(check);
			uiText.setValidateExistingFile(check);
		}

		public void setShowJarsAsDirs(boolean show) {
			chooser.setShowJarsAsDirs(show);
		}

		@Override
		public void setEnabled(boolean enabled) {
			uiLabel.setEnabled(enabled);
			uiText.setEnabled(enabled);
			uiTextCombo.setEnabled(enabled);
			uiButton.setEnabled(enabled);
			uiEncLabel.setEnabled(enabled);
			uiEncCombo.setEnabled(enabled);
		}
		
  	/**
  	 * Caps both the visible rows of the URL combo and the size of the list built when its popup
  	 * opens.
  	 */
  	private static int MAX_URL_COMBOBOX_COUNT = 10;

  	

    
  	/**
  	 * Builds the editable URL combo, which starts with the entries of a URLPath made from the
  	 * current selection and uses uiText as its editor. Items are URLs: the renderer shows them as
  	 * platform paths, and the popup listener rebuilds the model from the path contexts each time
  	 * the list opens.
  	 */
  	private JComboBox<URL> createURLCombo(JLabel label) {
			URLPath path = new URLPath(getSelectedURL());
			JComboBox<URL> combo = new JComboBox(path.getEntries());
			combo.setEditor(uiText);
			combo.setEditable(true);
			combo.setMaximumRowCount(MAX_URL_COMBOBOX_COUNT);
			
			// HACK: format URL in a user friendly way - by default URL 
			// gets converted to a string representation, which we compensate 
			// for here and convert back to user friendly paths
			combo.setRenderer(new DefaultListCellRenderer () 
			{

				public Component getListCellRendererComponent
						(JList<?> list, Object value, int index, 
				        boolean isSelected, boolean cellHasFocus) 
				{
					
					String itemAsString = String.valueOf(value);
					
					if (value instanceof URL) 
					{
						// The sentinel is matched by identity and shown as the configurable
						// null-selection text.
						if (NULL_SELECTION == value)
							itemAsString = getNullSelectionText();
						else
							itemAsString = URLFileSystem.getPlatformPathName
              	((URL)value);
					}
					
					return super.getListCellRendererComponent
							(list, itemAsString, index, isSelected, cellHasFocus);
				}
			});
			
			combo.addPopupMenuListener(new PopupMenuListener() {

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					// Rebuilds the list from the accepted entries of the chooser's own context,
					// then of the default context, dropping duplicates. The null placeholder goes
					// first when it is allowed, and the current selection, if accepted and not
					// already listed, goes in front of it.
					URL selectedURL = (URL) uiTextCombo.getSelectedItem();

					/// combine path context path and default context path
					/// into a combo; filter through selection scope
					
					List<URL> urlList = new ArrayList<URL>();
					
					URLPath pathContextPaths = chooser.getPathContextPaths();
			    if (null != pathContextPaths)
            for (URL url: (List<URL>) (List) pathContextPaths.asList()) 
            	if (accept(url) && ! urlList.contains(url))
            		urlList.add(url);


			    pathContextPaths = chooser.getDefaultPathContextPaths();
			    if (null != pathContextPaths)
            for (URL url: (List<URL>) (List) pathContextPaths.asList()) 
            	if (accept(url) && ! urlList.contains(url))
            		urlList.add(url);
					    
					if (isAllowNullSelection())
						urlList.add(0, NULL_SELECTION);
					
					if (selectedURL != null && accept(selectedURL)
							&& !urlList.contains(selectedURL)) {
						urlList.add(0, selectedURL);
					}

					int count = MAX_URL_COMBOBOX_COUNT;
					
					// trim the list when it exceeds the maximum count
					if (urlList.size() > count) {
						// Keeps the first count-1 entries: with 12 URLs and a count of 10, indexes
						// 9 to 11 are removed and 9 entries remain.
						urlList.subList(count-1, urlList.size()).clear();
					}

					DefaultComboBoxModel<URL> comboURLs =
					  new DefaultComboBoxModel<URL> (urlList.toArray(new URL[0]));
					uiTextCombo.setModel(comboURLs);
					
					// try and set to the URL we just received
					int index = Math.max(-1, comboURLs.getIndexOf(selectedURL));
					if (index<0)
						uiTextCombo.setSelectedItem(selectedURL);
					else
						uiTextCombo.setSelectedIndex(index);
				}
				
				// Accepts a URL when the chooser's filter does and the URL's kind fits the scope:
				// scope 0 rejects directories, scope 1 rejects anything that is not a directory,
				// and scope 2 or any other value keeps both.
				private boolean accept(URL url) 
				{
					boolean accept = chooser.accept(url);
					
					if (accept) 
					{
						// scope 0: files only, scope 1: directories only
						if (0 == chooser.getSelectionScope()) 
						{
							if (URLFileSystem.isDirectoryPath(url)) 
							{
								accept = false;
							}
						} 
						else if (1 == 
				              chooser.getSelectionScope() && 
				        !URLFileSystem.isDirectoryPath(url)) 
			      {
							accept = false;
						}
					}
					
						return accept;
										}
			});
			ResourceUtils.resLabel(label, combo, labelText);
			return combo;
		}
  	

    	/**
    	 * Switches the chooser's path context, which may move its start folder, then shows the
    	 * chooser's selection in the combo.
    	 */
    	public void setPathContext(String pathContext) {
    	    chooser.setPathContext(pathContext);
    	    uiTextCombo.setSelectedItem(getSelectedURL());
    	} 
    	
    	/**
    	 * Listeners are added to the chooser and receive its URL_SELECTED events.
    	 */
    	public void addActionListener(ActionListener l) {
    	    chooser.addActionListener(l);
    	}
    
    	public void removeActionListener(ActionListener l) {
    	    chooser.removeActionListener(l);
    	}
    	
    	public ActionListener[] getActionListeners() {
    	    return chooser.getActionListeners();
    	}
    	/**
    	 * When true, the combo list starts with NULL_SELECTION and the empty editor shows
    	 * nullSelectionText.
    	 */
    	private boolean allowNullSelection = true;
	
    	/**
    	 * Sentinel URL that stands for no selection; the listener, the renderer and the editor
    	 * compare it by identity.
    	 */
    	private final static URL NULL_SELECTION = URLFactory.newDirURL("/NULL_SELECTION");
    	private String nullSelectionText;

			{
			nullSelectionText = Messages.getString("URLFileChooser.NullSelectionText");
			}

	
    	/**
    	 * Turning it off removes the placeholder text from the editor, and the popup list drops
    	 * NULL_SELECTION the next time it opens.
    	 */
    	public void setAllowNullSelection(boolean allowNullSelection) {
    		this.allowNullSelection = allowNullSelection;
    		
    		if (this.allowNullSelection) 
    		{
    			uiText.setNullValueText(nullSelectionText);
    		}
    		else 
    		{
    			uiText.setNullValueText(null);
    		}
    	}

    	public boolean isAllowNullSelection() {
    		return allowNullSelection;
    	}

    	public void setNullSelectionText(String nullSelectionText) {
    		this.nullSelectionText = nullSelectionText;
    		uiText.setNullValueText(nullSelectionText);
    	}
	

    	public String getNullSelectionText() {
    		return nullSelectionText;
    	}
    	
    }

    
    /**
     * Text-field editor for the URL combo that converts between typed text and URLs, checks typed
     * paths against the selection scope and paints placeholder text when it is empty.
     */
    private static class ExtendedURLTextField extends URLTextField implements ComboBoxEditor 
    {
       private static final long serialVersionUID = 1L;
      /**
       * Same scale as the chooser: 0 for files, 1 for directories, and any other value for both.
       */
      private int _selectionScope;

       public ExtendedURLTextField(URL url, boolean checkForExistingFile, 
                                   boolean onlyDirectories, int selectionScope) {
           super(url, checkForExistingFile, onlyDirectories);
           _selectionScope = selectionScope;
       }
  
       /**
        * Scope 1 switches the field to directory-only mode.
        */
       public void setSelectionScope(int selectionScope) {
           _selectionScope = selectionScope;
    	   setDirectoryOnly(1 == selectionScope);
       }
  
       /**
        * With validation off, any text is valid. Otherwise the trimmed text, taken as a File, must
        * be a directory in directory-only mode, an existing non-directory in scope 0, and merely
        * existing in other scopes.
        */
       protected boolean isTextValid() {
    	   if (! isValidateExistingFile())
    		   return true;
    	   
    	   File file = new File(getText().trim());
    	   if (isOnlyDirectories()) {
    		   return file.isDirectory();
    	   } else {
    		   if (0 == _selectionScope) {
    			   return file.exists() && !file.isDirectory();
    		   } else {
    			   return file.exists();
    		   }
    	   }
    	   
       }

  
    	@Override
    	public Component getEditorComponent() {
    		return this;
    	}
  
      // used by ComboBoxEditor
    	@Override
    	public void setItem(Object value) {
    		// Directory URLs are ignored in file scope and leave the text unchanged.
    		URL url = URLFileChooserPanel.NULL_SELECTION==value ? null : (URL)value;
    		if (0 == _selectionScope && URLFileSystem.isDirectoryPath(url))
    			return;
     	   
    		setURL(url);
    	}
  
    	@Override
    	public Object getItem() {
    		// When the field holds no parsed URL, empty text maps to NULL_SELECTION and any other
    		// text is turned into a file URL; a conversion failure is logged and also gives
    		// NULL_SELECTION.
    		URL url = getURL();
    		if (null == url) {
    			if (null == getText() || getText().isEmpty()) return URLFileChooserPanel.NULL_SELECTION;
    			try {
    				File file = new File(getText());
    				if (file != null) {
      	            url = file.toURI().toURL();
    				}
    			} catch (Exception e) {
    				Logger.warn(getClass(), e);
    				url = URLFileChooserPanel.NULL_SELECTION;
    			}
    		}
    		return url;
    	}
    	
        private String nullValueText;
    
        public void setNullValueText(String nullValueText) {
            this.nullValueText = nullValueText;
        }
  


  	@Override
  	public void paint(Graphics g) 
  	{
  		super.paint(g);

  		// The placeholder is drawn only over empty text and only when a placeholder text is set;
  		// setAllowNullSelection(false) turns it off.
  		boolean showNullSelectionText = null == getText() 
  				|| getText().isEmpty();
  		
  		if (showNullSelectionText && nullValueText !=null) 
  		{
  			int h = getHeight();                       
  			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
  			RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  			Insets ins = getInsets();
  			FontMetrics fm = g.getFontMetrics();

  			// draw the placeholder in a color halfway between background and foreground
  			int c0 = getBackground().getRGB();
        int c1 = getForeground().getRGB();
        // Clearing the lowest bit of every byte lets each channel, alpha included, be halved
        // without carrying into its neighbour, so the sum is an average per channel. With a white
        // background 0xFFFFFFFF and a black foreground 0xFF000000 this gives 0x7F7F7F7F plus
        // 0x7F000000, which is 0xFE7F7F7F: a nearly opaque mid grey.
        int m = 0xFEFEFEFE;
        int c2 = ((c0 & m) >>> 1) + ((c1 & m) >>> 1);
  			g.setColor(new Color(c2, true));
        // Starts at the left inset and puts the baseline half an ascent below the vertical centre,
        // less two pixels.
        g.drawString(nullValueText, ins.left, h / 2 + fm.getAscent() / 2 - 2);  		
  		}
  	}
	}
    
    
    /**
     * Looks up the named context in the shared configuration and then picks a start folder from
     * it; a null context leaves only the default context to choose from.
     */
    public void setPathContext(String pathContextKey) {
        pathContext = 
            DBConfig.getInstance().getURLFileChooserPaths().getPathContext(pathContextKey);
        
        setCurrentDirectoryFromPathContext();        
    }

    /**
     * Absolute path of the selected file or, when nothing is selected, of the URL typed in the
     * name field; empty when neither gives a file.
     */
    public String getText() {
        File selectedFile = getSelectedFile();
        
        return null == selectedFile ? "" : selectedFile.getAbsolutePath();
    }
    
  
  
    /**
     * Picks a start folder only while no URL has been set: the first usable folder of the
     * chooser's own context, else of the default context, else the user home. A folder found in a
     * context leaves selectedURLSet true, so later calls do nothing. The home fallback resets it
     * to false, so a later filter or context change can still choose a context folder.
     */
    private void setCurrentDirectoryFromPathContext() {        
        if (selectedURLSet)
            return;

        if (setToFirstContextPathDirectory(getPathContextPaths())) 
            return;
        
        if (setToFirstContextPathDirectory(getDefaultPathContextPaths())) 
            return;
        
        setToUserHomeDirectory();
        
        selectedURLSet = false;
    }
    
    /**
     * Takes the first entry, in stored order, that the selected filter accepts, or simply the
     * first entry when no filter is selected. File URLs go through setCurrentDirectory, so an
     * entry naming a file selects its folder, while other protocols are selected directly. Returns
     * true once an entry is used, and false when none fits or there is no path.
     */
    private boolean setToFirstContextPathDirectory(URLPath pathContextPaths) {
      boolean isDir =  false;
    	
        if (null != pathContextPaths) {
            URL[] entries = pathContextPaths.getEntries();

            for (URL entry : entries) {
                if (null == getSelectedFilter() || accept(entry)) {
                    if ("file".equals(entry.getProtocol()))
                        setCurrentDirectory(toFile(entry));
                    else
                        setSelectedURL(entry);
                        
                    return true;
                }
            }
        }
        return isDir;
    }
    
    /**
     * Uses the IDE's user home when it is non-empty; otherwise the selection stays as it is.
     */
    private void setToUserHomeDirectory() {
        String trueHomeDir = Ide.getTrueUserHomeDirectory();
        
        if (trueHomeDir != null && trueHomeDir.length() > 0)
            setSelectedURL(URLFactory.newDirURL(trueHomeDir));
    }
    
    private URLPath getPathContextPaths() {
  		return null == pathContext ? null : pathContext.getURLPath();
  	} 
     
    private String getPathContextKey() {
  		return null == pathContext ? null : pathContext.getKey();
  	} 
 
    private void addPathContextPath(URL url) {
        if (null == pathContext)
            return;

        pathContext.add(url);
    }  
    
  	private void setDefaultPathContext(String pathContextKey) {
  		defaultPathContext = 
  			DBConfig.getInstance().getURLFileChooserPaths().getPathContext(pathContextKey);
  		setCurrentDirectoryFromPathContext();   
  	} 
  	
  	private URLPath getDefaultPathContextPaths() {
  		return null == defaultPathContext ? null :	defaultPathContext.getURLPath();
  	} 
     
    private void addDefaultPathContextPath(URL url) {
        if (null == defaultPathContext)
            return;

        defaultPathContext.add(url);
    }  
  	
    /**
     * Listeners are kept in the inherited listenerList and called by fireActionEvent.
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
      }

      public void removeActionListener(ActionListener l) {
    	  listenerList.remove(ActionListener.class, l);
      }
 
      
      public ActionListener[] getActionListeners() {
        return listenerList.getListeners(ActionListener.class);
      }    
      
      
      /**
       * Action command of the events fired here; also passed as the message to trackApproved from
       * setSelectedURL.
       */
      public static String URL_SELECTED = "url_selected";
      
      /**
       * Notifies every ActionListener with one shared event. The event's modifiers come from the
       * AWT event being dispatched when that is an input or action event, and are 0 otherwise. The
       * listener array holds class and listener in pairs, so the loop steps by two from the end
       * and calls the most recently added listener first. A call made while listeners are running
       * is ignored.
       */
      protected void fireActionEvent() {
    	    if (!firingActionEvent) {
    	      firingActionEvent = true;
    	      ActionEvent e = null;
    	      Object[] listeners = listenerList.getListenerList();
    	      long mostRecentEventTime = EventQueue.getMostRecentEventTime();
    	      int modifiers = 0;
    	      AWTEvent currentEvent = EventQueue.getCurrentEvent();

    	      if (currentEvent instanceof InputEvent)
    	    	  modifiers = ((InputEvent)currentEvent).getModifiers();
    	      else if (currentEvent instanceof ActionEvent)
    	    	  modifiers = ((ActionEvent)currentEvent).getModifiers();

    	      for (int i = listeners.length-2; i>=0; i -=2) {
    	        if (listeners[i] == ActionListener.class) {
    	          if (e == null)
    	        	  e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, URL_SELECTED, 
                                      mostRecentEventTime, modifiers);
    	          ((ActionListener)listeners[i + 1]).actionPerformed(e);
    	        }
    	      }   
    	      firingActionEvent = false;
    	    }
    	  }  
}
