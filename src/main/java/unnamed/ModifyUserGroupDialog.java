/*
 * Lets the connected user pick one of their user groups, rename it, and move users between a "does
 * not contain" list and a "contains" list before saving. buildUi builds the widgets and makes this
 * dialog their listener, and it must run before loadUsers, which uses the combo and the modify
 * button. loadUsers fills the combo with user-type groups. Each selection rebuilds the lists from
 * the group's elements and from User.listUsers. The list models hold all pending changes until
 * Modify rewrites the group and calls update().
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The handlers rely on DefaultListModel list models and Group combo items, both set up by buildUi
 * and loadUsers.
 */
public final class ModifyUserGroupDialog extends UserDialogBase
{
	/**
	 * Button to validate user inputs and save modifications
	 */
	private JButton modifyButton;
	/**
	 * Button that cancels changes and close the dialog
	 */
	private JButton cancelButton;
	/**
	 * Button to remove a user from a group
	 */
	private JButton removeArrowButton;
	/**
	 * Button to add a user to a group
	 */
	private JButton addArrowButton;
	/**
	 * Combo containing groups to modify
	 */
	private JComboBox groupCombo;
	/**
	 * List containing users currently in the group
	 */
	private JList includedList;
	/**
	 * List containing users currently not in the group
	 */
	private JList excludedList;
	
	/**
	 * Reference to the group name
	 */
	private JTextField nameField;
	
	/**
	 * Constructor for this class
	 * @param userValue User connected on the application
	 * @param frame Parent frame for the dialog
	 */
	public ModifyUserGroupDialog(User userValue,JFrame frame)
	{
		super(userValue,"Modification d'un groupe d'utilisateurs",frame); 
		enableHelp("ModGroupeUserBox");
	}
	
	/* (non-Javadoc)
	 * @see unnamed.UserDialogBase#loadUsers()
	 */
	@Override
	protected final void loadUsers()
	{
		// The renderer is removed during filling and reattached after the try/catch, so a load
		// failure still restores it.
		this.groupCombo.setRenderer(null);
		try
		{
			// Modify is enabled only once a group of user type is added. With no such group,
			// saving is impossible.
			this.modifyButton.setEnabled(false);
			AbstractGroup[] groups=Group.listForPerson(this.user);
			for(int i=0;i<groups.length;i++)
			{
				// Groups whose typeName is not User's class name are skipped.
				if(groups[i].typeName.equals(User.class.getName()))
				{
					// The first addItem on the empty combo selects that group and fires the
					// combo's action event, so the lists fill at once.
					this.groupCombo.addItem(groups[i]);
					this.modifyButton.setEnabled(true);
				}
			}
		}
		catch(Exception e)
		{
			AppLogger.instance.severe("Impossible de récupérer la liste des groupes !");
			JOptionPane.showMessageDialog
			(this,"Impossible de récupérer la liste des groupes !","Modification d'un groupe",JOptionPane.ERROR_MESSAGE);
		}
		this.groupCombo.setRenderer(ItemCellRenderer.instance);
	}

	/* (non-Javadoc)
	 * @see unnamed.UserDialogBase#buildUi()
	 */
	@Override
	protected final void buildUi()
	{
		// Each add resets position and size on the shared constraints. Fill BOTH and 5-pixel
		// insets apply to every cell.
		GridBagConstraints c=new GridBagConstraints();
		c.fill=GridBagConstraints.BOTH;
		c.insets=new Insets(5,5,5,5);
		
		JPanel top=new JPanel(new GridBagLayout());
		top.setOpaque(false);
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		top.add(new JLabel("Groupe à modifier:"),c);
		c.gridx=1;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		top.add(this.groupCombo=new JComboBox(),c);
		
		JPanel nameTop=new JPanel(new GridBagLayout());
		nameTop.setOpaque(false);
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		nameTop.add(new JLabel("Nom: "),c);
		c.gridx=1;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		nameTop.add(this.nameField=new JTextField(15),c);
		
		
		//contient
		JPanel includedPanel=new JPanel(new GridBagLayout());
		includedPanel.setOpaque(false);
		includedPanel.setBorder(BorderFactory.createTitledBorder("Contient"));
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		JScrollPane incP=new JScrollPane(this.includedList=new JList(new DefaultListModel()));
		incP.setPreferredSize(new Dimension(200,150));
		includedPanel.add(incP,c);
		
		//ne contient pas
		JPanel excludedPanel=new JPanel(new GridBagLayout());
		excludedPanel.setOpaque(false);
		excludedPanel.setBorder(BorderFactory.createTitledBorder("Ne contient pas"));
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		JScrollPane exlP=new JScrollPane(this.excludedList=new JList(new DefaultListModel()));
		exlP.setPreferredSize(new Dimension(200,150));
		excludedPanel.add(exlP,c);
		
		//add and remove arrow panel
		JPanel arrowPanel=new JPanel(new GridBagLayout());
		arrowPanel.setOpaque(false);
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		arrowPanel.add(this.addArrowButton=DataBlock.createButton("-->",Color.BLUE),c);
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=1;
		c.gridheight=1;
		arrowPanel.add(this.removeArrowButton=DataBlock.createButton("<--",Color.BLUE),c);
		
		
		//controls
		JPanel conP=new JPanel(new GridBagLayout());
		conP.setOpaque(false);
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		conP.add(this.modifyButton=DataBlock.createButton("Modifier",Color.ORANGE),c);
		c.gridx=1;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		conP.add(this.cancelButton=DataBlock.createButton("Annuler",Color.GRAY),c);
				
		//add linear components
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=3;
		c.gridheight=1;
		getContentPane().add(top,c);
		
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=3;
		c.gridheight=1;
		getContentPane().add(nameTop,c);
		
		c.gridx=0;
		c.gridy=2;
		c.gridwidth=1;
		c.gridheight=1;
		getContentPane().add(excludedPanel,c);
		
		c.gridx=1;
		c.gridy=2;
		c.gridwidth=1;
		c.gridheight=1;
		getContentPane().add(arrowPanel,c);
		
		c.gridx=2;
		c.gridy=2;
		c.gridwidth=1;
		c.gridheight=1;
		getContentPane().add(includedPanel,c);
		
		c.gridx=0;
		c.gridy=3;
		c.gridwidth=3;
		c.gridheight=1;
		getContentPane().add(conP,c);
				
		//add listener
		this.modifyButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		this.addArrowButton.addActionListener(this);
		this.removeArrowButton.addActionListener(this);
		this.groupCombo.addActionListener(this);
		
		//set everything transparent
		this.modifyButton.setOpaque(false);
		this.cancelButton.setOpaque(false);
		this.addArrowButton.setOpaque(false);
		this.removeArrowButton.setOpaque(false);
	}

	/* (non-Javadoc)
	 * @see unnamed.UserDialogBase#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent evt)
	{
		// Cancel discards everything, since moves live only in the list models.
		if(this.cancelButton.equals(evt.getSource()))
		{
			this.setVisible(false);
			this.dispose();
			return;
		}else if(this.modifyButton.equals(evt.getSource()))
		{
			//replace the group content with the included users
			try 
			{
				// An empty combo yields no selection, and Modify then does nothing.
				if(this.groupCombo.getSelectedItem()==null)return;
				Group group=(Group)groupCombo.getSelectedItem();
				// All old elements are removed and every "contains" entry is added back, so the
				// saved group matches that list exactly. The name is set before update() writes
				// it.
				AuthorizationHolder[] els=((Group)groupCombo.getSelectedItem()).getElements();
				for(int i=0;i<els.length;i++)group.removeElement(els[i]);
				
				Object[] users=(((DefaultListModel)(this.includedList.getModel())).toArray());
										
				// Each entry is cast to User, so "contains" may hold only users.
				for(int i=0;i<users.length;i++)group.addElement((User)users[i]);
				
				group.name=this.nameField.getText();
				group.update();
				
				JOptionPane.showMessageDialog
				(this,"Groupe modifié !","Modification d'un groupe",JOptionPane.INFORMATION_MESSAGE,null);
				this.setVisible(false);
				this.dispose();
			}
			catch(Exception e)
			{
				// On failure the dialog stays open and a generic error is shown, without the
				// exception text.
				AppLogger.instance.severe("Impossible de modifier le groupe !");
				JOptionPane.showMessageDialog
				(this,"Impossible de modifier le groupe","Modification d'un groupe",JOptionPane.ERROR_MESSAGE);
				return;
			}
		}else if(this.addArrowButton.equals(evt.getSource()))
		{
			this.includedList.setCellRenderer(null);
			this.excludedList.setCellRenderer(null);
						
			// The selection is copied first, so removals cannot change what is moved.
			Object[] users=this.excludedList.getSelectedValues();
			
			DefaultListModel includedModel=(DefaultListModel)this.includedList.getModel();
			DefaultListModel excludedModel=(DefaultListModel)this.excludedList.getModel();
			// Iterating backwards appends the moved users in reverse selection order. Example:
			// selecting X then Y adds Y, then X, to the end of "contains".
			for(int i=users.length-1;i>=0;i--)
			{
				excludedModel.removeElement(users[i]);
				includedModel.addElement(users[i]);
			}
			
			this.includedList.setCellRenderer(ItemCellRenderer.instance);
			this.excludedList.setCellRenderer(ItemCellRenderer.instance);
			
			return;
		}else if(this.removeArrowButton.equals(evt.getSource()))
		{
			// Moves selected users back in selection order. Unlike the other moves, this branch
			// leaves the renderers in place.
			Object[] users=this.includedList.getSelectedValues();
			
			for(int i=0;i<users.length;i++)
			{
				((DefaultListModel)(this.includedList.getModel())).removeElement(users[i]);
				((DefaultListModel)(this.excludedList.getModel())).addElement(users[i]);
			}
			
			return;
		}else if(this.groupCombo.equals(evt.getSource()))
		{
			// With no selection this returns before touching the renderers or lists.
			if(this.groupCombo.getSelectedItem()==null)return;
			this.includedList.setCellRenderer(null);
			this.excludedList.setCellRenderer(null);
			try 
			{
				// Selecting a group replaces any unsaved name edit with the stored name.
				this.nameField.setText(((Group)groupCombo.getSelectedItem()).name);
				// Both lists are rebuilt. "Contains" gets the group's elements, and "does not
				// contain" gets each listed user that equals none of them.
				User[] users=User.listUsers(this.user);
				AuthorizationHolder[] els=((Group)groupCombo.getSelectedItem()).getElements();
				((DefaultListModel)(this.includedList.getModel())).removeAllElements();
				for(int i=0;i<els.length;i++)
					((DefaultListModel)(this.includedList.getModel())).addElement(els[i]);
				
				((DefaultListModel)(this.excludedList.getModel())).removeAllElements();
				
				// The nested scan costs users times elements. Example: users U1, U2, U3 and
				// elements [U2] give contains [U2] and does not contain [U1, U3].
				for(int i=0;i<users.length;i++)
				{
					boolean found=false;
					for(int j=0;j<els.length;j++)
					{
						if(((User)users[i]).equals(els[j]))
						{
							found=true;
							break;
						}
					}
					if(!found)
						((DefaultListModel)(this.excludedList.getModel())).addElement(users[i]);
				}
				this.includedList.setCellRenderer(ItemCellRenderer.instance);
				this.excludedList.setCellRenderer(ItemCellRenderer.instance);
			}
			catch(Exception e)
			{
				// The renderers are reattached here as well as at the end of the try, so a failed
				// load still renders with ItemCellRenderer.
				this.includedList.setCellRenderer(ItemCellRenderer.instance);
				this.excludedList.setCellRenderer(ItemCellRenderer.instance);
				AppLogger.instance.severe("Impossible de récupérer la liste des utilisateurs !");
				JOptionPane.showMessageDialog
				(this,"Impossible de récupérer la liste des utilisateurs !","Modification d'un groupe",JOptionPane.ERROR_MESSAGE);			
			}
		}

	}
}
