package oracle.dbtools.raptor.navigator.impl;

import oracle.ide.model.Folder;

/**
 * A backend folder.
 */
public interface DatabaseFolder extends DatabaseElement, Folder
{
}

/* End of DatabaseFolder.java */
