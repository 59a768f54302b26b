/* Stand-in for the host's panel of the perfect search options; it has no settings here. */
package com.chemaxon.df.ui.query.structure;

import com.im.df.api.capabilities.JChemEntityCapability;

public class PerfectSearchParamsPanel extends JChemSearchParametersPanel {
    public PerfectSearchParamsPanel(JChemEntityCapability target) {
    }
}
