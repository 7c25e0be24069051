/*
 * Lets a manager pick one of their door-entry boxes, edit its settings in a form, and write them
 * back. loadUsers fills the selector with the GateBox objects returned for the user. buildUi lays
 * out the widgets and routes every button, combo and menu event to the single actionPerformed.
 * Choosing an item copies that GateBox's fields into the form. Saving validates the form, writes
 * the values into the same GateBox object, calls its update() and closes the dialog. Menu entries
 * open planning editors for the current planning (getPlanning(true)), which may be saved and
 * exported, or the pending one (getPlanning(false)), which is always saved. They also toggle
 * extended-user mode and clone or unclone the box.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * The dialog itself is the action listener for every control that has one, so behaviour lives in
 * one dispatch method keyed on the event source rather than in per-widget listeners.
 */
public final class ModifyPortierDialog extends UserDialogBase
{

    /**
     * Hands the user, the window title and the owner frame to the base dialog, then keeps its own
     * reference to the frame.
     */
    public ModifyPortierDialog(User user, JFrame jframe)
    {
        super(user, "Modification d'un portier", jframe);
        // parentFrame is read only in actionPerformed, where it becomes the owner of the planning
        // dialogs, so setting it after the super call is early enough for those handlers.
        parentFrame = jframe;
        enableHelp("ModBoitierBox");
    }

    @Override
    protected final void loadUsers()
    {
        // Holds the boxes for this user; if the lookup throws, the method returns before the combo
        // is touched, so any earlier items stay listed.
        Access boxes[];
        // The custom renderer is detached while the items are replaced and reattached at the end,
        // so ItemCellRenderer only ever draws the final list.
        portierCombo.setRenderer(null);
        try {
            // Boxes are fetched per manager, so the selector never lists boxes outside what
            // getBoxesForManager returns for this user.
            boxes = GateBox.getBoxesForManager(user);
        }
        catch(Exception exception) {
            AppLogger.instance.severe("Impossible d'obtenir la liste des portiers !");
            JOptionPane.showMessageDialog(this, (new StringBuilder("Impossible d'obtenir la liste des portier\n")).append(exception.getMessage()).toString(), "Suppression d'un portier", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // removeAllItems clears the selection, which fires an action event with a null selected
        // item; actionPerformed ignores that case. Adding the first box to the empty combo selects
        // it, so if the dialog is already registered as listener the form is filled with that box
        // at once.
        portierCombo.removeAllItems();
        for(int i = 0; i < boxes.length; i++)
            portierCombo.addItem(boxes[i]);

        portierCombo.setRenderer(ItemCellRenderer.instance);
    }

    @Override
    protected final void buildUi()
    {
        // Lays out a top selector panel, a "Portier" panel, a row holding the group list and
        // output names, and a button row, all on one GridBagLayout content pane.
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        // One constraints object is reused, so every field that matters is reset before each add.
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        gridbagconstraints.insets = new Insets(1, 5, 1, 5);
        gridbagconstraints.anchor = GridBagConstraints.WEST;
        JPanel jpanel = new JPanel(new GridBagLayout());
        jpanel.setOpaque(false);
        // Inside the "Portier" panel, row 0 holds the labels and row 1 the serial and name fields.
        // Rows 2 to 7 each take a sub-panel spanning both columns: address, manager code, message,
        // year start and base, start hour, end hour.
        jpanel.setBorder(BorderFactory.createTitledBorder("Choisir le portier \u00E0 modifier"));
        portierCombo = new JComboBox();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel.add(portierCombo, gridbagconstraints);
        JPanel jpanel1 = new JPanel(new GridBagLayout());
        jpanel1.setOpaque(false);
        jpanel1.setBorder(BorderFactory.createTitledBorder("Portier"));
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel1.add(new JLabel("Num\u00E9ro de s\u00E9rie:"), gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel1.add(serialField = new JTextField(15), gridbagconstraints);
        // The serial number is shown but not editable; on save it is parsed back with
        // Integer.parseInt, which succeeds because the text was written from the int field when
        // the box was selected.
        serialField.setEnabled(false);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel1.add(new JLabel("Nom de l'acc\u00E8s:"), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel1.add(accessNameField = new JTextField(15), gridbagconstraints);
        JPanel jpanel2 = new JPanel(new GridBagLayout());
        jpanel2.setOpaque(false);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel2.add(new JLabel("Adresse:"), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 3;
        gridbagconstraints.gridheight = 1;
        // The address field spans three columns so that its width matches the row below it: postal
        // code, the "Ville" label and the city field.
        jpanel2.add(addressField = new JTextField(30), gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel2.add(new JLabel("Code Postal:"), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel2.add(postalCodeField = new JTextField(6), gridbagconstraints);
        gridbagconstraints.gridx = 2;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel2.add(new JLabel("Ville:"), gridbagconstraints);
        gridbagconstraints.gridx = 3;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel2.add(cityField = new JTextField(15), gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.gridheight = 1;
        jpanel1.add(jpanel2, gridbagconstraints);
        JPanel jpanel3 = new JPanel(new GridBagLayout());
        jpanel3.setOpaque(false);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel3.add(new JLabel("Nouveau code gestionnaire :"), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 3;
        jpanel3.add(gestionnaireCodeField = new JTextField(10), gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 3;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.gridheight = 1;
        jpanel1.add(jpanel3, gridbagconstraints);
        JPanel jpanel4 = new JPanel(new GridBagLayout());
        jpanel4.setOpaque(false);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel4.add(new JLabel("Message :"), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 3;
        // The message area spans rows 0 to 2 of its sub-panel, so the "(255 car.)" label at row 1
        // sits under the "Message :" label, to the left of the text.
        jpanel4.add(messageArea = new JTextArea(3, 30), gridbagconstraints);
        messageArea.setLineWrap(true);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        javax.swing.JLabel jlabel;
        jpanel4.add(jlabel = new JLabel("(255 car.)"), gridbagconstraints);
        // The length label is passed to the key listener together with this dialog, so typing in
        // the message area goes through MaxLengthKeyListener.
        messageArea.addKeyListener(new MaxLengthKeyListener(this, jlabel));
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 4;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.gridheight = 1;
        jpanel1.add(jpanel4, gridbagconstraints);
        JPanel jpanel5 = new JPanel(new GridBagLayout());
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel5.add(new JLabel("D\u00E9but d'ann\u00E9e le:"), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        // Only days 01 to 28 are offered, so every entry exists in every month. Index i stands for
        // day i+1: selecting "05" gives index 4, which is saved as jChg 5 and restored with
        // setSelectedIndex(jChg - 1).
        jpanel5.add(changeDayCombo = new JComboBox(new String[] {
            "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", 
            "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", 
            "21", "22", "23", "24", "25", "26", "27", "28"
        }), gridbagconstraints);
        gridbagconstraints.gridx = 2;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        // Month index 0 is janvier and index 11 is décembre. The saved mChg is index plus one, so
        // février is stored as 2, and loading calls setSelectedIndex(mChg - 1).
        jpanel5.add(changeMonthCombo = new JComboBox(new String[] {
            "janvier", "f\u00E9vrier", "mars", "avril", "mai", "juin", "juillet", "ao\u00FBt", "septembre", "octobre", 
            "novembre", "d\u00E9cembre"
        }), gridbagconstraints);
        gridbagconstraints.gridx = 3;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel5.add(new JLabel("          Base de num\u00E9ration:"), gridbagconstraints);
        gridbagconstraints.gridx = 4;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        // Bases 2 to 16 sit at indexes 0 to 14, so baseNum is index plus two. For example "10" is
        // index 8, saved as baseNum 10 and reloaded with setSelectedIndex(10 - 2).
        jpanel5.add(bitBaseCombo = new JComboBox(new String[] {
            "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", 
            "12", "13", "14", "15", "16"
        }), gridbagconstraints);
        bitBaseCombo.setOpaque(false);
        jpanel5.setOpaque(false);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 5;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.gridheight = 1;
        jpanel1.add(jpanel5, gridbagconstraints);
        JPanel jpanel6 = new JPanel(new GridBagLayout());
        jpanel6.setOpaque(false);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel6.add(new JLabel("Heure de d\u00E9but des codes de date \u00E0 date:"), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        // The hour index equals the hour itself, 0 to 23, and is what gets packed into hDebDad;
        // the same holds for endHourCombo and hFinDad.
        jpanel6.add(startHourCombo = new JComboBox(new String[] {
            "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", 
            "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", 
            "20", "21", "22", "23"
        }), gridbagconstraints);
        gridbagconstraints.gridx = 2;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel6.add(new JLabel("h"), gridbagconstraints);
        gridbagconstraints.gridx = 3;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        // Minutes are limited to quarter hours, and only the index 0 to 3 is stored, not the
        // minute value; the same applies to endMinuteCombo.
        jpanel6.add(startMinuteCombo = new JComboBox(new String[] {
            "00", "15", "30", "45"
        }), gridbagconstraints);
        gridbagconstraints.gridx = 4;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel6.add(new JLabel("mn"), gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 6;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.gridheight = 1;
        jpanel1.add(jpanel6, gridbagconstraints);
        JPanel jpanel7 = new JPanel(new GridBagLayout());
        jpanel7.setOpaque(false);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel7.add(new JLabel("Heure de fin des codes de date \u00E0 date:"), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel7.add(endHourCombo = new JComboBox(new String[] {
            "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", 
            "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", 
            "20", "21", "22", "23"
        }), gridbagconstraints);
        gridbagconstraints.gridx = 2;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel7.add(new JLabel("h"), gridbagconstraints);
        gridbagconstraints.gridx = 3;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel7.add(endMinuteCombo = new JComboBox(new String[] {
            "00", "15", "30", "45"
        }), gridbagconstraints);
        gridbagconstraints.gridx = 4;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel7.add(new JLabel("mn"), gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 7;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.gridheight = 1;
        jpanel1.add(jpanel7, gridbagconstraints);
        groupsPanel = new JPanel(new GridBagLayout());
        groupsPanel.setOpaque(false);
        groupsPanel.setBorder(BorderFactory.createTitledBorder("Groupe(s) d'appartenance"));
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        javax.swing.JScrollPane jscrollpane;
        (jscrollpane = new JScrollPane(groupList = new JList(new DefaultListModel()))).setPreferredSize(new Dimension(200, 120));
        groupsPanel.add(jscrollpane, gridbagconstraints);
        outputNamesPanel = new JPanel(new GridBagLayout());
        outputNamesPanel.setOpaque(false);
        outputNamesPanel.setBorder(BorderFactory.createTitledBorder("Nom des sorties"));
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        outputNamesPanel.add(new JLabel("S 0 :"), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        outputNamesPanel.add(s0NameField = new JTextField(8), gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        outputNamesPanel.add(new JLabel("S 1 :"), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        outputNamesPanel.add(s1NameField = new JTextField(8), gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        outputNamesPanel.add(new JLabel("S 2 :"), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        outputNamesPanel.add(s2NameField = new JTextField(8), gridbagconstraints);
        JPanel jpanel8 = new JPanel(new GridBagLayout());
        jpanel8.setOpaque(false);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel8.add(groupsPanel, gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel8.add(outputNamesPanel, gridbagconstraints);
        JPanel jpanel9 = new JPanel(new GridBagLayout());
        jpanel9.setOpaque(false);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        // The save button starts disabled and is enabled only once a box has been loaded into the
        // form, so a save never works on an empty form.
        jpanel9.add(saveButton = DataBlock.createButton("Modifier", java.awt.Color.ORANGE), gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        jpanel9.add(cancelButton = DataBlock.createButton("Annuler", java.awt.Color.GRAY), gridbagconstraints);
        saveButton.setEnabled(false);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        getContentPane().add(jpanel, gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        getContentPane().add(jpanel1, gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        getContentPane().add(jpanel8, gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 3;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 4;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        getContentPane().add(jpanel9, gridbagconstraints);
        // The "Multi-activités" menu groups editors for the current and the pending planning;
        // actionPerformed disables it while the selected box has a clone source.
        JMenuBar jmenubar = new JMenuBar();
        multiActivityMenu = new JMenu("Multi-activit\u00E9s");
        jmenubar.add(this.multiActivityMenu);
        JMenu jmenu = new JMenu("Param\u00E8tres en cours");
        multiActivityMenu.add(jmenu);
        jmenu.add(currentPlanningItem = new JMenuItem("Planning"));
        jmenu.add(currentScheduleItem = new JMenuItem("Agenda de fonctionnement"));
        jmenu.add(currentClosedDaysItem = new JMenuItem("Jours ferm\u00E9s"));
        jmenu.add(currentHolidayPeriodsItem = new JMenuItem("P\u00E9riodes de cong\u00E9s"));
        jmenu.add(currentClosedPeriodsItem = new JMenuItem("P\u00E9riodes ferm\u00E9es"));
        jmenu.add(exportMenuItem = new JMenuItem("Exporter"));
        JMenu jmenu1 = new JMenu("Param\u00E8tres en pr\u00E9paration");
        multiActivityMenu.add(jmenu1);
        jmenu1.add(pendingPlanningItem = new JMenuItem("Planning"));
        jmenu1.add(pendingScheduleItem = new JMenuItem("Agenda de fonctionnement"));
        jmenu1.add(pendingClosedDaysItem = new JMenuItem("Jours ferm\u00E9s"));
        jmenu1.add(pendingHolidayPeriodsItem = new JMenuItem("P\u00E9riodes de cong\u00E9s"));
        jmenu1.add(pendingClosedPeriodsItem = new JMenuItem("P\u00E9riodes ferm\u00E9es"));
        JMenu jmenu2 = new JMenu("Configuration");
        jmenubar.add(jmenu2);
        // Both configuration entries are check boxes whose state is copied to and from the box.
        // Only the extended-users one has a listener, because toggling it reshapes the form; the
        // RS485 flag is read only at save time.
        jmenu2.add(extendedUsersItem = new JCheckBoxMenuItem("Utilisateurs \u00E9tendus"));
        jmenu2.add(rs485Item = new JCheckBoxMenuItem("Connect\u00E9 en RS485"));
        JMenu jmenu3 = new JMenu("Clonage");
        jmenubar.add(jmenu3);
        jmenu3.add(cloneMenuItem = new JMenuItem("Cloner"));
        setJMenuBar(jmenubar);
        // A modifier value of 2 is the Ctrl mask, so these bind Ctrl+P, Ctrl+S, Ctrl+C and Ctrl+X;
        // the char is widened to an int key code, so 'P' is the P key.
        currentPlanningItem.setAccelerator(KeyStroke.getKeyStroke('P', 2));
        pendingPlanningItem.setAccelerator(KeyStroke.getKeyStroke('S', 2));
        cloneMenuItem.setAccelerator(KeyStroke.getKeyStroke('C', 2));
        exportMenuItem.setAccelerator(KeyStroke.getKeyStroke('X', 2));
        // Every control with a listener reports to this same dialog; actionPerformed tells them
        // apart by comparing the event source.
        portierCombo.addActionListener(this);
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        exportMenuItem.addActionListener(this);
        currentPlanningItem.addActionListener(this);
        currentScheduleItem.addActionListener(this);
        currentHolidayPeriodsItem.addActionListener(this);
        currentClosedPeriodsItem.addActionListener(this);
        currentClosedDaysItem.addActionListener(this);
        pendingPlanningItem.addActionListener(this);
        pendingScheduleItem.addActionListener(this);
        pendingHolidayPeriodsItem.addActionListener(this);
        pendingClosedPeriodsItem.addActionListener(this);
        pendingClosedDaysItem.addActionListener(this);
        extendedUsersItem.addActionListener(this);
        cloneMenuItem.addActionListener(this);
        serialField.setToolTipText("Num\u00E9ro de s\u00E9rie du portier");
        accessNameField.setToolTipText("<HTML>Veuillez pr\u00E9ciser le nom du nouvel acc\u00E8s<P>Ce nom sera utilis\u00E9 dans toutes les boites de dialogue ult\u00E9rieurement");
        addressField.setToolTipText("Veuillez pr\u00E9ciser l'adresse du portier");
        postalCodeField.setToolTipText("Veuillez pr\u00E9ciser le code postal de la localisation du portier");
        cityField.setToolTipText("Veuillez pr\u00E9ciser la ville de la localisation du portier");
        s0NameField.setToolTipText("<HTML>Veuillez pr\u00E9ciser ce \u00E0 quoi est reli\u00E9 la sortie S0<P>Ceci doit etre pr\u00E9cis\u00E9 sur la fiche d'installation");
        s1NameField.setToolTipText("<HTML>Veuillez pr\u00E9ciser ce \u00E0 quoi est reli\u00E9 la sortie S1<P>Ceci doit etre pr\u00E9cis\u00E9 sur la fiche d'installation");
        s2NameField.setToolTipText("<HTML>Veuillez pr\u00E9ciser ce \u00E0 quoi est reli\u00E9 la sortie S2<P>Ceci doit etre pr\u00E9cis\u00E9 sur la fiche d'installation");
        changeDayCombo.setToolTipText("<HTML>Veuillez pr\u00E9ciser le jour de changement pour les codes \u00E0 fr\u00E9quence de changement sup\u00E9rieure ou \u00E9gale au mois<P>");
        changeMonthCombo.setToolTipText("<HTML>Veuillez pr\u00E9ciser le mois de changement pour les codes \u00E0 fr\u00E9quence de changement sup\u00E9rieure ou \u00E9gale au mois<P>");
        gestionnaireCodeField.setToolTipText("Veuillez indiquer la valeur du code gestionnaire si vous l'avez modifi\u00E9 sur le portier");
        messageArea.setToolTipText("Message destin\u00E9 aux utilisateurs, et qui s'affichera \u00E0 chaque obtention d'un code pour ce portier");
        portierCombo.setToolTipText("Veuillez pr\u00E9ciser le portier a modifier");
        groupList.setToolTipText("Affiche la liste des groupes auquels le portier appartient");
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        // Cancel closes without writing the form back, but planning edits made through the menus
        // were already saved by their own handlers.
        if(cancelButton.equals(actionevent.getSource())) {
            setVisible(false);
            dispose();
        } else
        if(saveButton.equals(actionevent.getSource())) {
            // Only the access name and the S0 output name are required. The check is for the exact
            // empty string, so text made only of spaces passes.
            if("".equals(accessNameField.getText())) {
                JOptionPane.showMessageDialog(this, "Vous devez remplir le champ 'Nom'", "Saisie incorrecte", JOptionPane.ERROR_MESSAGE);
                accessNameField.requestFocus();
                return;
            }
            if("".equals(s0NameField.getText())) {
                JOptionPane.showMessageDialog(this, "Vous devez remplir le champ 'Nom de la sortie S0'", "Saisie incorrecte", JOptionPane.ERROR_MESSAGE);
                s0NameField.requestFocus();
                return;
            }
            try {
                if((changeDayCombo.getSelectedIndex() == 30 || changeDayCombo.getSelectedIndex() == 29 || changeDayCombo.getSelectedIndex() == 28) && changeMonthCombo.getSelectedIndex() == 1) {
                    JOptionPane.showMessageDialog(this, "D\u00E9but d'ann\u00E9e incorrect !", "Saisie incorrecte", JOptionPane.ERROR_MESSAGE);
                    changeDayCombo.requestFocus();
                    return;
                }
                if(changeDayCombo.getSelectedIndex() == 30 && (changeMonthCombo.getSelectedIndex() == 3 || changeMonthCombo.getSelectedIndex() == 5 || changeMonthCombo.getSelectedIndex() == 8 || changeMonthCombo.getSelectedIndex() == 10)) {
                    JOptionPane.showMessageDialog(this, "D\u00E9but d'ann\u00E9e incorrect !", "Saisie incorrecte", JOptionPane.ERROR_MESSAGE);
                    changeDayCombo.requestFocus();
                    return;
                }
            }
            catch(Exception exception) {
                AppLogger.instance.warning("Jour de changement erron\u00E9");
                JOptionPane.showMessageDialog(this, "Le jour de changement doit etre un nombre", "Saisie incorrecte", JOptionPane.ERROR_MESSAGE);
                changeDayCombo.requestFocus();
                return;
            }
            if("".equals(messageArea.getText()) || messageArea.getText() == null)
                messageArea.setText("");
            GateBox gatebox;
            (gatebox = (GateBox)portierCombo.getSelectedItem()).serialNumber = Integer.parseInt(serialField.getText());
            gatebox.boxName = accessNameField.getText();
            gatebox.address = addressField.getText();
            gatebox.postalCode = postalCodeField.getText();
            gatebox.city = cityField.getText();
            // The day and month indexes are stored one-based, matching the minus-one used when the
            // box is loaded.
            gatebox.jChg = changeDayCombo.getSelectedIndex() + 1;
            gatebox.mChg = changeMonthCombo.getSelectedIndex() + 1;
            gatebox.s0Name = s0NameField.getText();
            gatebox.s1Name = s1NameField.getText();
            gatebox.s2Name = s2NameField.getText();
            gatebox.managerCode = gestionnaireCodeField.getText();
            gatebox.msg = messageArea.getText();
            gatebox.connected = rs485Item.isSelected();
            gatebox.multiUserMode = extendedUsersItem.isSelected();
            gatebox.baseNum = bitBaseCombo.getSelectedIndex() + 2;
            // hour index shifted left by 3, quarter-hour index in the low bits
            gatebox.hDebDad = startHourCombo.getSelectedIndex() << 3 | startMinuteCombo.getSelectedIndex() & 255;
            // Precedence makes this (hour << 3) | (quarter & 255). For example 14 h 30 gives 14 <<
            // 3 = 112 and quarter index 2, stored as 114.
            gatebox.hFinDad = endHourCombo.getSelectedIndex() << 3 | endMinuteCombo.getSelectedIndex() & 255;
            try {
                // The dialog closes after the update whether it succeeded or failed; on failure
                // the exception message is shown first.
                gatebox.update();
                JOptionPane.showMessageDialog(this, "portier modifi\u00E9 !", "Modification de portier", JOptionPane.INFORMATION_MESSAGE, null);
            }
            catch(Exception exception) {
                AppLogger.instance.severe("Impossible de mettre \u00E0 jour le portier !");
                JOptionPane.showMessageDialog(this, (new StringBuilder("Erreur lors de la modification:\n")).append(exception.getMessage()).toString(), "Modification de portier", JOptionPane.ERROR_MESSAGE);
            }
            setVisible(false);
            dispose();
        } else
        if(portierCombo.equals(actionevent.getSource())) {
            // A null selection arrives while the combo is being cleared or refilled, and nothing
            // is loaded then.
            if(portierCombo.getSelectedItem() != null) {
                saveButton.setEnabled(true);
                GateBox gatebox = (GateBox)portierCombo.getSelectedItem();
                accessNameField.setText(gatebox.boxName);
                serialField.setText((new StringBuilder()).append(gatebox.serialNumber).toString());
                addressField.setText(gatebox.address);
                postalCodeField.setText(gatebox.postalCode);
                cityField.setText(gatebox.city);
                s0NameField.setText(gatebox.s0Name);
                s1NameField.setText(gatebox.s1Name);
                s2NameField.setText(gatebox.s2Name);
                // These indexes come straight from stored values. jChg outside 1 to 28, mChg
                // outside 1 to 12, or baseNum outside 2 to 16 below would give an out-of-range
                // index, which setSelectedIndex rejects with an IllegalArgumentException.
                changeDayCombo.setSelectedIndex(gatebox.jChg - 1);
                changeMonthCombo.setSelectedIndex(gatebox.mChg - 1);
                gestionnaireCodeField.setText(gatebox.managerCode);
                messageArea.setText(gatebox.msg);
                rs485Item.setSelected(gatebox.connected);
                extendedUsersItem.setSelected(gatebox.multiUserMode);
                // With extended users on, the output-name panel is hidden, matching what the
                // extended-users menu handler does when toggled.
                outputNamesPanel.setVisible(!gatebox.multiUserMode);
                // Decoding reverses the save: for 114, 114 >> 3 & 31 is 14 and 114 & 3 is 2, which
                // selects "14" and "30". The & 31 keeps five bits, enough for hours 0 to 23.
                startHourCombo.setSelectedIndex(gatebox.hDebDad >> 3 & 31);
                startMinuteCombo.setSelectedIndex(gatebox.hDebDad & 3);
                endHourCombo.setSelectedIndex(gatebox.hFinDad >> 3 & 31);
                endMinuteCombo.setSelectedIndex(gatebox.hFinDad & 3);
                // The renderer is detached while the group list is rebuilt and reattached
                // afterwards, as with the box selector.
                groupList.setCellRenderer(null);
                try {
                    AbstractGroup groups[];
                    // The group panel is shown only when the box belongs to at least one group.
                    // With no groups, or when the lookup throws, it is hidden and the list keeps
                    // its previous rows.
                    if((groups = Group.listForElement(gatebox)).length != 0) {
                        groupsPanel.setVisible(true);
                        ((DefaultListModel)groupList.getModel()).removeAllElements();
                        for(int j = 0; j < groups.length; j++)
                            ((DefaultListModel)groupList.getModel()).addElement(groups[j]);

                    } else {
                        groupsPanel.setVisible(false);
                    }
                }
                catch(Exception exception) {
                    AppLogger.instance.severe("Impossible de mettre \u00E0 jour les groupes d'appartenance !");
                    groupsPanel.setVisible(false);
                }
                groupList.setCellRenderer(ItemCellRenderer.instance);
                // A box with a cloneSource offers "Annuler le clonage" instead of "Cloner", and
                // its multi-activity menu is disabled.
                cloneMenuItem.setText(gatebox.cloneSource != null ? "Annuler le clonage" : "Cloner");
                multiActivityMenu.setEnabled(gatebox.cloneSource == null);
                bitBaseCombo.setSelectedIndex(gatebox.baseNum - 2);
                // pack() resizes the dialog because the group and output panels may have just been
                // shown or hidden.
                pack();
            }
        } else
        if(currentPlanningItem.equals(actionevent.getSource())) {
            (new PlanningDialog(user, parentFrame, (GateBox)portierCombo.getSelectedItem())).setVisible(true);
        } else
        if(currentScheduleItem.equals(actionevent.getSource())) {
            try {
                // getPlanning(true) gives the current planning. After the editor's setVisible call
                // returns, exportIfNeeded decides whether to save it and offer an export.
                Planning planning = ((GateBox)portierCombo.getSelectedItem()).getPlanning(true);
                (new ScheduleDialog(user, planning, this)).setVisible(true);
                exportIfNeeded(planning);
            }
            catch(Exception exception) {
                AppLogger.instance.severe("Impossible d'ouvrir le gabarit !");
                JOptionPane.showMessageDialog(this, "Impossible d'ouvrir le gabarit ", "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        } else
        if(currentClosedDaysItem.equals(actionevent.getSource())) {
            try {
                Planning planning = ((GateBox)portierCombo.getSelectedItem()).getPlanning(true);
                (new ClosedDaysDialog(user, planning, this)).setVisible(true);
                exportIfNeeded(planning);
            }
            catch(Exception exception) {
                AppLogger.instance.severe("Impossible d'ouvrir les param\u00E8tres !");
                JOptionPane.showMessageDialog(this, "Impossible d'ouvrir les param\u00E8tres ", "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        } else
        if(currentHolidayPeriodsItem.equals(actionevent.getSource())) {
            try {
                Planning planning = ((GateBox)portierCombo.getSelectedItem()).getPlanning(true);
                (new OpenPeriodsDialog(user, planning, this)).setVisible(true);
                exportIfNeeded(planning);
            }
            catch(Exception exception) {
                AppLogger.instance.severe("Impossible d'ouvrir les param\u00E8tres !");
                JOptionPane.showMessageDialog(this, "Impossible d'ouvrir les param\u00E8tres ", "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        } else
        if(currentClosedPeriodsItem.equals(actionevent.getSource())) {
            try {
                Planning planning = ((GateBox)portierCombo.getSelectedItem()).getPlanning(true);
                (new ClosedPeriodsDialog(user, planning, this)).setVisible(true);
                exportIfNeeded(planning);
            }
            catch(Exception exception) {
                AppLogger.instance.severe("Impossible d'ouvrir les param\u00E8tres !");
                JOptionPane.showMessageDialog(this, "Impossible d'ouvrir les param\u00E8tres ", "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        } else
        if(pendingPlanningItem.equals(actionevent.getSource()))
            (new NextPeriodPlanningDialog(user, parentFrame, (GateBox)portierCombo.getSelectedItem())).setVisible(true);
        else
        if(pendingScheduleItem.equals(actionevent.getSource())) {
            try {
                // getPlanning(false) gives the pending planning. It is saved as soon as the
                // editor's setVisible call returns, with no lock check and no export prompt.
                Planning planning = ((GateBox)portierCombo.getSelectedItem()).getPlanning(false);
                (new ScheduleDialog(user, planning, this)).setVisible(true);
                planning.update();
            }
            catch(Exception exception) {
                AppLogger.instance.severe("Impossible d'ouvrir le gabarit !");
                JOptionPane.showMessageDialog(this, "Impossible d'ouvrir le gabarit ", "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        } else
        if(pendingClosedDaysItem.equals(actionevent.getSource())) {
            try {
                Planning planning = ((GateBox)portierCombo.getSelectedItem()).getPlanning(false);
                (new ClosedDaysDialog(user, planning, this)).setVisible(true);
                planning.update();
            }
            catch(Exception exception) {
                AppLogger.instance.severe("Impossible d'ouvrir les param\u00E8tres !");
                JOptionPane.showMessageDialog(this, "Impossible d'ouvrir les param\u00E8tres ", "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        } else
        if(pendingHolidayPeriodsItem.equals(actionevent.getSource())) {
            try {
                Planning planning = ((GateBox)portierCombo.getSelectedItem()).getPlanning(false);
                (new OpenPeriodsDialog(user, planning, this)).setVisible(true);
                planning.update();
            }
            catch(Exception exception) {
                AppLogger.instance.severe("Impossible d'ouvrir les param\u00E8tres !");
                JOptionPane.showMessageDialog(this, "Impossible d'ouvrir les param\u00E8tres ", "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        } else
        if(pendingClosedPeriodsItem.equals(actionevent.getSource())) {
            try {
                Planning planning = ((GateBox)portierCombo.getSelectedItem()).getPlanning(false);
                (new ClosedPeriodsDialog(user, planning, this)).setVisible(true);
                planning.update();
            }
            catch(Exception exception) {
                AppLogger.instance.severe("Impossible d'ouvrir les param\u00E8tres !");
                JOptionPane.showMessageDialog(this, "Impossible d'ouvrir les param\u00E8tres ", "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        } else
        if(exportMenuItem.equals(actionevent.getSource())) {
            try {
                // Exports the current planning as it stands, without saving it first.
                SerialTransport.exportPlanning(((GateBox)portierCombo.getSelectedItem()).getPlanning(true));
            }
            catch(Exception exception) {
                exception.printStackTrace();
                AppLogger.instance.severe("Impossible d'exporter le planning !");
                JOptionPane.showMessageDialog(this, "Erreur lors de l'export !", "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        } else
        if(extendedUsersItem.equals(actionevent.getSource())) {
            // Checking extended users hides the output names and presets S0 to "S0", so the
            // required-S0 check on save still passes. Unchecking shows the panel with all three
            // names blank, so S0 must be typed before saving.
            outputNamesPanel.setVisible(!extendedUsersItem.isSelected());
            s0NameField.setText(extendedUsersItem.isSelected() ? "S0" : "");
            s1NameField.setText("");
            s2NameField.setText("");
            pack();
        } else
        if(cloneMenuItem.equals(actionevent.getSource())) {
            // Only Yes goes on: No or closing the box abandons the clone operation.
            if(JOptionPane.showConfirmDialog(this, "<HTML><FONT COLOR=#FF0000 SIZE=4><B>Attention!<P></B></FONT><P>Les op\u00E9rations de clonage et de \"d\u00E9clonage\"<P>doivent \u00EAtre r\u00E9alis\u00E9es \u00E0 la fois dans le logiciel<P>et sur le portier. Un mauvais usage de ces<P>fonctions emp\u00EAchera les codes g\u00E9n\u00E9r\u00E9s de<P>fonctionner<P><P><FONT COLOR=#FF0000>Voulez-vous continuer ?", "Voulez-vous continuer ?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                return;
            GateBox gatebox;
            // If the box is already cloned, the clone link is cleared and saved; otherwise the
            // clone dialog is opened. In both cases the menu label and the multi-activity menu are
            // then refreshed from cloneSource.
            if((gatebox = (GateBox)portierCombo.getSelectedItem()).cloneSource != null) {
                gatebox.cloneSource = null;
                try {
                    gatebox.update();
                }
                catch(Exception exception) {
                    JOptionPane.showMessageDialog(this, "Impossible d'annuler le clonnage !", "Erreur", JOptionPane.ERROR_MESSAGE);
                }
                JOptionPane.showMessageDialog(this, "<HTML>Clonage annul\u00E9.<P>Clef d'origine r\u00E9tablie.", "Erreur", JOptionPane.INFORMATION_MESSAGE);
                cloneMenuItem.setText(gatebox.cloneSource != null ? "Annuler le clonage" : "Cloner");
                multiActivityMenu.setEnabled(gatebox.cloneSource == null);
            } else {
                (new CloneDialog(gatebox, user, this)).setVisible(true);
                // The refresh reads whatever cloneSource holds once the clone dialog's setVisible
                // call returns.
                cloneMenuItem.setText(gatebox.cloneSource != null ? "Annuler le clonage" : "Cloner");
                multiActivityMenu.setEnabled(gatebox.cloneSource == null);
            }
        }
    }

    /**
     * Used after the current-planning editors. It saves and offers an export only when the
     * planning's lockedFlag is set; an unlocked planning is neither saved nor exported here.
     */
    private void exportIfNeeded(Planning planning)
    {
        if(!planning.lockedFlag)
            return;
        try {
            // The planning is saved before the export question. If the save fails, the method
            // returns without asking, so an unsaved planning is never exported from here.
            planning.update();
        }
        catch(Exception exception) {
            AppLogger.instance.severe("Impossible de sauvegarder !");
            JOptionPane.showMessageDialog(this, "Erreur lors de l'export !", "Erreur", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Answering No or closing the prompt both skip the export, but the planning stays saved.
        if(JOptionPane.showConfirmDialog(this, "Les modifications apport\u00E9es doivent \u00EAtre synchronis\u00E9es avec le portier.\nVoulez vous r\u00E9aliser l'export maintenant ?", "Export", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        try {
            // An export failure is logged and reported, but the saved planning is left as it is.
            SerialTransport.exportPlanning(planning);
        }
        catch(Exception exception) {
            AppLogger.instance.severe("Impossible d'exporter les param\u00E8tres !");
            JOptionPane.showMessageDialog(this, "Erreur lors de l'export !", "Erreur", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Champs

    private JComboBox portierCombo;
    private JTextField accessNameField;
    private JTextField serialField;
    private JTextField addressField;
    private JTextField s0NameField;
    private JTextField s1NameField;
    private JTextField s2NameField;
    private JTextField gestionnaireCodeField;
    private JTextField postalCodeField;
    private JTextField cityField;
    /**
     * Unlike the other widgets this field has no access modifier, so code in package unnamed can
     * reach the message area directly.
     */
    JTextArea messageArea;
    /**
     * Starts disabled and is enabled by the first box selection.
     */
    private JButton saveButton;
    private JButton cancelButton;
    private JMenuItem cloneMenuItem;
    private JMenuItem exportMenuItem;
    private JMenuItem pendingPlanningItem;
    private JMenuItem pendingScheduleItem;
    private JMenuItem pendingClosedDaysItem;
    private JMenuItem pendingHolidayPeriodsItem;
    private JMenuItem pendingClosedPeriodsItem;
    private JMenuItem currentPlanningItem;
    private JMenuItem currentScheduleItem;
    private JMenuItem currentClosedDaysItem;
    private JMenuItem currentHolidayPeriodsItem;
    private JMenuItem currentClosedPeriodsItem;
    /**
     * Its enabled state follows the clone status of the selected box: disabled while cloneSource
     * is non-null.
     */
    private JMenu multiActivityMenu;
    private JList groupList;
    /**
     * Hidden when the selected box has no groups or the group lookup fails.
     */
    private JPanel groupsPanel;
    private JCheckBoxMenuItem extendedUsersItem;
    private JCheckBoxMenuItem rs485Item;
    /**
     * Hidden whenever extended-user mode is on for the selected box or the menu check box.
     */
    private JPanel outputNamesPanel;
    /**
     * Owner for the planning dialogs opened from the menus.
     */
    private JFrame parentFrame;
    /**
     * The index is the numbering base minus two.
     */
    private JComboBox bitBaseCombo;
    /**
     * The index is the year-start day minus one.
     */
    private JComboBox changeDayCombo;
    /**
     * The index is the year-start month minus one.
     */
    private JComboBox changeMonthCombo;
    /**
     * Hour and quarter indexes from these four combos are packed into hDebDad and hFinDad.
     */
    private JComboBox startHourCombo;
    private JComboBox startMinuteCombo;
    private JComboBox endHourCombo;
    private JComboBox endMinuteCombo;
}
