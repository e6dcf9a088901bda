/*
 * Names the stored keys of the completion and semantic-analysis settings and seeds their defaults.
 * DefaultInitializer.init fetches the shared storage from ICommonConfig.Storage and goes through
 * the keys one by one. It writes a default only where getString gives null, so values already
 * stored are left as they are.
 */
package oracle.dbtools.insight;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.config.IStorage;

/**
 * The settings of code completion and semantic analysis, kept in the shared settings storage.
 */
public interface CompletionConfig {
  String ENABLECOMPLETIONWORKSHEET = "ENABLECOMPLETIONWORKSHEET";
  String ENABLECOMPLETIONPLSQLEDITOR = "ENABLECOMPLETIONPLSQLEDITOR";
  String DELAYCOMPLETION = "DELAYCOMPLETION";
  String MAXTRIGGERCOMPLETIONLISTSIZE = "MAXTRIGGERCOMPLETIONLISTSIZE";
  String QUERYSYNONYMS = "QUERYSYNONYMS";
  String AUTOGENERATEALIASES = "AUTOGENERATEALIASES";
  String SEMANTICANALYSISINFOTIP = "SEMANTICANALYSISINFOTIP";
  String INSIGHTDBQUERYMODE = "INSIGHTDBQUERYMODE";

  /**
   * Puts the default of every completion setting that the storage does not hold yet.
   */
  final class DefaultInitializer {
    private DefaultInitializer() {
    }

    public static void init() {
      IStorage storage = ICommonConfig.Storage.getInstance();
      putDefault(storage, ENABLECOMPLETIONWORKSHEET, "true");
      putDefault(storage, ENABLECOMPLETIONPLSQLEDITOR, "true");
      // The numeric defaults are stored as text, like the boolean ones, because putString is the
      // only writer used here.
      putDefault(storage, DELAYCOMPLETION, "1000");
      putDefault(storage, MAXTRIGGERCOMPLETIONLISTSIZE, "20");
      putDefault(storage, QUERYSYNONYMS, "true");
      putDefault(storage, AUTOGENERATEALIASES, "true");
      putDefault(storage, SEMANTICANALYSISINFOTIP, "true");
      putDefault(storage, INSIGHTDBQUERYMODE, "UNION");
    }

    private static void putDefault( IStorage storage, String key, String value ) {
      // Only a null reading counts as unset. A stored "false" therefore survives, and a second
      // call to init changes nothing already stored.
      if( storage.getString(key) == null )
        storage.putString(key, value);
    }
  }
}
