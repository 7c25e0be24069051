/*
 * File-chooser filter that lists directories, so the user can browse into them, and only those
 * files whose name ends in ".csv".
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class ImportFileFilter extends FileFilter {

    // Constructors
    ImportFileFilter() {
        super();
    }


    // Methods
    public final boolean accept(File file) {
        if( !file.isDirectory() ){
            String filename = file.getName();
            // The match is case-sensitive, so a file named "users.CSV" is not offered.
            return filename.endsWith(".csv");
        }
        return true;
   }

    public final String getDescription() {
        return "*.csv (coma separated values)";
    }
}
