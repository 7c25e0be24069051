/*
 * Lets the user see, add and delete RS485 interfaces, each reached either over TCP/IP (host and
 * port) or through a local serial port. buildUi creates the widgets and registers this dialog as
 * the single action listener for the two radio buttons, the add button, the OK button and the
 * delete menu item, and actionPerformed tells them apart by event source. loadUsers reads widgets
 * that buildUi creates, so buildUi must have run first. loadUsers resets the form, refills the
 * list with the stored interfaces for the registry key kept in user preferences, and offers only
 * serial ports not already taken; it runs again after each successful add or delete. The list and
 * popup menu are package-visible so InterfaceListPopupHandler can show the menu over a selected
 * entry.
 */
package unnamed;

import gnu.io.CommPortIdentifier;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Boîte de dialogue de gestion des interfaces RS485 (RS232 et TCP/IP)
 */
public final class Rs485ConfigDialog extends UserDialogBase {
    /**
     * Choix du type d'interface
     */
    private JRadioButton tcpRadio, rs232Radio;
    /**
     * Champs réseau
     */
    private JTextField ipAddressField, portField;
    /**
     * Port de communication combobox
     */
    private JComboBox comPortBox;
    /**
     * Liste des interfaces
     */
    JList interfaceList;
    /**
     * Boutons
     */
    private JButton addButton, okButton;
    /**
     * Menu contextuel de la liste
     */
    private JMenuItem deleteItem;
    /**
     * Holds only the delete item and is shown by InterfaceListPopupHandler, which reads this field
     * directly.
     */
    JPopupMenu popupMenu;
    /**
     * Labels
     */
    private JLabel ipLabel, portLabel, comLabel;
    /**
     * Constructeur par défaut de la boite de dialogue
     */
    public Rs485ConfigDialog() {
        super();
    }
    public Rs485ConfigDialog(User user, JFrame parent) {
        super(user, "Configuration des interfaces RS485", parent);
    }
    public Rs485ConfigDialog(User user, Dialog parent) {
        super(user, "Configuration des interfaces RS485", parent);
    }
    /**
     * Resets the form to TCP/IP mode and refills the list and the serial combo box. It runs again
     * after every add and delete. setSelected fires no ActionEvent, so the serial controls are
     * hidden and the TCP/IP ones shown here directly.
     */
    @Override
    protected final void loadUsers() {
        tcpRadio.setSelected(true);
        comPortBox.setVisible(false);
        comLabel.setVisible(false);
        ipAddressField.setVisible(true);
        portField.setVisible(true);
        ipLabel.setVisible(true);
        portLabel.setVisible(true);

        // Obtenir la liste des interfaces existantes
        Rs485Interface[] interfaces = null;
        try {
            // The node path is built from AppConfig.maxRetries and AppConfig.pageLimit, the same
            // two values used for the duplicate check and the key generator; if no "regkey" entry
            // exists, the string "-1" is passed to findByRegKey.
            Preferences prefs = Preferences.userRoot().node("velmedex/" + AppConfig.maxRetries + '/' + AppConfig.pageLimit);
            Object keyGenerator = null;
            interfaces = Rs485Interface.findByRegKey(prefs.get("regkey", "-1"));
            // Afficher la liste
            ((DefaultListModel) interfaceList.getModel()).clear();
            for (int i = 0; i < interfaces.length; i++) {
                ((DefaultListModel) interfaceList.getModel()).addElement(interfaces[i]);
            }
        }
        catch (Exception ex) {
            // The failure is reported but the method goes on, so the serial combo box is still
            // refilled.
            AppLogger.instance.warning("Impossible de lire les interfaces existantes:" + ex.getMessage());
            JOptionPane.showMessageDialog(this, "Impossible d'obtenir la liste des interfaces", "Interfaces RS485", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }

        // Emptied first because this method runs after every add and delete, and ports would
        // otherwise pile up.
        comPortBox.removeAllItems();
        // Remplir les champs (Port RS232)
        Enumeration commPorts = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier comm;
        while (commPorts.hasMoreElements()) {
            comm = ((CommPortIdentifier) commPorts.nextElement());
            // Only serial ports are offered; other port types such as parallel ports are skipped.
            if (comm.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                String portName = comm.getName();
                boolean exists = false;
                // When the lookup failed, interfaces is null and every serial port is offered.
                if (interfaces != null) {
                for (int i = 0; i < interfaces.length; i++) {
                    // A port is hidden when any interface name matches it exactly; serial
                    // interfaces store the port name as their name, so with an interface named
                    // "COM1" stored, COM1 is left out and COM2 is still listed.
                    if (portName.equals(interfaces[i].name)) {
                        exists = true;
                        break;
                    }
                }
                }
                if (exists == false) {
                comPortBox.addItem(portName);
                }
            }
        }

    }
    @Override
    protected final void buildUi() {
        // Constraintes de placement pour le layout
        GridBagConstraints con = new GridBagConstraints();
        // One constraints object is reused for every add; GridBagLayout copies the constraints
        // when a component is added, so later changes do not move components already placed.
        con.fill = GridBagConstraints.NONE;
        con.anchor = GridBagConstraints.WEST;
        con.insets = new Insets(0, 3, 0, 3);

        // Panneau d'édition/création des interfaces
        JPanel editPanel = new JPanel(new GridBagLayout());
        editPanel.setBorder(BorderFactory.createTitledBorder("Ajout d'une interface"));
        editPanel.setOpaque(false);

        con.gridx = 0;
        con.gridy = 0;
        con.gridwidth = 1;
        con.gridheight = 1;

        // Grid of the edit panel: column 0 holds the radios, columns 1 and 2 hold IP and port,
        // column 3 the add button.
        editPanel.add(tcpRadio = new JRadioButton("TCP/IP"), con);

        con.gridx = 0;
        con.gridy = 1;
        con.gridwidth = 1;
        con.gridheight = 1;
        editPanel.add(rs232Radio = new JRadioButton("RS232"), con);


        con.gridx = 1;
        con.gridy = 0;
        con.gridwidth = 1;
        con.gridheight = 1;
        editPanel.add(ipLabel = new JLabel("Adresse IP"), con);

        con.gridx = 1;
        con.gridy = 1;
        con.gridwidth = 1;
        con.gridheight = 1;
        editPanel.add(ipAddressField = new JTextField(16), con);


        con.gridx = 2;
        con.gridy = 0;
        con.gridwidth = 1;
        con.gridheight = 1;
        editPanel.add(portLabel = new JLabel("Port"), con);

        con.gridx = 2;
        con.gridy = 1;
        con.gridwidth = 1;
        con.gridheight = 1;
        editPanel.add(portField = new JTextField(4), con);


        // The serial label and combo box sit in the same cells as the IP and port controls,
        // spanning both columns; only one set is visible at a time, so they never show on top of
        // each other.
        con.gridx = 1;
        con.gridy = 0;
        con.gridwidth = 2;
        con.gridheight = 1;
        editPanel.add(comLabel = new JLabel("Port com"), con);

        con.gridx = 1;
        con.gridy = 1;
        con.gridwidth = 2;
        con.gridheight = 1;
        editPanel.add(comPortBox = new JComboBox(), con);

        // Spans both rows so it stays beside whichever set of controls is visible.
        con.gridx = 3;
        con.gridy = 0;
        con.gridwidth = 1;
        con.gridheight = 2;
        editPanel.add(addButton = new JButton("Ajouter"), con);

        // The group makes the two radios exclusive, which the visibility toggling in
        // actionPerformed depends on.
        ButtonGroup group = new ButtonGroup();
        group.add(tcpRadio);
        group.add(rs232Radio);
        rs232Radio.setOpaque(false);
        tcpRadio.setOpaque(false);

        // Panneau contenant la liste des interfaces
        JPanel listPane = new JPanel(new GridBagLayout());
        listPane.setBorder(BorderFactory.createTitledBorder("Interfaces actives"));
        listPane.setOpaque(false);

        // The model must stay a DefaultListModel because loadUsers casts to it to clear and add
        // entries.
        JScrollPane sPane = new JScrollPane(interfaceList = new JList(new DefaultListModel()));
        sPane.setPreferredSize(new Dimension(300, 150));

        con.gridx = 0;
        con.gridy = 0;
        con.gridwidth = 1;
        con.gridheight = 1;
        listPane.add(sPane, con);

        // Placement des éléments
        con.fill = GridBagConstraints.BOTH;
        con.anchor = GridBagConstraints.CENTER;
        con.insets = new Insets(30, 30, 5, 30);


        con.gridx = 0;
        con.gridy = 0;
        con.gridwidth = 1;
        con.gridheight = 1;
        getContentPane().add(editPanel, con);

        con.gridx = 0;
        con.gridy = 1;
        con.gridwidth = 1;
        con.gridheight = 1;
        getContentPane().add(listPane, con);

        con.insets = new Insets(5, 30, 30, 30);

        con.gridx = 0;
        con.gridy = 2;
        con.gridwidth = 1;
        con.gridheight = 1;
        getContentPane().add(okButton = DataBlock.createButton("OK", Color.BLUE), con);

        // Every source reports to actionPerformed, which dispatches by comparing the event source.
        rs232Radio.addActionListener(this);
        tcpRadio.addActionListener(this);
        addButton.addActionListener(this);
        okButton.addActionListener(this);

        popupMenu = new JPopupMenu();
        popupMenu.add(deleteItem = new JMenuItem("Supprimer"));

        deleteItem.addActionListener(this);

        // Ajout d'un menu contextuel à la list box
        InterfaceListPopupHandler popH = new InterfaceListPopupHandler(this);
        // The handler shows the popup only on the platform popup trigger and only when an entry is
        // selected.
        interfaceList.addMouseListener(popH);
    }

    /**
     * Récuper les actions des utilisateur sur les bouttons
     * @param e Objet ActionEvent
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        String code;
        // Each control's visibility follows the selected radio, so exactly one of the two
        // overlapping sets is shown.
        if (rs232Radio.equals(e.getSource()) || tcpRadio.equals(e.getSource())) {
            comPortBox.setVisible(rs232Radio.isSelected());

            ipAddressField.setVisible(tcpRadio.isSelected());
            portField.setVisible(tcpRadio.isSelected());

            ipLabel.setVisible(tcpRadio.isSelected());
            portLabel.setVisible(tcpRadio.isSelected());

            comLabel.setVisible(rs232Radio.isSelected());
            return;
        }
        // Demande d'ajout d'une interface
        else if (addButton.equals(e.getSource())) {
            // Créer l'interface et l'enregistrer

            PreferencesKeyGenerator kg = new PreferencesKeyGenerator(AppConfig.maxRetries, AppConfig.pageLimit);
            // The key is loaded and converted to base 16 before any field is checked, so it is
            // produced on every add click, including rejected ones.
            code = CodeUtils.toRadix(kg.loadKey(), 16);

            if (tcpRadio.isSelected()) {
                // Verifications des champs
                if (ipAddressField.getText().equals("")) {
                    JOptionPane.showMessageDialog(this, "Précisez l'adresse IP de l'interface !", "Interfaces RS485", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                else if (portField.getText().equals("")) {
                    JOptionPane.showMessageDialog(this, "Précisez le port l'interface !", "Interfaces RS485", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                try {
                    // Parsed only to check the format; a value such as 70000 passes here, but the
                    // Socket constructor rejects it and the connection error is shown.
                    Integer.parseInt(portField.getText());
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Le port doit être numérique !", "Interfaces RS485", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Tester la connexion au port correspondant
                try {
                    // Opening and closing a socket confirms something accepts connections at that
                    // host and port before anything is saved; an unknown host or a refused
                    // connection aborts the add.
                    Socket testClient = new Socket(ipAddressField.getText(), Integer.parseInt(portField.getText()));
                    testClient.close();
                    testClient = null;
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Impossible de se connecter à l'interface:" + ex.getMessage(), "Interfaces RS485", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Tester si l'interface n'existe pas déjà
                try {
                    Preferences prefs = Preferences.userRoot().node("velmedex/" + AppConfig.maxRetries + '/' + AppConfig.pageLimit);
                    Rs485Interface[] interfaces = Rs485Interface.findByRegKey(prefs.get("regkey", "-1"));
                    for (int i = 0; i < interfaces.length; i++) {
                        if (interfaces[i].name.equals(ipAddressField.getText()) && interfaces[i].port == Integer.parseInt(portField.getText())) {
                            JOptionPane.showMessageDialog(this, "Cette interface existe déjà !", "Interfaces RS485", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Impossible de récupérer les interfaces existantes: " + ex.getMessage(), "Interfaces RS485", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Tout semble bon, on l'enregistre
                try {
                    // TCP interfaces store the IP text as their name, the flag true and the parsed
                    // port; the serial branch uses false and -1.
                    Rs485Interface intf = new Rs485Interface(code, true, ipAddressField.getText(), Integer.parseInt(portField.getText()));
                    intf.save();
                    // loadUsers switches the form back to TCP/IP and refreshes the list; the
                    // fields are cleared only when both the save and the reload succeed.
                    loadUsers();
                    // Vider les champs
                    ipAddressField.setText("");
                    portField.setText("");
                }
                catch (Exception ex) {
                    AppLogger.instance.warning("Impossible de sauvegarder l'interface" + ex.getMessage());
                    JOptionPane.showMessageDialog(this, "Impossible de sauvegarder l'interface!", "Interfaces RS485", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            else {
                // Interface RS232
                if (comPortBox.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this, "Aucun port com disponible !", "Interfaces RS485", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                try {
                    Rs485Interface intf = new Rs485Interface(code, false, (String) comPortBox.getSelectedItem(), -1);
                    Object o = null;
                    intf.save();
                    // After the save, the reload drops the chosen port from the combo box, because
                    // an interface now carries its name.
                    loadUsers();
                }
                catch (Exception ex) {
                    AppLogger.instance.warning("Impossible de sauvegarder l'interface" + ex.getMessage());
                    JOptionPane.showMessageDialog(this, "Impossible de sauvegarder l'interface!", "Interfaces RS485", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
        else if (deleteItem.equals(e.getSource())) {
            // The delete item is reached through the popup, which InterfaceListPopupHandler shows
            // only while an entry is selected.
            Rs485Interface selItem = (Rs485Interface) interfaceList.getSelectedValue();
            try {
                // The row is removed by its id straight from the database, and the statement is
                // closed in the finally block even when the update throws.
                PreparedStatement ps = DatabaseManager.getConnection().prepareStatement("DELETE FROM INTERFACE_RS485 WHERE NO_INT = ?");
                try {
                    ps.setInt(1, selItem.id);
                    ps.executeUpdate();
                }
                finally {
                    ps.close();
                }
                // Reloaded only after a successful delete, so on an SQL error the list is left as
                // it was.
                loadUsers();
            }
            catch(SQLException sqlEx) {
                sqlEx.printStackTrace();
                AppLogger.instance.warning("Impossible de supprimer l'interface" + sqlEx.getMessage());
                JOptionPane.showMessageDialog(this, "Impossible de supprimer l'interface!", "Interfaces RS485", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else if (okButton.equals(e.getSource())) {
            // The dialog is closed only through OK; adds and deletes are already stored when they
            // happen.
            setVisible(false);
            dispose();
        }
    }
}
