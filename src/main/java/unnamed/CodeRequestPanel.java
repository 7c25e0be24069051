/*
 * Builds a form for issuing access codes: the user picks a box, outputs, a recipient name, a
 * duration and a start time, then asks for a code. Choosing a box refills the output checkboxes
 * and the duration list, and choosing a duration refills the start-hour list and the multiple-use
 * option. The request button checks the input, finds or creates the recipient, checks the user
 * limit for the period, generates the code and shows it in a dialog that can lead to printing. One
 * actionPerformed serves all three sources, and filling one combo box fires the handler of the
 * next, so the order in which they are filled matters.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Listens to its own box list, duration list and request button; the fields hold the controls that
 * actionPerformed reads.
 */
public final class CodeRequestPanel extends JPanel implements ActionListener
{
	private JComboBox accessBox, civilityBox, durationBox, startHourBox;
	private JCheckBox output0Check, output1Check, output2Check, multiUseCheck;
	private JButton getCodeButton;
	private JTextField lastNameField, firstNameField;
	private DatePickerButton startDatePicker;
	/**
	 * Passed to every lookup, save and dialog; it stays null when building it in the constructor
	 * throws, because that failure is only logged.
	 */
	private GestionnaireAuthorization accessManager;
	public CodeRequestPanel(User manager)
	{
		try
		{
			accessManager = new GestionnaireAuthorization(manager);
		} catch(Exception e)
		{
			AppLogger.instance.severe("Impossible de récupérer le gestionnaire !");
		}
		setOpaque(false);
		CodeRequestPanel self = this;
		// One GridBagConstraints is reused for every add, so each add sets gridx, gridy and spans
		// again; GridBagLayout copies the constraints when the component is added.
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(2, 2, 2, 2);
		self.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), "RapidoCode"));
		JPanel concern = new JPanel(new GridBagLayout());
		concern.setOpaque(false);
		concern.setBorder(BorderFactory.createTitledBorder("Concernant"));
		JPanel accessPanel = new JPanel(new GridBagLayout());
		accessPanel.setOpaque(false);
		cons.gridx = 0;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		accessPanel.add(new JLabel("Accès :"), cons);
		cons.gridx = 1;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		accessPanel.add(self.accessBox = new JComboBox(), cons);
		self.accessBox.setOpaque(false);
		self.accessBox.setBackground(Color.WHITE);
		JPanel outputs = new JPanel(new GridBagLayout());
		outputs.setOpaque(false);
		cons.gridx = 0;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		outputs.add(self.output0Check = new JCheckBox("Sortie 0"), cons);
		self.output0Check.setOpaque(false);
		cons.gridx = 0;cons.gridy = 1;cons.gridwidth = 1;cons.gridheight = 1;
		outputs.add(self.output1Check = new JCheckBox("Sortie 1"), cons);
		self.output1Check.setOpaque(false);
		cons.gridx = 0;cons.gridy = 2;cons.gridwidth = 1;cons.gridheight = 1;
		outputs.add(self.output2Check = new JCheckBox("Sortie 2"), cons);
		self.output2Check.setOpaque(false);
		cons.gridx = 0;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		concern.add(accessPanel, cons);
		cons.gridx = 1;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		concern.add(outputs, cons);
		JPanel user = new JPanel(new GridBagLayout());
		user.setOpaque(false);
		user.setBorder(BorderFactory.createTitledBorder("Utilisateur"));
		cons.gridx = 0;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		user.add(new JLabel("Civilité :"), cons);
		cons.gridx = 1;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		user.add(new JLabel("Nom :"), cons);
		cons.gridx = 2;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		user.add(new JLabel("Prénom :"), cons);
		cons.gridx = 0;cons.gridy = 1;cons.gridwidth = 1;cons.gridheight = 1;
		String[] civilities = { "M.", "Mme.", "Melle.", "Sté." };
		user.add(self.civilityBox = new JComboBox(civilities), cons);
		self.civilityBox.setOpaque(false);
		self.civilityBox.setBackground(Color.WHITE);
		// Editable so that a civility missing from the list can be typed; getSelectedItem then
		// returns the typed text when a new user is created.
		self.civilityBox.setEditable(true);
		cons.gridx = 1;cons.gridy = 1;cons.gridwidth = 1;cons.gridheight = 1;
		user.add(self.lastNameField = new JTextField(10), cons);
		cons.gridx = 2;cons.gridy = 1;cons.gridwidth = 1;cons.gridheight = 1;
		user.add(self.firstNameField = new JTextField(10), cons);
		JPanel code = new JPanel(new GridBagLayout());
		code.setOpaque(false);
		code.setBorder(BorderFactory.createTitledBorder("Code"));
		JPanel duration = new JPanel(new GridBagLayout());
		duration.setOpaque(false);
		cons.gridx = 0;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		duration.add(new JLabel("Durée :"), cons);
		cons.gridx = 1;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		duration.add(self.durationBox = new JComboBox(), cons);
		self.durationBox.setOpaque(false);
		self.durationBox.setBackground(Color.WHITE);
		cons.gridx = 2;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		// Starts checked; the duration handler may hide it and force it back on.
		duration.add(self.multiUseCheck = new JCheckBox("Usage multiple", true), cons);
		self.multiUseCheck.setOpaque(false);
		cons.gridx = 0;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		code.add(duration, cons);
		JPanel startDate = new JPanel(new GridBagLayout());
		startDate.setOpaque(false);
		cons.gridx = 0;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		startDate.add(new JLabel("Débutant le :"), cons);
		cons.gridx = 1;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		startDate.add(self.startDatePicker = new DatePickerButton(), cons);
		self.startDatePicker.setOpaque(false);
		cons.gridx = 2;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		startDate.add(new JLabel("à"), cons);
		cons.gridx = 3;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		startDate.add(self.startHourBox = new JComboBox(), cons);
		self.startHourBox.setOpaque(false);
		self.startHourBox.setBackground(Color.WHITE);
		cons.gridx = 4;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		startDate.add(new JLabel("heure(s)"), cons);
		cons.gridx = 0;cons.gridy = 1;cons.gridwidth = 1;cons.gridheight = 1;
		code.add(startDate, cons);
		self.setLayout(new GridBagLayout());
		// These wider side insets apply only to the three section panels and the button added
		// below.
		cons.insets = new Insets(5, 30, 5, 30);
		cons.fill = GridBagConstraints.BOTH;
		cons.gridx = 0;cons.gridy = 0;cons.gridwidth = 1;cons.gridheight = 1;
		self.add(concern, cons);
		cons.gridx = 0;cons.gridy = 1;cons.gridwidth = 1;cons.gridheight = 1;
		self.add(user, cons);
		cons.gridx = 0;cons.gridy = 2;cons.gridwidth = 1;cons.gridheight = 1;
		self.add(code, cons);
		// NONE keeps the button at its preferred size instead of stretching it across the column.
		cons.fill = GridBagConstraints.NONE;
		cons.gridx = 0;cons.gridy = 3;cons.gridwidth = 1;cons.gridheight = 1;
		self.add(self.getCodeButton = DataBlock.createButton("Obtenir", Color.BLUE), cons);
		// Listeners are registered before loadBoxes, so filling accessBox already runs the box
		// handler.
		self.accessBox.addActionListener(self);
		self.getCodeButton.addActionListener(self);
		self.durationBox.addActionListener(self);
		self.accessBox.setToolTipText("Veuillez séléctionner le boitier pour lequel vous souhaitez un code");
		self.civilityBox.setToolTipText("Veuillez préciser la civilité du destinataire du code");
		self.durationBox.setToolTipText("Veuillez préciser la durée du code souhaité");
		self.startHourBox.setToolTipText("Veuillez préciser l'heure de début du code souhaité");
		self.output0Check.setToolTipText("Veuillez préciser si la sortie S0 doit etre activée ou non");
		self.output1Check.setToolTipText("Veuillez préciser si la sortie S1 doit etre activée ou non");
		self.output2Check.setToolTipText("Veuillez préciser si la sortie S2 doit etre activée ou non");
		self.multiUseCheck.setToolTipText("Veuillez préciser si le code souhaité est à usage unique ou multiple");
		self.getCodeButton.setToolTipText("Cliquez pour obtenir le code");
		self.lastNameField.setToolTipText("Veuillez préciser le nom du destinataire du code");
		self.firstNameField.setToolTipText("Veuillez préciser le prénom du destinataire du code");
		self.startDatePicker.setToolTipText("Veuillez préciser la date de début du code souhaité");
		loadBoxes();
	}
	/**
	 * Fetches the manager's boxes, sorts them and replaces the list; adding the first item to the
	 * emptied combo box selects it, which fires actionPerformed and refills the outputs and
	 * durations for that box.
	 */
	public final void loadBoxes()
	{
		// The custom renderer is detached while the list is rebuilt and reattached afterwards,
		// whether or not the fetch fails.
		accessBox.setRenderer(null);
		try
		{
			Access[] boxes = GateBox.getBoxesForManager(accessManager);
			Arrays.sort(boxes);
			accessBox.removeAllItems();
			// Disabled when the manager has no box; the box handler enables or disables it again
			// from the number of durations.
			getCodeButton.setEnabled(boxes.length > 0);
			for(int i = 0; i < boxes.length; i ++)
				accessBox.addItem(boxes[i]);
		}
		catch(Exception e)
		{
			AppLogger.instance.severe("Impossible d'obtenir la liste des portiers !");
			// When the fetch throws, removeAllItems has not run yet, so the previous items stay
			// listed.
			JOptionPane.showMessageDialog(this, "Impossible d'obtenir la liste des boitiers\n" + e.getMessage(), "RapidoCode", JOptionPane.ERROR_MESSAGE);
		}
		accessBox.setRenderer(ItemCellRenderer.instance);
	}
	// Interception des événements
	@Override public final void actionPerformed(ActionEvent event)
	{
		if(accessBox.equals(event.getSource()))
		{
			// Items are cast to GateBox although loadBoxes adds them as Access, so every listed
			// box must be a GateBox.
			GateBox access = (GateBox)accessBox.getSelectedItem();
			if(access != null)
			{
				// In multi-user mode the outputs are hidden and fixed to S0 alone, giving mask 1
				// at request time; other masks are only tried when that range is full.
				if(access.multiUserMode)
				{
					output0Check.setSelected(true);
					output1Check.setSelected(false);
					output2Check.setSelected(false);
					output0Check.setVisible(false);
					output1Check.setVisible(false);
					output2Check.setVisible(false);
				}
				else
				{
					output0Check.setText(access.s0Name);
					output1Check.setText(access.s1Name);
					output2Check.setText(access.s2Name);
					// An output counts as available only when its name is neither null nor empty;
					// otherwise its checkbox is hidden.
					boolean out0Available = access.s0Name != null && ! "".equals(access.s0Name);
					boolean out1Available = access.s1Name != null && ! "".equals(access.s1Name);
					boolean out2Available = access.s2Name != null && ! "".equals(access.s2Name);
					output0Check.setVisible(out0Available);
					output1Check.setVisible(out1Available);
					output2Check.setVisible(out2Available);
					output0Check.setSelected(false);
					output1Check.setSelected(false);
					output2Check.setSelected(false);
					// With exactly one available output, that output is checked and locked so the
					// request cannot end with an empty mask; for example, names "A", "" and null
					// select and lock the first checkbox.
					if(out0Available && ! out1Available && ! out2Available)
					{
						output0Check.setSelected(true);
						output0Check.setEnabled(false);
					}
					else if(! out0Available && out1Available && ! out2Available)
					{
						output1Check.setSelected(true);
						output1Check.setEnabled(false);
					}
					else if(! out0Available && ! out1Available && out2Available)
					{
						output2Check.setSelected(true);
						output2Check.setEnabled(false);
					}
					else
					{
						// Two, three or no available outputs: all are enabled and cleared, and the
						// user must tick at least one before requesting.
						output0Check.setEnabled(true);
						output1Check.setEnabled(true);
						output2Check.setEnabled(true);
						output0Check.setSelected(false);
						output1Check.setSelected(false);
						output2Check.setSelected(false);
					}
				}
				try
				{
					// Types come from the manager for this box and are sorted; adding the first
					// kept type selects it, which fires the duration handler.
					CodeType[] types = accessManager.findTypeCodes((Object)access);
					Arrays.sort(types);
					durationBox.removeAllItems();
					for(int i = 0; i < types.length; i ++)
						if(types[i].isSelectable() && access.appliesTo(types[i]))
							durationBox.addItem(types[i]);
					// This is enabled from the count of types kept by the isSelectable and allows
					// filters above.
					getCodeButton.setEnabled(durationBox.getItemCount() > 0);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					AppLogger.instance.severe("Impossible d'obtenir la liste des durées !");
					JOptionPane.showMessageDialog(this, "Impossible d'obtenir la liste des durées\n" + e.getMessage(), "RapidoCode", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		else if(durationBox.equals(event.getSource()))
		{
			CodeType type = (CodeType)durationBox.getSelectedItem();
			if(type != null)
			{
				// The hour list depends on the type number: below 7 or above 38 every hour from 00
				// to 23 is offered; from 7 to 38 only 00 and 12 are offered.
				startHourBox.removeAllItems();
				if(type.number < 7 || type.number > 38)
					for(int i = 0; i < 24; i ++)
					{
						// Left-pads to two digits: i = 5 gives "005", whose last two characters
						// are "05"; i = 17 gives "0017" and keeps "17".
						String hour = "00" + i;
						startHourBox.addItem(hour.substring(hour.length() - 2));
					}
				else
				{
					startHourBox.addItem("00");
					startHourBox.addItem("12");
				}
				// Types numbered below 24 always give multiple-use codes, so the option is forced
				// on and hidden; from 24 up the user may clear it.
				if(type.number < 24)
				{
					multiUseCheck.setSelected(true);
					multiUseCheck.setVisible(false);
				}
				else
					multiUseCheck.setVisible(true);
			}
		}
		else if(getCodeButton.equals(event.getSource()))
		{
			String lastName = lastNameField.getText(), firstName = firstNameField.getText();
			// Only the last name is required, and the first name is passed to the lookup as typed;
			// these checks come before the try below, so failing them keeps the typed names.
			if(lastName == null || "".equals(lastName))
			{
				JOptionPane.showMessageDialog(this, "Vous devez préciser le nom de l'utilisateur", "RapidoCode", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(! (output0Check.isSelected() || output1Check.isSelected() || output2Check.isSelected()))
			{
				JOptionPane.showMessageDialog(this, "Vous devez activer au moins une sortie !", "RapidoCode", JOptionPane.ERROR_MESSAGE);
				return;
			}
			User user = null;
			try
			{
				// When names match, a chooser opens under the enclosing JFrame, and walking up
				// getParent needs the panel to sit inside one; if no one is chosen or nothing
				// matches, a new user is created below.
				User[] users = User.findByName(lastName, firstName);
				if(users.length != 0)
				{
					Container p = this;
					while(! (p instanceof JFrame))
						p = p.getParent();
					UserChoiceDialog dialog = new UserChoiceDialog(accessManager, users, (JFrame)p);
					dialog.setVisible(true);
					if(dialog.selectedUser != null)
						user = dialog.selectedUser;
				}
				if(user == null)
				{
					boolean ok = false;
					user = new User();
					// The new user belongs to the manager, who then finds him in his user lists.
					user.ownerId = accessManager.id;
					user.civility = (String)civilityBox.getSelectedItem();
					user.lastName = lastName;
					user.firstName = firstName;
					user.locked = false;
					user.admin = false;
					user.level = 0;
					// Password and login are each built from 15 random bytes turned into a String;
					// only the login is drawn again on each retry.
					Random rnd = new SecureRandom();
					byte[] bytes = new byte[15];
					rnd.nextBytes(bytes);
					user.password = new String(bytes);
					// Up to 10 saves are tried, each with a fresh login, because the warning
					// treats a failed save as a login or password clash; after 10 failures the
					// request stops with an error.
					int count = 10;
					while(! ok && count > 0)
					{
						rnd.nextBytes(bytes);
						user.login = new String(bytes);
						try
						{
							user.save();
							ok = true;
						}
						catch(Exception e)
						{
							AppLogger.instance.warning("Impossible de sauvegarder l'utilisateur (login/password existants ?)!");
							ok = false;
							count --;
						}
					}
					if(! ok)
					{
						JOptionPane.showMessageDialog(this, "Impossible de stoquer l'utilisateur", "RapidoCode", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}
			catch(Exception e)
			{
				AppLogger.instance.severe("Impossible de sauvegarder l'utilisateur !");
				JOptionPane.showMessageDialog(this, "Impossible de sauvegarder l'utilisateur\n" + e.getMessage(), "RapidoCode", JOptionPane.ERROR_MESSAGE);
				return;
			}
			finally
			{
				// Runs on every exit from the lookup, including the early returns and the catch,
				// so the name fields are cleared whether or not a user was obtained.
				lastNameField.setText("");
				firstNameField.setText("");
			}
			try
			{
				CodeGenerator generator = new CodeGenerator();
				// Each checked output sets one bit: S0 = 1, S1 = 2, S2 = 4; for example, S0 and S2
				// give 5.
				int outputMask = (output0Check.isSelected() ? 1 : 0) + (output1Check.isSelected() ? 2 : 0) + (output2Check.isSelected() ? 4 : 0);
				DateTime when = startDatePicker.getDate();
				// The start is the picked date at the chosen whole hour with minutes set to 0;
				// parseInt reads the two-digit label, so "08" gives 8.
				when.setHour(Integer.parseInt((String)startHourBox.getSelectedItem()));
				when.setMinute(0);
				CodeType type = (CodeType)durationBox.getSelectedItem();
				// The type's offsets are added in the order minutes, hours, days, months, years; a
				// 12:00 start with a one-day type ends at 12:00 the next day, shown as 11:59
				// through minusMinutes(1).
				DateTime end = when.plusMinutes(type.minutesOffset).plusHours(type.hoursOffset).plusDays(type.daysOffset).plusMonths(type.monthsOffset).plusYears(type.yearsOffset);
				Access access = (Access)accessBox.getSelectedItem();
				SqlAccessRight codeRight = new SqlAccessRight();
				// The right is recorded against the source record of a cloned box. Key, iv and
				// limits for generation still come from the selected record.
				codeRight.gateBox = access.cloneSource == null ? access : access.cloneSource;
				codeRight.user = user;
				codeRight.multiple = multiUseCheck.isSelected();
				codeRight.typeCode = (CodeType)durationBox.getSelectedItem();
				// Next user index for this right, mask and period; it must stay below the limit
				// the box's pack sets for this type's index.
				int userNum = CodeHistoryDao.nextUserIndex(codeRight, outputMask, when, end);
				int maxUsers = codeRight.gateBox.pack.limits[codeRight.typeCode.typeIndex()];
				// A full range ends the request for a normal box, while a multi-user box searches
				// other masks.
				if(userNum >= maxUsers)
					if(! ((GateBox)codeRight.gateBox).multiUserMode)
					{
						JOptionPane.showMessageDialog(this, "Le nombre maximum de codes pour cette plage est atteint !", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
						return;
					}
					else
					{
						// Multi-user box: try the next masks until a free user index is found
						outputMask = 2;
						while((userNum = CodeHistoryDao.nextUserIndex(codeRight, outputMask, when, end)) >= maxUsers && outputMask ++ < 8);
						// The search started at mask 2 and stepped up while each mask was full; a
						// counter that reached 8 means masks 2 to 7 gave no room, so the range is
						// reported full; otherwise outputMask and userNum hold the first mask with
						// room.
						if(outputMask >= 8)
						{
							JOptionPane.showMessageDialog(this, "Le nombre maximum de codes pour cette plage est atteint !", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				generator.init(access.key, access.iv, access.pack.limits);
				// Single use is the negation of the multiple-use flag; the generator receives the
				// start in ISO form, the user index, the type index, the mask and the box's base
				// number.
				String codeStr = generator.generate(when.toIsoString(), userNum, type.typeIndex(), ! codeRight.multiple, outputMask, access.baseNum);
				// The history either returns a stored value or stores this one; an empty result
				// makes the message show the newly generated codeStr instead.
				String encr = CodeHistoryDao.loadOrStoreValue(codeRight, accessManager, ! codeRight.multiple, outputMask, when, end, userNum, codeStr);
				String message = "<HTML><CENTER>Votre code pour le portier <BR><I><U>"
								+ codeRight.gateBox.boxName;
				// Output names are listed only for a normal box, joined by " + "; with S0 and S2
				// checked this gives "(name0 + name2)".
				if(! ((GateBox)codeRight.gateBox).multiUserMode)
					message = message
								+ " ("
								+ (output0Check.isSelected() ? codeRight.gateBox.s0Name : "")
								+ (output0Check.isSelected() && (output1Check.isSelected() || output2Check.isSelected()) ? " + " : "")
								+ (output1Check.isSelected() ? codeRight.gateBox.s1Name : "")
								+ (output1Check.isSelected() && output2Check.isSelected() ? " + " : "")
								+ (output2Check.isSelected() ? codeRight.gateBox.s2Name : "")
								+ ") ";
				message = message
								+ "</U></I> est le<P><P><B><FONT COLOR=BLUE SIZE=4>"
								+ spaceDigits(("".equals(encr) ? codeStr : encr))
								+ "</FONT></B><P><P>"
								+ "Code valable du " + when + "<P>au " + end.minusMinutes(1) + " (soit " + codeRight.typeCode.label + ")";
				// Custom buttons replace the standard options, so each gets a listener that stores
				// the button as the pane's value and hides the dialog; getValue then tells which
				// one was pressed, and closing the window does not lead to printing.
				JButton printButton = DataBlock.createButton("Imprimer", Color.YELLOW), quitButton = DataBlock.createButton("Quitter", Color.GRAY);
				JOptionPane pane = new JOptionPane(new JLabel(message), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] { printButton, quitButton });
				JDialog dialog = pane.createDialog(this, "Code Utilisateur");
				printButton.addActionListener(new PrintButtonListener(pane, printButton));
				quitButton.addActionListener(new CodeRequestQuitListener(pane, quitButton));
				dialog.setVisible(true);
				if(printButton.equals(pane.getValue()))
				{
					// Unlike the on-screen message, the printed subject always lists the checked
					// output names.
					String subject = "Votre code pour le portier " + codeRight.gateBox.boxName + " ("
													+ (output0Check.isSelected() ? codeRight.gateBox.s0Name : "")
													+ (output0Check.isSelected() && (output1Check.isSelected() || output2Check.isSelected()) ? " + " : "")
													+ (output1Check.isSelected() ? codeRight.gateBox.s1Name : "")
													+ (output1Check.isSelected() && output2Check.isSelected() ? " + " : "")
													+ (output2Check.isSelected() ? codeRight.gateBox.s2Name : "")
													+ ") est le :";
					String when2Str = "Code valable du " + when + " au " + end.minusMinutes(1) + " (soit " + codeRight.typeCode.label + ")";
					String codeStrFinal = spaceDigits(("".equals(encr) ? codeStr : encr));
					// The print dialog is parented to the panel's top-level ancestor, cast to
					// JFrame.
					PrintCodeDialog message2 = new PrintCodeDialog(accessManager, codeRight.user, codeRight.gateBox, subject, codeStrFinal, when2Str, (JFrame)getTopLevelAncestor());
					message2.setVisible(true);
				}
			}
			catch(Exception e)
			{
				// Any failure from hour parsing to code generation shows this one generic error; a
				// user saved above is not removed here.
				AppLogger.instance.severe("Impossible d'obtenir le code !");
				JOptionPane.showMessageDialog(this, "Impossible d'obtenir le code !", "RapidoCode", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	/**
	 * Puts a space between consecutive characters, so "1234" becomes "1 2 3 4"; the input needs at
	 * least one character because the last one is read at src.length() - 1.
	 */
	private static String spaceDigits(String src)
	{
		String dst = "";
		for(int i = 0; i < src.length() - 1; i ++)
			dst += src.substring(i, i + 1) + ' ';
		dst += src.substring(src.length() - 1);
		return dst;
	}
} // class CodeRequestPanel
