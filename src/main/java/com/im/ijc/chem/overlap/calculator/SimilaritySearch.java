package com.im.ijc.chem.overlap.calculator;

import chemaxon.descriptors.MDGeneratorException;
import chemaxon.jchem.db.TableType;
import chemaxon.struc.Molecule;

import com.chemaxon.df.ui.query.structure.JChemSearchParametersPanel;
import com.chemaxon.df.ui.query.structure.SimilaritySearchParamsPanel;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.im.commons.progress.DFEnvironmentRO;
import com.im.commons.progress.DFEnvironmentRW;
import com.im.commons.progress.DFFeedback;
import com.im.df.api.capabilities.JChemEntityCapability;
import com.im.df.api.chem.DissimilarityCalculator;
import com.im.df.api.chem.MarvinStructure;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFFields;
import com.im.df.api.dml.DFEntityDataProvider;
import com.im.df.api.dml.DFEntityDataProviders;
import com.im.df.api.dml.Operators;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbBundle;

/**
 * An implementation of {@code OverlapSearchMode} to find similar molecules of the query molecules
 * from the target entity.
 */
final class SimilaritySearch extends AbstractSearchMode {
    private static final Logger LOG = Logger.getLogger(SimilaritySearch.class.getName());

    private final NumberFormat fmt = NumberFormat.getNumberInstance();
    private float similarityThreshold;

    private SimilaritySearch(DFEntity target) {
        super(target,
                Operators.STRUCTURE_SIMILARITY,
                NbBundle.getMessage(SimilaritySearch.class, "NAME_similarity"),
                NbBundle.getMessage(SimilaritySearch.class, "DESC_similarity"));

        // Similarity values are always shown with exactly three decimals, e.g. 0.8 becomes
        // "0.800", in both the hits text and the logged result.
        fmt.setMinimumFractionDigits(3);
        fmt.setMaximumFractionDigits(3);
    }

    /**
     * Prepares the output fields for this search mode.
     * <br>
     * Creates the following fields:<ul>
     * <li>the number of structures in the target that were found
     * to be similar enough to the query structure</li>
     * <li>the maximal similarity value among the hits in the target which are
     * similar enough to the query</li>
     * <li>the list of the identifiers of all the hits in the target which
     * are similar enough to the query</li>
     * </ul>
     * @param prefix the prefix for the name of the fields
     * @param ety the entity to create the fields for
     * @param maxHits the maximal number of structures in the target which are similar
     * enough to the query that will be output
     * @param env the operation environment
     * @return the created fields
     */
    @Override
    public DFField[] prepareFields(String prefix, DFEntity ety, int maxHits, DFEnvironmentRW env) {
        final String countName;
        final String maxName;
        final String hitsName;
        // With no prefix the plain labels are used; the prefix is still passed but is null in that
        // branch.
        if (prefix == null) {
            countName = NbBundle.getMessage(SimilaritySearch.class, "LBL_simCount", prefix);
            maxName = NbBundle.getMessage(SimilaritySearch.class, "LBL_simMax", prefix);
            hitsName = NbBundle.getMessage(SimilaritySearch.class, "LBL_simHits", prefix);
        } else {
            countName = NbBundle.getMessage(SimilaritySearch.class, "LBL_prefixCount", prefix);
            maxName = NbBundle.getMessage(SimilaritySearch.class, "LBL_prefixMax", prefix);
            hitsName = NbBundle.getMessage(SimilaritySearch.class, "LBL_prefixHits", prefix);

        }

        DFField countField = DFFields.createIntegerField(ety, countName, countName, env);
        env.getFeedback().addMessage(DFFeedback.Type.INFO, NbBundle.getMessage(SimilaritySearch.class, "MSG_createdField", countName), null);
        DFField maxField = DFFields.createFloatField(ety, maxName, maxName, -1, -1, env);
        env.getFeedback().addMessage(DFFeedback.Type.INFO, NbBundle.getMessage(SimilaritySearch.class, "MSG_createdField", maxName), null);
        // The text array field is sized from maxHits so that it can hold that many formatted hit
        // entries.
        DFField hitsField = DFFields.createTextArrayField(ety, hitsName, hitsName, getHitFieldSize(maxHits), env);
        env.getFeedback().addMessage(DFFeedback.Type.INFO, NbBundle.getMessage(SimilaritySearch.class, "MSG_createdField", hitsField.getName()), null);
        return new DFField[] {countField, maxField, hitsField};
    }

    /**
     * Performs the overlap analysis between a query and a list of
     * structures which contains all the target structures that are similar enough to
     * the query structure.
     * @param id the id of the query
     * @param calculator the calculator of the dissimilarity to the query
     * @param hits the ids of the target structures which are similar enough to the query
     * @param isCompareToSelf indicates, whether the method was called for the
     * self containment test or the query is really a query and the target is the target
     * @param max the maximal number of hits to display in the field
     * @param fields the target fields to write the analysis' results to
     * @param queryEDP the entity data provider of the query entity
     * @param targetEDP the entity data provider of the target entity
     * @param outputToConsole whether the result is also written to the feedback
     * @param outputField the field whose values identify the hits in the output
     * @param env the operation environment
     */
    @Override
    void processSearch(Comparable<?> id, DissimilarityCalculator calculator, List<? extends Comparable<?>> hits, boolean isCompareToSelf, int max, DFField[] fields, DFEntityDataProvider queryEDP, DFEntityDataProvider targetEDP, boolean outputToConsole, DFField outputField, DFEnvironmentRW env) {
        // Exactly the three fields made by prepareFields are expected, in the order count, maximum
        // similarity, hits.
        Preconditions.checkArgument(fields.length == 3, "fields.length");
        Map<String, Object> data = new HashMap<String, Object>();

        List<String> outputHits = generateIDsToOutput(hits, outputField, targetEDP, env);
        // Dissimilarities are listed by position in hits, so disim.get(i) belongs to hits.get(i)
        // and outputHits.get(i).
        List<Float> disim = calculateDissimilarity(targetEDP.getEntity(), hits, calculator);
        List<String> list = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        int processedHits = processHits(hits, max, isCompareToSelf, id, outputHits, list, disim, ids);
        data.put(fields[0].getId(), processedHits);
        // The maximum and hits fields are written only when at least one hit remains; otherwise
        // only the zero count is stored.
        if (processedHits > 0) {
            // The first kept hit's dissimilarity is taken as the best, so hits must arrive sorted by
            // increasing dissimilarity; in a self-comparison the query itself is skipped, as in
            // processHits. Similarity is 1 minus dissimilarity, e.g. 0.15 gives 0.85.
            float bestDisim = disim.isEmpty() ? 0.0f : disim.get(isCompareToSelf && hits.get(0).equals(id) ? 1 : 0);
            data.put(fields[1].getId(), fields[1].getConvertor().convert(1.f - bestDisim, null));
            data.put(fields[2].getId(), list.toArray(new String[0]));
            if (outputToConsole) {
                logResult(id, ids, env.getFeedback());
            }
        }
        updateData(queryEDP, id, data, env);
    }

    /**
     * Fills list with "id (similarity)" entries and ids with plain ids, up to max entries; max 0
     * means no limit. Returns how many entries were added.
     */
    private int processHits(List<? extends Comparable<?>>hits, int max, boolean isCompareToSelf, Comparable<?> id, List<String> outputHits, List<String> list, List<Float> disim, List<String> ids) {
        int processedHits = 0;
        for (int i = 0; i < hits.size() && (max == 0 || processedHits < max); i++) {
            Comparable currId = hits.get(i);
            // if we compared the fields to themselves, we skip the identical
            // fingerprints
            if (isCompareToSelf && currId.equals(id)) {
                continue;
            }
            String outputID = outputHits.get(i);
            list.add(outputID + " (" + fmt.format(1.f - disim.get(i)) + ")");
            ids.add(outputID);
            processedHits++;
        }
        return processedHits;
    }

    private List<Float> calculateDissimilarity(DFEntity entity, List<? extends Comparable<?>> ids, DissimilarityCalculator calculator) {
        List<Float> result = Lists.newArrayListWithExpectedSize(ids.size());
        DFEntityDataProvider edp = DFEntityDataProviders.find(entity);
        DFField structure = DFFields.findStructureField(entity);
        // Structures for all hits are loaded in one call, with feedback sent to DEV_NULL.
        Map<Comparable<?>, Map<String, Object>> data = edp.getData(ids, Collections.singleton(structure), DFEnvironmentRO.DEV_NULL);
        for (Comparable id : ids) {
            Map<String, Object> row = data.get(id);
            Molecule mol = getMolecule((MarvinStructure) row.get(structure.getId()));
            // When the descriptor cannot be generated, the dissimilarity is unknown and kept as NaN.
            float dist = Float.NaN;
            try {
                dist = calculator.calculateDissimilarity(mol);
            } catch (MDGeneratorException ex) {
                LOG.log(Level.INFO, "Problem while computing dissimilarity.", ex);
            }
            result.add(dist);
        }
        return result;
    }
    
    public float getSimilarityThreshold() {
        return similarityThreshold;
    }

    public void setSimilarityThreshold(float similarityThreshold) {
        this.similarityThreshold = similarityThreshold;
    }



    @Override
    public JChemSearchParametersPanel createParamsPanel(JChemEntityCapability jchemCapability) {
        return new SimilaritySearchParamsPanel(jchemCapability);
    }

    //~ Inner classes ----------------------------------------------------------

    public static final class Factory extends OverlapSearchMode.Factory<SimilaritySearch> {

        public Factory() {
            super();
        }

        @Override
        protected SimilaritySearch create(DFEntity entity) {
            return new SimilaritySearch(entity);
        }

        @Override
        protected boolean supportsTableType(int tableType) {
            TableType type = TableType.fromLegacyCode(tableType);
            // Markush libraries and query structure tables are excluded from similarity search.
            return type != TableType.MARKUSH_LIBRARIES && type != TableType.QUERY_STRUCTURES;
        }

    }

}
