/*
 * Loads four tree icons once per class and picks one per node type when a tree row is painted. The
 * static block resolves each GIF through the context class loader and blocks on a MediaTracker
 * until they are loaded, so rows never paint before their images exist. The three public images
 * are also read by the drag handler to draw its drag cursors.
 */
package unnamed;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DeviceTreeCellRenderer extends DefaultTreeCellRenderer
{
  
  private static Image deviceIcon;
  public static Image zoneIcon;
  public static Image portierIcon;
  public static Image codeIcon;
  
  /**
   * Chargement centralisé des icones
   */
  static
  {
    // A resource that cannot be found gives a null URL, and its image field then stays null.
    URL deviceIconUrl = Thread.currentThread().getContextClassLoader().getResource("Icones/clef.gif");
    URL zoneIconUrl = Thread.currentThread().getContextClassLoader().getResource("Icones/zone.gif");
    URL portierIconUrl = Thread.currentThread().getContextClassLoader().getResource("Icones/portier.gif");
    URL codeIconUrl = Thread.currentThread().getContextClassLoader().getResource("Icones/code.gif");
 
    if(deviceIconUrl != null)
    {
      deviceIcon = Toolkit.getDefaultToolkit().getImage(deviceIconUrl);
    }
    if(zoneIconUrl != null)
    {
      zoneIcon = Toolkit.getDefaultToolkit().getImage(zoneIconUrl);
    }
    if(portierIconUrl != null)
    {
      portierIcon = Toolkit.getDefaultToolkit().getImage(portierIconUrl);
    }
    if(codeIconUrl != null)
    {
      codeIcon = Toolkit.getDefaultToolkit().getImage(codeIconUrl);
    }
 
    // Any exception while waiting is swallowed, so the class still loads when an icon is missing.
    try
    {
      MediaTracker tracker = new MediaTracker(new Component() {});
      tracker.addImage(deviceIcon, 0);
      tracker.addImage(codeIcon, 1);
      tracker.addImage(portierIcon, 2);
      tracker.addImage(zoneIcon, 3);
      tracker.waitForAll();
    }
    catch(Exception e){}
  }
  /**
   * getTreeCellRendererComponent
   *
   * @param tree JTree
   * @param value Object
   * @param selected boolean
   * @param expanded boolean
   * @param leaf boolean
   * @param row int
   * @param hasFocus boolean
   * @return Component
   */
  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                boolean selected, boolean expanded, boolean leaf,
                                                int row, boolean hasFocus)
  {
 
      // The default renderer first sets the text from the node's toString and the default colours;
      // only the icon is replaced below.
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      //On utilise les icones pour les afficher sur l'arbre
      if(value instanceof KeyDeviceNode)
      {
        setIcon(new ImageIcon(deviceIcon));
      }
      else if(value instanceof ZoneNode)
      {
        setIcon(new ImageIcon(zoneIcon));
      }
      else if(value instanceof PortierNode)
      {
        setIcon(new ImageIcon(portierIcon));
      }
      else if(value instanceof KeyTreeNode)
      {
        setIcon(new ImageIcon(codeIcon));
      }
      else
      {
        // A node of any other type keeps the default icon and shows this text instead of its
        // label.
        setText("Inconnu !");
      }
      return this;
  }
}
