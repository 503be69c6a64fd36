/*
 * Checks that a required environment variable is set before a command runs; if it is missing, the
 * user is told in a dialog and false is returned. The variable name and the dialog text come from
 * a six-entry table that the static block fills once at class load.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

public class EnvironmentChecker {

    public static boolean checkEnvironment(String command) {
        boolean result = true;
        try {
            // The variable name is the table's third entry; the message below is built from the
            // other entries, with the command placed between the fourth and sixth.
            String key = messages[2];
            String test = System.getenv(key);
            if (test == null) {
                result = false;
                StringBuilder message = new StringBuilder();
                message.append(messages[1]);
                String temp = messages[3] + command + messages[5];
                message.append(temp);
                message.append(messages[4]);
                message.append(messages[0]);
                String msg = message.toString();
                // The message dialog is modal, so this call returns only after the user dismisses
                // it.
                JOptionPane.showMessageDialog(null, msg);
            }
        } catch (Exception error) {
            // An exception thrown before the variable is found missing leaves the result true.
            ExceptionMonitor.add(error);
        }
        return result;
    }
    private static final String[] messages;

    // Decodes the encoded message table in chunks, each chunk prefixed by its length.
    static {
        // Filling every slot with an empty string first means no slot the loop skips is left null.
        final String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = 'E';
        int position = -1;
        // Each chunk's length is the character just before it; this loop reads the first segment,
        // and when that segment ends the inner loop goes on with a second one.
        outer:
        while (encoded.length() > 0) {
            int key = 74;
            ++position;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; ++index) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 21;
                            break;
                        case 1:
                            mask = 126;
                            break;
                        case 2:
                            mask = 61;
                            break;
                        case 3:
                            mask = 26;
                            break;
                        case 4:
                            mask = 69;
                            break;
                        case 5:
                            mask = 5;
                            break;
                        default:
                            mask = 43;
                            break;
                    }
                    // Each character is XORed with the segment key combined with a mask picked by
                    // its index modulo seven, so the same key and index always give the same mask.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                final String value = new String(chars).intern();
                switch (pass) {
                    case 0: {
                        decoded[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    }
                    default: {
                        decoded[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        length = encoded.length();
                        chunkLength = '\u0016';
                        position = -1;
                        break;
                    }
                }
                // The second segment uses key 70 instead of 74 and pass 0, so its chunks stay in
                // this inner loop until it runs out.
                key = 70;
                ++position;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
        messages = decoded;
    }
}
