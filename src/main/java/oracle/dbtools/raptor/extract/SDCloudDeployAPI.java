/*
 * Records a deployment run's progress by building Deploy and DeployOperation records and passing
 * them to the insert and update methods inherited from SDDeployAPI. A run is keyed by its
 * internalId, and each of its operations by that id plus an execution order. Update methods build
 * fresh records with those same key values and set only the fields they change, so callers must
 * reuse the exact pair given at insert.
 */
package oracle.dbtools.raptor.extract;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.dbtools.raptor.extract.SDDeployAPI;
import oracle.dbtools.raptor.utils.ConnectionsAdapter;
import oracle.dbtools.raptor.extract.ToolLogger;
import oracle.dbtools.util.Logger;

public class SDCloudDeployAPI
  extends SDDeployAPI
{
    private static final Class<?> clazz = SDCloudDeployAPI.class;
    
    /**
     * Each instance hands the parent its own new ConnectionsAdapter alongside the logger.
     */
    public SDCloudDeployAPI(ToolLogger toolLogger)
    {              
        super(new ConnectionsAdapter(), toolLogger);
    }
    
    /**
     * Starts a run record; requestedBy comes from the parent's getConnectionUser rather than from
     * an argument.
     */
    public void insertSdDeploy(String internalId, String scriptsFileLoc, String objectTypes, BigDecimal refreshTime, String deploySchema,
            String cloudStorageLoc, String cloudStorageCred) throws SQLException {
        Deploy sd = new Deploy(internalId);
        sd.status = "EXECUTING";
        sd.startTime = new Timestamp(System.currentTimeMillis());
        sd.fileLocation = scriptsFileLoc;
        sd.type = objectTypes;
        sd.deploySchema = deploySchema;
        sd.cloudStorageLocation = cloudStorageLoc;
        sd.cloudStorageCredential = cloudStorageCred;
        sd.requestedBy = getConnectionUser();
        
        super.insert(sd);
    }
    
    /**
     * Closes a run: besides the id, only the caller's status and the current time as stop time are
     * set.
     */
    public void updateSdDeploy(String internalId, String status) throws SQLException {
        Deploy sd = new Deploy(internalId);
        sd.status = status;
        sd.stopTime = new Timestamp(System.currentTimeMillis());
        super.update(sd);
      
    }
    
    
    /**
     * Mapping to note: execApi is stored as operationFileName and apiParam as type.
     */
    public void insertSdDeployOperation(String internalId, int execOrd, String execApi, String apiParam) throws SQLException {
        DeployOperation sdOp = new DeployOperation(internalId,execOrd);
        sdOp.operationFileName = execApi;
        sdOp.status = "EXECUTING";
        sdOp.type = apiParam;
        sdOp.startTime = new Timestamp(System.currentTimeMillis());
        super.insert(sdOp);
    }
    
    /**
     * Mapping to note: fileType goes to objectType, fileName to objectName, perfLogId to
     * operationId.
     */
    public void updateSdDeployOperation(String internalId, int execOrd, 
            String status, String log, BigDecimal perfLogId, String fileFormat,
            String fileType, String fileName) throws SQLException {
        DeployOperation sdOp = new DeployOperation(internalId,execOrd);
        sdOp.status = status;
        sdOp.operationId = perfLogId;
        sdOp.fileFormat = fileFormat;
        sdOp.objectType = fileType;
        sdOp.objectName = fileName;
        sdOp.stopTime = new Timestamp(System.currentTimeMillis());
        // The log path is opened as a reader on the record; if opening fails, a warning is logged
        // and the update still goes ahead without a log.
        if(log != null) {
          try {
            FileReader f = new FileReader(log);
            sdOp.log = new BufferedReader(f);
          } catch (Exception e) {
            Logger.warn(clazz, e);
          }
        }
        super.update(sdOp);
      
    }
    
    /**
     * Like the two updates after it, this sets one field plus a fresh stop time.
     */
    public void updateSdDeployOperationBadFiles(String internalId, int execOrd, String badFiles) throws SQLException {
        DeployOperation op = new DeployOperation(internalId, execOrd);
        op.badFileLocation = badFiles;
        op.stopTime = new Timestamp(System.currentTimeMillis());
        super.update(op); 
    }

    public void updateSdDeployOperationPreview(String internalId, int execOrd, String preview) throws SQLException {
        DeployOperation op = new DeployOperation(internalId, execOrd);
        op.badFilePreview = preview;
        op.stopTime = new Timestamp(System.currentTimeMillis());
        super.update(op); 
      
    }

    public void updateSdDeployOperationLogFiles(String internalId, int execOrd, String logFiles) throws SQLException {
        DeployOperation op = new DeployOperation(internalId, execOrd);
        op.logFileLocation = logFiles;
        op.stopTime = new Timestamp(System.currentTimeMillis());
        super.update(op); 
    
    }
}
