package unnamed;

import java.awt.print.PrinterJob;

/**
 * Chauffe l'imprimante par défaut en tâche de fond.
 * 
 */
public final class PrinterWarmUp extends BackgroundTask {
	@Override
	public final Object doInBackground() {
		// Lowest priority, so the warm-up does not compete with the interface.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		
		// Lancement de la tâche de chauffage de l'imprimante.
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(null,job.defaultPage());

		return null;
	}
}
