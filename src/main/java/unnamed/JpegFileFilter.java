/*
 * File-chooser filter that shows directories and files whose names end in lowercase ".jpg", so
 * ".JPG" or ".jpeg" files are hidden.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class JpegFileFilter
		extends FileFilter {
	@Override
	public final boolean accept(File file) {
		return file.isDirectory() ? true : file.getName().endsWith(".jpg");
	}

	@Override
	public final String getDescription() {
		return "*.jpg";
	}
}
