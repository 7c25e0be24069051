/*
 * Shows the usage journal of the gate boxes for the connected user in a JTable and lets them
 * refresh, print, export to CSV, import a binary record file, purge old entries, and sort or
 * delete a selection. buildUi assembles the toolbar, table, refresh radios and quit button, and
 * routes every button, popup item and radio to actionPerformed, which dispatches on the event
 * source. Each action that changes data deletes or saves JournalEntry objects and then reloads the
 * whole list with JournalEntry.loadByManager into the JournalTableModel's entries array. Printing
 * runs through the dialog itself as Pageable and Printable: a print action fills rowsToPrint,
 * printTable starts the job, and getNumberOfPages and print page through those row indexes on a
 * fixed A4 format. Automatic refresh is handed to a LogDownloadTask built with this dialog, and
 * refreshInterval and refreshTask are shared between the radios and that task.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Comparator;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;

/**
 *
 * Widget de visualisation et d'édition du journal d'utilisation des portiers
 * 
 */
public final class JournalFrame extends UserDialogBase implements Pageable, Printable {
    /**
     * The dialog is its own Pageable and Printable, and it prints the rows listed in rowsToPrint.
     * journalTable has package access for the listeners and comparators built with this dialog. It
     * holds an empty table if the journal cannot be loaded.
     */
    JTable journalTable;
    /**
     * Toolbar buttons, wired to actionPerformed in buildUi and matched there against the event
     * source with equals.
     */
    private JButton printButton;
    private JButton exportButton;
    private JButton importButton;
    private JButton purgeButton;
    private JButton quitButton;
    private JButton refreshButton;
    /**
     * Wraps journalTable and is fixed at a preferred and minimum size of 750x400 in buildUi.
     */
    private JScrollPane tableScrollPane;
    /**
     * Package-visible like journalTable, so JournalPopupListener, which is built with this dialog,
     * can reach the menu it shows.
     */
    JPopupMenu popupMenu;
    /**
     * Popup items act on the current table selection, while the matching toolbar buttons act on
     * every row.
     */
    private JMenuItem sortMenuItem;
    private JMenuItem deleteMenuItem;
    private JMenuItem printMenuItem;
    private JMenuItem exportMenuItem;
    /**
     * Only entry of the "Configurer" menu; it opens an Rs485ConfigDialog.
     */
    private JMenuItem rs485MenuItem;
    
    static {
        // Resolved once per class load through the context class loader; when a resource is not
        // found, the matching static icon field stays null.
        URL digiboardUrl;
        
        // Toolkit.getImage only starts an asynchronous load; buildUi waits with a MediaTracker
        // before wrapping the images in ImageIcon.
        if( ( digiboardUrl = Thread.currentThread().getContextClassLoader().getResource("Icones/printer.gif") ) != null ) {
            printerIcon = Toolkit.getDefaultToolkit().getImage( digiboardUrl );
        }
        
        if( ( digiboardUrl = Thread.currentThread().getContextClassLoader().getResource("Icones/purge.gif") ) != null ) {
            purgeIcon = Toolkit.getDefaultToolkit().getImage( digiboardUrl );
        }
        
        if( ( digiboardUrl = Thread.currentThread().getContextClassLoader().getResource("Icones/refresh.gif") ) != null ) {
            refreshIcon = Toolkit.getDefaultToolkit().getImage( digiboardUrl );
        }
        
        if( ( digiboardUrl = Thread.currentThread().getContextClassLoader().getResource("Icones/import.gif") ) != null ) {
            importIcon = Toolkit.getDefaultToolkit().getImage( digiboardUrl );
        }
        
        if( ( digiboardUrl = Thread.currentThread().getContextClassLoader().getResource("Icones/export.gif") ) != null ) {
            exportIcon = Toolkit.getDefaultToolkit().getImage( digiboardUrl );
        }
    }
    
    /**
     * Indique si le tri est ascendant ou pas dans les différentes colonnes du tableau
     */
    boolean[] sortFlags = new boolean[] { true, true, true, true };
    
    /**
     * Bouton radio pour indiquer un rafraichissement manuel
     */
    private JRadioButton manualRadio;
    
    /**
     * Bouton radio pour indiquer un rafraichissement toutes les minutes
     */
    private JRadioButton oneMinuteRadio;
    
    /**
     * Bouton radio pour indiquer un rafraichissement toutes les 5 minutes
     */
    private JRadioButton fiveMinuteRadio;
    
    /**
     * Bouton radio pour indiquer un rafraichissement toutes les 10 minutes
     */
    private JRadioButton tenMinuteRadio;
    
    /**
     * Bouton radio pour indiquer un rafraichissement toutes les 30 minutes
     */
    private JRadioButton thirtyMinuteRadio;
    
    /**
     * Tâche de fond effectuant la mise à jour du journal si besoin est
     */
    BackgroundTask refreshTask;
    
    /**
     * Perdiode de rafraichissement de l'affichage
     */
    int refreshInterval = 0;
    
    /**
     * Colletion des indexes de lignes à imprimer
     */
    private int[] rowsToPrint = null;
    
    /**
     * Static, so every JournalFrame shares the five toolbar images loaded by the static
     * initialiser.
     */
    private static Image printerIcon;
    private static Image purgeIcon;
    private static Image refreshIcon;
    private static Image importIcon;
    private static Image exportIcon;
    
    /**
     * Constructeur
     * @param connectedUser utilisateur en cours
     * @param parentFrame parent du widget
     */
    public JournalFrame(User connectedUser, JFrame parentFrame) {
        // The base dialog receives the connected user, which every journal reload later passes to
        // loadByManager as user.
        super(connectedUser, "Journal", parentFrame);
        enableHelp("JournalBox");
        // Window closing goes through WindowClosingHandler, which is given this dialog.
        addWindowListener(new WindowClosingHandler(this));    
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see unnamed.UserDialogBase#loadUsers()
     */
    @Override
    protected final void loadUsers() {
    }
    
    /**
     * Initialisation de l'UI
     * 
     * (non-Javadoc)
     * 
     * @see unnamed.UserDialogBase#buildUi()
     */
    @Override
    protected final void buildUi() {
        
        // Blocks until all five images are loaded, so the icons have their final size when the
        // buttons are laid out; any failure, interruption included, is only logged and the build
        // continues.
        try {
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(printerIcon, 0);
            tracker.addImage(exportIcon, 1);
            tracker.addImage(importIcon, 2);
            tracker.addImage(purgeIcon, 3);
            tracker.addImage(refreshIcon, 4);
            tracker.waitForAll();
            
        } catch( Exception mE ) {
            AppLogger.instance.warning( "Impossible de récupérer les images !" );
        }
        
        // One GridBagConstraints object cs is reused for every add in this method, so a field that
        // is not reset keeps its last value; for example the insets (5,0,5,0) set for the toolbar
        // also apply to the radio panel.
        setLayout( new GridBagLayout() );
        GridBagConstraints cs = new GridBagConstraints();
        
        /* On initialise le tableau des entrées à partir de ce qui a été récupéré de la base */
        try {
            // Loads only the entries returned for the connected user; any exception drops to the
            // catch, which installs an empty model instead.
            journalTable = new JTable( new JournalTableModel( JournalEntry.loadByManager( user ) ) );
            // Column selection lets a cell selection carry a selected column, which the "Trier la
            // selection" action uses to choose the comparator.
            journalTable.setColumnSelectionAllowed(true);
        
            // On ajoute le listener sur la colonne d'en-tête pour effectuer le tri
            HeaderSortListener headerSortListener = new HeaderSortListener(this);
            // The header sort listener is only attached when the load succeeds, so the empty
            // fallback table has no header sorting.
            journalTable.getTableHeader().addMouseListener(headerSortListener);
            
        } catch( Exception mE ) {
            AppLogger.instance.severe("Impossible de récupérer le journal !");
            JOptionPane.showMessageDialog(this, "Impossible de récupérer le journal", "journal", JOptionPane.ERROR_MESSAGE);
            // A zero-length array keeps the model non-null, so the rest of buildUi and later
            // actions work on a table with no rows.
            journalTable = new JTable( new JournalTableModel( new JournalEntry[0] ) );
        }
        
        // The table sits in a scroll pane so its header is shown and long journals scroll.
        tableScrollPane = new JScrollPane( journalTable );
        tableScrollPane.setPreferredSize( new Dimension(750, 400) );
        tableScrollPane.setMinimumSize( new Dimension(750, 400) );
        
        // On construit le menu popup
        popupMenu = new JPopupMenu();
        // Each item is assigned to its field inline so actionPerformed can recognise it as an
        // event source.
        popupMenu.add( sortMenuItem = new JMenuItem("Trier la selection") );
        popupMenu.add( printMenuItem = new JMenuItem("Imprimer la selection") );
        popupMenu.add( deleteMenuItem = new JMenuItem("Supprimer la selection") );
        popupMenu.add( exportMenuItem = new JMenuItem("Exporter la selection") );
        JournalPopupListener popupMouseListener = new JournalPopupListener(this);
        // The popup listener goes on the table body, not the header, which keeps header clicks for
        // sorting.
        journalTable.addMouseListener(popupMouseListener);
        
        // On construit le panneau avec la barre d'outils
        JPanel toolbarPanel = new JPanel( new GridBagLayout() );
        // The raised bevel sets the toolbar apart from the table below it.
        toolbarPanel.setBorder( BorderFactory.createBevelBorder( BevelBorder.RAISED ) );
        
        // Only the first toolbar button gets a 5-point left inset; the following ones use zero
        // horizontal insets so the icons sit side by side.
        cs.anchor = GridBagConstraints.WEST;
        cs.insets = new Insets(5, 5, 5, 0);
        cs.gridx = 0;
        cs.gridy = 0;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        cs.weightx = 0;
        cs.weighty = 0;
        // Wraps the static image loaded by the class initialiser.
        toolbarPanel.add( printButton = new JButton( new ImageIcon(printerIcon) ), cs );
        printButton.setToolTipText("Imprimer");
        
        // Insets change to (5,0,5,0) here and stay that way for the rest of the toolbar and the
        // radio panel.
        cs.insets = new Insets(5, 0, 5, 0);
        cs.gridx = 1;
        cs.gridy = 0;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        toolbarPanel.add( exportButton = new JButton( new ImageIcon(exportIcon) ), cs );
        exportButton.setToolTipText("Exporter vers un fichier CSV");
        
        cs.gridx = 2;
        cs.gridy = 0;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        toolbarPanel.add( refreshButton = new JButton( new ImageIcon(refreshIcon) ), cs );
        refreshButton.setToolTipText("Rafraichir");
        
        cs.gridx = 3;
        cs.gridy = 0;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        toolbarPanel.add( importButton = new JButton( new ImageIcon(importIcon) ), cs );
        importButton.setToolTipText("Importer depuis un Palm");

        cs.gridx = 4;
        cs.gridy = 0;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        // Giving only the last button horizontal weight 1 makes its cell absorb the spare width;
        // with anchor WEST the five buttons stay packed on the left.
        cs.weightx = 1;
        cs.weighty = 0;
        toolbarPanel.add( purgeButton = new JButton( new ImageIcon(purgeIcon) ), cs );
        purgeButton.setToolTipText("Purger");
        
        // Removes borders, background and focus ring so the buttons look like flat icons on the
        // bevelled toolbar.
        exportButton.setBorderPainted(false);
        exportButton.setContentAreaFilled(false);
        exportButton.setFocusPainted(false);
        importButton.setBorderPainted(false);
        importButton.setContentAreaFilled(false);
        importButton.setFocusPainted(false);
        printButton.setBorderPainted(false);
        printButton.setContentAreaFilled(false);
        printButton.setFocusPainted(false);
        purgeButton.setBorderPainted(false);
        purgeButton.setContentAreaFilled(false);
        purgeButton.setFocusPainted(false);
        refreshButton.setBorderPainted(false);
        refreshButton.setContentAreaFilled(false);
        refreshButton.setFocusPainted(false);
        
        // The transparent titled panel groups the five refresh radios in one row.
        JPanel refreshCommandPanel = new JPanel( new GridBagLayout() );
        refreshCommandPanel.setOpaque(false);
        refreshCommandPanel.setBorder( BorderFactory.createTitledBorder("Rafraichissement") );
        
        // weightx is reset to 0 because cs still carries 1 from the purge button.
        cs.gridx = 0;
        cs.gridy = 0;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        cs.weightx = 0;
        cs.weighty = 0;
        refreshCommandPanel.add( manualRadio = new JRadioButton("Manuel"), cs );
        
        cs.gridx = 1;
        cs.gridy = 0;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        refreshCommandPanel.add( oneMinuteRadio = new JRadioButton("1mn"), cs );
        
        cs.gridx = 2;
        cs.gridy = 0;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        refreshCommandPanel.add( fiveMinuteRadio = new JRadioButton("5mn"), cs );
        
        cs.gridx = 3;
        cs.gridy = 0;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        refreshCommandPanel.add( tenMinuteRadio = new JRadioButton("10mn"), cs );
        
        cs.gridx = 4;
        cs.gridy = 0;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        refreshCommandPanel.add( thirtyMinuteRadio = new JRadioButton("30mn"), cs );
        
        // The ButtonGroup keeps exactly one mode selected; manual is the default, which matches
        // refreshTask starting as null.
        ButtonGroup refreshButtonGroup = new ButtonGroup();
        refreshButtonGroup.add(manualRadio);
        refreshButtonGroup.add(oneMinuteRadio);
        refreshButtonGroup.add(fiveMinuteRadio);
        refreshButtonGroup.add(tenMinuteRadio);
        refreshButtonGroup.add(thirtyMinuteRadio);
        manualRadio.setSelected(true);
        
        // Non-opaque radios let the titled panel's background show through.
        manualRadio.setOpaque(false);
        oneMinuteRadio.setOpaque(false);
        fiveMinuteRadio.setOpaque(false);
        tenMinuteRadio.setOpaque(false);
        thirtyMinuteRadio.setOpaque(false);
        
        // On construit le layout du dialogue
        cs.fill = GridBagConstraints.BOTH;
        // fill was set to BOTH just above and is never reset, so the toolbar, table, radio panel
        // and quit button all stretch to fill their cells.
        cs.anchor = GridBagConstraints.NORTH;
        cs.insets = new Insets(0, 0, 5, 0);
        cs.gridx = 0;
        cs.gridy = 0;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        cs.weightx = 1.0;
        cs.weighty = 0.0;
        getContentPane().add( toolbarPanel, cs );
        
        cs.anchor = GridBagConstraints.CENTER;
        // The table, radio panel and quit button share 30-point side insets.
        cs.insets = new Insets(5, 30, 5, 30);
        cs.gridx = 0;
        cs.gridy = 1;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        cs.weightx = 1.0;
        // Only the table row has vertical weight, so when the dialog grows all extra height goes
        // to the table.
        cs.weighty = 1.0;
        getContentPane().add( tableScrollPane, cs );
        
        cs.gridx = 0;
        cs.gridy = 2;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        cs.weightx = 1.0;
        cs.weighty = 0.0;
        // The refresh panel takes row 2, below the table and above the quit button.
        getContentPane().add( refreshCommandPanel, cs );
        
        cs.insets = new Insets(5, 30, 30, 30);
        cs.gridx = 0;
        cs.gridy = 3;
        cs.gridwidth = 1;
        cs.gridheight = 1;
        cs.weightx = 0.0;
        cs.weighty = 0.0;
        // The quit button is made by DataBlock.createButton, not with an icon like the toolbar
        // buttons.
        getContentPane().add( quitButton = DataBlock.createButton("Quitter", Color.LIGHT_GRAY), cs );
        
        // On ajoute les listeners
        quitButton.addActionListener(this);
        // Every control uses the dialog itself as its ActionListener; actionPerformed tells them
        // apart by source.
        printButton.addActionListener(this);
        exportButton.addActionListener(this);
        importButton.addActionListener(this);
        purgeButton.addActionListener(this);
        refreshButton.addActionListener(this);
        sortMenuItem.addActionListener(this);
        printMenuItem.addActionListener(this);
        deleteMenuItem.addActionListener(this);
        exportMenuItem.addActionListener(this);
        oneMinuteRadio.addActionListener(this);
        fiveMinuteRadio.addActionListener(this);
        tenMinuteRadio.addActionListener(this);
        thirtyMinuteRadio.addActionListener(this);
        manualRadio.addActionListener(this);
        
        // The HTML tooltip spells out the two interactions: header click to sort, right click on
        // selected cells for the popup.
        journalTable.setToolTipText("<HTML>Cliquez sur le titre d'une colone pour effectuer un tri,<P>ou selectionner des cellules et cliquez sur le bouton droit pour obtenir,<P>les fonctions avancées");
        
        // The menu bar only carries the RS485 interface configuration entry.
        final JMenuBar menuBar = new JMenuBar();
        final JMenu configureMenu = new JMenu("Configurer");
        menuBar.add(configureMenu);
        configureMenu.add( rs485MenuItem = new JMenuItem("Interfaces RS485") );
        rs485MenuItem.addActionListener(this);
        setJMenuBar(menuBar);
    }
    
    /**
     * Tri de la colonne voulue
     * @param col numéro de colonne à trier
     * @param fromRow numéro de la première ligne à trier
     * @param toRow numéro de fin de la plage à trier (exclu)
     */
    final void sortColumn(int col, int fromRow, int toRow) {
        // The flag is flipped before the comparator is built, so each comparator, which receives
        // this dialog, can read the new direction from sortFlags; the first call for a column
        // turns its flag from true to false.
        Comparator comparator = null;
        
        // On bascule la direction de tri pour cette colonne
        sortFlags[col] = !sortFlags[col];
        
        // On prépare le comparateur adéquat
        switch( col ) {
            // Model columns 0 to 3 map to date, portier, user and event comparators, the same
            // order as the CSV header and the printed columns.
            case 0 : comparator = new DateComparator(this); break;
            case 1 : comparator = new PortierComparator(this); break;
            case 2 : comparator = new JournalUserComparator(this); break;
            case 3 : comparator = new EventComparator(this); break;
            default : break;
        }
        
        // On demande le tri effectif des lignes concernées
        ((JournalTableModel) journalTable.getModel()).sortRange(fromRow, toRow, comparator);
        // revalidate makes the table re-read the reordered model rows.
        journalTable.revalidate();
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see unnamed.UserDialogBase#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // Each branch handles one source and returns; the purge and delete branches return only
        // after a confirmed action, otherwise they fall through to the end with nothing else done.
        if( quitButton.equals( actionEvent.getSource() ) ) {
            // The background task is cancelled before the dialog is disposed so it does not keep
            // running for a closed window.
            if( refreshTask != null ) {
                refreshTask.cancel();
            }
            
            setVisible(false);
            dispose();
            return;
            
        } else if( refreshButton.equals( actionEvent.getSource() ) ) {
            // The manual refresh button reuses the refresh-task path with an interval of 0,
            // replacing any running task with a new LogDownloadTask.
            setRefreshInterval(0);
            return;
            
        } else if( manualRadio.equals( actionEvent.getSource() ) ) {
            // Manual mode enables the refresh button again and drops the periodic task;
            // refreshTask is nulled so later checks see no task.
            refreshButton.setEnabled(true);
            if( refreshTask != null ) {
                refreshTask.cancel();
                refreshTask = null;
            }
            return;
            
        } else if( oneMinuteRadio.equals( actionEvent.getSource() ) ) {
            // Intervals are in seconds: 60, 300, 600 and 1800 stand for the 1, 5, 10 and 30 minute
            // radios, and the manual refresh button stays disabled while a periodic mode is
            // active.
            refreshButton.setEnabled(false);
            setRefreshInterval(60);
            return;
            
        } else if( fiveMinuteRadio.equals( actionEvent.getSource() ) ) {
            refreshButton.setEnabled(false);
            setRefreshInterval(300);
            return;
            
        } else if( tenMinuteRadio.equals( actionEvent.getSource() ) ) {
            refreshButton.setEnabled(false);
            setRefreshInterval(600);
            return;
            
        } else if( thirtyMinuteRadio.equals( actionEvent.getSource() ) ) {
            refreshButton.setEnabled(false);
            setRefreshInterval(1800);
            return;
            
        } else if( printButton.equals( actionEvent.getSource() ) ) {
            // On prépare la collection des indexes
            rowsToPrint = new int[ journalTable.getRowCount() ];
            // Indexes 0 to rowCount-1 select every entry of the model, in its current order, for
            // printing.
            for( int i = 0; i < rowsToPrint.length; i++ ) {
                rowsToPrint[ i ] = i;
            }
            
            // printTable reads rowsToPrint through the Pageable and Printable callbacks, so it
            // must be filled first.
            printTable();
            return;
            
        } else if( exportButton.equals( actionEvent.getSource() ) ) {
            // On exporte l'ensemble du tableau
            int[] selectedRows = new int[ journalTable.getRowCount() ];
            // Same full range as printing, passed to exportCsv as an explicit index list.
            for( int i = 0; i < selectedRows.length; i++ ) {
                selectedRows[i] = i;
            }
            
            exportCsv(selectedRows);
            return;
            
        } else if( importButton.equals( actionEvent.getSource() ) ) {
            // Kept as a named local so the file chooser and error dialogs have this frame as their
            // parent.
            final JournalFrame journalFrame = this;
            // On importe un nouveau fichier et ceci à partir du dernier repertoire ouvert
            Preferences prefs = Preferences.userRoot().node("velmedex/" + AppConfig.maxRetries + "/" + AppConfig.pageLimit);
            // The chooser starts where the last import was taken from, stored under "importPath"
            // in a user preferences node built from AppConfig values; with no stored value the
            // start path is "\\".
            String startPath = prefs.get("importPath", "\\");
            
            // The JournalFileFilter limits what the chooser lists.
            JFileChooser chooser = new JFileChooser(startPath);
            chooser.setFileFilter(new JournalFileFilter());
            // Cancelling skips the import but still reaches the reload below.
            int result = chooser.showOpenDialog(journalFrame);
            if( result == JFileChooser.APPROVE_OPTION ) {
                // On mémorise le chemin du fichier qui vient d'être importé
                try {
                    // Failing to store the path only affects where the next chooser opens, so the
                    // error is ignored.
                    prefs.put("importPath", chooser.getSelectedFile().getCanonicalPath());
                } catch( Exception mE ) {
                    // On ignore
                }
                
                try {
                    // On extrait le numéro de boitier du nom du fichier
                    PdbFile importFile = new PdbFile( chooser.getSelectedFile().getCanonicalPath() );
                    // The box serial is read from the file name, from index 7 up to the first '.';
                    // for example "ABCDEFG123.pdb" gives "123", so serial 123. A name that is too
                    // short, has no '.' or has no number there throws, the outer catch reports it
                    // and nothing is imported.
                    String filename = chooser.getSelectedFile().getName();
                    GateBox importGatebox = GateBox.getBoxBySerial( Integer.parseInt( filename.substring(7, filename.indexOf('.')) ) );
                    
                    // Each record is read at its index with seek(i), and 11 bytes are parsed into
                    // an EventRecord.
                    byte[] buffer;
                    for( int i = 0; i < importFile.size(); i++ ) {
                        User codeUser = null;
                        JournalEntry journalEntry;
                        
                        try {
                            importFile.seek(i);
                            buffer = new byte[ 11 ];
                            importFile.read( buffer );
                            EventRecord eventRecord = new EventRecord(buffer);
                            
                            // Records with event code -1 are skipped and no journal entry is saved
                            // for them.
                            if( eventRecord.eventCode == -1 ) {
                                continue;
                                
                            } else {
                                // The event code picks the user for the entry: codes in the first
                                // group look the user up from the code history by the record's
                                // detail value at its timestamp, and the other groups use fixed
                                // user ids.
                                switch( eventRecord.eventCode ) {
                                    case -128 :
                                    case -126 :
                                    case -125 :
                                    case -123 :
                                    case -122 :
                                    case -121 :
                                    case -120 :
                                    case -119 :
                                    case 1 :
                                    case 3 :
                                    case 4 :
                                    case 5 :
                                    case 6 :
                                    case 17 :
                                    case 33 :
                                    case 49 :
                                    case 65 :
                                    case 81 :
                                    case 97 :
                                    case 113 :
                                        // On récupère l'utilisateur dont correspond le code dans l'historique
                                        codeUser = CodeHistoryDao.findUserByValue( eventRecord.detail, eventRecord.timestamp );
                                        break;
                                        
                                    // These codes are attributed to the user with id 4.
                                    case -127 :
                                    case -124 :
                                    case 2 :
                                        codeUser = User.getUser( 4 );
                                        break;
                                        
                                    // These codes are attributed to the user with id 3.
                                    case 7 :
                                    case 8 :
                                        codeUser = User.getUser( 3 );
                                        break;
                                        
                                    // These codes are attributed to the user with id 2.
                                    case 9 :
                                    case 10 :
                                        codeUser = User.getUser( 2 );
                                        break;
                                        
                                    // Codes not listed above fall back to User.getUser(5). The
                                    // same fallback applies when the history lookup finds nobody.
                                    default:
                                        codeUser = User.getUser( 5 );
                                        break;
                                }
                            }
                            
                            // A null from the history lookup, or from User.getUser, falls back to
                            // user 5.
                            if( codeUser == null ) {
                                codeUser = User.getUser( 5 );
                            }
                            
                            // Each entry is saved as soon as it is built, so a failure later in
                            // the file leaves the records before it saved.
                            journalEntry = new JournalEntry( codeUser, importGatebox,  eventRecord.timestamp, (short) eventRecord.eventCode, eventRecord.detail );
                            journalEntry.save();
                            
                        } catch( Exception rE ) {
                            // A failing record is only logged, and the loop goes on with the next
                            // one.
                            AppLogger.instance.severe( "Erreur lors de l'import d'une ligne de l'historique !" );
                        }
                    }
                    
                } catch( Exception mE ) {
                    // Failures outside the record loop, such as opening the file or parsing the
                    // serial, are shown to the user with the exception message.
                    AppLogger.instance.severe("Erreur lors de l'import de l'historique !");
                    JOptionPane.showMessageDialog(journalFrame, mE.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
                }
            }
            
            // On relit l'historique et on le reporte dans la table
            try {
                ((JournalTableModel) journalTable.getModel()).entries = JournalEntry.loadByManager( user );
                
            } catch( Exception mE ) {
                // The journal is reloaded whether the chooser was approved or cancelled; if the
                // reload fails, the table is emptied rather than left with stale rows.
                AppLogger.instance.severe("Impossible de relire le journal !");
                JOptionPane.showMessageDialog(this, "Impossible de relire le journal !", "journal", JOptionPane.ERROR_MESSAGE);
                ((JournalTableModel) journalTable.getModel()).entries = new JournalEntry[0];
            }
            
            // revalidate and repaint make the table pick up the replaced entries array.
            journalTable.revalidate();
            journalTable.repaint();
            return;
            
        } else if( purgeButton.equals( actionEvent.getSource() ) ) {
            // On prépare le dialogue de demande d'ancienneté maximale
            JPanel umbrellaPanel = new JPanel( new GridBagLayout() );
            // The count combo's index + 1 gives the amount, 1 to 10.
            JComboBox countCombo = new JComboBox(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"});
            JComboBox unitCombo = new JComboBox( new String[] { "heure(s)", "jour(s)", "semaine(s)", "mois", "année(s)" } );
            // Index 3 ("mois") is preselected, so the default asks for entries older than 1 month.
            unitCombo.setSelectedIndex(3);
            
            GridBagConstraints cs = new GridBagConstraints();
            cs.gridx = 0;
            cs.gridy = 0;
            cs.gridwidth = 1;
            cs.gridheight = 1;
            umbrellaPanel.add( new JLabel("Supprimer les événements plus vieux que "), cs);
            
            cs.gridx = 1;
            cs.gridy = 0;
            cs.gridwidth = 1;
            cs.gridheight = 1;
            umbrellaPanel.add(countCombo, cs);
            
            cs.gridx = 2;
            cs.gridy = 0;
            cs.gridwidth = 1;
            cs.gridheight = 1;
            umbrellaPanel.add(unitCombo, cs);
            
            // On affiche le dialogue de récupération de l'information
            int promptResult = JOptionPane.showConfirmDialog(this, umbrellaPanel, "Purger", JOptionPane.OK_CANCEL_OPTION);
            // Only OK goes on to delete; cancel or closing the prompt leaves the journal
            // untouched.
            if( promptResult == JOptionPane.OK_OPTION ) {
                // The limit is now minus the chosen amount; for example count "3" (index 2) with
                // "semaine(s)" (index 2) gives (2 + 1) * 7 = 21 days before now.
                DateTime limitDate = new DateTime();
                
                switch( unitCombo.getSelectedIndex() ) {
                    case 0 : // Heure
                        limitDate = limitDate.minusHours( countCombo.getSelectedIndex() + 1 );
                        break;
                        
                    case 1 : // Jour
                        limitDate = limitDate.minusDays( countCombo.getSelectedIndex() + 1 );
                        break;
                        
                    case 2 : // Semaine
                        limitDate = limitDate.minusDays( (countCombo.getSelectedIndex() + 1) * 7 );
                        break;
                        
                    case 3 : // Mois
                        limitDate = limitDate.minusMonths( countCombo.getSelectedIndex() + 1 );
                        break;
                        
                    case 4 : // Année
                        limitDate = limitDate.minusYears( countCombo.getSelectedIndex() + 1 );
                        break;
                        
                    default: break;
                }
                
                // Only entries currently loaded in the model are checked, and an entry is deleted
                // only when its date is strictly before the limit; each failed delete is reported
                // and the loop continues.
                JournalEntry[] journalEntries = ((JournalTableModel) journalTable.getModel()).entries;
                for( int i = 0; i < journalEntries.length; i++ ) {
                    if( journalEntries[i].date.isBefore( limitDate ) ) {
                        try {
                            journalEntries[i].delete();
                        } catch( Exception mE ) {
                            AppLogger.instance.severe("Impossible de purger une ligne !");
                            JOptionPane.showMessageDialog(this, "Impossible de purger la ligne !", "journal", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                
                // On relit l'historique et on le reporte dans la table
                try {
                    ((JournalTableModel) journalTable.getModel()).entries = JournalEntry.loadByManager( user );
                    
                } catch( Exception mE ) {
                    AppLogger.instance.severe("Impossible de relire le journal !");
                    JOptionPane.showMessageDialog(this, "Impossible de relire le journal !", "journal", JOptionPane.ERROR_MESSAGE);
                    ((JournalTableModel) journalTable.getModel()).entries = new JournalEntry[0];
                }
                
                journalTable.revalidate();
                journalTable.repaint();
                // The return sits inside the OK branch, so a cancelled purge reaches the end of
                // the method without reloading.
                return;
            }
            
        } else if( sortMenuItem.equals( actionEvent.getSource() ) ) {
            // The range runs from the first selected row to one past the last, so rows between
            // them that are not selected are sorted too; for example selecting rows 2, 3 and 7
            // sorts rows 2 to 7. convertColumnIndexToModel keeps the right comparator if the user
            // has moved columns.
            int[] selectedRows = journalTable.getSelectedRows();
            sortColumn(journalTable.convertColumnIndexToModel( journalTable.getSelectedColumn() ), selectedRows[0], selectedRows[selectedRows.length - 1] + 1);
            journalTable.revalidate();
            journalTable.repaint();
            return;
            
        } else if( printMenuItem.equals( actionEvent.getSource() ) ) {
            // On prépare la collection des indexes
            rowsToPrint = journalTable.getSelectedRows();
            
            // The selected view rows are used as direct indexes into the model's entries array
            // when each page is drawn.
            printTable();
            return;
            
        } else if( deleteMenuItem.equals( actionEvent.getSource() ) ) {
            // The confirmation shows how many rows will be removed before anything is deleted.
            int[] selectedRows = journalTable.getSelectedRows();
            int choice = JOptionPane.showConfirmDialog(this, "<HTML>Etes-vous sûr de vouloir supprimer ces " + selectedRows.length + " lignes ?<P>(Cette action est irrémédiable)", "Suppression", JOptionPane.YES_NO_OPTION);
            // The selected rows index the entries array as it was before the reload below.
            if( choice == JOptionPane.YES_OPTION ) {
                // Each selected entry is deleted on its own; a failure is reported for that row
                // and the rest are still tried.
                for( int i = 0; i < selectedRows.length; i++ ) {
                    try {
                        ((JournalTableModel) journalTable.getModel()).entries[ selectedRows[i] ].delete();
                    } catch( Exception mE ) {
                        AppLogger.instance.severe("Impossible de supprimer une ligne !");
                        JOptionPane.showMessageDialog(this, "Impossible de supprimer la ligne !", "journal", JOptionPane.ERROR_MESSAGE);
                    }
                }
                
                // On relit l'historique et on le reporte dans la table
                try {
                    ((JournalTableModel) journalTable.getModel()).entries = JournalEntry.loadByManager( user );
                    
                } catch( Exception mE ) {
                    AppLogger.instance.severe("Impossible de relire le journal !");
                    JOptionPane.showMessageDialog(this, "Impossible de relire le journal !", "journal", JOptionPane.ERROR_MESSAGE);
                    ((JournalTableModel) journalTable.getModel()).entries = new JournalEntry[0];
                }
                
                // After the reload, the table is refreshed to show the remaining entries.
                journalTable.revalidate();
                journalTable.repaint();
                return;
            }
            
        } else if( exportMenuItem.equals( actionEvent.getSource() ) ) {
            // On exporte la sélection
            
            exportCsv( journalTable.getSelectedRows() );
            // Only the selected rows are written, as indexes into the model's entries array.
            return;
            
        } else if( rs485MenuItem.equals( actionEvent.getSource() ) ) {
            // The RS485 configuration dialog gets the same user and this dialog as its parent.
            new Rs485ConfigDialog(user, this).setVisible(true);
        }
    }
    
    /**
     * Traitement commun pour l'export au format CSV des numéros de lignes en paramètres
     * @param selectedRows numéros de lignes à exporter
     */
    private final void exportCsv(int[] selectedRows) {
        // A fresh chooser with the CSV filter is used; its open dialog only picks the target path.
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter( new JournalCsvFileFilter() );
        // Nothing is written when the user cancels the chooser.
        if( chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ) {
            try {
                File exportFile;
                // ".csv" is appended when missing, so "journal" becomes "journal.csv"; the test is
                // case-sensitive, so "x.CSV" becomes "x.CSV.csv".
                if( chooser.getSelectedFile().getCanonicalPath().endsWith(".csv") ) {
                    exportFile = chooser.getSelectedFile();
                    
                } else {
                    exportFile = new File( chooser.getSelectedFile().getCanonicalPath() + ".csv" );
                }
                
                // The append flag false makes an existing file be overwritten.
                PrintStream outStream = new PrintStream( new FileOutputStream(exportFile, false) );
                
                // The header line lists the four columns in the same order as each row below.
                outStream.println("Date,Portier,Utilisateur,Evénement");
                JournalEntry[] journalEntries = ((JournalTableModel) journalTable.getModel()).entries;
                for( int i = 0; i < selectedRows.length; i++ ) {
                    // Each field is its object's toString joined with commas; the event text comes
                    // from EventRecord.descriptions at eventCode & 0xff, which maps codes -128..-1
                    // to indexes 128..255 and leaves 0..127 unchanged.
                    outStream.println( journalEntries[ selectedRows[i] ].date + "," + journalEntries[ selectedRows[i] ].box + "," + journalEntries[ selectedRows[i] ].owner + "," + EventRecord.descriptions[ journalEntries[ selectedRows[i] ].eventCode & 0xff ] );
                }
                
                // PrintStream swallows IOExceptions, so checkError is the only way a write failure
                // shows; it is turned into an IOException so the catch below reports it.
                outStream.close();
                if( outStream.checkError() ) {
                    throw new IOException("Erreur d'écriture du fichier");
                }
                
                // Success is reported only after the error check has passed.
                JOptionPane.showMessageDialog(this, "Export effectué !", "Exportation de l'historique", JOptionPane.PLAIN_MESSAGE );
                
            } catch( Exception mE ) {
                AppLogger.instance.severe("Impossible d'exporter l'historique !");
                JOptionPane.showMessageDialog(this, "Export de l'historique impossible !", "Erreur lors de l'export", JOptionPane.ERROR_MESSAGE );
            }
        }
    }
    
    /**
     * The dialog is both Printable and Pageable for the job, so page count, page format and page
     * drawing all come from this class.
     */
    private final void printTable() {
        // On appelle le gestionnaire de print pour imprimer le journal (il s'agit de nous)
        PrinterJob printJob = PrinterJob.getPrinterJob();
        
        // A null print service means there is no printer to print to, so the job is not started.
        if( printJob.getPrintService() == null ) {
            JOptionPane.showMessageDialog(this, "Pas d'imprimante installée sur le système !", "Erreur lors de l'impression", JOptionPane.ERROR_MESSAGE );
            return;
        }
        
        // setPageable replaces the Printable set just before, and since both point to this dialog
        // the job takes its page count and formats from getNumberOfPages and getPageFormat.
        printJob.setPrintable(this, printJob.defaultPage());
        printJob.setPageable(this);
        
        // printDialog returns false when the user cancels, and then nothing is printed.
        if( printJob.printDialog() ) {
            try {
                printJob.print();
                
            } catch( Exception iE ) {
                // A print failure is reported with its message and leaves rowsToPrint as it was.
                JOptionPane.showMessageDialog(this, "Impression impossible : " + iE.getMessage(), "Erreur lors de l'impression", JOptionPane.ERROR_MESSAGE );
            }
        }
    }
    
    /**
     * Positionne la periode de rafraichissement et démarre la tâche ad-hoc
     * @param refreshIntervalInSec période de rafraichissement en secondes
     */
    private final void setRefreshInterval(int refreshIntervalInSec) {
        // Any previous task is cancelled before its reference is overwritten.
        if( refreshTask != null ) {
            refreshTask.cancel();
        }
        
        // The interval is stored before the task is built, so the new task, which gets this
        // dialog, can read the new value.
        refreshInterval = refreshIntervalInSec;
        refreshTask = new LogDownloadTask(this);
        // The new task starts right away; an interval of 0 is what the manual refresh button
        // passes.
        refreshTask.start();
    }
    
    /**
     * Retourne le nombre de pages à imprimer (au format A4 portrait) en fonction du nombre de lignes
     * à imprimer et de la taille de la fonte machine et courante
     * 
     * (non-Javadoc)
     * 
     * @see java.awt.print.Pageable#getNumberOfPages()
     */
    @Override
    public final int getNumberOfPages() {
        // rowsToPrint is null until a print button or the print menu item has been used.
        if( rowsToPrint == null ) {
            // Aucune impression n'a été demandée
            return Pageable.UNKNOWN_NUMBER_OF_PAGES;
        }
        
        // Rounds up so a partly filled last page counts; for example 120 rows at 50 rows per page
        // gives ceil(2.4) = 3 pages, and an empty selection gives 0.
        return (int) Math.ceil( rowsToPrint.length / (double) getRowsPerPage() );
    }
    
    /**
     * Détermine le nombre de lignes imprimables en fonction du format de page et de la taille de la fonte
     * @return nombre de lignes imprimables par page
     */
    private final int getRowsPerPage() {
        // Four line heights are kept for lines that are not data rows: the title, the column
        // header and the page label are drawn on such lines.
        double headerParts = 4;
        double availableHeight = getPageFormat(0).getImageableHeight();
        double lineHeight = getLineHeight();
        
        // Uses page 0's format, the same for every page; for example if lineHeight were 13.8,
        // (733.24 - 55.2) / 13.8 ≈ 49.1 rounds up to 50 rows.
        return (int) Math.ceil( (availableHeight - ( headerParts * lineHeight ) ) / lineHeight );
    }
    
    /**
     * Retourne la hauteur d'une ligne pour la police spécifiée
     * @return hauteur de ligne en points
     */
    private static final double getLineHeight() {
        // Metrics come from plain Arial 10 under an antialiased fractional-metrics context, not
        // from the printer's Graphics, so getRowsPerPage and print compute the same height.
        LineMetrics textMetrics = new Font("arial", Font.PLAIN, 10).getLineMetrics( "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", new FontRenderContext(null, true, true) );
        // Ascent plus descent is the text height; the factor 1.2 adds the spacing between rows.
        return (textMetrics.getAscent() + textMetrics.getDescent() ) * 1.2;
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see java.awt.print.Pageable#getPageFormat(int)
     */
    @Override
    public final PageFormat getPageFormat(int pageIndex) {
        // pageIndex is ignored, so every page has the same format; the paper is 595.28 x 841.89
        // points, that is 210 x 297 mm at 72 points per inch.
        Paper paper = new Paper();
        
        // On applique le format A4
        paper.setSize(595.275590551181, 841.8897637795276);
        
        // On laisse une marge de 1cm en haut et sur les côtés
        paper.setImageableArea(28.346456692913385, 28.346456692913385, 538.5826771653543, 733.235294117647);
        
        // The imageable area starts 28.35 points (1 cm) from the top and left; its width 538.58 =
        // 595.28 - 2 x 28.35 leaves 1 cm on the right, and its height 733.24 leaves about 80.3
        // points at the bottom.
        PageFormat resultFormat = new PageFormat();
        resultFormat.setOrientation( PageFormat.PORTRAIT );
        resultFormat.setPaper(paper);
        
        return resultFormat;
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see java.awt.print.Pageable#getPrintable(int)
     */
    @Override
    public final Printable getPrintable(int pageIndex) {
        // One object draws every page; print chooses the rows from pageIndex.
        return this;
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
     */
    @Override
    public final int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        // Without a print request there is no page to draw.
        if( rowsToPrint == null ) {
            return Printable.NO_SUCH_PAGE;
        }
        
        // For example page index 1 with 50 rows per page starts at position 50 of rowsToPrint.
        int firstRow = pageIndex * getRowsPerPage();
        // NO_SUCH_PAGE past the last row tells the print system that the document has ended.
        if( firstRow >= rowsToPrint.length ) {
            // Nous sommes arrivés au bout du tableau et l'on renvoie la bonne réponse
            return Printable.NO_SUCH_PAGE;
        }
        
        // On détermine la hauteur de la ligne
        graphics.setColor(Color.BLACK);
        // The plain font is set before the title is measured so stringWidth matches what is drawn.
        graphics.setFont( new Font("arial", Font.PLAIN, 10) );
        double lineHeight = getLineHeight();
        LineMetrics textMetrics = new Font("arial", Font.PLAIN, 10).getLineMetrics( "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", new FontRenderContext(null, true, true) );
        // heightBorder is the distance from the baseline up to the top of each cell box; (ascent -
        // descent + lineHeight) / 2 puts the centre of the box on the centre of the text's span.
        int heightBorder = (int) ( ( textMetrics.getAscent() - textMetrics.getDescent() + getLineHeight() ) / 2 );
        
        // On imprime le titre du tableau
        int startX = (int) pageFormat.getImageableX();
        int startY = (int) pageFormat.getImageableY();
        // The title is centred: x = startX + (imageable width - text width) / 2, with its baseline
        // one lineHeight below the top of the imageable area.
        int stringWidth = graphics.getFontMetrics().stringWidth("Journal d'utilisation des portiers ");
        
        graphics.drawString( "Journal d'utilisation des portiers ", (int) (startX + ( pageFormat.getImageableWidth() - stringWidth ) / 2), (int) (startY + lineHeight) );
        
        // On dessine explicitement l'en-tête
        graphics.setFont( new Font("arial", Font.BOLD, 10) );
        
        // On détermine les positions de colonnes
        int dateColumnX = startX;
        // Column widths are in eighteenths of the imageable width: 3.5, 4.25, 4.25 and 6 sum to
        // 18, so rfColumnX lands on the right edge; at 538.58 points they come to about 104.7,
        // 127.2, 127.2 and 179.5 points.
        int personColumnX = (int) ( dateColumnX + pageFormat.getImageableWidth() / 18 * 3.5 );
        int userColumnX = (int) ( personColumnX + pageFormat.getImageableWidth() / 18 * 4.25 );
        int eventColumnX = (int) ( userColumnX + pageFormat.getImageableWidth() / 18 * 4.25 );
        int rfColumnX = (int) ( eventColumnX + pageFormat.getImageableWidth() / 18 * 6 );
        
        // On affiche les en-têtes de colonnes
        graphics.drawString("Date", dateColumnX + 2, (int) (startY + 2 * lineHeight ) );
        // Header labels sit 2 points inside their boxes, on the baseline at 2 line heights, with
        // the bold font set just above.
        graphics.drawString("Portier", personColumnX + 2, (int) (startY + 2 * lineHeight ) );
        graphics.drawString("Utilisateur", userColumnX + 2, (int) (startY + 2 * lineHeight ) );
        graphics.drawString("Evénement", eventColumnX + 2, (int) (startY + 2 * lineHeight ) );
        
        // On dessine les cadres
        graphics.drawRect(startX, (int) (startY + 2 * lineHeight - heightBorder), personColumnX - dateColumnX, (int) lineHeight );
        // Header boxes use the same geometry as the data cells, with their top heightBorder above
        // the header baseline.
        graphics.drawRect(personColumnX, (int) (startY + 2 * lineHeight - heightBorder), userColumnX - personColumnX, (int) lineHeight );
        graphics.drawRect(userColumnX, (int) (startY + 2 * lineHeight - heightBorder), eventColumnX - userColumnX, (int) lineHeight );
        graphics.drawRect(eventColumnX, (int) (startY + 2 * lineHeight - heightBorder), rfColumnX - eventColumnX, (int) lineHeight );
        
        // On imprime la portion du tableau
        graphics.setFont( new Font("arial", Font.PLAIN, 10) );
        // cursorX stays at the left edge; cursorY is the baseline of the first data row, 3 line
        // heights down.
        int cursorX = startX;
        int cursorY = (int) ( startY + 3 * lineHeight );
        
        // The loop stops after a page's worth of rows or at the end of rowsToPrint, whichever
        // comes first.
        for( int currentRow = firstRow; currentRow < firstRow + getRowsPerPage() && currentRow < rowsToPrint.length; currentRow++ ) {
            // On imprime un ligne en apparence en texte noir sur fond blanc
            JournalEntry journalEntry = ((JournalTableModel) journalTable.getModel()).entries[ rowsToPrint[ currentRow ] ];
            
            // Each cell is filled white 1 point inside its frame, so the fill does not cover the
            // border drawn after it, and then the black text is drawn.
            graphics.setColor(Color.WHITE);
            graphics.fillRect(cursorX + 1, cursorY - heightBorder + 1, personColumnX - dateColumnX - 2, (int) lineHeight - 2);
            graphics.setColor(Color.BLACK);
            // Each cell shows its value's toString, 2 points from the column's left edge.
            graphics.drawString( journalEntry.date.toString(), cursorX + 2, cursorY );
            
            graphics.setColor(Color.WHITE);
            graphics.fillRect(personColumnX + 1, cursorY - heightBorder + 1, userColumnX - personColumnX - 2, (int) lineHeight - 2);
            graphics.setColor(Color.BLACK);
            graphics.drawString( journalEntry.box.toString(), personColumnX + 2, cursorY );
            
            graphics.setColor(Color.WHITE);
            graphics.fillRect(userColumnX + 1, cursorY - heightBorder + 1, eventColumnX - userColumnX - 2, (int) lineHeight - 2);
            graphics.setColor(Color.BLACK);
            graphics.drawString( journalEntry.owner.toString(), userColumnX + 2, cursorY );
            
            graphics.setColor(Color.WHITE);
            graphics.fillRect(eventColumnX + 1, cursorY - heightBorder + 1, rfColumnX - eventColumnX - 2, (int) lineHeight - 2);
            graphics.setColor(Color.BLACK);
            // Same eventCode & 0xff lookup as the CSV export, so the printed event text matches
            // the exported text.
            graphics.drawString( EventRecord.descriptions[ journalEntry.eventCode & 0xff ], eventColumnX + 2, cursorY );
            
            // On dessine les cadres
            graphics.drawRect(cursorX, cursorY - heightBorder, personColumnX - dateColumnX, (int) lineHeight );
            graphics.drawRect(personColumnX, cursorY - heightBorder, userColumnX - personColumnX, (int) lineHeight );
            graphics.drawRect(userColumnX, cursorY - heightBorder, eventColumnX - userColumnX, (int) lineHeight );
            graphics.drawRect(eventColumnX, cursorY - heightBorder, rfColumnX - eventColumnX, (int) lineHeight );
            
            // cursorY is an int, so the compound assignment drops the fraction on each step; for
            // example with lineHeight 13.8 each row moves down 13 points.
            cursorY += lineHeight;
        }
        
        // On ajoute le numéro de page
        String pageLabel = "Page " + ( pageIndex + 1 ) + "/" + getNumberOfPages();
        
        // The label is centred like the title and placed on the baseline that follows the last
        // row, with the total taken from getNumberOfPages.
        stringWidth = graphics.getFontMetrics().stringWidth(pageLabel);
        graphics.drawString( pageLabel, (int) ( cursorX + ( pageFormat.getImageableWidth() - stringWidth ) / 2 ), cursorY );
        
        // PAGE_EXISTS confirms that this page was rendered.
        return Printable.PAGE_EXISTS;
    }
}
