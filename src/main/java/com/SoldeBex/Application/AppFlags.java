package com.SoldeBex.Application;

public class AppFlags {
  private static final String[] decodedStrings;

  // Decodes the two obfuscated string pools; each pool uses its own seed.
  static {
    String[] decoded = new String[7]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String pool = "";
    int poolLength = pool.length();
    char chunkLength = '\n';
    int position = -1;
    int seed = 116;
    boolean lastPool = false;
    while (pool.length() > 0) {
      position++;
      char[] chars = pool.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
        case 0: { mask = 69; break; }
        case 1: { mask = 53; break; }
        case 2: { mask = 101; break; }
        case 3: { mask = 69; break; }
        case 4: { mask = 92; break; }
        case 5: { mask = 42; break; }
        default: { mask = 88; break; }
        }
        chars[index] ^= (seed ^ mask);
      }
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < poolLength) {
        chunkLength = pool.charAt(position);
        continue;
      }
      if (lastPool) {
        break;
      }
      lastPool = true;
      pool = "";
      poolLength = pool.length();
      chunkLength = '\u000e';
      position = -1;
      seed = 16;
    }
    decodedStrings = decoded;
  }

  public static final String firstFlag = decodedStrings[0];
  public static final String secondFlag = decodedStrings[1];
  public static final String thirdFlag = decodedStrings[3];

  public static String[] flagList = { decodedStrings[2], decodedStrings[4], decodedStrings[5] };

  public static void print() {
    System.out.println();
    String[] flags = Environment.getFlags();
    System.out.println(decodedStrings[6]);
    int index = 0;

    while (index < flagList.length) {
      System.out.println(flagList[index]);
      index++;
      if (flags != null) {
        return;
      }
      if (flags != null) {
        break;
      }
    }
    System.out.println();
  }
}
