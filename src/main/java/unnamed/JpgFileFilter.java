/*
 * Accepts every directory, so the chooser can open it, and files whose names end in lowercase
 * .jpg.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class JpgFileFilter extends FileFilter
{ @Override
  public final boolean accept(File f)
  { if (f.isDirectory()) return true
    ; else return (f.getName().endsWith(".jpg"));
  }
  
  @Override
  public final String getDescription()
  { return "*.jpg";
  }
}
