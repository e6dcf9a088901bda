package oracle.dbtools.raptor.phighlight;

/**
 * A source of tooltip text for an editor offset.
 */
public interface TooltipMessage {
  /** the text for the offset, null when there is none */
  String getToolTipText(int offset);
}
