/*
 * Superstructure overlap mode: a search mode that passes Operators.STRUCTURE_SUPERSTRUCTURE and
 * localized name and description texts to the shared base class. Its nested Factory is discovered
 * through the lookup in OverlapSearchMode.Factory and is offered for every JChem table type except
 * Markush library tables. Parameter editing uses the exact-search panel.
 */
package com.im.ijc.chem.overlap.calculator;

import chemaxon.jchem.db.TableType;

import com.chemaxon.df.ui.query.structure.ExactSearchParamsPanel;
import com.chemaxon.df.ui.query.structure.JChemSearchParametersPanel;
import com.im.df.api.capabilities.JChemEntityCapability;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.dml.Operators;

import org.openide.util.NbBundle;

/**
 * An implementation of {@code OverlapSearchMode} to find the structures of the
 * target entity which the query molecule contains as substructure.
 */
final class SuperstructureSearch extends AbstractSearchMode {

    private SuperstructureSearch(DFEntity target) {
        super(target,
                Operators.STRUCTURE_SUPERSTRUCTURE,
                NbBundle.getMessage(SuperstructureSearch.class, "NAME_superstructure"),
                NbBundle.getMessage(SuperstructureSearch.class, "DESC_superstructure"));
    }

    @Override
    public JChemSearchParametersPanel createParamsPanel(JChemEntityCapability jchemCapability) {
        // Superstructure searches take the same exact-search parameters as the substructure mode.
        return new ExactSearchParamsPanel(jchemCapability);
    }

    //~ Inner classes ----------------------------------------------------------

    public static final class Factory extends OverlapSearchMode.Factory<SuperstructureSearch> {

        public Factory() {
            super();
        }

        @Override
        protected SuperstructureSearch create(DFEntity entity) {
            return new SuperstructureSearch(entity);
        }

        @Override
        protected boolean supportsTableType(int tableType) {
            // Query structure tables pass this check, whereas the substructure mode rejects them;
            // Markush libraries are the only type excluded here.
            return TableType.fromLegacyCode(tableType) != TableType.MARKUSH_LIBRARIES;
        }

    }

}
