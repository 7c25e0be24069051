package unnamed;

import java.sql.PreparedStatement;
import java.util.Enumeration;

import javax.swing.JFrame;

/**
 * Dialogue de suppression de portiers.
 */
public final class DoorDeleteDialog extends ListDeleteDialog{

	/**
	 * Lignes qui désignent un portier par son numéro, directement ou par son planning, supprimées
	 * avec lui.
	 */
	private static final String[] ROWS={
		"DELETE FROM GERE_BOITIER WHERE NO_BOITIER = ?",
		"DELETE FROM DROIT WHERE NO_BOITIER = ?",
		"DELETE FROM CONTENIR_GBT WHERE NO_BOITIER = ?",
		"DELETE FROM HISTORIQUE WHERE NO_BOITIER = ?",
		"DELETE FROM JOURNAL WHERE NO_BOITIER = ?",
		"DELETE FROM CRENEAU WHERE ACTIVITE IN (SELECT NO_ACTIVITE FROM ACTIVITE WHERE PLANNING IN (SELECT NO_PLANNING FROM PLANNING WHERE BOITIER = ?))",
		"DELETE FROM ACTIVITE WHERE PLANNING IN (SELECT NO_PLANNING FROM PLANNING WHERE BOITIER = ?)",
		"DELETE FROM PLANNING WHERE BOITIER = ?",
		"UPDATE BOITIER SET CLONE_SRC = NULL WHERE CLONE_SRC = ?"
	};

	public DoorDeleteDialog(User user,JFrame frame){

		super(user,"Suppression d'un portier",frame,"DelBoitierBox",
				"Veuillez s\u00e9lectionner le ou les portier(s) \u00e0 supprimer",
				new String[]{"Voulez vous vraiment supprimer le ou les portier(s) s\u00e9lectionn\u00e9(s)\nainsi que tous les droits, plannings et historiques associ\u00e9s ?","Supprimer des portiers","Portier(s) supprim\u00e9(s) !","Suppression de portier(s)"});
	}

	protected final Object[] items() throws Exception{

		return GateBox.getBoxesForManager(user);
	}

	/**
	 * Supprime un portier, les lignes qui le désignent et son objet en cache. Il quitte d'abord
	 * ses groupes, dont les droits communs sont ainsi recalculés.
	 */
	protected final void delete(Object item) throws Exception{

		GateBox box=(GateBox)item;

		AbstractGroup[] groups=Group.listForElement(box);
		for(int i=0;i<groups.length;i++) groups[i].removeElement(box);
		for(int i=0;i<ROWS.length;i++){
			PreparedStatement ps=DatabaseManager.getConnection().prepareStatement(ROWS[i]);
			ps.setInt(1,box.boxNumber);
			ps.executeUpdate();
		}
		box.delete();
		// Its clones, already reset in the base, no longer point at it in the cache either.
		for(Enumeration en=GateBox.cache.elements();en.hasMoreElements();){
			GateBox other=(GateBox)en.nextElement();
			if(box.equals(other.cloneSource)) other.cloneSource=null;
		}
		GateBox.cache.remove(box);
	}
}
