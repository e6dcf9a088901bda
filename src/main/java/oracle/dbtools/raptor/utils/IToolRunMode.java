package oracle.dbtools.raptor.utils;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.extract.ToolLogger;

/**
 * How a tool (import, export) runs: with or without a user interface, as which task, with which
 * log, encoding and line terminator.
 */
public interface IToolRunMode
{
  enum RunMode
  {
    GUI, NO_GUI
  }

  Object getParms();

  void setParms(Object parms);

  RunMode getRunMode();

  void setRunMode(RunMode value);

  RaptorTask<?> getTask();

  void setTask(RaptorTask<?> task);

  IRaptorTaskProgressUpdater getTaskProgressUpdater();

  IProcessMonitor getProcessMonitor();

  void setProcessMonitor(IProcessMonitor monitor);

  String getLineTerminator();

  void setLineTerminator(String term);

  String getEncoding();

  void setEncoding(String encoding);

  ToolLogger getToolLogger();

  ToolLogger newToolLogger();

  void setToolLogger(ToolLogger logger);

  String getToolName();

  void setToolName(String name);

  boolean isShowELog();

  void isShowELog(boolean isShowELog);

  Object getAddendum();

  void setAddendum(Object request);
}
