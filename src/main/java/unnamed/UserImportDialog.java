/*
 * Imports users from a delimited text file in two steps that share the dialog's fields. loadUsers
 * lets the user pick a file, detects whether it is split by comma, semicolon or tab, takes a title
 * for each column from the first non-empty values and fills one drop-down per user field with
 * those titles, preselecting the columns in order. actionPerformed then reads every line again
 * with the detected separator, copies the chosen columns into a new User owned by the dialog's
 * user and saves it. buildUi creates the drop-downs and buttons both steps use, so it must run
 * first.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Every drop-down except the name and first-name ones starts with a "Laisser vide" entry, which
 * shifts its column indices by one; the import subtracts that offset for those fields only.
 */
public final class UserImportDialog extends UserDialogBase {

    // Attributes
    private JButton importButton;
    private JButton cancelButton;
    private JComboBox civilityBox;
    private JComboBox nameBox;
    private JComboBox firstNameBox;
    private JComboBox addressBox;
    private JComboBox postalCodeBox;
    private JComboBox cityBox;
    private JComboBox companyBox;
    private JComboBox phoneBox;
    private JComboBox mobileBox;
    private JComboBox loginBox;
    private JComboBox passwordBox;
    /**
     * When ticked, the import skips the file's first line whatever its content; column detection
     * in loadUsers still reads that line.
     */
    private JCheckBox skipFirstLineBox;

    /**
     * Canonical path of the chosen file, or null when the chooser was cancelled; the import
     * reopens the file from it.
     */
    private String filePath;
    /**
     * Separator found by loadUsers, or null when no candidate fitted; the import reuses it to
     * split each line.
     */
    private String separator;


    // Constructors
    public UserImportDialog(User _user, JFrame _owner) {
        super(_user, "Import d'utilisateurs", _owner);
    }


    // Methods
    @Override
    protected final void loadUsers() {
        // Uses the buttons and drop-downs created by buildUi. Cancelling the chooser, an
        // undetected separator and any exception each disable the import button.
        try {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Choisir le fichier décrivant les utilisateurs");
            chooser.setFileFilter(new ImportFileFilter());

            filePath = chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getCanonicalPath() : null;

            if( filePath == null ) {
                importButton.setEnabled(false);
                return;
            }

            // Determine le séparateur utilisé
            String[] separators = new String[] {",",";","\t"};
            int columns = 0;

            for(int s = 0; s < separators.length; ++s) {
                separator = separators[s];
                BufferedReader reader = new BufferedReader(new FileReader(filePath));
                for(String line=null; (line=reader.readLine()) != null; ) {
                    // Blank lines are skipped here and again during import, so they never count as
                    // rows.
                    if( line.length() == 0 ) continue;
                    final StringTokenizer tokens = new SplitTokenizer(line,separator);

                    if( columns == 0 ) {
                        columns = tokens.countTokens();
                    } else if( columns != tokens.countTokens() || columns < 3 ) {
                        // Resetting columns lets the next candidate start counting afresh.
                        separator = null;
                        columns = 0;
                        break;
                    }
                }
                reader.close();
                // The first candidate that survives the whole file is kept; if the tab candidate
                // also fails, separator ends up null.
                if( separator != null ) break;
            }
            if( separator == null ) {
                JOptionPane.showMessageDialog(this,"Le fichier spécifié comporte des erreurs","Erreur",JOptionPane.ERROR_MESSAGE);
                importButton.setEnabled(false);
                return;
            }

            // Construit la table de correspondance
            final String[] fieldIDs = new String[columns];
            int found = 0;
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            // Scanning stops as soon as found reaches the column count, so the rest of the file is
            // not read.
            for(String line=null; ((line=reader.readLine()) != null) && (found<fieldIDs.length); ) {
                if( line.length() == 0 ) continue;
                final StringTokenizer tokens = new SplitTokenizer(line,separator);

                // Associe entete et champs
                for(int c = 0; c < columns; ++c) {
                    final String token = tokens.nextToken();

                    if( fieldIDs[c] == null && token != null && !token.equals("") ) {
                        fieldIDs[c] = stripQuotes(token);
                        ++found;
                    }
                }
            }
            reader.close();

            // Only the optional fields get the leading "Laisser vide" entry; name and first name
            // must always map to a column.
            civilityBox.addItem("Laisser vide");
            addressBox.addItem("Laisser vide");
            postalCodeBox.addItem("Laisser vide");
            cityBox.addItem("Laisser vide");
            companyBox.addItem("Laisser vide");
            phoneBox.addItem("Laisser vide");
            mobileBox.addItem("Laisser vide");
            loginBox.addItem("Laisser vide");
            passwordBox.addItem("Laisser vide");

            // Every drop-down lists the titles in file order, so title i sits at index i+1 in an
            // optional box and at index i in the two name boxes.
            final JComboBox[] boxes = { civilityBox, nameBox, firstNameBox,
                                        addressBox, postalCodeBox, cityBox,
                                        companyBox, phoneBox, mobileBox,
                                        loginBox, passwordBox };

            for(int b = 0; b < boxes.length; ++b) {
                for(int f = 0; f < fieldIDs.length; ++f) {
                    boxes[b].addItem(fieldIDs[f]);
                }
            }

            // Choix par défaut
            try {
                // Defaults assume the columns follow the dialog's order, civility first and
                // password last; with the offset, civility 1, name 1 and first name 2 point at
                // columns 0, 1 and 2, and password 11 at column 10. With fewer columns
                // setSelectedIndex throws at the first index too high and the exception is
                // swallowed, so that box and later ones keep their first entry: with 5 columns,
                // city index 6 throws, leaving city onwards on "Laisser vide".
                civilityBox.setSelectedIndex(1);
                nameBox.setSelectedIndex(1);
                firstNameBox.setSelectedIndex(2);

                addressBox.setSelectedIndex(4);
                postalCodeBox.setSelectedIndex(5);
                cityBox.setSelectedIndex(6);
                companyBox.setSelectedIndex(7);
                phoneBox.setSelectedIndex(8);
                mobileBox.setSelectedIndex(9);

                loginBox.setSelectedIndex(10);
                passwordBox.setSelectedIndex(11);
            } catch(Exception e1) {
            }
        } catch(Exception e) {
            // Any failure while reading or mapping the file ends loading here, with the error
            // shown and the import disabled.
            AppLogger.instance.severe("Impossible d'importer les utilisateurs !");
            JOptionPane.showMessageDialog(this,"Impossible d'importer les utilisateurs" + e.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
            importButton.setEnabled(false);
        }
    }


    /**
     * Removes double quotes repeatedly from the start, then from the end, until neither end has
     * one. For example ""abc" becomes abc and a value made only of quotes becomes the empty
     * string; quotes inside the value are kept.
     */
    private final static String stripQuotes(String s){
        for(;;) {
            if( s.startsWith("\"") ) {
                s = s.substring(1);
            } else if( s.endsWith("\"") ) {
                s = s.substring(0,s.length()-1);
            } else {
                break;
            }
        }
        return s;
    }


    /**
     * One GridBagConstraints is reused for every component, so each add sets all four position
     * fields again while fill BOTH stays for all of them. The drop-down and button fields are
     * assigned inside the add calls, which is what makes them non-null for loadUsers and the
     * import.
     */
    @Override
    protected final void buildUi() {
        this.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;

        JPanel mappingPanel = new JPanel(new GridBagLayout());
        mappingPanel.setBorder(BorderFactory.createTitledBorder("correspondance des champs"));
        mappingPanel.setOpaque(false);
        {
            // Each row pairs a label in column 0 with its drop-down in column 1; gridy advances
            // only after the drop-down, so both share the row.
            int gridy = 0;

            constraints.gridx = 0;
            constraints.gridy = gridy;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(new JLabel("Civilité:"), constraints);

            constraints.gridx = 1;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(civilityBox=new JComboBox(), constraints);

            constraints.gridx = 0;
            constraints.gridy = gridy;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(new JLabel("Nom:"), constraints);

            constraints.gridx = 1;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(nameBox=new JComboBox(), constraints);

            constraints.gridx = 0;
            constraints.gridy = gridy;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(new JLabel("Prénom:"), constraints);

            constraints.gridx = 1;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(firstNameBox=new JComboBox(), constraints);


            constraints.gridx = 0;
            constraints.gridy = gridy;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(new JLabel("Adresse:"), constraints);

            constraints.gridx = 1;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(addressBox=new JComboBox(), constraints);

            constraints.gridx = 0;
            constraints.gridy = gridy;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(new JLabel("Code Postal:"), constraints);

            constraints.gridx = 1;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(postalCodeBox=new JComboBox(), constraints);

            constraints.gridx = 0;
            constraints.gridy = gridy;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(new JLabel("Ville:"), constraints);

            constraints.gridx = 1;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(cityBox=new JComboBox(), constraints);

            constraints.gridx = 0;
            constraints.gridy = gridy;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(new JLabel("Société:"), constraints);

            constraints.gridx = 1;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(companyBox=new JComboBox(), constraints);


            constraints.gridx = 0;
            constraints.gridy = gridy;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(new JLabel("Téléphone:"), constraints);

            constraints.gridx = 1;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(phoneBox=new JComboBox(), constraints);

            constraints.gridx = 0;
            constraints.gridy = gridy;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(new JLabel("Mobile:"), constraints);

            constraints.gridx = 1;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(mobileBox=new JComboBox(), constraints);


            constraints.gridx = 0;
            constraints.gridy = gridy;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(new JLabel("Identifiant:"), constraints);

            constraints.gridx = 1;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(loginBox=new JComboBox(), constraints);

            constraints.gridx = 0;
            constraints.gridy = gridy;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(new JLabel("Mot de passe:"), constraints);

            constraints.gridx = 1;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            mappingPanel.add(passwordBox=new JComboBox(), constraints);
        }

        JPanel optionPanel = new JPanel(new GridBagLayout());
        optionPanel.setOpaque(false);
        {
            // The option panel holds only the skip-first-line box.
            int gridy = 0;

            constraints.gridx = 0;
            constraints.gridy = gridy++;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            optionPanel.add(skipFirstLineBox = new JCheckBox("Ne pas importer la première ligne"),constraints);
        }

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);
        {
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            buttonPanel.add(importButton = DataBlock.createButton("Importer",Color.BLUE), constraints);

            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            buttonPanel.add(cancelButton = DataBlock.createButton("Annuler",Color.GRAY), constraints);
        }

        // The three panels stack vertically in rows 0 to 2 of the dialog: mapping, options, then
        // buttons.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        this.add(mappingPanel, constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        this.add(optionPanel, constraints);

        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        this.add(buttonPanel, constraints);


        // The dialog itself handles both buttons in actionPerformed, telling them apart by event
        // source.
        importButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }


    /**
     * Cancel only closes the dialog. Import rereads the file from the start with the detected
     * separator, saves one User per non-empty line and closes the dialog after a success message.
     */
    public final void actionPerformed(ActionEvent ev) {
        if( cancelButton.equals(ev.getSource()) ) {

            this.setVisible(false);
            this.dispose();

        } else if ( importButton.equals(ev.getSource()) ) {

            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new FileReader(filePath));
                // The skipped line is the first physical line, even if it is blank.
                if( skipFirstLineBox.isSelected() ) reader.readLine();
                for(String line; ((line=reader.readLine()) != null); ) {
                    if( line.length() == 0 ) continue;

                    final StringTokenizer tokens = new SplitTokenizer(line,separator);
                    // Values are collected per line, so a line lacking a chosen column falls into
                    // that field's fallback below instead of failing the import.
                    final String[] tokenValues = new String[tokens.countTokens()];
                    for(int t = 0; t < tokenValues.length; ++t) {
                        tokenValues[t] = stripQuotes(tokens.nextToken());
                    }

                    final User newUser = new User();
                    // Each imported user is owned by the user the dialog was opened for.
                    newUser.ownerId = user.id;
                    try {
                        // Optional fields subtract the "Laisser vide" offset: selecting that entry
                        // gives index -1, which throws and leaves the field empty, as does a
                        // column this line lacks.
                        newUser.civility = tokenValues[civilityBox.getSelectedIndex()-1];
                    } catch(Exception e1) {
                        newUser.civility = "";
                    }
                    try {
                        // Name and first name use the index directly, having no blank entry; a
                        // missing value is stored as the text "Erreur d'import !" and the user is
                        // still created.
                        newUser.lastName = tokenValues[nameBox.getSelectedIndex()];
                    } catch(Exception e1) {
                        newUser.lastName = "Erreur d'import !";
                    }
                    try {
                        newUser.firstName = tokenValues[firstNameBox.getSelectedIndex()];
                    } catch(Exception e1) {
                        newUser.firstName = "Erreur d'import !";
                    }
                    try {
                        newUser.address = tokenValues[addressBox.getSelectedIndex()-1];
                    } catch(Exception e1) {
                        newUser.address = "";
                    }
                    try {
                        newUser.postalCode = tokenValues[postalCodeBox.getSelectedIndex()-1];
                    } catch(Exception e1) {
                        newUser.postalCode = "";
                    }
                    try {
                        newUser.city = tokenValues[cityBox.getSelectedIndex()-1];
                    } catch(Exception e1) {
                        newUser.city = "";
                    }
                    try {
                        newUser.company = tokenValues[companyBox.getSelectedIndex()-1];
                    } catch(Exception e1) {
                        newUser.company = "";
                    }
                    try {
                        newUser.phone = tokenValues[phoneBox.getSelectedIndex()-1];
                    } catch(Exception e1) {
                        newUser.phone = "";
                    }
                    try {
                        newUser.mobilePhone = tokenValues[mobileBox.getSelectedIndex()-1];
                    } catch(Exception e1) {
                        newUser.mobilePhone = "";
                    }
                    try {
                        newUser.login = tokenValues[loginBox.getSelectedIndex()-1];
                    } catch(Exception e1) {
                        newUser.login = "";
                    }
                    try {
                        newUser.password = tokenValues[passwordBox.getSelectedIndex()-1];
                    } catch(Exception e1) {
                        newUser.password = "";
                    }
                    // Each user is saved as its line is read; an exception stops the import at
                    // that line, and nothing here undoes the users already saved.
                    newUser.save();
                }

                JOptionPane.showMessageDialog(this,"Les utilisateurs ont été importés avec succès !","Import effectué",JOptionPane.INFORMATION_MESSAGE);

                this.setVisible(false);
                this.dispose();
            } catch(Exception e) {
                AppLogger.instance.severe("Impossible d'importer les utilisateurs !");
                // On failure the dialog stays open, with the mapping and file unchanged.
                JOptionPane.showMessageDialog(this,"Impossible d'importer les utilisateurs" + e.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
            } finally {
                // If opening the file failed, reader is still null; the resulting exception is
                // swallowed along with any close error.
                try { reader.close(); } catch(Exception e1) {}
            }
        }
    }
}
