/*
 * Holds one set of target options for generated output: where to write it (a single file, several
 * files, files by type, separate directories, a worksheet or the clipboard), whether it is
 * compressed, its encoding, how the controlling file is named, and flags for opening the target
 * and generating script and date. With init set, a constructor loads these from configuration keys
 * chosen by the preference value through initFormat, and saveFormat writes them back under the
 * matching keys. The validateSaveAs family checks the save-as path against the save-as type and
 * usage. Along the way it may prompt, delete an existing file or create directories, and it leaves
 * any failure text for getValidationMessage. The save-as type is shared state that drives
 * isCompressed, the controlling file path and which validation branch runs, so set the type and
 * save-as value before validating.
 */
package oracle.dbtools.raptor.ddl;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.NonUserConfigOptions;
import oracle.dbtools.raptor.sftp.SftpParms;
import oracle.dbtools.raptor.utils.IConfig;
import oracle.dbtools.raptor.utils.MnemonicUtil;
import oracle.dbtools.transfer.location.LocationTestInfo;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.Encodings;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * The <code>TargetFormat</code> class provides the master object for target file format options.
 * The data includes the target filename and directory related values.
 *
 * The constructors for TargetFormat are:
 *
 *      TargetFormat() uses WIZARD usage and preference
 *      TargetFormat(int usage, int preference)
 *      TargetFormat(int usage, int preference, boolean init)
 *
 *      "Usage" determines where the GUI will generate options.
 *      "Preferences" determines where the available preferences will be read and set.
 *
 *      By default, the TargetFormat object is initialized with saved user configuration preferences.
 *      However, the constructor can take on an init flag indicating the user configuration preferences
 *      are to be ignored and only the state is initialized. For example, if the state is HEADLESS, the data would
 *      be set with values passed programatically.
 */
public class TargetFormat
{
    /**
     * Usage values, compared against _usage to decide whether validation prompts and whether a
     * default save-as gets a file name. They are also passed as preferences: WIZARD has the value
     * 1, the same as EXPORT, so the no-argument constructor loads and saves the export settings.
     */
    public static final int PREFERENCES = 0;
    public static final int WIZARD      = 1;
    public static final int HEADLESS    = 2;

    public static final int UNDEFINED   = 1;

    /**
     * Preference values select the configuration keys in initFormat, saveFormat,
     * getDefaultDirectory and getUrlPathContext. Any value without a branch falls back to
     * EXPORTDIR for directories and loads no options.
     */
    public static final int EXPORT      = 1;
    public static final int DIFF        = 2;
    public static final int CART        = 3;
    public static final int CART_SCRIPT = 4;
    public static final int DEPLOY      = 5;
    public static final int DEPLOY_PDB  = 6;

    /**
     * Save-as type codes. Codes below STRING_TYPE are written to the file system, and codes from
     * STRING_TYPE up count as string targets that are never compressed. Codes 0 to 5 match the
     * positions in _saveAsTypes.
     */
    public static final int SINGLE_FILE       = 0;
    public static final int MULTIPLE_FILES    = 1;
    public static final int TYPE_FILES        = 2;
    public static final int SEPARATE_DIRS     = 3;
    public static final int STRING_TYPE       = 4; // first of the string (non-file) types
    public static final int WORKSHEET         = 4;
    public static final int CLIPBOARD         = 5;
    
    // +Cstorage
    public static final int CSTORAGE_MULTIPLE_FILES = 6;
    // -Cstorage

    public static final int ZIP               = 0;

    /**
     * Display labels read from the resource bundle when the class loads; getSaveAsTypeString maps
     * type codes onto them.
     */
    public static final String SINGLE_FILE_STR = DDLResources.getString("SAVE_AS_SINGLE");
    public static final String MULTIPLE_FILES_STR = DDLResources.getString("SAVE_AS_MULTIPLE_FILES");
    public static final String TYPE_FILES_STR = DDLResources.getString("SAVE_AS_BY_TYPE");
    public static final String SEPARATE_DIRS_STR = DDLResources.getString("SAVE_AS_SEP_DIRS");
    public static final String WORKSHEET_STR = DDLResources.getString("SAVE_AS_WORKSHEET");
    public static final String CLIPBOARD_STR = DDLResources.getString("SAVE_AS_CLIPBOARD");

    // +Cstorage
    public static final String CSTORAGE_MULTIPLE_FILE_STR = DDLResources.getString("SAVE_AS_CSTORAGE_MULTIPLE_FILES");
    // -Cstorage

    public static final String ZIP_STR         = "ZIP";

    /**
     * Results of the validate methods. CANCEL_WITH_MSG leaves text in _validationMessage, while
     * CANCEL means the user declined a confirmation, and that path sets no message.
     */
    public static final int CONTINUE  = 0;
    public static final int CANCEL_WITH_MSG   = 1;
    public static final int CANCEL  = 2;

    public static final int MAX_AUTO_OPEN_SIZE         = 500000;

    /**
     * SQL_EXT ends the controlling file name when it is executable; otherwise the fixed name
     * DEPLOY_STR plus SQLDEV_EXT is used.
     */
    private static final String SQL_EXT             = ".sql";
    private static final String SQLDEV_EXT             = ".sqldev";
    
    /**
     * Stored without a leading period; getDefaultSaveAs adds the "." itself.
     */
    public static final String ZIP_EXT_STR         = "zip";
    
    private static final String DEPLOY_STR             = "deploy";

    /**
     * Ordered so that the index equals the save-as type code. getSaveAsTypes returns this static
     * array itself, so a change made through it is seen by every instance.
     */
    private static String[] _saveAsTypes =
    {
      SINGLE_FILE_STR,
      MULTIPLE_FILES_STR,
      TYPE_FILES_STR,
      SEPARATE_DIRS_STR,
      WORKSHEET_STR,
      CLIPBOARD_STR
    };

    /**
     * Indexed by _compressionType; ZIP, value 0, is the only entry.
     */
    private static String[] _compressionTypes =
    {
      ZIP_STR
    };

    /**
     * Parallel to _compressionTypes. getCompressionExt indexes it directly, so any compression
     * type other than 0 throws ArrayIndexOutOfBoundsException.
     */
    private static String[] _compressionExtensions =
    {
      ZIP_EXT_STR
    };

    /**
     * Both default to WIZARD until a constructor replaces them.
     */
    private int _usage = WIZARD;
    private int _preference = WIZARD;

    /**
     * When non-null, getUrlPathContext returns this value in place of a configuration key name.
     */
    private String _urlFileContext;           // for resolving URL in save as

    /**
     * Defaults to 0, SINGLE_FILE, until initFormat or setSaveAsType changes it.
     */
    private int _saveAsType;
    private String _saveAs;
    /**
     * Raw flag. isCompressed hides it for string types, but getControllingBaseName and
     * getControllingFile read this field directly.
     */
    private boolean _isCompressed;
    private int _compressionType = ZIP;
    /**
     * When true the controlling file is the base name plus .sql; when false the base name is
     * ignored and deploy.sqldev is used.
     */
    private boolean _isExcutableControlFile = true;

    private boolean _isDeployCloud = false;
    private boolean _isSftp = false;
    private LocationTestInfo _locationTestInfo;
    private SftpParms _sFtpParms;

    /**
     * May be set with an extension, but getControllingFileName strips the extension from this
     * field in place each time it runs.
     */
    private String _controllingBaseName;      // full name included extension
    private String _dataFormatExtension;      // no leading period (.), just extension

    /**
     * initFormat may overwrite this with a null configuration string; getEncoding then falls back
     * to the IDE encoding.
     */
    private String _encoding = IdeUtil.getIdeEncoding();
    /**
     * Filled lazily by getEncodings.
     */
    private String[] _encodings;

    private boolean _openTarget = true;
    private boolean _genScript = true;
    private boolean _genDate = true;

    /**
     * Copy of _openTarget taken right after initFormat reads the configuration, so later calls to
     * isOpenTarget(boolean) do not change it.
     */
    private boolean _defaultOpenTarget;

    /**
     * Set by the validation methods. Only validateSaveAs(Component, boolean) clears it first;
     * validateSaveAsFile and validateSaveAsDir called directly keep any earlier message on their
     * success paths, except canCreateAction and canCreateInAction, which clear it.
     */
    private String _validationMessage;

    /**
     * Package-visible display switches; nothing in this class reads them beyond their accessors.
     */
    boolean _showSaveAsType = true;
    boolean _showCompression = true;
    boolean _showEncoding = true;

    public TargetFormat(int usage, int preference)
    {
        // Always loads saved configuration for the given preference.
        this(usage, preference, true);
    }

    /**
     * With init false every field keeps its initializer: _saveAs stays null and _saveAsType is
     * SINGLE_FILE until set.
     */
    public TargetFormat(int usage, int preference, boolean init)
    {
        _usage = usage;
        _preference = preference;
        if (init)
            initFormat();
    }

    public TargetFormat()
    {
        this(WIZARD, WIZARD);
    }

    public boolean getShowSaveAsType()
    {
      return _showSaveAsType;
    }

    public void setShowSaveAsType(boolean showSaveAsType)
    {
      _showSaveAsType = showSaveAsType;
    }

    public boolean getShowCompression()
    {
      return _showCompression;
    }

    public void setShowCompression(boolean showCompression)
    {
      _showCompression = showCompression;
    }

    public boolean getShowEncoding()
    {
      return _showEncoding;
    }

    public void setShowEncoding(boolean showEncoding)
    {
      _showEncoding = showEncoding;
    }

    public int getUsage()
    {
      return _usage;
    }

    public void setUsage(int value)
    {
      _usage = value;
    }

    public int getPreference()
    {
      return _preference;
    }

    public void setPreference(int value)
    {
      _preference = value;
    }

    public boolean isOpenTarget()
    {
      return _openTarget;
    }

    /**
     * Setter despite its name; the same pattern is used for the other boolean options below.
     */
    public void isOpenTarget(boolean value)
    {
        _openTarget = value;
    }

    public boolean isGenScript()
    {
      return _genScript;
    }

    public void isGenScript(boolean value)
    {
        _genScript = value;
    }

    public boolean isGenDate()
    {
      return _genDate;
    }

    public void isGenDate(boolean value)
    {
        _genDate = value;
    }

    public boolean isDefaultOpenTarget()
    {
      return _defaultOpenTarget;
    }

    public String[] getSaveAsTypes()
    {
      return _saveAsTypes;
    }

    public String getSaveAsTypeString()
    {
      // Any code without a case, such as CSTORAGE_MULTIPLE_FILES (6), gets the single-file label.
      switch (_saveAsType)
      {
        case SINGLE_FILE:
          return SINGLE_FILE_STR;
        case MULTIPLE_FILES:
          return MULTIPLE_FILES_STR;
        case TYPE_FILES:
          return TYPE_FILES_STR;
        case SEPARATE_DIRS:
          return SEPARATE_DIRS_STR;
        case WORKSHEET:
          return WORKSHEET_STR;
        case CLIPBOARD:
          return CLIPBOARD_STR;
        default:
          return SINGLE_FILE_STR;
      }
    }

    public int getSaveAsType()
    {
      return _saveAsType;
    }

    public void setSaveAsType(int value)
    {
      _saveAsType = value;
    }

    public boolean isSingleFile()
    {
      return (_saveAsType == SINGLE_FILE);
    }

    public boolean isMultipleFiles()
    {
      return (_saveAsType == MULTIPLE_FILES);
    }

    public boolean isTypeFiles()
    {
      return (_saveAsType == TYPE_FILES);
    }

    public boolean isSeparateDirs()
    {
      return (_saveAsType == SEPARATE_DIRS);
    }

    public boolean isClipboard()
    {
      return (_saveAsType == CLIPBOARD);
    }

    public boolean isWorkSheet()
    {
      return (_saveAsType == WORKSHEET);
    }

    /**
     * True for WORKSHEET, CLIPBOARD and any higher code, including CSTORAGE_MULTIPLE_FILES.
     */
    public boolean isStringType()
    {
      return (_saveAsType >= STRING_TYPE);
    }

    public String getSaveAs()
    {
      return _saveAs;
    }
    public void setSaveAs(String saveAs)
    {
        _saveAs = saveAs;
    }

    public boolean isExcutableControlFile()
    {
      return _isExcutableControlFile;
    }

    public void isExcutableControlFile(boolean value)
    {
        _isExcutableControlFile = value;
    }

    public boolean isDeployCloud()
    {
      return _isDeployCloud;
    }

    public void isDeployCloud(boolean value)
    {
        _isDeployCloud = value;
    }

    public LocationTestInfo getLocationTestInfo()
    {
      return _locationTestInfo;
    }

    public void setLocationTestInfo(LocationTestInfo _locationTestInfo)
    {
      this._locationTestInfo = _locationTestInfo;
    }

    public boolean isSftp()
    {
      return _isSftp;
    }

    public void isSftp(boolean value)
    {
        _isSftp = value;
    }

    public SftpParms getSftpParms()
    {
      return _sFtpParms;
    }

    public void setSftpParms(SftpParms _sFtpParms)
    {
      this._sFtpParms = _sFtpParms;
    }

    public boolean isCompressed()
    {
        // string types (worksheet, clipboard) are never compressed even if the value is true.
        return (_saveAsType < STRING_TYPE) ? _isCompressed : false;
    }

    /**
     * Stores the raw flag; string types still report false through isCompressed.
     */
    public void isCompressed(boolean compressed)
    {
      _isCompressed = compressed;
    }

    public String[] getCompressionTypes()
    {
      return _compressionTypes;
    }

    public String getCompressionTypeString()
    {
      // Every branch returns ZIP_STR, so the result never depends on a field.
      switch (_saveAsType)
      {
        case ZIP:
          return ZIP_STR;
        default:
          return ZIP_STR;
      }
    }

    public int getCompressionType()
    {
      return _compressionType;
    }

    public void setCompressionType(int value)
    {
      _compressionType = value;
    }

    public String getCompressionExt()
    {
      return _compressionExtensions[_compressionType];
    }

    /**
     * The base name of the controlling file. A default name is assigned when none is set.
     *
     * @return the controlling base name - not including a path
     */
    public String getControllingBaseName()
    {
      /* If the control file name was initialized from a database data result, it
         will include the extension. */
      if (getControllingFileName() == null || getControllingFileName().length() == 0)
      {
        // The result of getControllingFileName is null only when _controllingBaseName is null, so
        // this default applies only then. Example: with no base name, compression on, SINGLE_FILE
        // and extension "csv", the name becomes "export.csv". The length check also makes
        // getControllingFileName strip the extension in place, so a name set as "control.sql"
        // comes back here as "control".
        _controllingBaseName = "export" + SQL_EXT;

        // If a single file is compressed, the base name uses the data format extension.
        if (_isCompressed && _saveAsType == SINGLE_FILE && _dataFormatExtension != null)
          _controllingBaseName = "export." + _dataFormatExtension;
      }
      return _controllingBaseName;
    }

    /**
     * Set the base controlling filename. For example, if the controlling file is "control.sql",
     * the base name would be "control".
     *
     * @param value - base name only, no path
     */
    public void setControllingBaseName(String value)
    {
      // The value is stored as given; any extension is removed the next time
      // getControllingFileName runs.
      _controllingBaseName = value;
    }

    /**
     * The controlling file. When compressed, only the controlling file name is returned. Otherwise
     * the name is attached to the save as directory, or for a single file format to the directory
     * containing the save as file.
     *
     * @return the name of the controlling file - might include a directory
     */
    public String getControllingFile()
    {
      // Reads the raw compression flag, so a string type with the flag set also gets the bare
      // name.
      if (_isCompressed)
        return getControllingFileName();

      if (_saveAsType == SINGLE_FILE)
      {
        // Requires _saveAs to be a non-null path with a parent directory. Example:
        // "/tmp/out/export.sql" with base name "ctl" gives "/tmp/out/ctl.sql".
        String path = new File(_saveAs).getParentFile().getPath();
        return (path.endsWith(File.separator)) ? path + getControllingFileName() :
               path + File.separatorChar + getControllingFileName();
      }
      else
      {
        // For directory types _saveAs is the directory itself: "/tmp/out" with base name "ctl"
        // gives "/tmp/out/ctl.sql".
        return (_saveAs.endsWith(File.separator)) ? _saveAs + getControllingFileName() :
               _saveAs + File.separatorChar + getControllingFileName();
      }
    }
    /**
     * Cuts the base name at its last '.', stores the shortened name back into the field, then adds
     * the extension. Example: "a.b.sql" is stored as "a.b" and "a.b.sql" is returned; with
     * _isExcutableControlFile false the result is always "deploy.sqldev".
     */
    public String getControllingFileName()
    {
      if (_controllingBaseName == null)
        return null;
        
      // strip off any extension from the base name.
      int dotNdx = _controllingBaseName.lastIndexOf(".");
      if (dotNdx != -1)
        _controllingBaseName = _controllingBaseName.substring(0,dotNdx);
        
      return (_isExcutableControlFile) ? 
          _controllingBaseName + SQL_EXT
          : DEPLOY_STR + SQLDEV_EXT;
    }

    /**
     * The file data format extension is a string name, not including the ".", that identifies the
     * data format type, for example sql.
     *
     * @return a string identifying the data format extension. It will not be preppended with the extension delim.
     */
    public String getDataFormatExtension()
    {
      return _dataFormatExtension;
    }

    /**
     * Set the data format extension as a standard extension name as "sql" or some other extension file name.
     *
     * @param value - the data extension, it is not prepended with an extension delim.
     */
    public void setDataFormatExtension(String value)
    {
      _dataFormatExtension = value;
    }

    public URL getSaveAsURL()
    {
      return getURL(_saveAs);
    }

    public URL getControllingURL()
    {
      return getURL(getControllingFile());
    }

    public URL getURL(String filestr)
    {
      try
      {
        // Null input gives null. MalformedURLException is an IOException, so a bad path also
        // yields null.
        return (filestr != null) ? new File(filestr).toURI().toURL() : null;
      }
      catch (IOException e)
      {
        return null;
      }
    }

    public String getDefaultSaveAs()
    {
        return getDefaultSaveAs(DBConfig.getInstance());
    }

    /**
     * PREFERENCES usage and directory types without compression get only the default directory. A
     * single file gets the default export file name plus .sql, and a compressed target gets the
     * default deploy name plus .zip. Example: directory "/home/u" with SINGLE_FILE uncompressed
     * gives "/home/u/" + the DEFAULT_EXPORT_FILENAME text + ".sql".
     */
    public String getDefaultSaveAs(IConfig config)
    {
        // Never null, but it can be an empty string when no candidate directory exists.
        String defDir = getDefaultDirectory(config);
        if (_usage != PREFERENCES)
        {
            if (_saveAsType == SINGLE_FILE || isCompressed())
            {
               if (!defDir.endsWith(File.separator))
                   defDir += File.separator;

               defDir += (isCompressed()) ? DDLResources.getString("DEFAULT_DEPLOY_FILENAME") + "." + ZIP_EXT_STR :
                                                          DDLResources.getString("DEFAULT_EXPORT_FILENAME") + SQL_EXT;
            }
        }
        return defDir;
    }

    public int validateSaveAs()
    {
        // No parent component and no prompts.
        return validateSaveAs(null, false);
    }

    public int validateSaveAs(Component component)
    {
      // HEADLESS never prompts; every other usage asks for confirmation.
      if (_usage == HEADLESS)
        return validateSaveAs(component, false);

      return validateSaveAs(component, true);
    }

    /**
     * Ensure the save as name is a valid entry.
     *
     * @param component parent component for confirmation dialogs
     * @param validate whether the user is asked to confirm overwriting or creating
     * @return CONTINUE, CANCEL_WITH_MSG or CANCEL
     */
    public int validateSaveAs(Component component, boolean validate)
    {
        // Cleared first so that text from an earlier call does not survive a successful
        // validation.
        _validationMessage = null;
        // PREFERENCES usage skips both the empty-name check and file validation, so even a
        // single-file type is then checked as a directory. Single-file and compressed targets
        // return here and never reach the headless string-type check.
        if (_usage == WIZARD || _usage == HEADLESS)
        {
          if (_saveAs == null || _saveAs.trim().equals(""))
          {
            _validationMessage = DDLResources.getString("NO_SAVE_AS");
            return CANCEL_WITH_MSG;
          }
          else if ((_saveAsType == SINGLE_FILE || isCompressed()))
            return validateSaveAsFile(component, validate);
        }

        // Worksheet and clipboard targets are not available when headless.
        if (_usage == HEADLESS && (_saveAsType == WORKSHEET || _saveAsType == CLIPBOARD))
        {
            // Reached only for HEADLESS with a non-empty save-as value whose type is neither a
            // single file nor compressed.
            _validationMessage = DDLResources.format("SAVE_AS_TYPE_NA",
                            (_saveAsType == WORKSHEET) ? WORKSHEET_STR : CLIPBOARD_STR);
            return CANCEL_WITH_MSG;
        }

        // String targets need no path; every other type is validated as a directory.
        return (isStringType()) ? CONTINUE : validateSaveAsDir(component, validate);
    }

    public int validateSaveAsFile(Component component)
    {
        if (_usage == HEADLESS)
          return validateSaveAsFile(component, false);

        return validateSaveAsFile(component, true);
    }

    /**
     * Steps: an existing directory is an error; an existing file must be confirmed and deleted; a
     * bare name is resolved against the default directory; then a write test is tried; if that
     * fails, the parent directories are created. Requires a non-null _saveAs.
     */
    public int validateSaveAsFile(Component component, boolean validate)
    {
        // Built from the name as given, before a bare name is resolved below.
        Object[] args = new Object[] {_saveAs};
        File saveAsFile = new File(_saveAs);
        if (saveAsFile.isDirectory())
        {
           _validationMessage = DDLResources.format("DIR_FOUND", args);
           return CANCEL_WITH_MSG;
        }

        if (saveAsFile.isFile())
        {
            if (validate)
            {
                // The existing file is deleted as soon as the user confirms, before any output is
                // written.
                if (!MessageDialog.confirm(component, DDLResources.format("OVERWRITE_FILE", args),
                                           DDLResources.getString("CONFIRM_OVERWRITE"), null))
                {
                  return CANCEL;
                }
                else if (!saveAsFile.delete())
                {
                    _validationMessage = DDLResources.format("UNABLE_TO_DELETE_FILE", args);
                    return CANCEL_WITH_MSG;
                }

                // file successfully deleted and available for a new file creation.
                return CONTINUE;
            }

            // An existing file is not overwritten without confirmation
            _validationMessage = DDLResources.format("INVALID_FILE_EXISTS", args);
            return CANCEL_WITH_MSG;
        }

        // A file path was not specified. Use the default export directory.
        if (saveAsFile.getParent() == null)
        {
            // Empty means getDefaultDirectory found no directory.
            String parentDir = getDefaultDirectory();
            if (parentDir.length() == 0)
            {
              _validationMessage = DDLResources.format("NO_DEFAULT_DIR", parentDir);
              return CANCEL_WITH_MSG;
            }

            File parentFile = new File(parentDir);
            if (!parentFile.isDirectory())
            {
              _validationMessage = DDLResources.format("NO_DEFAULT_DIR", parentDir);
              return CANCEL_WITH_MSG;
            }

            // Ensure path ends with a file separator.
            String filepath = (parentDir.endsWith(File.separator)) ? parentDir : parentDir + File.separator;
            File file = new File(filepath + _saveAs);
            // Rewrites _saveAs to the resolved path, so callers see the full name. Example:
            // "ddl.sql" with default directory "/home/u" becomes "/home/u/ddl.sql".
            _saveAs = filepath + _saveAs;
            // The resolved path now has a parent, so the recursive call goes to the existing-file
            // branch and not back here.
            if (file.exists())
                return validateSaveAsFile(component, validate);

            // Reached only when nothing exists at the path, so the trial file is created and then
            // removed.
            return canCreateAction(file);
        }

        // the file can be written
        if (canCreate(saveAsFile))
          return CONTINUE;

        // The write test failed, either because the parent is missing or because it cannot be
        // written.
        File parentDir = saveAsFile.getParentFile();
        if (!parentDir.isDirectory())
        {
            if (validate)
            {
              if (!MessageDialog.confirm(component, DDLResources.format("CREATE_DIRS", args),
                                               DDLResources.getString("CONFIRM_CREATE_DIR"), null))
              {
                return CANCEL;
              }
            }
            // Without validation the directories are created with no prompt. On success CONTINUE
            // is returned without a further write test.
            if ((parentDir != null && parentDir.mkdirs()))
              return CONTINUE;
            _validationMessage = DDLResources.format("INVALID_DIR", parentDir.getPath());
            return CANCEL_WITH_MSG;
        }

        // The parent exists, but the trial file could not be written.
        _validationMessage = DDLResources.format("NOT_WRITABLE", parentDir.getPath());
        return CANCEL_WITH_MSG;
    }

    public int validateSaveAsDir(Component component)
    {
      if (_usage == HEADLESS)
        return validateSaveAsDir(component, false);

      return validateSaveAsDir(component, true);
    }

    /**
     * Order: an existing directory gets a write test; an existing file is an error; an empty value
     * may fall back to the default directory; any other path is confirmed and created with mkdirs.
     */
    public int validateSaveAsDir(Component component, boolean validate)
    {
        // A null value is mapped to an empty path so that File can be built; the empty-value
        // branch below handles it.
        File saveAsDir = new File((_saveAs == null) ? "" : _saveAs);
        Object[] args = new Object[] {_saveAs};
        // Ends with the result of a temporary-file write test inside the directory.
        if (saveAsDir.isDirectory())
            return canCreateInAction(saveAsDir);

        if (saveAsDir.isFile())
        {
            _validationMessage = DDLResources.format("DIR_REQUIRED", args);
            return CANCEL_WITH_MSG;
        }

        if (_saveAs == null || _saveAs.trim().equals(""))
        {
          // Preferences may leave the directory blank.
          if (_usage == PREFERENCES)
            return CONTINUE;

          String saveAs = null;
          // Picks the failure text by checking the default directory in turn for absence, not
          // being a directory, and not being writable.
          String defaultDir = getDefaultDirectory();
          if (defaultDir == "")
              saveAs = DDLResources.getString("NO_DEFAULT_DIR");
          else
          {
              saveAsDir = new File(defaultDir);
              if (!saveAsDir.isDirectory())
                  saveAs = DDLResources.format("INVALID_DEFAULT_DIR", defaultDir);
              else if (!canCreateIn(saveAsDir))
                  saveAs = DDLResources.format("DEFAULT_DIR_NOT_WRITABLE", defaultDir);
              else
              {
                // This text is the confirmation prompt, not a validation message. On CONTINUE,
                // _saveAs stays empty.
                saveAs = DDLResources.format("NO_DIR", args);
                if (validate)
                {
                  if (!MessageDialog.confirm(component, saveAs, DDLResources.getString("CONFIRM_DEFAULT_DIR"), null))
                      return CANCEL;
                }
                return CONTINUE;
              }
          }
          _validationMessage = saveAs;
          return CANCEL_WITH_MSG;
        }

        // The path does not exist yet, so creating it is confirmed first unless validate is false.
        if (validate)
        {
          if (!MessageDialog.confirm(component, DDLResources.format("CREATE_DIRS", args),
                                           DDLResources.getString("CONFIRM_CREATE_DIR"), null))
          {
            return CANCEL;
          }
        }

        // Once created, the new directory must still pass the write test. If mkdirs returns false,
        // INVALID_DIR is reported.
        if(saveAsDir != null && saveAsDir.mkdirs())
        {
          return canCreateInAction(saveAsDir);
        }

        _validationMessage = DDLResources.format("INVALID_DIR", args);
        return CANCEL_WITH_MSG;
   }

    /**
     * Write test: creates the file if missing, writes one byte through a stream that truncates it,
     * and deletes it in the finally block. Any exception gives false. Whatever is at the path is
     * removed afterwards; validateSaveAsFile calls this only once an existing file has been ruled
     * out.
     */
    private boolean canCreate(File file)
    {
        try {
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                int i = 1;
                fos.write(i);
            }
            finally {
                file.delete();
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    private int canCreateAction(File file)
    {
        if (canCreate(file))
        {
            _validationMessage = null;
            return CONTINUE;
        }

        _validationMessage = DDLResources.format("NOT_WRITABLE", file.getPath());
        return CANCEL_WITH_MSG;
    }

    /**
     * Write test inside a directory using a uniquely named temporary file, which is deleted
     * afterwards. Returns false on any exception, including a missing directory.
     */
    private boolean canCreateIn(File dir)
    {
        File file = null;

        try {
            file = File.createTempFile("unload", ".tmp", dir);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                int i = 1;
                fos.write(i);
            }
            finally {
                file.delete();
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    private int canCreateInAction(File dir)
    {
        // Clears the message on success so the result agrees with CONTINUE.
        if (canCreateIn(dir))
        {
            _validationMessage = null;
            return CONTINUE;
        }
        _validationMessage = DDLResources.format("NOT_WRITABLE", dir.getPath());
        return CANCEL_WITH_MSG;
    }

    public String getDefaultDirectory()
    {
        return getDefaultDirectory(DBConfig.getInstance());
    }

    /**
     * Uses the same key choice as getDefaultDirectory but returns the raw configured string
     * without checking the file system. DEPLOY falls back to CARTDIR when its value is blank, and
     * DEPLOY_PDB falls back to the literal "https:".
     */
    private String getSaveAsFile(IConfig config)
    {
      String parentDir = config.getString("EXPORTDIR");
      if (_preference == DIFF)
          parentDir = config.getString("DIFFDIR");
      else if (_preference == DEPLOY)
      {
          parentDir =  config.getString("DEPLOYDIR");
          if (parentDir == null || parentDir.trim().equals(""))
            parentDir =  config.getString("CARTDIR");          
      }
      else if (_preference == DEPLOY_PDB)
      {
          parentDir =  config.getString("DEPLOY_PDB_DIR");
          if (parentDir == null || parentDir.trim().equals(""))
          {
              parentDir = "https:";
          }

      }
      else if (_preference == CART)
          parentDir = config.getString("CARTDIR");
      else if (_preference == CART_SCRIPT)
          parentDir = config.getString("CARTSCRIPTDIR");

      return parentDir;
    }

    /**
     * Overrides the key name that getUrlPathContext returns.
     */
    public void setUrlPathContext(String value) {
        _urlFileContext =  value;
    }
    
    /**
     * Returns a configuration key name, not a path. Unlike the directory lookups, DEPLOY has no
     * fallback key here.
     */
    public String getUrlPathContext() {
        if (_urlFileContext != null) {
            return _urlFileContext;
        }
        String parentDir = "EXPORTDIR";
        if (_preference == DIFF)
              parentDir = "DIFFDIR";
          else if (_preference == DEPLOY)
          {
            parentDir =  "DEPLOYDIR";
          }  
          else if (_preference == DEPLOY_PDB)
          {
            parentDir =  "DEPLOY_PDB_DIR";
          }  
          else if (_preference == CART)
              parentDir = "CARTDIR";
          else if (_preference == CART_SCRIPT)
              parentDir = "CARTSCRIPTDIR";

          return parentDir;
    }
    /**
     * Looks up the preference's configured value, then the non-user DEFAULT_EXPORT option, then
     * user.home. The first candidate that is an existing directory is returned as is; an existing
     * file yields its parent. Example: a blank DEPLOYDIR with CARTDIR "/x/cart" as a directory
     * gives "/x/cart", and an EXPORTDIR of "/x/out.sql" as a file gives "/x".
     */
    public String getDefaultDirectory(IConfig config)
    {
      String parentDir = config.getString("EXPORTDIR");
      if (_preference == DIFF)
            parentDir = config.getString("DIFFDIR");
      else if (_preference == DEPLOY)
      {
            parentDir =  config.getString("DEPLOYDIR");
            if (parentDir == null || parentDir.trim().equals(""))
              parentDir =  config.getString("CARTDIR");          
      }  
      else if (_preference == DEPLOY_PDB)
      {
            parentDir =  config.getString("DEPLOY_PDB_DIR");
            if (parentDir == null || parentDir.trim().equals(""))
            {
                parentDir = "https:";
            }
      } 
      else if (_preference == CART)
          parentDir = config.getString("CARTDIR");
      else if (_preference == CART_SCRIPT)
          parentDir = config.getString("CARTSCRIPTDIR");

        File parentFile = null;
        if (parentDir != null && parentDir.length() > 0)
        {
            parentFile = new File(parentDir);
            if (parentFile.isDirectory())
                return parentFile.getPath();
            if (parentFile.isFile())
                return parentFile.getParent();
        }

        parentDir = NonUserConfigOptions.get("DEFAULT_EXPORT");
        if (parentDir != null && parentDir.length() > 0)
        {
            parentFile = new File(parentDir);
            if (parentFile.isDirectory())
                return parentFile.getPath();
            if (parentFile.isFile())
                return parentFile.getParent();
        }

        parentDir = System.getProperty("user.home");
        parentFile = new File(parentDir);
        if (parentFile.isDirectory())
            return parentFile.getPath();
        if (parentFile.isFile())
            return parentFile.getParent();
        // No candidate exists; callers treat the empty string as having no default directory.
        return "";
    }

    public String getValidationMessage()
    {
       return _validationMessage;
    }

    public String[]getEncodings()
    {
      // Loaded once and then reused by this instance.
      if (_encodings == null)
          _encodings = Encodings.getEncodings();

      return _encodings;
    }

    public String getEncoding()
    {
      // Guards against the null that initFormat can store from a missing configuration value.
      return (_encoding == null) ? IdeUtil.getIdeEncoding() : _encoding;
    }

    public void setEncoding(String value)
    {
      _encoding = value;
    }

    public DefaultMutableTreeNode getSummaryNode()
    {
        // Root node with two children: the save-as type label with the save-as value, and the
        // encoding.
        DefaultMutableTreeNode dest = new DefaultMutableTreeNode(DDLResources.getString("TARGET_OPTIONS"));
        dest.add(new DefaultMutableTreeNode(getSummaryItem(getSaveAsTypeString(),
                                                                OracleIcons.getIcon("filesave.png"), _saveAs)));
        dest.add(new DefaultMutableTreeNode(getSummaryNLSItem("ENCODING", getEncoding())));
        return dest;
    }

    public static String getDisplayName(String label)
    {
        // Removes the mnemonic marker and one trailing colon, so a label text such as "Encoding:"
        // shows as "Encoding".
        String sLabel = DDLResources.getString(label);
        sLabel = MnemonicUtil.extractLabelTextWithoutMnemonic(sLabel);
        if (sLabel.endsWith(":"))
          sLabel = sLabel.substring(0, sLabel.length()-1);
        return sLabel;
    }

    public static String getLabelText(String label)
    {
        return DDLResources.getString(label);
    }

    public JLabel getSummaryNLSItem(String label, String value)
    {
      JLabel nlsItem = new JLabel();
      // The display name is followed by ": " and the value.
      nlsItem.setText(getDisplayName(label) + ": " + value);
      nlsItem.setIcon(OracleIcons.getIcon("attribute.png"));
      return nlsItem;
    }

    public JLabel getSummaryItem(String label, Icon icon, String value)
    {
        JLabel summaryItem = new JLabel();
        summaryItem.setText(label + ": " + value);
        summaryItem.setIcon(icon);
        return summaryItem;
    }

    public JLabel getSummaryItem(String label, String value)
    {
        JLabel summaryItem = new JLabel();
        summaryItem.setText(label + ": " + value);
        summaryItem.setIcon(OracleIcons.getIcon("attribute.png"));
        return summaryItem;
    }

   private void initFormat()
    {
        // Always reads the global configuration instance.
        initFormat(DBConfig.getInstance());
    }

   public void initFormat(IConfig config)
    {
      // Boolean options change only when the key holds a value; otherwise the field initializers
      // stand. Encodings are assigned even when null. DEPLOY_PDB and unknown preferences load no
      // options but still get a save-as value below.
      if (_preference == EXPORT)
      {
        _saveAsType = config.getInt("SAVE_AS_TYPE");
        Boolean value = config.getBoolean("EXPORT_OPEN_TGT");
        if (value != null)
          _openTarget = value;
        // Captured after the stored value is applied, so it reflects the saved preference.
        _defaultOpenTarget = _openTarget;
        value = config.getBoolean("EXPORT_GEN_SCRIPT");
        if (value != null)
          _genScript = value;
        value = config.getBoolean("EXPORT_GEN_DATE");
        if (value != null)
          _genDate = value;
        _encoding = config.getString("EXPORT_ENCODING");
        value = config.getBoolean("EXPORT_COMPRESSED");
        if (value != null)
          _isCompressed = value;
      }
      else if (_preference == DIFF)
      {
        _saveAsType = config.getInt("DIFF_SAVE_AS_TYPE");
        Boolean value = config.getBoolean("DIFF_OPEN_TGT");
        if (value != null)
          _openTarget = value;
        _defaultOpenTarget = _openTarget;
        value = config.getBoolean("DIFF_GEN_SCRIPT");
        if (value != null)
          _genScript = value;
        _encoding = config.getString("DIFF_ENCODING");
      }
      else if (_preference == CART)
      {
        // CART and CART_SCRIPT always use a single file, whatever is stored.
        _saveAsType = SINGLE_FILE; // not user changeable
        _encoding = config.getString("CART_ENCODING");
      }
      else if (_preference == CART_SCRIPT)
      {
        _saveAsType = SINGLE_FILE; // not user changeable
        _encoding = config.getString("CART__SCRIPT_ENCODING");
      }
      else if (_preference == DEPLOY)
      {
        _saveAsType = config.getInt("DEPLOY_SAVE_AS_TYPE");
        Boolean value = config.getBoolean("DEPLOY_OPEN_TGT");
        if (value != null)
          _openTarget = value;

        _defaultOpenTarget = _openTarget;
        value = config.getBoolean("DEPLOY_GEN_SCRIPT");
        if (value != null)
          _genScript = value;
        value = config.getBoolean("DEPLOY_GEN_DATE");
        if (value != null)
          _genDate = value;
        _encoding = config.getString("DEPLOY_ENCODING");
      }


      // Computed last because getDefaultSaveAs depends on the type and compression just loaded. A
      // DBConfig gets a path checked against the file system, and any other IConfig gets the raw
      // configured directory string.
      _saveAs = (config instanceof DBConfig) ? getDefaultSaveAs(config) : getSaveAsFile(config);
    }

    public void saveFormat(TraversableContext theContext)
    {
      // Uses the configuration instance for the given panel context.
      saveFormat(DBConfig.getInstance(theContext));
    }

    public void saveFormat(IConfig config)
    {
      // Stores the save-as value under the same directory key that getDefaultDirectory reads, so
      // the next default is derived from it; a saved file path becomes its parent directory. The
      // stored compression is the masked isCompressed value. Preferences without a branch save
      // nothing.
      if (_preference == EXPORT)
      {
        config.putString("EXPORTDIR", getSaveAs());
        config.putBoolean("EXPORT_OPEN_TGT", isOpenTarget());
        config.putBoolean("EXPORT_GEN_SCRIPT", isGenScript());
        config.putBoolean("EXPORT_GEN_DATE", isGenDate());
        config.putString("EXPORT_ENCODING", getEncoding());
        config.putBoolean("EXPORT_COMPRESSED", isCompressed());
        config.putInt("SAVE_AS_TYPE", getSaveAsType());
      }
      else if (_preference == DIFF)
      {
        config.putString("DIFFDIR", getSaveAs());
        config.putBoolean("DIFF_OPEN_TGT", isOpenTarget());
        config.putBoolean("DIFF_GEN_SCRIPT", isGenScript());
        config.putString("DIFF_ENCODING", getEncoding());
        config.putInt("DIFF_SAVE_AS_TYPE", getSaveAsType());
      }
      else if (_preference == CART)
      {
        config.putString("CARTDIR", getSaveAs());
        config.putString("CART_ENCODING", getEncoding());
        config.putInt("CART_SAVE_AS_TYPE", getSaveAsType());
      }
      else if (_preference == CART_SCRIPT)
      {
        config.putString("CARTSCRIPTDIR", getSaveAs());
        config.putString("CART__SCRIPT_ENCODING", getEncoding());
        config.putInt("CART_SCRIPT_SAVE_AS_TYPE", getSaveAsType());
      }
      else if (_preference == DEPLOY)
      {
          
        config.putString("DEPLOYDIR", getSaveAs());
        config.putBoolean("DEPLOY_OPEN_TGT", isOpenTarget());
        config.putBoolean("DEPLOY_GEN_SCRIPT", isGenScript());
        config.putBoolean("DEPLOY_GEN_DATE", isGenDate());
        config.putString("DEPLOY_ENCODING", getEncoding());
        config.putInt("DEPLOY_SAVE_AS_TYPE", getSaveAsType());
      }
      else if (_preference == DEPLOY_PDB)
      {
          
        config.putString("DEPLOY_PDB_DIR", getSaveAs());
        config.putString("DEPLOY_PDB_ENCODING", getEncoding());
        config.putInt("DEPLOY_PDB_SAVE_AS_TYPE", getSaveAsType());
      }
    }
}
