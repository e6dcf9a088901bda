// Stand-in for the IDE host API (not rebuilt here): marks an editor plugin that reports status of the code.
package oracle.ide.status.editor;

public interface StatusEditorPlugin
{
}
