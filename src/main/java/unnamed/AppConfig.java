package unnamed;

/**
 * Variables globales de PersoCode.
 *
 */
public final class AppConfig {
	public static boolean	debugConsole = true;	       // Affichage de la console ?
	public static boolean	verbose = true;
	public static int		maxRetries = 8;
	public static int		pageLimit = 10;
	public static String	version = "3.5.2";	       // Numéro de version du logiciel.
	public static String	buildDate = "18 octobre 2011";   // Date de la version.
	public static int       pageSize = 40;
	/**
	 * Equals the 1000 hard-coded in LicenceParameter.readStoredValue; changing one does not change
	 * the other.
	 */
	public static int		valueLimit = 1000;
	public static int       lineLimit = 40;
}
