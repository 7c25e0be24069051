package unnamed;

import javax.swing.table.AbstractTableModel;

/**
 * Table over an array of access rights, with a 10-column simple view and a 17-column full view.
 */
final class RightsTableModel extends AbstractTableModel{

	AccessRight[] rights;

	boolean simpleView=true;

	// Noms des colonnes
	private String[] fullColumnNames={"Utilisateur","Portier","Type Code","Debut","Fin","Delai","s0","s1","s2","Usage","Début pério.","Durée pério.","Jour pério","Nb de trimestres","Activité","Jours fermés","Congés"};
	private String[] shortColumnNames={"Utilisateur","Portier","Type Code","Début pério.","Durée pério.","Jour pério","Nb de trimestres","Activité","Jours fermés","Congés"};

	public RightsTableModel(AccessRight[] l){

		// Données
		rights=l;
	}

	public final int getColumnCount(){

		// These counts must match the lengths of shortColumnNames and fullColumnNames.
		if(simpleView) return 10; else return 17;
	}

	public final int getRowCount(){

		// A null array shows as an empty table.
		if(rights!=null) return rights.length;
		else return 0;
	}

	public final String getColumnName(int index){

		if(simpleView) return shortColumnNames[index];
		else return fullColumnNames[index];
	}

	public final Object getValueAt(int row,int col){

		// Maps each simple-view column to a full-view column, so simple column 3 ("Début pério.")
		// reads full column 10. The entries must follow the order of shortColumnNames.
		final int[] simple={0,1,2,10,11,12,13,14,15,16};

		// En vue simplifiée, chaque colonne renvoie vers une colonne de la vue complète
		int col2=simpleView?simple[col]:col;

		switch(col2){

			case 0: // Utilisateur
				// A right holds either a user or a user group, and the group is shown when no user
				// is set; the gate box column works the same way.
				if(rights[row].user==null) return rights[row].userGroup;
				else return rights[row].user;

			case 1: // Portier
				if(rights[row].gateBox==null) return rights[row].gateBoxGroup;
				else return rights[row].gateBox;

			case 2: // Type Code
				return rights[row].typeCode;

			case 3: // Début droit
				return rights[row].startDate;

			case 4: // Fin du droit
				return rights[row].endDate;

			case 5: // Délai
				// -1 means no limit; the delay is stored in hours, so 72 shows as "3 jour(s)".
				if(rights[row].delayDays==-1) return "Infini";
				else return rights[row].delayDays/24+" jour(s)";

			case 6: // Active en mode s0
				// 1 is active and 0 inactive; any other value shows as "Au choix".
				if(rights[row].s0Active==1) return "Active";
				else if(rights[row].s0Active==0) return "Inactive";
				else return "Au choix";

			case 7: // Active en mode s1
				if(rights[row].s1Active==1) return "Active";
				else if(rights[row].s1Active==0) return "Inactive";
				else return "Au choix";

			case 8: // Active en mode s2
				if(rights[row].s2Active==1) return "Active";
				else if(rights[row].s2Active==0) return "Inactive";
				else return "Au choix";

			case 9: // Unique ou multiple
				if(rights[row].multiple) return "Multiple";
				else return "Unique";

			case 10: // Début restriction
				// Only periodic codes fill this cell, so a start hour of 8 shows as "8h00"; other
				// rights leave it blank.
				if(rights[row].typeCode.isPeriodic()) return rights[row].periodStartHour+"h00";
				else return null;

			case 11: // Période restriction
				if(rights[row].typeCode.isPeriodic()) return rights[row].periodDurationHours+"h";
				else return null;

			case 12: // Nom restriction
				if(rights[row].typeCode.number==63){
					// Droits de restriction périodiques
					String[] names={"Du lun. au sam.","sam. et dim.","du lun. au ven.","tous les jours"};
					// periodDayIndex must be 0 to 3; unlike the weekly case below, no exception is
					// caught here.
					return names[rights[row].periodDayIndex];

				}else if(rights[row].typeCode.number==64){
					// Droits de restriction hebdomadaires, on retourne le jour de début
					String[] names={"lundi","mardi","mercredi","jeudi","vendredi","samedi","dimanche"};
					try{
						// 0 is Monday and 6 is Sunday; any other value gives an empty cell.
						return names[rights[row].weekStartDay];

					}catch(Exception e){
						// Impossible d'afficher, ce qui n'est pas dramatique
						return "";
					}
				}else return null;

			case 13: // Nb de trimestres
				if(rights[row].typeCode.number==63){
					// Droits de restriction périodiques
					// On retourne le nb de trimestres
					return rights[row].trimesterCount+1+"";
				}else return null;

			case 14: // Activité sportive concernée
				if(rights[row].typeCode.number==67){
					try{
						// The activity name is read again on every call for this cell; on failure,
						// the error message is shown in the cell.
						return new SqlActivity(rights[row].activityId).activityName;
					}catch(Exception e){
						AppLogger.instance.severe("Impossible de récupérer le nom de l'activité !");
						return e.getMessage();
					}

				}else return null;

			case 15: // Peut se servir les jours de fermeture ?
				if(rights[row].typeCode.number==67){
					try{
						if(rights[row].closedDaysAllowed) return "autorisé";
						else return "interdit";

					}catch(Exception e){
						return null;
					}
				}else return null;

			case 16: // Peut se servir pendant les congés ?
				if(rights[row].typeCode.number==67){
					try{
						if(rights[row].holidaysAllowed) return "autorisé";
						else return "interdit";

					}catch(Exception e){
						return null;
					}
				}else return null;
		}

		return null;
	}
}
