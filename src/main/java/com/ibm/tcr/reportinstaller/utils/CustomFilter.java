package com.ibm.tcr.reportinstaller.utils;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

public class CustomFilter extends FileFilter {
    public static final String COPYRIGHT = "Examplesoft Confidential" + "\n"
    + "OCO Source Materials" + "\n" + "xxxx-xxx" + "\n"
    + "(C) Copyright Examplesoft Inc. 2011.  All rights reserved." + "\n"
    + "The source code for this program is not published or otherwise" + "\n"
    + "divested of its trade secrets, irrespective of what has been" + "\n"
    + "deposited with the U.S. Copyright Office." + "\n" + "\n";

    private String desc;

    private HashSet<String> extensions;

    /**
     * Determines if the file should be shown or not
     * 
     * @param file
     *            The file
     * 
     * @return show the file or not
     */
    @Override
    public boolean accept(File file) {
        // Directories are always accepted so the user can browse into them.
        if (file.isDirectory()) {
            return true;
        }

        String extension = Utils.getExtension(file);
        // No file is accepted if no extension was added or after destroyExtensions.
        if (extensions == null) {
            return false;
        }
        Iterator<String> it = extensions.iterator();
        // Files without an extension are never accepted; the comparison is case sensitive.
        while (it.hasNext() && extension != null) {
            Object ext = it.next();
            if (!(ext instanceof String)) {
                continue;
            }
            if (extension.equals(ext)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the filter description
     * 
     * @return the filter description
     */
    @Override
    public String getDescription() {
        return desc;
    }

    /**
     * Sets the description for the filter
     * 
     * @param desc
     *            the description for the filter
     */
    public void setDescription(String desc) {
        this.desc = desc;
    }

    /**
     * Adds a file extension that must be shown
     * 
     * @param extension
     *            the file extension
     */
    public void addExtension(String extension) {
        // The set is created lazily on first add, which also follows destroyExtensions.
        if (this.extensions == null) {
            this.extensions = new HashSet<String>();
        }
        this.extensions.add(extension);
    }

    /**
     * Destroys extensions
     */
    public void destroyExtensions() {
        this.extensions = null;
    }
}
