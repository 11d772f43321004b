package app.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * FilenameFilter that accepts only XML files.
 */
public final class XmlFileFilter implements FilenameFilter {

	/**
	 * The match is case-sensitive, so names ending in ".XML" are rejected.
	 */
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".xml");
	}

}
