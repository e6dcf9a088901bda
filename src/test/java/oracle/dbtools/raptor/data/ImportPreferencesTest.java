/*
 * Checks that the import preferences page round-trips the preview limit: values seeded in DBConfig
 * show on the page after onEntry, the check box and its spin box are changed on the event thread,
 * and onExit stores them. A new import wizard format then starts from the stored values.
 */
package oracle.dbtools.raptor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.ImportPreferences;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.test.TestHost;
import oracle.ide.panels.TraversableContext;

import org.junit.jupiter.api.Test;

/** The import option panels on the Preferences page store their values, which the import wizard starts from. */
class ImportPreferencesTest
{
  /** The preview limit set on the Database: Import page is stored and is the new wizard's preview limit. */
  @Test
  void previewLimitIsStoredAndBecomesTheWizardDefault() throws Exception
  {
    TestHost.start();
    DBConfig cfg = DBConfig.getInstance();
    // Seeded off, so turning the check box on is a visible change.
    cfg.putBoolean("IMPORT_USE_PREVIEW_LIMIT", false);
    cfg.putInt("IMPORT_PREVIEW_LIMIT", 100);
    TraversableContext context = new TraversableContext(null, TraversableContext.FORWARD_TRAVERSAL);
    ImportPreferences[] page = new ImportPreferences[1];
    // The page is built and edited on the Swing event thread; invokeAndWait returns only after
    // that, so onExit sees the edits.
    SwingUtilities.invokeAndWait(() -> {
      page[0] = new ImportPreferences();
      page[0].onEntry(context);
      List<Component> parts = Arrays.asList(page[0].getComponents());
      for (int i = 0; i < parts.size(); i++)
      {
        // The limit's spin box is taken as the component right after this check box.
        if (parts.get(i) instanceof JCheckBox && ((JCheckBox) parts.get(i)).getText().startsWith("Limit the preview"))
        {
          assertEquals(false, ((JCheckBox) parts.get(i)).isSelected(), "the page shows the stored choice");
          ((JCheckBox) parts.get(i)).setSelected(true);
          ((NumericSpinBox) parts.get(i + 1)).setIntValue(77);
        }
      }
    });
    page[0].onExit(context);
    assertTrue(cfg.getBoolean("IMPORT_USE_PREVIEW_LIMIT"));
    assertEquals(77, cfg.getInt("IMPORT_PREVIEW_LIMIT"));

    // A fresh wizard format reads the stored preferences, giving 77 rather than the seeded 100.
    ImportDataFormat wizard = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, "csv");
    assertTrue(wizard.getUsePreviewLimit());
    assertEquals(77, wizard.getPreviewLimit());
  }
}
