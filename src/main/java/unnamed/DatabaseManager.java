package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * Classe gérant l'interface avec la base de données.
 */
public final class DatabaseManager {
	private static Connection connection = null;
	private static String server_address;
	
	public static boolean remote = false;
	
	/**
	 * Initialise le driver de la base de données.
	 */
	static {
		try {
			Class.forName("org.hsqldb.jdbcDriver");
			if((server_address=getServerSetting()).equals("-1"))
				remote=true;
			else
				remote=((server_address.indexOf("hsql://")!=-1)?true:false);
		} catch(Exception ex) {
			AppLogger.instance.severe("Impossible de charger le driver de la base de données !!!");
		}
	}
	
	/**
	 * Construit et renvoi la connection à la base de données.
	 * Si celle-ci n'est pas encore créée, elle la créé.
	 * @return La connection à la base de données
	 * @throws SQLException Si on n'arrive pas à se connecter à la base de données
	 */
	public static final synchronized Connection getConnection()	throws SQLException {
		// Keeps asking until an open connection exists. A failure resets the stored setting to
		// "-1", so the next pass shows the location prompt again.
		while(connection == null || connection.isClosed()) {
			try {
				String setting;
				if(!((((setting=getServerSetting()).indexOf("hsql://")!=-1)?true:((setting.equals("file:"+System.getProperty("user.dir")+System.getProperty("file.separator")+"sesame")?true:false))))) {
					int answ = JOptionPane.showConfirmDialog(
						null,
						"<HTML>La base de donnée se trouve-t-elle<P>sur un serveur distant ?",
						"Configuration de la base de données",
						JOptionPane.YES_NO_CANCEL_OPTION);
					if(answ == JOptionPane.YES_OPTION)
						server_address = "hsql://"+JOptionPane.showInputDialog(null,"<HTML>Veuillez entrer l'adresse IP de la machine<P>hébergeant la base de données");
					else if(answ == JOptionPane.CANCEL_OPTION) {
						// Cancelling the prompt ends the whole application.
						System.exit(0);
					}
					else
						server_address = "file:" + System.getProperty("user.dir")+System.getProperty("file.separator")+"sesame";
					setServerSetting(server_address);
				}
				// The remote flag must follow the address actually used. Prompting can change it
				// after class load.
				remote=server_address.indexOf("hsql://")!=-1;
				// Si la base de données n'existe pas, on la créé
				if(!databaseExists()) {
					SplashDialog splash = new SplashDialog("<HTML><CENTER><H1>Initialisation de la base de donnée...<P>Veuillez patienter...");
					// The creation script runs before the admin account is written, because that
					// account is read back as user 1.
					runScript("/crebashsqldb.sql");
					try {
						// On ajoute le compte administrateur principal
						User admin_master = User.getUser(1);
						admin_master.login = "admin";
						admin_master.password = "admin";
						admin_master.save();
					}
					catch(Exception ex) {
						splash.setVisible(false);splash.dispose();
						AppLogger.instance.severe("Erreur lors de l'ajout du gestionnaire principal à la base de données !");
						throw (new SQLException(ex.getMessage()));
					}
					splash.setVisible(false);splash.dispose();
				}
				// Every new connection is defragmented and then upgraded, so the schema is current
				// before any caller gets it.
				connection = DriverManager.getConnection("jdbc:hsqldb:"+server_address,"sa","");
				Statement stmt = connection.createStatement();
				// On défragmente la base de données
				stmt.executeQuery("CHECKPOINT DEFRAG;");
				stmt.close();
				// On met à jour la base de donnée si besoin
				upgradeDatabase();
			} catch(Exception ex) {
				AppLogger.instance.severe("Connection à la base de données impossible !");
				JOptionPane.showMessageDialog(null, "Serveur de base de données introuvable !", "Configuration de la base de données", JOptionPane.ERROR_MESSAGE);
				if(connection != null)
					try { connection.close(); } catch(SQLException e) {}
				connection = null;
				setServerSetting("-1");
			}
		}
		return connection;
	}
	
	/**
	 * Termine proprement la gestion de la base de données et ferme la connexion.
	 * @throws SQLException Si la tentative de terminaison se solde par un échec
	 */
	public static final void shutdown() throws SQLException {
		Statement st;
		if(connection != null && !connection.isClosed()) {
			st = connection.createStatement();
			st.executeQuery("COMMIT;");
			st.executeQuery("SHUTDOWN COMPACT;");
			connection.close();
			connection = null;
			System.gc();
		}
	}
	
	@Override
	public final void finalize() {
		// Only an embedded database is shut down here. A remote server is left running for other
		// clients.
		if(!remote) {
			try {
				shutdown();
			} catch(Exception e) {
			}
		}
	}

	private static final String getServerSetting() {
		return Preferences.userRoot().node("velmedex/"+AppConfig.maxRetries+'/'+AppConfig.pageLimit).get("server", "-1");
	}
	
	private static final void setServerSetting(String address) {
		// The node path contains both config values, so changing either one reads and writes a
		// different stored setting.
		Preferences.userRoot().node("velmedex/"+AppConfig.maxRetries+'/'+AppConfig.pageLimit).put("server", address);
	}
	
	/**
	 * Renseigne si oui ou non la base de données existe déjà.
	 * La vérification s'effectue en interrogeant la validité d'une requète SQL.
	 * @return vrai si la base de données existe, faux sinon
	 */
	private static final boolean databaseExists() {
		Connection 	cx = null;
		Statement 	st;
		
		try
		{
			try {
				cx = DriverManager.getConnection("jdbc:hsqldb:"+server_address, "sa", "");
			} catch(Exception e) {
				e.printStackTrace();
				AppLogger.instance.severe("Impossible d'accéder à la base de données (vérouillée ?) !");
				JOptionPane.showMessageDialog(null,"Impossible d'acceder à la base de données !\nVérifiez qu'elle n'est pas déjà ouverte.","Ouverture de la base de données",JOptionPane.ERROR_MESSAGE);
				// Failing to open the database here ends the application rather than reporting
				// that the database is missing. A remote address is forgotten, as getConnection
				// does on a failure, so the next start asks for it again.
				if(remote) setServerSetting("-1");
				System.exit(-1);
			}
			st = cx.createStatement();
			// The database counts as existing only if TYPECODE can be queried. Any other failure
			// is treated as absent.
			st.executeQuery("SELECT COUNT(*) FROM TYPECODE;");
			cx.close();
			return (true);
		}
		catch (Exception ex)
		{
			AppLogger.instance.warning("base de données inexistante !");
			if(cx != null)
				try { cx.close(); } catch(SQLException e) {}
			return (false);
		}
	}

	private static final synchronized void runScript(String path)	throws IOException, SQLException {
		Connection		cx = DriverManager.getConnection("jdbc:hsqldb:"+server_address, "sa", "");
		Statement		st = null;
		BufferedReader	reader = null;
		boolean        eof = false;  // Boolean pour savoir si c'est la fin du fichier
		try {
		st = cx.createStatement();
		reader = new BufferedReader(new InputStreamReader(DatabaseManager.class.getResourceAsStream(path)));

		while (!eof)
		{
			// On construit la requète
			String cms=""; // chaine contenant l'instruction SQL
			while(!cms.endsWith(";") && !eof) {
				String line; // chaine contenant la prochaine ligne de la requète
				eof = ((line=reader.readLine()) == null);
				if(!eof && !line.startsWith("/*") && !line.startsWith("//"))
					cms += " " + line;
			}
			try {
				st.executeUpdate(cms);
			} catch (SQLException e) {
				e.printStackTrace();
				AppLogger.instance.warning("Erreur lors de l'execution du script de création/MAJ de la base de données !");
			}
		}
		st.executeQuery("COMMIT;");
		st.close();
		} finally {
			try {
				if(reader != null)
					reader.close();
			} finally {
				cx.close();
			}
		}
	}
	
	/**
	 * Renseigne la version de structure de la base de données courante.
	 * @return La version de la structure de la base données
	 * @throws SQLException Si on n'arrive pas à créer la requète
	 */
	private static final synchronized int getStructureVersion() throws SQLException {
		Statement st;
		st=connection.createStatement();
		try {
			ResultSet rs=st.executeQuery("SELECT MAX(VALUE_I) FROM PARAMETRES WHERE LIBELLE = 'STRUCT_VERSION';");
			rs.next();
			int ver=rs.getInt(1);
			// A missing or NULL STRUCT_VERSION falls back to a guess. A CERTIFICATS table means
			// version 1, otherwise version 0.
			if(rs.wasNull())
				throw (new Exception());
			return (ver);
		} catch (Exception e) {
			try {
				st.executeQuery("SELECT * FROM CERTIFICATS;");
			} catch (Exception e1) {
				return (0);
			}
			return (1);
		}
	}
	
	/**
	 * Met à jour la structure de la base de données courante vers la version la plus récente.
	 */
	private static final synchronized void upgradeDatabase() {
		SplashDialog splash = null;
		try {
			int stver = getStructureVersion();
			AppLogger.instance.info("Version de la structure de la base de données : "+stver);
			// 21 is the current structure version. No splash is shown when nothing needs
			// upgrading.
			if(stver==21) {
				return;
			}
			splash = new SplashDialog("<HTML><CENTER><H1>Mise à jour de la base de donnée...<P>Veuillez patienter...");
			splash.setVisible(true);
			while(stver < 21) {
				// Scripts run one step at a time. For example, version 19 runs /19To20.sql and
				// then /20To21.sql.
				runScript("/"+stver+"To"+(stver+1)+".sql");
				stver++;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			AppLogger.instance.severe("Erreur lors de la mise à jour de la base de données !");
			JOptionPane.showMessageDialog(null, "Impossible de mettre à jour la base de données !", "Mise à jour de la base de données", JOptionPane.ERROR_MESSAGE);
		} finally {
			if (splash != null)
				{splash.setVisible(false);splash.dispose();}
		}
	}
}
