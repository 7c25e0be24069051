/*
 * Holds a placed rectangle with a colour, a label and visible and enabled flags, tied to a Slot
 * and its owning SqlActivity, and can test overlap and compare widths with another one.
 */
package unnamed;

import java.awt.Color;

final class PlacedSlot implements Comparable
{
   double x;
   double y;
   double width;
   double height;
   Color  color;
   String label;
   boolean visible = true;
   boolean enabled = true;
   Slot slot = null;
   SqlActivity owner = null;
   /**
    * True when either rectangle's top-left corner lies inside the other. The 0.1 margin keeps
    * edges that only touch from counting: x=0 width 10 against x=10 fails, since 10 > 9.9.
    */
   public final boolean overlaps(PlacedSlot rs)
   {
      if ((x >= rs.x
               && x <= rs.x+rs.width-0.1
               && y >= rs.y
               && y <= rs.y+rs.height-0.1)
            ||
               (rs.x >= x
                     && rs.x <= x+width-0.1
                     && rs.y >= y
                     && rs.y <= y+height-0.1))
      {
         return true;
      }
      return false;
   }
   @Override
   public final int compareTo(Object o)
   {
      try
      {
         // Orders by width. A non-PlacedSlot argument gives 0.
         return Double.compare(width, ((PlacedSlot)o).width);
      }
      catch (Exception e)
      {
         return 0;
      }
   }
}
