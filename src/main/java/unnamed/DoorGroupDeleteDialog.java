package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialogue de suppression de groupes de portiers.
 */
public final class DoorGroupDeleteDialog extends UserDialogBase{

	private JList groupList;

	private JButton deleteButton;

	private JButton cancelButton;

	/**
	 * Construction goes through the base class, which runs buildUi and then loadUsers, so the list
	 * exists before it is filled.
	 */
	public DoorGroupDeleteDialog(User user,JFrame frame){

		super(user,"Suppression d'un groupe de portiers",frame);
		enableHelp("DelGroupeBoitierBox");
	}

	protected final void loadUsers(){

		groupList.setCellRenderer(null);

		AbstractGroup[] groups;

		try{
			groups=Group.listForPerson(user);
		}catch(Exception e){
			JOptionPane.showMessageDialog(this,"Impossible de r\u00e9cup\u00e9rer la liste des groupes\n"+e.getMessage(),"Suppression d'un groupe",JOptionPane.ERROR_MESSAGE);
			this.setVisible(false);
			this.dispose();
			return;
		}

		// Only groups of boxes are listed.
		DefaultListModel model=(DefaultListModel)groupList.getModel();
		model.removeAllElements();
		for(int i=0;i<groups.length;i++)
			if(groups[i].typeName.equals(GateBox.class.getName()))
				model.addElement(groups[i]);
		groupList.setCellRenderer(ItemCellRenderer.instance);
	}

	protected final void buildUi(){

		// Préparation
		GridBagConstraints constraints=new GridBagConstraints();
		constraints.fill=GridBagConstraints.BOTH;
		constraints.anchor=GridBagConstraints.CENTER;
		constraints.insets=new Insets(30,30,30,30);

		// Liste de groupes
		JScrollPane s=new JScrollPane(groupList=new JList(new DefaultListModel()));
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
		groupList.setToolTipText("Veuillez s\u00e9lectionner le ou les groupe(s) \u00e0 supprimer");
	}

	public final void actionPerformed(ActionEvent e){

		if(cancelButton.equals(e.getSource())){
			setVisible(false);
			this.dispose();
			return;
		}

		if(deleteButton.equals(e.getSource())){
			Object[] l=groupList.getSelectedValues();
			if(l.length==0) return;
			int n=JOptionPane.showConfirmDialog(this,"Voulez vous vraiment supprimer le ou les groupe(s) s\u00e9lectionn\u00e9(s)\nainsi que tous les droits associ\u00e9s ?","Supprimer des groupes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			if(n!=JOptionPane.YES_OPTION) return;
			for(int i=0;i<l.length;i++){
				try{
					((Group)l[i]).delete();
				}catch(Exception ex){
					// A failure on one group is reported on its own and does not stop the others.
					JOptionPane.showMessageDialog(this,"Erreur lors de la suppression de "+l[i]+"\n"+ex.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
				}
			}
			JOptionPane.showMessageDialog(this,"Groupe(s) supprim\u00e9(s) !","Suppression de groupe(s)",JOptionPane.INFORMATION_MESSAGE);
			setVisible(false);
			this.dispose();
		}
	}
}
