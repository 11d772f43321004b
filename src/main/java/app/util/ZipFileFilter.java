/*
 * Accepts files named *.zip in any letter case. Locale.ROOT keeps the lowercasing independent of
 * the device locale.
 */
package app.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * FileFilter accepting zip files.
 */
public final class ZipFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.getName().toLowerCase(Locale.ROOT).endsWith(".zip");
	}

}
