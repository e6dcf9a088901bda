// Stand-in for the IDE host API (not rebuilt here): a container that is a folder of the navigator.
package oracle.ide.model;

public class DefaultFolder extends DefaultContainer implements Folder
{
}
