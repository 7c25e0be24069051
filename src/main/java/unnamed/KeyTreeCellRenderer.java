/*
 * Tree renderer that gives each key node a readable label before the inherited rendering draws it.
 * The label is worked out only while it is still null. It is therefore computed on the first draw
 * of that node and reused on later draws.
 */
package unnamed;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;

final class KeyTreeCellRenderer extends DeviceTreeCellRenderer {

  /* (non-Javadoc)
   * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean,
   *      boolean, boolean, int, boolean)
   */
  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    KeyDeviceNode node = null;

    if ((value instanceof KeyDeviceNode) && (((node = (KeyDeviceNode)value).data.label)) == null) {
      SerialKeyProgrammer key = node.data;
      // Gathers every code the key holds: loose codes first, then portal codes, then zone codes.
      // The owner is the user of the first code that CodeHistoryDao matches.
      Vector v = new Vector();

      for (Enumeration iterator = key.looseKeys.elements(); iterator.hasMoreElements(); ) {
        v.add(((HexKey)iterator.nextElement()).code);
      }

      for (Enumeration iterator = key.rootPortals.elements(); iterator.hasMoreElements(); ) {
        String[] r = ((Portal)iterator.nextElement()).getKeys();

        for (int i = 0; i < r.length; i++) {
          v.add(r[i]);
        }
      }

      for (Enumeration iterator = key.rootZones.elements(); iterator.hasMoreElements(); ) {
        String[] r = ((Zone)iterator.nextElement()).collectKeys();

        for (int i = 0; i < r.length; i++) {
          v.add(r[i]);
        }
      }

      String[] keys = (String[])v.toArray(new String[0]);

      if (keys != null) {
        User owner = null;

        // The loop stops at the first match, so later codes are never looked up. With no codes or
        // no match, a key numbered 3 gets "Clef n° 3 (Propriétaire inconnu)".
        for (int i = 0; (owner == null) && (i < keys.length); i++) {
          owner = CodeHistoryDao.findUserByValue(keys[i],null);
        }

        if (owner != null) {
          key.label = "Clef de " + owner.toString();
        } else {
          key.label = "Clef n\u00b0 " + key.keyNumber + " (Propri\u00e9taire inconnu)";
        }
      }
    }

    return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
  }

}
