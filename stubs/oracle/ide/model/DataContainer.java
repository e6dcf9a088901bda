// Stand-in for the IDE host API (not rebuilt here): a folder with a URL.
package oracle.ide.model;

public interface DataContainer extends Folder, Locatable
{
}
