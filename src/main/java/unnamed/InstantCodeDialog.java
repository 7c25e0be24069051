/*
 * Builds an instant code for a box from the text typed in the door-code field and a user who holds
 * a currently valid right of type code 65. loadUsers lists such users from the droit table; it
 * uses the combo and button that buildUi creates, so buildUi must run first. On Obtenir,
 * actionPerformed runs steps that each stop with an error box on failure. It finds the box from
 * the serial parsed from the typed text, then the user's valid type-65 right on it, and lets the
 * user tick optional outputs. It then derives a clock correction from the minute parsed from the
 * same text, and finally generates the code, records it through CodeHistoryDao and shows it.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/** Permet d'obtenir un code instantané */
public final class InstantCodeDialog extends UserDialogBase {

    // Composants
    private JComboBox userCombo;
    private JButton obtainButton;
    private JButton cancelButton;
    private JTextField doorCodeField;

    public InstantCodeDialog(User w, JFrame parent) {
	super(w, "Code instantané", parent);
    }

    @Override
    protected final void loadUsers() {
	userCombo.setRenderer(null);
	// The combo is emptied and Obtenir disabled before the query, so a reload starts from nothing;
	// the first row read enables Obtenir again.
	userCombo.removeAllItems();
	obtainButton.setEnabled(false);
	try {
	    PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(
		    "select no_user from droit where type_code = ? "
		    + "and (date_debut_droit IS null OR date_debut_droit <= CURRENT_TIMESTAMP) "
		    + "and (date_fin_droit IS null OR date_fin_droit >= CURRENT_TIMESTAMP);"
		);
	    // The nested try/finally blocks close the ResultSet before the statement, on success and
	    // on exception alike.
	    try {
	    // The one parameter selects type code 65; the SQL keeps only rights whose start and end,
	    // when set, enclose the database's current timestamp.
	    ps.setInt(1, 65);
	    ResultSet rs = ps.executeQuery();
	    try {
	    while (rs.next()) {
		// Each row's no_user is turned into a User through User.getUser, one lookup per row.
		userCombo.addItem(User.getUser(rs.getInt(1)));
		obtainButton.setEnabled(true);
	    }
	    } finally {
		rs.close();
	    }
	    } finally {
		ps.close();
	    }
	} catch (Exception err) {
	    AppLogger.instance.severe("Impossible de récupérer la liste des utilisateurs !");
	    // On failure Obtenir is disabled even if some users were already added; the renderer is
	    // still restored after the catch.
	    obtainButton.setEnabled(false);
	    JOptionPane.showMessageDialog(this,
		    "Erreur !\n" + err.getMessage(),
		    "Code instantané",
		    JOptionPane.ERROR_MESSAGE);
	}
	userCombo.setRenderer(ItemCellRenderer.instance);
    }

    @Override
    protected final void buildUi() {
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.BOTH;
	c.insets = new Insets(5, 5, 5, 5);
	// Portier et utilisateur
	JPanel pConcerning = new JPanel(new GridBagLayout());
	pConcerning.setOpaque(false);
	pConcerning.setBorder(BorderFactory.createTitledBorder("Concernant"));
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	pConcerning.add(new JLabel("Code portier :"), c);
	c.gridx = 1;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	pConcerning.add(doorCodeField = new JTextField(20), c);
	c.gridx = 0;
	c.gridy = 1;
	c.gridwidth = 1;
	c.gridheight = 1;
	pConcerning.add(new JLabel("Utilisateur :"), c);
	c.gridx = 1;
	c.gridy = 1;
	c.gridwidth = 1;
	c.gridheight = 1;
	pConcerning.add(userCombo = new JComboBox(), c);
	// Boutons
	JPanel p = new JPanel(new GridBagLayout());
	p.setOpaque(false);
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	p.add(obtainButton = DataBlock.createButton("Obtenir", Color.BLUE), c);
	c.gridx = 1;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	p.add(cancelButton = DataBlock.createButton("Annuler", Color.GRAY), c);
	obtainButton.setEnabled(false);
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	getContentPane().add(pConcerning, c);
	c.gridx = 0;
	c.gridy = 1;
	c.gridwidth = 1;
	c.gridheight = 1;
	getContentPane().add(p, c);
	// Les écouteurs
	cancelButton.addActionListener(this);
	obtainButton.addActionListener(this);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
	if (cancelButton.equals(e.getSource())) {
	    setVisible(false);
	    dispose();
	    return;
	}
	if (obtainButton.equals(e.getSource())) {
	    AccessRight instantCode = null;
	    // current is read once and serves both to test right validity and as the base for the
	    // clock correction below.
	    DateTime current = new DateTime();
	    GateBox box = null;
	    try {
		// The typed door code is parsed twice, here for the box serial and later for the minute; a
		// parse or lookup failure ends the action before anything else runs.
		box = GateBox.getBoxBySerial(CodeGenerator.parseSerial(doorCodeField.getText()));
	    } catch (Exception err) {
		JOptionPane.showMessageDialog(this,
			"Erreur !\n" + err.getMessage(),
			"Code instantané",
			JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    try {
		// On vérifie que cet utilisateur a bien un code instantané pour ce boitier
		AccessRight[] codes = SqlAccessRight.findByBoxAndUserGroups(box, (User) userCombo.getSelectedItem());
		// Takes the first code of type 65, the type used to fill the user list, that is valid
		// now, as in loadUsers.
		for (int i=0; i < codes.length; i++)
		    if (codes[i].typeCode == TypeCode.findByNumber(65)
			    && ((codes[i].startDate == null) || !codes[i].startDate.isAfter(current))
			    && ((codes[i].endDate == null) || !codes[i].endDate.isBefore(current))) {
			// On a bien un code instantané valide ; un droit de groupe est rapporté à cet
			// utilisateur et à ce portier, comme le fait le code simple
			instantCode = codes[i];
			instantCode.user = (User) userCombo.getSelectedItem();
			instantCode.gateBox = box;
			break;
		    }
		if (instantCode == null) {
		    JOptionPane.showMessageDialog(this,
			    "Cet utilisateur ne possède aucun droit instantané\n"
			    + "valide en ce moment sur ce portier.",
			    "Code instantané",
			    JOptionPane.ERROR_MESSAGE);
		    return;
		}
	    } catch (Exception err) {
		JOptionPane.showMessageDialog(this,
			"Erreur !\n" + err.getMessage(),
			"Code instantané",
			JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    // On ajuste la sortie à activer
	    JCheckBox output1 = new JCheckBox(box.s0Name);
	    JCheckBox output2 = new JCheckBox(box.s1Name);
	    JCheckBox output3 = new JCheckBox(box.s2Name);
	    // Each s*Active value sets one checkbox: 1 ticks it and locks it, 2 leaves it unticked but
	    // editable, and any other value leaves it unticked and locked.
	    output1.setSelected(instantCode.s0Active == 1);
	    output2.setSelected(instantCode.s1Active == 1);
	    output3.setSelected(instantCode.s2Active == 1);
	    // On rend modifiable les sorties optionnelles
	    output1.setEnabled(instantCode.s0Active == 2);
	    output2.setEnabled(instantCode.s1Active == 2);
	    output3.setEnabled(instantCode.s2Active == 2);
	    // On laisse choisir les sorties optionnelles
	    if ((instantCode.s0Active == 2)
		|| (instantCode.s1Active == 2)
		|| (instantCode.s2Active == 2))
	    {
		JPanel checks = new JPanel();
		checks.add(output1);
		checks.add(output2);
		checks.add(output3);
		JOptionPane.showMessageDialog(this,
			checks,
			"Sorties à activer",
			JOptionPane.QUESTION_MESSAGE);
	    }
	    // The outputs form a bit mask, with the first box on bit 1, the second on bit 2 and the
	    // third on bit 4; ticking the first and third gives 5.
	    int outputs = 0;
	    if (output1.isSelected())
		outputs |= 1;
	    if (output2.isSelected())
		outputs |= 2;
	    if (output3.isSelected())
		outputs |= 4;
	    // Si possible on corrige la date et l'heure du boitier
	    int correction = 0;
	    DateTime startDate;
	    try {
		int minutes = CodeGenerator.parseMinute(doorCodeField.getText());
		// The parsed minute is decremented before use, so a typed minute of 15 is compared as 14.
		minutes--;
		// The difference of minute values across the hour, within 30 minutes either way,
		// clamped to -9..9 below; 10:12 with minute 14 gives -2.
		correction = current.minute - minutes;
		if (correction > 30)
		    correction -= 60;
		else if (correction < -30)
		    correction += 60;
		// current is moved to the nearest time with that minute value, at most 30 minutes away: at
		// 10:58 with a parsed minute of 3, minutes is 2, correction is 56 - 60 = -4 and current
		// becomes 11:02.
		if (current.minute > minutes) {
		    if (current.minute - minutes > 30) {
			current = current.plusMinutes(60 - current.minute + minutes);
		    } else {
			current = current.minusMinutes(current.minute - minutes);
		    }
		} else if (current.minute < minutes) {
		    if (minutes - current.minute > 30) {
			current = current.minusMinutes(60 - minutes + current.minute);
		    } else {
			current = current.plusMinutes(minutes - current.minute);
		    }
		}
		// startDate is one minute before the adjusted time, 11:01 in that example; the clamp that
		// follows limits only correction, not startDate.
		startDate = current.minusMinutes(1);
		// La correction est limitée à 9 minutes
		if (correction > 9)
		    correction = 9;
		if (correction < -9)
		    correction = -9;
	    } catch (Exception err) {
		JOptionPane.showMessageDialog(this,
			"Erreur !\n" + err.getMessage(),
			"Code instantané",
			JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    // On calcule le code et on crée l'entrée dans l'historique
	    try {
		CodeGenerator generator = new CodeGenerator();
		// The generator gets the box's own key and iv, and null for the third argument.
		generator.init(box.key, box.iv, null);
		// Single use is the negation of the right's multiple field, and the same flag and output
		// mask are stored in the history, which receives the dialog's user field rather than the
		// combo's selection; if storing fails, the catch shows an error and the code is never
		// displayed.
		String code = generator.generate(startDate.toIsoString(),
			correction, !instantCode.multiple, outputs, box.baseNum);
		// On fabrique l'entrée dans la table
		CodeHistoryDao.loadOrStoreValueByDate(
			instantCode,
			user,
			!instantCode.multiple,
			outputs,
			new DateTime(),
			code
		    );
		// On affiche le résultat
		String message = "<HTML><CENTER>Votre code pour le portier <BR><I><U>"
		    + instantCode.gateBox.boxName;
		// The names of ticked outputs are joined with " + ", so ticking the first and third gives
		// "s0Name + s2Name"; with none ticked the parentheses are empty.
		message += " ("
		    + (output1.isSelected() ? instantCode.gateBox.s0Name : "") // Sortie 1
		    + ((output1.isSelected() && (output2.isSelected() || output3.isSelected())) ? " + " : "")
		    + (output2.isSelected() ? instantCode.gateBox.s1Name : "") // Sortie 2
		    + ((output2.isSelected() && output3.isSelected()) ? " + " : "")
		    + (output3.isSelected() ? instantCode.gateBox.s2Name : "") // Sortie 3
		    + ") ";
		// The stated validity start is a fresh timestamp taken while the message is built, not
		// current or startDate.
		message += "</U></I> est le<P><P><B><FONT COLOR=BLUE SIZE=4>"
		    + spaceDigits(code) + "</FONT></B><P><P>"
		    + "Code valable à partir de " + new DateTime() + " et pendant 5 mn";
		// The correction sentence appears only when the clamped correction is non-zero, and
		// startDate is given there as box time.
		if (correction != 0)
		    message += "<P>(avec une correction de "
			+ correction + " minutes, soit un début de validité"
			+ " au <P>" + startDate + ", heure du portier)";
		JLabel l = new JLabel(message);
		l.setHorizontalAlignment(SwingConstants.CENTER);
		JOptionPane.showMessageDialog(this,
			l,
			"Code instantané",
			JOptionPane.INFORMATION_MESSAGE);
	    } catch (Exception err) {
		JOptionPane.showMessageDialog(this,
			"Erreur !\n" + err.getMessage(),
			"Code instantané",
			JOptionPane.ERROR_MESSAGE);
	    }
	}
    }

    /**
     * Spaces the characters for display, "4071" becoming "4 0 7 1"; an empty code throws inside
     * the caller's try and is reported as an error.
     */
    private static String spaceDigits(String code) {
	String s = "";
	for (int i=0; i < code.length()-1; i++)
	    s += code.substring(i,i+1) + ' ';
	s += code.substring(code.length()-1);
	return s;
    }
}
