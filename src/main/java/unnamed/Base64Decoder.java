package unnamed;

import java.io.ByteArrayOutputStream;

public final class Base64Decoder
{
  private static final byte[] decodeTable = new byte[128];

  private Base64Decoder()
  {
  }

  /**
   * Decodes standard Base64 text. Characters outside the alphabet, such as line breaks and spaces,
   * are skipped between symbols. A '=' in the third or fourth slot of a group ends decoding at
   * once. A trailing lone symbol produces no byte. For example, "TWE=" decodes to 77, 97.
   */
  public static byte[] decode(String paramString)
  {
    if (paramString == null)
      return null;
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();

    // Uses the platform default charset. Every alphabet character is ASCII, so each symbol is
    // exactly one byte here.
    byte[] arrayOfByte = paramString.getBytes();

    int[] arrayOfInt = new int[4];
    int i = 0;
    // Each pass consumes one four-symbol group and emits up to three bytes. A group cut short by
    // the end of input keeps only the bytes already written.
    while (i < arrayOfByte.length) {
      do
      {
        arrayOfInt[0] = decodeTable[(arrayOfByte[(i++)])];
      }while ((i < arrayOfByte.length) && (arrayOfInt[0] == -1));
      // The input ran out while only unusable characters remained, so the partial group adds
      // nothing.
      if (arrayOfInt[0] == -1)
        break;
      do
      {
        arrayOfInt[1] = decodeTable[(arrayOfByte[(i++)])];
      }while ((i < arrayOfByte.length) && (arrayOfInt[1] == -1));
      if (arrayOfInt[1] == -1)
        break;
      // First byte: 6 bits of symbol 0 plus the top 2 of symbol 1. For "TW": (19 << 2) | (22 >>>
      // 4) = 76 | 1 = 77.
      localByteArrayOutputStream.write(0xFF & (arrayOfInt[0] << 2 & 0xFF | (arrayOfInt[1] & 0xFF) >>> 4));
      do
      {
        // The raw byte is tested for '=' before the table lookup. The table maps '=' to -1, so
        // checking after the lookup would skip padding instead of stopping at it.
        arrayOfInt[2] = arrayOfByte[(i++)];
        if (arrayOfInt[2] == 61)
          return localByteArrayOutputStream.toByteArray();
        arrayOfInt[2] = decodeTable[arrayOfInt[2]];
      }while ((i < arrayOfByte.length) && (arrayOfInt[2] == -1));
      if (arrayOfInt[2] == -1)
        break;
      // Second byte: the low 4 bits of symbol 1 plus the top 4 of symbol 2. For "WE": (352 & 0xFF)
      // | (4 >>> 2) = 96 | 1 = 97.
      localByteArrayOutputStream.write(0xFF & (arrayOfInt[1] << 4 & 0xFF | (arrayOfInt[2] & 0xFF) >>> 2));
      do
      {
        arrayOfInt[3] = arrayOfByte[(i++)];
        if (arrayOfInt[3] == 61)
          return localByteArrayOutputStream.toByteArray();
        arrayOfInt[3] = decodeTable[arrayOfInt[3]];
      }while ((i < arrayOfByte.length) && (arrayOfInt[3] == -1));
      if (arrayOfInt[3] == -1)
        break;
      // Third byte: the low 2 bits of symbol 2 plus all 6 of symbol 3. The stream write keeps only
      // the low 8 bits.
      localByteArrayOutputStream.write(arrayOfInt[2] << 6 & 0xFF | arrayOfInt[3]);
    }
    return localByteArrayOutputStream.toByteArray();
  }

  static {
    // Alphabet order defines the 6-bit values: 'A' is 0 through '/' at 63. Index 65 ('A') is left
    // at its default of 0, which is its correct value.
    char[] arrayOfChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    decodeTable[0] = -1;
    decodeTable[1] = -1;
    decodeTable[2] = -1;
    decodeTable[3] = -1;
    decodeTable[4] = -1;
    decodeTable[5] = -1;
    decodeTable[6] = -1;
    decodeTable[7] = -1;
    decodeTable[8] = -1;
    decodeTable[9] = -1;
    decodeTable[10] = -1;
    decodeTable[11] = -1;
    decodeTable[12] = -1;
    decodeTable[13] = -1;
    decodeTable[14] = -1;
    decodeTable[15] = -1;
    decodeTable[16] = -1;
    decodeTable[17] = -1;
    decodeTable[18] = -1;
    decodeTable[19] = -1;
    decodeTable[20] = -1;
    decodeTable[21] = -1;
    decodeTable[22] = -1;
    decodeTable[23] = -1;
    decodeTable[24] = -1;
    decodeTable[25] = -1;
    decodeTable[26] = -1;
    decodeTable[27] = -1;
    decodeTable[28] = -1;
    decodeTable[29] = -1;
    decodeTable[30] = -1;
    decodeTable[31] = -1;
    decodeTable[32] = -1;
    decodeTable[33] = -1;
    decodeTable[34] = -1;
    decodeTable[35] = -1;
    decodeTable[36] = -1;
    decodeTable[37] = -1;
    decodeTable[38] = -1;
    decodeTable[39] = -1;
    decodeTable[40] = -1;
    decodeTable[41] = -1;
    decodeTable[42] = -1;
    decodeTable[43] = 62;
    decodeTable[44] = -1;
    decodeTable[45] = -1;
    decodeTable[46] = -1;
    decodeTable[47] = 63;
    decodeTable[48] = 52;
    decodeTable[49] = 53;
    decodeTable[50] = 54;
    decodeTable[51] = 55;
    decodeTable[52] = 56;
    decodeTable[53] = 57;
    decodeTable[54] = 58;
    decodeTable[55] = 59;
    decodeTable[56] = 60;
    decodeTable[57] = 61;
    decodeTable[58] = -1;
    decodeTable[59] = -1;
    decodeTable[60] = -1;
    decodeTable[61] = -1;
    decodeTable[62] = -1;
    decodeTable[63] = -1;
    decodeTable[64] = -1;
    decodeTable[66] = 1;
    decodeTable[67] = 2;
    decodeTable[68] = 3;
    decodeTable[69] = 4;
    decodeTable[70] = 5;
    decodeTable[71] = 6;
    decodeTable[72] = 7;
    decodeTable[73] = 8;
    decodeTable[74] = 9;
    decodeTable[75] = 10;
    decodeTable[76] = 11;
    decodeTable[77] = 12;
    decodeTable[78] = 13;
    decodeTable[79] = 14;
    decodeTable[80] = 15;
    decodeTable[81] = 16;
    decodeTable[82] = 17;
    decodeTable[83] = 18;
    decodeTable[84] = 19;
    decodeTable[85] = 20;
    decodeTable[86] = 21;
    decodeTable[87] = 22;
    decodeTable[88] = 23;
    decodeTable[89] = 24;
    decodeTable[90] = 25;
    decodeTable[91] = -1;
    decodeTable[92] = -1;
    decodeTable[93] = -1;
    decodeTable[94] = -1;
    decodeTable[95] = -1;
    decodeTable[96] = -1;
    decodeTable[97] = 26;
    decodeTable[98] = 27;
    decodeTable[99] = 28;
    decodeTable[100] = 29;
    decodeTable[101] = 30;
    decodeTable[102] = 31;
    decodeTable[103] = 32;
    decodeTable[104] = 33;
    decodeTable[105] = 34;
    decodeTable[106] = 35;
    decodeTable[107] = 36;
    decodeTable[108] = 37;
    decodeTable[109] = 38;
    decodeTable[110] = 39;
    decodeTable[111] = 40;
    decodeTable[112] = 41;
    decodeTable[113] = 42;
    decodeTable[114] = 43;
    decodeTable[115] = 44;
    decodeTable[116] = 45;
    decodeTable[117] = 46;
    decodeTable[118] = 47;
    decodeTable[119] = 48;
    decodeTable[120] = 49;
    decodeTable[121] = 50;
    decodeTable[122] = 51;
    decodeTable[123] = -1;
    decodeTable[124] = -1;
    decodeTable[125] = -1;
    decodeTable[126] = -1;
    decodeTable[127] = -1;
  }
}
