package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialogue de suppression de portiers.
 */
public final class DoorDeleteDialog extends UserDialogBase{

	/**
	 * Lignes qui désignent un portier par son numéro, supprimées avec lui. Les plannings et leurs
	 * activités sont supprimés à part.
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

	private JList doorList;

	private JButton deleteButton;

	private JButton cancelButton;

	/**
	 * Construction goes through the base class, which runs buildUi and then loadUsers, so the list
	 * exists before it is filled.
	 */
	public DoorDeleteDialog(User user,JFrame frame){

		super(user,"Suppression d'un portier",frame);
		enableHelp("DelBoitierBox");
	}

	protected final void loadUsers(){

		doorList.setCellRenderer(null);

		Access[] boxes;

		try{
			boxes=GateBox.getBoxesForManager(user);
		}catch(Exception e){
			JOptionPane.showMessageDialog(this,"Impossible d'obtenir la liste des portiers\n"+e.getMessage(),"Suppression d'un portier",JOptionPane.ERROR_MESSAGE);
			this.setVisible(false);
			this.dispose();
			return;
		}

		doorList.setListData(boxes);
		doorList.setCellRenderer(ItemCellRenderer.instance);
	}

	protected final void buildUi(){

		// Préparation
		GridBagConstraints constraints=new GridBagConstraints();
		constraints.fill=GridBagConstraints.BOTH;
		constraints.anchor=GridBagConstraints.CENTER;
		constraints.insets=new Insets(30,30,30,30);

		// Liste de portiers
		JScrollPane s=new JScrollPane(doorList=new JList());
		s.setPreferredSize(new Dimension(200,200));

		// Panneau de boutons
		JPanel p=new JPanel(new GridBagLayout());
		p.setOpaque(false);

		constraints.gridx=0;
		constraints.gridy=0;
		p.add(deleteButton=DataBlock.createButton("Supprimer",Color.RED),constraints);
		constraints.gridx=1;
		p.add(cancelButton=DataBlock.createButton("Annuler",Color.GRAY),constraints);

		// Disposition des composants
		constraints.gridx=0;
		constraints.gridy=0;
		constraints.weightx=1;
		constraints.weighty=1;
		this.add(s,constraints);
		constraints.gridy=1;
		constraints.weightx=0;
		constraints.weighty=0;
		this.add(p,constraints);

		// Ecouteurs
		deleteButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Tooltips
		doorList.setToolTipText("Veuillez s\u00e9lectionner le ou les portier(s) \u00e0 supprimer");
	}

	public final void actionPerformed(ActionEvent e){

		if(cancelButton.equals(e.getSource())){
			setVisible(false);
			this.dispose();
			return;
		}

		if(deleteButton.equals(e.getSource())){
			Object[] l=doorList.getSelectedValues();
			if(l.length==0) return;
			int n=JOptionPane.showConfirmDialog(this,"Voulez vous vraiment supprimer le ou les portier(s) s\u00e9lectionn\u00e9(s)\nainsi que tous les droits, plannings et historiques associ\u00e9s ?","Supprimer des portiers",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			if(n!=JOptionPane.YES_OPTION) return;
			for(int i=0;i<l.length;i++){
				try{
					delete((GateBox)l[i]);
				}catch(Exception ex){
					// A failure on one door is reported on its own and does not stop the others.
					AppLogger.instance.severe("Impossible de supprimer le portier !");
					JOptionPane.showMessageDialog(this,"Erreur lors de la suppression de "+l[i]+"\n"+ex.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
				}
			}
			JOptionPane.showMessageDialog(this,"Portier(s) supprim\u00e9(s) !","Suppression de portier(s)",JOptionPane.INFORMATION_MESSAGE);
			setVisible(false);
			this.dispose();
		}
	}

	/**
	 * Supprime un portier, les lignes qui le désignent et son objet en cache. Il quitte d'abord
	 * ses groupes, dont les droits communs sont ainsi recalculés.
	 */
	private static void delete(GateBox box) throws Exception{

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
