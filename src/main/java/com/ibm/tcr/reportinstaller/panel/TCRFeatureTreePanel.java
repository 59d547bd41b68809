package com.ibm.tcr.reportinstaller.panel;

import com.ibm.tcr.reportinstaller.FeatureTree;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.controls.IALabel;

import java.util.Enumeration;

import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.TreeNode;

/**
 * Displays the list of features from which user can select which to install.
 */
public class TCRFeatureTreePanel extends CustomCodePanel {

	public static final String COPYRIGHT = "IBM Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright IBM Corporation 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";
	
	private boolean initialized = false;
	
	/**
	 * Static, so the description area is shared by all panel instances and replaced whenever
	 * setupUI runs on a new instance.
	 */
	static JTextArea featureDescArea ;
	
	private String className = this.getClass().getName();
	
	/**
	 * Initializer
	 */
	public boolean setupUI(CustomCodePanelProxy cpp) {
		String methodName = "setupUI";
		Logger.logEnter(className, methodName, "");
		// Only want to do the main setup if not initialized
		if(initialized) return true;
		
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		this.add(new IALabel(cpp.substitute("$L{ReportInstaller.TCRFeatureTreePanel.ChseRepsForInst}")));

		FeatureTree.GUITree.addMouseListener(new NodeSelectionListener(FeatureTree.GUITree,this));

		this.add(new JScrollPane(FeatureTree.GUITree));
		// Row 0 is expanded before the root is hidden, so the first level of features is already
		// showing when the panel appears.
		FeatureTree.GUITree.expandRow(0);
		
		FeatureTree.GUITree.setShowsRootHandles(true);
		FeatureTree.GUITree.setRootVisible(false);
		
		this.add(new IALabel(cpp.substitute("$L{ReportInstaller.TCRFeatureTreePanel.Description}")));

		featureDescArea = new JTextArea(3,40);
		featureDescArea.setLineWrap(true);
		featureDescArea.setEditable(false);
		JScrollPane descAreaScrollPane = new JScrollPane(featureDescArea);
        descAreaScrollPane.setVerticalScrollBarPolicy(
                        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.add(descAreaScrollPane);
		
		
		
		// don't bother initializing next time
		initialized = true;
		Logger.logExit(className, methodName,"");
		return true;

	}

	/**
	 * Panel is to be displayed:
     * 
	 * If no features were selected, disable the
	 * Next button, because nothing can be installed.
	 */
	public void panelIsDisplayed() {
		String actualSelection = getSelectedFeatures();
		// An empty string means no leaf is checked, or the tree is null; with nothing to install
		// the Next button is disabled.
		if ( actualSelection.equals("")) {
			GUIAccess g = (GUIAccess)customCodePanelProxy.getService(GUIAccess.class);
			g.setNextButtonEnabled(false);
		}
		return;

	}


	/**
	 * Enumerates the selected features and stores them as a
	 * comma-delimited list in an InstallAnywhere variable.
	 * 
     * @return boolean True or false telling the Custom Code Framework if it can
     *         move to the next panel
	 * @see com.zerog.ia.api.pub.CustomCodePanel#okToContinue()
	 */
	public boolean okToContinue() {

		String selectedFeatures = getSelectedFeatures();
		Logger.logTraceInfo(className,"okToContinue", selectedFeatures);
		// The list is written on every Next, even when empty, so a later step sees the current
		// selection rather than a stale one.
		customCodePanelProxy.setVariable("$SELECTED_FEATURES_LIST$", selectedFeatures);

		return true;
	}

	/**
	 * Takes a tree node, and recurses down to find all the leafs and appends
	 * them into the one comma-delimited string.
	 * 
	 * @param node  The current node we are looking at.
	 * @param features  Current list of features with check boxes selected
	 * @return  List of all selected features under the given node.
	 */
	private String getAllTreeLeafs(TreeNode node, String features) {

		CheckableTreeNode ctn;
		Enumeration e = node.children();
		TreeNode tn;
		while(e.hasMoreElements()) {
			tn = (TreeNode) e.nextElement();
			if(tn.isLeaf()) {
				// This is a leaf node
				ctn = (CheckableTreeNode) tn;
				if( ctn.isSelected()) {
					// If this node has a checkbox selected, add it to the list
					if(features.equalsIgnoreCase("")) {
						// The first selected leaf starts the list without a leading comma; later
						// ones are appended after a comma, e.g. codes A, B, C give "A,B,C".
						features = ((ReportData)ctn.getUserObject()).getCode();
					} else {
						features += "," + ((ReportData)ctn.getUserObject()).getCode();
					}
				}
			} else {
				// Recurse down one level
				features = getAllTreeLeafs(tn, features);
			}
		}
		return features;
	}

	/**
	 * Cause it to walk the tree and parse out the selected features.
	 * 
	 * @return Comma-delimited list of selected feature names
	 */
	private String getSelectedFeatures() {
		String features = "";
		TreeNode rootNode;

		// Walk the tree and make a comma-delimited list of selected features
		if( FeatureTree.GUITree!=null ) {
			rootNode = (TreeNode)
			FeatureTree.GUITree.getModel().getRoot();
			features = getAllTreeLeafs(rootNode, features);
			Logger.traceOut("getSelectedFeatures : "+features);
		} 

		return features;

	}

	public boolean okToGoPrevious() {
		return(true);
	}
	
	public String getTitle() {
		return( customCodePanelProxy.substitute("$L{ReportInstaller.TCRFeatureTreePanel.ChseRepsForInstTitle}") );
	}
	
}
