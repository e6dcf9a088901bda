package oracle.dbtools.raptor.data.core;

/**
 * The order of day, month and year in the dates of a data file; CUSTOM takes a mask from the
 * custom date orders.
 */
public enum DateOrder
{
  DMY, MDY, YMD, YDM, DYM, MYD, CUSTOM
}
