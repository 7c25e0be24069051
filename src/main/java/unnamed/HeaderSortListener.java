/*
 * Sorts the journal table by a clicked header column: a mouse release on the header that is not a
 * popup trigger becomes a model column index, which the owning frame's sortColumn applies to every
 * current row.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

final class HeaderSortListener extends MouseAdapter {

    // Attributes
    private JournalFrame owner;


    // Constructors
    HeaderSortListener(JournalFrame _owner) {
        super();
        owner = _owner;
    }


    // Methods
    public final void mouseReleased(MouseEvent ev) {
        if( !ev.isPopupTrigger() ) {
            final JTableHeader header = (JTableHeader) ev.getComponent();
            // The view index is converted because the view's column order can differ from the
            // model's; a click beyond the last column gives -1, which is passed on unchanged.
            int column = owner.journalTable.convertColumnIndexToModel(header.columnAtPoint(ev.getPoint()));
            owner.sortColumn(column, 0, owner.journalTable.getRowCount());
        }
    }
}
