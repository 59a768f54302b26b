/*
 * Full search mode. It runs the overlap analysis with the exact structure operator and the exact
 * search parameters panel, and keeps the base class's field names. Instances come only from the
 * nested Factory, which accepts every table type.
 */
package com.im.ijc.chem.overlap.calculator;

import com.chemaxon.df.ui.query.structure.ExactSearchParamsPanel;
import com.chemaxon.df.ui.query.structure.JChemSearchParametersPanel;
import com.im.df.api.capabilities.JChemEntityCapability;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.dml.Operators;

import org.openide.util.NbBundle;

/**
 * The "Full search" search mode.
 *
 * @category DF_Consumption
 */
final class FullSearch extends AbstractSearchMode {

    private FullSearch(DFEntity target) {
        super(target, Operators.STRUCTURE_EXACT, NbBundle.getMessage(FullSearch.class, "NAME_full"),
                NbBundle.getMessage(FullSearch.class, "DESC_full"));
    }

    @Override
    public JChemSearchParametersPanel createParamsPanel(JChemEntityCapability jchemCapability) {
        // Uses the same panel as the full fragment mode; only the operator, name and description
        // differ.
        return new ExactSearchParamsPanel(jchemCapability);
    }

    public static final class Factory extends OverlapSearchMode.Factory<FullSearch> {

        @Override
        protected FullSearch create(DFEntity entity) {
            return new FullSearch(entity);
        }

        @Override
        protected boolean supportsTableType(int tableType) {
            return true;
        }
    }
}
