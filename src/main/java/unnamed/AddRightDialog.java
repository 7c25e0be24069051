/*
 * Swing dialog that lets the inherited user grant chosen users or user groups the right to obtain
 * codes on chosen boxes or box groups. loadUsers fills the two selection lists, and it writes to
 * widgets that buildUi creates, so buildUi has to run first. A settled gateway selection reaches
 * valueChanged, which asks for the code types of the selected gateways, enables only the matching
 * type radios, names the three outputs and calls actionPerformed with synthetic events to switch
 * the visible type panel. Pressing Add validates the form and, for each selected user and gateway,
 * may delete clashing rights before inserting a new SqlAccessRight filled straight from the
 * widgets. The public confirmed flag tells the caller whether the Add path ran to its end.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the ActionListener for its buttons, radios, check boxes and menu item, since each of
 * them registers this. It is also the ListSelectionListener for the gateway and duration lists.
 * Every event is dispatched by comparing its source with the stored widgets.
 */
public final class AddRightDialog extends UserDialogBase implements ListSelectionListener {
    /**
     * Both lists use DefaultListModel, which loadUsers and valueChanged cast to. gatewayList holds
     * gateway groups and boxes, and userList holds user groups and users. Add reads each selection
     * as plain objects and sorts them with instanceof.
     */
    private JList userList, gatewayList;

    /**
     * Holds the occasional code types offered for the current gateway selection. valueChanged
     * fills it, and Add casts each selected value to CodeType.
     */
    JList durationList;

    private JButton addButton, cancelButton;

    /**
     * When infiniteEndCheck is checked Add stores a null end date. When infiniteAnticipationCheck
     * is checked Add stores -1 as the delay. Unchecking either one enables the matching input.
     */
    private JCheckBox infiniteEndCheck, infiniteAnticipationCheck, allowClosedDaysCheck, allowHolidaysCheck;

    /**
     * Parsed with Integer.parseInt and multiplied by 24 before it is stored in delayDays. The
     * starting text 15 therefore becomes 360, and non-numeric text throws inside Add's try block,
     * which reports it as a save failure.
     */
    private JTextField anticipationDaysField;

    /**
     * The start date goes into every inserted right and is compared with the end dates of existing
     * permanent rights. The end date is read only while infinite end is unchecked.
     */
    private DatePickerButton startDatePicker, endDatePicker;

    /**
     * Each output 0 to 2 has three radios, saved as 1 for active, 0 for inactive and 2 for choice.
     * The four day radios map to periodDayIndex 0 to 3, in the order Monday–Saturday, weekend,
     * Monday–Friday, every day.
     */
    private JRadioButton multipleUseRadio, uniqueUseRadio, output0ActiveRadio, output0InactiveRadio, output0ChoiceRadio, output1ActiveRadio, output1InactiveRadio, output1ChoiceRadio, output2ActiveRadio, output2InactiveRadio, output2ChoiceRadio, dailyRadio, weeklyRadio, permanentRadio, occasionalRadio, periodicRadio, multiActivityRadio, instantRadio, dateToDateRadio, mondayToSaturdayRadio, weekendRadio, mondayToFridayRadio, everydayRadio;

    /**
     * The four type panels share one grid cell, and actionPerformed keeps only the panel of the
     * selected type visible.
     */
    private JPanel permanentPanel, occasionalPanel, periodicPanel, multiActivityPanel;

    /**
     * The startHourCombo index equals the start hour, and the durationHourCombo index plus one
     * gives the hours. The weekdayCombo index runs from 0 for Monday to 6 for Sunday.
     * permanentChangeCombo holds CodeType items and activityCombo holds SqlActivity items.
     */
    private JComboBox permanentChangeCombo, weekdayCombo, startHourCombo, durationHourCombo, activityCombo;

    /**
     * The output labels are renamed from the boxes' output names on each settled gateway
     * selection.
     */
    private JLabel validDaysLabel, output0Label, output1Label, output2Label, validFromLabel;

    /**
     * outputsPanel is hidden when exactly one output is named on the selection. advancedPanel
     * holds the single-use or multiple-use choice, and its visibility depends on both the code
     * type and the menu item.
     */
    private JPanel outputsPanel, advancedPanel;

    /**
     * Wraps the start, end and anticipation panels, and it is visible only while the menu item is
     * checked.
     */
    private JPanel advancedContainer;

    /**
     * Its index, 0 for 31 mars up to 3 for 31 décembre, is saved as trimesterCount. It is visible
     * only in the daily layout.
     */
    private JComboBox endDateCombo;

    private JCheckBoxMenuItem showAdvancedItem;

    /**
     * The menu item resizes these two panes to 80 or 200 pixels high.
     */
    private JScrollPane gatewayScroll, userScroll;

    /**
     * Set by Add once its path completes, whether the inserts succeeded or not. Cancel, failed
     * validation and an incompatible end date leave it false.
     */
    public boolean confirmed = false;

    
    
    /**
     * Passes the originating user, the title and the owner frame to the base dialog, then
     * registers the help topic key.
     */
    public AddRightDialog(final User originator, final JFrame activator) {
        super(originator, "Ajout d'un droit d'obtention de codes", activator);
        enableHelp("AddDroitBox");
    }

    
    
    /**
     * Loads in three steps. First it takes the user's groups and sorts them by typeName into the
     * gateway or user list, dropping other types. Next it adds the boxes from getBoxesForManager
     * that have no cloneSource. Last it adds the users from listUsers. A failure on groups only
     * warns and carries on, but a failure on boxes or users returns at once and skips the later
     * steps.
     */
    @Override
    protected final void loadUsers() {
        // The renderers are detached while the models are emptied and refilled.
        // ItemCellRenderer.instance is attached again only after all three loads have finished.
        gatewayList.setCellRenderer(null);
        userList.setCellRenderer(null);
        ((DefaultListModel) this.gatewayList.getModel()).removeAllElements();
        ((DefaultListModel) this.userList.getModel()).removeAllElements();
        try {
            final AbstractGroup[] groups = Group.listForPerson(user);
            // The comparison uses the fully qualified class names of GateBox and User, so any
            // other typeName is ignored.
            for (int z = 0; z < groups.length; z++)
                if (groups[z].typeName.equals(GateBox.class.getName())) ((DefaultListModel) this.gatewayList.getModel()).addElement(groups[z]);
                else if (groups[z].typeName.equals(User.class.getName())) ((DefaultListModel) this.userList.getModel()).addElement(groups[z]);
                
        } catch (Exception e) {
            AppLogger.instance.severe("Impossible de récupérer la liste des groupes !");
            JOptionPane.showMessageDialog(this, "Impossible de récupérer la liste des groupes !", "Modification d'un groupe", JOptionPane.ERROR_MESSAGE);
        }
        final Access[] boxes;
        try { boxes = GateBox.getBoxesForManager(user); } catch (Exception e) {
            AppLogger.instance.severe("Impossible d'obtenir la liste des portiers !");
            JOptionPane.showMessageDialog(this, "Impossible d'obtenir la liste des portiers\n" + e.getMessage(), "Ajout d'un droit", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Boxes that have a cloneSource are left out.
        for (int i = 0; i < boxes.length; i++)
            if (boxes[i].cloneSource == null) ((DefaultListModel) this.gatewayList.getModel()).addElement(boxes[i]);
            
        final User[] managers;
        try { managers = User.listUsers(user); } catch (Exception e) {
            AppLogger.instance.severe("Impossible d'obtenir la liste des utilisateurs !");
            JOptionPane.showMessageDialog(this, "Impossible d'obtenir la liste des utilisateurs\n" + e.getMessage(), "Ajout d'un droit", JOptionPane.ERROR_MESSAGE);
            return;
        }
        for (int i = 0; i < managers.length; i++)
            ((DefaultListModel) this.userList.getModel()).addElement(managers[i]);
            
        // Tested after all three loads, so a list that holds only groups still counts as
        // non-empty.
        if (this.userList.getModel().getSize() == 0 || this.gatewayList.getModel().getSize() == 0) this.addButton.setEnabled(false);
        this.gatewayList.setCellRenderer(ItemCellRenderer.instance);
        this.userList.setCellRenderer(ItemCellRenderer.instance);
        // Every type radio and type panel starts disabled and the outputs panel starts hidden.
        // valueChanged turns them on from the gateway selection.
        this.permanentPanel.setEnabled(false);
        this.periodicPanel.setEnabled(false);
        this.occasionalPanel.setEnabled(false);
        this.multiActivityPanel.setEnabled(false);
        this.permanentRadio.setEnabled(false);
        this.occasionalRadio.setEnabled(false);
        this.periodicRadio.setEnabled(false);
        this.multiActivityRadio.setEnabled(false);
        this.instantRadio.setEnabled(false);
        this.dateToDateRadio.setEnabled(false);
        this.outputsPanel.setVisible(false);
    }

    
    
    /**
     * Builds the whole widget tree and wires the listeners. One GridBagConstraints object is
     * reused for every add, so each add resets gridx, gridy, gridwidth and gridheight, while fill
     * BOTH and the 1-pixel insets carry over. It ends with the permanent type selected and the
     * advanced sections hidden.
     */
    @Override
    protected final void buildUi() {
        final JPanel concernPanel = new JPanel(new GridBagLayout());
        concernPanel.setOpaque(false);
        concernPanel.setBorder(BorderFactory.createTitledBorder("Concernant"));
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        concernPanel.add(new JLabel("Accès :"), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        concernPanel.add(new JLabel("Utilisateurs :"), gbc);
        gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
        // The lists get DefaultListModel instances. loadUsers and valueChanged cast to that class,
        // so another model type would break those casts.
        this.gatewayScroll = new JScrollPane(this.gatewayList = new JList(new DefaultListModel()));
        this.gatewayScroll.setPreferredSize(new Dimension(200, 200));
        this.gatewayScroll.setMinimumSize(new Dimension(200, 200));
        concernPanel.add(this.gatewayScroll, gbc);
        gbc.gridx = 1; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
        this.userScroll = new JScrollPane(this.userList = new JList(new DefaultListModel()));
        this.userScroll.setPreferredSize(new Dimension(200, 200));
        this.userScroll.setMinimumSize(new Dimension(200, 200));
        concernPanel.add(this.userScroll, gbc);
        final JPanel typePanel = new JPanel(new GridBagLayout());
        typePanel.setOpaque(false);
        typePanel.setBorder(BorderFactory.createTitledBorder("Type de codes"));
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        typePanel.add(this.permanentRadio = new JRadioButton("Permanent"), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        typePanel.add(this.occasionalRadio = new JRadioButton("Occasionnel"), gbc);
        gbc.gridx = 2; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        typePanel.add(this.periodicRadio = new JRadioButton("Périodique"), gbc);
        gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
        typePanel.add(this.multiActivityRadio = new JRadioButton("Multi-activités"), gbc);
        gbc.gridx = 1; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
        typePanel.add(this.instantRadio = new JRadioButton("Instantané"), gbc);
        gbc.gridx = 2; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
        typePanel.add(this.dateToDateRadio = new JRadioButton("Date à Date"), gbc);
        // The six type radios share one group, so calling setSelected on one of them in
        // valueChanged clears the others.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.permanentRadio);
        buttonGroup.add(this.occasionalRadio);
        buttonGroup.add(this.periodicRadio);
        buttonGroup.add(this.multiActivityRadio);
        buttonGroup.add(this.instantRadio);
        buttonGroup.add(this.dateToDateRadio);
        final JPanel startPanel = new JPanel();
        startPanel.setOpaque(false);
        startPanel.setBorder(BorderFactory.createTitledBorder("Début des droits"));
        startPanel.add(this.startDatePicker = new DatePickerButton());
        final JPanel endPanel = new JPanel(new GridBagLayout());
        endPanel.setOpaque(false);
        endPanel.setBorder(BorderFactory.createTitledBorder("Fin des droits"));
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        // End and anticipation both start as infinite with their inputs disabled. Each check box's
        // action then toggles its own input.
        endPanel.add(this.infiniteEndCheck = new JCheckBox("Infini", true), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        endPanel.add(this.endDatePicker = new DatePickerButton(), gbc);
        this.endDatePicker.setEnabled(false);
        final JPanel anticipationPanel = new JPanel(new GridBagLayout());
        anticipationPanel.setOpaque(false);
        anticipationPanel.setBorder(BorderFactory.createTitledBorder("Anticipation"));
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        anticipationPanel.add(this.infiniteAnticipationCheck = new JCheckBox("Infini", true), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        anticipationPanel.add(this.anticipationDaysField = new JTextField("15"), gbc);
        this.anticipationDaysField.setEnabled(false);
        gbc.gridx = 2; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        anticipationPanel.add(new JLabel(" jours"), gbc);
        this.advancedPanel = new JPanel(new GridBagLayout());
        this.advancedPanel.setOpaque(false);
        this.advancedPanel.setBorder(BorderFactory.createTitledBorder("Usage"));
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        advancedPanel.add(this.multipleUseRadio = new JRadioButton("Multiple", true), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        advancedPanel.add(this.uniqueUseRadio = new JRadioButton("Unique"), gbc);
        // Multiple stays selected because it is the only button in this group built as selected.
        final ButtonGroup usageGroup = new ButtonGroup();
        usageGroup.add(this.uniqueUseRadio);
        usageGroup.add(this.multipleUseRadio);
        // The rows default to Active, Inactive and Inactive, but valueChanged resets all three to
        // Inactive on every settled gateway selection.
        this.outputsPanel = new JPanel(new GridBagLayout());
        this.outputsPanel.setOpaque(false);
        this.outputsPanel.setBorder(BorderFactory.createTitledBorder("Sorties"));
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output0Label = new JLabel("Sortie 0 :"), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output0ActiveRadio = new JRadioButton("Active", true), gbc);
        gbc.gridx = 2; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output0InactiveRadio = new JRadioButton("Inactive"), gbc);
        gbc.gridx = 3; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output0ChoiceRadio = new JRadioButton("Au choix"), gbc);
        final ButtonGroup outputGroup0 = new ButtonGroup();
        outputGroup0.add(this.output0ActiveRadio);
        outputGroup0.add(this.output0InactiveRadio);
        outputGroup0.add(this.output0ChoiceRadio);
        gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output1Label = new JLabel("Sortie 1 :"), gbc);
        gbc.gridx = 1; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output1ActiveRadio = new JRadioButton("Active"), gbc);
        gbc.gridx = 2; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output1InactiveRadio = new JRadioButton("Inactive", true), gbc);
        gbc.gridx = 3; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output1ChoiceRadio = new JRadioButton("Au choix"), gbc);
        final ButtonGroup outputGroup1 = new ButtonGroup();
        outputGroup1.add(this.output1ActiveRadio);
        outputGroup1.add(this.output1InactiveRadio);
        outputGroup1.add(this.output1ChoiceRadio);
        gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output2Label = new JLabel("Sortie 2 :"), gbc);
        gbc.gridx = 1; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output2ActiveRadio = new JRadioButton("Active"), gbc);
        gbc.gridx = 2; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output2InactiveRadio = new JRadioButton("Inactive", true), gbc);
        gbc.gridx = 3; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
        outputsPanel.add(this.output2ChoiceRadio = new JRadioButton("Au choix"), gbc);
        final ButtonGroup outputGroup2 = new ButtonGroup();
        outputGroup2.add(this.output2ActiveRadio);
        outputGroup2.add(this.output2InactiveRadio);
        outputGroup2.add(this.output2ChoiceRadio);
        // Every output row stays hidden until valueChanged finds a name for that output.
        this.output0Label.setVisible(false);
        this.output1Label.setVisible(false);
        this.output2Label.setVisible(false);
        this.output0ActiveRadio.setVisible(false);
        this.output0InactiveRadio.setVisible(false);
        this.output0ChoiceRadio.setVisible(false);
        this.output1ActiveRadio.setVisible(false);
        this.output1InactiveRadio.setVisible(false);
        this.output1ChoiceRadio.setVisible(false);
        this.output2ActiveRadio.setVisible(false);
        this.output2InactiveRadio.setVisible(false);
        this.output2ChoiceRadio.setVisible(false);
        // The four type panels are RightTypePanel instances that are later placed in the same
        // content cell.
        this.permanentPanel = new RightTypePanel(new GridBagLayout());
        this.permanentPanel.setOpaque(false);
        this.permanentPanel.setBorder(BorderFactory.createTitledBorder("Codes Permanents"));
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        permanentPanel.add(new JLabel("Changement tous les:"), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        permanentPanel.add(this.permanentChangeCombo = new JComboBox(), gbc);
        this.permanentPanel.setPreferredSize(new Dimension(450, 100));
        this.occasionalPanel = new RightTypePanel(new GridBagLayout());
        this.occasionalPanel.setOpaque(false);
        this.occasionalPanel.setBorder(BorderFactory.createTitledBorder("Codes Occasionnels"));
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        occasionalPanel.add(new JLabel("Durée(s) de validité:"), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        // The list starts empty and is filled with CodeType entries when gateways are selected.
        // Its scroll pane is also given this dialog.
        final LinkedScrollPane durationPane = new LinkedScrollPane(this, this.durationList = new JList<CodeType>(new DefaultListModel()));
        durationPane.setPreferredSize(new Dimension(100, 70));
        occasionalPanel.add(durationPane, gbc);
        this.occasionalPanel.setPreferredSize(new Dimension(450, 100));
        this.periodicPanel = new RightTypePanel(new GridBagLayout());
        this.periodicPanel.setOpaque(false);
        this.periodicPanel.setBorder(BorderFactory.createTitledBorder("Codes Périodiques"));
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 2; gbc.gridheight = 1;
        periodicPanel.add(this.dailyRadio = new JRadioButton("Journalier"), gbc);
        gbc.gridx = 2; gbc.gridy = 0; gbc.gridwidth = 2; gbc.gridheight = 1;
        periodicPanel.add(this.weeklyRadio = new JRadioButton("Hebdo.", true), gbc);
        final ButtonGroup periodGroup = new ButtonGroup();
        periodGroup.add(this.weeklyRadio);
        periodGroup.add(this.dailyRadio);
        this.periodicPanel.setPreferredSize(new Dimension(450, 170));
        // Stacks the activity combo row above the row with the closed-days and holidays check
        // boxes.
        multiActivityPanel = new RightTypePanel(new GridBagLayout());
        multiActivityPanel.setOpaque(false);
        multiActivityPanel.setBorder(BorderFactory.createTitledBorder("Codes multi-activités"));
        final JPanel multiActivityPanel1 = new RightTypePanel(new GridBagLayout());
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        multiActivityPanel1.add(new JLabel("Activité : "), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        multiActivityPanel1.add(activityCombo = new JComboBox(), gbc);
        final JPanel multiActivityPanel2 = new RightTypePanel(new GridBagLayout());
        multiActivityPanel1.setOpaque(false);
        multiActivityPanel2.setOpaque(false);
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        multiActivityPanel2.add(this.allowClosedDaysCheck = new JCheckBox("autorisé les jours fermés"), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        multiActivityPanel2.add(this.allowHolidaysCheck = new JCheckBox("autorisé pendant les congés"), gbc);
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        multiActivityPanel.add(multiActivityPanel1, gbc);
        gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
        multiActivityPanel.add(multiActivityPanel2, gbc);
        final JPanel daysPanel = new RightTypePanel(new GridBagLayout());
        daysPanel.setOpaque(false);
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        daysPanel.add(this.validDaysLabel = new JLabel("Codes valides tous les: "), gbc);
        // Added with the same constraints as validDaysLabel, so both sit in cell (0,0) and the
        // daily and weekly layouts show one and hide the other. weekendRadio and weekdayCombo
        // share cell (1,0) in the same way.
        daysPanel.add(mondayToFridayRadio = new JRadioButton("lun. au ven.", true), gbc);
        mondayToFridayRadio.setVisible(false);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        daysPanel.add(this.weekdayCombo = new JComboBox(new String[]{"lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche"}), gbc);
        daysPanel.add(this.weekendRadio = new JRadioButton("sam. et dim.", true), gbc);
        weekendRadio.setVisible(false);
        gbc.gridx = 2; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        daysPanel.add(this.mondayToSaturdayRadio = new JRadioButton("lun. au sam.", true), gbc);
        mondayToSaturdayRadio.setVisible(false);
        gbc.gridx = 3; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        daysPanel.add(this.everydayRadio = new JRadioButton("tous les jours", true), gbc);
        everydayRadio.setVisible(false);
        gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 2; gbc.gridheight = 1;
        daysPanel.add(this.validFromLabel = new JLabel("Code valide du 1er Janvier au"), gbc);
        validFromLabel.setVisible(false);
        gbc.gridx = 2; gbc.gridy = 1; gbc.gridwidth = 2; gbc.gridheight = 1;
        // Row 1 holds the quarter-end choice, which is shown only in the daily layout.
        daysPanel.add(this.endDateCombo = new JComboBox(new String[]{"31 mars", "30 juin", "30 septembre", "31 décembre"}), gbc);
        endDateCombo.setVisible(false);
        // All four day radios were built selected. ButtonGroup.add deselects any selected button
        // added after the first one, so mondayToSaturdayRadio, added first, stays the default and
        // saves as periodDayIndex 0.
        final ButtonGroup weekDaysGroup = new ButtonGroup();
        weekDaysGroup.add(this.mondayToSaturdayRadio);
        weekDaysGroup.add(this.weekendRadio);
        weekDaysGroup.add(mondayToFridayRadio);
        weekDaysGroup.add(this.everydayRadio);
        // daysPanel spans all four columns of the periodic panel, under the daily and weekly
        // radios.
        gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 4; gbc.gridheight = 1;
        periodicPanel.add(daysPanel, gbc);
        gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
        periodicPanel.add(new JLabel("à partir de: "), gbc);
        // The index equals the hour of day: Minuit is 0 and 8 heures is 8. Add stores the index
        // directly as periodStartHour.
        final String[] hourLabels = new String[]{"Minuit", "1 heure", "2 heures", "3 heures", "4 heures", "5 heures", "6 heures", "7 heures", "8 heures", "9 heures", "10 heures", "11 heures", "12 heures", "13 heures", "14 heures", "15 heures", "16 heures", "17 heures", "18 heures", "19 heures", "20 heures", "21 heures", "22 heures", "23 heures"};
        gbc.gridx = 1; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
        periodicPanel.add(this.startHourCombo = new JComboBox(hourLabels), gbc);
        gbc.gridx = 2; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
        periodicPanel.add(new JLabel(" pendant "), gbc);
        // The index is one less than the hour count: 1 heure at index 0 is saved as 1, and 16
        // heures at index 15 is saved as 16.
        final String[] durationLabels = new String[]{"1 heure", "2 heures", "3 heures", "4 heures", "5 heures", "6 heures", "7 heures", "8 heures", "9 heures", "10 heures", "11 heures", "12 heures", "13 heures", "14 heures", "15 heures", "16 heures"};
        gbc.gridx = 3; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
        periodicPanel.add(this.durationHourCombo = new JComboBox(durationLabels), gbc);
        this.advancedContainer = new JPanel(new GridBagLayout());
        this.advancedContainer.setOpaque(false);
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        advancedContainer.add(startPanel, gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        advancedContainer.add(endPanel, gbc);
        gbc.gridx = 2; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        advancedContainer.add(anticipationPanel, gbc);
        final JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        buttonPanel.add(this.addButton = DataBlock.createButton("Ajouter", Color.GREEN), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
        buttonPanel.add(this.cancelButton = DataBlock.createButton("Annuler", Color.GRAY), gbc);
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 2; gbc.gridheight = 1;
        getContentPane().add(concernPanel, gbc);
        gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 2; gbc.gridheight = 1;
        getContentPane().add(typePanel, gbc);
        // The four type panels are added with identical constraints and occupy the same cell, so
        // only the visible one takes up space.
        gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 2; gbc.gridheight = 1;
        getContentPane().add(this.permanentPanel, gbc);
        getContentPane().add(this.occasionalPanel, gbc);
        getContentPane().add(this.periodicPanel, gbc);
        getContentPane().add(this.multiActivityPanel, gbc);
        // The outputs and usage panels sit side by side in row 3, and the date panels span row 4
        // below them.
        gbc.gridx = 0; gbc.gridy = 3; gbc.gridwidth = 1; gbc.gridheight = 1;
        getContentPane().add(outputsPanel, gbc);
        gbc.gridx = 1; gbc.gridy = 3; gbc.gridwidth = 1; gbc.gridheight = 1;
        getContentPane().add(this.advancedPanel, gbc);
        gbc.gridx = 0; gbc.gridy = 4; gbc.gridwidth = 2; gbc.gridheight = 1;
        getContentPane().add(this.advancedContainer, gbc);
        gbc.gridx = 0; gbc.gridy = 5; gbc.gridwidth = 2; gbc.gridheight = 1;
        getContentPane().add(buttonPanel, gbc);
        // setSelected fires no ActionEvent, so the matching panel visibility is set directly here.
        this.permanentRadio.setSelected(true);
        this.permanentPanel.setVisible(true);
        this.periodicPanel.setVisible(false);
        this.occasionalPanel.setVisible(false);
        this.multiActivityPanel.setVisible(false);
        final JMenuBar menuBar = new JMenuBar();
        final JMenu optionsMenu = new JMenu("Paramètres avancés");
        menuBar.add(optionsMenu);
        optionsMenu.add(this.showAdvancedItem = new JCheckBoxMenuItem("Afficher"));
        this.setJMenuBar(menuBar);
        // Listeners are attached only after every widget exists. The user list gets no selection
        // listener, so its choice is read only when Add is pressed.
        this.addButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.dailyRadio.addActionListener(this);
        this.weeklyRadio.addActionListener(this);
        this.permanentRadio.addActionListener(this);
        this.occasionalRadio.addActionListener(this);
        this.periodicRadio.addActionListener(this);
        this.multiActivityRadio.addActionListener(this);
        this.instantRadio.addActionListener(this);
        this.dateToDateRadio.addActionListener(this);
        this.infiniteEndCheck.addActionListener(this);
        this.infiniteAnticipationCheck.addActionListener(this);
        this.gatewayList.addListSelectionListener(this);
        this.durationList.addListSelectionListener(this);
        this.showAdvancedItem.addActionListener(this);
        this.userList.setToolTipText("Selectionnez les utilisateurs auquels affecter les droits");
        this.gatewayList.setToolTipText("Selectionez les boitiers sur lesquels donner des droits");
        this.durationList.setToolTipText("Selectionner les durées des codes occasionnels pour lesquelles donner des droits");
        this.infiniteEndCheck.setToolTipText("Permet de définir des droits infinis ou de selectionner la date de fin des droits");
        this.infiniteAnticipationCheck.setToolTipText("Permet de définir un délai d'anticipation d'obtention de code infini ou de selectionner ce délai");
        this.permanentRadio.setToolTipText("Permet d'autoriser l'obtention de codes permanents");
        this.occasionalRadio.setToolTipText("Permet d'autoriser l'obtention de codes occasionnels");
        this.periodicRadio.setToolTipText("Permet d'autoriser l'obtention de codes périodiques");
        this.instantRadio.setToolTipText("Permet d'autoriser l'obtention de codes instantanés");
        this.dateToDateRadio.setToolTipText("Permet d'autoriser l'obtention de codes de date à date");
        this.mondayToFridayRadio.setToolTipText("Indique que les codes périodiques journaliers sont valables du lundi au vendredi");
        this.weekendRadio.setToolTipText("Indique que les codes périodiques journaliers sont valables le week-end");
        this.mondayToSaturdayRadio.setToolTipText("Indique que les codes périodiques journaliers sont valables du lundi au samedi inclus");
        this.everydayRadio.setToolTipText("Indique que les codes périodiques journaliers sont valables tous les jours de la semaine");
        this.anticipationDaysField.setToolTipText("Nombre de jours entre le moment ou l'utilisateur peut obtenir un code et le début de validité de celui-ci");
        this.startDatePicker.setToolTipText("Date à partir de laquelle l'utilisateur peut obtenir des codes");
        this.endDatePicker.setToolTipText("Date jusqu'à laquelle l'utilisateur peut obtenir des codes");
        this.multipleUseRadio.setToolTipText("Indique que les codes obtenus sont à usage multiple");
        this.uniqueUseRadio.setToolTipText("Indique que les codes obtenus sont à usage unique");
        this.output0ActiveRadio.setToolTipText("Indique que les codes obtenus activeront obligatoirement la sortie S0");
        this.output0InactiveRadio.setToolTipText("Indique que les codes obtenus n'activeront jamais la sortie S0");
        this.output0ChoiceRadio.setToolTipText("Indique que l'activation ou non de la sortie S0,sera choisie par l'utilisateur au moment de l'obtention du code");
        this.output1ActiveRadio.setToolTipText("Indique que les codes obtenus activeront obligatoirement la sortie S1");
        this.output1InactiveRadio.setToolTipText("Indique que les codes obtenus n'activeront jamais la sortie S1");
        this.output1ChoiceRadio.setToolTipText("Indique que l'activation ou non de la sortie S1,sera choisie par l'utilisateur au moment de l'obtention du code");
        this.output2ActiveRadio.setToolTipText("Indique que les codes obtenus activeront obligatoirement la sortie S2");
        this.output2InactiveRadio.setToolTipText("Indique que les codes obtenus n'activeront jamais la sortie S2");
        this.output2ChoiceRadio.setToolTipText("Indique que l'activation ou non de la sortie S2,sera choisie par l'utilisateur au moment de l'obtention du code");
        this.dailyRadio.setToolTipText("Indique que les codes périodiques sont de type journaliers");
        this.weeklyRadio.setToolTipText("Indique que les codes périodiques sont de type hebdomadaire");
        this.permanentChangeCombo.setToolTipText("fréquence de changement des codes permanents");
        this.weekdayCombo.setToolTipText("Jour de début du code périodique hebdomadaire");
        this.startHourCombo.setToolTipText("Heure de début du code périodique");
        this.durationHourCombo.setToolTipText("Durée du code périodique");
        this.durationList.setOpaque(false);
        this.addButton.setOpaque(false);
        this.cancelButton.setOpaque(false);
        this.infiniteEndCheck.setOpaque(false);
        this.infiniteAnticipationCheck.setOpaque(false);
        this.mondayToFridayRadio.setOpaque(false);
        this.weekendRadio.setOpaque(false);
        this.mondayToSaturdayRadio.setOpaque(false);
        this.everydayRadio.setOpaque(false);
        this.anticipationDaysField.setOpaque(false);
        this.startDatePicker.setOpaque(false);
        this.endDatePicker.setOpaque(false);
        this.multipleUseRadio.setOpaque(false);
        this.uniqueUseRadio.setOpaque(false);
        this.output0ActiveRadio.setOpaque(false);
        this.output0InactiveRadio.setOpaque(false);
        this.output0ChoiceRadio.setOpaque(false);
        this.output1ActiveRadio.setOpaque(false);
        this.output1InactiveRadio.setOpaque(false);
        this.output1ChoiceRadio.setOpaque(false);
        this.output2ActiveRadio.setOpaque(false);
        this.output2InactiveRadio.setOpaque(false);
        this.output2ChoiceRadio.setOpaque(false);
        this.dailyRadio.setOpaque(false);
        this.weeklyRadio.setOpaque(false);
        this.permanentRadio.setOpaque(false);
        this.occasionalRadio.setOpaque(false);
        this.periodicRadio.setOpaque(false);
        this.multiActivityRadio.setOpaque(false);
        this.instantRadio.setOpaque(false);
        this.permanentPanel.setOpaque(false);
        this.occasionalPanel.setOpaque(false);
        this.periodicPanel.setOpaque(false);
        this.permanentChangeCombo.setOpaque(false);
        this.weekdayCombo.setOpaque(false);
        this.startHourCombo.setOpaque(false);
        this.durationHourCombo.setOpaque(false);
        this.validDaysLabel.setOpaque(false);
        this.output0Label.setOpaque(false);
        this.output1Label.setOpaque(false);
        this.output2Label.setOpaque(false);
        this.multiActivityPanel.setOpaque(false);
        this.activityCombo.setOpaque(false);
        this.allowHolidaysCheck.setOpaque(false);
        this.allowClosedDaysCheck.setOpaque(false);
        this.dateToDateRadio.setOpaque(false);
        // Both advanced sections start hidden, and the menu item controls them.
        this.advancedPanel.setVisible(false);
        this.advancedContainer.setVisible(false);
    }

    
    
    /**
     * Branches on the event source. valueChanged also calls this method with synthetic events
     * whose source is a type radio, so it can reuse the panel switching. Only Cancel and a
     * completed Add close the dialog. Failed validation and an incompatible end date return with
     * the dialog still open.
     */
    @Override
    public final void actionPerformed(final ActionEvent e) {
        // Closing through Cancel leaves confirmed false.
        if (this.cancelButton.equals(e.getSource())) {
            this.setVisible(false);
            this.dispose();
            return;
        } else if (this.showAdvancedItem.equals(e.getSource())) {
            final boolean wantAdvanced = this.showAdvancedItem.isSelected();
            this.gatewayScroll.setPreferredSize(new Dimension(200, wantAdvanced ? 80 : 200));
            this.gatewayScroll.setMinimumSize(new Dimension(200, wantAdvanced ? 80 : 200));
            this.userScroll.setPreferredSize(new Dimension(200, wantAdvanced ? 80 : 200));
            this.userScroll.setMinimumSize(new Dimension(200, wantAdvanced ? 80 : 200));
            advancedPanel.setVisible(wantAdvanced);
            advancedContainer.setVisible(wantAdvanced);
            this.pack();
            return;
        } else if (this.addButton.equals(e.getSource())) {
            // The checks run in order and stop at the first failure: gateways, users, outputs,
            // durations, activity. The output check reads radio state even for hidden rows. When
            // valueChanged found exactly one named output it already selected that output's Active
            // radio, so this check passes even with the panel hidden.
            if (this.gatewayList.getSelectedIndices().length == 0) {
                JOptionPane.showMessageDialog(this, "Vous devez selectionner au moins un portier", "Ajout d'un droit", JOptionPane.ERROR_MESSAGE);
                return;
            } else if (this.userList.getSelectedIndices().length == 0) {
                JOptionPane.showMessageDialog(this, "Vous devez selectionner au moins un utilisateur", "Ajout d'un droit", JOptionPane.ERROR_MESSAGE);
                return;
            } else if (this.output0InactiveRadio.isSelected() && this.output1InactiveRadio.isSelected() && this.output2InactiveRadio.isSelected()) {
                JOptionPane.showMessageDialog(this, "Au moins une sortie doit être activable/activée", "Ajout d'un droit", JOptionPane.ERROR_MESSAGE);
                return;
            } else if (this.occasionalRadio.isSelected() && this.durationList.getSelectedIndices().length == 0) {
                JOptionPane.showMessageDialog(this, "Vous devez préciser au moins une durée occasionnelle", "Ajout d'un droit", JOptionPane.ERROR_MESSAGE);
                return;
            } else if (this.multiActivityRadio.isSelected() && this.activityCombo.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, "Vous devez selectionner une activité", "Ajout d'un droit", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Each selected value is either a group or a single box or user. The insert loops tell
            // them apart with instanceof.
            final Object[] gateways = this.gatewayList.getSelectedValues();
            final Object[] users = this.userList.getSelectedValues();
            try {
                // For a finite end, compatibility is checked from the later of the chosen start
                // and now, so a start in the past is measured from the current time. Returning
                // here keeps the dialog open with nothing stored.
                if (this.permanentRadio.isSelected()) {
                    if (!this.infiniteEndCheck.isSelected() && !this.checkCompatibility((this.startDatePicker.getDate().isAfter(new DateTime()) ? this.startDatePicker.getDate() : new DateTime()), this.endDatePicker.getDate(), (CodeType) this.permanentChangeCombo.getSelectedItem())) {
                        return;
                    }
                    for (int i = 0; i < users.length; i++) {
                        for (int y = 0; y < gateways.length; y++) {
                            // Existing permanent rights for this box and user that have no end, or
                            // end after the new start, are deleted so that the new right replaces
                            // them. Rights that end on or before the new start are kept.
                            final AccessRight[] rights = SqlAccessRight.findByBoxAndUser(gateways[y], users[i]);
                            for (int z = 0; z < rights.length; z++) {
                                if (rights[z].typeCode.isPermanent()) {
                                    if (rights[z].endDate == null || rights[z].endDate.isAfter(this.startDatePicker.getDate())) {
                                        rights[z].delete();
                                    }
                                }
                            }
                            // One right is inserted per user and gateway pair. For example, 2
                            // users and 3 gateways give 6 inserts, each preceded by the deletions
                            // above.
                            final SqlAccessRight right = new SqlAccessRight();
                            right.typeCode = (CodeType) this.permanentChangeCombo.getSelectedItem();
                            // Only the field that matches the runtime type is set: user or
                            // userGroup, and likewise gateBox or gateBoxGroup. A value of neither
                            // type leaves both fields null.
                            right.user = (users[i] instanceof User) ? (User) users[i] : null;
                            right.userGroup = (users[i] instanceof Group) ? (Group) users[i] : null;
                            right.gateBox = (gateways[y] instanceof GateBox) ? (GateBox) gateways[y] : null;
                            right.gateBoxGroup = (gateways[y] instanceof Group) ? (Group) gateways[y] : null;
                            right.startDate = this.startDatePicker.getDate();
                            right.endDate = (this.infiniteEndCheck.isSelected()) ? null : this.endDatePicker.getDate();
                            // delayDays holds days times 24, so a field value of 15 gives 360, and
                            // -1 stands for infinite anticipation.
                            right.delayDays = this.infiniteAnticipationCheck.isSelected() ? -1 : Integer.parseInt(this.anticipationDaysField.getText()) * 24;
                            // The output encoding is 1 for active, 0 for inactive and 2 for
                            // choice. For example, Active, Choice and Inactive rows yield 1, 2 and
                            // 0.
                            right.s0Active = (this.output0ActiveRadio.isSelected()) ? 1 : (this.output0InactiveRadio.isSelected() ? 0 : 2);
                            right.s1Active = (this.output1ActiveRadio.isSelected()) ? 1 : (this.output1InactiveRadio.isSelected() ? 0 : 2);
                            right.s2Active = (this.output2ActiveRadio.isSelected()) ? 1 : (this.output2InactiveRadio.isSelected() ? 0 : 2);
                            right.multiple = this.multipleUseRadio.isSelected();
                            right.insert();
                        }
                    }
                }
                else if (this.occasionalRadio.isSelected()) {
                    // One right is inserted per user, gateway and selected duration type, so 2
                    // users, 2 gateways and 3 durations give 12 inserts. No existing rights are
                    // deleted and no date compatibility check is made for this type.
                    final Object[] codeTypes = this.durationList.getSelectedValues();
                    for (int i = 0; i < users.length; i++) {
                        for (int y = 0; y < gateways.length; y++) {
                            for (int z = 0; z < codeTypes.length; z++) {
                                final SqlAccessRight right = new SqlAccessRight();
                                right.typeCode = (CodeType) codeTypes[z];
                                right.user = (users[i] instanceof User) ? (User) users[i] : null;
                                right.userGroup = (users[i] instanceof Group) ? (Group) users[i] : null;
                                right.gateBox = (gateways[y] instanceof GateBox) ? (GateBox) gateways[y] : null;
                                right.gateBoxGroup = (gateways[y] instanceof Group) ? (Group) gateways[y] : null;
                                right.startDate = this.startDatePicker.getDate();
                                right.endDate = (this.infiniteEndCheck.isSelected()) ? null : this.endDatePicker.getDate();
                                right.delayDays = this.infiniteAnticipationCheck.isSelected() ? -1 : Integer.parseInt(this.anticipationDaysField.getText()) * 24;
                                right.s0Active = (this.output0ActiveRadio.isSelected()) ? 1 : (this.output0InactiveRadio.isSelected() ? 0 : 2);
                                right.s1Active = (this.output1ActiveRadio.isSelected()) ? 1 : (this.output1InactiveRadio.isSelected() ? 0 : 2);
                                right.s2Active = (this.output2ActiveRadio.isSelected()) ? 1 : (this.output2InactiveRadio.isSelected() ? 0 : 2);
                                right.multiple = this.multipleUseRadio.isSelected();
                                right.insert();
                            }
                        }
                    }
                }
                else if (this.periodicRadio.isSelected()) {
                    // Daily uses code type number 63 and weekly uses 64, both for this check and
                    // for the new right below.
                    if (!this.infiniteEndCheck.isSelected() && !this.checkCompatibility((this.startDatePicker.getDate().isAfter(new DateTime()) ? this.startDatePicker.getDate() : new DateTime()), this.endDatePicker.getDate(), this.dailyRadio.isSelected() ? TypeCode.findByNumber(63) : TypeCode.findByNumber(64))) {
                        return;
                    }
                    for (int i = 0; i < users.length; i++) {
                        for (int y = 0; y < gateways.length; y++) {
                            // Only existing periodic rights with the same number are deleted, 63
                            // for daily and 64 for weekly, so a weekly right survives the
                            // insertion of a daily one.
                            final AccessRight[] rights = SqlAccessRight.findByBoxAndUser(gateways[y], users[i]);
                            for (int z = 0; z < rights.length; z++) {
                                if (rights[z].typeCode.isPeriodic()) {
                                    if ((this.dailyRadio.isSelected() && rights[z].typeCode.number == 63) || (this.weeklyRadio.isSelected() && rights[z].typeCode.number == 64)) {
                                        rights[z].delete();
                                    }
                                }
                            }
                            final SqlAccessRight periodicRight = new SqlAccessRight();
                            periodicRight.typeCode = this.dailyRadio.isSelected() ? TypeCode.findByNumber(63) : TypeCode.findByNumber(64);
                            periodicRight.user = (users[i] instanceof User) ? (User) users[i] : null;
                            periodicRight.userGroup = (users[i] instanceof Group) ? (Group) users[i] : null;
                            periodicRight.gateBox = (gateways[y] instanceof GateBox) ? (GateBox) gateways[y] : null;
                            periodicRight.gateBoxGroup = (gateways[y] instanceof Group) ? (Group) gateways[y] : null;
                            periodicRight.startDate = this.startDatePicker.getDate();
                            periodicRight.endDate = (this.infiniteEndCheck.isSelected()) ? null : this.endDatePicker.getDate();
                            periodicRight.delayDays = this.infiniteAnticipationCheck.isSelected() ? -1 : Integer.parseInt(this.anticipationDaysField.getText()) * 24;
                            periodicRight.s0Active = (this.output0ActiveRadio.isSelected()) ? 1 : (this.output0InactiveRadio.isSelected() ? 0 : 2);
                            periodicRight.s1Active = (this.output1ActiveRadio.isSelected()) ? 1 : (this.output1InactiveRadio.isSelected() ? 0 : 2);
                            periodicRight.s2Active = (this.output2ActiveRadio.isSelected()) ? 1 : (this.output2InactiveRadio.isSelected() ? 0 : 2);
                            periodicRight.multiple = this.multipleUseRadio.isSelected();
                            // The schedule fields come from combo indexes. A start of 8 heures
                            // with a duration of 4 heures gives periodStartHour 8 and
                            // periodDurationHours 4. All five schedule fields are filled whichever
                            // period is chosen.
                            periodicRight.periodStartHour = this.startHourCombo.getSelectedIndex();
                            periodicRight.periodDurationHours = this.durationHourCombo.getSelectedIndex() + 1;
                            // Monday–Saturday saves as 0, weekend as 1, Monday–Friday as 2, and
                            // any other state as 3 (every day).
                            periodicRight.periodDayIndex = (this.mondayToSaturdayRadio.isSelected()) ? 0 : (this.weekendRadio.isSelected()) ? 1 : (this.mondayToFridayRadio.isSelected()) ? 2 : 3;
                            periodicRight.trimesterCount = this.endDateCombo.getSelectedIndex();
                            periodicRight.weekStartDay = this.weekdayCombo.getSelectedIndex();
                            periodicRight.insert();
                        }
                    }
                }
                else if (this.multiActivityRadio.isSelected()) {
                    // Inserts one right per user, only for the first selected gateway, with type
                    // 67. valueChanged enables this type only when a single gateway is selected.
                    // gateBoxGroup is never set here, and multiple is forced to true whatever the
                    // usage radios say.
                    for (int i = 0; i < users.length; i++) {
                        final SqlAccessRight activityRight = new SqlAccessRight();
                        activityRight.typeCode = TypeCode.findByNumber(67);
                        activityRight.user = (users[i] instanceof User) ? (User) users[i] : null;
                        activityRight.userGroup = (users[i] instanceof Group) ? (Group) users[i] : null;
                        activityRight.gateBox = (gateways[0] instanceof GateBox) ? (GateBox) gateways[0] : null;
                        activityRight.startDate = this.startDatePicker.getDate();
                        activityRight.endDate = (this.infiniteEndCheck.isSelected()) ? null : this.endDatePicker.getDate();
                        activityRight.delayDays = this.infiniteAnticipationCheck.isSelected() ? -1 : Integer.parseInt(this.anticipationDaysField.getText()) * 24;
                        activityRight.s0Active = (this.output0ActiveRadio.isSelected()) ? 1 : (this.output0InactiveRadio.isSelected() ? 0 : 2);
                        activityRight.s1Active = (this.output1ActiveRadio.isSelected()) ? 1 : (this.output1InactiveRadio.isSelected() ? 0 : 2);
                        activityRight.s2Active = (this.output2ActiveRadio.isSelected()) ? 1 : (this.output2InactiveRadio.isSelected() ? 0 : 2);
                        activityRight.multiple = true;
                        // The combo holds the SqlActivity items added by valueChanged, and the
                        // right stores the selected item's activityId.
                        activityRight.activityId = ((SqlActivity) this.activityCombo.getSelectedItem()).activityId;
                        activityRight.closedDaysAllowed = this.allowClosedDaysCheck.isSelected();
                        activityRight.holidaysAllowed = this.allowHolidaysCheck.isSelected();
                        activityRight.insert();
                    }
                }
                else if (this.instantRadio.isSelected()) {
                    // Type 65. Every existing instant right for the pair is deleted before the new
                    // one is inserted, whatever its dates.
                    for (int i = 0; i < users.length; i++) {
                        for (int y = 0; y < gateways.length; y++) {
                            final AccessRight[] rights = SqlAccessRight.findByBoxAndUser(gateways[y], users[i]);
                            for (int z = 0; z < rights.length; z++) {
                                if (rights[z].typeCode.isInstant()) {
                                    rights[z].delete();
                                }
                            }
                            final SqlAccessRight instantRight = new SqlAccessRight();
                            instantRight.typeCode = TypeCode.findByNumber(65);
                            instantRight.user = (users[i] instanceof User) ? (User) users[i] : null;
                            instantRight.userGroup = (users[i] instanceof Group) ? (Group) users[i] : null;
                            instantRight.gateBox = (gateways[y] instanceof GateBox) ? (GateBox) gateways[y] : null;
                            instantRight.gateBoxGroup = (gateways[y] instanceof Group) ? (Group) gateways[y] : null;
                            instantRight.startDate = this.startDatePicker.getDate();
                            instantRight.endDate = (this.infiniteEndCheck.isSelected()) ? null : this.endDatePicker.getDate();
                            instantRight.delayDays = this.infiniteAnticipationCheck.isSelected() ? -1 : Integer.parseInt(this.anticipationDaysField.getText()) * 24;
                            instantRight.s0Active = (this.output0ActiveRadio.isSelected()) ? 1 : (this.output0InactiveRadio.isSelected() ? 0 : 2);
                            instantRight.s1Active = (this.output1ActiveRadio.isSelected()) ? 1 : (this.output1InactiveRadio.isSelected() ? 0 : 2);
                            instantRight.s2Active = (this.output2ActiveRadio.isSelected()) ? 1 : (this.output2InactiveRadio.isSelected() ? 0 : 2);
                            instantRight.multiple = this.multipleUseRadio.isSelected();
                            instantRight.insert();
                        }
                    }
                }
                else if (this.dateToDateRadio.isSelected()) {
                    // Type 68. One right is inserted per pair and no existing rights are deleted.
                    for (int i = 0; i < users.length; i++) {
                        for (int y = 0; y < gateways.length; y++) {
                            final SqlAccessRight dateToDateRight = new SqlAccessRight();
                            dateToDateRight.typeCode = TypeCode.findByNumber(68);
                            dateToDateRight.user = (users[i] instanceof User) ? (User) users[i] : null;
                            dateToDateRight.userGroup = (users[i] instanceof Group) ? (Group) users[i] : null;
                            dateToDateRight.gateBox = (gateways[y] instanceof GateBox) ? (GateBox) gateways[y] : null;
                            dateToDateRight.gateBoxGroup = (gateways[y] instanceof Group) ? (Group) gateways[y] : null;
                            dateToDateRight.startDate = this.startDatePicker.getDate();
                            dateToDateRight.endDate = (this.infiniteEndCheck.isSelected()) ? null : this.endDatePicker.getDate();
                            dateToDateRight.delayDays = this.infiniteAnticipationCheck.isSelected() ? -1 : Integer.parseInt(this.anticipationDaysField.getText()) * 24;
                            dateToDateRight.s0Active = (this.output0ActiveRadio.isSelected()) ? 1 : (this.output0InactiveRadio.isSelected() ? 0 : 2);
                            dateToDateRight.s1Active = (this.output1ActiveRadio.isSelected()) ? 1 : (this.output1InactiveRadio.isSelected() ? 0 : 2);
                            dateToDateRight.s2Active = (this.output2ActiveRadio.isSelected()) ? 1 : (this.output2InactiveRadio.isSelected() ? 0 : 2);
                            dateToDateRight.multiple = this.multipleUseRadio.isSelected();
                            dateToDateRight.insert();
                        }
                    }
                }
                // Reached only when every lookup, delete and insert of the chosen type finished
                // without an exception.
                JOptionPane.showMessageDialog(this, "Droit ajouté !", "Ajout d'un droit", JOptionPane.INFORMATION_MESSAGE, null);
            }
            catch (Exception e2) {
                // Any exception from lookups, deletes, inserts, number parsing or the
                // compatibility check lands here. Rights written before the exception are not
                // removed by this code.
                AppLogger.instance.severe("Impossible d'enregistrer les droits !");
                JOptionPane.showMessageDialog(this, "Impossible d'enregistrer les droits", "Ajout d'un droit", JOptionPane.ERROR_MESSAGE);
            }
            // Runs after both the success message and a reported failure, so confirmed means the
            // Add path ran to its end.
            this.confirmed = true;
            this.setVisible(false);
            this.dispose();
            return;
        } else if (this.weeklyRadio.equals(e.getSource())) {
            this.mondayToFridayRadio.setVisible(false);
            this.weekendRadio.setVisible(false);
            this.mondayToSaturdayRadio.setVisible(false);
            this.everydayRadio.setVisible(false);
            this.validFromLabel.setVisible(false);
            this.endDateCombo.setVisible(false);
            this.validDaysLabel.setVisible(true);
            this.weekdayCombo.setVisible(true);
            this.advancedPanel.setVisible(showAdvancedItem.isSelected());
            this.multipleUseRadio.setSelected(true);
            this.pack();
        } else if (this.dailyRadio.equals(e.getSource())) {
            this.mondayToFridayRadio.setVisible(true);
            this.weekendRadio.setVisible(true);
            this.mondayToSaturdayRadio.setVisible(true);
            this.everydayRadio.setVisible(true);
            this.validFromLabel.setVisible(true);
            this.endDateCombo.setVisible(true);
            this.validDaysLabel.setVisible(false);
            this.weekdayCombo.setVisible(false);
            this.advancedPanel.setVisible(false);
            this.multipleUseRadio.setSelected(true);
            this.pack();
        } else if (this.permanentRadio.equals(e.getSource())) {
            this.permanentPanel.setVisible(true);
            this.occasionalPanel.setVisible(false);
            this.periodicPanel.setVisible(false);
            this.multiActivityPanel.setVisible(false);
            this.advancedPanel.setVisible(false);
            this.multipleUseRadio.setSelected(true);
            this.pack();
        } else if (this.occasionalRadio.equals(e.getSource())) {
            // The usage panel's visibility here depends on the durations already selected, not
            // only on the type.
            this.permanentPanel.setVisible(false);
            this.occasionalPanel.setVisible(true);
            this.periodicPanel.setVisible(false);
            this.multiActivityPanel.setVisible(false);
            // The usage panel shows only if every selected duration number is 24 or more (below
            // 24 codes are always multiple, as when the list changes) and the menu item is
            // checked. An empty selection counts as all.
            boolean shortCodes = true;
            final Object[] codeTypes = this.durationList.getSelectedValues();
            for (int i = 0; i < codeTypes.length; i++) {
                shortCodes = (shortCodes && ((CodeType)codeTypes[i]).number >= 24);
            }
            this.advancedPanel.setVisible(shortCodes && showAdvancedItem.isSelected());
            this.multipleUseRadio.setSelected(true);
            this.pack();
        } else if (this.periodicRadio.equals(e.getSource())) {
            this.permanentPanel.setVisible(false);
            this.occasionalPanel.setVisible(false);
            this.periodicPanel.setVisible(true);
            this.multiActivityPanel.setVisible(false);
            this.advancedPanel.setVisible(showAdvancedItem.isSelected());
            this.pack();
        } else if (this.multiActivityRadio.equals(e.getSource())) {
            this.permanentPanel.setVisible(false);
            this.occasionalPanel.setVisible(false);
            this.periodicPanel.setVisible(false);
            this.multiActivityPanel.setVisible(true);
            this.advancedPanel.setVisible(false);
            this.pack();
        } else if (this.instantRadio.equals(e.getSource())) {
            this.permanentPanel.setVisible(false);
            this.occasionalPanel.setVisible(false);
            this.periodicPanel.setVisible(false);
            this.multiActivityPanel.setVisible(false);
            this.advancedPanel.setVisible(false);
            this.pack();
        } else if (this.dateToDateRadio.equals(e.getSource())) {
            this.permanentPanel.setVisible(false);
            this.occasionalPanel.setVisible(false);
            this.periodicPanel.setVisible(false);
            this.multiActivityPanel.setVisible(false);
            this.advancedPanel.setVisible(showAdvancedItem.isSelected());
            this.pack();
        } else if (this.infiniteEndCheck.equals(e.getSource())) {
            this.endDatePicker.setEnabled(!this.infiniteEndCheck.isSelected());
        } else if (this.infiniteAnticipationCheck.equals(e.getSource())) {
            this.anticipationDaysField.setEnabled(!this.infiniteAnticipationCheck.isSelected());
        }
    }

    
    
    /**
     * A gateway selection rebuilds the available types, outputs and defaults. A duration selection
     * only updates the usage panel.
     */
    @Override
    public final void valueChanged(final ListSelectionEvent e) {
        // Events fired while a selection is still being adjusted are skipped, so the lookups below
        // run once per settled selection.
        if (e.getValueIsAdjusting()) return;
        // Every gateway change starts from a fully disabled state with an empty permanent combo
        // and duration list, so types from the previous selection do not linger.
        if (this.gatewayList.equals(e.getSource())) {
            this.permanentPanel.setEnabled(false);
            this.periodicPanel.setEnabled(false);
            this.occasionalPanel.setEnabled(false);
            this.multiActivityPanel.setEnabled(false);
            this.permanentRadio.setEnabled(false);
            this.occasionalRadio.setEnabled(false);
            this.periodicRadio.setEnabled(false);
            this.multiActivityRadio.setEnabled(false);
            this.instantRadio.setEnabled(false);
            this.dateToDateRadio.setEnabled(false);
            this.permanentChangeCombo.removeAllItems();
            ((DefaultListModel) this.durationList.getModel()).removeAllElements();
            final Object[] gateways = this.gatewayList.getSelectedValues();
            final CodeType[] codeTypes;
            // findCommonTypeCodes receives the whole selection. On failure everything stays
            // disabled and the method returns.
            try { codeTypes = new GestionnaireAuthorization(user).findCommonTypeCodes(gateways); } catch (Exception e2) {
                AppLogger.instance.severe("Impossible de récupérer les autorisations de gestion !");
                JOptionPane.showMessageDialog(this, "Impossible de récuperer les autorisations de gestion", "Ajout d'un droit", JOptionPane.ERROR_MESSAGE);
                return;
            }
            try {
                // outputName and outputsUniform read gateways[0], so they need a non-empty
                // selection. An exception here is reported and ends the handling, with every type
                // still disabled.
                final String output0Name = outputName(0, gateways);
                final String output1Name = outputName(1, gateways);
                final String output2Name = outputName(2, gateways);
                final boolean uniform0 = outputsUniform(0, gateways);
                final boolean uniform1 = outputsUniform(1, gateways);
                final boolean uniform2 = outputsUniform(2, gateways);
                this.output0Label.setText(output0Name + " : ");
                this.output1Label.setText(output1Name + " : ");
                this.output2Label.setText(output2Name + " : ");
                // A row is shown only for an output named on every selected box, so a label built
                // from a missing name is never visible.
                this.output0Label.setVisible(uniform0);
                this.output0ActiveRadio.setVisible(uniform0);
                this.output0InactiveRadio.setVisible(uniform0);
                this.output0ChoiceRadio.setVisible(uniform0);
                this.output1Label.setVisible(uniform1);
                this.output1ActiveRadio.setVisible(uniform1);
                this.output1InactiveRadio.setVisible(uniform1);
                this.output1ChoiceRadio.setVisible(uniform1);
                this.output2Label.setVisible(uniform2);
                this.output2ActiveRadio.setVisible(uniform2);
                this.output2InactiveRadio.setVisible(uniform2);
                this.output2ChoiceRadio.setVisible(uniform2);
                // All outputs are reset to Inactive. If exactly one output is named, its Active
                // radio is selected and the panel hidden. For example, when only output 0 is
                // named, Add saves s0Active 1, s1Active 0 and s2Active 0, and the user has no
                // choice.
                this.output0InactiveRadio.setSelected(true);
                this.output1InactiveRadio.setSelected(true);
                this.output2InactiveRadio.setSelected(true);
                if (uniform0 && !uniform1 && !uniform2) {
                    this.output0ActiveRadio.setSelected(true);
                    this.outputsPanel.setVisible(false);
                } else if (!uniform0 && uniform1 && !uniform2) {
                    this.output1ActiveRadio.setSelected(true);
                    this.outputsPanel.setVisible(false);
                } else if (!uniform0 && !uniform1 && uniform2) {
                    this.output2ActiveRadio.setSelected(true);
                    this.outputsPanel.setVisible(false);
                } else {
                    // With two or three named outputs, or none, the panel is shown so the user can
                    // set the visible rows.
                    this.outputsPanel.setVisible(true);
                }
            }
            catch (Exception e3) {
                AppLogger.instance.severe("Impossible de mettre à jour les sorties !");
                JOptionPane.showMessageDialog(this, "Impossible de mettre à jour les sorties", "Ajout d'un droit", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Code numbers 64 and 63 drive the periodic options. If both are present, the two
            // period radios show with weekly chosen. If only one is present, the radios are hidden
            // and the allowed period is preselected.
            boolean weeklyAllowed = false;
            boolean dailyAllowed = false;
            for (int i = 0; i < codeTypes.length; i++) {
                weeklyAllowed = (weeklyAllowed || 64 == codeTypes[i].number);
                dailyAllowed = (dailyAllowed || 63 == codeTypes[i].number);
            }
            if (weeklyAllowed && dailyAllowed) {
                this.periodicRadio.setEnabled(true);
                this.periodicRadio.setSelected(true);
                this.periodicPanel.setEnabled(true);
                this.dailyRadio.setVisible(true);
                this.weeklyRadio.setVisible(true);
                this.weeklyRadio.setSelected(true);
                // setSelected fires no ActionEvent, so the handler is called directly to show the
                // periodic panel.
                this.actionPerformed(new ActionEvent(this.periodicRadio, 0, ""));
            }
            else if (weeklyAllowed && !dailyAllowed) {
                this.periodicRadio.setEnabled(true);
                this.periodicRadio.setSelected(true);
                this.periodicPanel.setEnabled(true);
                this.dailyRadio.setVisible(false);
                this.weeklyRadio.setVisible(false);
                this.weeklyRadio.setSelected(true);
                this.actionPerformed(new ActionEvent(this.periodicRadio, 0, ""));
            }
            else if (!weeklyAllowed && dailyAllowed) {
                this.periodicRadio.setEnabled(true);
                this.periodicRadio.setSelected(true);
                this.periodicPanel.setEnabled(true);
                this.dailyRadio.setVisible(false);
                this.weeklyRadio.setVisible(false);
                this.dailyRadio.setSelected(true);
                this.actionPerformed(new ActionEvent(this.periodicRadio, 0, ""));
            }
            // Multi-activity is considered only when code type 67 is among the returned types.
            boolean code67 = false;
            for (int i = 0; i < codeTypes.length; i++) {
                if (codeTypes[i].number == 67) {
                    code67 = true;
                    break;
                }
            }
            // Also requires exactly one selected gateway that is an Access, which is then read as
            // a GateBox to load the activities of its planning.
            if (code67 && gateways.length == 1 && gateways[0] instanceof Access) {
                try {
                    final Object[] activities = ((GateBox) gateways[0]).getPlanning(true).activities.toArray();
                    if (activities.length != 0) {
                        this.multiActivityRadio.setEnabled(true);
                        this.multiActivityRadio.setSelected(true);
                        this.multiActivityPanel.setEnabled(true);
                        this.activityCombo.removeAllItems();
                        for (int j = 0; j < activities.length; j++) {
                            final SqlActivity activity = (SqlActivity) activities[j];
                            // Only activities with a non-zero tagId and all slots valid are
                            // offered. If every activity is filtered out the combo stays empty,
                            // and Add then refuses the null activity.
                            if (activity.tagId != 0 && activity.allSlotsValid()) {
                                this.activityCombo.addItem(activities[j]);
                            }
                        }
                        this.multiActivityPanel.setEnabled(true);
                        this.multiActivityRadio.setEnabled(true);
                        this.actionPerformed(new ActionEvent(this.multiActivityRadio, 0, ""));
                    }
                    else {
                        this.multiActivityPanel.setEnabled(false);
                        this.multiActivityRadio.setEnabled(false);
                    }
                }
                catch (Exception e4) {
                    // A failure while loading the planning is shown as an information message and
                    // leaves multi-activity disabled. The other types are still processed below.
                    AppLogger.instance.severe("Impossible de récupérer les activités de ce portier !");
                    JOptionPane.showMessageDialog(this, "<HTML>Ce portier n'a pas de planning en cours !<P>Aucun droit multi-activités ne pourra être fixé.", "Attention", JOptionPane.INFORMATION_MESSAGE);
                    this.multiActivityPanel.setEnabled(false);
                    this.multiActivityRadio.setEnabled(false);
                }
            }
            // Walks the types from last to first, and each match selects its radio and replays its
            // action. The type left selected is therefore that of the lowest-index permanent,
            // occasional, instant or date-to-date entry; for example [permanent, occasional,
            // instant] ends on permanent. Permanent types enter the combo in reverse order, and
            // the first one added becomes the combo's default selection.
            for (int i = codeTypes.length - 1; i >= 0; --i) {
                if (codeTypes[i].isPermanent()) {
                    this.permanentRadio.setEnabled(true);
                    this.permanentRadio.setSelected(true);
                    this.permanentPanel.setEnabled(true);
                    this.permanentChangeCombo.addItem(codeTypes[i]);
                    this.actionPerformed(new ActionEvent(this.permanentRadio, 0, ""));
                }
                else if (codeTypes[i].isOccasional()) {
                    this.occasionalRadio.setEnabled(true);
                    this.occasionalRadio.setSelected(true);
                    this.occasionalPanel.setEnabled(true);
                    ((DefaultListModel) this.durationList.getModel()).addElement(codeTypes[i]);
                    this.actionPerformed(new ActionEvent(this.occasionalRadio, 0, ""));
                }
                else if (codeTypes[i].isInstant()) {
                    this.instantRadio.setEnabled(true);
                    this.instantRadio.setSelected(true);
                    this.actionPerformed(new ActionEvent(this.instantRadio, 0, ""));
                }
                else if (codeTypes[i].isDateToDate()) {
                    this.dateToDateRadio.setEnabled(true);
                    this.dateToDateRadio.setSelected(true);
                    this.actionPerformed(new ActionEvent(this.dateToDateRadio, 0, ""));
                }
            }
            // Sets the final state of the usage panel: hidden for permanent and multi-activity,
            // otherwise following the menu item. This overrides what the replayed actions set.
            this.advancedPanel.setVisible(!this.permanentRadio.isSelected() && !this.multiActivityRadio.isSelected() && this.showAdvancedItem.isSelected());
            this.pack();
        }
        else if (this.durationList.equals(e.getSource())) {
            // Repeats the occasional handler's test on each settled duration change. Selecting
            // numbers 10 and 30 gives false because 10 is below 24, which hides the panel.
            // Selecting 30 alone shows it if the menu item is checked. Usage is reset to Multiple
            // either way.
            boolean shortCodes = true;
            final Object[] codeTypes = this.durationList.getSelectedValues();
            for (int i = 0; i < codeTypes.length; i++) {
                shortCodes = (shortCodes && ((CodeType)codeTypes[i]).number >= 24);
            }
            this.advancedPanel.setVisible(shortCodes && showAdvancedItem.isSelected());
            this.multipleUseRadio.setSelected(true);
        }
    }

    
    
    /**
     * Returns one display name for an output across the selection. The base is the first element's
     * name: a GateBox's s0, s1 or s2 name, the recursive result for a group's elements, or Sortie
     * for anything else. Each later box or group must match the base, and the first mismatch
     * returns Sortie followed by the output number. For example, boxes naming output 1 A and A
     * give A, while A and B give Sortie 1. Needs a non-empty array at every level of the
     * recursion.
     */
    private final String outputName(final int output, final Object[] gateways) throws GroupException {
        String nameBase = "Sortie";
        if (gateways[0] instanceof GateBox) {
            switch (output) {
                case 0 : {
                    nameBase = ((GateBox) gateways[0]).s0Name;
                    break;
                }
                case 1: {
                    nameBase = ((GateBox) gateways[0]).s1Name;
                    break;
                }
                case 2: {
                    nameBase = ((GateBox) gateways[0]).s2Name;
                    break;
                }
            }
        } else if (gateways[0] instanceof Group) {
            nameBase = outputName(output, ((Group) gateways[0]).getElements());
        }
        // A single element returns its base name without any comparison.
        if (gateways.length == 1) return nameBase;
        // Names are compared with Objects.equals, so two null names count as equal. Elements that
        // are neither boxes nor groups are skipped.
        for (int i = 1; i < gateways.length; i++) {
            if (gateways[i] instanceof GateBox) {
                switch (output) {
                case 0 :
                    if (!Objects.equals(nameBase, ((GateBox) gateways[i]).s0Name)) return "Sortie 0";
                    continue;
                case 1:
                    if (!Objects.equals(nameBase, ((GateBox) gateways[i]).s1Name)) return "Sortie 1";
                    continue;
                case 2:
                    if (!Objects.equals(nameBase, ((GateBox) gateways[i]).s2Name)) return "Sortie 2";
                    continue;
                }
            }
            else if (gateways[i] instanceof Group && !Objects.equals(nameBase, outputName(output, ((Group) gateways[i]).getElements()))) return "Sortie " + output;
        }
        return nameBase;
    }

    
    
    /**
     * True only when every box in the selection, looking through groups recursively, has a
     * non-null and non-empty name for the given output. An empty array, or one holding neither
     * boxes nor groups, gives true.
     */
    private final boolean outputsUniform(final int output, final Object[] gateways) throws GroupException {
        for (int i = 0; i < gateways.length; i++) {
            if (gateways[i] instanceof GateBox) {
                String outputName = null;
                switch (output) {
                case 0 :
                    outputName = ((GateBox) gateways[i]).s0Name;
                    break;
                case 1:
                    outputName = ((GateBox) gateways[i]).s1Name;
                    break;
                case 2:
                    outputName = ((GateBox) gateways[i]).s2Name;
                    break;
                }
                // An output index outside 0 to 2 leaves outputName null, so any box makes the
                // result false.
                if (outputName == null || "".equals(outputName)) return false;
            } else if (gateways[i] instanceof Group && !outputsUniform(output, ((Group) gateways[i]).getElements())) return false;
        }
        return true;
    }

    
    
    // Warns and returns false when the end date falls before the end of the first validity period of the code type.
    private final boolean checkCompatibility(final DateTime start, final DateTime end, final CodeType code) throws DateException {
        // endOfValidity is derived from the code number. Numbers not listed leave it null, and the
        // check then passes. The calendar-based numbers align to blocks of the start year: the
        // block begins at month 1 + k × ((month − 1) / k) with integer division, and k months are
        // added to it.
        DateTime endOfValidity = null;
        switch (code.number) {
            // Case 63 uses blocks of three months. A start in month 5 gives 1 + 3 × (4 / 3) = 4,
            // and adding 3 months gives month 7.
            case 63: endOfValidity = new DateTime(1 + 3 * ((start.month - 1) / 3), start.year).plusMonths(3); break;
            // Cases 1 and 64 run to one year after month 1 of the start year.
            case 1: endOfValidity = new DateTime(1, start.year).plusYears(1); break;
            case 64: endOfValidity = new DateTime(1, start.year).plusYears(1); break;
            // Cases 2, 3, 4 and 5 use blocks of 6, 4, 3 and 2 months. For example, code 2 with a
            // start in month 8 gives 1 + 6 × (7 / 6) = 7, and 6 months are added to that.
            case 2: endOfValidity = new DateTime(1 + 6 * ((start.month - 1) / 6), start.year).plusMonths(6); break;
            case 3: endOfValidity = new DateTime(1 + 4 * ((start.month - 1) / 4), start.year).plusMonths(4); break;
            case 4: endOfValidity = new DateTime(1 + 3 * ((start.month - 1) / 3), start.year).plusMonths(3); break;
            case 5: endOfValidity = new DateTime(1 + 2 * ((start.month - 1) / 2), start.year).plusMonths(2); break;
            // Case 6 takes the start's own month and adds one month.
            case 6: endOfValidity = new DateTime(start.month, start.year).plusMonths(1); break;
            // The day-based cases add a fixed number of days to the start itself rather than to a
            // block boundary. For example, code 24 gives the start plus 14 days and code 37 the
            // start plus 1 day.
            case 10: endOfValidity = start.plusDays(28); break;
            case 28: endOfValidity = start.plusDays(10); break;
            case 17: endOfValidity = start.plusDays(21); break;
            case 18: endOfValidity = start.plusDays(20); break;
            case 19: endOfValidity = start.plusDays(19); break;
            case 20: endOfValidity = start.plusDays(18); break;
            case 21: endOfValidity = start.plusDays(17); break;
            case 22: endOfValidity = start.plusDays(16); break;
            case 23: endOfValidity = start.plusDays(15); break;
            case 24: endOfValidity = start.plusDays(14); break;
            case 31: endOfValidity = start.plusDays(7); break;
            case 32: endOfValidity = start.plusDays(6); break;
            case 33: endOfValidity = start.plusDays(5); break;
            case 34: endOfValidity = start.plusDays(4); break;
            case 35: endOfValidity = start.plusDays(3); break;
            case 36: endOfValidity = start.plusDays(2); break;
            case 37: endOfValidity = start.plusDays(1); break;
        }
        // The one-minute margin lets an end exactly at the boundary, or within the last minute
        // before it, pass. Any earlier end shows the warning, which names the code through its
        // string form, and returns false so the caller keeps the dialog open.
        if (endOfValidity != null && end.isBefore(endOfValidity.minusMinutes(1))) {
            JOptionPane.showMessageDialog(this, "Attention !\nLa date de fin, le type de code\net la date de début (ou date courante) sont incompatibles.\nAuncun code " + code + " ne pourra être obtenu par l'utilisateur.", "Problème de cohérence", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
}
