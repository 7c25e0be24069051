/*
 * Lets a user pick one of the gate boxes returned for them and one of five functions, enter either
 * an existing code or a date and time, and computes a function code from these inputs. buildUi
 * lays out the widgets and registers this dialog as listener of both combo boxes and both buttons,
 * and loadUsers fills the box list and presets the time. After that, actionPerformed drives
 * everything. Changing the box or the function relabels and shows or hides the output checkboxes
 * through updateOutputs, and the function choice also swaps the code field for the time fields.
 * Obtain checks the input against the box's base, builds a one-digit prefix plus a base 14
 * payload, and passes it to a Base64Codec built from the box's key and IV. It then shows the
 * result in a dialog whose MemoCodeUSB button starts SaveToMemoCodeTask.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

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
import javax.swing.SwingConstants;

public final class FunctionCodeDialog extends UserDialogBase {
	public FunctionCodeDialog(final User currentUser, final JFrame parentFrame) {
		super(currentUser, "Code fonction", parentFrame);

		enableHelp("Codes_Fonctions");
	}

	@Override
	protected final void loadUsers() {
		// The item renderer is detached while the box list is filled and set again afterwards; the
		// early return below leaves it detached and also skips the time preset.
		this.accessComboBox.setRenderer(null);

		try {
			// A failure of this lookup is reported with its message, and the method still goes on
			// to restore the renderer and preset the time.
			final Access[] accesses = GateBox.getBoxesForManager(this.user);
			if (accesses.length == 0) {
				JOptionPane.showMessageDialog(
					this,
					"Vous devez déclarer au moins un portier avant\n" +
					"de pouvoir obtenir un code fonction !",
					"Code fonctions",
					JOptionPane.ERROR_MESSAGE);

				this.accessComboBox.setEnabled(false);
				this.obtainButton.setEnabled(false);

				return;
			}
			// Selecting an item fires the combo's action event, and the access branch of
			// actionPerformed is the only place that enables the Obtain button.
			for (int i = 0; i < accesses.length; i++)
				this.accessComboBox.addItem(accesses[i]);
			if (accesses.length > 0)
				this.accessComboBox.setSelectedIndex(0);

			// Reselecting the first function fires its action event too, so the outputs and the
			// code or time panel follow the first box.
			this.functionComboBox.setSelectedIndex(0);
		} catch (final Exception ex) {
			JOptionPane.showMessageDialog(
				this,
				"Impossible d'obtenir la liste des boitiers\n" +
				ex.getMessage(),
				"Code fonctions",
				JOptionPane.ERROR_MESSAGE);
		}

		this.accessComboBox.setRenderer(ItemCellRenderer.instance);

		final DateTime now = new DateTime();
		// Rounds up to the next ten-minute slot: 37 gives "40", 55 gives "00" of the next hour,
		// and 23:55 gives 00h00 of the next day.
		final DateTime next = now.plusMinutes(10 - (now.minute % 10));
		this.dateTimePicker.setDate(next);
		// The hour index is the hour itself. Because next.minute is a multiple of ten, dividing by
		// ten gives the index of the 00 to 50 minute list, so 40 gives index 4.
		this.hourComboBox.setSelectedIndex(next.hour);
		this.minuteComboBox.setSelectedIndex(next.minute / 10);
	}

	@Override
	protected final void buildUi() {
		// Layout constraints, to reuse during layout construction
		// and filling
		final GridBagConstraints constraints = new GridBagConstraints();
		// GridBagLayout keeps its own copy of the constraints on each add, so this single object
		// can be edited and reused for every component below.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(5, 5, 5, 5);

		// Local panels used during UI construction
		JPanel panel, panel1, panel2;

		// First panel : boxes dropdown list
		panel = new JPanel(new GridBagLayout());
		{
			panel.setOpaque(false);
			{
				constraints.gridx = 0;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;
				panel.add(new JLabel("Accès :"), constraints);
			}
			{
				constraints.gridx = 1;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;

				panel.add(
					(this.accessComboBox = new JComboBox()),
					constraints);
			}
		}

		panel1 = new JPanel(new GridBagLayout());
		{
			panel1.setOpaque(false);
			{
				constraints.gridx = 0;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;
				panel1.add(new JLabel("Fonction :"), constraints);
			}
			{
				constraints.gridx = 1;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;

				// Item order matters: the selected index, not the text, is what actionPerformed
				// and updateOutputs test.
				panel1.add(
					(this.functionComboBox =
						new JComboBox(new String[] {
							"Nouvelle opposition",
							"Suppression d'une opposition",
							"Nouveau code perso",
							"Suppression d'un code perso",
							"Réglage date/heure" })),
					constraints);
			}
		}

		codePanel = new JPanel(new GridBagLayout());
		{
			codePanel.setOpaque(false);
			{
				constraints.gridx = 0;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;
				codePanel.add(new JLabel("Code :"), constraints);
			}
			{
				constraints.gridx = 1;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;

				codePanel.add(
					(this.codeField = new JTextField(10)),
					constraints);
			}
		}

		timePanel = new JPanel(new GridBagLayout());
		{
			timePanel.setOpaque(false);
			{
				constraints.gridx = 0;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;
				timePanel.add(
					(this.dateTimePicker = new DatePickerButton()),
					constraints);
			}
			{
				constraints.gridx = 1;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;
				// With 24 entries starting at 00, an item's index is also its hour.
				timePanel.add(
					(this.hourComboBox =
						new JComboBox(new String[] {
							"00",
							"01",
							"02",
							"03",
							"04",
							"05",
							"06",
							"07",
							"08",
							"09",
							"10",
							"11",
							"12",
							"13",
							"14",
							"15",
							"16",
							"17",
							"18",
							"19",
							"20",
							"21",
							"22",
							"23" })),
					constraints);
			}
			{
				constraints.gridx = 2;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;
				timePanel.add(new JLabel("h"), constraints);
			}
			{
				constraints.gridx = 3;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;
				// Minutes come in ten-minute steps, and the date/time case turns the selected
				// index back into minutes by multiplying it by ten.
				timePanel.add(
					(this.minuteComboBox =
						new JComboBox(new String[] {
							"00",
							"10",
							"20",
							"30",
							"40",
							"50"})),
					constraints);
			}
			{
				constraints.gridx = 4;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;
				timePanel.add(new JLabel("mn"), constraints);
			}
		}

		outputsPanel = new JPanel(new GridBagLayout());
		{
			outputsPanel.setOpaque(false);
			outputsPanel.setBorder(BorderFactory.createTitledBorder("Sorties"));
			{
				constraints.gridx = 0;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;

				outputsPanel.add((this.output1CheckBox = new JCheckBox()), constraints);
			}
			{
				constraints.gridx = 1;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;

				outputsPanel.add((this.output2CheckBox = new JCheckBox()), constraints);
			}
			{
				constraints.gridx = 2;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;

				outputsPanel.add((this.output3CheckBox = new JCheckBox()), constraints);
			}
			this.output1CheckBox.setOpaque(false);
			this.output2CheckBox.setOpaque(false);
			this.output3CheckBox.setOpaque(false);
			// The panel stays hidden until updateOutputs finds the function at index 2 together
			// with more than one named output.
			outputsPanel.setVisible(false);
		}

		panel2 = new JPanel(new GridBagLayout());
		{
			panel2.setOpaque(false);
			{
				constraints.gridx = 0;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;

				panel2.add(
					(this.obtainButton =
						DataBlock.createButton("Obtenir", Color.BLUE)),
				constraints);
			}
			{
				constraints.gridx = 1;
				constraints.gridy = 0;
				constraints.gridwidth = 1;
				constraints.gridheight = 1;

				panel2.add(
					(this.cancelButton =
						DataBlock.createButton("Annuler", Color.GRAY)),
					constraints);
			}
			// Obtain stays disabled until a box is selected in the access combo.
			this.obtainButton.setEnabled(false);
		}

		{
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			this.getContentPane().add(panel, constraints);
		}
		{
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			this.getContentPane().add(panel1, constraints);
		}
		{
			constraints.gridx = 0;
			constraints.gridy = 2;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			// The code and time panels share one grid cell. Only one is visible at a time, and the
			// function combo handler swaps them.
			this.getContentPane().add(codePanel, constraints);
			this.getContentPane().add(timePanel, constraints);
			this.timePanel.setVisible(false);
		}
		{
			constraints.gridx = 0;
			constraints.gridy = 3;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			this.getContentPane().add(outputsPanel, constraints);
		}
		{
			constraints.gridx = 0;
			constraints.gridy = 4;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			this.getContentPane().add(panel2, constraints);
		}

		// One listener serves all four widgets, and actionPerformed tells them apart by event
		// source.
		this.accessComboBox.addActionListener(this);
		this.functionComboBox.addActionListener(this);
		this.obtainButton.addActionListener(this);
		this.cancelButton.addActionListener(this);

		this.accessComboBox.setToolTipText("Veuillez sélectionner le boitier pour lequel obtenir le code fonction");
		this.functionComboBox.setToolTipText("Veuillez sélectionner la fonction que le code doit remplir");
		this.codeField.setToolTipText("Veuillez indiquer le code à annuler ou a ajouter");
		this.outputsPanel.setToolTipText("Veuillez indiquer les sorties que le code doit activer");
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		if (this.cancelButton.equals(event.getSource())) {

			this.setVisible(false);
			this.dispose();

		} else if (this.obtainButton.equals(event.getSource())) {

			final String code = this.codeField.getText();
			// For index 2, the checkboxes may be hidden. With a single named output, updateOutputs
			// has already ticked it, so this check passes.
			if (!this.output1CheckBox.isSelected()
				&& !this.output2CheckBox.isSelected()
				&& !this.output3CheckBox.isSelected()
				&& this.functionComboBox.getSelectedIndex() == 2) {

				JOptionPane.showMessageDialog(
						this,
						"Au moins une sortie doit être activée !",
						"Code fonctions",
						JOptionPane.ERROR_MESSAGE);

				return;
			}

			// When the selected box has a cloneSource, that source supplies the key, IV, base and
			// serial number used from here on, including for MemoCode saving.
			final GateBox box = (((GateBox)this.accessComboBox.getSelectedItem()).cloneSource == null
					? (GateBox)this.accessComboBox.getSelectedItem()
					: (GateBox)((GateBox)this.accessComboBox.getSelectedItem()).cloneSource);
			final Base64Codec encoder = new Base64Codec(box.key, box.iv);

			// Code must be valid
			final int minLength = CodeUtils.codeLength(15, box.baseNum);
			final int maxLength = CodeUtils.codeLength(30, box.baseNum);
			// Every function except date/time needs a code whose length lies between the two
			// CodeUtils.codeLength bounds for the box's base. Indexes 2 and 3 later demand exactly
			// the lower bound.
			if (this.functionComboBox.getSelectedIndex() != 4
					&& (code.length() > maxLength
					|| code.length() < minLength)) {

				JOptionPane.showMessageDialog(
						this,
						"Le code saisi n'est pas un code valide !",
						"Code fonctions",
						JOptionPane.ERROR_MESSAGE);

				return;
			}
			try {
				// Any code that parseRadix rejects is reported as invalid before encoding starts;
				// date/time (index 4) has no code to parse.
				if (this.functionComboBox.getSelectedIndex() != 4)
					CodeUtils.parseRadix(code, box.baseNum);
			} catch (final Exception ex) {
				JOptionPane.showMessageDialog(
						this,
						"Le code saisi n'est pas un code valide !",
						"Code fonctions",
						JOptionPane.ERROR_MESSAGE);

				return;
			}

			// Any exception thrown below, including InvalidCodeException, shows one generic
			// failure message and leaves the form open for another try.
			try {
				final String text;
				// The function index chooses the first character of the text to encode: 1, 2, 3
				// and 4 for indexes 0 to 3, and 6 for date/time.
				switch (this.functionComboBox.getSelectedIndex()) {
					case 0 : {
						final int length = code.length();
						// The parsed code is rewritten in base 14 behind eight zeros, and more
						// than 16 characters means more than eight base 14 digits, which is
						// rejected. The padding lets the tail taken for digitsFor reach eight
						// digits even for short values: "1A3" becomes "000000001A3", and an
						// eight-digit tail gives "000001A3".
						final String digits = "00000000" + CodeUtils.toRadix(CodeUtils.parseRadix(code, box.baseNum), 14);
						if (digits.length() > 16)
							throw new InvalidCodeException("Le code \"" + code + "\" n'est pas un code opposable !");
						final String payload = digits.substring(digits.length() - Base64Codec.digitsFor(length, box.baseNum));
						text = encoder.generate("1" + payload, box.baseNum);
						break;
					}
					// Same conversion and limit as index 0, only with prefix 2.
					case 1 : {
						final int length = code.length();
						final String digits = "00000000" + CodeUtils.toRadix(CodeUtils.parseRadix(code, box.baseNum), 14);
						if (digits.length() > 16)
							throw new InvalidCodeException("Le code \"" + code + "\" n'est pas un code opposable !");
						final String payload = digits.substring(digits.length() - Base64Codec.digitsFor(length, box.baseNum));
						text = encoder.generate("2" + payload, box.baseNum);
						break;
					}
					case 2 : {
						// This length refusal sits inside the try but returns before anything is
						// encoded, so the form stays open.
						if (code.length() != CodeUtils.codeLength(15, box.baseNum)) {
							JOptionPane.showMessageDialog(
									this,
									"<HTML>Le code saisi n'est pas un code valide !<P>(Les codes perso doivent faire "
											+ CodeUtils.codeLength(15, box.baseNum)
											+ " caractères)",
									"Code perso",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						final boolean output1 = this.output1CheckBox.isSelected();
						final boolean output2 = this.output2CheckBox.isSelected();
						final boolean output3 = this.output3CheckBox.isSelected();
						if (!output1 && !output2 && !output3)
							throw new InvalidCodeException("Une sortie au moins doit être activée");
						// Selected outputs as a bit mask, then as an index in the base 14 digits
						final int outputs = (output1 ? 1 : 0) | (output2 ? 2 : 0) | (output3 ? 4 : 0);
						// With three checkboxes the mask ranges from 1 to 7, so the index is the
						// mask minus one and picks one base 14 digit. Output 1 alone gives '0',
						// outputs 1 and 3 give mask 5 and '4', and all three give '6'.
						final int outputIndex = outputs - (outputs >= 9 ? 2 : 1);
						final int length = code.length();
						// Four zeros with an eight-character limit allow at most four base 14
						// digits. The output digit is appended after this payload.
						final String digits = "0000" + CodeUtils.toRadix(CodeUtils.parseRadix(code, box.baseNum), 14);
						if (digits.length() > 8)
							throw new InvalidCodeException("Le code \"" + code + "\" n'est pas un code perso valide !");
						final String payload = digits.substring(digits.length() - Base64Codec.digitsFor(length, box.baseNum));
						text = encoder.generate("3" + payload + "0123456789ABCD".charAt(outputIndex), box.baseNum);
						break;
					}
					case 3 : {
						if (code.length() != CodeUtils.codeLength(15, box.baseNum)) {
							JOptionPane.showMessageDialog(
									this,
									"<HTML>Le code saisi n'est pas un code valide !<P>(Les codes perso doivent faire "
											+ CodeUtils.codeLength(15, box.baseNum)
											+ " caractères)",
									"Code perso",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						// Same exact-length rule and conversion as index 2, but without the
						// four-digit limit or the output digit.
						final int length = code.length();
						final String digits = "0000" + CodeUtils.toRadix(CodeUtils.parseRadix(code, box.baseNum), 14);
						final String payload = digits.substring(digits.length() - Base64Codec.digitsFor(length, box.baseNum));
						text = encoder.generate("4" + payload, box.baseNum);
						break;
					}
					case 4 : {
						// The picked day gets the hour index and the minute index times ten, so
						// minutes taken from the combos are 0 to 50 and always pass the
						// multiple-of-ten check.
						final DateTime date = this.dateTimePicker.getDate();
						date.setHour(this.hourComboBox.getSelectedIndex());
						date.setMinute(this.minuteComboBox.getSelectedIndex() * 10);
						final int minutes = date.minute & 0x3f;
						if (minutes % 10 != 0)
							throw new InvalidCodeException("Le réglage de la date et de l'heure ne peut se faire qu'avec des minutes à 00,10,20,30,40, ou 50");
						// Packed date: minutes, hour, day, month and two-digit year
						final int packed = minutes
								| ((date.hour << 6) & 0x7c0)
								| ((date.day << 11) & 0xf800)
								| ((date.month << 16) & 0xf0000)
								| (((date.year % 100) << 20) & 0x7f00000);
						// The fields are 6, 5, 5, 4 and 7 bits wide, so packed stays below 2^27 =
						// 134217728 and fits the eight base 14 digits kept (14^8 = 1475789056).
						// For example, 14:30 sets the low bits to 30 | (14 << 6) = 926.
						final String digits = "00000000" + CodeUtils.toRadix(packed, 14);
						text = encoder.generate("6" + digits.substring(digits.length() - 8), box.baseNum);
						break;
					}
					default :
						// Only reached for an index outside 0 to 4; it also gives text a value on
						// every path, as a final local requires.
						text = "Erreur";
				}

				final JButton memoCodeButton = DataBlock.createButton("-> MemoCodeUSB", Color.MAGENTA);
				memoCodeButton.setToolTipText("Stoquer ce code dans une clef Memocode USB");
				final JButton quitButton = DataBlock.createButton("Quitter", Color.GRAY);

				final JLabel resultLabel = new JLabel("<HTML><CENTER>" +
					"Votre code fonction est le <P>" +
					"<B><FONT COLOR=BLUE SIZE=4>" + spaceOut(text) + "</FONT></B>");
				resultLabel.setHorizontalAlignment(SwingConstants.CENTER);
				final JOptionPane pane;
				// The two buttons are passed as the pane's options. createDialog returns a modal
				// dialog that closes when the pane's value is set, so setVisible below blocks
				// until one of the two listeners runs.
				final JDialog dialog =
					(pane =
						new JOptionPane(
							resultLabel,
							JOptionPane.INFORMATION_MESSAGE,
							JOptionPane.DEFAULT_OPTION,
							null,
							// Choices
							new Object[] {
								memoCodeButton,
								quitButton }))
					.createDialog(
							this,
							"Code fonction");

				memoCodeButton.addActionListener(new MemoCodeButtonListener(pane, memoCodeButton));
				quitButton.addActionListener(new QuitButtonListener(pane, quitButton));

				// Afterwards pane.getValue() holds the clicked button; closing the window instead
				// leaves another value, and nothing is saved.
				dialog.setVisible(true);

				// Save to MemoCodeUSB, if requested
				if (memoCodeButton.equals(pane.getValue()))
					new SaveToMemoCodeTask(box, text).start();

				// The form closes whether or not saving was asked for. Saving runs in
				// SaveToMemoCodeTask with the resolved box and the unspaced text.
				this.setVisible(false);
				this.dispose();
			} catch (final Exception ex) {
				JOptionPane.showMessageDialog(
						this,
						"Impossible de calculer le code !",
						"Code fonctions",
						JOptionPane.ERROR_MESSAGE);
			}
		} else if (this.accessComboBox.equals(event.getSource())) {
			// Ignored when no box is selected, so Obtain is never enabled without a box.
			if (this.accessComboBox.getSelectedItem() != null) {
				this.obtainButton.setEnabled(true);

				this.updateOutputs();
			}
		} else if (this.functionComboBox.equals(event.getSource())) {
			if (this.accessComboBox.getSelectedItem() != null)
				this.updateOutputs();

			if (this.functionComboBox.getSelectedIndex() == 4) {
				this.timePanel.setVisible(true);
				this.codePanel.setVisible(false);
			} else {
				this.codePanel.setVisible(true);
				this.timePanel.setVisible(false);
			}

			// pack resizes the dialog to fit whichever panel is now visible.
			this.pack();
		}
	}

	/**
	 * Sets the checkbox labels from the box's three output names, shows only those with a
	 * non-empty name, and counts them in visibleOutputCount, which decides whether the outputs
	 * panel appears.
	 */
	private final void updateOutputs() {
		final Access box = ((GateBox)this.accessComboBox.getSelectedItem());
		this.output1CheckBox.setText(box.s0Name);
		this.output2CheckBox.setText(box.s1Name);
		this.output3CheckBox.setText(box.s2Name);
		this.visibleOutputCount = 0;

		if (box.s0Name != null && !"".equals(box.s0Name)) {
			this.output1CheckBox.setVisible(true);
			this.visibleOutputCount++;
		} else
			this.output1CheckBox.setVisible(false);

		if (box.s1Name != null && !"".equals(box.s1Name)) {
			this.output2CheckBox.setVisible(true);
			this.visibleOutputCount++;
		} else
			this.output2CheckBox.setVisible(false);

		if (box.s2Name != null && !"".equals(box.s2Name)) {
			this.output3CheckBox.setVisible(true);
			this.visibleOutputCount++;
		} else
			this.output3CheckBox.setVisible(false);

		// Checkboxes are only useful when function is "perso code addition"
		// and several outputs are available
		if (this.functionComboBox.getSelectedIndex() == 2)
			this.outputsPanel.setVisible(this.visibleOutputCount > 1);
		else
			this.outputsPanel.setVisible(false);

		// With exactly one named output, that box is ticked and the others cleared, so a hidden
		// panel still yields a valid output for index 2. With zero or several outputs, earlier
		// ticks are left as they were.
		if (this.visibleOutputCount == 1) {
			this.output1CheckBox.setSelected(box.s0Name != null && !box.s0Name.equals(""));
			this.output2CheckBox.setSelected(box.s1Name != null && !box.s1Name.equals(""));
			this.output3CheckBox.setSelected(box.s2Name != null && !box.s2Name.equals(""));
		}

		this.pack();
	}

	/**
	 * Puts a space between each pair of characters, so "A1B2" becomes "A 1 B 2". An empty input
	 * makes the last substring throw.
	 */
	private final static String spaceOut(final String in) {
		String out = "";
		for (int i = 0; i < in.length() - 1; i++)
			out += in.substring(i, i + 1) + ' ';
		out += in.substring(in.length() - 1);

		return out;
	}

	// Map screen components
	private JComboBox						accessComboBox;
	private JComboBox						functionComboBox;

	private JTextField					codeField;

	private JCheckBox						output1CheckBox;
	private JCheckBox						output2CheckBox;
	private JCheckBox						output3CheckBox;

	private JButton						obtainButton;
	private JButton						cancelButton;

	// Checkboxes panel, to show and hide when needed
	private JPanel							outputsPanel;

	// Time components, shown for the date/time setting function
	private DatePickerButton			dateTimePicker;
	private JComboBox						hourComboBox;
	private JComboBox						minuteComboBox;

	// Code and time panels, to show or hide when needed
	private JPanel							codePanel;
	private JPanel							timePanel;

	// Outputs management with perso codes
	private int									visibleOutputCount;
}
