/*
 * Builds an installer panel that lists, as an indented and styled outline, the features the user
 * selected, followed by any database scripts not marked to be skipped. setupUI reads the
 * comma-separated feature list from the proxy and treats each entry as a dotted path of type,
 * package and set. The three private helpers pull out the distinct types, the packages under one
 * type, and the sets under one type and package, each in order of first appearance. Display text
 * comes from installer variables built from those path parts. Each line is inserted at the caret,
 * then styled starting from the caret position recorded just before the insertion.
 */
package com.ibm.tcr.reportinstaller.panel;

import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Pre install panel to show the summary panel of the items to be installed or
 * updated
 */
public class TCRPreInstallSummaryPanel extends CustomCodePanel {
    public static final String COPYRIGHT = "Examplesoft Confidential" + "\n"
    + "OCO Source Materials" + "\n" + "xxxx-xxx" + "\n"
    + "(C) Copyright Examplesoft Inc. 2011.  All rights reserved." + "\n"
    + "The source code for this program is not published or otherwise" + "\n"
    + "divested of its trade secrets, irrespective of what has been" + "\n"
    + "deposited with the U.S. Copyright Office." + "\n" + "\n";

    private static final long serialVersionUID = 4076242335642145224L;

    private boolean initialized = false;

    /*
     * (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodePanel#setupUI(com.zerog.ia.api.pub.
     * CustomCodePanelProxy)
     */
    @Override
    public boolean setupUI(CustomCodePanelProxy cpp) {
        // Clears components left by an earlier setupUI call, so the scroll pane added at the end
        // is not added a second time.
        removeAll();
        JTextPane textPane = new JTextPane();
        StyledDocument doc = (StyledDocument) textPane.getDocument();

        // The three styles are registered on the text pane under these names and looked up later
        // by name with getStyle.
        Style style = textPane.addStyle("BoldHeader", null);
        StyleConstants.setBold(style, true);
        StyleConstants.setFontSize(style, 12);

        style = textPane.addStyle("TypeName", null);
        StyleConstants.setUnderline(style, true);
        StyleConstants.setFontSize(style, 11);

        style = textPane.addStyle("RegularName", null);
        StyleConstants.setFontSize(style, 11);

        int currentPos = textPane.getCaretPosition();
        // setText replaces any existing content with the localized header line.
        textPane.setText(cpp
                .substitute("$L{ReportInstaller.TCRPreInstallSummaryPanel.SelectedFeatures}")
                + "\n");
        doc.setCharacterAttributes(currentPos, textPane.getCaretPosition(),
                textPane.getStyle("BoldHeader"), true);

        // With no selection, replaceSelection inserts at the caret; every later line is appended
        // the same way.
        textPane.replaceSelection("\n");
        String features = cpp.substitute("$SELECTED_FEATURES_LIST$");
        // An empty or whitespace-only list shows the localized no-items message instead of the
        // outline.
        if (features.trim().equals("")) {
            currentPos = textPane.getCaretPosition();
            textPane.replaceSelection("   "
                    + cpp.substitute("$L{ReportInstaller.TCRPreInstallSummaryPanel.NoItmsSelctdForInst}")
                    + "\n");
            doc.setCharacterAttributes(currentPos, textPane.getCaretPosition(),
                    textPane.getStyle("RegularName"), true);
        } else {
            // For "rep.pkgA.s1,rep.pkgA.s2,rep.pkgB" this gives type rep, packages pkgA and pkgB,
            // sets s1 and s2 under pkgA, and no sets under pkgB because that entry has only two
            // parts.
            String selectedFeatures[] = features.split(",");
            String types[] = getTypes(selectedFeatures);
            for (String type : types) {
                currentPos = textPane.getCaretPosition();
                // Indentation is six spaces for a type, nine for a package and twelve for a set.
                // The display name comes from the variable $type.displayname$.
                textPane.replaceSelection("      "
                        + cpp.substitute("$" + type + ".displayname" + "$")
                        + "\n");
                doc.setCharacterAttributes(currentPos, textPane
                        .getCaretPosition(), textPane.getStyle("TypeName"),
                        true);

                String packages[] = getPackages(type, selectedFeatures);
                for (String pckg : packages) {
                    currentPos = textPane.getCaretPosition();
                    textPane.replaceSelection("         "
                            + cpp.substitute("$" + type + "." + pckg
                                    + ".displayname" + "$") + "\n");
                    doc.setCharacterAttributes(currentPos, textPane
                            .getCaretPosition(), textPane.getStyle("RegularName"),
                            true);

                    String sets[] = getSets(type, pckg, selectedFeatures);
                    for (String set : sets) {
                        currentPos = textPane.getCaretPosition();
                        textPane.replaceSelection("            "
                                + cpp.substitute("$" + type + "." + pckg + "."
                                        + set + ".displayname" + "$") + "\n");
                        doc.setCharacterAttributes(currentPos, textPane
                                .getCaretPosition(),
                        textPane.getStyle("RegularName"), true);
                    }
                }
            }
        }

        // The data scripts section is added after either branch above.
        String dbScripts[] = Utils.getDBScripts(cpp);
        if (dbScripts != null && dbScripts.length > 0) {
            List<String> selectedDataScripts = new ArrayList<String>();
            for (String dbScript : dbScripts) {
                // A script is listed unless $rs.<script>.skip$ substitutes to "true" in any letter
                // case. parseBoolean reads any other value, including an unresolved variable, as
                // false.
                String skipKey = String.format("rs.%s.skip", dbScript); //$NON-NLS-1$
                boolean skip = Boolean.parseBoolean(cpp.substitute("$" + skipKey + "$")); //$NON-NLS-1$ //$NON-NLS-2$
                if (!skip) {
                    selectedDataScripts.add(dbScript);
                }
            }

            // The section heading appears only when at least one script was kept.
            if (selectedDataScripts.size() > 0) {
                String type = cpp.substitute("$L{ReportInstaller.TCRPreInstallSummaryPanel.DataScripts}"); //$NON-NLS-1$
                currentPos = textPane.getCaretPosition();
                textPane.replaceSelection("      "
                        + type + "\n");
                doc.setCharacterAttributes(currentPos, textPane
                        .getCaretPosition(), textPane.getStyle("TypeName"),
                        true);

                for (String script : selectedDataScripts) {
                    currentPos = textPane.getCaretPosition();
                    // Script names are shown as they are, with no display-name lookup.
                    textPane.replaceSelection("         "
                            + script + "\n");
                    doc.setCharacterAttributes(currentPos, textPane
                            .getCaretPosition(), textPane.getStyle("RegularName"),
                            true);
                }
            }
        }

        textPane.replaceSelection("\n");

        JScrollPane scrollPane = new JScrollPane(textPane);
        add(scrollPane);

        return true;
    }
    
    /**
     * Only three-part entries count. Type and package are compared ignoring case, but duplicates
     * are checked on the exact set name.
     */
    private String[] getSets(String type, String pckg, String selectedFeatures[]) {
        ArrayList<String> sets = new ArrayList<String>();
        for (String feat : selectedFeatures) {
            String parts[] = feat.split("\\.");
            if (parts.length == 3) {
                if (parts[0].equalsIgnoreCase(type) 
                        && parts[1].equalsIgnoreCase(pckg)
                        && !sets.contains(parts[2])) {
                    sets.add(parts[2]);
                }
            }
        }
        return sets.toArray(new String[sets.size()]);
    }

    /**
     * Two- and three-part entries both contribute their package. Type is matched ignoring case,
     * but the duplicate check is case-sensitive, so "a.P" and "a.p" list both P and p.
     */
    private String[] getPackages(String type, String selectedFeatures[]) {
        ArrayList<String> packages = new ArrayList<String>();
        for (String feat : selectedFeatures) {
            String parts[] = feat.split("\\.");
            if (parts.length >= 2) {
                if (parts[0].equalsIgnoreCase(type)
                        && !packages.contains(parts[1])) {
                    packages.add(parts[1]);
                }
            }
        }
        return packages.toArray(new String[packages.size()]);
    }

    /**
     * The length check covers entries such as ".", which split into an empty array. The duplicate
     * check is case-sensitive, so "A.x" and "a.x" produce two types, and each of them then matches
     * both entries in getPackages.
     */
    private String[] getTypes(String selectedFeatures[]) {
        ArrayList<String> types = new ArrayList<String>();
        for (String feat : selectedFeatures) {
            String parts[] = feat.split("\\.");
            if (parts.length >= 1 && !types.contains(parts[0])) {
                types.add(parts[0]);
            }
        }
        return types.toArray(new String[types.size()]);
    }
}
