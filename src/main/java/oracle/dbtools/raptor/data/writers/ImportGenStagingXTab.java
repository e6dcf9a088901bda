/*
 * The staging external table import method inherits all behaviour from ImportGenXTab and only
 * reports its own name and type 3.
 */
package oracle.dbtools.raptor.data.writers;

import oracle.dbtools.raptor.data.core.ImportDataFormat;

/**
 * Import generator for the staging external table method
 */
public class ImportGenStagingXTab extends ImportGenXTab {
	
	public static final String NAME = ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE_NAME;
	public static final int TYPE = 3;

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Integer getType() {
		return TYPE;
	}
	
}
