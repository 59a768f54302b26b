/*
 * Stand-in for the host's search-options panel. The exact and perfect panels of this stand-in have
 * no settings of their own, so by default nothing is copied.
 */
package com.chemaxon.df.ui.query.structure;

import chemaxon.sss.search.JChemSearchOptions;

import javax.swing.JPanel;

public class JChemSearchParametersPanel extends JPanel {
    /** Copies the settings of this panel into the options. */
    public void defineOptions(JChemSearchOptions options) {
    }
}
