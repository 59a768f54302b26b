/*
 * Runs a structure overlap analysis. For each row of a query entity, it searches a target entity
 * with one structure operator and writes two results back into two new fields on the query entity:
 * the number of hits and a list of hit identifiers. Subclasses supply the operator, the names and
 * the parameters panel. This class turns those into JChem search options, creates the output
 * fields under an entity lock, and updates rows under a data-provider lock. setMaxResultCount must
 * be called before getSearchOptions or the analysis can run. When the query and target are the
 * same entity, each row's own id is left out of its hits.
 */
package com.im.ijc.chem.overlap.calculator;

import chemaxon.sss.search.JChemSearchOptions;
import chemaxon.struc.Molecule;

import com.chemaxon.df.ui.query.structure.JChemSearchParametersPanel;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.im.commons.progress.DFEnvironmentRO;
import com.im.commons.progress.DFEnvironmentRW;
import com.im.commons.progress.DFFeedback;
import com.im.commons.progress.DFLock;
import com.im.commons.progress.EnvUtils;
import com.im.df.api.capabilities.JChemEntityCapability;
import com.im.df.api.chem.DissimilarityCalculator;
import com.im.df.api.chem.DissimilarityCalculatorFactory;
import com.im.df.api.chem.MarvinStructure;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFFields;
import com.im.df.api.dml.DFEntityDataProvider;
import com.im.df.api.dml.DFEntityDataProviders;
import com.im.df.api.dml.DFOperator;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.dml.DFTermsFactory;
import com.im.df.api.dml.Operators;
import com.im.df.api.support.DFUpdateDescription;
import com.im.df.api.support.DFUpdateResult;
import com.im.df.api.support.SortDirective;
import com.im.df.api.util.DIFUtilities;
import com.im.df.api.util.EntityDataIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbBundle;

/**
 * Abstract base class for overlap operator {@link OverlapSearchMode}s.
 * @category DF_Consumption
 */
abstract class AbstractSearchMode implements OverlapSearchMode {

    private static final Logger LOG = Logger.getLogger (AbstractSearchMode.class.getName ());

    /**
     * Hit field size used when there is no hit limit, that is when maxHits is zero or less.
     */
    private static final int DEFAULT_HIT_FIELD_SIZE = 65535;

    /** Maximum space for one number in the hit text field. */
    private static final int MAX_ONE_HIT_SIZE = 26;

    /**
     * Lower bound for the hit field size when a limit is set; getHitFieldSize never returns less
     * than this for a positive limit.
     */
    private static final int MAX_VARCHAR_SIZE = 4000;

    /** The chunk size of the EntityDataIterator - i.e., how many entries
     * should be loaded at once by the CD API. */
    private static final int CHUNK_SIZE = 250;

    /** Search type used for similarity searches. */
    private static final int SEARCH_TYPE_SIMILARITY = 3;

    /**
     * Entity searched for every query row. It is also compared by identity with the query entity
     * to detect self-comparison.
     */
    private final DFEntity target;

    /**
     * Structure operator used to build each row's target query; each subclass fixes it in its
     * constructor.
     */
    private final DFOperator op;

    /**
     * JChem search type derived from op in the constructor. It is -1 when op is not one of the six
     * mapped operators.
     */
    private final int searchType;

    private final String name;

    private final String description;

    /**
     * JChem capability of the target, handed to createParamsPanel when the panel is first needed.
     */
    private final JChemEntityCapability jchemTarget;

    /**
     * Extracts JChem molecule, that can be used to search for overlap operators.
     * Falls back to the native molecule if the 2D one cannot be created.
     * @param mol the input
     * @return the molecule instance.
     */
    static Molecule getMolecule (MarvinStructure mol) {
        Molecule result;
        try {
            result = mol.getNative2D ();
        } catch (Exception ex) {
            // The failure is only logged. The native molecule is used instead, so the row can
            // still be searched.
            LOG.log (Level.INFO, "Unable to create native 2d", ex);
            result = mol.getNative ();
        }
        return result;
    }

    /** Maps the structure operator to the JChem search type, -1 for unknown operators. */
    private static int operatorToSearchType (DFOperator op) {
        // Each structure operator maps to a fixed search type value. Only the similarity value is
        // a named constant, because the analysis compares against it to decide whether to build a
        // dissimilarity calculator.
        if (op.equals (Operators.STRUCTURE_SUBSTRUCTURE)) {
            return 2;
        } else if (op.equals (Operators.STRUCTURE_SUPERSTRUCTURE)) {
            return 6;
        } else if (op.equals (Operators.STRUCTURE_SIMILARITY)) {
            return SEARCH_TYPE_SIMILARITY;
        } else if (op.equals (Operators.STRUCTURE_PERFECT)) {
            return 5;
        } else if (op.equals (Operators.STRUCTURE_EXACT)) {
            return 4;
        } else if (op.equals (Operators.STRUCTURE_EXACT_FRAGMENT)) {
            return 7;
        } else {
            return -1;
        }
    }

    /**
     * -1 marks a limit that has not been set. setMaxResultCount accepts only zero or more, so
     * getSearchOptions can tell "unset" apart from 0, which means no limit.
     */
    private int maxResultCount = -1;

    public AbstractSearchMode (DFEntity target, DFOperator op, String name, String description) {
        this.target = target;
        this.jchemTarget = DIFUtilities.findCapability (target, JChemEntityCapability.class);
        this.op = op;
        // Computed once per instance. An unmapped operator gives -1, which getSearchOptions passes
        // unchanged to JChemSearchOptions.
        this.searchType = operatorToSearchType (op);
        this.name = name;
        this.description = description;

    }

    @Override
    public String getName () {
        return name;
    }

    @Override
    public String getDescription () {
        return description;
    }
    /**
     * Created on the first call to getSearchParametersPanel and reused after that, so settings
     * made in the panel carry over to later getSearchOptions calls.
     */
    private JChemSearchParametersPanel paramsPanel;

    /**
     * Creates a new instance of the search parameters panel.
     * @param jchemCapability the target JChemEntityCapability
     * @return the newly created extension of the {@link JChemSearchParametersPanel} class
     */
    public abstract JChemSearchParametersPanel createParamsPanel (JChemEntityCapability jchemCapability);

    /**
     * Prepares new fields, in which the results of the search should be written.
     * @param prefix the prefix to prepend to the names of newly created fields (may be {@code null})
     * @param ety the entity, into which the new fields are added
     * @param maxHits the maximum number of hits writen into the hits field
     * (0 means all results should be processed)
     * @param env the environment
     * @return fields, into which the results should be written
     */
    public DFField[] prepareFields (String prefix, DFEntity ety, int maxHits, DFEnvironmentRW env) {
        String countName;
        String hitsName;
        // Field names come from the resource bundle. With a prefix, the prefixed labels receive it
        // as their argument.
        if (prefix == null) {
            countName = NbBundle.getMessage (AbstractSearchMode.class, "LBL_exactCount");
            hitsName = NbBundle.getMessage (AbstractSearchMode.class, "LBL_exactHits");
        } else {
            countName = NbBundle.getMessage (AbstractSearchMode.class, "LBL_prefixCount", prefix);
            hitsName = NbBundle.getMessage (AbstractSearchMode.class, "LBL_prefixHits", prefix);
        }
        //the Exception should be thrown through and handled by the caller
        DFField countField = DFFields.createIntegerField (ety, countName, countName, env);
        env.getFeedback ().addMessage (DFFeedback.Type.INFO,
                NbBundle.getMessage (AbstractSearchMode.class,
                        "MSG_createdField", countName), null);
        // The text array capacity follows the hit limit through getHitFieldSize. The caller passes
        // the adjusted limit, so a self-comparison sizes the field for one extra hit.
        DFField hitsField = DFFields.createTextArrayField (ety, hitsName, hitsName, getHitFieldSize (maxHits), env);
        env.getFeedback ().addMessage (DFFeedback.Type.INFO,
                NbBundle.getMessage (AbstractSearchMode.class,
                        "MSG_createdField", hitsField.getName ()), null);
        // Order matters: processSearch writes the count into index 0 and the hit ids into index 1.
        return new DFField[]{countField, hitsField};
    }

    /**
     * Sets the maximum number of results returned for one search.
     * @param maxResultCount the maximum number of results returned for one
     * search, if {@code 0} all structures found are returned
     * @exception IllegalArgumentException if the maxResultCount is negative number
     */
    @Override
    public final void setMaxResultCount (final int maxResultCount) {
        // Negative values are rejected so that -1 stays reserved as the unset marker.
        if (maxResultCount < 0) {
            throw new IllegalArgumentException ("maxResultCount cannot be negative number");
        }
        this.maxResultCount = maxResultCount;
    }

    @Override
    public final JChemSearchOptions getSearchOptions () {
        if (this.maxResultCount == -1) {
            throw new IllegalStateException ("maxResultCount was not set");
        } else {
            // Options start from the operator's search type. The panel then fills in its settings,
            // and the result limit is applied last so the panel's value cannot replace it.
            JChemSearchOptions result = new JChemSearchOptions (this.searchType);
            getSearchParametersPanel ().defineOptions (result);
            result.setMaxResultCount (this.maxResultCount);
            return result;
        }
    }

    @Override
    public JChemSearchParametersPanel getSearchParametersPanel () {
        // The panel is created on first use from the target's JChem capability.
        if (paramsPanel == null) {
            paramsPanel = createParamsPanel (jchemTarget);
        }
        return paramsPanel;
    }

    @Override
    public void executeOverlapAnalysis (Context ctx) {
        //ensure locks as early as possible
        DFEntityDataProvider edp = DFEntityDataProviders.find (ctx.getQuery ());
        // Both locks are taken before any work, and both are released in the finally block even if
        // the analysis throws; when the data-provider lock cannot be had, the entity lock is
        // released at once. The entity lock is used for adding fields and the data-provider
        // lock for row updates.
        DFLock etyLock = DIFUtilities.getLockable (ctx.getQuery ())
                .obtainLock (NbBundle.getMessage (AbstractSearchMode.class, "LOCK_overlapAnalysisEnt"));
        DFLock edpLock;
        try {
            edpLock = DIFUtilities.getLockable (edp)
                    .obtainLock (NbBundle.getMessage (AbstractSearchMode.class, "LOCK_overlapAnalysisEDP"));
        } catch (RuntimeException e) {
            etyLock.release ();
            throw e;
        }

        // Read-only environment with its own feedback. The inner run derives read-write
        // environments from it, one tied to each lock.
        DFEnvironmentRO env = EnvUtils.createDefaultEnvironmentRO (
                NbBundle.getMessage (AbstractSearchMode.class, "MSG_overlapAnalysis"), true);
        try {
            env.getFeedback ().addMessage (DFFeedback.Type.INFO,
                    NbBundle.getMessage (AbstractSearchMode.class,
                            "MSG_startingOverlapAnalysis"), null);
            executeOverlapAnalysis (ctx.getQuery (),
                    ctx.getPrefix (),
                    ctx.isOutputToConsole (),
                    ctx.getOutputField (), env, etyLock, edpLock);
        } catch (Throwable t) {
            // Any failure, including an Error, is logged and reported through the feedback rather
            // than rethrown, so the caller never sees an exception from the analysis itself.
            LOG.log (Level.SEVERE, "Overlap analysis failed", t);
            env.getFeedback ().addMessage (DFFeedback.Type.ERROR,
                    NbBundle.getMessage (AbstractSearchMode.class, "MSG_overlapAnalysisError"),
                    t);
        } finally {
            // Feedback is finished before the locks are released. The nested finally releases the
            // data-provider lock even if releasing the entity lock throws.
            env.getFeedback ().finish ();
            try {
                etyLock.release ();
            } finally {
                edpLock.release ();
            }
        }
    }

    /**
     * Steps run in order: check the options, report the start, find the query's structure field,
     * detect self-comparison, adjust the limit, create the output fields, then search once per
     * query row. Each failed check reports an error and returns before any row is changed.
     */
    private void executeOverlapAnalysis (DFEntity query, String prefix, boolean outputToConsole, DFField outputField, DFEnvironmentRO env, DFLock etyLock, DFLock edpLock) {
        // Throws IllegalStateException if the limit was never set; the exception reaches the catch
        // in the public method.
        JChemSearchOptions opts = getSearchOptions ();
        //sanity - checks of the search options and query
        if (!checkSearchOptions (opts, env)) {
            return;
        }
        writeStartMsg (query, env, opts);
        DFField structFldQuery = DFFields.findStructureField (query);
        if (!checkStructureField (structFldQuery, env)) {
            return;
        }
        boolean isCompareToSelf = isCompareToSelf (query, env);
        // The unadjusted limit is kept for processSearch, while the search uses the adjusted one.
        // With a limit of 5 in a self-comparison, the search asks for 6, the row's own id is
        // skipped, and at most 5 ids are written.
        int maxHitsToProcess = opts.getMaxResultCount ();
        int adjustedMaxHitsToProcess = calculateAdjustedMaxHitsToProcess (maxHitsToProcess, isCompareToSelf, env);
        opts.setMaxResultCount (adjustedMaxHitsToProcess);

        //prepare fields (rw)
        DFField[] dataFields = prepareDataFields (env, etyLock, prefix, query, adjustedMaxHitsToProcess);
        // null means field creation failed and has already been reported, so no row is processed.
        if (dataFields == null) {
            return;
        }

        //iterate over data and process (ro)
        DFEntityDataProvider queryEDP = DFEntityDataProviders.find (query);
        DFEntityDataProvider targetEDP = DFEntityDataProviders.find (target);
        // Only the query's structure field is loaded, CHUNK_SIZE rows at a time.
        EntityDataIterator iterator = new EntityDataIterator (queryEDP, DFTermExpression.ALL_DATA, Collections.singleton (structFldQuery), CHUNK_SIZE,
                env);
        env.getFeedback ().switchToDeterminate (iterator.size ());
        env.getFeedback ().addMessage (DFFeedback.Type.PROGRESS_MESSAGE,
                NbBundle.getMessage (AbstractSearchMode.class, "MSG_overlapAnalysis"), null);
        //no checked Exceptions enclusure
        try {
            // Shared by every row's expression; it carries the adjusted options under the
            // jchemSearchOptions key.
            Map<String, Object> termOpts = new HashMap<String, Object> ();
            termOpts.put ("jchemSearchOptions", opts);
            env.getFeedback ().addMessage (DFFeedback.Type.INFO,
                    NbBundle.getMessage (AbstractSearchMode.class, "MSG_startingSearches"), null);
            // Row updates go through an environment tied to the data-provider lock.
            DFEnvironmentRW processSearchEnv = EnvUtils.createRWFromRO (env, edpLock);
            // Counts rows for progress and gives the 1-based row number used in error messages.
            int c = 0;
            String structFldQueryId = structFldQuery.getId ();
            DFField structFieldTarget = DFFields.findStructureField (target);
            // Cancellation is checked before each row. Rows updated earlier keep their new values.
            while (iterator.hasNext () && !isCancelled (env)) {
                EntityDataIterator.Entry e = iterator.next ();
                //search target data
                Comparable<?> id = e.getId ();

                MarvinStructure mol = (MarvinStructure) e.getValues ().get (structFldQueryId);
                try {
                    DFTermExpression expr = DFTermsFactory.createFieldOperatorValueExpr (op, structFieldTarget, termOpts, new Object[]{mol});
                    // Returns target ids; feedback from this inner query is discarded through
                    // DEV_NULL.
                    List<? extends Comparable<?>> hits = targetEDP.queryForIds (expr,
                            SortDirective.EMPTY, DFEnvironmentRO.DEV_NULL);
                    // A calculator is built only for similarity searches; every other search type
                    // passes null.
                    DissimilarityCalculator calculator = searchType == SEARCH_TYPE_SIMILARITY ?
                            DissimilarityCalculatorFactory.create (target, getMolecule (mol), opts) : null;
                    processSearch (id, calculator, hits, isCompareToSelf, maxHitsToProcess, dataFields, queryEDP, targetEDP, outputToConsole, outputField,
                            processSearchEnv);
                } catch (RuntimeException ex) {
                    // A failure on one row, including a failed update, is reported and the loop
                    // goes on to the next row. Progress still advances below.
                    env.getFeedback ().addMessage (
                            DFFeedback.Type.ERROR, NbBundle.getMessage (AbstractSearchMode.class, "MSG_otherException", c + 1),
                            ex);
                    LOG.log (Level.INFO, "Error during search", ex);
                }
                env.getFeedback ().progress (++c);
            }

            env.getFeedback ().addMessage (DFFeedback.Type.INFO,
                    NbBundle.getMessage (AbstractSearchMode.class, "MSG_searchesComplete"), null);
        } catch (Exception ex) {
            // Catches failures outside the per-row handling, such as those raised by the iterator.
            env.getFeedback ().addMessage (
                    DFFeedback.Type.ERROR, NbBundle.getMessage (AbstractSearchMode.class, "MSG_error"), ex);
        }
    }

    /**
     * Returns null instead of throwing when the fields cannot be created. The error is reported
     * through the feedback and the caller stops.
     */
    private DFField[] prepareDataFields (DFEnvironmentRO env, DFLock etyLock, String prefix, DFEntity query, int adjustedMaxHitsToProcess) throws MissingResourceException {
        DFField[] dataFields = null;
        try {
            // Field creation runs in a read-write environment bound to the entity lock.
            DFEnvironmentRW prepareFieldsEnv = EnvUtils.createRWFromRO (env, etyLock);
            dataFields = prepareFields (prefix, query, adjustedMaxHitsToProcess, prepareFieldsEnv);
        } catch (Exception e) {
            env.getFeedback ().addMessage (DFFeedback.Type.ERROR,
                    NbBundle.getMessage (AbstractSearchMode.class, "MSG_addFieldsFailed"), e);
        }
        return dataFields;
    }

    private boolean checkSearchOptions (JChemSearchOptions opts, DFEnvironmentRO env) {
        if (opts == null) {
            env.getFeedback ().addMessage (DFFeedback.Type.ERROR,
                    NbBundle.getMessage (AbstractSearchMode.class, "MSG_noOptionsDefined"), null);
            return false;
        }
        return true;
    }

    private boolean checkStructureField (DFField structFld, DFEnvironmentRO env) throws MissingResourceException {
        // A query entity without a structure field cannot be searched, so the analysis stops here.
        if (structFld == null) {
            env.getFeedback ().addMessage (DFFeedback.Type.ERROR,
                    NbBundle.getMessage (AbstractSearchMode.class, "MSG_noStructureField"), null);
            return false;
        }
        return true;
    }

    /**
     * Reports which mode runs against which query and target, then reports the options text.
     */
    private void writeStartMsg (DFEntity query, DFEnvironmentRO env, JChemSearchOptions opts) throws MissingResourceException {
        String msg = NbBundle.getMessage (AbstractSearchMode.class,
                "MSG_runningOverlapAnalysis", getName (), query.getName (),
                target.getName ()
        );
        env.getFeedback ().addMessage (DFFeedback.Type.INFO, msg, null);
        String optsText = opts.toString ();
        if (optsText != null && msg.length () > 0) {
            msg = NbBundle.getMessage (AbstractSearchMode.class, "MSG_options", optsText);
            env.getFeedback ().addMessage (DFFeedback.Type.INFO, msg, null);
        }
    }

    private boolean isCancelled (DFEnvironmentRO env) throws MissingResourceException {
        // Each positive check also posts a cancellation message; the loop exits on the first true.
        if (env.getFeedback ().isCancelled ()) {
            env.getFeedback ().addMessage (DFFeedback.Type.INFO,
                    NbBundle.getMessage (AbstractSearchMode.class, "MSG_cancelled"), null);
            return true;
        }
        return false;
    }

    private boolean isCompareToSelf (DFEntity query, DFEnvironmentRO env) throws MissingResourceException {
        // Identity check: the same entity object, not merely an equal one.
        boolean isCompareToSelf = query == target;
        if (isCompareToSelf) {
            env.getFeedback ().addMessage (DFFeedback.Type.INFO,
                    NbBundle.getMessage (AbstractSearchMode.class, "MSG_selfComparison"), null);
        }
        return isCompareToSelf;
    }

    /**
     * A positive limit is raised by one for self-comparison; a limit of zero or less means no
     * limit and returns 0. For example, (5, true) gives 6, (5, false) gives 5, and (0, either)
     * gives 0.
     */
    private int calculateAdjustedMaxHitsToProcess (int maxHitsToProcess, boolean isCompareToSelf, DFEnvironmentRO env) {
        int adjustedMaxHitsToProcess = maxHitsToProcess;
        if (maxHitsToProcess > 0) {
            if (isCompareToSelf) { //count +1 to allow list to be reduced by 1.
                adjustedMaxHitsToProcess++;
                env.getFeedback ().addMessage (DFFeedback.Type.INFO,
                        NbBundle.getMessage (AbstractSearchMode.class,
                                "MSG_hitCountSelfComparison",
                                adjustedMaxHitsToProcess), null
                );
            } else {
                env.getFeedback ().addMessage (DFFeedback.Type.INFO,
                        NbBundle.getMessage (AbstractSearchMode.class,
                                "MSG_hitCountOtherComparison", adjustedMaxHitsToProcess), null
                );
            }
        } else {

            maxHitsToProcess = 0;
            adjustedMaxHitsToProcess = 0;
            env.getFeedback ().addMessage (DFFeedback.Type.INFO,
                    NbBundle.getMessage (AbstractSearchMode.class, "MSG_hitCountAllHits"), null);
        }
        return adjustedMaxHitsToProcess;
    }

    /**
     * Writes one query row's results and updates that row: the count goes into fields[0] and, when
     * hits exist, the output ids go into fields[1]. Hit ids are mapped to output values before
     * filtering, so index i of outputHits matches index i of hits. The count is written even when
     * nothing was found, as 0, and in that case the hit array is left out of the update.
     */
    void processSearch (
            Comparable<?> id,
            DissimilarityCalculator calculator,
            List<? extends Comparable<?>> hits, boolean isCompareToSelf,
            int max,
            DFField[] fields,
            DFEntityDataProvider queryEDP,
            DFEntityDataProvider targetEDP,
            boolean outputToConsole,
            DFField outputField,
            DFEnvironmentRW env) {
        Preconditions.checkArgument (fields.length == 2, "fields.length");
        Map<String, Object> data = new HashMap<String, Object> ();
        int processedHits = 0;
        // In a self-comparison, a single hit counts as none. For example, hits [7] gives false and
        // hits [7, 12] gives true.
        boolean hitsFound = hits.size () > (isCompareToSelf ? 1 : 0);
        if (hitsFound) {
            List<String> ids = new ArrayList<String> ();

            List<String> outputHits = generateIDsToOutput (hits, outputField, targetEDP, env);
            processedHits = processHits (hits, max, isCompareToSelf, id, outputHits, ids);
            //register new values
            data.put (fields[1].getId (), ids.toArray (new String[0]));
            //log
            if (outputToConsole) {
                logResult (id, ids, env.getFeedback ());
            }
        }
        data.put (fields[0].getId (), processedHits);
        // An unsuccessful update becomes a RuntimeException, which the per-row catch in the caller
        // handles.
        updateData (queryEDP, id, data, env);
    }

    private int processHits (List<? extends Comparable<?>> hits, int max, boolean isCompareToSelf, Comparable<?> id, List<String> outputHits,
            List<String> ids) {
        int processedHits = 0;
        // Walks hits in order, skips the row's own id in a self-comparison, and stops once max ids
        // are collected; max 0 means no limit. For example, hits [3, 7, 9] with id 7,
        // self-comparison and max 1 collect only the output value for 3 and return 1.
        for (int i = 0; i < hits.size () && (max == 0 || processedHits < max); i++) {
            Comparable currId = hits.get (i);
            if (!isCompareToSelf || !currId.equals (id)) {
                String outputID = outputHits.get (i);

                ids.add (outputID);
                processedHits++;
            }
        }
        return processedHits;
    }

    static void updateData (final DFEntityDataProvider queryEDP, final Comparable<?> id, Map<String, Object> data, DFEnvironmentRW env) {
        // Sends a single-row update and looks up its result by the same description. An
        // unsuccessful result is rethrown wrapped in a RuntimeException.
        final DFUpdateDescription updateDescr = DFUpdateDescription.create (queryEDP.getEntity (), id, data);
        final DFUpdateResult res = queryEDP.update (Collections.singletonList (updateDescr), env).get (updateDescr);

        if (!res.isSuccessful ()) {
            throw new RuntimeException (res.getException ());
        }
    }

    /**
     * Returns one string per hit, in the same order as hits. With no output field, or when the
     * output field is the target's id field, the ids are used as text. Otherwise the target rows
     * are loaded and each row's output value is used, and a null value becomes "null" through
     * String.valueOf.
     */
    List<String> generateIDsToOutput (List<? extends Comparable<?>> hits, DFField outputField, DFEntityDataProvider targetEDP, DFEnvironmentRW env) {
        List<String> result = Lists.newArrayListWithExpectedSize (hits.size ());
        if (outputField == null || targetEDP.getEntity ().getIdField () == outputField) {
            for (Comparable id : hits) {
                result.add (id.toString ());
            }
        } else {
            final Map<Comparable<?>, Map<String, Object>> data = targetEDP.getData (hits, env);
            for (Comparable id : hits) {
                final Object val = data.get (id).get (outputField.getId ());
                result.add (String.valueOf (val));
            }
        }
        return result;
    }

    void logResult (final Object id, final List<String> ids, final DFFeedback fb) {
        // Builds one line: the query id, a tab, then the output ids joined by commas, for example
        // "7\t3,9\n".
        StringBuilder buf = new StringBuilder ();
        buf.append (id);
        buf.append ("\t");
        for (int i = 0; i < ids.size (); i++) {
            if (i > 0) {
                buf.append (",");
            }
            buf.append (ids.get (i));
        }
        buf.append ("\n");
        fb.addMessage (DFFeedback.Type.INFO, buf.toString (), null);
    }

    /**
     * Size for the hit text array: 65535 without a limit, otherwise 26 per hit but never below
     * 4000. For example, 10 hits gives 260, which becomes 4000, and 200 hits gives 5200.
     */
    int getHitFieldSize (int maxHits) {
        if (maxHits <= 0) {
            return DEFAULT_HIT_FIELD_SIZE;
        }
        int size = maxHits * MAX_ONE_HIT_SIZE;
        if (size < MAX_VARCHAR_SIZE) {
            return MAX_VARCHAR_SIZE;
        } else {
            return size;
        }
    }
}
