package oracle.dbtools.raptor.utils;

// SKELETON
public final class MnemonicUtil
{
}
