/* Stand-in for the host's panel of the exact search options; it has no settings here. */
package com.chemaxon.df.ui.query.structure;

import com.im.df.api.capabilities.JChemEntityCapability;

public class ExactSearchParamsPanel extends JChemSearchParametersPanel {
    public ExactSearchParamsPanel(JChemEntityCapability target) {
    }
}
