package oracle.dbtools.raptor.ddl;

import java.io.File;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.utils.MnemonicUtil;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * Helper methods to provide DDL with strings of target options (for dialog and prefs)
 * @see oracle.dbtools.raptor.ddl.TargetFormat This is the model this is the helper for
 */
public class TargetFormatHelper
{
    /**
     * Summary node for target options. "Target Options"->"Save As: File x -> ..."
     * @param tf - target format model
     * @return top node
     */
    public static DefaultMutableTreeNode getSummaryNode(TargetFormat tf) 
    {
        DefaultMutableTreeNode top;
            
        top = new DefaultMutableTreeNode(DDLResources.getString(DDLResources.TARGET_OPTIONS));
  
        // The save-as type goes first and the save path second, giving "<type>: <path>".
        top.add(new DefaultMutableTreeNode(getSummaryItem(tf.getSaveAsTypeString(),OracleIcons.getIcon("filesave.png"),tf.getSaveAs())));           

        top.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLResources.ENCODING,tf.getEncoding())));   

        return top;
    }
    
    public static String getDisplayName(String key){
        String ret = MnemonicUtil.extractLabelTextWithoutMnemonic(DDLResources.getString(key));
        // Removes one trailing colon so callers can append ": " without doubling it, e.g.
        // "Encoding:" becomes "Encoding".
        if(ret.endsWith(":")){
            ret = ret.substring(0,ret.length()-1);
        }
        return ret;
    }
    public static String getLabelText(String key){
        return DDLResources.getString(key);
    }
    /**
     * Creates a JLabel with nice icon and prefix for NLS stuff
     * @param key - display key in properties
     * @param val - value (did not want user visible strings reading silly "TIM: EST")
     * @return jlabel
     */
    public static JLabel getSummaryNLSItem(String key,String val)
    {
        JLabel lbl = new JLabel();
        lbl.setText(getDisplayName(key) + ": " + val);
        lbl.setIcon(OracleIcons.getIcon("attribute.png"));
        
        return lbl;
    }
    /**
     * Creates a JLabel with icon and prefix
     * @param val val display value
     * @param icon icon to use
     * @param key - display key in properties
     * @return combined label
     */
    public static JLabel getSummaryItem(String val,Icon icon,String key)
    {
        JLabel lbl = new JLabel();
        lbl.setText(val + ": " + key);
        lbl.setIcon(icon);
        
        return lbl;
    }
    /**
     * Creates a generic JLabel with standard icon
     * @param val val display value
     * @param key - display key in properties
     * @return icon label
     */
    public static JLabel getSummaryItem(String val,String key)
    {
        JLabel lbl = new JLabel();
        lbl.setText(val + ": " + key);
        lbl.setIcon(OracleIcons.getIcon("attribute.png"));

        return lbl;
    }   
    
    public static void openTargetInUI(final TargetFormat targetFormat, Writer writer, final String fileName,final String cName) throws Exception{
        // A null writer skips both the worksheet and the clipboard branch, leaving only the file
        // branch to apply.
        if(targetFormat.isWorkSheet() && writer!=null){
                // The text is taken now, outside the deferred task, so the editor gets the script
                // as it stands at this call.
                final String sql = writer.toString();
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                      RaptorDBAddin.getSqlOpener().openNewEditor(sql, cName);
                }});
        }else if( targetFormat.isClipboard() && writer!=null ){
                // Set clipboard.
                UIUtils.setClipboard(writer.toString());
        }else if(targetFormat.isOpenTarget() && fileName!=null&&fileName.length() > 4 && fileName.endsWith("sql")){
            // Reached only for names longer than four characters ending in "sql", e.g. "out.sql".
            // The node label is taken here so open tabs can be matched later.
            final SqlNode node = new SqlNode(targetFormat.getURL(fileName));
            final String nodeLabel = node.getShortLabel();
            node.setSaveEncoding(targetFormat.getEncoding());

            SwingUtilities.invokeLater(new Runnable() {
              public void run() {

                // Only a single-file target is size-checked. Above 500000 bytes the file is not
                // opened, and a message naming it is shown instead.
                if(targetFormat.isSingleFile()){

                  // Too large to open automatically.
                  if(new File(targetFormat.getSaveAs()).length()> 500000L){
                    String s = ExportWizArb.format("EXCEEDS_AUTO_OPEN_SIZE",targetFormat.getSaveAs());
                    MessageDialog.information(Ide.getMainWindow(), s, ExportWizArb.getString("TASK_SHORT_NAME"), null);
                    return;
                  }


                }

                //
                // Close the existing editor.
                Editor didEditor = null;
                for(Editor editor : (List<Editor>) (List) EditorManager.getEditorManager().getAllEditors()){

                  String tabLabel = editor.getTabLabel();

                  // Tab labels may carry '*' for unsaved changes, and replacing it then trimming
                  // lets "*out.sql" match "out.sql". Only the first matching editor is closed
                  // before the file is opened again.
                  if(fileName.equals(tabLabel) || fileName.equals(tabLabel.replace('*',' ').trim()) || nodeLabel.equals(tabLabel) || nodeLabel.equals(tabLabel.replace('*',' ').trim())){
                    didEditor =editor;
                    EditorManager.getEditorManager().closeEditors(Arrays.asList(new Editor[]{didEditor}));
                    break;
                  }
                }

                Context context = Context.newIdeContext(node);
                OpenEditorOptions openEditorOptions = new OpenEditorOptions(context);
                openEditorOptions.setFlags(1);
                EditorManager.getEditorManager().openEditor(openEditorOptions);


              }
            });

        }
    }
}
