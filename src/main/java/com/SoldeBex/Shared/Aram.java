package com.SoldeBex.Shared;

public class Aram {

    public static final String constant15;
    public static final String constant02;
    public static final String constant08;
    public static final String constant04;
    public static final String constant10;
    public static final String constant17;
    public static final String constant07;
    public static final String constant11;
    public static final String constant13;
    public static final String constant01;
    public static final String constant00;
    public static final String constant14;
    public static final String constant12;
    public static final String constant06;
    public static final String constant05;
    public static final String constant09;
    public static final String constant16;
    public static final String constant03;
    public static final String constant18;

    // Decode the stored strings; each segment is prefixed by its length
    static {
	String[] stringGroup = new String[19]; java.util.Arrays.fill(stringGroup, "");
	int arrayIndex = 0;
	String currentString = "";
	int length = currentString.length();
	char segType = '\u0004';
	int indexA = -1;
	outer:
	while (true) {
	    int currentEncodingValue = 115;
	    indexA++;
	    String currentStringGroup = currentString.substring(indexA, Math.min(indexA + segType, currentString.length()));
	    int segMode = -1;
	    while (true) {
		char[] characters = currentStringGroup.toCharArray();
		for (int index2 = 0; index2 < characters.length; index2++) {
		    int mask;
		    switch (index2 % 7) {
			case 0:
			    mask = 93;
			    break;
			case 1:
			    mask = 20;
			    break;
			case 2:
			    mask = 18;
			    break;
			case 3:
			    mask = 64;
			    break;
			case 4:
			    mask = 64;
			    break;
			case 5:
			    mask = 60;
			    break;
			default:
			    mask = 77;
			    break;
		    }
		    characters[index2] = (char) (characters[index2] ^ (currentEncodingValue ^ mask));
		}
		String decoded = new String(characters).intern();
		switch (segMode) {
		    case 0:
			stringGroup[arrayIndex++] = decoded;
			if ((indexA += segType) < length) {
			    segType = currentString.charAt(indexA);
			    break;
			}
			constant00 = stringGroup[0];
			constant11 = stringGroup[11];
			constant14 = stringGroup[14];
			constant04 = stringGroup[4];
			constant03 = stringGroup[3];
			constant08 = stringGroup[8];
			constant01 = stringGroup[1];
			constant02 = stringGroup[2];
			constant10 = stringGroup[10];
			constant09 = stringGroup[9];
			constant17 = stringGroup[17];
			constant13 = stringGroup[13];
			constant16 = stringGroup[16];
			constant15 = stringGroup[15];
			constant07 = stringGroup[7];
			constant06 = stringGroup[6];
			constant05 = stringGroup[5];
			constant12 = stringGroup[12];
			constant18 = stringGroup[18];
			break outer;
		    default:
			stringGroup[arrayIndex++] = decoded;
			if ((indexA += segType) < length) {
			    segType = currentString.charAt(indexA);
			    continue outer;
			}
			currentString = "";
			length = currentString.length();
			segType = '\u0007';
			indexA = -1;
			break;
		}
		currentEncodingValue = 91;
		indexA++;
		currentStringGroup = currentString.substring(indexA, Math.min(indexA + segType, currentString.length()));
		segMode = 0;
	    }
	}
    }
}
