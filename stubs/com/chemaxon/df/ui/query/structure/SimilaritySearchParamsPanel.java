/* Stand-in for the host's panel of the similarity search options: one editable threshold. */
package com.chemaxon.df.ui.query.structure;

import chemaxon.sss.search.JChemSearchOptions;

import com.im.df.api.capabilities.JChemEntityCapability;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SimilaritySearchParamsPanel extends JChemSearchParametersPanel {
    /** The threshold shown until the user edits it. */
    private static final double DEFAULT_THRESHOLD = 0.5;

    private final JSpinner threshold = new JSpinner(new SpinnerNumberModel(DEFAULT_THRESHOLD, 0.0, 1.0, 0.05));

    public SimilaritySearchParamsPanel(JChemEntityCapability target) {
        add(new JLabel("Similarity threshold:"));
        add(threshold);
    }

    @Override
    public void defineOptions(JChemSearchOptions options) {
        options.setSimilarityThreshold(((Number) threshold.getValue()).floatValue());
    }
}
