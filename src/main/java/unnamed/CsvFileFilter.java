package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class CsvFileFilter extends FileFilter {
    @Override
    public final boolean accept(final File f) {
        // Directories are always accepted so the chooser can navigate into them. The ".csv" match
        // is case-sensitive.
        if (!f.isDirectory()) {
            return f.getName().endsWith(".csv");
        } else {
            return true;
        }
    }

    @Override
    public final String getDescription() {
        return "*.csv (compatible excel)";
    }
}
