package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

/**
 * Background loop that keeps the tree's top level in step with DeviceRegistry, one pass every 200
 * ms, until owner.polling turns false.
 */
final class DeviceRefreshWorker extends BackgroundTask
{
  
  private MemoCodeTree owner;
  
  DeviceRefreshWorker(MemoCodeTree t)
  {
    owner = t;
  }
  
  @Override
  public final Object doInBackground()
  {
    owner.polling = true;
    Vector devs = ((DeviceRootNode) owner.getModel().getRoot()).children;
    while (owner.polling)
    {
      //Ajout des périphériques nouvellement détectés
      for (Enumeration e = DeviceRegistry.getDevices().elements(); e.hasMoreElements();)
      {
        final ZoneDataFile dev = (ZoneDataFile) e.nextElement();
        try
        {
          // A name that differs from the expected version flags the device for update. A failed
          // read is ignored, so the device is still listed.
          if (!dev.readKeyName().trim().toLowerCase().equals(MemoCodeTree.version.trim().toLowerCase()))
            dev.updateAvailable = true;
        }
        catch (Exception ex)
        {
          
        }
        if (!devs.contains(dev))
        {
          // Not waited for: the event thread may be closing the explorer, waiting for this loop
          // to end. A key found then is released, as the closing released the others.
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              if (!owner.polling)
              {
                dev.disconnect();
                return;
              }
              ((DefaultTreeModel)owner.getModel()).insertNodeInto(new KeyDeviceNode(dev), (DeviceRootNode)owner.getModel().getRoot(), 0);
              ((DefaultTreeModel)owner.getModel()).reload();
            }
          });
        }
      }
      //Retrait des périphériques déconnectés
      // A copy is walked: the event thread also replaces nodes (Nettoyer).
      for (Enumeration e = new Vector(((DeviceRootNode) owner.getModel().getRoot()).children).elements(); e.hasMoreElements();)
      {
        final KeyDeviceNode tn = (KeyDeviceNode) e.nextElement();
        SerialKeyProgrammer dev = tn.data;
        // The node leaves the tree before disconnect() is called on its device.
        if (!dev.checkConnection())
        {
          onEventThread(new Runnable()
          {
            public void run()
            {
              ((DefaultTreeModel)owner.getModel()).removeNodeFromParent(tn);
              ((DefaultTreeModel)owner.getModel()).reload();
            }
          });
          dev.disconnect();
        }
      }
      try
      {
        Thread.sleep(200);
      }
      catch (InterruptedException ie)
      {
        
      }
    }
    // This non-null result is what waitForData waits for.
    return "DONE";
  }
  
  /**
   * Runs a change of the tree's model on the event thread, which paints the tree, and waits for it.
   */
  private static void onEventThread(Runnable change)
  {
    try
    {
      SwingUtilities.invokeAndWait(change);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  @Override
  public final void cancel()
  {
    owner.polling = false;
    super.cancel();
  }
  
  public final void finalize()
  {
    owner.polling = false;
  }
  
}
