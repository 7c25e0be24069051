/*
 * Provides one shared logger, created when the class loads, that always writes to a file and also
 * to the console when AppConfig.debugConsole is set. Setup errors are swallowed, so logging may
 * end up partly or fully without handlers. flushAndClose and finalize flush and close the handler
 * kept in the field.
 */
package unnamed;

import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Gestionnaire des logs.
 * 
 */
public final class AppLogger extends Logger {
	public static AppLogger instance = new AppLogger();
	
	private Handler handler;

	private AppLogger()
	{
		super("velmedex.persoCode.cdrom.SesameLogger",null);

		try {
			/*
			 * Console.
			 */
			if(AppConfig.debugConsole) {
				this.addHandler(handler = new ConsoleHandler());
				handler.setFormatter(new SimpleFormatter());
			}

			/*
			 * Fichier.
			 */
			this.addHandler(handler = new FileHandler("persocode.log",1000000,10,true));
			handler.setFormatter(new SimpleFormatter());
		} catch(Exception e) {
		}

		this.setLevel(Level.ALL);
	}

	/**
	 * Ferme le flux du journal des traces.
	 */
	public final void flushAndClose()
	{
		try {
			this.handler.flush();
			this.handler.close();
		} catch(Exception e) {
		}
	}

	/**
	 * Destructeur.
	 */
	@Override
	public final void finalize()
	{
		try {
			this.handler.flush();
			this.handler.close();
		} catch(Exception e) {
		}
	}
}
