package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionState;

// Wrapper for XtParadigmSeisDataAttributeInfo that caches its values

public class SeisAttributeWrapper {
  private static final String[] labels;

  // Decodes the label strings
  static {
	String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
	int count = 0;
	String source = "";
	int sourceLength = "".length();
	char partLength = '\u0007';
	int pos = -1;
	while (true) {
		pos++;
		char[] chars = source.substring(pos, Math.min(pos + partLength, source.length())).toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0: mask = 75; break;
				case 1: mask = 83; break;
				case 2: mask = 44; break;
				case 3: mask = 90; break;
				case 4: mask = 95; break;
				case 5: mask = 75; break;
				default: mask = 89; break;
			}
			chars[index] = (char) (chars[index] ^ (86 ^ mask));
		}
		decoded[count++] = new String(chars).intern();
		if ((pos += partLength) < sourceLength) {
			partLength = source.charAt(pos);
			continue;
		}
		labels = decoded;
		break;
	}
  }

  XtParadigmSeisDataAttributeInfo info;

  String xName;
  String xType;
  String key;
  String label;

  int offset;
  int length;
  int dataType;
  int count;
  int flags;

/**
 * @param sadai
 */
public SeisAttributeWrapper(XtParadigmSeisDataAttributeInfo sadai) {
  String[] strings = EchoSettings.getStrings();
  
  info = sadai;

  key = info.getKey();
  label = info.getLabel();

  offset = info.getOffset();
  length = info.getLength();

  xName = info.getXName();
  xType = info.getXType();
  dataType = info.getDataType();
  count = info.getCount();
  flags = info.getFlags();

  if(xName.equals(labels[1]) && xType.equals(labels[0])) {
	  int size = 0;
	  size++;
  }

  if (strings == null) {
	  RefractionState.reset(new int[2]);
  }

}
/**
 * Returns the wrapped attribute info.
 * @return XtParadigmSeisDataAttributeInfo
 */
public XtParadigmSeisDataAttributeInfo getInfo() {
	return info;
}

/**
 * Returns the key.
 * @return String
 */
public String getKey() {
	return key;
}

/**
 * Returns the label.
 * @return String
 */
public String getLabel() {
	return label;
}
/**
 * Returns the offset.
 * @return int
 */
public int getOffset() {
	return offset;
}

/**
 * Returns the length.
 * @return int
 */
public int getLength() {
	return length;
}
/**
 * Returns the xName.
 * @return String
 */
public String getXName() {
	return xName;
}
/**
 * Returns the xType.
 * @return String
 */
public String getXType() {
	return xType;
}
/**
 * Returns the dataType.
 * @return int
 */
public int getDataType() {
	return dataType;
}
/**
 * Returns the count.
 * @return int
 */
public int getCount() {
	return count;
}
/**
 * Returns the flags.
 * @return int
 */
public int getFlags() {
	return flags;
}

/**
 * @see java.lang.Object#toString()
 */
public String toString() {
  String s = info.getXName() + " " + info.getXType();
  return s;
}

  
}
