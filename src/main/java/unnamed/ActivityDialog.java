/*
 * Creates or edits a planning activity through a dialog with a name field, a reduced color chooser
 * whose preview shows the typed name, and confirm and cancel buttons. The first constructor keeps
 * the target planning, so confirming builds a new activity and appends it to that planning's list.
 * The second constructor keeps an existing activity and copies its values into the widgets, so
 * confirming overwrites its name and color in place. buildUi creates the widgets and registers
 * this dialog as the button listener. actionPerformed checks the typed name against the planning's
 * activities before anything is written.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ActivityDialog
        extends UserDialogBase {

    JTextField nameField;
    /**
     * Preview panel of the color chooser; ActivityNameListener copies the typed name onto it.
     */
    GradientButton previewPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JColorChooser colorChooser;
    /**
     * Planning that receives a new activity; only the first constructor sets it.
     */
    private Planning schedule;
    /**
     * Activity being edited; when creating, it stays null until confirm builds and fills it.
     */
    private SqlActivity activity;

    /**
     * Dialogue de cr\u00e9ation d'une activit\u00e9 dans le planning donn\u00e9.
     */
    public ActivityDialog(Planning schedule) {
        this.schedule = schedule;
    }

    public ActivityDialog(SqlActivity activity) {
        this.activity = activity;
        loadUsers();
    }

    /**
     * In edit mode, copies the activity's name and color into the widgets and restyles the confirm
     * button; in create mode it does nothing.
     */
    protected final void loadUsers() {
        if (activity != null) {
            nameField.setText(activity.activityName);
            colorChooser.setColor(activity.color);
            // Only this button's icons are copied below, so okButton keeps its place in the layout
            // and its action listener while looking like a "Modifier" button.
            JButton b = DataBlock.createButton("Modifier", Color.ORANGE);
            okButton.setDisabledIcon(b.getDisabledIcon());
            okButton.setDisabledSelectedIcon(b.getDisabledSelectedIcon());
            okButton.setIcon(b.getIcon());
            okButton.setPressedIcon(b.getPressedIcon());
            okButton.setRolloverIcon(b.getRolloverIcon());
            okButton.setRolloverSelectedIcon(b.getRolloverSelectedIcon());
            okButton.setSelectedIcon(b.getSelectedIcon());
        }
    }

    /**
     * Cette m\u00e9thode se charge de fabriquer l'interface graphique.
     */
    protected final void buildUi() {

        // configuration du gridbaglayout
        GridBagConstraints cts = new GridBagConstraints();
        // fill and insets stay on cts for every later add; each block below resets only the grid
        // position and span.
        cts.fill = GridBagConstraints.BOTH;
        cts.insets = new Insets(5, 5, 5, 5);

        // la section Nom
        JPanel p = new JPanel();

        p.setBorder(BorderFactory.createTitledBorder("Nom de l\'activit\u00e9"));
        p.setOpaque(false);

        cts.gridx = 0;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        p.add(nameField = new JTextField(20));

        // le choix de la couleur
        colorChooser = new JColorChooser();

        cts.gridx = 0;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        add(colorChooser, cts);
        // The first call removes the panel at index 0; the second then takes index 1 of the
        // shortened array, which was the third panel originally.
        colorChooser.removeChooserPanel(colorChooser.getChooserPanels()[0]);
        colorChooser.removeChooserPanel(colorChooser.getChooserPanels()[1]);
        colorChooser.setPreviewPanel(previewPanel = new GradientButton());

        // la section bouton
        JPanel panel5 = new JPanel(new GridBagLayout());

        panel5.setOpaque(false);

        cts.gridx = 0;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        panel5.add(okButton = DataBlock.createButton("Ajouter", Color.GREEN),
                cts);

        cts.gridx = 1;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        panel5.add(cancelButton =
                DataBlock.createButton("Annuler", Color.GRAY), cts);


        // la section principale
        cts.gridx = 0;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        getContentPane().add(p, cts);

        // la section principale
        cts.gridx = 0;
        cts.gridy = 1;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        // A Swing component has only one parent, so this add moves the color chooser into row 1 of
        // the content pane, between the name row and the button row.
        getContentPane().add(colorChooser, cts);

        // la section principale
        cts.gridx = 0;
        cts.gridy = 2;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        getContentPane().add(panel5, cts);

        // Les \u00e9couteurs
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // The caret listener fires on each edit or caret move, so the preview text follows the
        // field as the user types.
        nameField.addCaretListener(new ActivityNameListener(this));

    }

    /**
     * Traite les clics sur les boutons du dialogue.
     */
    public final void actionPerformed(ActionEvent ev) {
        if (cancelButton.equals(ev.getSource())) {
            setVisible(false);
            dispose();
        } else if (okButton.equals(ev.getSource())) {
            // On a duplicate name nothing is written and the dialog stays open, showing the error
            // below.
            if (isNameUnique()) {
                if (activity == null) {
                    activity = new SqlActivity();
                    activity.planningId = schedule.planningNumber;
                    if (schedule.isCurrent()) {
                        // Pre-increment: if lastActivityTag is 4, the new activity gets tag 5 and
                        // the planning stores 5 for the next one. A planning that is not current
                        // leaves the tag unset.
                        activity.tagId = ++schedule.lastActivityTag;
                    }
                    // The object is added before its name and color are set; the list holds this
                    // same object, so the assignments below still reach it.
                    schedule.activities.add(activity);
                }
                activity.activityName = nameField.getText();
                activity.color = colorChooser.getColor();
                setVisible(false);
                dispose();
            } else {
                JOptionPane.showMessageDialog(this,
                        "Une activit\u00e9 avec ce nom existe d\u00e9j\u00e0 !", "Erreur",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Returns false as soon as any activity in the planning has exactly the typed name; the
     * comparison is case-sensitive and does not trim spaces.
     */
    private final boolean isNameUnique() {
        try {
            Enumeration activities = schedule.activities.elements();
            while (activities.hasMoreElements()) {
                if (((SqlActivity) activities.nextElement()).activityName.equals(
                        nameField.getText())) {
                    return false;
                }
            }
        } catch (Exception ex) {
            // en cas d'erreur, le nom est consid\u00e9r\u00e9 comme libre
        }
        return true;
    }
}
