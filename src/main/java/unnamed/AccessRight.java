package unnamed;

/**
 * Droit d'accès (table DROIT) d'un utilisateur ou d'un groupe d'utilisateurs sur un portier ou
 * un groupe de portiers, pour un type de code.
 */
public abstract class AccessRight implements AlertSource {
	public int id = -1;
	public User user;
	public Group userGroup;
	public Access gateBox;
	public Group gateBoxGroup;
	public CodeType typeCode;
	public DateTime startDate;
	/** null : sans fin. */
	public DateTime endDate;
	/** Délai d'anticipation en heures, -1 : sans limite. */
	public int delayDays = -1;
	/** Sorties : 1 active, 0 inactive, 2 au choix. */
	public int s0Active, s1Active, s2Active;
	public int saux0Active, saux1Active, saux2Active;
	public boolean multiple = true;
	public int periodStartHour;
	public int periodDurationHours;
	/** Jours de validité des codes journaliers : lundi-samedi, week-end, lundi-vendredi, tous. */
	public int periodDayIndex;
	/** Fin de validité des codes journaliers : 31 mars, 30 juin, 30 septembre, 31 décembre. */
	public int trimesterCount;
	/** Jour de début des codes hebdomadaires, 0 : lundi. */
	public int weekStartDay;
	/** -1 : aucune activité. */
	public int activityId = -1;
	/** Valide les jours fermés (JR_FERMES_ALLOWED). */
	public boolean closedDaysAllowed;
	/** Valide pendant les congés (CONGES_ALLOWED). */
	public boolean holidaysAllowed;

	public abstract void update() throws RightException;

	public abstract void delete() throws RightException;

	public String getLabel() {
		return "<HTML>Droit de " + (user != null ? user : userGroup) + " sur "
				+ (gateBox != null ? gateBox : gateBoxGroup) + " (" + typeCode + ") : fin le "
				+ (endDate == null ? "-" : endDate.toDisplayString());
	}
}
