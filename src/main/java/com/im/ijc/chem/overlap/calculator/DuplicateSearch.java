/*
 * Duplicate search mode. It runs the overlap analysis with the perfect-match structure operator
 * and the perfect search parameters panel, and names its output fields with its own perfect-count
 * and perfect-hits labels. Instances come only from the nested Factory, whose supportsTableType
 * returns true for every table type.
 */
package com.im.ijc.chem.overlap.calculator;

import com.chemaxon.df.ui.query.structure.JChemSearchParametersPanel;
import com.chemaxon.df.ui.query.structure.PerfectSearchParamsPanel;
import com.im.commons.progress.DFEnvironmentRW;
import com.im.commons.progress.DFFeedback;
import com.im.df.api.capabilities.JChemEntityCapability;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFFields;
import com.im.df.api.dml.Operators;

import org.openide.util.NbBundle;

/**
 * The "Duplicate search" search mode.
 *
 * @category DF_Consumption
 */
final class DuplicateSearch extends AbstractSearchMode {

    /**
     * Private so that only Factory creates instances; the target and operator then stay fixed for
     * the instance.
     */
    private DuplicateSearch(DFEntity target) {
        super(target, Operators.STRUCTURE_PERFECT, NbBundle.getMessage(DuplicateSearch.class, "NAME_duplicate"),
                NbBundle.getMessage(DuplicateSearch.class, "DESC_duplicate"));
    }

    @Override
    public JChemSearchParametersPanel createParamsPanel(JChemEntityCapability jchemCapability) {
        return new PerfectSearchParamsPanel(jchemCapability);
    }

    /**
     * Follows the same steps as the base method, but unprefixed names use the perfect labels and
     * every label and message is looked up through this class's bundle. The second message reports
     * the requested name rather than the created field's name.
     */
    @Override
    public DFField[] prepareFields(String prefix, DFEntity ety, int maxHits, DFEnvironmentRW env) {
        String countName;
        String hitsName;
        if (prefix == null) {
            countName = NbBundle.getMessage(DuplicateSearch.class, "LBL_perfectCount");
            hitsName = NbBundle.getMessage(DuplicateSearch.class, "LBL_perfectHits");
        } else {
            countName = NbBundle.getMessage(DuplicateSearch.class, "LBL_prefixCount", prefix);
            hitsName = NbBundle.getMessage(DuplicateSearch.class, "LBL_prefixHits", prefix);
        }
        //throw the exception through and handle in executeOverlapAnalysis (...)
        DFField countField = DFFields.createIntegerField(ety, countName, countName, env);
        env.getFeedback().addMessage(DFFeedback.Type.INFO, NbBundle.getMessage(DuplicateSearch.class, "MSG_createdField", countName), null);

        DFField hitsField = DFFields.createTextArrayField(ety, hitsName, hitsName, getHitFieldSize(maxHits), env);
        env.getFeedback().addMessage(DFFeedback.Type.INFO, NbBundle.getMessage(DuplicateSearch.class, "MSG_createdField", hitsName), null);
        // Count first, hits second, in the order processSearch expects.
        return new DFField[]{countField, hitsField};
    }

    public static final class Factory extends OverlapSearchMode.Factory<DuplicateSearch> {

        @Override
        protected DuplicateSearch create(DFEntity entity) {
            return new DuplicateSearch(entity);
        }

        @Override
        protected boolean supportsTableType(int tableType) {
            // Any table type is accepted.
            return true;
        }
    }
}
