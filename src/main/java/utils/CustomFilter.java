package utils;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

public class CustomFilter extends FileFilter {
	
		public final static String COPYRIGHT=  
			"Northwind Confidential" + "\n" + 
			"OCO Source Materials" + "\n" + 
			"xxxx-xxx" + "\n" + 
			"(C) Copyright Northwind Ltd. 2011.  All rights reserved." + "\n" + 
			"The source code for this program is not published or otherwise" + "\n" + 
			"divested of its trade secrets, irrespective of what has been" + "\n" + 
			"deposited with the U.S. Copyright Office." + "\n" + "\n";
		
		//Accept all directories and all files with one of the added extensions.
		public boolean accept(File f) {
			// Directories are always accepted so the chooser can still navigate into them.
			if (f.isDirectory()) {
				return true;
			}

			// A file with no extension gives null and is never accepted.
			String extension = Utils.getExtension(f);
			// extensions is null until addExtension is called, or after destroyExtensions, and
			// then no file is accepted.
			if (extensions == null) {
				return false;
			}
			for (Iterator<String> iterator = extensions.iterator(); iterator.hasNext();) {
				Object ext = iterator.next();
				if (extension != null ) {
					if (ext instanceof String) {
						// The comparison is exact and case-sensitive, so "PDF" does not match an
						// added "pdf".
						if ( extension.equals(ext) ) {
							return true;
						}
					}
				}
			}
			return false;
		}

		/**
		 * A description of files that this filter accepts.
		 */
		private String desc;
		private HashSet<String> extensions;
		
		//The description of this filter
		public String getDescription() {
			return this.desc;
		}
		
		public void setDescription(String desc) {
			this.desc = desc;
		}
		
		public void addExtension(String ext) {
			if (extensions == null) {
				this.extensions = new HashSet<String>();
			}
			extensions.add(ext);
		}
		
		public void destroyExtensions() {
			// Clears all extensions; the next addExtension starts a new set.
			this.extensions = null;
		}
		
	}
