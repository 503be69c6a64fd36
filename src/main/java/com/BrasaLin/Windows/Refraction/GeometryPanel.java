package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionSettings;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.DatabaseInfoPane;

public class GeometryPanel extends DatabaseInfoPane implements ApplicationFrame {
    private static final String[] strings;

    static {
        String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
        int count = unpack("", '\b', 62, decoded, 0);
        unpack("", '\u000e', 76, decoded, count);
        strings = decoded;
    }

    // Splits a length-prefixed block into its parts and XOR-decodes each part
    private static int unpack(String block, int firstLength, int key, String[] target, int count) {
        int partLength = firstLength;
        int position = 0;
        while (true) {
            char[] chars = block.substring(position, Math.min(position + partLength, block.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 76;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            position += partLength;
            if (position >= block.length()) {
                return count;
            }
            partLength = block.charAt(position);
            position++;
        }
    }

    @Override
    public String getTitle()  {return strings[1];}
    @Override
    public String getIconName() {return strings[3];}
    @Override
    public String getTooltip() {return strings[2];}
    @Override
    public boolean isClosable() {return true;}

    public GeometryPanel()  {
        super(RefractionContext.getInstance().getDatabase(), strings[0], RefractionSettings.Geometry);
    }
}
