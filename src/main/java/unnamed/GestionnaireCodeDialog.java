/*
 * Shows a dialog in which the user picks one of the boxes that GateBox.getBoxesForManager returns
 * for their account, then reads that box's manager code. buildUi lays out the combo and the two
 * buttons and registers the dialog as their listener. loadUsers fills the combo, so buildUi must
 * already have run. actionPerformed closes the dialog on Annuler, shows the selected Access's
 * managerCode with its characters spaced on Obtenir, and enables Obtenir once the combo reports a
 * selection.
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

/** Permet de divulguer un code gestionnaire */
public final class GestionnaireCodeDialog extends UserDialogBase {

    private JComboBox deviceCombo;
    private JButton obtainButton;
    private JButton cancelButton;

    public GestionnaireCodeDialog(User w, JFrame parent) {
	super(w, "Obtention d'un code Gestionnaire", parent);
	enableHelp("CodeGestionnaireBox");
    }

    @Override
    protected final void buildUi() {
	// One constraints object is reused for every cell; GridBagLayout keeps its own copy at each
	// add, which is why each field is set again before the next add.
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
	// Obtenir starts disabled; only the combo branch of actionPerformed enables it, and nothing
	// here disables it again.
	obtainButton.setEnabled(false);
	// The same constraints then stack the two panels in one column of the content pane, options at
	// row 0 and buttons at row 1.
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
	deviceCombo.addActionListener(this);
	obtainButton.addActionListener(this);
	cancelButton.addActionListener(this);

	deviceCombo.setToolTipText("Veuillez séléctionner le boitier pour lequel obtenir le code gestionnaire");
    }

    @Override
    protected final void loadUsers() {
	deviceCombo.setRenderer(null);
	try {
	    Access[] boxes = GateBox.getBoxesForManager(user);
	    for (int i = 0; i < boxes.length; i++)
		deviceCombo.addItem(boxes[i]);
	} catch (Exception err) {
	    // On failure the combo keeps whatever items were added before the exception, and the
	    // renderer is still restored after the catch.
	    JOptionPane.showMessageDialog(this,
			"Impossible d'obtenir la liste des boitiers\n" + err.getMessage(),
			"Code gestionnaire",
			JOptionPane.ERROR_MESSAGE);
	}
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
	    try {
		// A null selection makes managerCode throw, and the catch reports it like any other
		// failure.
		String manageCode = ((Access) deviceCombo.getSelectedItem()).managerCode;
		JOptionPane.showMessageDialog(this,
			new JLabel("<HTML><CENTER>Le code gestionnaire de ce boitier est le" +
				"<P><B><FONT COLOR=BLUE SIZE=4>" + spaceDigits(manageCode) + "</FONT></B>"),
			"Code Gestionnaire",
			JOptionPane.INFORMATION_MESSAGE);
	    }
	    catch (Exception err) {
		JOptionPane.showMessageDialog(this,
			"Impossible de calculer le code gestionnaire\n" + err.getMessage(),
			"Code gestionnaire",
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
     * Puts a space after every character but the last, so "1234" becomes "1 2 3 4"; an empty code
     * makes the final substring(-1) throw, which the catch around the call reports.
     */
    private static String spaceDigits(String code) {
	String s = "";
	for (int i=0; i < code.length()-1; i++)
	    s += code.substring(i,i+1) + ' ';
	s += code.substring(code.length()-1);
	return s;
    }
}
