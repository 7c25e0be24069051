/*
 * Collects the details of a new gate box, validates them and records the box with its
 * authorizations and group memberships. buildUi creates every field the other methods read, so it
 * must run before loadUsers or actionPerformed. loadUsers fills the group list with the user's
 * groups of the GateBox type. actionPerformed reacts to three sources: cancel closes the dialog,
 * the extended-users menu item shows or hides the outputs panel, and add does the work. The add
 * path checks the inputs, decodes the 18-character key into a Pack, a serial number and a derived
 * key, fills a GateBox, inserts it, grants authorizations and adds it to the selected groups.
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
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Fenetre d'ajout d'un portier au systeme.
 * 
 */
public final class AddGatePortierDialog extends UserDialogBase {
  /**
   * Every component field is assigned only in buildUi; actionPerformed reads their contents when
   * the add button is pressed.
   */
  private JTextField nameField;
  private JTextField addressField;
  private JTextField s0Field;
  private JTextField s1Field;
  private JTextField s2Field;
  private JTextField spareField;
  private JTextField spareFieldTwo;
  private JTextField spareFieldThree;
  private JTextField keyField;
  private JTextField managerCodeField;
  private JTextField postalCodeField;
  private JTextField cityField;
  /** Message a envoyer */
  JTextArea messageArea;
  private JButton addButton;
  private JButton cancelButton;
  private JList groupList;
  private JPanel groupsPanel;

  /**
   * When checked, the outputs panel is hidden, S0 is filled with "S0" so the required S0 check
   * still passes, and multiUserMode is set on the new box.
   */
  private JCheckBoxMenuItem extendedUsersBox;
  /**
   * Has no listener; its state is read only at add time and copied into the box's connected flag.
   */
  private JCheckBoxMenuItem rs485Box;
  private JPanel outputsPanel;
  /**
   * The base is the selected index plus 2, so the 15 entries cover bases 2 to 16.
   */
  private JComboBox baseCombo;
  /**
   * Index plus one gives the day (1 to 28) and month (1 to 12) stored as jChg and mChg.
   */
  private JComboBox startDayCombo;
  private JComboBox startMonthCombo;
  /**
   * Only the selected indexes of these hour and minute combos are used; actionPerformed packs them
   * into hDebDad and hFinDad.
   */
  private JComboBox startHourCombo;
  private JComboBox startMinuteCombo;
  private JComboBox endHourCombo;
  private JComboBox endMinuteCombo;

  /**
   * Cree une boite de dialogue d'ajout de portier.
   * 
   * @param usr
   *          l'utilisateur qui a lance la commande d'ajout.
   * @param prt
   *          la fenetre principale.
   */
  public AddGatePortierDialog(final User usr, final JFrame prt) {
    // Passes the user, the window title and the parent frame to the base dialog; the user is later
    // used to list groups and to grant authorizations.
    super(usr, "Ajout d'un acc\u00e8s", prt);
    // Links this dialog to the help entry registered under that key.
    enableHelp("AddBoitierBox");
  }

  /** Charge le contenu du composant contenant la liste des groupes de portiers de l'utilisateur */
  @Override
  protected final void loadUsers() {
    try {
      // Only groups whose typeName is exactly GateBox's class name are listed; groups of other
      // box types are skipped.
      AbstractGroup[] groupes = Group.listForPerson(this.user);
      // The cast to DefaultListModel is valid because buildUi creates groupList with a
      // DefaultListModel.
      this.groupList.setCellRenderer(null);
      ((DefaultListModel) this.groupList.getModel()).removeAllElements();

      // A selected group is later cast to Group when the box is added to it, so only entries from
      // this filtered array can be selected.
      for (int i = 0; i < groupes.length; i++) {
        if (groupes[i].typeName.equals(GateBox.class.getName()))
          ((DefaultListModel) this.groupList.getModel()).addElement(groupes[i]);
      }

      this.groupList.setCellRenderer(ItemCellRenderer.instance);
    } catch (Exception e) {
      // If the listing throws, the list keeps its previous contents, the failure is logged and an
      // error box is shown; the dialog stays open.
      AppLogger.instance.severe("Impossible de r\u00e9cup\u00e9rer la liste des groupes");
      JOptionPane.showMessageDialog(this, "Impossible de r\u00e9cup\u00e9rer la liste des groupes !",
          "Ajout d'un portier", JOptionPane.ERROR_MESSAGE);
    }
  }

  /** Construit la fenetre */
  @Override
  protected final void buildUi() {
    GridBagConstraints c;
    c = new GridBagConstraints();
    // The fill and the insets are set once and apply to every panel below, because the same
    // constraints object is reused throughout.
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(2, 5, 2, 5);

    JPanel boitierP;
    boitierP = new JPanel(new GridBagLayout());
    boitierP.setOpaque(false);
    boitierP.setBorder(BorderFactory.createTitledBorder("Portier"));
    // Reusing one constraints object is possible because GridBagLayout keeps its own copy at each
    // add, so later changes to c don't move earlier components.
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    c.gridheight = 1;
    boitierP.add(new JLabel("Nom de l'acc\u00e8s :"), c);
    c.gridx = 2;
    c.gridy = 0;
    c.gridwidth = 2;
    c.gridheight = 1;
    boitierP.add(this.nameField = new JTextField(20), c);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    boitierP.add(new JLabel("Adresse :"), c);
    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = 3;
    c.gridheight = 1;
    boitierP.add(this.addressField = new JTextField(35), c);
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    boitierP.add(new JLabel("Code postal :"), c);
    c.gridx = 1;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    boitierP.add(this.postalCodeField = new JTextField(6), c);
    c.gridx = 2;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    boitierP.add(new JLabel("Ville :"), c);
    c.gridx = 3;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    boitierP.add(this.cityField = new JTextField(20), c);
    c.gridx = 0;
    c.gridy = 3;
    c.gridwidth = 2;
    c.gridheight = 1;
    boitierP.add(new JLabel("Nouveau code gestionnaire :"), c);
    c.gridx = 2;
    c.gridy = 3;
    c.gridwidth = 2;
    c.gridheight = 1;
    boitierP.add(this.managerCodeField = new JTextField(10), c);
    c.gridx = 0;
    c.gridy = 4;
    c.gridwidth = 1;
    c.gridheight = 1;
    boitierP.add(new JLabel("Message :"), c);
    c.gridx = 1;
    c.gridy = 4;
    c.gridwidth = 3;
    c.gridheight = 3;
    // gridheight 3 makes the text area span rows 4 to 6, so the key row starts at 7.
    boitierP.add(this.messageArea = new JTextArea(3, 30), c);
    this.messageArea.setLineWrap(true);
    c.gridx = 0;
    c.gridy = 5;
    c.gridwidth = 1;
    c.gridheight = 1;

    JLabel nbChars;
    // The counter sits in column 0 of row 5, under the "Message :" label. CharCounterListener
    // rewrites its text on each typed key, cuts the message to 254 characters and shows how many
    // remain.
    boitierP.add(nbChars = new JLabel("(255 car.)"), c);
    this.messageArea.addKeyListener(new CharCounterListener(this, nbChars));
    c.gridx = 0;
    c.gridy = 7;
    c.gridwidth = 1;
    c.gridheight = 1;
    boitierP.add(new JLabel("Clef :"), c);
    c.gridx = 1;
    c.gridy = 7;
    c.gridwidth = 3;
    c.gridheight = 1;
    boitierP.add(this.keyField = new JTextField(16), c);

    JPanel p2 = new JPanel(new GridBagLayout());
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p2.add(new JLabel("D\u00e9but de l'ann\u00e9e le:"), c);
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    // The day list stops at 28, so any chosen day exists in every month.
    p2.add(this.startDayCombo = new JComboBox(new String[] { "01", "02", "03", "04", "05", "06", "07",
        "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23",
        "24", "25", "26", "27", "28" }), c);
    c.gridx = 2;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p2.add(this.startMonthCombo = new JComboBox(new String[] { "janvier", "f\u00e9vrier", "mars", "avril",
        "mai", "juin", "juillet", "ao\u00fbt", "septembre", "octobre", "novembre", "d\u00e9cembre" }), c);
    
    c.gridx = 3;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p2.add(new JLabel("          Base de num\u00e9ration:"), c);
    c.gridx = 4;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    // The base labels run from "2" to "16" in order, so index i stands for base i + 2.
    p2.add(this.baseCombo = new JComboBox(new String[] { "2", "3", "4", "5", "6", "7", "8", "9", "10",
        "11", "12", "13", "14", "15", "16" }), c);
    baseCombo.setOpaque(false);
    p2.setOpaque(false);
    // Index 12 selects "14", so a new box defaults to base 14 unless the user changes it.
    this.baseCombo.setSelectedIndex(12);
    c.gridx = 0;
    // The start-of-year row and the two time rows (8, 9, 10) each span the four columns of the
    // main panel.
    c.gridy = 8;
    c.gridwidth = 4;
    c.gridheight = 1;
    boitierP.add(p2, c);

    JPanel p3;
    p3 = new JPanel(new GridBagLayout());
    p3.setOpaque(false);
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p3.add(new JLabel("Heure de d\u00e9but des codes de date \u00e0 date:"), c);
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p3.add(this.startHourCombo = new JComboBox(new String[] { "00", "01", "02", "03", "04", "05", "06",
        "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22",
        "23" }), c);
    c.gridx = 2;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p3.add(new JLabel("h"), c);
    c.gridx = 3;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    // The minutes come in quarter hours, so the stored minute index ranges from 0 to 3.
    p3.add(this.startMinuteCombo = new JComboBox(new String[] { "00", "15", "30", "45" }), c);
    c.gridx = 4;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p3.add(new JLabel("mn"), c);
    c.gridx = 0;
    c.gridy = 9;
    c.gridwidth = 4;
    c.gridheight = 1;
    boitierP.add(p3, c);

    JPanel p1;
    p1 = new JPanel(new GridBagLayout());
    p1.setOpaque(false);
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p1.add(new JLabel("Heure de fin des codes de date \u00e0 date:"), c);
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p1.add(this.endHourCombo = new JComboBox(new String[] { "00", "01", "02", "03", "04", "05", "06",
        "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22",
        "23" }), c);
    c.gridx = 2;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p1.add(new JLabel("h"), c);
    c.gridx = 3;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p1.add(this.endMinuteCombo = new JComboBox(new String[] { "00", "15", "30", "45" }), c);
    c.gridx = 4;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p1.add(new JLabel("mn"), c);
    c.gridx = 0;
    c.gridy = 10;
    c.gridwidth = 4;
    c.gridheight = 1;
    boitierP.add(p1, c);

    this.groupsPanel = new JPanel(new GridBagLayout());
    this.groupsPanel.setOpaque(false);
    this.groupsPanel.setBorder(BorderFactory.createTitledBorder("Groupe(s) d'appartenance"));
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;

    JScrollPane sp;
    // groupList is created here, inside a fixed 200x150 scroll pane; loadUsers and the add path
    // both depend on it.
    sp = new JScrollPane(this.groupList = new JList(new DefaultListModel()));
    sp.setPreferredSize(new Dimension(200, 150));
    this.groupsPanel.add(sp, c);
    this.outputsPanel = new JPanel(new GridBagLayout());
    this.outputsPanel.setOpaque(false);
    this.outputsPanel.setBorder(BorderFactory.createTitledBorder("Nom des sorties"));
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    this.outputsPanel.add(new JLabel("S 0 :"), c);
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    this.outputsPanel.add(this.s0Field = new JTextField(8), c);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    this.outputsPanel.add(new JLabel("S 1 :"), c);
    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    this.outputsPanel.add(this.s1Field = new JTextField(8), c);
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    this.outputsPanel.add(new JLabel("S 2 :"), c);
    c.gridx = 1;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    this.outputsPanel.add(this.s2Field = new JTextField(8), c);
    this.spareField = this.spareFieldTwo = this.spareFieldThree = new JTextField();

    JPanel lists;
    lists = new JPanel(new GridBagLayout());
    lists.setOpaque(false);
    /*****************************************************************************************
     * Liste des groupes
     ****************************************************************************************/
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    lists.add(this.groupsPanel, c);
    /*****************************************************************************************
     * Noms des sorties
     ****************************************************************************************/
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    lists.add(this.outputsPanel, c);
    JPanel p;
    p = new JPanel(new GridBagLayout());
    p.setOpaque(false);
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    // DataBlock.createButton builds both buttons with the given colour; they are wired to this
    // dialog below.
    p.add(this.addButton = DataBlock.createButton("Ajouter",
        Color.GREEN), c);
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    p.add(this.cancelButton = DataBlock.createButton("Annuler",
        Color.GRAY), c);
    JMenuBar mb;
    JMenu configuration;
    configuration = new JMenu("Configuration");

    mb = new JMenuBar();
    mb.add(configuration);
    configuration.add(this.extendedUsersBox = new JCheckBoxMenuItem("Utilisateurs \u00e9tendus"));
    configuration.add(this.rs485Box = new JCheckBoxMenuItem("Connect\u00e9 en RS485"));
    setJMenuBar(mb);
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    getContentPane().add(boitierP, c);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    getContentPane().add(lists, c);
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    getContentPane().add(p, c);
    // The dialog itself is the ActionListener for add, cancel and the extended-users item, and
    // actionPerformed tells them apart by event source.
    this.addButton.addActionListener(this);
    this.cancelButton.addActionListener(this);
    this.extendedUsersBox.addActionListener(this);
    this.nameField.setToolTipText("<HTML>Veuillez pr\u00e9ciser le nom du nouvel acc\u00e8s<P>Ce nom sera utilis\u00e9 dans toutes les boites de dialogue ult\u00e9rieurement");
    this.addressField.setToolTipText("Veuillez pr\u00e9ciser la localisation du portier");
    this.s0Field.setToolTipText("<HTML>Veuillez pr\u00e9ciser ce \u00e0 quoi est reli\u00e9 la sortie S0<P>Ceci doit etre pr\u00e9cis\u00e9 sur la fiche d'installation");
    this.s1Field.setToolTipText("<HTML>Veuillez pr\u00e9ciser ce \u00e0 quoi est reli\u00e9 la sortie S1<P>Ceci doit etre pr\u00e9cis\u00e9 sur la fiche d'installation");
    this.s2Field.setToolTipText("<HTML>Veuillez pr\u00e9ciser ce \u00e0 quoi est reli\u00e9 la sortie S2<P>Ceci doit etre pr\u00e9cis\u00e9 sur la fiche d'installation");
    this.keyField.setToolTipText("<HTML>Veuillez pr\u00e9ciser la clef du boitier<P>Ceci figure sur la fiche livr\u00e9e avec le portier");
    /*****************************************************************************************
     * Tooltips du debut d'annee et de la liaison RS485
     ****************************************************************************************/
    this.startDayCombo.setToolTipText("<HTML>Veuillez pr\u00e9ciser le jour de changement pour les codes \u00e0 fr\u00e9quence de changement sup\u00e9rieure ou \u00e9gale au mois<P>");
    this.startMonthCombo.setToolTipText("<HTML>Veuillez pr\u00e9ciser le jour de changement pour les codes \u00e0 fr\u00e9quence de changement sup\u00e9rieure ou \u00e9gale au mois<P>");
    this.rs485Box.setToolTipText("<HTML>Veuillez indiquer si ce portier est connect\u00e9 au serveur de codes via une liaison RS485");

    this.managerCodeField.setToolTipText("<HTML>Veuillez indiquer la valeur du code gestionnaire si vous l'avez modifi\u00e9 sur le portier");
    this.messageArea.setToolTipText("Message destin\u00e9 aux utilisateurs, et qui s'affichera \u00e0 chaque obtention d'un code pour ce portier");
    this.groupList.setToolTipText("Veuillez s\u00e9lectionner les groupes auquels vous souhaitez que le portier appartienne");
  }

  /**
   * Change le comportement de cette fenetre selon l'action effectuee :<br>
   * <ul>
   * <li>Si l'action est l'annulation de la fenetre, masque puis detruit celle-ci.
   * <li>
   * Si l'action est un click sur le bouton "ajouter", il faudra verifier la saisie, ajouter le
   * portier, lui assigner les droits et les groupes choisis puis detruire la fenetre.
   * <li>Si l'action est le choix de l'option d'utilisateurs etendus, masquer ou afficher la liste
   * des noms des sorties, et reinitialiser les champs de saisie des noms de sorties.
   * </ul>
   * 
   * @param e
   *          L'action qui s'est produite.
   */
  @Override
  public final void actionPerformed(final ActionEvent e) {
    // Cancel hides the window and disposes it without saving anything.
    if (this.cancelButton.equals(e.getSource())) { // cas annulation
      setVisible(false);
      dispose();
      return;
    } else if (this.addButton.equals(e.getSource())) { // cas ajout d'un portier

      // Only an exactly empty name is refused; a name made of spaces passes. Each failed check
      // shows a message, focuses the field and returns, leaving the dialog open.
      if ("".equals(this.nameField.getText())) {
        JOptionPane.showMessageDialog(this, "Vous devez remplir le champ 'Nom'", "Saisie incorrecte",
            JOptionPane.ERROR_MESSAGE);
        this.nameField.requestFocus();
        return;
      }
      
      // Si le champ Nom de la sortie 0 est vide, interdire
      if ("".equals(this.s0Field.getText())) {
        JOptionPane.showMessageDialog(this, "Vous devez remplir le champ 'Nom de la sortie S0'",
            "Saisie incorrecte", JOptionPane.ERROR_MESSAGE);
        this.s0Field.requestFocus();
        return;
      }
      
      // debut d'annee
      try {
        if ( (this.startDayCombo.getSelectedIndex()==30 || this.startDayCombo.getSelectedIndex()==29 || this.startDayCombo.getSelectedIndex()==28) && this.startMonthCombo.getSelectedIndex()==1) {
          JOptionPane.showMessageDialog(this, "D\u00e9but d'ann\u00e9e incorrect !", "Saisie incorrecte", JOptionPane.ERROR_MESSAGE);
          this.startDayCombo.requestFocus();
          return;
        } else if (this.startDayCombo.getSelectedIndex()==30 && (this.startMonthCombo.getSelectedIndex()==3 || this.startMonthCombo.getSelectedIndex()==5 || this.startMonthCombo.getSelectedIndex()==8 || this.startMonthCombo.getSelectedIndex()==10)) { 
          JOptionPane.showMessageDialog(this, "D\u00e9but d'ann\u00e9e incorrect !", "Saisie incorrecte", JOptionPane.ERROR_MESSAGE);
          this.startDayCombo.requestFocus();
          return;
        }
      } catch (Exception inDay) {
        AppLogger.instance.warning("Jour de changement erron\u00e9");
        JOptionPane.showMessageDialog(this, "Le jour de changement doit etre un nombre", "Saisie incorrecte", JOptionPane.ERROR_MESSAGE);
        this.startDayCombo.requestFocus();
        return;
      }
      
      CodeGenerator gen1 = new CodeGenerator();

      try {
        // A failed initialisation is only logged; processing continues and gen1 is used again
        // below to derive the key.
        gen1.init("0", 0, null);
      } catch (Exception ce) {
        AppLogger.instance.severe("Impossible d'initialiser Thot !");
      }

      Pack gateBoxPack = null;
      String key;

      try {
        // Upper-casing lets lower-case hexadecimal-style letters in the key pass the radix-14 and
        // checksum checks below.
        key = this.keyField.getText().toUpperCase();

        if ("".equals(key)) {
          JOptionPane.showMessageDialog(this, "Vous devez remplir le champ 'clef'", "Saisie incorrecte",
              JOptionPane.ERROR_MESSAGE);
          this.keyField.requestFocus();
          return;
        }

        // The key layout used below is: characters 0 to 14 hold the serial, character 15 the box
        // type, and 16 to 17 the checksum. A 17-character key stops here.
        if (key.length() != 18) {
          JOptionPane.showMessageDialog(this, "<HTML>Clef incorrecte ! <P> 18 caract\u00e8res attendus", "Saisie incorrecte",
            JOptionPane.ERROR_MESSAGE);
          this.keyField.requestFocus();
          return;
        }

        // Each of the first 15 characters must be a base-14 digit (0 to 9 or A to D). A character
        // such as "E" throws NumberFormatException, which the catch below reports as a bad key
        // format.
        for (int i = 0; i < 15; i++) {
          Integer.parseInt(key.substring(i, i + 1), 14);
        }

        // The checksum covers the first 16 characters, including the type character, and must
        // equal the last two characters exactly.
        String check = CodeGenerator.computeChecksum(key.substring(0, 16));

        if (!key.substring(16, 18).equals(check)) {
          JOptionPane.showMessageDialog(this, "<HTML>Clef incorrecte ! <P> Checksum invalide", "Saisie incorrecte",
            JOptionPane.ERROR_MESSAGE);
          this.keyField.requestFocus();
          return;
        }
      } catch (Exception fe) {
        AppLogger.instance.warning("Format de clef incorrect !");
        JOptionPane.showMessageDialog(this, "Format de clef incorrect", "Saisie incorrecte",
            JOptionPane.ERROR_MESSAGE);
        this.keyField.requestFocus();
        return;
      }

      /*
       * Les noms de sorties nuls sont remplaces par une chaine vide.
       */
      if (this.s1Field.getText() == null) {
        this.s1Field.setText("");
      }

      if (this.s2Field.getText() == null) {
        this.s2Field.setText("");
      }

      if (this.spareField.getText() == null) {
        this.spareField.setText("");
      }

      if (this.spareFieldTwo.getText() == null) {
        this.spareFieldTwo.setText("");
      }

      if (this.spareFieldThree.getText() == null) {
        this.spareFieldThree.setText("");
      }

      if ("".equals(this.messageArea.getText()) || this.messageArea.getText() == null) {
        this.messageArea.setText("");
      }
      
      GateBox gb = new GateBox();


      // le type de boitier est donne par le 16e caractere de la clef
      try {
        // Character 15 selects the box type; if Pack rejects it, the add stops with an "unknown
        // type" message.
        gateBoxPack = new Pack(key.substring(15, 16));
        gb.pack = gateBoxPack;
      } catch (Exception pe) {
        AppLogger.instance.warning("Type de boitier inconnu");
        JOptionPane.showMessageDialog(this, "Type de boitier inconnu", "Saisie incorrecte",
            JOptionPane.ERROR_MESSAGE);
        this.keyField.requestFocus();
        return;
      }

      // remplissage des champs
      try {
        // The serial is decoded from the same 15 characters already checked as base-14 digits; a
        // decoding failure is still reported as a bad key.
        gb.serialNumber = CodeGenerator.decodeSerial(key.substring(0, 15));
      } catch (Exception se) {
        AppLogger.instance.warning("Format de clef incorrect");
        JOptionPane.showMessageDialog(this, "Format de clef incorrect", "Saisie incorrecte",
            JOptionPane.ERROR_MESSAGE);
        this.keyField.requestFocus();
        return;
      }

      gb.boxName = this.nameField.getText();
      gb.address = this.addressField.getText();
      gb.postalCode = this.postalCodeField.getText();
      gb.city = this.cityField.getText();
      gb.s0Name = this.s0Field.getText();
      gb.s1Name = this.s1Field.getText();
      gb.s2Name = this.s2Field.getText();

      try {
        // The box key is derived by gen1 from the 15-character serial part, not from the whole
        // 18-character entry.
        gb.key = gen1.deriveKey(key.substring(0, 15));
      } catch (Exception fe) {
        AppLogger.instance.warning("Format de clef incorrect");
        JOptionPane.showMessageDialog(this, "Format de clef incorrect", "Saisie incorrecte",
            JOptionPane.ERROR_MESSAGE);
        this.keyField.requestFocus();
        return;
      }

      // The initial vector is set to the serial number.
      gb.iv = gb.serialNumber;
      // The combo indexes are zero-based, so "01" in "janvier" is stored as day 1, month 1.
      gb.jChg = this.startDayCombo.getSelectedIndex()+1;
      gb.mChg = this.startMonthCombo.getSelectedIndex()+1;
      gb.managerCode = this.managerCodeField.getText();
      gb.msg = this.messageArea.getText();
      gb.connected = this.rs485Box.isSelected();
      gb.multiUserMode = this.extendedUsersBox.isSelected();
      // For example, the default selection at index 12 gives baseNum 14.
      gb.baseNum = baseCombo.getSelectedIndex() + 2;
      this.outputsPanel.setVisible(!this.extendedUsersBox.isSelected());
      this.pack();


      // heures de debut et de fin des codes de date a date
      gb.hDebDad = (this.startHourCombo.getSelectedIndex() << 3) | (this.startMinuteCombo.getSelectedIndex() & 0xff);
      gb.hFinDad = (this.endHourCombo.getSelectedIndex() << 3) | (this.endMinuteCombo.getSelectedIndex() & 0xff);

      try {
        // The insert comes first; if it throws, no authorization or group change is attempted.
        gb.insert();
        CodeType[] ts = TypeCode.loadAll();

        // The acting user grants this box an authorization for every code type it applies to.
        for (int i = 0; i < ts.length; i++) {
          if (gb.appliesTo(ts[i])) {
            GestionnaireAuthorization r = new GestionnaireAuthorization(this.user);
            r.setAuthorization(gb, ts[i], true);
          }
        }

        // Every selected value is cast to Group before the new box is added to it.
        Object[] selected = this.groupList.getSelectedValues();

        for (int i = 0; i < selected.length; i++) {
          ((Group) selected[i])
              .addElement(gb);
        }

        JOptionPane.showMessageDialog(this, "Portier ajout\u00e9 !",
            "Ajout de Portier", JOptionPane.INFORMATION_MESSAGE, null);
      } catch (Exception ie) {
        AppLogger.instance.warning("Impossible d'ajouter le portier");
        JOptionPane.showMessageDialog(this, "Erreur lors de l'ajout:"
            + "\n" + ie.getMessage(), "Ajout de portier",
            JOptionPane.ERROR_MESSAGE);
      }

      // After the add attempt the dialog always closes, whether it succeeded or failed.
      setVisible(false);
      dispose();
      return;
    } else if (this.extendedUsersBox.equals(e.getSource())) {
      // Toggling the option clears S1 and S2. It also sets S0 to "S0" when extended mode is on, or
      // clears it when off, and then repacks the window to fit the shown or hidden outputs panel.
      this.outputsPanel.setVisible(!this.extendedUsersBox.isSelected());
      this.s0Field.setText(this.extendedUsersBox.isSelected() ? "S0" : "");
      this.s1Field.setText("");
      this.s2Field.setText("");
      this.pack();
      
    }
  }
}
