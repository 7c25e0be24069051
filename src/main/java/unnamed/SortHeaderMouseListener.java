package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

final class SortHeaderMouseListener extends MouseAdapter {

  private AccessRightEditor editor;

  SortHeaderMouseListener(AccessRightEditor editor) {
    this.editor = editor;
  }

  /* (non-Javadoc)
   * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
   */
  @Override
  public final void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger() == false) {
      // Converts the clicked view column to its model index, so the flag matches the data column
      // even after columns are reordered. Each click flips that flag, which reverses the sort.
      int column =
        this.editor.table.convertColumnIndexToModel(((JTableHeader)e
            .getComponent()).columnAtPoint(e.getPoint()));
      // The simple view shows a subset of the full-view columns, which the flags and comparators
      // are indexed by.
      if (((RightsTableModel)this.editor.table.getModel()).simpleView)
        column = new int[] {0,1,2,10,11,12,13,14,15,16}[column];
      this.editor.sortDirection[column] = !this.editor.sortDirection[column];
      this.editor.sortRows(column,0,this.editor.table.getRowCount());
    }
  }

}
