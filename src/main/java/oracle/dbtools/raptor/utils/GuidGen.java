package oracle.dbtools.raptor.utils;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Globally unique ids: made at random, written as 32 upper-case hex digits.
 */
public final class GuidGen
{
  private GuidGen()
  {
  }

  /**
   * @return the 16 bytes of a new random id
   */
  public static byte[] uuidCreate()
  {
    UUID u = UUID.randomUUID();
    return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
  }

  public static String toString(byte[] guid)
  {
    StringBuilder sb = new StringBuilder(32);
    for (byte b : guid)
    {
      sb.append(String.format("%02X", b));
    }
    return sb.toString();
  }
}
