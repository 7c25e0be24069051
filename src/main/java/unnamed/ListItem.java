package unnamed;

/**
 * Code délivré (table HISTORIQUE), tel que l'historique le liste.
 */
public abstract class ListItem implements AlertSource {
	public int id;
	public GateBox box;
	public User owner;
	public User manager;
	public CodeType codeType;
	/** Le code, en clair. */
	public String value;
	/** Date de délivrance. */
	public DateTime date;
	public boolean unique;
	/** Sorties S0, S1 et S2 (bits 1, 2 et 4 de COMMANDE). */
	public boolean s0Enabled, s1Enabled, s2Enabled;
	public DateTime startTime, endTime;
	/** Délai d'alerte en jours, -1 : pas d'alerte. */
	public int alertDelay = -1;
	public int userIndex;
	public int dayScheduleIndex;
	public int periodEndIndex;
	public int activityId = -1;
	public boolean holidaysAllowed, leavesAllowed;
	public int periodStartHour, periodDuration, periodDayHour;

	public abstract void delete() throws DatabaseException;

	public abstract void update() throws DatabaseException;

	public String getLabel() {
		return "<HTML>Code " + value + " de " + owner + " sur " + box + " (" + codeType + ") : fin le "
				+ (endTime == null ? "-" : endTime.toDisplayString());
	}
}
