package oracle.dbtools.raptor.navigator.db;

import oracle.ide.model.Folder;

/**
 * Marker interface for a folder that owns connection folders.
 */
public interface ConnectionFolderOwner extends Folder
{
}
