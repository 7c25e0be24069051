/*
 * Shows a dialog in which the user picks one of their boxes and a day, then reads the installer
 * code for that box on that day. buildUi lays out the box combo, a DatePickerButton and the two
 * buttons, and registers the dialog as their listener. loadUsers then fills the combo from
 * GateBox.getBoxesForManager. On Obtenir, actionPerformed initialises a CodeGenerator with the
 * box's key, iv and pack limits and generates the code from the chosen date and the box's base
 * number; Annuler hides and disposes the dialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Permet de diffuser un code installateur */
public final class InstallerCodeDialog extends UserDialogBase {

    private JComboBox deviceCombo;
    private JButton obtainButton;
    private JButton cancelButton;
    private DatePickerButton validityDate;

    public InstallerCodeDialog(User w, JFrame parent) {
	super(w, "Obtention d'un code Installateur", parent);
	enableHelp("CodeInstallateurBox");
    }

    @Override
    protected final void buildUi() {
	// The single constraints object is copied by the layout at each add, so it can be reset and
	// reused for every cell of all three panels.
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.BOTH;
	c.insets = new Insets(5, 5, 5, 5);
	// Boitiers disponibles
	JPanel pConcerning = new JPanel(new GridBagLayout());
	pConcerning.setOpaque(false);
	pConcerning.setBorder(BorderFactory.createTitledBorder("Concernant"));
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	pConcerning.add(new JLabel("Accès :"), c);
	c.gridx = 1;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	pConcerning.add(deviceCombo = new JComboBox(), c);
	// Validité
	JPanel pValidity = new JPanel(new GridBagLayout());
	pValidity.setOpaque(false);
	pValidity.setBorder(BorderFactory.createTitledBorder("Validité"));
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	pValidity.add(new JLabel("La journée du :"), c);
	c.gridx = 1;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	pValidity.add(validityDate = new DatePickerButton(), c);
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
	// Obtenir stays disabled until the combo reports a non-null selection; nothing here disables
	// it afterwards.
	obtainButton.setEnabled(false);
	// The box, validity and button panels go in one column at rows 0, 1 and 2.
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	getContentPane().add(pConcerning, c);
	c.gridx = 0;
	c.gridy = 1;
	c.gridwidth = 1;
	c.gridheight = 1;
	getContentPane().add(pValidity, c);
	c.gridx = 0;
	c.gridy = 2;
	c.gridwidth = 1;
	c.gridheight = 1;
	getContentPane().add(p, c);

	// Les écouteurs
	deviceCombo.addActionListener(this);
	obtainButton.addActionListener(this);
	cancelButton.addActionListener(this);

	deviceCombo.setToolTipText("Veuillez séléctionner le boitier pour lequel obtenir un code installateur");
	validityDate.setToolTipText("Veuillez séléctionner la date à laquelle le code installateur sera valable");
    }

    @Override
    protected final void loadUsers() {
	deviceCombo.setRenderer(null);
	try {
	    Access[] boxes = GateBox.getBoxesForManager(user);
	    for (int i = 0; i < boxes.length; i++)
		deviceCombo.addItem(boxes[i]);
	} catch (Exception err) {
	    JOptionPane.showMessageDialog(this,
			"Impossible d'obtenir la liste des boitiers\n" + err.getMessage(),
			"Code installateur",
			JOptionPane.ERROR_MESSAGE);
	}
	// The renderer is reinstated after the try, whether the box list loaded or the error box was
	// shown.
	deviceCombo.setRenderer(ItemCellRenderer.instance);
    }

    // Implémentation de l'interface ActionListener

    @Override
    public final void actionPerformed(ActionEvent e) {
	if (cancelButton.equals(e.getSource())) {
	    setVisible(false);
	    dispose();
	    return;
	}
	if (obtainButton.equals(e.getSource())) {
	    CodeGenerator generator = new CodeGenerator();
	    Access selectedBox = (Access) deviceCombo.getSelectedItem();
	    // For a clone, the key, iv and base number all come from the source box, so both give the
	    // same code.
	    if ( selectedBox.cloneSource != null )
		selectedBox = selectedBox.cloneSource;
	    try {
		// init, the date lookup and generate all run inside this try, so any exception from them
		// ends in the error box instead of leaving the handler.
		generator.init(selectedBox.key, selectedBox.iv, selectedBox.pack.limits);
		// The label shows validityDate.getText() while the code is built from
		// getDate().toIsoString(), so the text shown and the date used both come from the same
		// picker.
		JOptionPane.showMessageDialog(this,
			new JLabel("<HTML><CENTER>Le code installateur de ce boitier <P>"
				+ " pour le " + validityDate.getText() + " est le<P>"
				+ "<P><B><FONT COLOR=BLUE SIZE = 4>"
				+ spaceDigits(generator.generate(validityDate.getDate().toIsoString(),
					selectedBox.baseNum))
				+ "</FONT></B>"),
			"Code Installateur",
			JOptionPane.INFORMATION_MESSAGE);
	    } catch (Exception err) {
		JOptionPane.showMessageDialog(this,
			"Impossible de calculer le code installateur\n" + err.getMessage(),
			"Code installateur",
			JOptionPane.ERROR_MESSAGE);
	    }
	    return;
	}
	if (deviceCombo.equals(e.getSource()))
	    if (deviceCombo.getSelectedItem() != null)
		// On peut obtenir le code
		obtainButton.setEnabled(true);
    }

    /**
     * Same spacing as in the manager-code dialog: "0815" gives "0 8 1 5", and an empty code throws
     * inside the caller's try.
     */
    private static String spaceDigits(String code) {
	String s = "";
	for (int i=0; i < code.length()-1; i++)
	    s += code.substring(i,i+1) + ' ';
	s += code.substring(code.length()-1);
	return s;
    }
}
