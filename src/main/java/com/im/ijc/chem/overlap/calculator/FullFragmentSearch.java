/*
 * Full fragment search mode. It runs the overlap analysis with the exact-fragment structure
 * operator and the exact search parameters panel, and keeps the base class's field names.
 * Instances come only from the nested Factory, which accepts every table type.
 */
package com.im.ijc.chem.overlap.calculator;

import com.chemaxon.df.ui.query.structure.ExactSearchParamsPanel;
import com.chemaxon.df.ui.query.structure.JChemSearchParametersPanel;
import com.im.df.api.capabilities.JChemEntityCapability;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.dml.Operators;

import org.openide.util.NbBundle;

/**
 * The "Full fragment search" search mode.
 *
 * @category DF_Consumption
 */
final class FullFragmentSearch extends AbstractSearchMode {

    private FullFragmentSearch(DFEntity target) {
        super(target, Operators.STRUCTURE_EXACT_FRAGMENT, NbBundle.getMessage(FullFragmentSearch.class, "NAME_full_fragment"),
                NbBundle.getMessage(FullFragmentSearch.class, "DESC_full_fragment"));
    }

    @Override
    public JChemSearchParametersPanel createParamsPanel(JChemEntityCapability jchemCapability) {
        // Uses the same panel as the full search mode; the two modes differ only in operator, name
        // and description.
        return new ExactSearchParamsPanel(jchemCapability);
    }

    public static final class Factory extends OverlapSearchMode.Factory<FullFragmentSearch> {

        @Override
        protected FullFragmentSearch create(DFEntity entity) {
            return new FullFragmentSearch(entity);
        }

        @Override
        protected boolean supportsTableType(int tableType) {
            return true;
        }
    }
}
