/*
 * Reads a key file into a byte array sized to the file length but capped at 1024*1024 bytes, e.g.
 * 1,048,576 for a 3 MiB file.
 */
package fr.garbelia.jira.apm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {

	/**
	 * Load key file into buffer (at most 1 MiB)
	 */
	public static byte[] loadLicenseKey(File keyFile) throws IOException {
	    int size = Math.min((int)keyFile.length(),1024*1024);
	    byte[] b = new byte[size];
	    InputStream in = new FileInputStream(keyFile);
	    try {
	        in.read(b);
	    } finally {
	        in.close();
	    }
	    return b;
	}
}
