/*
 * Decides whether a licensed database option pack may be used for a connection, based on the
 * per-connection tri-state setting kept by LicensingEditorConfig. The nested enum binds each pack
 * to its setting id, display name, dialog title and help topic, and its requires method does the
 * check. The static helpers either pick a fixed pack or map a text key to one. An undecided
 * setting makes the user answer a confirm dialog, and the answer is stored so later checks do not
 * ask again.
 */
package oracle.dbtools.raptor.utils;

import oracle.dbtools.raptor.config.LicensingEditorConfig;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.TriStateCheckBox;

public class LicenseUtils
{

  /**
   * Each constant carries the pack id used to look up the setting, the name placed into messages,
   * the dialog title, and the help topic shown on the confirm dialog.
   */
  public enum License
  {
    CHANGE_MANAGEMENT(LicensingEditorConfig.CHANGE_MANGEMENT_PACK,
        UtilsResources.getString("CHANGE_MGMT_NAME"),
        UtilsResources.getString("CHANGE_MGMT_TITLE"),
        "f1_requireschangemanagement_html"),
    TUNING(LicensingEditorConfig.TUNING_PACK,
        UtilsResources.getString("TUNING_NAME"),
        UtilsResources.getString("TUNING_TITLE"),
        "f1_requirestuning_html"),
    DIAGNOSTICS(LicensingEditorConfig.DIAGNOSTICS_PACK,
        UtilsResources.getString("DIAG_NAME"),
        UtilsResources.getString("DIAG_TITLE"),
        "f1_requiresdiag_html"),
    ADVANCED_COMPRESSION(LicensingEditorConfig.ADVANCED_COMPRESSION,
        UtilsResources.getString("COMPRESSION_NAME"),
        UtilsResources.getString("COMPRESSION_TITLE"),
        "f1_requirescompression_html"),
    ADVANCED_SECURITY(LicensingEditorConfig.ADVANCED_SECURITY,
        UtilsResources.getString("SECURITY_NAME"), 
        UtilsResources.getString("SECURITY_TITLE"),
        "f1_requiressecurity_html");

    private int packType;
    private String name;
    private String title;
    private String help;

    License(int packType, String name, String title, String help)
    {
      this.packType = packType;
      this.name = name;
      this.title = title;
      this.help = help;
    }

    /**
     * A TRUE setting returns true silently. A FALSE setting returns false and shows an error
     * dialog only when showError is set. A PARTIAL setting asks the user and returns the answer.
     */
    public boolean requires(String connectionName, boolean showError)
    {
      boolean licensed = false;

      LicensingEditorConfig instance = LicensingEditorConfig.getInstance();
      switch (instance.getLicensingPackSetting(connectionName, packType))
      {
        case FALSE:
        {
          if (showError)
          {
            MessageDialog.error(Ide.getMainWindow(),
                UtilsResources.format("ERROR_MESSAGE", name), title, null);
          }
        }
          break;
        case TRUE:
        {
          licensed = true;
        }
          break;
        case PARTIAL:
        {
          String message;
          // With a connection name the prompt names that connection's display name; with null the
          // generic license text is used.
          if (connectionName != null)
          {
            message = UtilsResources.format("MANAGEMENT_PACK_LICENSE_TEXT",
                name,
                Connections
                    .getDisplayName(connectionName));
          }
          else
          {
            message = UtilsResources.format("LICENSE_TEXT", name);
          }
          boolean confirm = MessageDialog.confirm(Ide.getMainWindow(), message, title, help);
          if (confirm)
          {
            licensed = true;
          }
          // Stores the answer as TRUE or FALSE, so the next call for this connection and pack
          // takes the TRUE or FALSE branch without prompting; a FALSE stored here does not show
          // the error dialog on this call.
          instance.setLicensingPackSetting(connectionName,
              confirm ? TriStateCheckBox.State.TRUE : TriStateCheckBox.State.FALSE,
              packType);
        }
          break;
      }
      return licensed;
    }
  }

  /**
   * The fixed-pack helpers always pass showError true, so a denied pack always shows the error
   * dialog.
   */
  public static boolean requiresChangeManagement(String connectionName)
  {
    return License.CHANGE_MANAGEMENT.requires(connectionName, true);
  }

  public static boolean requiresTuning(String connectionName)
  {
    return License.TUNING.requires(connectionName, true);
  }

  public static boolean requiresDiag(String connectionName)
  {
    return License.DIAGNOSTICS.requires(connectionName, true);
  }

  public static boolean requiresCompression(String connectionName)
  {
    return License.ADVANCED_COMPRESSION.requires(connectionName, true);
  }

  public static boolean requiresSecurity(String connectionName)
  {
    return License.ADVANCED_SECURITY.requires(connectionName, true);
  }

  /**
   * The key is trimmed before matching, so " Tuning " selects TUNING; matching is case-sensitive,
   * so "tuning" is logged as unknown.
   */
  public static boolean requiresLicense(String key, String connectionName, boolean showError)
  {
    License license = null;
    if (key != null)
    {
      key = key.trim();
      if (key.length() > 0)
      {
        if ("ChangeManagement".equals(key))
        {
          license = License.CHANGE_MANAGEMENT;
        }
        else if ("Tuning".equals(key))
        {
          license = License.TUNING;
        }
        else if ("Diagnostics".equals(key))
        {
          license = License.DIAGNOSTICS;
        }
        else if ("AdvancedCompression".equals(key))
        {
          license = License.ADVANCED_COMPRESSION;
        }
        else if ("AdvancedSecurity".equals(key))
        {
          license = License.ADVANCED_SECURITY;
        }
        else
        {
          Logger.warn(LicenseUtils.class, "Unknown license key: " + key);
        }
      }
    }
    // A null, blank or unknown key returns false without reading any setting or showing any
    // dialog.
    return license != null ? license.requires(connectionName, showError) : false;
  }
}
