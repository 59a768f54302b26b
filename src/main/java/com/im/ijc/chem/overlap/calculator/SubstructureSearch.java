/*
 * Substructure overlap mode: a search mode that passes Operators.STRUCTURE_SUBSTRUCTURE and
 * localized name and description texts to the shared base class. Its nested Factory is discovered
 * through the lookup in OverlapSearchMode.Factory and is offered for every JChem table type except
 * query structure tables. Parameter editing uses the exact-search panel.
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
 * target entity which contain the query molecule as substructure.
 */
final class SubstructureSearch extends AbstractSearchMode {

    private SubstructureSearch(DFEntity target) {
        super(target,
                Operators.STRUCTURE_SUBSTRUCTURE,
                NbBundle.getMessage(SubstructureSearch.class, "NAME_substructure"),
                NbBundle.getMessage(SubstructureSearch.class, "DESC_substructure"));
    }

    @Override
    public JChemSearchParametersPanel createParamsPanel(JChemEntityCapability jchemCapability) {
        // The superstructure mode uses this same panel, while the similarity mode supplies its
        // own.
        return new ExactSearchParamsPanel(jchemCapability);
    }

    //~ Inner classes ----------------------------------------------------------

    public static final class Factory extends OverlapSearchMode.Factory<SubstructureSearch> {

        public Factory() {
            super();
        }

        @Override
        protected SubstructureSearch create(DFEntity entity) {
            return new SubstructureSearch(entity);
        }

        @Override
        protected boolean supportsTableType(int tableType) {
            // The legacy integer code is mapped to the enum before comparing, so Markush library
            // tables are accepted here, unlike in the superstructure mode.
            return TableType.fromLegacyCode(tableType) != TableType.QUERY_STRUCTURES;
        }

    }

}
