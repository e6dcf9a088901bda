/*
 * Registers DDL handler classes with DDLRegistry, keyed by a database-type name and an object-type
 * key. registerHandlers makes one registerHandler call per pair: the first four object types go
 * under "Oracle" and the database administration types go under "Oracle_DBA". Classes rather than
 * instances are passed, so this code creates no handler objects itself.
 */
package oracle.dbtools.raptor.ddl;

import oracle.dbtools.raptor.ddl.DDLRegistry;
import oracle.dbtools.raptor.ddl.oracle.OracleApex;
import oracle.dbtools.raptor.ddl.oracle.OracleApexPage;
import oracle.dbtools.raptor.ddl.oracle.OracleConsumerGroupDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleContainerRMPlanDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleDataDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleDataFileDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleMatViewLogDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleProfileDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleRedoLogGroupDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleResourceManagerPlanDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleRoleDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleRollbackSegmentDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleTableSpaceDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleTempTabGroupDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleUserDDL;

public class DDLRegisterSD {
    /**
     * Nothing here guards against repeated calls, so every call registers the same fifteen pairs
     * again; the effect of a repeat depends on DDLRegistry.
     */
    public static void registerHandlers() {

        DDLRegistry.registerHandler("Oracle", "MATERIALIZED_VIEW_LOG", OracleMatViewLogDDL.class);
        DDLRegistry.registerHandler("Oracle", "DATA", OracleDataDDL.class);
        DDLRegistry.registerHandler("Oracle", "APEX", OracleApex.class);
        DDLRegistry.registerHandler("Oracle", "APEX_PAGE", OracleApexPage.class);

        // OracleDBA handlers
        DDLRegistry.registerHandler("Oracle_DBA", "TABLESPACE", OracleTableSpaceDDL.class);
        // Each entry in this group uses the same "Oracle_DBA" type name, so these keys are kept
        // apart from any matching key registered under "Oracle".
        DDLRegistry.registerHandler("Oracle_DBA", "DATAFILE", OracleDataFileDDL.class);
        DDLRegistry.registerHandler("Oracle_DBA", "REDOLOGGROUP", OracleRedoLogGroupDDL.class);
        DDLRegistry.registerHandler("Oracle_DBA", "ROLLBACK_SEGMENT", OracleRollbackSegmentDDL.class);
        DDLRegistry.registerHandler("Oracle_DBA", "USER", OracleUserDDL.class);
        DDLRegistry.registerHandler("Oracle_DBA", "ROLE", OracleRoleDDL.class);
        DDLRegistry.registerHandler("Oracle_DBA", "PROFILE", OracleProfileDDL.class);
        DDLRegistry.registerHandler("Oracle_DBA", "RESOURCEMANAGERPLAN", OracleResourceManagerPlanDDL.class);
        DDLRegistry.registerHandler("Oracle_DBA", "CONTAINERRMPLAN", OracleContainerRMPlanDDL.class);
        DDLRegistry.registerHandler("Oracle_DBA", "CONSUMERGROUP", OracleConsumerGroupDDL.class);
        DDLRegistry.registerHandler("Oracle_DBA", "TT_GROUPS", OracleTempTabGroupDDL.class);
    }
}
