package unnamed;

import javax.swing.JFrame;

/**
 * Dialogue de suppression de groupes de portiers : le groupe, ses appartenances et ses droits
 * sont supprimés, ses portiers restent.
 */
public final class DoorGroupDeleteDialog extends ListDeleteDialog{

	public DoorGroupDeleteDialog(User user,JFrame frame){

		super(user,"Suppression d'un groupe de portiers",frame,"DelGroupeBoitierBox",
				"Veuillez s\u00e9lectionner le ou les groupe(s) \u00e0 supprimer",
				new String[]{"Voulez vous vraiment supprimer le ou les groupe(s) s\u00e9lectionn\u00e9(s)\nainsi que tous les droits associ\u00e9s ?","Supprimer des groupes","Groupe(s) supprim\u00e9(s) !","Suppression de groupe(s)"});
	}

	protected final Object[] items() throws Exception{

		return ownGroups(GateBox.class.getName());
	}

	protected final void delete(Object item) throws Exception{

		((Group)item).delete();
	}
}
