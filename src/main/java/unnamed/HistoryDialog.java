package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * This dialog shows the history loaded by HistoryEntry.loadByManager for this.user. It also prints
 * it, acting as both the Pageable and the Printable of the job.
 */
final public class HistoryDialog extends UserDialogBase  implements Pageable, Printable {
    // le bouton quitter
    private JButton btnQuit;
    // le bouton imprimer tout l'historique
    private JButton btnPrint;
    // le bouton exporter tout l'historique
    private JButton btnExport;
    // les entrées du menu contextuel
    JPopupMenu popupMenu;
    private JMenuItem sortItem, deleteItem, showCodeItem, printSelectionItem, exportItem, printFicheItem, storeItem;
    // la table d'affichage des accès
    JTable table;
    // la fenetre de scroll associée à la table
    private JScrollPane scrollPane;
    // le sens de tri de chaque colonne
    // (rempli par buildUi, que le constructeur parent appelle avant les initialiseurs de champs)
    boolean[] sortDirection;
    // la case pour afficher plus de colonnes
    private JCheckBox fullViewBox;
    // le parent
    private JFrame parentFrame;
    // les lignes selectionnees (ordre croissant)
    private int[] selectedRows = null;

    // on créé la fenetre.
    public HistoryDialog(User mainWindow, JFrame parent) {
        super(mainWindow, "Historique", parent);
        this.parentFrame = parent;
        enableHelp("HistoriqueBox");
    }

    /**
     * This is left empty because the rows come from HistoryEntry.loadByManager in buildUi.
     */
    @Override
    final protected void loadUsers() {
        // no operation
    }

    // on adapte la taille des colonnes au contenu
    final private void resizeColumns() {
        // Each column is widened to its widest rendered cell plus 3 pixels, so 120 becomes 123. A
        // column already wider than that, measured at row 0, is never narrowed.
        TableModel model = this.table.getModel();
        // pour chaque colonne
        for (int col = 0, maxW = -1; col < this.table.getColumnCount(); maxW = -1, col++) {
            // on cherche la taille max du contenu de la colonne
            for (int row = 0; row < this.table.getRowCount(); row++) {
                maxW = Math.max(maxW, this.table.getCellRenderer(row, col).getTableCellRendererComponent(this.table, model.getValueAt(row, col), false, false, row, col).getPreferredSize().width);
            }
            // on la compare a la taille de la premiere case
            if (maxW > this.table.getCellRect(0, col, false).width) {
                // on donne +3 pour laisser une marge
                this.table.getColumnModel().getColumn(col).setPreferredWidth(maxW + 3);
            }
        }
    }

    // on implémente les composants de la fenetre.
    @Override
    final protected void buildUi() {
        GridBagConstraints constraints = new GridBagConstraints();
        try {
            // on place la table
            this.table = new JTable(new HistoryTableModel(HistoryEntry.loadByManager(this.user)));
            // on met une ligne en pixels
            this.table.setRowHeight(45);
            // on met un rendu custom
            this.table.setDefaultRenderer(Object.class, new ItemCellRenderer());
            this.sortDirection = new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
            // on trie sur la premiere colonne (user)
            this.sortColumn(0, 0, this.table.getRowCount());
            // on lance un redimensionnement
            this.resizeColumns();
        } catch (Exception except) {
            AppLogger.instance.severe("Impossible de récupérer l'historique !");
            JOptionPane.showMessageDialog(this, "Impossible de récupérer l'historique", "Historique", JOptionPane.ERROR_MESSAGE);
            this.setVisible(false);
            this.dispose();
            return;
        }
        // on peut selectionner des cases
        this.table.setColumnSelectionAllowed(true);
        // Only one column can be selected at a time, because the selection sort reads a single
        // getSelectedColumn.
        this.table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Automatic resizing is off so the widths set by resizeColumns hold and the scroll pane
        // scrolls sideways.
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // on la fourre dans un scrolled panel
        this.scrollPane = new JScrollPane(this.table);
        this.scrollPane.setPreferredSize(new Dimension(750, 400));
        this.scrollPane.setMinimumSize(new Dimension(750, 400));
        // on ajoute l'ecouteur sur le header
        HistoryHeaderSortListener headerListener = new HistoryHeaderSortListener(this);
        this.table.getTableHeader().addMouseListener(headerListener);
        // on créé le menu contextuel
        this.popupMenu = new JPopupMenu();
        this.popupMenu.add(this.showCodeItem = new JMenuItem("Afficher le code"));
        this.popupMenu.add(this.sortItem = new JMenuItem("Trier la selection"));
        this.popupMenu.add(this.printSelectionItem = new JMenuItem("Imprimer la selection"));
        this.popupMenu.add(this.printFicheItem = new JMenuItem("Imprimer la fiche individuelle"));
        this.popupMenu.add(this.deleteItem = new JMenuItem("Supprimer la selection"));
        this.popupMenu.add(this.exportItem = new JMenuItem("Exporter la selection"));
        this.popupMenu.add(this.storeItem = new JMenuItem("Stocker la selection dans une MemoCode"));
        HistoryPopupListener mouseListener = new HistoryPopupListener(this);
        this.table.addMouseListener(mouseListener);
        // on construit l'interface en partant du bas...
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);
        // le bouton imprimer
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        buttonPanel.add(this.btnPrint = DataBlock.createButton("Imprimer", Color.YELLOW), constraints);
        // le bouton exporter
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        buttonPanel.add(this.btnExport = DataBlock.createButton("Exporter", Color.YELLOW), constraints);
        // le bouton quitter
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        buttonPanel.add(this.btnQuit = DataBlock.createButton("Quitter", Color.GRAY), constraints);
        // la table
        constraints.fill = GridBagConstraints.BOTH;
        // fill BOTH is never reset on the shared constraints, so the checkbox and button panel
        // below also fill their cells. The buttons above were added before it was set.
        constraints.insets = new Insets(30, 30, 5, 30);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1;
        constraints.weighty = 1;
        this.getContentPane().add(this.scrollPane, constraints);
        // le bouton de vue etendue
        constraints.insets = new Insets(5, 30, 5, 30);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        this.getContentPane().add(this.fullViewBox = new JCheckBox("Afficher la vue complète"), constraints);
        this.fullViewBox.setOpaque(false);
        // le panel des boutons
        constraints.insets = new Insets(5, 30, 30, 30);
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        this.getContentPane().add(buttonPanel, constraints);
        // on ajoute les ecouteurs
        this.btnQuit.addActionListener(this);
        this.btnPrint.addActionListener(this);
        this.btnExport.addActionListener(this);
        this.sortItem.addActionListener(this);
        this.printSelectionItem.addActionListener(this);
        this.deleteItem.addActionListener(this);
        this.exportItem.addActionListener(this);
        this.showCodeItem.addActionListener(this);
        this.printFicheItem.addActionListener(this);
        this.storeItem.addActionListener(this);
        this.fullViewBox.addActionListener(this);
        // on ajoute la tooltip
        this.table.setToolTipText("<HTML>Cliquez sur le titre d'une colone pour effectuer un tri," + "<P>ou selectionner des cellules et cliquez sur le bouton droit pour obtenir," + "<P>les fonctions avancées");
    }

    // on implémente le traitement des actions.
    @Override
    final public void actionPerformed(ActionEvent event) {
        // on quitte tout
        if (this.btnQuit.equals(event.getSource())) {
            this.setVisible(false);
            this.dispose();
            return;
        }
        // on trie la colonne pour la selection courante
        if (this.sortItem.equals(event.getSource())) {
            int[] selectionInterval = this.table.getSelectedRows();
            // Only the first and last selected rows set the range, and the end is exclusive, so a
            // scattered selection sorts every row between them, selected or not.
            sortColumn(this.table.convertColumnIndexToModel(this.table.getSelectedColumn()), selectionInterval[0], selectionInterval[selectionInterval.length - 1] + 1);
            this.table.revalidate();
            this.table.repaint();
            return;
        }
        // on affiche le code contenu dans la ligne selectionnée
        if (this.showCodeItem.equals(event.getSource())) {
            // getSelectedRow gives the lowest selected row. With nothing selected, no message is
            // shown.
            int row = this.table.getSelectedRow();
            if (row >= 0) {
                JOptionPane.showMessageDialog(this, "La valeur du code délivré est " + ((HistoryTableModel)this.table.getModel()).rows[row].value, "Valeur du code", JOptionPane.INFORMATION_MESSAGE);
            }
            return;
        }
        // on imprime la selection
        if (this.printSelectionItem.equals(event.getSource())) {
            // print reads selectedRows while the job runs, so it must be set before
            // printSelection. It keeps the last printed selection afterwards.
            this.selectedRows = this.table.getSelectedRows();
            printSelection();
            return;
        }
        // on exporte la selection en csv
        if (this.exportItem.equals(event.getSource())) {
            exportSelection(this.table.getSelectedRows());
            return;
        }
        // on imprime l'historique
        if (this.btnPrint.equals(event.getSource())) {
            // Printing everything fills selectedRows with 0 to rowCount - 1 in table order.
            this.selectedRows = new int[this.table.getRowCount()];
            for (int i = 0; i < this.selectedRows.length; i++) this.selectedRows[i] = i;
            printSelection();
            return;
        }
        // on exporte tout l'historique en csv
        if (this.btnExport.equals(event.getSource())) {
            int[] tempRows = new int[this.table.getRowCount()];
            for (int i = 0; i < tempRows.length; i++) tempRows[i] = i;
            exportSelection(tempRows);
            return;
        }
        // on supprime les lignes d'historique de la selection
        if (this.deleteItem.equals(event.getSource())) {
            // Deletion works by index on the current rows array, which stays unchanged until the
            // reload below, so each selected index stays valid. A failed delete is reported, and
            // the loop goes on with the next row.
            int[] tempRows = this.table.getSelectedRows();
            for (int i = 0; i < tempRows.length; i++) {
                try {
                    ((HistoryTableModel)this.table.getModel()).rows[tempRows[i]].delete();
                } catch (Exception except) {
                    JOptionPane.showMessageDialog(this, "Impossible de supprimer la ligne !", "Erreur", JOptionPane.ERROR_MESSAGE);
                }
            }
            // on lit à nouveau l'historique
            try {
                ((HistoryTableModel)this.table.getModel()).rows = HistoryEntry.loadByManager(this.user);
            } catch (DatabaseException except) {
                // If the reload fails, the table keeps the old rows, including any already
                // deleted.
                JOptionPane.showMessageDialog(this, "Impossible mettre à jour l'historique !", "Erreur", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The reloaded rows come back in load order, not in the last sort order.
            this.table.revalidate();
            this.table.repaint();
            return;
        }
        // on imprime la fiche pour le code selectionné
        if (this.printFicheItem.equals(event.getSource())) {
            // One PrintCodeDialog is opened for each selected row, each with its own message and
            // validity text.
            int[] rows = this.table.getSelectedRows();
            String message;
            String validity;
            for (int i = 0; i < rows.length; i++) {
                // on sort l'item associé
                ListItem item = ((HistoryTableModel)this.table.getModel()).rows[rows[i]];
                // Output names are joined with " + " only between enabled outputs; for example,
                // outputs 0 and 2 give "name0 + name2". With none enabled, the parentheses stay
                // empty.
                message = "Votre code pour le portier " + item.box.boxName + " (" + (item.s0Enabled ? item.box.s0Name : "") + (item.s0Enabled && (item.s1Enabled || item.s2Enabled) ? " + " : "") + (item.s1Enabled ? item.box.s1Name: "")  + (item.s1Enabled && item.s2Enabled ? " + " : "") + (item.s2Enabled? item.box.s2Name: "") + ") est le :";
                // validite du code
                validity = "";
                // on construit le bouzin
                if (item.codeType.number == 64) {
                    // on affiche les jours valables
                    String[] days = new String[] {"lundis", "mardis", "mercredis", "jeudis", "vendredis", "samedis", "dimanches"};
                    // on complete le message
                    validity = "Code valable tous les " + days[item.periodDayHour];
                    // on ajoute l'heure
                    validity += " de " + item.periodStartHour + "h00 et pendant " + item.periodDuration + "h entre le " + item.startTime.toString().substring(0, 10) + " et le " + item.endTime.minusMinutes(1).toString().substring(0, 10);
                    // sortie du case
                } else if (item.codeType.number == 63) {
                    validity = "Code valable ";
                    // on ajoute le code des jours valables
                    switch(item.dayScheduleIndex) {
                        // validDays 0 to 3 choose the day set. Any other value adds no day text.
                        case 0: validity += "du lundi au samedi "; break;
                        case 1: validity += "le week-end "; break;
                        case 2: validity += "du lundi au vendredi "; break;
                        case 3: validity += "tous les jours "; break;
                    }
                    // on ajoute le code de l'heure de début et la plage horaire
                    validity += " à partir de " + item.periodStartHour + "h00" + " et pendant " + item.periodDuration + "h.";
                    // on ajoute le code de fin
                    String[] trimesters = new String[] {"31 mars", "30 juin", "30 septembre", "31 décembre"};
                    // Both ends of the range use startDate's year, and trimester must be 0 to 3.
                    validity += " entre le 1er janvier " + item.startTime.year + " et le " + trimesters[item.periodEndIndex] + " " + item.startTime.year;
                    // sortie du cas
                } else if (item.codeType.isPermanent() || item.codeType.isOccasional()) {
                    // The end is shown one minute before the stored endDate.
                    validity = "Code valable du " + item.startTime + " au " + item.endTime.minusMinutes(1) + " (soit " + item.codeType.label + ")";
                } else if (item.codeType.isMultiActivity()) {
                    try {
                        // If the activity cannot be read, validity stays empty and the fiche is
                        // still printed without it.
                        validity = "Code valable pour l'activité " + new SqlActivity(item.activityId).activityName + " du " + item.startTime + " au " + item.endTime.minusMinutes(1);
                    } catch (Exception except) {
                        // on imprime sans la validite
                    }
                }
                // on imprime
                new PrintCodeDialog(this.user, item.owner, item.box, message, item.value, validity, this.parentFrame).setVisible(true);
            }
            return;
        }
        // on passe en vue complète
        if (this.fullViewBox.equals(event.getSource())) {
            // on rafraîchit la vue
            ((HistoryTableModel)(this.table.getModel())).setSimpleView(!this.fullViewBox.isSelected());
            // on redimensionne
            this.resizeColumns();
            return;
        }
        // dans une MemoCode
        if (this.storeItem.equals(event.getSource())) {
            // on récupere la liste des codes à stocker dans la MemoCode
            int[] selectedRows = this.table.getSelectedRows();
            // on verifie juste que les utilisateurs soient les memes
            if (selectedRows.length > 1) {
                for (int i = 0; i < selectedRows.length - 1; i++) {
                    for (int j = i + 1; j < selectedRows.length; j++) {
                        // Every pair of selected rows with different users asks for confirmation.
                        // A No on any prompt cancels the whole store, while a Yes carries on
                        // checking.
                        if (!((HistoryTableModel)this.table.getModel()).rows[selectedRows[i]].owner.equals(((HistoryTableModel)this.table.getModel()).rows[selectedRows[j]].owner) && JOptionPane.showConfirmDialog(null, "<HTML><FONT COLOR=#FF0000>ATTENTION !</FONT><BR>Il n'est pas très cohérent de stoquer dans une<BR>même MemoCode les codes d'utilisateurs différents !<BR>Voulez-vous néanmoins continuer ?", "Utilisateurs différents !", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                            return;
                        }
                    }
                }
            }
            // on se connecte a la MemoCode et on charge toutes les portes
            SerialKeyProgrammer program = null;
            // on affiche le splash screen
            SplashDialog splash = new SplashDialog("<HTML><CENTER><H1>Recherche de la clef...<BR>Veuillez patienter");
            // The splash stays up while DeviceRegistry.findDevices searches and is hidden on both
            // paths below.
            splash.setVisible(true);
            // on récupere des MemoCodes souhaitees
            Vector devices = DeviceRegistry.findDevices();
            // on abandonne si aucune MemoCode n'a été trouvée
            if (devices.size() == 0) {
                splash.setVisible(false);
                JOptionPane.showMessageDialog(null, "Aucune clef n'a été trouvée", "Erreur", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // on cache le splash et on ferme la connexion aux autres MemoCodes
            splash.setVisible(false);
            // Only the first device found is kept as the programmer, and every other one is
            // closed. The first must be a SerialKeyProgrammer and the others ZoneDataFile, or the
            // casts throw.
            Enumeration tempEnum = devices.elements();
            while (tempEnum.hasMoreElements()) {
                // on prend la premiere MemoCode
                if (program == null) {
                    // le programmateur pilote la communication
                    program = (SerialKeyProgrammer)tempEnum.nextElement();
                } else {
                    // on ferme les autres connexions
                    ((ZoneDataFile) tempEnum.nextElement()).disconnect();
                }
            }
            // on range chaque code dans le portier correspondant
            for (int i = 0; i < selectedRows.length; i++) {
                // on créé le nouveau code
                Portal newPortal = new Portal(((HistoryTableModel)this.table.getModel()).rows[selectedRows[i]].box.serialNumber);
                // on créé la clef correspondante
                HexKey newKey = new HexKey(((HistoryTableModel)this.table.getModel()).rows[selectedRows[i]].value);
                // on cherche un eventuel doublon
                tempEnum = program.getPortals().elements();
                // Existing portals are matched by equals against one built from the row's door id,
                // and the key is added to the first match.
                Portal portal = null;
                while (tempEnum.hasMoreElements()) {
                    // on sort le portal
                    portal = (Portal)tempEnum.nextElement();
                    // on ajoute la clef dans le portal si on le trouve
                    if (portal.equals(newPortal)) {
                        portal.addKeyCode(newKey);
                        break;
                    }
                }
                // on ajoute un nouveau portal au besoin
                if (!newPortal.equals(portal)) {
                    // This is reached only when no portal matched: portal is then null or the last
                    // one checked. The new portal is appended, so later rows for the same door
                    // find it and share it.
                    newPortal.addKeyCode(newKey);
                    program.rootPortals.add(newPortal);
                }
            }
            // on upload puis on deconnecte et on se barre (on sauvegarde tout en une fois)
            try {
                // All the codes are written in one upload. Disconnect runs whether or not upload
                // succeeds, and if upload throws the failure message says nothing was stored.
                try {
                    program.upload();
                } finally {
                    program.disconnect();
                }
            } catch (Exception except) {
                JOptionPane.showMessageDialog(null, "Sauvegarde impossible !" + "\nLes codes n'ont pas été stockés !", "Memocode USB", JOptionPane.ERROR_MESSAGE);
                return;
            }
            JOptionPane.showMessageDialog(null, "Les codes ont été stockés dans la MemoCode !", "Memocode USB", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
    }

    // on exporte la selection en csv
    final private void exportSelection(int[] rows) {
        // on créé le selecteur de fichiers
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new CsvFileFilter());
        // Only an approved choice leads to a write; cancelling or a chooser error returns without
        // touching any file.
        int returnVal = fileChooser.showOpenDialog(this);
        File file;
        // on quitte en annulant le choix de fichier
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Every exported row must be a HistoryEntry, because printRecord is called through that
        // cast. Any failure is logged and reported, with no success message.
        try {
            // on teste le nom
            if (fileChooser.getSelectedFile().getCanonicalPath().endsWith(".csv")) {
                file = fileChooser.getSelectedFile();
            } else {
                // A name without ".csv" gets it appended, so "histo" becomes "histo.csv". An
                // existing file of that name is overwritten.
                file = new File(fileChooser.getSelectedFile().getCanonicalPath() + ".csv");
            }
            // on ouvre une sortie
            PrintStream out = new PrintStream(new FileOutputStream(file, false));
            // on écrit l'entête
            out.println("Portier,Utilisateur,Gestionnaire,Code,Date de délivrance,Usage,Sortie S0,Sortie S1,Sortie S2,Durée du code,Date de début, Date de fin, Lundi au vendredi, Samedi et dimanche");
            // on écrit les lignes
            for (int i = 0; i < rows.length; i++) {
                ((HistoryEntry) ((HistoryTableModel)(this.table.getModel())).rows[rows[i]]).printRecord(out);
            }
            // on ferme la sortie
            out.close();
            if (out.checkError()) {
                throw new IOException("Erreur d'écriture du fichier");
            }
            // on prévient de la réussite
            JOptionPane.showMessageDialog(this, "Export effectué !", "Exportation de l'historique", JOptionPane.PLAIN_MESSAGE);
        } catch (Exception except) {
            AppLogger.instance.severe("Impossible d'exporter l'historique !");
            JOptionPane.showMessageDialog(this, "Export de l'historique impossible !", "Erreur lors de l'export", JOptionPane.ERROR_MESSAGE);
        }
    }

    // on imprime la selection
    private final void printSelection() {
        // suivi d'impression
        PrinterJob pj = PrinterJob.getPrinterJob();
        // vérifie qu'il y ait une  imprimante
        if (pj.getPrintService() == null) {
            JOptionPane.showMessageDialog(this, "Pas d'imprimante installée sur le système !", "Erreur lors de l'impression", JOptionPane.ERROR_MESSAGE, null);
            return;
        }
        // on lance le suivi d'impression de ce truc
        pj.setPrintable(this, pj.defaultPage());
        // The Pageable set here replaces the Printable set just above, so the page count and
        // formats come from getNumberOfPages and getPageFormat, not from the printer's default
        // page.
        pj.setPageable(this);
        if (pj.printDialog()) {
            try {
                pj.print();
            } catch (Exception except) {
                JOptionPane.showMessageDialog(this, "Impression impossible : " + except.getMessage(), "Erreur lors de l'impression", JOptionPane.ERROR_MESSAGE, null);
                return;
            }
        }
    }

    // on trie la colonne sélectionnée
    final void sortColumn(int col, int start, int stop) {
        // le trieur de lignes
        Comparator comparator = null;
        // Attention à la conversion model / view
        // POUR TOUTE OPERATION DANS LES COLONNES
        int[] colConversion = new int[] {0, 1, 2, 5, 11, 12, 13, 14};
        // la vraie colonne correspondant à la selectionnée
        int realCol;
        try {
            // The simple view shows eight columns, so its index is mapped to the full column
            // index; for example, simple column 4 sorts full column 11. An index outside the map
            // throws, and the sort is then skipped.
            realCol = (this.fullViewBox != null && this.fullViewBox.isSelected() ? col : colConversion[col]);
        } catch (Exception except) {
            // mauvaise colonne
            return;
        }
        // on inverse l'ordre de tri
        this.sortDirection[realCol] = !this.sortDirection[realCol];
        // on détermine le trieur
        switch(realCol)  {
            // The direction flag of the column is flipped before the comparator is chosen, so
            // repeated sorts of one column alternate order, and the call in buildUi has already
            // flipped column 0 once. Full columns 0 to 14 each have one comparator.
            case 0:
                comparator = new UserComparator(this);
                break;
            case 1:
                comparator = new DoorComparator(this);
                break;
            case 2:
                comparator = new CodeTypeComparator(this);
                break;
            case 3:
                comparator = new IssuerComparator(this);
                break;
            case 4:
                comparator = new StartDateComparator(this);
                break;
            case 5:
                comparator = new EndDateComparator(this);
                break;
            case 6:
                comparator = new IssueDateComparator(this);
                break;
            case 7:
                comparator = new UsageComparator(this);
                break;
            case 8:
                comparator = new S0Comparator(this);
                break;
            case 9:
                comparator = new S1Comparator(this);
                break;
            case 10:
                comparator = new S2Comparator(this);
                break;
            case 11:
                comparator = new PeriodicityComparator(this);
                break;
            case 12:
                comparator = new ValidDaysComparator(this);
                break;
            case 13:
                comparator = new TrimesterCountComparator(this);
                break;
            case 14:
                comparator = new ActivityComparator(this);
                break;
            default: {}
        }
        // on lance le tri sur la colonne selectionnee
        ((HistoryTableModel)this.table.getModel()).sortRows(start, stop, comparator);
        // on met à jour l'affichage
        this.table.revalidate();
    }

    // retourne le nombre total de 'pages'
    final public int getNumberOfPages() {
        // -1 is the Pageable value for an unknown page count and is returned until a print has set
        // selectedRows. Otherwise, for example, 100 rows at 41 rows per page give ceil(2.44) = 3
        // pages, and an empty selection gives 0.
        return (this.selectedRows == null ? -1 : (int)Math.ceil((double)this.selectedRows.length / (double)rowsPerPage()));
    }

    // calcule le nombre de lignes par pages en fonction de la hauteur de la zone imprimable
    final private int rowsPerPage() {
        // le format à 72dpi
        PageFormat pageFormat = getPageFormat(0);
        // la hauteur de la zone imprimable
        double height = pageFormat.getImageableHeight();
        // In landscape, the imageable height is the short side of the sheet. For example, a height
        // of 540 and a row height of 12 give ceil((540 - 48) / 12) = 41 rows.
        double rowHeight = HistoryDialog.lineHeight();
        // 4 lignes sont perdues (marge haute + marges libres + entetes tableau)
        return (int)Math.ceil((height - rowHeight * 4) / rowHeight);
    }

    /**
     * This is the ascent plus descent of 10-point Arial over all letters and digits; for example,
     * 11 points become 13.2. print and rowsPerPage both use it, so the page split matches the rows
     * actually drawn.
     */
    final private static double lineHeight() {
        LineMetrics lm = new Font("arial", Font.PLAIN, 10).getLineMetrics("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", new FontRenderContext(null, true, true));
        // on prend une marge de 20%
        return (lm.getAscent() + lm.getDescent()) * 1.2;
    }

    // on définit un format de page (A4 en paysage)
    final public PageFormat getPageFormat(int pageIndex) {
        // Paper sizes are given in portrait, in points. The LANDSCAPE orientation set below turns
        // them, so the long side becomes the printed width. Every page index gets the same format.
        Paper paper = new Paper();
        // les dimensions en points
        double width = 595.275590551181;
        double height = 841.8897637795276;
        paper.setSize(width, height);
        paper.setImageableArea(28.346456692913385, 28.346456692913385, 538.5826771653543, 733.235294117647);
        PageFormat page = new PageFormat();
        page.setOrientation(PageFormat.LANDSCAPE);
        page.setPaper(paper);
        return page;
    }

    // retourne la page
    final public Printable getPrintable(int pageIndex) {
        return this;
    }

    // imprime la page
    @Override
    final public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        // pas de liste
        if (this.selectedRows == null) return Printable.NO_SUCH_PAGE;
        // erreur de page
        if (rowsPerPage() * pageIndex >= this.selectedRows.length) return Printable.NO_SUCH_PAGE;
        // police de texte (couleur)
        g.setColor(Color.BLACK);
        // on choisit la police et sa taille
        g.setFont(new Font("arial", Font.PLAIN, 10));
        // yShift is the distance from a text baseline up to the top of its cell: half of ascent
        // minus descent plus the row height. It keeps the text near the middle of each cell, and
        // every rectangle is drawn from baseline minus yShift.
        double rowHeight = HistoryDialog.lineHeight();
        // on cherche le centrage
        int yShift = (int)((new Font("arial", Font.PLAIN, 10).getLineMetrics("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", new FontRenderContext(null, true, true)).getAscent()-new Font("arial", Font.PLAIN, 10).getLineMetrics("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", new FontRenderContext(null, true, true)).getDescent() + HistoryDialog.lineHeight()) / 2.0);
        // on imprime l'entête globale
        int leftMargin, topMargin;
        leftMargin = (int)pageFormat.getImageableX();
        topMargin = (int)pageFormat.getImageableY();
        // le titre
        String title = "Historique de distribution des codes au " + new DateTime();
        // la position centree du titre
        int stringWidth = g.getFontMetrics().stringWidth(title);
        int stringX = (int)(leftMargin + (pageFormat.getImageableWidth() - stringWidth) / 2.0);
        int stringY = (int)(topMargin + rowHeight);
        g.drawString(title, stringX, stringY);
        // les abscisses
        int l1, l2, l3, l4, l5, l6;
        // The column edges take 1/6, 1/6, 1/12, 1/6, 1/6 and 1/4 of the imageable width, 11/12 in
        // all. For example, a width of 720 gives columns of 120, 120, 60, 120, 120 and 180, ending
        // 660 points from the left margin.
        l1 = (int)(leftMargin + pageFormat.getImageableWidth() / 6.0);
        l2 = (int)(l1 + pageFormat.getImageableWidth() / 6.0);
        l3 = (int)(l2 + pageFormat.getImageableWidth() / 12.0);
        l4 = (int)(l3 + pageFormat.getImageableWidth() / 6.0);
        l5 = (int)(l4 + pageFormat.getImageableWidth() / 6.0);
        l6 = (int)(l5 + pageFormat.getImageableWidth() / 4.0);
        // on ecrit les entêtes
        g.setFont(new Font("arial", Font.BOLD, 10));
        // The title is on the first row, the headers on the second, and the entries start on the
        // third.
        g.drawString("Utilisateur", leftMargin + 2, (int)(topMargin + rowHeight * 2));
        g.drawString("Portier", l1 + 2, (int)(topMargin + rowHeight * 2));
        g.drawString("Code", l2 + 2, (int)(topMargin + rowHeight * 2));
        g.drawString("Début", l3 + 2, (int)(topMargin + rowHeight * 2));
        g.drawString("Fin", l4 + 2, (int)(topMargin + rowHeight * 2));
        g.drawString("Caractéristiques", l5 + 2, (int)(topMargin + rowHeight * 2));
        // les rectangles de titre
        g.drawRect(leftMargin, (int)(topMargin + rowHeight * 2- yShift), l1-leftMargin, (int)(rowHeight));
        g.drawRect(l1, (int)(topMargin + rowHeight * 2 - yShift), l2-l1, (int)(rowHeight));
        g.drawRect(l2, (int)(topMargin + rowHeight * 2 - yShift), l3-l2, (int)rowHeight);
        g.drawRect(l3, (int)(topMargin + rowHeight * 2 - yShift), l4-l3, (int)(rowHeight));
        g.drawRect(l4, (int)(topMargin + rowHeight * 2 - yShift), l5-l4, (int)(rowHeight));
        g.drawRect(l5, (int)(topMargin + rowHeight * 2 - yShift), l6-l5, (int)(rowHeight));
        // panel de texte standard
        g.setFont(new Font("arial", Font.PLAIN, 10));
        // l'indice de debut
        int stop = pageIndex * rowsPerPage();
        // les coordonnees de la prochaine ligne
        int currentX = leftMargin;
        // stop holds the index of the first selected row on this page; for example, page index 2
        // at 41 rows per page starts at entry 82.
        int currentY = (int)(topMargin + rowHeight * 3);
        // l'item courant
        ListItem currentItem;
        // pour toutes les lignes disponibles
        for (int i = stop; i < stop + rowsPerPage() && i < this.selectedRows.length; i++) {
            // on sort la ligne courante
            currentItem = ((HistoryTableModel) this.table.getModel()).rows[this.selectedRows[i]];
            // la case utilisateur (avec le 'cache' blanc
            g.setColor(Color.WHITE);
            // Each cell interior is filled white, inset by one pixel, so the text gets a clear
            // background and the border drawn afterwards stays visible.
            g.fillRect(currentX + 1, currentY - yShift + 1, l1 - currentX - 2, (int)rowHeight - 2);
            g.setColor(Color.BLACK);
            g.drawString(currentItem.owner.toString(), currentX + 2, currentY);
            // la Porte
            g.setColor(Color.WHITE);
            g.fillRect(l1 + 1, currentY - yShift + 1, l2-l1 - 2, (int)rowHeight - 2);
            g.setColor(Color.BLACK);
            g.drawString(currentItem.box.toString(), l1 + 2, currentY);
            // la case code
            g.setColor(Color.WHITE);
            g.fillRect(l2 + 1, currentY - yShift + 1, l3-l2 - 2, (int)rowHeight - 2);
            g.setColor(Color.BLACK);
            g.drawString(currentItem.value, l2 + 2, currentY);
            // date debut
            g.setColor(Color.WHITE);
            g.fillRect(l3 + 1, currentY - yShift + 1, l4-l3 - 2, (int)rowHeight - 2);
            g.setColor(Color.BLACK);
            // A time-restricted code shows its start date moved forward by startHour hours.
            String startDate = (currentItem.codeType.isPeriodic() ? (currentItem.startTime.plusHours(currentItem.periodStartHour)).toString() : currentItem.startTime.toString());
            g.drawString(startDate, l3 + 2, currentY);
            // date de fin
            g.setColor(Color.WHITE);
            g.fillRect(l4 + 1, currentY - yShift + 1, l5-l4 - 2, (int)rowHeight - 2);
            g.setColor(Color.BLACK);
            String endDate;
            try {
                // The end is moved by startHour + durationHours - 24 hours; for example, start 8
                // and duration 10 give -6 hours. Any exception here prints "Inconnue" instead.
                endDate = (currentItem.codeType.isPeriodic() ? (currentItem.endTime.plusHours(currentItem.periodStartHour + currentItem.periodDuration - 24)).toString() : currentItem.endTime.toString());
            } catch (Exception e) {
                endDate = "Inconnue";
            }
            g.drawString(endDate, l4 + 2, currentY);
            // les caractérisitques
            g.setColor(Color.WHITE);
            g.fillRect(l5 + 1, currentY - yShift + 1, l6-l5 - 2, (int)rowHeight - 2);
            String features = "";
            if (currentItem.codeType.isPermanent()) {
                features = "Permanent";
            } else if (currentItem.codeType.isOccasional()) {
                features = "Occasionnel";
            } else if (currentItem.codeType.isPeriodic()) {
                // on affiche le type
                if (currentItem.codeType.number == 63) {
                    // validDays 0 to 3 index these labels in the same order as the fiche text in
                    // actionPerformed. A value outside 0 to 3 throws.
                    features = new String[]{"Du lun. au sam.", "Sam. et dim.", "Du lun. au ven.", "Tous les jours"}[currentItem.dayScheduleIndex] + " à p. de " + currentItem.periodStartHour + "h pdt. " + currentItem.periodDuration + "h";
                } else {
                    // dayOfWeek must return 0 for Monday through 6 for Sunday to pick the right
                    // label.
                    features = "Le " + new String[]{"lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche"}[currentItem.startTime.dayOfWeek()] + " à p. de " + currentItem.periodStartHour + "h pdt. " + currentItem.periodDuration + "h";
                }
            }
            g.setColor(Color.BLACK);
            g.drawString(features, l5 + 2, currentY);
            // les rectangles
            g.drawRect(leftMargin, currentY - yShift, l1-leftMargin, (int)(rowHeight));
            g.drawRect(l1, currentY - yShift, l2-l1, (int)rowHeight);
            g.drawRect(l2, currentY - yShift, l3-l2, (int)rowHeight);
            g.drawRect(l3, currentY - yShift, l4-l3, (int)rowHeight);
            g.drawRect(l4, currentY - yShift, l5-l4, (int)rowHeight);
            g.drawRect(l5, currentY - yShift, l6-l5, (int)rowHeight);
            // on passe à la prochaine ligne
            currentY += rowHeight;
        }
        // on indique le numéro de la page
        String msg = "Page " + (pageIndex + 1) + '/' + getNumberOfPages();
        // The page number goes one row below the last entry of the page, so it sits higher on a
        // short last page.
        stringWidth = g.getFontMetrics().stringWidth(msg);
        g.drawString(msg, (int)(currentX + (pageFormat.getImageableWidth() - stringWidth) / 2), currentY);
        // tout s'est bien déroulé (page bonne)
        return Printable.PAGE_EXISTS;
    }
}
