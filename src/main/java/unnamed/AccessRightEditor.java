/*
 * Lets the current user view and change the code-obtaining rights they can manage, one right per
 * JTable row. loadRights collects the rights, and buildUi wraps them in a RightsTableModel, sorts
 * them by holder and fits the column widths. actionPerformed is the one handler for the Quitter
 * button, the Modifier, Trier and Supprimer popup items and the full-view checkbox. Modifier asks
 * for a single value in a modal JOptionPane, writes it into each selected row's AccessRight and
 * saves it with update. The model's rights array is the state every branch shares. Its order is
 * the row order, and a column index must be turned into a full-view field number before it picks a
 * Modifier case or a comparator.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public final class AccessRightEditor extends UserDialogBase
{
	/**
	 * Quitter button, which hides and disposes the dialog. It is created near the end of buildUi,
	 * so it stays null when loading the rights fails and buildUi returns early.
	 */
	private JButton                cancelButton;
	/**
	 * Holds the Modifier, Trier and Supprimer items in that order. Like sortItem and table it is
	 * package-private, so other classes in the package can reach it.
	 */
	JPopupMenu              popupMenu;
	private JMenuItem              modifyItem;
	JMenuItem               sortItem;
	private JMenuItem              deleteItem;
	/**
	 * Its model is always a RightsTableModel; actionPerformed casts to that type on every access
	 * and works directly on the model's rights array.
	 */
	JTable                  table;
	private JScrollPane            scrollPane;
	/**
	 * Ticked means full view: every field number is a column. Unticked, the model's simpleView is
	 * true and column indexes go through the ten-entry mapping in actionPerformed.
	 */
	private JCheckBox              fullViewBox;
	/**
	 * Seventeen flags, one for each full-view field number 0 to 16 handled by Modifier. Every flag
	 * starts true.
	 */
	boolean[] sortDirection = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};

	/**
	 * Passes the dialog title and the calling frame to UserDialogBase, then registers the help key
	 * for this dialog.
	 */
	public AccessRightEditor(User user,JFrame frameAppelante)
	{
		super(user,"Modification d'un droit d'obtention de codes",frameAppelante);
		this.enableHelp("ModDroitBox");
	}

	/**
	 * Widens each column to its widest rendered cell and never narrows one. For each column it
	 * asks the column's own renderer for each row's component and keeps the largest preferred
	 * width, then compares that with the column's current width read from row 0's cell rectangle.
	 * Example: cells of 80 and 120 pixels in a 100-pixel column give a preferred width of 123, the
	 * extra 3 being padding. With no rows, maxWidth stays -1 and no column changes.
	 */
	private final void adjustColumnWidths()
	{
		TableModel model = table.getModel();
		for (int i = 0 ; i < table.getColumnCount() ; i++)
		{
			int maxWidth = -1;
			for (int j = 0 ; j < table.getRowCount() ; j++)
			{
				// The cell is rendered as unselected and unfocused, so the measured width does not
				// depend on the current selection.
				Component c = table.getCellRenderer(j,i).getTableCellRendererComponent(table,model.getValueAt(j,i),false,false,j,i);
				int w = c.getPreferredSize().width;
				maxWidth = Math.max(maxWidth,w);
			}
			int columnWidth = table.getCellRect(0,i,false).width;
			if (maxWidth>columnWidth)
			{
				// Only the preferred width is set. With auto-resize turned off in buildUi, the
				// table lays its columns out from their preferred widths.
				table.getColumnModel().getColumn(i).setPreferredWidth(maxWidth+3);
			}
		}
	}

	/**
	 * Empty on purpose for this dialog: the data it shows are rights, and buildUi loads them
	 * through loadRights.
	 */
	@Override
	protected final void loadUsers()
	{

	}

	/**
	 * First gathers the rights held by each box the user manages, then those held by the user's
	 * groups of type GateBox. The result keeps that order, boxes first. RightDeleteDialog lists
	 * the same rights.
	 */
	static final AccessRight[] loadRights(User user) throws ConfigException,RightException,GroupException
	{
		// A Vector collects the rights because their total is known only after every holder has
		// been queried.
		Vector rights = new Vector();
		Access[] accesses = GateBox.getBoxesForManager(user);
		for (int i = 0 ; i < accesses.length ; i++)
		{
			AccessRight[] temp = SqlAccessRight.findByHolder(accesses[i]);
			for (int j = 0; j < temp.length ; j++)
			{
				rights.add(temp[j]);
			}
		}
		// listForPerson returns groups of several types. Only those whose typeName equals
		// GateBox's fully qualified class name have their rights added.
		AbstractGroup[] gateBoxGroups = Group.listForPerson(user);
		for (int i = 0 ; i < gateBoxGroups.length ; i++)
		{
			if (gateBoxGroups[i].typeName.equals(GateBox.class.getName()))
			{
				AccessRight[] temp = SqlAccessRight.findByHolder(gateBoxGroups[i]);
				for (int j = 0; j < temp.length ; j++)
				{
					rights.add(temp[j]);
				}
			}
		}
		// Copies the Vector into a typed array in insertion order. When nothing is found the
		// result is an empty array, not null.
		int i = 0;
		Enumeration enumeration = rights.elements();
		AccessRight[] result = new AccessRight[rights.size()];
		while (enumeration.hasMoreElements())
		{
			result[i++] = (AccessRight)enumeration.nextElement();
		}
		return result;
	}

	@Override
	protected final void buildUi()
	{
		// One constraints object serves all three rows of the layout, so each block below resets
		// every field it relies on.
		GridBagConstraints gbc = new GridBagConstraints();

		/* Creation des differents composants */
		try
		{
			// Loading, the first sort and width fitting all sit inside this try. Any exception
			// from them reaches the catch, which closes the dialog before any other component
			// exists.
			table = new JTable (new RightsTableModel(loadRights(user)));
			// A fixed row height of 45 pixels. adjustColumnWidths fits widths only, so taller cell
			// content is not accommodated.
			table.setRowHeight(45);
			// Registered for Object, the fallback class, so any column whose class has no more
			// specific renderer is drawn by ItemCellRenderer.
			table.setDefaultRenderer(Object.class,new ItemCellRenderer());
			// Initial order: every row, from 0 up to the row count, sorted with comparator 0
			// (holder) before widths are measured.
			sortRows(0,0,table.getRowCount());
			adjustColumnWidths();
		}
		catch (Exception e)
		{
			// On failure the stack trace is printed and logged, an error dialog is shown, and the
			// dialog is hidden, disposed and left, so no menu, listener or button is attached.
			e.printStackTrace();
			AppLogger.instance.severe("Impossible de récupérer les droits !");
			javax.swing.JOptionPane.showMessageDialog(
				this,
				"Impossible de récupérer les droits",
				"Modification des droits",
				javax.swing.JOptionPane.ERROR_MESSAGE);
			this.setVisible(false);
			this.dispose();
			return;
		}
		// Column selection in single mode lets the user pick one column across several rows. That
		// is what Modifier and Trier expect: one column index together with a set of row indexes.
		table.setColumnSelectionAllowed(true);
		table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With auto-resize off, the widths set by adjustColumnWidths are kept and the scroll pane
		// scrolls horizontally when the columns are wider than 700 pixels.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scrollPane = new JScrollPane(table);
                scrollPane.setPreferredSize(new Dimension(700,300));
		// Header clicks go to SortHeaderMouseListener, which receives this editor.
		SortHeaderMouseListener sortHeaderMouseListener = new SortHeaderMouseListener(this);
		table.getTableHeader().addMouseListener(sortHeaderMouseListener);

		// The popup items are stored in fields because actionPerformed identifies them by
		// comparing the event source.
		popupMenu = new JPopupMenu();
		popupMenu.add(modifyItem = new JMenuItem("Modifier"));
		popupMenu.add(sortItem = new JMenuItem("Trier"));
		popupMenu.add(deleteItem = new JMenuItem("Supprimer"));
		RightsTablePopupListener popupListener = new RightsTablePopupListener(this);
		table.addMouseListener(popupListener);

		// Row 0 holds the table and takes all extra space (both weights 1.0). Rows 1 and 2 have
		// zero weight, so they keep their natural size.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
                gbc.gridheight = 1;
                gbc.weightx = 1.0;
                gbc.weighty = 1.0;
                gbc.insets = new Insets(30,30,5,30);
		getContentPane().add(scrollPane,gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
                gbc.gridheight = 1;
                gbc.weightx = 0.0;
                gbc.weighty = 0.0;
                gbc.insets = new Insets(5,30,5,30);
		// The checkbox starts unticked, matching a model that is expected to start in simple view.
		// Its transparency lets the dialog background show through.
		getContentPane().add(fullViewBox = new JCheckBox("Afficher la vue complète"),gbc);
                fullViewBox.setOpaque(false);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
                gbc.gridheight = 1;
                gbc.weightx = 0.0;
                gbc.weighty = 0.0;
                gbc.insets = new Insets(5,30,30,30);
		// The button comes from DataBlock.createButton with a gray color, and is added at the
		// bottom with the largest bottom inset.
		getContentPane().add(cancelButton = DataBlock.createButton("Quitter",Color.GRAY),gbc);

		// All five sources share this editor's actionPerformed, which tells them apart by the
		// event source.
		cancelButton.addActionListener(this);
		modifyItem.addActionListener(this);
		sortItem.addActionListener(this);
		deleteItem.addActionListener(this);
		fullViewBox.addActionListener(this);
		table.setToolTipText("<HTML>Cliquez sur le titre d\'une colone pour effectuer un tri,<P>ou selectionner des cellules et cliquez sur le bouton droit pour modifier les valeurs,<P>effectuer un sous-tri ou effacer des droits");
	}

	/**
	 * Dispatches on the event source. In every Modifier case rows change only on OK. The new value
	 * is assigned to the row's AccessRight and then saved with update, one row at a time. In most
	 * cases an exception ends the loop: earlier rows stay saved, later rows are untouched, and the
	 * failing row keeps the new value in memory. The trimester case catches per row and goes on.
	 * After the switch the table is revalidated, re-fitted and repainted.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (cancelButton.equals(e.getSource()))
		{
			this.setVisible(false);
			this.dispose();
		}
		else if (modifyItem.equals(e.getSource()))
		{
			// These view row indexes index rights directly. That holds because sorting reorders
			// the rights array itself.
			int[] selectedRows = table.getSelectedRows();
			int index = table.convertColumnIndexToModel(table.getSelectedColumn());
			// In the simple view, visible columns map to a subset of the model fields
			int[] simpleFieldsConv = {0,1,2,10,11,12,13,14,15,16};
			// Example: in the simple view, column 3 maps to field 10, the period start hour; in
			// the full view, column 3 is field 3, the start date. Case numbers are always
			// full-view field numbers.
			switch (fullViewBox.isSelected()?index:simpleFieldsConv[index])
			{
				case 0:
					try
					{
						// Holder choice: groups of the user whose typeName is User's class name
						// come first, then the users returned by User.listUsers for this user, all
						// in one combo.
						final JComboBox holderChoice = new JComboBox();
						AbstractGroup[] userGroups = Group.listForPerson(user);
						for (int i = 0 ; i < userGroups.length ; i++)
						{
							if (userGroups[i].typeName.equals(User.class.getName()))
							{
								holderChoice.addItem(userGroups[i]);
							}
						}
						User[] users = User.listUsers(user);
						for (int i = 0 ; i < users.length ; i++)
						{
							holderChoice.addItem(users[i]);
						}
						// The shared ItemCellRenderer instance draws both kinds of entries in the
						// combo.
						holderChoice.setRenderer(ItemCellRenderer.instance);
                                                if (JOptionPane.showConfirmDialog(
                                                    this,
                                                    holderChoice,
                                                    "Choix d'utilisateur",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    for (int i = 0 ; i < selectedRows.length ; i++)
                                                    {
                                                        // A User clears userGroup and a Group clears user,
                                                        // so a right keeps a single kind of holder. An item
                                                        // that is neither leaves both fields as they were,
                                                        // but update still runs.
                                                        if (holderChoice.getSelectedItem() instanceof User)
                                                        {
                                                                ((RightsTableModel)table.getModel()).rights[selectedRows[i]].user = (User)holderChoice.getSelectedItem();
                                                                ((RightsTableModel)table.getModel()).rights[selectedRows[i]].userGroup = null;
                                                        }
                                                        else if (holderChoice.getSelectedItem() instanceof Group)
                                                        {
                                                                ((RightsTableModel)table.getModel()).rights[selectedRows[i]].user = null;
                                                                ((RightsTableModel)table.getModel()).rights[selectedRows[i]].userGroup = (Group)holderChoice.getSelectedItem();
                                                        }
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
						JOptionPane.showMessageDialog(
							this,
							"Impossible d\'obtenir la liste des utilisateurs\n"+exception.getMessage(),
							"Choix d\'utilisateur",
							JOptionPane.ERROR_MESSAGE);

					}
					break;

				case 1:
					try
					{
						// Box choice mirrors loadRights with the order reversed: the user's
						// GateBox-typed groups first, then the boxes the user manages.
						final JComboBox boxChoice = new JComboBox();
						AbstractGroup[] gateBoxGroups = Group.listForPerson(user);
						for (int i = 0 ; i < gateBoxGroups.length ; i++)
						{
							if (gateBoxGroups[i].typeName.equals(GateBox.class.getName()))
							{
								boxChoice.addItem(gateBoxGroups[i]);
							}
						}
						Access[] accesses = GateBox.getBoxesForManager(user);
						for (int i = 0 ; i < accesses.length ; i++)
						{
							boxChoice.addItem(accesses[i]);
						}
						boxChoice.setRenderer(ItemCellRenderer.instance);
                                                if (JOptionPane.showConfirmDialog(
                                                    this,
                                                    boxChoice,
                                                    "Choix de portier",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    for (int i = 0; i < selectedRows.length ; i++)
                                                    {
                                                        // Any item that is not a GateBox is cast to Group.
                                                        // An item of another type throws ClassCastException,
                                                        // which lands in the catch with the first rows
                                                        // possibly already saved.
                                                        if (boxChoice.getSelectedItem() instanceof GateBox)
                                                        {
                                                                ((RightsTableModel)table.getModel()).rights[selectedRows[i]].gateBox = (GateBox)boxChoice.getSelectedItem();
                                                                ((RightsTableModel)table.getModel()).rights[selectedRows[i]].gateBoxGroup = null;
                                                        }
                                                        else
                                                        {
                                                                ((RightsTableModel)table.getModel()).rights[selectedRows[i]].gateBox = null;
                                                                ((RightsTableModel)table.getModel()).rights[selectedRows[i]].gateBoxGroup = (Group)boxChoice.getSelectedItem();
                                                        }
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
						JOptionPane.showMessageDialog(
							this,
							"Impossible d\'obtenir la liste des utilisateurs\n"+exception.getMessage(),
							"Choix de portier",
							JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 2:
					try
					{
						// The box (or box group) of every selected row is passed, and the list
						// offers what findCommonTypeCodes returns for them.
						Object[] holders = new Object[selectedRows.length];
						for (int i = 0 ; i < selectedRows.length ; i++)
						{
							AccessRight right = ((RightsTableModel)table.getModel()).rights[selectedRows[i]];
							// A right with no box contributes its box group instead.
							holders[i] = right.gateBox != null ? right.gateBox : right.gateBoxGroup;
						}
						GestionnaireAuthorization authHandler = new GestionnaireAuthorization(user);
						// The combo offers only the code types returned for all these holders. If
						// none are returned the combo is empty, and its selected item is then
						// null.
						CodeType[] commonCodes = authHandler.findCommonTypeCodes(holders);
						JComboBox box = new JComboBox(commonCodes);
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    box,
                                                    "Type de codes",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    for (int i = 0; i < selectedRows.length ; i++)
                                                    {
                                                        // The end date and start date are read before the
                                                        // type changes, so the coherence check tests the new
                                                        // type against the row's current dates.
                                                        DateTime endDate = ((RightsTableModel)table.getModel()).rights[selectedRows[i]].endDate;
                                                        DateTime startDate = ((RightsTableModel)table.getModel()).rights[selectedRows[i]].startDate;
                                                        // The check runs only for rights that have an end
                                                        // date, and it starts from the later of the start
                                                        // date and now. Its boolean result is not used: it
                                                        // may show a warning, and the new type is still
                                                        // stored and saved.
                                                        if (endDate!=null)
                                                        {
                                                                AccessRightEditor.this.checkCoherence(startDate.isAfter(new DateTime())?startDate:new DateTime(),endDate,(CodeType)box.getSelectedItem());
                                                        }
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].typeCode = (CodeType)box.getSelectedItem();
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
						AppLogger.instance.severe("Impossible de mettre à jour le type de codes !");
						javax.swing.JOptionPane.showMessageDialog(
							this,
							"Impossible de mettre a jour le type de codes\n"+exception.getMessage(),
							"Type de codes",
							javax.swing.JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 3:
					try
					{
						final DatePickerButton datePicker = new DatePickerButton();
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    datePicker,
                                                    "Choix de date de début",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    // The chosen day is stored at midnight, with hour
                                                    // and minute set to zero. Every selected row
                                                    // receives this same DateTime object.
                                                    DateTime startDate = datePicker.getDate();
                                                    startDate.setMinute(0);
                                                    startDate.setHour(0);
                                                    for (int i = 0; i < selectedRows.length ; i++)
                                                    {
                                                        DateTime endDate = ((RightsTableModel)table.getModel()).rights[selectedRows[i]].endDate;
                                                        if (endDate!=null)
                                                        {
                                                                // The new start, or now if that is later, is checked
                                                                // against each row's own end date and current type.
                                                                // Rows with no end date skip the check.
                                                                AccessRightEditor.this.checkCoherence(startDate.isAfter(new DateTime())?startDate:new DateTime(),endDate,((RightsTableModel)table.getModel()).rights[selectedRows[i]].typeCode);
                                                        }
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].startDate = startDate;
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
						javax.swing.JOptionPane.showMessageDialog(
							this,
							"Impossible de mettre a jour les dates de début\n"+exception.getMessage(),
							"Date de début",
							javax.swing.JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 4:
					try
					{
						JPanel dateChoicePanel = new JPanel(new GridBagLayout());
						// Ticking Infini means no end date. EnableOnUncheck is attached to the
						// checkbox together with the picker.
						final JCheckBox infinite = new JCheckBox("Infini");
                                                DatePickerButton datePicker = new DatePickerButton();
                                                GridBagConstraints gridBagConstraints = new GridBagConstraints();

                                                gridBagConstraints.gridx = 0;
                                                gridBagConstraints.gridy = 0;
                                                gridBagConstraints.gridwidth = 1;
                                                gridBagConstraints.gridheight = 1;
                                                dateChoicePanel.add(infinite,gridBagConstraints);

                                                gridBagConstraints.gridx = 0;
                                                gridBagConstraints.gridy = 1;
                                                gridBagConstraints.gridwidth = 1;
                                                gridBagConstraints.gridheight = 1;
                                                dateChoicePanel.add(datePicker, gridBagConstraints);

						infinite.addActionListener(new EnableOnUncheck(datePicker,infinite));
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    dateChoicePanel,
                                                    "Choix de date de fin",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    // null stands for an endless right. In that case no
                                                    // coherence check runs and every selected row's end
                                                    // date is set to null.
                                                    DateTime endDate = null;
                                                    if (!infinite.isSelected())
                                                    {
                                                            // Like the start date, the end date is set to
                                                            // midnight of the chosen day.
                                                            endDate = datePicker.getDate();
                                                            endDate.setMinute(0);
                                                            endDate.setHour(0);

                                                    }
                                                    for (int i = 0; i < selectedRows.length ; i++)
                                                    {
                                                        if (endDate != null)
                                                        {
                                                                DateTime startDate = ((RightsTableModel)table.getModel()).rights[selectedRows[i]].startDate;
                                                                // The row's start date, or now if that is later, is
                                                                // checked against the new end date under the row's
                                                                // current type.
                                                                AccessRightEditor.this.checkCoherence(startDate.isAfter(new DateTime())?startDate:new DateTime(),endDate,((RightsTableModel)table.getModel()).rights[selectedRows[i]].typeCode);
                                                        }
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].endDate = endDate;
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
						javax.swing.JOptionPane.showMessageDialog(
								this,
								"Impossible de mettre a jour les dates de fin\n"+exception.getMessage(),
								"Date de fin",
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 5:
					try
					{
						JPanel advanceChoicePanel = new JPanel(new GridBagLayout());
						final JCheckBox infinite = new JCheckBox("Infini");
						// The delay field starts at 15 days. TextFieldEnableListener pairs it with
						// the Infini checkbox.
						final JTextField days = new JTextField("15");
                                                GridBagConstraints gridBagConstraints = new GridBagConstraints();

                                                gridBagConstraints.gridx = 0;
                                                gridBagConstraints.gridy = 0;
                                                gridBagConstraints.gridwidth = 2;
                                                gridBagConstraints.gridheight = 1;
                                                advanceChoicePanel.add(infinite,gridBagConstraints);

                                                gridBagConstraints.gridx = 0;
                                                gridBagConstraints.gridy = 1;
                                                gridBagConstraints.gridwidth = 1;
                                                gridBagConstraints.gridheight = 1;
                                                advanceChoicePanel.add(days, gridBagConstraints);

                                                gridBagConstraints.gridx = 1;
                                                gridBagConstraints.gridy = 1;
                                                gridBagConstraints.gridwidth = 1;
                                                gridBagConstraints.gridheight = 1;
                                                advanceChoicePanel.add(new JLabel("jour(s)"), gridBagConstraints);


						infinite.addActionListener(new TextFieldEnableListener(days,infinite));
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    advanceChoicePanel,
                                                    "Delai d\'anticipation",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    // -1 stands for an unlimited delay, stored in hours
                                                    // like the other writers. A non-numeric day count
                                                    // makes parseInt throw, which lands in the catch
                                                    // below, so no row is changed.
                                                    int delay = -1;
                                                    // Example: 15 days stores 360, and Infini stores -1.
                                                    if (!infinite.isSelected()) delay = Integer.parseInt(days.getText()) * 24;
                                                    for (int i = 0; i < selectedRows.length ; i++)
                                                    {
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].delayDays = delay;
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
						javax.swing.JOptionPane.showMessageDialog(
							this,
							"Impossible de mettre a jour le delai d\'anticipation\n"+exception.getMessage(),
							"Delai d\'anticipation",
							javax.swing.JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 6:
					try
					{
						// Three choices, in the order the index mapping below depends on.
						String[] states = {"Active","Inactive","Au choix"};
						final JComboBox stateBox = new JComboBox(states);
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    stateBox,
                                                    "Etat de la sortie",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    for (int i = 0; i < selectedRows.length ; i++)
                                                    {
                                                        // The combo index is turned into the stored state:
                                                        // Active (index 0) stores 1, Inactive (index 1)
                                                        // stores 0, and Au choix (index 2) stores 2. The
                                                        // result goes to s0Active.
                                                        int state = stateBox.getSelectedIndex()==0?1:stateBox.getSelectedIndex()==1?0:2;
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].s0Active = state;
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
						javax.swing.JOptionPane.showMessageDialog(
								this,
								"Impossible de mettre a jour la sortie\n"+exception.getMessage(),
								"Mise a jour des sorties",
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
					break;

                                case 7:
					try
					{
						String[] states = {"Active","Inactive","Au choix"};
						final JComboBox stateBox = new JComboBox(states);
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    stateBox,
                                                    "Etat de la sortie",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    for (int i = 0; i < selectedRows.length ; i++)
                                                    {
                                                        // Same index-to-state mapping as for s0Active,
                                                        // written to s1Active.
                                                        int state = stateBox.getSelectedIndex()==0?1:stateBox.getSelectedIndex()==1?0:2;
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].s1Active = state;
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
						javax.swing.JOptionPane.showMessageDialog(
								this,
								"Impossible de mettre a jour la sortie\n"+exception.getMessage(),
								"Mise a jour des sorties",
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 8:
					try
					{
						String[] states = {"Active","Inactive","Au choix"};
						final JComboBox stateBox = new JComboBox(states);
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    stateBox,
                                                    "Etat de la sortie",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    for (int i = 0; i < selectedRows.length ; i++)
                                                    {
                                                        // Same index-to-state mapping as for s0Active,
                                                        // written to s2Active.
                                                        int state = stateBox.getSelectedIndex()==0?1:stateBox.getSelectedIndex()==1?0:2;
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].s2Active = state;
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
						javax.swing.JOptionPane.showMessageDialog(
								this,
								"Impossible de mettre a jour la sortie\n"+exception.getMessage(),
								"Mise a jour des sorties",
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 9:
					try
					{
						// A ticked box means single use, so multiple is stored as its negation:
						// ticked stores false, unticked stores true.
						final JCheckBox usage = new JCheckBox("Usage unique");
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    usage,
                                                    "Codes a usage unique",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    for (int i = 0; i < selectedRows.length ; i++)
                                                    {
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].multiple = !usage.isSelected();
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
                                            JOptionPane.showMessageDialog(
                                            this,
                                            "Impossible de mettre a jour l\'usage\n"+exception.getMessage(),
                                            "Codes a usage unique",
                                            JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 10:
					try
					{
						// The labels are listed from 00 to 23, so the combo index equals the hour.
						// Choosing 07 stores 7.
						String[] hours = {"00","01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
						final JComboBox hourBox = new JComboBox(hours);
						JPanel hourPanel = new JPanel();
						hourPanel.add(hourBox);
						hourPanel.add(new JLabel("h00"));
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    hourPanel,
                                                    "Heure de début des codes périodiques",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    for (int i = 0; i<selectedRows.length ; i++)
                                                    {
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].periodStartHour = hourBox.getSelectedIndex();
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
                                            JOptionPane.showMessageDialog(
                                            this,
                                            "Impossible de mettre l\'heure de début\n"+exception.getMessage(),
                                            "Mise a jour de l\'heure de début",
                                            JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 11:
					try
					{
						// The list starts at 01, so the stored duration is the index plus one.
						// Choosing 05 (index 4) stores 5, and the range is 1 to 16 hours.
						String[] hours = {"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16"};
						final JComboBox hourBox = new JComboBox(hours);
						JPanel hourPanel = new JPanel();
						hourPanel.add(hourBox);
						hourPanel.add(new JLabel("heure(s)"));
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    hourPanel,
                                                    "Durée des codes périodiques",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    for (int i = 0; i < selectedRows.length ; i++)
                                                    {
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].periodDurationHours = hourBox.getSelectedIndex()+1;
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
                                            JOptionPane.showMessageDialog(
                                            this,
                                            "Impossible de mettre a jour la durée\n"+exception.getMessage(),
                                            "Mise a jour de la durée",
                                            JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 12:
					try
					{
						// Every selected row's type number is compared with the first row's. A
						// single selected row therefore always passes.
						boolean allSame = true;
						for (int i = 1 ; i < selectedRows.length ; i++)
						{
							if (((RightsTableModel)table.getModel()).rights[selectedRows[i]].typeCode.number != ((RightsTableModel)table.getModel()).rights[selectedRows[0]].typeCode.number)
							{
								allSame = false;
								break;
							}
						}
						if (allSame)
						{
							String[] jours = {"lundi","mardi","mercredi","jeudi","vendredi","samedi","dimanche"};

							// Type number 63 offers four combined day choices instead of the seven
							// weekdays. Either way only the chosen index is stored.
							if (((RightsTableModel)table.getModel()).rights[selectedRows[0]].typeCode.number == 63)
							{
								jours = new String[4];
								jours[0] = "Du lundi au samedi";
								jours[1] = "Le samedi et le dimanche";
								jours[2] = "Du lundi au vendredi";
								jours[3] = "Tous les jours";
							}
							JComboBox jourBox = new JComboBox(jours);
                                                        if (JOptionPane.showConfirmDialog(
                                                            AccessRightEditor.this,
                                                            jourBox,
                                                            "Jour de fonctionnement",
                                                            JOptionPane.OK_CANCEL_OPTION) ==
                                                            JOptionPane.OK_OPTION)
                                                        {
                                                            // Type 64 writes weekStartDay and any other type
                                                            // writes periodDayIndex, both as the raw combo
                                                            // index. For example, mercredi stores 2.
                                                            if (((RightsTableModel)table.getModel()).rights[selectedRows[0]].typeCode.number == 64)
                                                            {
                                                                for (int i = 0; i < selectedRows.length ; i++)
                                                                {
                                                                    ((RightsTableModel)table.getModel()).rights[selectedRows[i]].weekStartDay = jourBox.getSelectedIndex();
                                                                    ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                                }
                                                            }
                                                            else
                                                            {
                                                                for (int i = 0; i < selectedRows.length ; i++)
                                                                {
                                                                    ((RightsTableModel)table.getModel()).rights[selectedRows[i]].periodDayIndex = jourBox.getSelectedIndex();
                                                                    ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                                }
                                                            }
                                                        }
						}
						else
						{
							JOptionPane.showMessageDialog(
								this,
								"Les droits sont de type incompatible !",
								"Erreur",
								JOptionPane.ERROR_MESSAGE);
							// Leaves actionPerformed before the refresh at its end. No row has
							// been changed at this point.
							return;
						}
					}
					catch (Exception exception)
					{
                                            JOptionPane.showMessageDialog(
                                            this,
                                            "Impossible de mettre a jour la validité\n"+exception.getMessage(),
                                            "Codes valides du lundi au vendredi",
                                            JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 13:
					// The combo index, 0 to 3, is stored as trimesterCount. For example, 30
					// septembre stores 2.
					String[] dates = {"31 mars","30 juin","30 septembre","31 décembre"};
					final JComboBox dateBox = new JComboBox(dates);
                                        if (JOptionPane.showConfirmDialog(
                                            AccessRightEditor.this,
                                            dateBox,
                                            "Code valable du 1er janvier au",
                                            JOptionPane.OK_CANCEL_OPTION) ==
                                            JOptionPane.OK_OPTION)
                                        {
                                            for (int i = 0; i< selectedRows.length ; i++)
                                            {
                                                // Each row has its own try here. A row that fails to
                                                // save shows its own error, and the loop goes on to
                                                // the next row.
                                                try
                                                {
                                                    ((RightsTableModel)table.getModel()).rights[selectedRows[i]].trimesterCount = dateBox.getSelectedIndex();
                                                    ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                }
                                                catch (java.lang.Exception exception)
                                                {
                                                    JOptionPane.showMessageDialog(this,"Impossible de mettre a jour le droit\n"+exception.getMessage(),"Code valable du 1er janvier au",JOptionPane.ERROR_MESSAGE);
                                                }
                                            }
                                        }
					break;

				case 14:
					// Activities come from a single box's planning, so exactly one selected row is
					// required.
					if (selectedRows.length != 1)
					{
						JOptionPane.showMessageDialog(this,"Les activités ne sont valides que pour un seul portier !<P>Merci de ne sélectionner qu\'une seule ligne.","Erreur",JOptionPane.ERROR_MESSAGE);
						break;
					}

					// A right held through a box group has a null gateBox and is refused here.
					GateBox gateBox = (GateBox)((RightsTableModel)table.getModel()).rights[selectedRows[0]].gateBox;
					if (gateBox == null)
					{
						JOptionPane.showMessageDialog(this,"Les activités ne sont pas valides pour des groupes !","Erreur",JOptionPane.ERROR_MESSAGE);
						break;
					}
					Object[] activities;
					try
					{
						// getPlanning is called with true. Any failure shows a message and leaves
						// the case without changing the row.
						activities = gateBox.getPlanning(true).activities.toArray();
					}
					catch (Exception exception)
					{
						JOptionPane.showMessageDialog(this,"Impossible de récupérer les activités de ce portier !","Erreur",JOptionPane.ERROR_MESSAGE);
						break;
					}
					final JComboBox choice = new JComboBox();
					// The activities are added in reverse list order, and those with a tagId of 0
					// are left out.
					for (int i = activities.length-1 ; i>=0 ; i--)
					{
						if (((SqlActivity)activities[i]).tagId != 0)
						{
							choice.addItem(activities[i]);
						}
					}
                                        // The combo can be empty, so a null selection is handled
                                        // like Cancel.
                                        if (JOptionPane.showConfirmDialog(
                                            AccessRightEditor.this,
                                            choice,
                                            "Activité",
                                            JOptionPane.OK_CANCEL_OPTION) ==
                                            JOptionPane.OK_OPTION && choice.getSelectedItem() != null)
                                        {
                                            ((RightsTableModel)table.getModel()).rights[selectedRows[0]].activityId = ((SqlActivity)choice.getSelectedItem()).activityId;
                                            // activityId is assigned before update. If the save
                                            // fails, the row keeps the new id in memory.
                                            try
                                            {
                                                ((RightsTableModel)table.getModel()).rights[selectedRows[0]].update();
                                            }
                                            catch (Exception exception)
                                            {
                                                JOptionPane.showMessageDialog(this,"Impossible de sauvegarder le droit !","Erreur",JOptionPane.ERROR_MESSAGE);
                                            }
                                        }
					break;

				case 15:
					try
					{
						final JCheckBox schoolHoliday = new JCheckBox("Codes valides les jours fermés");
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    schoolHoliday,
                                                    "Codes valides les jours fermés",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    // A ticked box sets closedDaysAllowed to true on
                                                    // every selected row, and an unticked one sets it to
                                                    // false.
                                                    for (int i = 0 ; i < selectedRows.length ; i++)
                                                    {
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].closedDaysAllowed = schoolHoliday.isSelected();
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
						JOptionPane.showMessageDialog(this,"<HTML>Impossible de mettre a jour les droits<P>"+exception.getMessage(),"Codes valides les jours fermés",JOptionPane.ERROR_MESSAGE);
					}
					break;

				case 16:
					try
					{
						final JCheckBox holidays = new JCheckBox("Codes valides pendant les congés");
                                                if (JOptionPane.showConfirmDialog(
                                                    AccessRightEditor.this,
                                                    holidays,
                                                    "Codes valides pendant les congés",
                                                    JOptionPane.OK_CANCEL_OPTION) ==
                                                    JOptionPane.OK_OPTION)
                                                {
                                                    // A ticked box sets holidaysAllowed to true on every
                                                    // selected row, and an unticked one sets it to
                                                    // false.
                                                    for (int i = 0 ; i < selectedRows.length ; i++)
                                                    {
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].holidaysAllowed = holidays.isSelected();
                                                        ((RightsTableModel)table.getModel()).rights[selectedRows[i]].update();
                                                    }
                                                }
					}
					catch (Exception exception)
					{
						JOptionPane.showMessageDialog(this,"<HTML>Impossible de mettre a jour les droits<P>"+exception.getMessage(),"Codes valides pendant les congés",JOptionPane.ERROR_MESSAGE);
					}
					break;

			}
			// Refresh after any case: rendered text may have changed length, so the widths are
			// fitted again before repainting.
			table.revalidate();
			adjustColumnWidths();
			table.repaint();
		}
		else if (sortItem.equals(e.getSource()))
		{
			// As with Modifier, the row indexes are view indexes that index the rights array
			// directly.
			int[] selectedRows = table.getSelectedRows();
			int index = table.convertColumnIndexToModel(table.getSelectedColumn());
			// Comparators are indexed by full-view column, as for Modifier.
			if (!fullViewBox.isSelected()) index = new int[] {0,1,2,10,11,12,13,14,15,16}[index];
			// Sorts the span from the first to the last selected row, including any unselected
			// rows between them. Example: with rows 2 and 5 selected, the call is sortRows(index,
			// 2, 6), which reorders rows 2 to 5. Field numbers 14 to 16 have no comparator, so
			// this call leaves those rows unchanged.
			sortRows(index,selectedRows[0],selectedRows[selectedRows.length-1]+1);
			table.revalidate();
			table.repaint();
		}
		else if (deleteItem.equals(e.getSource()))
		{
			try
			{
                                if (JOptionPane.showConfirmDialog(
                                    AccessRightEditor.this,
                                    "Voulez-vous réellement supprimer les droits selectionnés ?",
                                    "Suppression des droits",
                                    JOptionPane.OK_CANCEL_OPTION) ==
                                    JOptionPane.OK_OPTION)
                                {
                                    // The new array is sized as the current count minus the
                                    // selected count, so every selected index must be a valid,
                                    // distinct row.
                                    int[] toBeDeleted = table.getSelectedRows();
                                    AccessRight[] newRights = new AccessRight[((RightsTableModel)table.getModel()).rights.length-toBeDeleted.length];
                                    AccessRight[] oldRights = ((RightsTableModel)table.getModel()).rights;
                                    int i = 0,k=0;
                                    // Selected rows are sorted, so i-k is the number of rows deleted so far
                                    while (i < oldRights.length)
                                    {
                                            // Example with 5 rights and rows {1,3} selected. Index
                                            // 0 is kept, 1 is deleted, 2 is kept, 3 is deleted,
                                            // and at 4 the test i-k<2 fails, so 4 is kept. The new
                                            // array holds the old 0, 2 and 4.
                                            if (i-k<toBeDeleted.length && i == toBeDeleted[i-k])
                                            {
                                                    // Each right is deleted as it is reached. If a
                                                    // delete throws, the rights already deleted stay
                                                    // deleted, but the model keeps the old array because
                                                    // the assignment below is never reached.
                                                    oldRights[i++].delete();
                                            }
                                            else
                                            {
                                                    newRights[k++] = oldRights[i++];
                                            }
                                    }
                                    ((RightsTableModel)table.getModel()).rights = newRights;
                                    // The model is handed the shorter array by field assignment,
                                    // without firing a model event. Only revalidate and repaint
                                    // follow.
                                    table.revalidate();
                                    table.repaint();
                                }
			}
			catch (Exception exception)
			{
				JOptionPane.showMessageDialog(this,"Impossible de Supprimer les droits\n"+exception.getMessage(),"Suppression des droits",JOptionPane.ERROR_MESSAGE);
			}
		}
		else if (fullViewBox.equals(e.getSource()))
		{
			((RightsTableModel)table.getModel()).simpleView = !fullViewBox.isSelected();
			((RightsTableModel)table.getModel()).fireTableChanged(new TableModelEvent((RightsTableModel)table.getModel(),TableModelEvent.HEADER_ROW));
			// Before this, the model's simpleView flag was flipped and a HEADER_ROW event was
			// fired, which makes JTable rebuild its columns from the model. The rebuilt columns
			// are fitted again here.
			adjustColumnWidths();
		}
	}

	/**
	 * Warns when endDate falls before the day preceding a limit date that depends on the code
	 * type, which the message describes as no code being obtainable. Calendar-based types round
	 * startDate down to the start of its period and add the period's length. Day-count types add a
	 * fixed number of days. Any other type leaves the limit null and passes. endDate must be
	 * non-null, and every caller checks that first.
	 */
	private final boolean checkCoherence(DateTime startDate,DateTime endDate,CodeType type) throws DateException
	{
		DateTime limitDate = null;

		switch (type.number)
		{
			case 1:
				// A year from the first month of the start's year.
				limitDate = new DateTime(1,startDate.year).plusYears(1);
				break;

			case 2:
				// For month m and span n, the period starts at month 1+n*((m-1)/n). Example: a
				// start in August (8) gives 1+6*(7/6) = 7, July, and plusMonths(6) moves the limit
				// to January of the next year.
				limitDate = new DateTime(1+6*((startDate.month-1)/6),startDate.year).plusMonths(6);
				break;

			case 3:
				limitDate = new DateTime(1+4*((startDate.month-1)/4),startDate.year).plusMonths(4);
				break;

			case 4:
				// Example: a start in May (5) gives 1+3*(4/3) = 4, April, and three months later
				// gives July.
				limitDate = new DateTime(1+3*((startDate.month-1)/3),startDate.year).plusMonths(3);
				break;

			case 5:
				limitDate = new DateTime(1+2*((startDate.month-1)/2),startDate.year).plusMonths(2);
				break;

			case 6:
				// The span is one month, so the period starts at the start's own month.
				limitDate = new DateTime(startDate.month,startDate.year).plusMonths(1);
				break;

			case 10:
				// From here on the limit is startDate plus a fixed number of days. For example, a
				// start on the 1st with type 24 gives the 15th.
				limitDate = startDate.plusDays(28);
				break;

			case 17:
				limitDate = startDate.plusDays(21);
				break;

			case 18:
				limitDate = startDate.plusDays(20);
				break;

			case 19:
				limitDate = startDate.plusDays(19);
				break;

			case 20:
				limitDate = startDate.plusDays(18);
				break;

			case 21:
				limitDate = startDate.plusDays(17);
				break;

			case 22:
				limitDate = startDate.plusDays(16);
				break;

			case 23:
				limitDate = startDate.plusDays(15);
				break;

			case 24:
				limitDate = startDate.plusDays(14);
				break;

			case 28:
				limitDate = startDate.plusDays(10);
				break;

			case 31:
				limitDate = startDate.plusDays(7);
				break;

			case 32:
				limitDate = startDate.plusDays(6);
				break;

			case 33:
				limitDate = startDate.plusDays(5);
				break;

			case 34:
				limitDate = startDate.plusDays(4);
				break;

			case 35:
				limitDate = startDate.plusDays(3);
				break;

			case 36:
				limitDate = startDate.plusDays(2);
				break;

			case 37:
				limitDate = startDate.plusDays(1);
				break;

			case 63:
				// Same quarter rounding as type 4.
				limitDate = new DateTime(1+3*((startDate.month-1)/3),startDate.year).plusMonths(3);
				break;

			case 64:
				// Same year rounding as type 1.
				limitDate = new DateTime(1,startDate.year).plusYears(1);
				break;

		}

		// The limit is tested one day early. With a limit on the 15th, an end on the 14th passes
		// and an end on the 13th warns.
		if (limitDate != null && endDate.isBefore(limitDate.minusDays(1)))
		{
			JOptionPane.showMessageDialog(this,"Attention !\nLa date de fin, le type de code\net la date de début (ou date courante) sont incompatibles.\nAuncun code "+type+" ne pourra être obtenu par l\'utilisateur.","Problème de cohérence",JOptionPane.WARNING_MESSAGE);
			// Only a warning dialog. The caller decides what to do with false, and no exception is
			// thrown.
			return false;
		}
		return true;
	}

	/**
	 * Sorts rights[min..max) in place, so the row order changes with it. Indexes 0 to 13 each have
	 * a comparator. Any other index leaves the comparator null, and the rows are then left as
	 * they are (rights have no natural ordering).
	 */
	final void sortRows(int index,int min,int max)
	{
		Comparator comparator = null;
		// The case numbers are full-view field numbers, the same as in the Modifier switch. For
		// example, 10 sorts by period start. Each comparator receives this editor.
		switch (index)
		{
			case 0:
				comparator = new RightHolderComparator(this);
				break;

			case 1:
				comparator = new RightDoorComparator(this);
				break;

			case 2:
				comparator = new RightCodeTypeComparator(this);
				break;

			case 3:
				comparator = new RightStartDateComparator(this);
				break;

			case 4:
				comparator = new RightEndDateComparator(this);
				break;

			case 5:
				comparator = new RightDelayComparator(this);
				break;

			case 6:
				comparator = new RightS0Comparator(this);
				break;

			case 7:
				comparator = new RightS1Comparator(this);
				break;

			case 8:
				comparator = new RightS2Comparator(this);
				break;

			case 9:
				comparator = new RightUsageComparator(this);
				break;

			case 10:
				comparator = new RightPeriodStartComparator(this);
				break;

			case 11:
				comparator = new RightPeriodDurationComparator(this);
				break;

			case 12:
				comparator = new RightPeriodDayComparator(this);
				break;

			case 13:
				comparator = new RightTrimesterComparator(this);
				break;
		}

		if (comparator == null) return;
		// Arrays.sort on objects is stable, so rows that the comparator finds equal keep their
		// relative order. A later sort of a span therefore refines an earlier one.
		Arrays.sort(((RightsTableModel)table.getModel()).rights,min,max,comparator);
		// Only revalidates. The Trier branch repaints after calling this method.
		table.revalidate();
	}
}
