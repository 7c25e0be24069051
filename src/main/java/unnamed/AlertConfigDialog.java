/*
 * Lets a manager edit nine alert lead times and saves them as one row of the ALERTE table keyed by
 * the user's id. Each lead time is a checkbox paired with a day-count field. buildUi creates the
 * nine pairs and the OK and Annuler buttons, and routes all their actions to actionPerformed.
 * loadUsers then fills the pairs from AlertLoader, where a negative setting means the box is
 * unchecked. The pairs are always handled through parallel arrays in one fixed order, which is
 * also the column order of the insert, so the array literals must stay in step.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Boîte de dialogue permettant la configuration des délais de préavis
 * d'émission des alertes.<BR>
 * Le paramètre -1 signifie que aucune alerte n'est à déclencher.
 * Chaque gestionnaire possède ses propres paramètres d'alerte : on identifie
 * les alertes configurées par le numéro du gestionnaire (NO_GEST) dans la
 * table ALERTE de la base de données.
 */

public final class AlertConfigDialog

        extends UserDialogBase
{

    /**
     * Both buttons are told apart in actionPerformed by comparing the event source: Annuler closes
     * without saving, and OK validates and then saves.
     */
    private JButton   okButton;
    private JButton   cancelButton;

    /**
     * Nine alert toggles; a box's selection state decides whether its matching field is parsed on
     * OK or stored as -1.
     */
    private JCheckBox lawExpiryCheck;
    private JCheckBox permanent1YearCheck;
    private JCheckBox permanent6MonthsCheck;
    private JCheckBox permanent4MonthsCheck;
    private JCheckBox permanent3MonthsCheck;
    private JCheckBox permanent2MonthsCheck;
    private JCheckBox permanent1MonthCheck;
    private JCheckBox dailyCheck;
    private JCheckBox weeklyCheck;

    /**
     * Day counts paired one-to-one with the checkboxes above, in the same order; each field is
     * enabled only while its checkbox is selected.
     */
    private JTextField lawExpiryDays;
    private JTextField permanent1YearDays;
    private JTextField permanent6MonthsDays;
    private JTextField permanent4MonthsDays;
    private JTextField permanent3MonthsDays;
    private JTextField permanent2MonthsDays;
    private JTextField permanent1MonthDays;
    private JTextField dailyDays;
    private JTextField weeklyDays;

    /**
     * Constructeur.
     *
     * @param user l'utilisateur du panneau
     * @param parent le <code>JFrame</code> appelant
     */

    public AlertConfigDialog(final User user, final JFrame parent)
    {
        super(user,"Configuration des alertes", parent);
        enableHelp ( "ConfigAlertesBox" );
    }

    /**
     * Charge la configuration des alertes du gestionnaire et alimente les
     * champs de saisie en conséquence
     */

    @Override
    protected final void loadUsers()
    {
        try
        {
            // The returned array must hold at least nine entries, in the same order as jtf and
            // jcs; a shorter array throws inside the loop, leaving only the earlier pairs updated
            // before the error dialog. buildUi must already have run, otherwise the arrays hold
            // null fields.
            int [] setting = AlertLoader.loadAlertSettings ( user );
            JTextField [] jtf =
                    {
                            lawExpiryDays,permanent1YearDays,permanent6MonthsDays,
                            permanent4MonthsDays,permanent3MonthsDays,
                            permanent2MonthsDays,permanent1MonthDays,dailyDays,
                            weeklyDays
                    };
            JCheckBox [] jcs =
                    {
                            lawExpiryCheck,permanent1YearCheck,permanent6MonthsCheck,
                            permanent4MonthsCheck,permanent3MonthsCheck,permanent2MonthsCheck,
                            permanent1MonthCheck,dailyCheck,weeklyCheck
                    };
            for ( int i = 0; i < 9 ; i++ )
            {
                // Zero still counts as active: only a negative value unchecks the box, blanks the
                // field and disables it. For example, 7 gives a checked box showing "7", while -1
                // gives an unchecked box with an empty, disabled field.
                jcs [ i ].setSelected ( setting [ i ] >= 0 );
                jtf [ i ].setText ( setting [ i ] >= 0 ? setting [ i ] + "" : "");
                jtf [ i ].setEnabled ( setting [ i ] >= 0 );
            }
        }
        catch ( Exception e)
        {
            // Any failure lands here, including a null component when buildUi has not run yet;
            // pairs not reached by the loop keep the state buildUi gave them.
            AppLogger.instance.severe (
                    "Impossible de relire la configuration des alertes !" );
            JOptionPane.showMessageDialog(
                    this,
                    "Impossible de recharger l'ancienne configuration !",
                    "Configuration des alertes",
                    JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * Construit l'interface utilisateur.
     */

    @Override
    protected final void buildUi ()
    {
        // One constraints object is reused for every cell, so gridx and gridy are set again before
        // each add; GridBagLayout copies the constraints at the moment of each add.
        GridBagConstraints gbc = new GridBagConstraints ();
        // With fill NONE and a WEST anchor, each component keeps its preferred size and sits at
        // the left of its cell.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets ( 5, 5, 5, 5 );
        gbc.anchor = GridBagConstraints.WEST;

        // main stacks the nine row panels vertically, one per gridy from 0 to 8.
        JPanel main = new JPanel ( new GridBagLayout() );
        main.setOpaque ( false );
        // Each row is its own GridBagLayout panel holding the checkbox, field and "jour(s)" label
        // at gridx 0, 1 and 2. All three cells share one gridy, so they line up side by side.
        JPanel line1 = new JPanel ( new GridBagLayout() );
        line1.setOpaque ( false );

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        //Première ligne
        lawExpiryCheck = new JCheckBox
            ( "Alerte d'échéance de droit sous ", true );
        // Boxes start checked and fields start empty; loadUsers replaces both with the stored
        // values.
        line1.add ( lawExpiryCheck, gbc );

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        // JTextField(2) only sizes the field for about two columns; longer numbers can still be
        // typed and are parsed on OK.
        lawExpiryDays = new JTextField ( 2 );
        line1.add ( lawExpiryDays, gbc );


        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        line1.add ( new JLabel( "jour(s)" ), gbc );

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        // The row panel goes into main at column 0, row 0; each later row uses its own row index
        // the same way.
        main.add ( line1, gbc );

        JPanel line2 = new JPanel ( new GridBagLayout() );
        line2.setOpaque ( false );

        //Deuxième ligne
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent1YearCheck = new JCheckBox
            ( "Alerte d'échéance de code permanent de durée 1 an sous ", true );
        line2.add ( permanent1YearCheck, gbc );

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent1YearDays = new JTextField ( 2 );
        line2.add ( permanent1YearDays, gbc );


        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        line2.add ( new JLabel( "jour(s)" ), gbc );

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        main.add ( line2, gbc );

        JPanel line3 = new JPanel ( new GridBagLayout() );
        line3.setOpaque ( false );

        //Troisième ligne
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent6MonthsCheck = new JCheckBox
            ( "Alerte d'échéance de code permanent de durée 6 mois sous ", true );
        line3.add ( permanent6MonthsCheck, gbc );

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent6MonthsDays = new JTextField ( 2 );
        line3.add ( permanent6MonthsDays, gbc );


        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        line3.add ( new JLabel( "jour(s)" ), gbc );

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        main.add ( line3, gbc );

        JPanel line4 = new JPanel ( new GridBagLayout() );
        line4.setOpaque ( false );

        //Quatrième ligne
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent4MonthsCheck = new JCheckBox
            ( "Alerte d'échéance de code permanent de durée 4 mois sous ", true );
        line4.add ( permanent4MonthsCheck, gbc );

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent4MonthsDays = new JTextField ( 2 );
        line4.add ( permanent4MonthsDays, gbc );


        gbc.gridx = 2;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        line4.add ( new JLabel( "jour(s)" ), gbc );

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        main.add ( line4, gbc );

        JPanel line5 = new JPanel ( new GridBagLayout() );
        line5.setOpaque ( false );

        //Cinquième ligne
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent3MonthsCheck = new JCheckBox
            ( "Alerte d'échéance de code permanent de durée 3 mois sous ", true );
        line5.add ( permanent3MonthsCheck, gbc );

        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent3MonthsDays = new JTextField ( 2 );
        line5.add ( permanent3MonthsDays, gbc );


        gbc.gridx = 2;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        line5.add ( new JLabel( "jour(s)" ), gbc );

        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        main.add ( line5, gbc );

        JPanel line6 = new JPanel ( new GridBagLayout() );
        line6.setOpaque ( false );

        //Sixième ligne
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent2MonthsCheck = new JCheckBox
            ( "Alerte d'échéance de code permanent de durée 2 mois sous ", true );
        line6.add ( permanent2MonthsCheck, gbc );

        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent2MonthsDays = new JTextField ( 2 );
        line6.add ( permanent2MonthsDays, gbc );


        gbc.gridx = 2;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        line6.add ( new JLabel( "jour(s)" ), gbc );

        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        main.add ( line6, gbc );

        JPanel line7 = new JPanel ( new GridBagLayout() );
        line7.setOpaque ( false );

        //Septième ligne
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent1MonthCheck = new JCheckBox
            ( "Alerte d'échéance de code permanent de durée 1 mois sous ", true );
        line7.add ( permanent1MonthCheck, gbc );

        gbc.gridx = 1;
        gbc.gridy = 6;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        permanent1MonthDays = new JTextField ( 2 );
        line7.add ( permanent1MonthDays, gbc );


        gbc.gridx = 2;
        gbc.gridy = 6;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        line7.add ( new JLabel( "jour(s)" ), gbc );

        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        main.add ( line7, gbc );

        JPanel line8 = new JPanel ( new GridBagLayout() );
        line8.setOpaque ( false );

        //Huitième ligne
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        dailyCheck = new JCheckBox
            ( "Alerte d'échéance de code périodique journalier sous ", true );
        line8.add ( dailyCheck, gbc );

        gbc.gridx = 1;
        gbc.gridy = 7;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        dailyDays = new JTextField ( 2 );
        line8.add ( dailyDays, gbc );


        gbc.gridx = 2;
        gbc.gridy = 7;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        line8.add ( new JLabel( "jour(s)" ), gbc );

        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        main.add ( line8, gbc );

        JPanel line9 = new JPanel ( new GridBagLayout() );
        line9.setOpaque ( false );

        //Neuvième ligne
        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        weeklyCheck = new JCheckBox
            (
                    "Alerte d'échéance de code périodique hebdomadaire sous ",
                    true
            );
        line9.add ( weeklyCheck, gbc );

        gbc.gridx = 1;
        gbc.gridy = 8;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        weeklyDays = new JTextField ( 2 );
        line9.add ( weeklyDays, gbc );


        gbc.gridx = 2;
        gbc.gridy = 8;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        line9.add ( new JLabel( "jour(s)" ), gbc );

        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        main.add ( line9, gbc );

        JPanel bottom = new JPanel ( new GridBagLayout() );
        bottom.setOpaque ( false );

        //Ligne de boutons
        gbc.anchor = GridBagConstraints.CENTER;

        // The anchor was switched to CENTER just above for the buttons, and it stays in force for
        // the two content pane adds further down.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        okButton = DataBlock.createButton ( "OK", Color.BLUE );
        bottom.add ( okButton, gbc );

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        cancelButton = DataBlock.createButton ( "Annuler", Color.GRAY );
        bottom.add ( cancelButton, gbc );

        // Non-opaque checkboxes do not paint their own background, so the dialog's background
        // shows behind their labels.
        lawExpiryCheck.setOpaque              ( false );
        permanent1YearCheck.setOpaque         ( false );
        permanent6MonthsCheck.setOpaque       ( false );
        permanent4MonthsCheck.setOpaque       ( false );
        permanent3MonthsCheck.setOpaque       ( false );
        permanent2MonthsCheck.setOpaque       ( false );
        permanent1MonthCheck.setOpaque        ( false );
        dailyCheck.setOpaque                  ( false );
        weeklyCheck.setOpaque                 ( false );

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        // The nine rows sit at gridy 0 and the button row at gridy 1 of the content pane.
        getContentPane().add ( main, gbc );

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        getContentPane().add ( bottom, gbc );

        // Listeners
        okButton.addActionListener                ( this );
        // All eleven components report to this dialog's actionPerformed, which dispatches on the
        // event source.
        cancelButton.addActionListener            ( this );
        lawExpiryCheck.addActionListener          ( this );
        permanent1YearCheck.addActionListener     ( this );
        permanent6MonthsCheck.addActionListener   ( this );
        permanent4MonthsCheck.addActionListener   ( this );
        permanent3MonthsCheck.addActionListener   ( this );
        permanent2MonthsCheck.addActionListener   ( this );
        permanent1MonthCheck.addActionListener    ( this );
        dailyCheck.addActionListener              ( this );
        weeklyCheck.addActionListener             ( this );
    }

    /**
     * Gère les actions.
     * Cette méthode génère la table d'alertes pour le gestionnaire
     * et l'écrit dans la table ALERTE de la base de données
     *
     * @param ae <code>ActionEvent</code>
     */

    @Override
    public final void actionPerformed ( final ActionEvent ae )
    {

        // Boutons
        if ( cancelButton.equals ( ae.getSource() ))
        {
            // Closes without writing anything, so edits made in the dialog are discarded.
            setVisible ( false );
            dispose ();
        }
        else if ( okButton.equals ( ae.getSource() ) )
        {
            // settings[i] receives the value for pair i, and the same index becomes insert
            // parameter i + 2.
            int [] settings = new int [ 9 ];
            JTextField [] jtf =
            {
                lawExpiryDays,permanent1YearDays,permanent6MonthsDays,
                permanent4MonthsDays,permanent3MonthsDays,
                permanent2MonthsDays,permanent1MonthDays,dailyDays,
                weeklyDays
            };
            JCheckBox [] jcs =
                    {
                            lawExpiryCheck,permanent1YearCheck,permanent6MonthsCheck,
                            permanent4MonthsCheck,permanent3MonthsCheck,permanent2MonthsCheck,
                            permanent1MonthCheck,dailyCheck,weeklyCheck
                    };
            // i is declared outside the try so that, after a parse failure, it still points at the
            // field that failed.
            int i = 0;
            // vérification nombre entiers sauf si case décochée (-1)
            try
            {
                while  ( i < 9 )
                {
                    // Unchecked pairs store -1 without reading their field. Integer.parseInt
                    // rejects empty text, spaces and decimals, so "5" gives 5 while "" or " 5"
                    // throws. A checked box with -1 typed stores the same value as an unchecked
                    // one.
                    settings [ i ] = jcs [ i ].isSelected() ? Integer.parseInt( jtf [ i ].getText() ) : -1;
                    i++;
                }
            }
            catch ( Exception e )
            {
                AppLogger.instance.warning ( "Délai d'alerte non numérique !" );
                JOptionPane.showMessageDialog(
                        this,
                        "Veuiller entrer une valeur numérique !",
                        "Configuration des alertes",
                        JOptionPane.ERROR_MESSAGE );
                // Focus moves to the failing field and the dialog stays open with nothing written.
                // For example, if the third field is blank, i is 2 and permanent6MonthsDays gets
                // focus.
                jtf [ i ].requestFocus ();
                return;
            }
            // Envoi : remplacement de la configuration du gestionnaire
            try
            {
                // The user's configuration is replaced by deleting every ALERTE row with this
                // NO_GEST, then inserting one new row. Try-with-resources closes both statements
                // whether or not they succeed.
                try ( PreparedStatement delete = DatabaseManager.getConnection().prepareStatement (
                            "DELETE FROM ALERTE WHERE NO_GEST = ?" );
                      PreparedStatement insert = DatabaseManager.getConnection().prepareStatement (
                            "INSERT INTO ALERTE VALUES (NULL,?,?,?,?,?,?,?,?,?,?)" ) )
                {
                    delete.setInt ( 1, user.id );
                    delete.executeUpdate ();
                    // Parameter 1 is the user id and parameters 2 to 10 are the nine settings in
                    // array order; the first column is given as NULL.
                    insert.setInt ( 1, user.id );
                    for ( int j = 0; j < 9; j++ )
                    {
                        insert.setInt ( j + 2, settings [ j ] );
                    }
                    insert.executeUpdate ();
                }
                catch ( Exception e )
                {
                    // Any failure here is rethrown as a DatabaseException carrying only the
                    // message, so the outer catch reports every save failure the same way.
                    throw new DatabaseException ( e.getMessage() );
                }
            }
            catch ( Exception e )
            {
                AppLogger.instance.severe (
                        "Impossible de sauvegarder la configuration des alertes !" );
                JOptionPane.showMessageDialog(
                        this,
                        "Impossible de sauvegarder la configuration !",
                        "Configuration des alertes",
                        JOptionPane.ERROR_MESSAGE );
                // Returning keeps the dialog open, so the values can be corrected and OK pressed
                // again.
                return;
            }
            // Only a completed insert reaches this confirmation, after which the dialog closes.
            JOptionPane.showMessageDialog(
                    this,
                    "Configuration sauvegardée.",
                    "Configuration des alertes",
                    JOptionPane.INFORMATION_MESSAGE );
            setVisible ( false );
            dispose ();
        }
        // Cases
        else if ( lawExpiryCheck.equals ( ae.getSource() ) )
        {
            // Only the field's enabled state changes and its text is kept; while the box is
            // unchecked, that text is ignored on OK and -1 is saved instead.
            lawExpiryDays.setEnabled ( ( ( JCheckBox) ae.getSource() ).isSelected() );
        }
        else if ( permanent1YearCheck.equals ( ae.getSource() ) )
        {
            permanent1YearDays.setEnabled ( ( ( JCheckBox) ae.getSource() ).isSelected() );
        }
        else if ( permanent6MonthsCheck.equals ( ae.getSource() ) )
        {
            permanent6MonthsDays.setEnabled ( ( ( JCheckBox) ae.getSource() ).isSelected() );
        }
        else if ( permanent4MonthsCheck.equals ( ae.getSource() ) )
        {
            permanent4MonthsDays.setEnabled ( ( ( JCheckBox) ae.getSource() ).isSelected() );
        }
        else if ( permanent3MonthsCheck.equals ( ae.getSource() ) )
        {
            permanent3MonthsDays.setEnabled ( ( ( JCheckBox) ae.getSource() ).isSelected() );
        }
        else if ( permanent2MonthsCheck.equals ( ae.getSource() ) )
        {
            permanent2MonthsDays.setEnabled ( ( ( JCheckBox) ae.getSource() ).isSelected() );
        }
        else if ( permanent1MonthCheck.equals ( ae.getSource() ) )
        {
            permanent1MonthDays.setEnabled ( ( ( JCheckBox) ae.getSource() ).isSelected() );
        }
        else if ( dailyCheck.equals ( ae.getSource() ) )
        {
            dailyDays.setEnabled ( ( ( JCheckBox) ae.getSource() ).isSelected() );
        }
        else if ( weeklyCheck.equals ( ae.getSource() ) )
        {
            weeklyDays.setEnabled ( ( ( JCheckBox) ae.getSource() ).isSelected() );
        }
    }
}
