/*
 * At class load, finds the Windows program registered for .pdb files with two reg queries and
 * caches its path; quickInstall launches that program on the given files, and isAvailable reports
 * whether a path was found.
 */
package unnamed;

public final class ShellLauncher
{
	private static String executablePath = null;
	static
	{
		executablePath = detectPdbViewer ();
	}

	private static String detectPdbViewer ()
	{
		try
		{
			// The default value of the .pdb key names a file type, and that type's open command
			// holds the program path.
			String ouput = runCommandOutput ("reg query HKEY_CLASSES_ROOT\\.pdb /ve");
			String extensionName = ouput.substring (ouput.indexOf ("REG_SZ") + 6);
			extensionName = extensionName.substring (0, extensionName.indexOf ("\r\n")).trim ();
			ouput = runCommandOutput ("reg query HKEY_CLASSES_ROOT\\" + extensionName + "\\shell\\open\\command /ve");
			String exePath = ouput.substring (ouput.indexOf ("REG_SZ") + 6);
			java.util.regex.Matcher exeMatcher = java.util.regex.Pattern.compile ("\\.exe", java.util.regex.Pattern.CASE_INSENSITIVE).matcher (exePath);
			if (!exeMatcher.find ())
				return null;
			// Cuts the command at the first .exe and strips quotes, so anything after the
			// executable is dropped.
			exePath = exePath.substring (0, exeMatcher.end ()).replace ('"', ' ').trim ();
			return exePath;
		}
		catch (Exception ee)
		{
			return null;
		}
	}

	private static String runCommandOutput (String command) throws java.io.IOException
	{
		java.lang.Process p = Runtime.getRuntime ().exec (command);
		String ouput = "";
		// Drains stderr on another thread so the child cannot stall on a full pipe while stdout is
		// being read here.
		new StreamDrainer (p).start ();
		java.io.BufferedReader reader = new java.io.BufferedReader (new java.io.InputStreamReader (p.getInputStream ()));
		{
			String line = null;
			while ((line = reader.readLine ()) != null)
				ouput += line + "\r\n";
			reader.close ();
			p.destroy ();
		}
		return ouput;
	}

	public final static void quickInstall (String[] args) throws java.io.IOException
	{
		// Tries the arguments joined to the working directory first, then the arguments exactly as
		// given.
		String commande1 = '"' + executablePath + '"';
		String commande2 = '"' + executablePath + '"';
		String cwd = System.getProperty ("user.dir");
		for (int i = 0; i < args.length; i++)
		{
			commande1 += " \"" + cwd + '\\' + args[i] + '"';
			commande2 += " \"" + args[i] + '"';
		}

		try
		{
			Process pr1 = Runtime.getRuntime ().exec (commande1);
			pr1.waitFor ();
			// Exit code 0 returns at once; a nonzero code or an exception falls through, and if
			// both commands fail an IOException is thrown.
			if (pr1.exitValue () == 0)
				return;
		}
		catch (Exception ex)
		{
			System.err.println ("Commande 1 à échoué [" + commande1 + "]");
		}

		try
		{
			Process pr2 = Runtime.getRuntime ().exec (commande2);
			pr2.waitFor ();
			if (pr2.exitValue () == 0)
				return;
		}
		catch (Exception ex)
		{
			System.err.println ("Commande 2 à échoué [" + commande2 + "]");
		}

		throw new java.io.IOException ("QuickInstall a échoué !");
	}

	public static boolean isAvailable ()
	{
		return executablePath != null;
	}
}
