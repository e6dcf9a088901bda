// Stand-in for the maker's change-manager library (not used here).
package oracle.sysman.dbTarget.db.changemgr.emo.docaccess;

public class XMLAccessorSettings
{
}
