package unnamed;

/**
 * Tâche exécutée sur son propre fil, dont le résultat est lu ensuite.
 */
public abstract class BackgroundTask {
	private volatile Object result;
	protected volatile boolean cancelled = false;

	public BackgroundTask() {
	}

	/**
	 * Travail de la tâche, exécuté sur le fil de fond.
	 */
	public abstract Object doInBackground();

	/**
	 * Lance la tâche sur un nouveau fil.
	 */
	public void start() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				result = doInBackground();
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Résultat de la tâche, null tant qu'elle n'est pas terminée.
	 */
	public Object get() {
		return result;
	}

	/**
	 * Demande l'arrêt de la tâche ; le passage en cours se termine d'abord.
	 */
	public void cancel() {
		cancelled = true;
	}
}
