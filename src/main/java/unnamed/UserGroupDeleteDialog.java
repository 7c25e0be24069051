package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialogue de suppression de groupes d'utilisateurs.
 */
public final class UserGroupDeleteDialog extends UserDialogBase{

	private JList groupList;

	private JButton deleteButton;

	private JButton cancelButton;

	/**
	 * Construction goes through the base class, which runs buildUi and then loadUsers, so the list
	 * exists before it is filled.
	 */
	public UserGroupDeleteDialog(User user,JFrame frame){

		super(user,"Suppression d'un groupe d'utilisateurs",frame);
		enableHelp("DelGroupeUserBox");
	}

	protected final void loadUsers(){

		// The renderer is detached while the list data is replaced and attached again once the
		// groups are in place.
		groupList.setCellRenderer(null);

		Vector groups=new Vector();

		try{
			// Only the user groups created by the current user; box groups are left out.
			AbstractGroup[] l=Group.listForPerson(user);
			for(int i=0;i<l.length;i++)
				if(l[i].typeName.equals(User.class.getName()))
					groups.add(l[i]);
		}catch(Exception e){
			// loadUsers runs inside the base constructor, so on failure the dialog hides and
			// disposes itself before it was ever shown.
			JOptionPane.showMessageDialog(this,"Erreur lors de la suppression:\n"+e.getMessage(),"Suppression de groupe",JOptionPane.ERROR_MESSAGE);
			this.setVisible(false);
			this.dispose();
			return;
		}

		groupList.removeAll();
		groupList.setListData(groups);
		groupList.setCellRenderer(ItemCellRenderer.instance);
	}

	protected final void buildUi(){

		// Préparation
		GridBagConstraints constraints=new GridBagConstraints();
		constraints.fill=GridBagConstraints.BOTH;
		constraints.anchor=GridBagConstraints.CENTER;
		constraints.insets=new Insets(30,30,30,30);

		// Liste d'utilisateurs
		JScrollPane s=new JScrollPane(groupList=new JList());
		s.setPreferredSize(new Dimension(200,200));

		// Panneau de boutons
		JPanel p=new JPanel(new GridBagLayout());
		p.setOpaque(false);

		constraints.gridx=0;
		constraints.gridy=0;
		constraints.gridwidth=1;
		constraints.gridheight=1;
		p.add(deleteButton=DataBlock.createButton("Supprimer",Color.RED),constraints);
		constraints.gridx=1;
		constraints.gridy=0;
		constraints.gridwidth=1;
		constraints.gridheight=1;
		p.add(cancelButton=DataBlock.createButton("Annuler",Color.GRAY),constraints);

		// Disposition des composants
		constraints.gridx=0;
		constraints.gridy=0;
		constraints.gridwidth=1;
		constraints.gridheight=1;
		constraints.weightx=1;
		constraints.weighty=1;
		this.add(s,constraints);
		constraints.gridx=0;
		constraints.gridy=1;
		constraints.gridwidth=1;
		constraints.gridheight=1;
		constraints.weightx=0;
		constraints.weighty=0;
		this.add(p,constraints);

		// Ecouteurs
		deleteButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Tooltips
		groupList.setToolTipText("Veuillez s\u00e9l\u00e9ctionner le ou les groupe(s) \u00e0 supprimer");
	}

	public final void actionPerformed(ActionEvent e){

		if(cancelButton.equals(e.getSource())){
			setVisible(false);
			this.dispose();
			return;
		}

		if(deleteButton.equals(e.getSource())){
			int n=JOptionPane.showConfirmDialog(null,"Voulez vous vraiment supprimer le ou les groupe(s) sélectionné(s)\nainsi que tous les droits associés ?","Supprimer des groupes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			// Any answer other than Yes leaves the selection untouched and the dialog open.
			if(n!=JOptionPane.YES_OPTION) return;
			// The members stay; only the group, its memberships and its rights go.
			Object[] l=groupList.getSelectedValues();
			for(int i=0;i<l.length;i++){
				try{
					((Group)l[i]).delete();
				}catch(Exception ex){
					// A failure on one entry is reported on its own and does not stop the
					// remaining deletions.
					JOptionPane.showMessageDialog(this,"Erreur lors de la suppression de "+l[i]+"\n"+ex.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
				}
			}
			JOptionPane.showMessageDialog(this,"Groupe(s) supprimé(s) !","Suppression de groupe(s)",JOptionPane.INFORMATION_MESSAGE);
			setVisible(false);
			this.dispose();
			return;
		}
	}
}
