/*
 * Makes five data import generators from the writers package available by adding one new instance
 * of each to the shared ImportGenRegistry through a single static call.
 */
package oracle.dbtools.raptor.data.importer;

import oracle.dbtools.importer.writers.ImportGenRegistry;
import oracle.dbtools.raptor.data.writers.ImportGenInsertExec;
import oracle.dbtools.raptor.data.writers.ImportGenInsertScript;
import oracle.dbtools.raptor.data.writers.ImportGenSqlLoader;
import oracle.dbtools.raptor.data.writers.ImportGenStagingXTab;
import oracle.dbtools.raptor.data.writers.ImportGenXTab;

public class ImportGenRegisterSD {

	/**
	 * Each call builds fresh instances and registers them in this fixed order. Nothing is kept
	 * here, so what a repeat call does depends on the registry.
	 */
	public static void registerHandlers() {
		ImportGenRegistry.registerImportGen(new ImportGenInsertExec());
		ImportGenRegistry.registerImportGen(new ImportGenInsertScript());
		ImportGenRegistry.registerImportGen(new ImportGenSqlLoader());
		ImportGenRegistry.registerImportGen(new ImportGenXTab());	
		ImportGenRegistry.registerImportGen(new ImportGenStagingXTab());	

	}

}
