package unnamed;

/**
 * Basic Base64 support: decode strings into byte arrays.
 *
 * Warning: This is not
 * actually ciphering the data; it just transforms bytes into strings and back
 * using a common algorithm.  As long as sender and receiver agree on using the
 * Base64 technique, information should be transcoded without damage.
 */
public class Base64 {

  /** Characters allowed in a Base64 encoded String. */
  public static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

  /**
   * Indexed by character code; characters outside the alphabet but below 256 map to 0, and codes
   * above 255 fall outside the table.
   */
  public static final byte[] DECODE_TABLE;

  /*
   * Initialize the decoding table.
   */
  static {
    DECODE_TABLE = new byte[256];

    for (int i = 0; i < 64; i++) {
      DECODE_TABLE[ALPHABET[i]] = (byte) i;
    }

  }

  /**
   * Decode a Base64 String to an array of bytes.  Assume it is a String built
   * of only allowed characters, such as [A-Z], [a-z], [0-9], '+' or '/'.
   *
   * @param data The data to decode.
   *
   * @return The decoded data.
   *
   * @throws NullPointerException if the argument is
   *                              <code>null</code>. Also, an
   *                              ArrayIndexOutOfBoundsException is thrown
   *                              if the given String contains invalid characters
   */
  public static byte[] decode ( String data) {

    /* Compute Base64 string length:  ( ( ( L + 2 ) / 3 ) * 4 ) + 1.
     */
    int dataLength = data.length ();

    // Empty input yields an empty array before charAt(0) is read.
    if (dataLength == 0) {
      return new byte[0];
    }
    // The first character holds the count of trailing bytes and quads of four characters follow;
    // this counts the full quads before the last one. Example: "C" plus 8 characters gives ((9 -
    // 1) >> 2) - 1 = 1 full quad and an array of 3 * 1 + ('C' - 64) = 6 bytes.
    int octetLength = (dataLength - 1 >> 2) - 1;
    byte[] decoded = new byte[3 * octetLength + (-64 + data.charAt (0))];


    /* Phase 1.  For each quad of base 64 data, generate 3 bytes of output.
     * 0: 222222 11 1111
     * 1: 2222 1111 22
     * 2: 1 111122 222222
     */
    int decodedPos = 0;
    int dataPos = 1;

    for (int quad = 0; quad < octetLength; ++quad) {
      long quadBytes = 0;
      quadBytes =
          (long) ( (DECODE_TABLE[data.charAt (dataPos++)] & 0x3f) << 18)
          | (long) ( (DECODE_TABLE[data.charAt (dataPos++)] & 0x3f) << 12)
          | (long) ( (DECODE_TABLE[data.charAt (dataPos++)] & 0x3f) << 6)
          | (long) (DECODE_TABLE[data.charAt (dataPos++)] & 0x3f);

      decoded[decodedPos++] = (byte) (quadBytes >> 16 & 0xff);
      decoded[decodedPos++] = (byte) (quadBytes >> 8 & 0xff);
      decoded[decodedPos++] = (byte) (quadBytes & 0xff);
    }

    /* Phase 2.  Output final 1, 2, or 3 bytes.
     */
    if ( (data.charAt (0) - 64) > 0) {
      // The last quad yields only as many bytes as the count in the first character, 1 to 3.
      long quadBytes = 0;
      quadBytes =
          (long) ( (DECODE_TABLE[data.charAt (dataPos++)] & 0x3f) << 18)
          | (long) ( (DECODE_TABLE[data.charAt (dataPos++)] & 0x3f) << 12)
          | (long) ( (DECODE_TABLE[data.charAt (dataPos++)] & 0x3f) << 6)
          | (long) (DECODE_TABLE[data.charAt (dataPos)] & 0x3f);


      decoded[decodedPos++] = (byte) (quadBytes >> 16 & 0xff);
      if ( (data.charAt (0) - 64) > 1) {
        decoded[decodedPos++] = (byte) (quadBytes >> 8 & 0xff);
      }

      if ( (data.charAt (0) - 64) > 2) {
        decoded[decodedPos] = (byte) (quadBytes & 0xff);
      }
    }

    return decoded;
  }

  /**
   * Selects valid characters from the given encoded String for decoding.
   * Removes all invalid or irrelevant characters.
   *
   * @param encoded The Base64 encoded String containing also invalid and
   *                irrelevant characters.
   *
   * @return A String containing only valid encoded content.
   */
  public static String filterAlphabet (String encoded) {
    int length = encoded.length ();
    StringBuffer result = new StringBuffer (length);
    // Keeps only alphabet characters in their order; '=' padding, whitespace and line breaks are
    // dropped, and so is a leading '@' count character.
    outer: for (int index = 0; index < length; ++index) {

      char currentChar = encoded.charAt (index);
      for (int innerIndex = ALPHABET.length; innerIndex-- > 0;) {
        if (ALPHABET[innerIndex] == currentChar) {

          result.append (currentChar);

          continue outer;
        }
      }
    }

    return result.toString ();
  }
}
