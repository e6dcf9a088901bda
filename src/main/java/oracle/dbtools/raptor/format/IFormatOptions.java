package oracle.dbtools.raptor.format;

/**
 * The options a data format offers (header, delimiter, enclosures, line terminator), and the
 * preference keys its settings are stored under. Export formatters and import readers both
 * describe themselves through it.
 */
public interface IFormatOptions
{
  boolean isHeaderOptionSupported();

  String getHeaderConfigKey();

  boolean isDelimiterSupported();

  boolean isDelimiterConfigurable();

  String getDefaultDelimiter();

  String getDelimiterConfigKey();

  boolean isEnclosuresSupported();

  String getEnclosuresConfigKey();

  String getEnclosureLeftConfigKey();

  String getEnclosureRightConfigKey();

  String getEnclosureRightDoubleConfigKey();

  boolean isEnclosureRightDoubleConfigurable();

  boolean isLineTerminatorSupported();

  String getLineTerminatorConfigKey();
}
