/*
 * Loads a native library and exposes survey queries on top of it. initialize runs an environment
 * check and then loadNativeLibrary, which gets a user name (prompting through EchosUserDialog if
 * needed), picks a library from an environment variable, loads it and starts XtParadigmEnvironment
 * and an EchosSession. The static environment field is the shared gate: listLines, listFileRecords
 * and getStudyInfoList return null until it is set, while openSurvey and findLineValue do not
 * check it. Failures are kept in initError and linkError for the caller to report.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.ECHOSHelpAbout;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchosLibrary 
{
	/**
	 * Non-null only after the native library loaded and its environment initialized with result
	 * code zero.
	 */
	public static XtParadigmEnvironment environment;
	
	/**
	 * Once set, loadNativeLibrary returns false at once, so a thrown failure is never retried in
	 * this run.
	 */
	static Exception initError;
	static UnsatisfiedLinkError linkError;
	static String user;
	static boolean loaded;
	static boolean checked;
	
	private static final String[] messages;

	// messages are stored in two packed sources of length-prefixed, XOR-obscured chunks
	static
	{
		String[] decoded = new String[36]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		count = unpack("", 2, 119, decoded, count);
		unpack("", 5, 84, decoded, count);
		messages = decoded;
	}

	/**
	 * Splits packed into chunks and stores each one, XORed, into target starting at count,
	 * returning the next free index. The first chunk is firstLength chars; after each chunk, one
	 * char gives the next chunk's length. For example, with firstLength 2, chars 0-1 are chunk
	 * one, char 2 holds its length n, and chunk two starts at char 3. Each char is XORed with key
	 * ^ mask[k % 7], so the mask repeats every seven chars within a chunk.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int count)
	{
		int packedLength = packed.length();
		int chunkLength = firstLength;
		int position = 0;
		int[] mask = {65, 115, 96, 111, 125, 126, 17};
		while (true)
		{
			// Math.min stops the last chunk from reading past the end when its length overshoots.
			char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
			}
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packedLength)
			{
				return count;
			}
			chunkLength = packed.charAt(position);
			position++;
		}
	}
	//
	public static UnsatisfiedLinkError getLinkError()
	{
		return linkError;
	}
	//
	public static boolean isLoaded()
	{
		return loaded;
	}
	//
	public static boolean isChecked()
	{
		return checked;
	}
	//
	public static String getUser()
	{
		return user;
	}
	//
	public static XtStudyInfoList getStudyInfoList()
	{
		// Returns null rather than throwing when the library is not loaded.
		if (environment == null)
		{
			return null;
		}
		return environment.getStudyInfoList();
	}
	
	/**
	 * Builds and validates a survey and throws with its error message if it is invalid. Unlike the
	 * list methods, it does not check environment first.
	 */
	public static XtParadigmSurvey openSurvey(String fType, String sRoot, int ss) throws Exception
	{
		String name = fType + "" + sRoot;
		SurveyRegistry.register(fType, sRoot);
		String have;
		XtParadigmSurvey result = new XtParadigmSurvey(name, ss);
		// must check the survey before using it
		boolean success = result.isValid();
		have = result.getErrorMessage();
		if ( ! success)
		{
			String allOf = messages[10] + fType + " " + sRoot + messages[28] + have;
			//
			throw new Exception(allOf);
		}
		if ( ! success)
		{
			System.out.println(messages[10] + fType + " " + sRoot);
		}
		// enumerate the XtLineInfo s:
		for (int i = 0, n = result.getLineCount(); i < n; i++)
		{
			XtLineInfo xtLine = result.getLine(i);
			xtLine.getName();
			xtLine.getLineNumber();
		}
		return result;
	}
	//
	//
	public static List<XtLineInfo> listLines(String fType, String sRoot, int ss) throws Exception
	{
		if (environment == null)
		{
			return null;
		}
		String name = fType + "" + sRoot;
		SurveyRegistry.register(fType, sRoot);
		//
		XtParadigmSurvey tool = new XtParadigmSurvey(name, ss);
		//
		boolean success = tool.isValid();
		String have = tool.getErrorMessage();
		if ( ! success)
		{
			throw new Exception (messages[17] + fType + " " + sRoot + messages[30] + have);
		}
		List<XtLineInfo> freeze = new ArrayList<XtLineInfo>();
		for (int i = 0, n = tool.getLineCount(); i < n; i++)
		{
			XtLineInfo xtLine = tool.getLine(i);
			xtLine.getName();
			freeze.add(xtLine);
		}
		return freeze;
	}
	//
	//
	public static XtParadigmFileRecList listFileRecords(String fType, String sRoot, int ss) throws Exception
	{
		if (environment == null)
		{
			return null;
		}
		String name = fType + "" + sRoot;
		SurveyRegistry.register(fType, sRoot);
		//
		XtParadigmSurvey tool = new XtParadigmSurvey(name, ss);
		// must check the survey before using it
		boolean success = tool.isValid();
		String have = tool.getErrorMessage();
		if ( ! success)
		{
			throw new Exception (messages[10] + fType + " " + sRoot + messages[28] + have);
		}
		for (int i = 0, n = tool.getLineCount(); i < n; i++)
		{
			XtLineInfo xtLine = tool.getLine(i);
			String lineName = xtLine.getName();
			long rowID = xtLine.getLineNumber();
			//
			System.out.println(lineName);
			System.out.println(rowID);
		}
		XtParadigmFileRecList version = tool.getFileRecList();
		int lineCount = version.getCount();
		System.out.println(EchosLibrary.messages[22] + lineCount);
		return version;
	}
	
	
	
	/**
	 * Package-private; it writes the shared static user, so a later constructor call or a
	 * successful load replaces it.
	 */
	EchosLibrary(String userName)
	{
		user = userName;
	}
	
	public static boolean isEnvironmentReady()
	{
		if (environment == null)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true only when the environment check passes and the library loads. On a load failure
	 * it shows one error dialog whose text depends on the flags, and whose title is the stored
	 * exception's message, or empty if there is none.
	 */
	public static boolean initialize()
	{
		String appName = EchosLibrary.messages[2];
		boolean runnable = EnvironmentChecker.checkEnvironment(appName);
		if ( ! runnable)
		{
			return false;
		}
		boolean ready = loadNativeLibrary();
		if ( ! ready)
		{
			//
			// hard stop here !
			//
			Exception ex = EchosLibrary.getInitError();
			
			boolean machined = EchosLibrary.isLoaded();

			boolean checked = EchosLibrary.isChecked();
			
			String msg2 = EchosLibrary.messages[26];
			if ( ! machined)
			{
				msg2 = EchosLibrary.messages[5];
			}
			// Checked last, so its message wins over the not-loaded one when both flags are false.
			if ( ! checked)
			{
				msg2 = EchosLibrary.messages[8];
			}
			String msg3 = "";
			if (ex != null)
			{
				msg3 =ex.getMessage();
			}
			// 0 is JOptionPane.ERROR_MESSAGE.
			JOptionPane.showMessageDialog(null, msg2, msg3, 0);
			return false;
		}
		return ready;		
	}
	
	/**
	 * Returns true at once if an earlier call succeeded. The early returns for a missing user or
	 * library code show a dialog but leave initError unset, so a later call can try again.
	 * Anything thrown in the try block is stored in initError.
	 */
	public static boolean loadNativeLibrary()
	{
		if (initError != null)
		{
			return false;
		}
		if (environment != null)
		{
			return true;
		}
		
		boolean result = false;
		
		try {
			String userName = SharedApplicationData.singleton().getEchosUser();
			if (userName.equals(""))
			{
				// prompt !
				EchosUserDialog.promptEchosUser();
			}
			//
			userName = SharedApplicationData.singleton().getEchosUser();
			// The prompt may be cancelled or left blank, so the name is read again and checked
			// here.
			if (userName.equals(""))
			{
				JOptionPane.showMessageDialog(null,
						EchosLibrary.messages[33],
						EchosLibrary.messages[23],
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// which library code do we use?
			String libCode = System.getenv(EchosLibrary.messages[15]);
			if (libCode == null)
			{
				StringBuilder errorMessage = new StringBuilder();
				errorMessage.append(EchosLibrary.messages[6]);
				errorMessage.append(EchosLibrary.messages[29]);
				errorMessage.append(EchosLibrary.messages[11]);
				errorMessage.append(EchosLibrary.messages[25]);
				JOptionPane.showMessageDialog(null,
						errorMessage.toString(),
						EchosLibrary.messages[34],
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// only a fixed set of library codes is supported
			boolean bad = true;
			// libCode must equal one of these five table entries. Any other value is rejected
			// before a path is built from it.
			if (libCode.equals(EchosLibrary.messages[0]))
			{
				bad = false;
			}
			else if (libCode.equals(EchosLibrary.messages[31]))
			{
				bad = false;
			}
			else if (libCode.equals(EchosLibrary.messages[18]))
			{
				bad = false;
			}
			else if (libCode.equals(EchosLibrary.messages[12]))
			{
				bad = false;
			}
			else if (libCode.equals(EchosLibrary.messages[35]))
			{
				bad = false;
			}
			if (bad)
			{
				StringBuilder errorMessage = new StringBuilder();
				errorMessage.append(EchosLibrary.messages[1] + libCode + EchosLibrary.messages[16]);
				JOptionPane.showMessageDialog(null,
						errorMessage.toString(),
						EchosLibrary.messages[34],
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String file = EchosLibrary.messages[32] + libCode + EchosLibrary.messages[19];
			//
			String library = ECHOSHelpAbout.getMachines();
			String libraryFull = library + EchosLibrary.messages[20] + file;
			// For this code the path is the machines folder plus a fixed suffix, with no separator
			// or file name.
			if (libCode.equals(EchosLibrary.messages[4]))
			{
				libraryFull = library + EchosLibrary.messages[14];
			}
			String libraryExec = EchosLibrary.messages[7] + file;
			if (libCode.equals(EchosLibrary.messages[4]))
			{
				libraryExec = EchosLibrary.messages[21] + file;
			}
			else if (libCode.equals(EchosLibrary.messages[24]))
			{
				libraryExec = EchosLibrary.messages[3] + file;
			}
			// a local copy of the library takes precedence
			File libraryCheck = new File(libraryExec);
			if (libraryCheck.exists())
			{
				libraryFull = libraryCheck.getAbsolutePath();
			}
			try
			{
				File load = new File(libraryFull);
				if ( ! load.exists())
				{
					// This plain Exception skips the inner catch and reaches the outer one, which
					// stores it in initError.
					throw new Exception (EchosLibrary.messages[13] + libraryFull);
				}
				//
				System.load(libraryFull);
			}
			catch (UnsatisfiedLinkError error)
			{
				// The link error is kept for getLinkError before being wrapped, so callers can
				// still see the original.
				linkError = error;
				String msg = error.getMessage();
				throw new Exception(EchosLibrary.messages[9] + msg);
			}
			// else all good!
			loaded = true;
			user = userName;
			Result doit;
			environment = new XtParadigmEnvironment();
			//
			XtStringList args = new XtStringList();
			//
			args.add("");
			args.add("");
			args.add("");
			args.add("");
			doit = environment.initialize(args);
			// a non-zero code means initialization failed
			if (doit.getCode() != 0)
			{
				String resmsg = doit.getMessage();
				//
				throw new Exception(EchosLibrary.messages[27] + resmsg);
			}
			EchosSession.open(user);
			result = true;
		}
		catch (Exception ex) {
			initError = ex;
			result = false;
		}
		return result;
	}

	public static Exception getInitError()
	{
		return initError;
	}
	//
	//
	public static String findLineValue(int tarLine, XtParadigmSurvey poolSurvey) throws Exception
	{
		String result = "";
		for (int i = 0, n = poolSurvey.getLineCount(); i < n; i++)
		{
			XtLineInfo tuple = poolSurvey.getLine(i);
			long line = tuple.getLineNumber();
			if (line != tarLine)
			{
				continue;
			}
			result = tuple.getValue();
			break;
		}
		return result;
	}
}
