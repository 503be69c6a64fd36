/*
 * Holds registration and usage details for the application and stores them as a text cookie under
 * the shared home directory, with a second copy at a backup path built from the main one. The
 * constructor sets defaults, builds both paths, then calls getInternalInfo, which calls read to
 * set the valid flag, and records today's date when no usage dates are held. toString joins the
 * fields, host and OS details from Environment and the scaled MAC into newline-separated text.
 * print writes that text to a stream, and save writes it to the main path and then to the backup.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class InfoCookie {

  public String label = "";
  public String version;
  public String vendor;
  public String platform;
  public String region;
  public String language;
  /**
   * Kept as a Boolean object; toString calls registered.toString(), so a null here would throw
   * inside toString's try block, be reported to ExceptionMonitor, and leave the returned text cut
   * off at that point.
   */
  public Boolean registered;
  /**
   * One Date per recorded use; the constructor adds the current date only when this list is empty,
   * and toString prints each entry on its own line.
   */
  public ArrayList<Date> usageDates;

  /**
   * Both paths are final and set once in the constructor; the backup path is the main path with
   * decodedStrings[10] appended.
   */
  private final String cookieFilePath;
  private final String backupCookiePath;
  private static final Charset charset;
  /**
   * Written by read and deleteCookieFile, and returned by isValid.
   */
  private Boolean valid;

  /**
   * Message and label table: the constructor uses entries 4, 8 and 10, fillWithJunk 1, 2, 6, 7 and
   * 9, testMAC 0, 5, 11, 12 and 13, and showRegDlg 3.
   */
  private static final String[] decodedStrings;

  // Decodes the two obfuscated string pools; each pool uses its own seed.
  static {
    String[] decoded = new String[14]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String pool = "";
    int poolLength = pool.length();
    char chunkLength = '\u0010';
    int position = -1;
    int seed = 33;
    boolean lastPool = false;
    while (pool.length() > 0) {
      position++;
      char[] chars = pool.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
        case 0: { mask = 42; break; }
        case 1: { mask = 39; break; }
        case 2: { mask = 36; break; }
        case 3: { mask = 56; break; }
        case 4: { mask = 45; break; }
        case 5: { mask = 42; break; }
        default: { mask = 40; break; }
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
      chunkLength = '\'';
      position = -1;
      seed = 13;
    }
    decodedStrings = decoded;

    charset = StandardCharsets.UTF_8;
  }

  public InfoCookie() {
    String[] flags = Environment.getFlags();
    version = "";
    vendor = "";
    platform = "";
    region = "";
    language = decodedStrings[4];
    registered = false;
    valid = false;
    usageDates = new ArrayList<>();
    SharedApplicationData sharedData = SharedApplicationData.singleton();
    // The paths must be assigned before getInternalInfo runs, because read builds its Path from
    // cookieFilePath.
    cookieFilePath = sharedData.homeDirectory() + decodedStrings[8];
    backupCookiePath = cookieFilePath + decodedStrings[10];
    getInternalInfo();
    if (usageDates.isEmpty()) {
      appendCurrentDate();
    }
    if (flags != null) {
      ExceptionMonitor.setFlags(new int[]{0,0,0,0});
    }
  }

  /**
   * @brief Loads the cookie state by calling read()
   */
  public final void getInternalInfo() {
    read();
  }

  /**
   * @brief This function fills internal fields with values
   * that mean nothing.
   */
  public void fillWithJunk() {
    // Overwrites the descriptive fields from the table and clears registered; language and
    // usageDates are left as they were.
    label = decodedStrings[6];
    version = decodedStrings[7];
    Environment.getFlags();
    vendor = decodedStrings[2];
    platform = decodedStrings[1];
    region = decodedStrings[9];
    registered = false;

    if (ExceptionMonitor.getFlags() != null) {
      Environment.setFlags(new String[3]);
    }
  }

  /**
   * @brief Outputs the data held within this class to a string
   *
   * @return Returns a string containing the data
   */
  @Override
  public String toString() {
    String[] flags = Environment.getFlags();
    // Blank lines split the output into groups: product fields, then region, language and
    // registration, then host, user, MAC, OS and Java details, then the usage dates.
    String line = "";
    try {
      line += "\n";
      line += label + "\n";
      line += version + "\n";
      line +=
          vendor + "\n";
      line += platform + "\n";
      line += "\n";
      line += region + "\n";
      line +=
          language + "\n";
      line += registered.toString() + "\n";
      line += "\n";
      line += Environment.hostName + "\n";
      line += Environment.userName + "\n";
      // Shows 0 when the MAC check in getEncryptedMAC fails.
      line += getEncryptedMAC() + "\n";
      line += Environment.osName +
          "\n";
      line += Environment.osVersion + "\n";
      line += Environment.javaVersion + "\n";
      line += "\n";
      for (Date day : usageDates) {
        line += day.toString()
            + "\n";
        if (flags != null) {
          return line;
        }
      }
      line += "\n"; line += "\n";
      line += "\n";
      return line;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return line;
  }

  /**
   * @brief Outputs this classes contents to stdout
   */
  public void print() {
    print( System.out );
  }

  /**
   * @breif Outputs this classes contents to a file of disk stream
   *
   * @param outputHandle the stream provided for data output
   */
  public void print(
      OutputStream outputHandle) {
    try {
      if (outputHandle != null) {
        // String.getBytes() with no argument encodes in the platform default charset; a null
        // stream writes nothing.
        outputHandle.write( toString().getBytes() );
      }
    }
    catch (IOException ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * @briefs Saves data held within this class to the cookie file
   * and cookie file backup.
   */
  public void save() {
    // One variable holds both streams, so the finally block closes whichever stream was open when
    // an exception hit; closing an already closed FileOutputStream has no effect. If writing the
    // main file throws, the backup is not written.
    FileOutputStream outStream = null;
    try {
      outStream
          = new FileOutputStream(cookieFilePath);
      print( outStream );
      outStream.close();
      outStream
          = new FileOutputStream(backupCookiePath);
      print( outStream );
      outStream.close();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } finally {
      if (outStream != null) {
        try {
          outStream.close();
        } catch (IOException ex) {
        }
      }
    }
  }

  /**
   * @brief Checks whether the cookie file exists and marks
   * this cookie as valid if it does.
   */
  public void read() {
    // The valid flag depends only on whether the file exists; the file's content is not parsed, so
    // the fields keep their constructor defaults.
    Path filePath = Paths.get(cookieFilePath);

    if (Files.notExists(filePath)) {
      valid = false;
      return;
    }
    BufferedReader reader = null;
    valid = true;
    if (reader != null) {
      try {
        reader.close();
      } catch (IOException ex) {
        ExceptionMonitor.add(ex);
      }
    }
  }

  /**
   * @return Returns whether the cookie file was found
   * by the last call to read().
   */
  public Boolean isValid() {
    return valid;
  }

  private Boolean testMAC() {
    return testMAC(null);
  }

  /**
   * Returns true only when the MAC passes every check in turn: a case-insensitive match with
   * Environment.macAddress, exactly 12 characters, and a match with the pattern in
   * decodedStrings[11]. Each failed check throws an exception with its own message, which is
   * caught, reported to ExceptionMonitor and turned into false.
   */
  private Boolean testMAC(String givenMAC) {
    String[] flags = Environment.getFlags();
    try {
      String macValue;
      if (givenMAC == null) {
        macValue = Environment.macAddress;
        if (flags != null) {
          macValue = givenMAC;
        }
      } else {
        macValue = givenMAC;
      }
      macValue = macValue.replaceAll("", "");
      if (!macValue.equalsIgnoreCase(Environment.macAddress.replaceAll("", ""))) {
        throw new Exception(decodedStrings[12]);
      }
      if (macValue == null) {
        throw new Exception(decodedStrings[0]);
      }
      if (macValue.length() != 12) {
        throw new Exception(decodedStrings[13] + macValue);
      }
      if (!macValue.matches(decodedStrings[11])) {
        throw new Exception(decodedStrings[5] + macValue);
      }
      return true;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return false;
    }
  }

  /**
   * Reverses the scaling in getEncryptedMAC: for example, 1530 / 6 = 255 gives "ff".
   * Long.toHexString drops leading zeros, so the result can be shorter than 12 digits.
   */
  private String decryptMAC(long encryptedMac) {
    String hex = "";
    try {
      encryptedMac = encryptedMac / 6;
      return Long.toHexString(encryptedMac);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return hex;
    }
  }

  // The MAC is "encrypted" by multiplying its numeric value by 6.
  private long getEncryptedMAC() {
    // Parses the 12 hex digits as one long and multiplies by 6, so "0000000000FF" gives 255 * 6 =
    // 1530. The largest value, 0xFFFFFFFFFFFF * 6, is about 1.7e15 and fits in a long. A failed
    // check or parse leaves the result at 0.
    long retVal = 0;
    try {
      if (!testMAC()) {
        return 0;
      }
      String macValue = Environment.macAddress;
      macValue = macValue.replaceAll("", ""
          );
      retVal = Long.parseLong(macValue, 16);
      retVal *= 6;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

    return retVal;
  }

  /**
   * @brief Deletes the cookie file.
   */
  public void deleteCookieFile() {
    // Deletes only the main cookie and not the backup. valid becomes false even if the delete
    // throws.
    Path filePath = Paths.get(cookieFilePath);
    if (Files.exists(filePath)) {
      try {
        Files.delete(filePath);
      }
      catch (Exception ex) {
        ExceptionMonitor.add(ex);
      }
    }
    valid = false;
  }

  /**
   * @briefs, appends todays date to the date array.
   */
  private void appendCurrentDate() {
    Date day = new Date();
    usageDates.add(day);
  }

  /**
   * @brief displays the reg info dialog
   */
  public void showRegDlg() {
    try {
      // The dialog is modal and owned by a new JFrame, so setVisible blocks until the user closes
      // it. Passing null to setLocationRelativeTo centers it on the screen.
      RegistrationDlg ui = new RegistrationDlg(this);
      JDialog dialog =
          new JDialog
          (new JFrame(), true);
      dialog.add(ui);
      dialog.setTitle(decodedStrings[3]);
      dialog.pack();
      dialog.setLocationRelativeTo
          (null);
      dialog.setVisible(true);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Returns the scaled MAC from getEncryptedMAC, or 0 when the check fails.
   */
  public long getMAC() {
    return getEncryptedMAC();
  }

  public String getCookieLocation() {
    return cookieFilePath;
  }

  public String getCookieFileName() {
    String fileName = getMAC() + cookieFilePath.substring(cookieFilePath.lastIndexOf(""
        ) + 1);

    return fileName;
  }
}
