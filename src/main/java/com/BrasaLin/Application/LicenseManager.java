/*
 * Keeps one shared set of licensing details (site, customer, project, department, server, user,
 * host, domain and extra entries plus a license file path), fills it from environment variables
 * with user preferences as a fallback, and writes it back to preferences. checkLicense records the
 * feature name and version, then either asks an I/O server to check its configuration or checks
 * out a FlexLM license through checkoutLicense, which builds its license source string with
 * buildLicenseString. When nothing is checked out, a modal dialog built around this same manager
 * decides the result. Failures go to ExceptionMonitor, to standard output, or into errorMessage
 * for getErrorMessage.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.solvofen.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LicenseManager
	implements FlexlmConstants
{
	/**
	 * Each text field starts as "" in the constructor, and every setter turns null into "", so
	 * buildLicenseString and loadSettings can call length() on any of them without null checks.
	 */
	private String customerName;
	private String siteName;
	private String projectName;
	private String userId;
	private String department;
	private String serverHost;
	private String userName;
	private String hostName;
	private String domainName;
	private String domainAddress;
	private String extraInfo;
	private String extraHost;
	private String licenseFile;
	/**
	 * Written by checkLicense and checkoutLicense and read back through isCheckedOut.
	 */
	private boolean checkedOut = false;
	
	/**
	 * Created lazily by getInstance; until then it is null.
	 */
	protected static LicenseManager instance;
	
	/**
	 * Assigned only when checkoutLicense reaches its end without an exception, so it stays null
	 * until then.
	 */
	protected License license;
	
	/**
	 * Public and overwritten by checkLicense; checkoutLicense refuses to run when either this or
	 * featureVersion is null or empty.
	 */
	public String featureName = "";
	public String featureVersion = "";
	
	/**
	 * Static and recomputed on every buildLicenseString call, so all instances see the result of
	 * the most recent call.
	 */
	public static Boolean fileExists;
	
	/**
	 * Holds a prefixed message from the most recent failed checkoutLicense; nothing shown here
	 * clears it after a later success.
	 */
	private String errorMessage = "";
	
	/**
	 * Every message, preference key and environment variable name used below is looked up by index
	 * in this 77-entry table, which is filled once when the class loads.
	 */
	private static final String[] STRINGS;
	
	// Decodes the table of messages, preference keys and environment variable names
	static
	{
		// Every slot starts as an empty string, so an index that is never filled yields "" rather
		// than null.
		String[] decoded = new String[77]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first chunk is 10 characters long (the code of '\n'); each later chunk length is
		// read from the character that follows the previous chunk.
		int chunkLength = '\n';
		// Starting at -1 lets the increment at the top of the loop land on index 0 for the first
		// chunk.
		int position = -1;
		int salt = 107;
		boolean lastBlock = false;
		while (data.length() > 0)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int key;
				// The mask for each character combines the block salt with one of seven keys
				// picked by index % 7; for example, at index 8 with salt 107, 8 % 7 = 1 gives key
				// 40 and the mask is 107 ^ 40 = 67.
				switch (index % 7)
				{
				case 0:
					key = 70;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 21;
					break;
				case 3:
					key = 103;
					break;
				case 4:
					key = 42;
					break;
				case 5:
					key = 78;
					break;
				default:
					key = 69;
					break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ key));
			}
			// Interning makes equal decoded strings share one instance.
			decoded[count++] = new String(chars).intern();
			// After skipping the chunk, position points at the length character for the next
			// chunk, and the increment at the top of the loop then steps past it.
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			// When the first block runs out, the loop switches once to a second block with salt 11
			// and a first chunk length of 45 ('-'); running out a second time ends decoding.
			if (lastBlock)
				break;
			lastBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = '-';
			position = -1;
			salt = 11;
		}
		STRINGS = decoded;
		instance = null;
		fileExists = false;
	}
	
	/**
	 * Prints one line per setting, each prefixed by header and a label from the table; any
	 * exception is passed to ExceptionMonitor rather than thrown.
	 */
	public void printSettings(String header)
	{
		try
		{
			System.out.println(header + STRINGS[26] + this.customerName);
			System.out.println(header + STRINGS[70] + this.siteName);
			System.out.println(header + STRINGS[74] + this.projectName);
			System.out.println(header + STRINGS[34] + this.userId);
			System.out.println(header + STRINGS[67] + this.department);
			
			System.out.println(header + STRINGS[11] + this.serverHost);
			
			System.out.println(header + STRINGS[30] + this.userName);
			System.out.println(header + STRINGS[61] + this.userName);
			System.out.println(header + STRINGS[61] + this.userName);
			System.out.println(header + STRINGS[61] + this.userName);
			System.out.println(header + STRINGS[61] + this.userName);
			System.out.println(header + STRINGS[61] + this.userName);
			
			System.out.println(header + STRINGS[56] + this.licenseFile);
			
			System.out.println(header + STRINGS[76] + this.featureName);
			System.out.println(header + STRINGS[31] + this.featureVersion);
			System.out.println(header + STRINGS[62] + this.errorMessage);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * All fields are set to "" before anything else runs, so the length checks in loadSettings and
	 * buildLicenseString hold even before any setter is called.
	 */
	protected LicenseManager()
	{
		this.siteName = "";
		this.customerName = "";
		this.projectName = "";
		this.department = "";
		this.serverHost = "";
		this.userId = "";
		this.userName = "";
		this.hostName = "";
		this.domainName = "";
		this.domainAddress = "";
		this.extraInfo = "";
		this.extraHost = "";
		this.licenseFile = "";
		
		// containsValue checks the values of Environment.options, not its keys; a match blanks the
		// stored preferences before any load.
		if (Environment.options.containsValue(STRINGS[19]))
			clearPreferences();
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	/**
	 * Overwrites thirteen keys of the user root preferences node with empty strings instead of
	 * removing them.
	 */
	private void clearPreferences()
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
			
			prefs.put(STRINGS[53], "");
			prefs.put(STRINGS[17], "");
			prefs.put(STRINGS[2], "");
			prefs.put(STRINGS[44], "");
			prefs.put(STRINGS[57], "");
			prefs.put(STRINGS[38], "");
			prefs.put(STRINGS[35], "");
			prefs.put(STRINGS[4], "");
			prefs.put(STRINGS[25], "");
			prefs.put(STRINGS[8], "");
			prefs.put(STRINGS[3], "");
			prefs.put(STRINGS[60], "");
			prefs.put(STRINGS[42], "");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Reads the environment first, with each setter turning an unset variable into "". For each
	 * pair below, preferences are read only when the first field of the pair is still empty, and
	 * then both fields are replaced. For example, if the server host variable is unset but the
	 * user id variable is set, userId is still overwritten with the stored value, or with "" when
	 * none is stored.
	 */
	public void loadSettings()
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
			
			setSiteName(System.getenv(STRINGS[14]));
			setDepartment(System.getenv(STRINGS[72]));
			setServerHost(System.getenv(STRINGS[68]));
			setCustomerName(System.getenv(STRINGS[5]));
			setProjectName(System.getenv(STRINGS[7]));
			setUserId(System.getenv(STRINGS[39]));
			setHostName(System.getenv(STRINGS[55]));
			setUserName(System.getenv(STRINGS[15]));
			setDomainAddress(System.getenv(STRINGS[27]));
			setDomainName(System.getenv(STRINGS[41]));
			setExtraHost(System.getenv(STRINGS[73]));
			setExtraInfo(System.getenv(STRINGS[40]));
			
			if (this.serverHost.length() == 0)
			{
				setServerHost(prefs.get(STRINGS[0], ""));
				setUserId(prefs.get(STRINGS[63], ""));
			}
			if (this.department.length() == 0)
			{
				setDepartment(prefs.get(STRINGS[20], ""));
				setProjectName(prefs.get(STRINGS[12], ""));
			}
			if (this.siteName.length() == 0)
			{
				setSiteName(prefs.get(STRINGS[65], ""));
				setCustomerName(prefs.get(STRINGS[51], ""));
			}
			if (this.extraHost.length() == 0)
			{
				setExtraHost(prefs.get(STRINGS[45], ""));
				setExtraInfo(prefs.get(STRINGS[69], ""));
			}
			if (this.domainAddress.length() == 0)
			{
				setDomainAddress(prefs.get(STRINGS[21], ""));
				setDomainName(prefs.get(STRINGS[33], ""));
			}
			if (this.hostName.length() == 0)
			{
				setHostName(prefs.get(STRINGS[54], ""));
				setUserName(prefs.get(STRINGS[22], ""));
			}
			// The license file path always comes from preferences, never from the environment.
			setLicenseFile(prefs.get(STRINGS[46], ""));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Writes each field under the same key that loadSettings reads it from, so a later load can
	 * fall back to these values.
	 */
	public void saveSettings()
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
			
			prefs.put(STRINGS[51], this.customerName);
			prefs.put(STRINGS[12], this.projectName);
			prefs.put(STRINGS[63], this.userId);
			prefs.put(STRINGS[65], this.siteName);
			prefs.put(STRINGS[20], this.department);
			prefs.put(STRINGS[0], this.serverHost);
			prefs.put(STRINGS[22], this.userName);
			prefs.put(STRINGS[33], this.domainName);
			prefs.put(STRINGS[69], this.extraInfo);
			prefs.put(STRINGS[54], this.hostName);
			prefs.put(STRINGS[21], this.domainAddress);
			prefs.put(STRINGS[45], this.extraHost);
			
			prefs.put(STRINGS[46], this.licenseFile);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Returns the same object on every call after the first; it returns null only if the
	 * constructor throws.
	 */
	public static LicenseManager getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new LicenseManager();
			}
			return instance;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * When building the vendor info throws a FlexlmException, an error dialog (message type 0 is
	 * JOptionPane.ERROR_MESSAGE) is shown and the JVM exits with status 1, so callers never
	 * receive null from that path.
	 */
	private static VendorInfo createVendorInfo()
	{
		VendorInfo vendorInfo = null;
		try
		{
			vendorInfo = new VendorInfoImpl();
		}
		catch (FlexlmException e)
		{
			JOptionPane.showMessageDialog(new JFrame(), e
			.getMessage(), STRINGS[64], 0);
			System.exit(1);
		}
		return vendorInfo;
	}
	
	public Boolean checkLicense(String feature, IChangeLog changeLog)
	{
		try
		{
			this.featureName = feature;
			String version = changeLog.currentVersion();
			this.featureVersion = version.substring(0, version.lastIndexOf(""));
			
			System.out.println(STRINGS[36] + this.featureName);
			System.out.println(STRINGS[75] + version);
			System.out.println(STRINGS[49] + this.featureVersion);
			// The I/O server path is taken only when the plugin manager's checkConfig is true and
			// overrideOK is false; every other combination falls through to a FlexLM checkout.
			if (PluginManager.singleton().checkConfig())
			{
				if (!PluginManager.singleton().overrideOK())
				{
					System.out.println(STRINGS[24]);
					this.checkedOut = checkOmegaConfig();
				}
				else
				{
					System.out.println(STRINGS[50]);
					this.checkedOut = checkoutLicense();
				}
			}
			else
			{
				System.out.println(STRINGS[50]);
				this.checkedOut = checkoutLicense();
			}
			// On success the method returns at once, with no dialog shown.
			if (this.checkedOut)
				return Boolean.valueOf(true);
			// The dialog is modal, so setVisible(true) blocks until it is closed; the panel's
			// isLicensed then decides the result.
			LicenseDialogPanel licenseDialogPanel = new LicenseDialogPanel(this);
			JDialog modalDialog = new JDialog(new JFrame(), true);
			modalDialog.add(licenseDialogPanel);
			modalDialog.setTitle(STRINGS[28] + this.featureName);
			modalDialog.pack();
			modalDialog.setLocationRelativeTo(null);
			modalDialog.setVisible(true);
			return licenseDialogPanel.isLicensed();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached only when an exception escaped the steps above.
		return Boolean.valueOf(false);
	}
	
	/**
	 * The four checks run in order (name null, name empty, version null, version empty). Each
	 * throws a plain Exception that the handler below turns into errorMessage, so the method
	 * returns false rather than throwing.
	 */
	public Boolean checkoutLicense()
	{
		try
		{
			if (this.featureName == null)
			{
				throw new Exception(STRINGS[43]);
			}
			if (this.featureName.length() == 0)
			{
				throw new Exception(STRINGS[1]);
			}
			if (this.featureVersion == null)
			{
				throw new Exception(STRINGS[32]);
			}
			if (this.featureVersion.length() == 0)
			{
				throw new Exception(STRINGS[16]);
			}
			FeatureSpecifier
			featureSpecifier = new FeatureSpecifier(this.featureName, this.featureVersion);
			
			// An empty result means no license file exists and no field pair produced text, so the
			// checkout is refused before any FlexLM object is built.
			String licenseString = buildLicenseString();
			System.out.println(STRINGS[6] + licenseString);
			if (licenseString.length() == 0)
			{
				throw new Exception(STRINGS[47]);
			}
			// createVendorInfo can end the process here if the vendor info cannot be built.
			License lic = new License(featureSpecifier, licenseString,
			createVendorInfo(), null);
			
			System.out.println(STRINGS[52] + licenseString);
			
			this.checkedOut = lic.checkout(1);
			
			System.out.println(STRINGS[13]);
			System.out.println(STRINGS[37] + this.featureName + STRINGS[9] + lic.getFeatureSpecifier().getVersion() +
			STRINGS[59] + lic.getLicenseSource().getName());
			this.license = lic;
			return Boolean.valueOf(true);
		}
		catch (FlexlmException fe)
		{
			String msg = fe.getMessage();
			this.errorMessage = (STRINGS[10] + msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String msg = e.getMessage();
			this.errorMessage = (STRINGS[66] + msg);
		}
		return Boolean.valueOf(false);
	}
	
	/**
	 * Registers the new server as the current plugin's config service before asking it to check
	 * the configuration, so the plugin keeps that server whatever the check returns; an exception
	 * yields false.
	 */
	private boolean checkOmegaConfig()
	{
		try
		{
			System.out.println(STRINGS[71]);
			OmegaIoServer server = new OmegaIoServer();
			PluginManager.singleton().currentPlugin().setConfigService(server);
			return server.checkConfig();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}
	
	public String getCustomerName()
	{
		return this.customerName;
	}
	
	/**
	 * Like every setter here, this stores "" in place of null to keep the non-null rule the length
	 * checks rely on.
	 */
	public void setCustomerName(String text)
	{
		if (text == null)
			text = "";
		this.customerName = text;
	}
	
	public String getSiteName()
	{
		return this.siteName;
	}
	
	public void setSiteName(String text)
	{
		if (text == null)
			text = "";
		this.siteName = text;
	}
	
	public String getProjectName()
	{
		return this.projectName;
	}
	
	public void setProjectName(String text)
	{
		if (text == null)
			text = "";
		this.projectName = text;
	}
	
	public String getDepartment()
	{
		return this.department;
	}
	
	public void setDepartment(String text)
	{
		if (text == null)
			text = "";
		this.department = text;
	}
	
	public String getUserId()
	{
		return this.userId;
	}
	
	public void setUserId(String text)
	{
		if (text == null)
			text = "";
		this.userId = text;
	}
	
	public String getServerHost()
	{
		return this.serverHost;
	}
	
	public void setServerHost(String text)
	{
		if (text == null)
			text = "";
		this.serverHost = text;
	}
	
	public String getLicenseFile()
	{
		return this.licenseFile;
	}
	
	public void setLicenseFile(String licenseFile)
	{
		if (licenseFile == null)
			licenseFile = "";
		this.licenseFile = licenseFile;
	}
	
	// The feature named by STRINGS[29] uses the host, domain and extra entries; all others use customer, project and user entries
	public String buildLicenseString()
	{
		String license = "";
		// An empty path counts as no file, so File is never built from an empty string.
		if ((this.licenseFile.length() == 0) || (!new File(this.licenseFile).exists()))
			fileExists = Boolean.valueOf(false);
		else
			fileExists = Boolean.valueOf(true);
		if (fileExists.booleanValue())
		{
			license = license + this.licenseFile;
		}
		if ((license.length() > 0) && (!license.endsWith("")))
		{
			license = license + "";
		}
		// The feature name is matched case-insensitively.
		if (this.featureName.equalsIgnoreCase(STRINGS[29]))
		{
			if ((this.userName.length() == 0) && (this.hostName.length() > 0))
			{
				license = license + String.format(STRINGS[58], new Object[] { this.hostName });
			}
			else if ((this.userName.length() > 0) && (this.hostName.length() > 0))
			{
				license = license + String.format(STRINGS[48], new Object[] { this.userName, this.hostName });
			}
			if ((license.length() > 0) && (!license.endsWith("")))
			{
				license = license + "";
			}
			if ((this.domainName.length() == 0) && (this.domainAddress.length() > 0))
			{
				license = license + String.format(STRINGS[23], new Object[] { this.domainAddress });
			}
			else if ((this.domainName.length() > 0) && (this.domainAddress.length() > 0))
			{
				license = license + String.format(STRINGS[18], new Object[] { this.domainName, this.domainAddress });
			}
			if ((license.length() > 0) && (!license.endsWith("")))
			{
				license = license + "";
			}
			if ((this.extraInfo.length() == 0) && (this.extraHost.length() > 0))
			{
				license = license + String.format(STRINGS[23], new Object[] { this.extraHost });
			}
			else if ((this.extraInfo.length() > 0) && (this.extraHost.length() > 0))
			{
				license = license + String.format(STRINGS[18], new Object[] { this.extraInfo, this.extraHost });
			}
		}
		else
		{
			if ((this.customerName.length() == 0) && (this.siteName.length() > 0))
			{
				license = license + String.format(STRINGS[23], new Object[] { this.siteName });
			}
			else if ((this.customerName.length() > 0) && (this.siteName.length() > 0))
			{
				license = license + String.format(STRINGS[18], new Object[] { this.customerName, this.siteName });
			}
			if ((license.length() > 0) && (!license.endsWith("")))
			{
				license = license + "";
			}
			if ((this.projectName.length() == 0) && (this.department.length() > 0))
			{
				license = license + String.format(STRINGS[23], new Object[] { this.department });
			}
			else if ((this.projectName.length() > 0) && (this.department.length() > 0))
			{
				license = license + String.format(STRINGS[18], new Object[] { this.projectName, this.department });
			}
			if ((license.length() > 0) && (!license.endsWith("")))
			{
				license = license + "";
			}
			if ((this.userId.length() == 0) && (this.serverHost.length() > 0))
			{
				license = license + String.format(STRINGS[23], new Object[] { this.serverHost });
			}
			else if ((this.userId.length() > 0) && (this.serverHost.length() > 0))
			{
				license = license + String.format(STRINGS[18], new Object[] { this.userId, this.serverHost });
			}
		}
		return license;
	}
	
	public void setHostName(String hostName)
	{
		if (hostName == null)
			hostName = "";
		this.hostName = hostName;
	}
	
	public void setUserName(String userName)
	{
		if (userName == null)
			userName = "";
		this.userName = userName;
	}
	
	public void setDomainAddress(String domainAddress)
	{
		if (domainAddress == null)
			domainAddress = "";
		this.domainAddress = domainAddress;
	}
	
	public void setDomainName(String domainName)
	{
		if (domainName == null)
			domainName = "";
		this.domainName = domainName;
	}
	
	public void setExtraHost(String extraHost)
	{
		if (extraHost == null)
			extraHost = "";
		this.extraHost = extraHost;
	}
	
	public void setExtraInfo(String extraInfo)
	{
		if (extraInfo == null)
			extraInfo = "";
		this.extraInfo = extraInfo;
	}
	
	public String getUserName()
	{
		return this.userName;
	}
	
	public String getHostName()
	{
		return this.hostName;
	}
	
	public String getDomainName()
	{
		return this.domainName;
	}
	
	public String getDomainAddress()
	{
		return this.domainAddress;
	}
	
	public String getExtraInfo()
	{
		return this.extraInfo;
	}
	
	public String getExtraHost()
	{
		return this.extraHost;
	}
	
	public License getLicense()
	{
		return this.license;
	}
	
	public boolean isCheckedOut()
	{
		return this.checkedOut;
	}
}
