/*
 * Shows a table of manager authorizations, one row per manager, gate box and code type, and lets
 * the user reassign, re-sort or delete them. buildUi loads the rows through loadEntries into an
 * AuthorizationTableModel, sizes the columns, and installs two listeners: one on the header that
 * sorts the whole table, and one on the table that pops up a menu to modify, sort or delete.
 * actionPerformed handles both the close button and those menu items. It reads the selected rows
 * and the single selected column, edits the row objects in place while updating the stored
 * authorization, and then repaints. sortRows is shared by header clicks and the sort item, and
 * every method here relies on buildUi having set the table.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * Cette classe gere l'interface permettant de supprimer ou de modifier les droits
 * de gestionnaires
 *
 */
public final class ManagerEditDialog
    extends UserDialogBase
{
    /**
     * closeButton and the three menu items all send their events to actionPerformed, which tells
     * them apart by comparing each with the event source.
     */
    private JButton         closeButton;
    /**
     * Package-visible so TablePopupListener can show it at the mouse position.
     */
    JPopupMenu              popupMenu;
    private JMenuItem       modifyItem;
    private JMenuItem       sortItem;
    private JMenuItem       deleteItem;
    /**
     * Package-visible because HeaderClickListener converts the clicked header column through it.
     */
    JTable                  table;

    public ManagerEditDialog(User user,JFrame parent)
    {
        super(user,"Modification d'un gestionnaire",parent);
        enableHelp("ModGestionnaireBox");
    }

    /**
     * not used: redefined simply to cancel out its parent
     */
    protected final void loadUsers() {}

    /**
     * Builds one row per (authorization, box, type code). Skips an authorization equal to the
     * current user, or one that owns himself (a root manager such as the administrator). Returns an empty
     * array when there is nothing to show.
     */
    private final AuthorizationRow[] loadEntries()
        throws ConfigException,GestionException
    {
        Access[]                        boxes;
        GestionnaireAuthorization[]     authorizations;

        // Only the boxes the current user manages are used, both to find authorizations and to
        // build rows.
        boxes=GateBox.getBoxesForManager(user);
        // The result is cast to GestionnaireAuthorization[]; if the returned array was created
        // with another element type the cast throws ClassCastException, which buildUi turns into
        // its error dialog.
        authorizations=(GestionnaireAuthorization[])GestionnaireAuthorization.findGestionnaires(boxes);

        Vector                          rows=new Vector();
        AuthorizationRow[]              rowsArray;

        // Walks every authorization against every box. With 2 kept authorizations, 3 boxes and 2
        // type codes found for each pair, the table gets 12 rows, ordered by authorization, then
        // box, then type code.
        for (int i=0 ; i<authorizations.length ; i++)
        {
            for (int j=0 ; j<boxes.length ; j++)
            {
                // The test uses only i, so it gives the same answer for every box of a given
                // authorization; equals is called with the User itself.
                if (!(authorizations[i].equals(user)) && authorizations[i].id!=authorizations[i].ownerId)
                {
                    CodeType[]          types;

                    types=authorizations[i].findTypeCodes(boxes[j]);
                    for (int k=0 ; k<types.length ; k++)
                    {
                        // Each row captures the sub-management flag for its own box and type code
                        // at load time; later edits change the row fields directly.
                        rows.add(new AuthorizationRow(authorizations[i],
                                                      boxes[j],
                                                      types[k],
                                                      authorizations[i].isSousGestionAuthorized(boxes[j],types[k])));
                    }
                }
            }
        }
        // Copies the Vector into an array of exactly its size, keeping insertion order; with no
        // rows the array has length 0.
        rowsArray=new AuthorizationRow[rows.size()];
        Enumeration enu=rows.elements();
        for (int i=0 ; enu.hasMoreElements() ; i++)
            rowsArray[i]=(AuthorizationRow)enu.nextElement();
        return rowsArray;
    }

    /**
     * Widens each column to fit its widest rendered cell. It measures through getCellRenderer, so
     * it must run after the default renderer is set.
     */
    private final void fitColumnWidths()
    {
        TableModel  model;
        int         maxWidth;
        Component   component;

        model=table.getModel();
        for (int i=0 ; i<table.getColumnCount() ; i++)
        {
            // Starting at -1 means a table with no rows never widens a column, because -1 is never
            // greater than a cell width.
            maxWidth=-1;
            for (int j=0 ; j<table.getRowCount() ; j++)
            {
                component=table.getCellRenderer(j,i).getTableCellRendererComponent(table,
                                                                                   model.getValueAt(j,i),
                                                                                   false,
                                                                                   false,
                                                                                   j,
                                                                                   i);
                maxWidth=Math.max(maxWidth,component.getPreferredSize().width);
            }
            // Columns only grow, never shrink. For a column 75 pixels wide whose widest cell wants
            // 120, the preferred width becomes 123.
            if (maxWidth>table.getCellRect(0,i,false).width)
                table.getColumnModel().getColumn(i).setPreferredWidth(maxWidth+3);
        }
    }

    protected final void buildUi()
    {
        GridBagConstraints constraints=new GridBagConstraints();
        JScrollPane  pane;
        HeaderClickListener tablelistener;
        TablePopupListener popuplistener;

        AuthorizationRow[] aux;
        try
        {
            // Loading happens here, so a failure in loadEntries, the model or the width fitting
            // closes the dialog before any listener or layout is installed.
            aux=loadEntries();
            table=new JTable(new AuthorizationTableModel(aux));

            // The height is fixed at 45 pixels; fitColumnWidths measures widths only, so rows do
            // not adapt to taller cells.
            table.setRowHeight(45);
            table.setDefaultRenderer(Object.class,new ItemCellRenderer());
            fitColumnWidths();
        }
        catch (Exception e)
        {
            // Logs the failure, tells the user, then hides and disposes the dialog and returns,
            // leaving the content pane empty.
            AppLogger.instance.severe("Impossible de récupérer la liste des gestionnaires !");
            JOptionPane.showMessageDialog(this,"Impossible de récupérer les gestionnaires","Modification des gestionnaires",JOptionPane.ERROR_MESSAGE);
            setVisible(false);
            dispose();
            return;
        }
        // Column selection is on and the column model allows a single selection. A selection is
        // therefore a set of rows within one column, which lets each popup action read one column
        // and apply the change to every selected row.
        table.setColumnSelectionAllowed(true);
        table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Auto-resize off keeps the preferred widths set by fitColumnWidths; the scroll pane then
        // scrolls horizontally when they exceed its width.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        pane=new JScrollPane(table);
        pane.setPreferredSize(new Dimension(400,300));

        // Header clicks sort the whole table on the clicked column.
        tablelistener=new HeaderClickListener(this);
        table.getTableHeader().addMouseListener(tablelistener);

        popupMenu=new JPopupMenu();
        popupMenu.add(modifyItem=new JMenuItem("Modifier"));
        popupMenu.add(sortItem=new JMenuItem("Trier"));
        popupMenu.add(deleteItem=new JMenuItem("Supprimer"));

        // On a popup trigger the table listener shows popupMenu, whose actions work on the current
        // cell selection.
        popuplistener=new TablePopupListener(this);
        table.addMouseListener(popuplistener);

        // The scroll pane takes row 0 and, with weights of 1 and BOTH fill, absorbs all extra
        // space when the dialog is resized.
        constraints.fill=GridBagConstraints.BOTH;
        constraints.gridx=0;
        constraints.gridy=0;
        constraints.gridwidth=1;
        constraints.gridheight=1;
        constraints.weightx=1.0;
        constraints.weighty=1.0;
        constraints.insets=new Insets(30,30,5,30);
        getContentPane().add(pane,constraints);

        // The close button sits in row 1 at its own size, with no fill and no weight.
        constraints.fill=GridBagConstraints.NONE;
        constraints.gridx=0;
        constraints.gridy=1;
        constraints.gridwidth=1;
        constraints.gridheight=1;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
        constraints.insets=new Insets(5,30,30,30);
        getContentPane().add(closeButton=DataBlock.createButton("Quitter",Color.gray),constraints);
        closeButton.addActionListener(this);

        // All three menu items share this dialog as listener, so actionPerformed must match each
        // source.
        modifyItem.addActionListener(this);
        sortItem.addActionListener(this);
        deleteItem.addActionListener(this);

        table.setToolTipText("<HTML>Cliquez sur le titre d'une colone pour effectuer un tri,<P>ou selectionner des cellules et cliquez sur le bouton droit pour modifier les valeurs,<P>effectuer un sous-tri ou effacer des droits");
    }

    /**
     * this method handles the close button and the popup menu choices
     */
    public final void actionPerformed(ActionEvent e)
    {
        // Sources are checked in the order close, modify, sort, delete; an event from any other
        // source does nothing.
        if (closeButton.equals(e.getSource()))
        {
            setVisible(false);
            dispose();
        }
        else
        if (modifyItem.equals(e.getSource()))
        {
            int [] columnRows;
            int  column;

            // Row indices index the model's rows array directly, since no row sorter is installed.
            // The column is converted to a model index, so a moved column still selects the right
            // field: 0 manager, 1 box, 2 type code, 3 sub-management.
            columnRows=table.getSelectedRows();
            column=table.convertColumnIndexToModel(table.getSelectedColumn());
            // Each case follows one pattern for every selected row. It remembers the old field
            // value, removes the stored authorization, sets the new value on the row and stores it
            // again. If storing fails, the old value is put back on the row and stored again; a
            // column outside 0 to 3 does nothing.
            switch(column)
            {
            case 0:
                    JComboBox       listUtilisateurs;

                    try
                    {
                        // The chosen user replaces the manager on every selected row; cancelling
                        // leaves all rows untouched, and a failure to list users shows its own
                        // error.
                        listUtilisateurs=new JComboBox(User.listUsers(user));
                        listUtilisateurs.setRenderer(ItemCellRenderer.instance);
                        if (JOptionPane.showConfirmDialog(this,
                                                          listUtilisateurs,
                                                          "Choix d'utilisateur",
                                                          JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
                        {
                            for (int i=0 ; i<columnRows.length ; i++)
                            {
                                AuthorizationRow    auxRow;
                                GestionnaireAuthorization auxUser;

                                auxRow=((AuthorizationTableModel)table.getModel()).rows[columnRows[i]];
                                auxUser=auxRow.gestionnaire;
                                // The old manager loses this box and type code before the new
                                // manager gets them, so a failed add leaves neither until the
                                // restore below.
                                auxRow.gestionnaire.removeAuthorization(auxRow.portier,auxRow.typeCode);
                                auxRow.gestionnaire=new GestionnaireAuthorization((User) listUtilisateurs.getSelectedItem());
                                try
                                {
                                    auxRow.gestionnaire.setAuthorization(auxRow.portier,auxRow.typeCode,auxRow.authorized);
                                }
                                catch (Exception ex)
                                {
                                    AppLogger.instance.severe("Impossible de mettre à jour l'utilisateur !");
                                    // Puts the previous manager back on the row and re-adds its
                                    // authorization, then warns about a possible duplicate; the
                                    // loop goes on with the next row.
                                    auxRow.gestionnaire=auxUser;
                                    auxRow.gestionnaire.setAuthorization(auxRow.portier,auxRow.typeCode,auxRow.authorized);
                                    JOptionPane.showMessageDialog(this,
                                                                  "<HTML>Impossible de mettre à jour l'utilisateur<P>Vérifiez qu'il n'y a pas de duplication !",
                                                                  "Choix d'utilisateur",
                                                                  JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        AppLogger.instance.severe("Impossible d'obtenir la liste des utilisateurs !");
                        JOptionPane.showMessageDialog(this,
                                                      "<HTML>Impossible d'obtenir la liste des utilisateurs",
                                                      "Choix d'utilisateur",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                    break;
            case 1:
                    JComboBox       listPortiers;

                    try
                    {
                        // The choices are the current user's boxes, the same set loadEntries used,
                        // so a row can only move to a box this user manages.
                        listPortiers=new JComboBox(GateBox.getBoxesForManager(user));
                        listPortiers.setRenderer(ItemCellRenderer.instance);
                        if (JOptionPane.showConfirmDialog(this,
                                                          listPortiers,
                                                          "Choix de portier",
                                                          JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
                        {
                            for (int i=0 ; i<columnRows.length ; i++)
                            {
                                AuthorizationRow    auxRow;
                                Access              auxPortier;

                                auxRow=((AuthorizationTableModel)table.getModel()).rows[columnRows[i]];
                                auxPortier=auxRow.portier;
                                auxRow.gestionnaire.removeAuthorization(auxRow.portier,auxRow.typeCode);
                                // The selected item is cast to GateBox, so the listed boxes must
                                // be GateBox objects here.
                                auxRow.portier=(GateBox) listPortiers.getSelectedItem();
                                try
                                {
                                    auxRow.gestionnaire.setAuthorization(auxRow.portier,auxRow.typeCode,auxRow.authorized);
                                }
                                catch (Exception ex)
                                {
                                    AppLogger.instance.severe("Impossible de mettre à jour le portier !");
                                    auxRow.portier=auxPortier;
                                    auxRow.gestionnaire.setAuthorization(auxRow.portier,auxRow.typeCode,auxRow.authorized);
                                    JOptionPane.showMessageDialog(this,
                                                                  "<HTML>Impossible de mettre a jour le portier<P>Vérifiez qu'il n'y a pas de duplication !",
                                                                  "Choix de portier",
                                                                  JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        AppLogger.instance.severe("Impossible d'obtenir la liste des portiers !");
                        JOptionPane.showMessageDialog(this,
                                                      "<HTML>Impossible d'obtenir la liste des portiers",
                                                      "Choix de portier",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                    break;
            case 2:
                    CodeType[]      tabTypeCodes;
                    JComboBox       listCodes;

                    try
                    {
                        // Collects the box of each selected row so that the offered type codes fit
                        // all of them; repeated boxes are passed as they are.
                        Access[] portieres=new Access[columnRows.length];
                        for (int i=0 ; i<columnRows.length ; i++)
                            portieres[i]=((AuthorizationTableModel)table.getModel()).rows[columnRows[i]].portier;
                        // Type codes the current user manages on all of them.
                        tabTypeCodes=new GestionnaireAuthorization(user).findCommonTypeCodes(portieres);
                        listCodes=new JComboBox(tabTypeCodes);
                        if (JOptionPane.showConfirmDialog(this,
                                                          listCodes,
                                                          "Type de codes",
                                                          JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
                        {
                            for (int i=0 ; i<columnRows.length ; i++)
                            {
                                AuthorizationRow    auxRow;
                                CodeType            auxType;

                                auxRow=((AuthorizationTableModel)table.getModel()).rows[columnRows[i]];
                                auxType=auxRow.typeCode;
                                auxRow.gestionnaire.removeAuthorization(auxRow.portier,auxRow.typeCode);
                                // Only the type code changes; the manager, box and sub-management
                                // flag stay as they are on the row.
                                auxRow.typeCode=(CodeType) listCodes.getSelectedItem();
                                try
                                {
                                    auxRow.gestionnaire.setAuthorization(auxRow.portier,auxRow.typeCode,auxRow.authorized);
                                }
                                catch (Exception ex)
                                {
                                    AppLogger.instance.severe("Impossible de mettre à jour le type de codes !");
                                    auxRow.typeCode=auxType;
                                    auxRow.gestionnaire.setAuthorization(auxRow.portier,auxRow.typeCode,auxRow.authorized);
                                    JOptionPane.showMessageDialog(this,
                                                                  "<HTML>Impossible de mettre a jour le type de codes<P>Vérifiez qu'il n'y a pas de duplication !",
                                                                  "Type de codes",
                                                                  JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        AppLogger.instance.severe("Impossible d'obtenir la liste des codes !");
                        JOptionPane.showMessageDialog(this,
                                                      "<HTML>Impossible d'obtenir la liste des codes",
                                                      "Type de codes",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                    break;
            case 3:
                    JCheckBox checks;

                    try
                    {
                        // The box starts checked, so pressing OK without touching it enables
                        // sub-management on every selected row.
                        checks=new JCheckBox("Sous-gestion autoris\u00e9e",true);
                        if (JOptionPane.showConfirmDialog(this,
                                                          checks,
                                                          "Sous-Gestion",
                                                          JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
                        {
                            for (int i=0 ; i<columnRows.length ; i++)
                            {
                                AuthorizationRow    auxRow;
                                boolean             auxBool;

                                auxRow=((AuthorizationTableModel)table.getModel()).rows[columnRows[i]];
                                auxBool=auxRow.authorized;
                                auxRow.gestionnaire.removeAuthorization(auxRow.portier,auxRow.typeCode);
                                // Here the new value comes from the checkbox rather than a combo;
                                // cancelling leaves the rows as they were.
                                auxRow.authorized=checks.isSelected();
                                try
                                {
                                    auxRow.gestionnaire.setAuthorization(auxRow.portier,auxRow.typeCode,auxRow.authorized);
                                }
                                catch (Exception ex)
                                {
                                    AppLogger.instance.severe("Impossible de mettre à jour le type de codes !");
                                    auxRow.authorized=auxBool;
                                    auxRow.gestionnaire.setAuthorization(auxRow.portier,auxRow.typeCode,auxRow.authorized);
                                    JOptionPane.showMessageDialog(this,
                                                                  "<HTML>Impossible de mettre a jour le type de codes<P>Vérifiez qu'il n'y a pas de duplication !",
                                                                  "Type de codes",
                                                                  JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        AppLogger.instance.severe("Impossible de mettre à jour la sous-gestion !");
                        JOptionPane.showMessageDialog(this,
                                                      "Impossible de mettre a jour la sous-gestion",
                                                      "Sous-gestion",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                    break;
            }
            // Row objects were changed in place inside the model's array, so revalidate and
            // repaint are enough for the table to show the new values.
            table.revalidate();
            table.repaint();
        }
        else
        if (sortItem.equals(e.getSource()))
        {
            int         column;
            int []      columnRows;

            columnRows=table.getSelectedRows();
            column=table.convertColumnIndexToModel(table.getSelectedColumn());

            // Sorts only from the first to the last selected row, inclusive: selecting rows 2 to 5
            // gives sortRows(column, 2, 6). At least one row must be selected, since columnRows[0]
            // is read.
            sortRows(column,columnRows[0],columnRows[columnRows.length-1]+1);
            table.revalidate();
            table.repaint();
        }
        else
        if (deleteItem.equals(e.getSource()))
        {
            int                 result;

            try
            {
                result=JOptionPane.showConfirmDialog(this,"Voulez-vous réellement supprimer ce(s) gestionnaire(s) ?","Suppression d'un gestionnaire",JOptionPane.OK_CANCEL_OPTION);
                if (result==JOptionPane.OK_OPTION)
                {
                    int []                  rowsToDelete;
                    AuthorizationRow []     rowsAux,rows;

                    // getSelectedRows returns indices in ascending order, which the merge below
                    // relies on.
                    rowsToDelete=table.getSelectedRows();
                    rows=((AuthorizationTableModel)table.getModel()).rows;
                    // The new array is smaller by the number of selected rows.
                    rowsAux=new AuthorizationRow[rows.length-rowsToDelete.length];

                    int i=0,j=0;
                    while (i<rows.length)
                    {
                        // i-j counts the rows deleted so far, so rowsToDelete[i-j] is the next
                        // index to drop. With 5 rows and selection {1,3}, rows 0, 2 and 4 are
                        // copied and rows 1 and 3 are removed, giving 3 rows.
                        if ((i-j>=rowsToDelete.length) || (i!=rowsToDelete[i-j]))
                            rowsAux[j++]=rows[i++];
                        else
                        {
                            // A dropped row's stored authorization is removed here. If this
                            // throws, the loop stops, the model keeps its old rows and the error
                            // dialog appears.
                            rows[i].gestionnaire.removeAuthorization(rows[i].portier,rows[i].typeCode);
                            i++;
                        }
                    }
                    ((AuthorizationTableModel)table.getModel()).rows=rowsAux;
                    // The model now refers to the shorter array, so the table picks up the new row
                    // count.
                    table.revalidate();
                    table.repaint();
                }
            }
            catch (Exception ex)
            {
                AppLogger.instance.severe("Impossible de supprimer les gestionnaires !");
                JOptionPane.showMessageDialog(this,"Impossible de Supprimer les gestionnaires","Suppression des droits",JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Sorts the model's rows in place from rowBegin inclusive to rowEnd exclusive, by the field of
     * the given model column. Header clicks pass the full range and the sort menu item passes the
     * selected block.
     */
    final void sortRows(int column,int rowBegin,int rowEnd)
    {
        Comparator comp;

        comp=null;
        // Columns 0 to 3 map to manager, gate box, code type and sub-management; any other column
        // leaves comp null.
        switch(column)
        {
        case 0:
        		comp=new ByUserComparator();
            break;
        case 1:
        		comp=new ByDoorkeeperComparator();
            break;
        case 2:
        		comp=new ByCodeTypeComparator();
            break;
        case 3:
        		comp=new BySubManagementComparator();
        }
        // Arrays.sort on objects is stable, so rows that compare equal keep their earlier order.
        // Sorting a block already sorted on another column therefore works as a sub-sort.
        Arrays.sort(((AuthorizationTableModel)table.getModel()).rows,rowBegin,rowEnd,comp);
        // The sort menu path repaints after this call.
        table.revalidate();
    }
}
