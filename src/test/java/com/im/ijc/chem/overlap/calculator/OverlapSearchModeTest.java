/*
 * Checks how overlap search modes are discovered for a target table and what each mode writes into
 * the query table. Every test runs a mode through the run helper: it looks the mode up by name,
 * sets the hit limit, executes it on a query table and then reads back all query rows by id. The
 * tests' expectations cover which rows each mode finds, the field names, and the hit order. They
 * also cover how the mode reacts to errors, to locks and to calls made in the wrong order. Before
 * each test, System.out is swapped for a buffer so that the printed feedback can be searched, and
 * the stream is put back afterwards.
 */
package com.im.ijc.chem.overlap.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import chemaxon.jchem.db.TableType;
import chemaxon.sss.search.JChemSearchOptions;

import com.im.commons.progress.DFEnvironmentRO;
import com.im.commons.progress.DFLock;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFEntityDataProvider;
import com.im.df.api.dml.DFEntityDataProviders;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.support.SortDirective;
import com.im.df.api.util.DIFUtilities;
import com.im.df.host.OverlapAnalysisHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The search modes as the host joins them: found in the global Lookup, run on in-memory tables. */
public class OverlapSearchModeTest {
    /** For benzoic acid each mode finds other rows. */
    private static final List<String> TARGET = List.of("OC(=O)c1ccccc1 acid", "[O-]C(=O)c1ccccc1 anion",
            "[O-]C(=O)c1ccccc1.[Na+] salt", "c1ccccc1 benzene", "Cc1ccc(cc1)C(O)=O toluic");

    /**
     * Collects everything printed to System.out during one test; the tests search it for "[ERROR]
     * ..." lines and for echoed hits.
     */
    private final ByteArrayOutputStream feedback = new ByteArrayOutputStream();
    /**
     * Keeps the real stream so that restoreOutput can put it back; otherwise later tests would
     * keep writing into an old buffer.
     */
    private PrintStream stdout;

    @Before
    public void captureFeedback() {
        stdout = System.out;
        // With autoflush set to true, each println reaches the buffer at once, so
        // feedback.toString() sees messages printed just before the assertion.
        System.setOut(new PrintStream(feedback, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
    }

    @Test
    public void modesAreFoundByTheTargetTableType() {
        // The lists are compared in order, so the factory must return the modes in this order;
        // query-structure and Markush targets each lose two of the six modes.
        assertEquals(List.of("Duplicate search", "Full search", "Full fragment search", "Substructure search",
                "Superstructure search", "Similarity search"), names(TableType.MOLECULES));
        assertEquals(List.of("Duplicate search", "Full search", "Full fragment search", "Superstructure search"),
                names(TableType.QUERY_STRUCTURES));
        assertEquals(List.of("Duplicate search", "Full search", "Full fragment search", "Substructure search"),
                names(TableType.MARKUSH_LIBRARIES));
    }

    @Test
    public void duplicateSearch() {
        // Of the five target rows, only row 1 (the acid itself) counts as a duplicate; the anion
        // and the salt differ from it.
        assertHits("Duplicate search", "Duplicate count", "Duplicates", "1");
    }

    @Test
    public void fullSearch() {
        assertHits("Full search", "Hit count", "Hits", "1", "2");
    }

    @Test
    public void fullFragmentSearch() {
        assertHits("Full fragment search", "Hit count", "Hits", "1", "2", "3");
    }

    @Test
    public void substructureSearch() {
        assertHits("Substructure search", "Hit count", "Hits", "1", "2", "3", "5");
    }

    @Test
    public void superstructureSearch() {
        assertHits("Superstructure search", "Hit count", "Hits", "1", "2", "4");
    }

    @Test
    public void similaritySearchWritesCountMaximumAndHitsBestFirst() {
        // Row 1 of the query is the only query row; benzene (target row 4) is the one target row
        // left out.
        Map<String, Object> row = run("Similarity search", load("OC(=O)c1ccccc1 acid"), load(TARGET), 0, null).get(1);
        assertEquals(4, row.get("Similar count"));
        assertEquals(1.0f, row.get("Maximum similarity"));
        // Hits are written as "id (score)" with three decimals and sorted best first, so toluic
        // acid (0.545) comes before the anion (0.524).
        assertEquals(List.of("1 (1.000)", "5 (0.545)", "2 (0.524)", "3 (0.500)"), row.get("Similar hits"));
    }

    @Test
    public void searchOptionsTakeThePanelSettingsAndThenTheLimit() {
        OverlapSearchMode mode = mode("Similarity search", load(TARGET));
        ((JSpinner) mode.getSearchParametersPanel().getComponent(1)).setValue(0.8);
        mode.setMaxResultCount(7);
        // The options take the threshold from the panel and then the limit, so setting the limit
        // does not clear the panel value.
        JChemSearchOptions options = mode.getSearchOptions();
        // The spinner holds a double and the options hold a float, hence the tolerance.
        assertEquals(0.8f, options.getSimilarityThreshold(), 1e-6f);
        assertEquals(7, options.getMaxResultCount());
    }

    @Test
    public void selfComparisonDropsTheOwnRowAndSearchesOneMore() {
        DFEntity table = load("c1ccccc1 benzene", "Cc1ccccc1 toluene", "Oc1ccccc1 phenol");
        // The query and the target are the same table with a limit of 1: benzene finds all three
        // rows, its own row is dropped, and one hit is still left. The test expects this to work
        // because the mode searches for one more row than the limit.
        Map<Object, Map<String, Object>> rows = run("Substructure search", table, table, 1, null);
        assertEquals(1, rows.get(1).get("Hit count"));
        assertEquals(List.of("2"), rows.get(1).get("Hits"));
        // Toluene matches only itself, so after its own row is dropped the count is 0 and the hits
        // field is null rather than an empty list.
        assertEquals(0, rows.get(2).get("Hit count"));
        assertNull(rows.get(2).get("Hits"));
    }

    @Test
    public void selfComparisonMaximumSimilarityIsTheBestOtherRow() {
        DFEntity table = load("CCc1ccccc1 ethylbenzene", "CCCc1ccccc1 propylbenzene");
        Map<String, Object> row = run("Similarity search", table, table, 0, null).get(1);
        assertEquals(List.of("2 (0.579)"), row.get("Similar hits"));
        // The maximum is the other row's score, not the 1.0 of the row against itself; the
        // tolerance covers the rounding shown in "0.579".
        assertEquals(0.579f, (Float) row.get("Maximum similarity"), 0.0005f);
    }

    @Test
    public void hitLimitAndPrefixedFieldNames() {
        DFEntity query = load("c1ccccc1 benzene");
        DFEntity target = load(TARGET);
        // Benzene is a substructure of all five targets (see the count of 5 in the failing-row
        // test), so a count of 2 shows that the count follows the limit. The prefix "Sub" replaces
        // the default names, giving "Sub count" and "Sub hits".
        Map<String, Object> row = run("Substructure search", query, target, 2, "Sub").get(1);
        assertEquals(2, row.get("Sub count"));
        assertEquals(List.of("1", "2"), row.get("Sub hits"));
        row = run("Duplicate search", query, target, 0, "Dup").get(1);
        assertEquals(List.of("4"), row.get("Dup hits"));
        row = run("Similarity search", query, target, 0, "Sim").get(1);
        assertEquals(1.0f, row.get("Sim maximum similarity"));
        assertEquals(List.of("4 (1.000)"), row.get("Sim hits"));
    }

    @Test
    public void hitsNamedByTheOutputFieldAndEchoedToTheFeedback() {
        DFEntity target = load(TARGET);
        DFEntity query = load("OC(=O)c1ccccc1 acid");
        // Field index 2 of the loaded target holds the row names, so the hits become "acid" and
        // "anion" instead of the ids 1 and 2.
        OverlapSearchMode mode = mode("Full search", target);
        mode.setMaxResultCount(0);
        // The last Context argument turns on echoing each query row as "id<TAB>hits joined by
        // commas" to the feedback.
        mode.executeOverlapAnalysis(new OverlapSearchMode.Context(query, null, target.getFields().get(2), true));
        assertEquals(List.of("acid", "anion"), rows(query).get(1).get("Hits"));
        assertTrue(feedback.toString().contains("1\tacid,anion"));
        run("Full search", query, target, 0, "Quiet");
        // Without the echo flag the quiet run prints no "1<TAB>1,2" line, even though its hits are
        // ids 1 and 2.
        assertFalse(feedback.toString().contains("1\t1,2"));
    }

    @Test
    public void aFailingRowIsReportedAndTheOthersAreWritten() {
        // Row 2 has an unclosed ring and is expected to fail; the error names the row, and rows 1
        // and 3 are still written.
        Map<Object, Map<String, Object>> rows = run("Substructure search", load("c1ccccc1 benzene", "C1CC broken", "Cc1ccccc1 toluene"), load(TARGET), 0, null);
        assertTrue(feedback.toString().contains("[ERROR] The search for row 2 failed"));
        assertEquals(5, rows.get(1).get("Hit count"));
        // The failed row gets no value at all (null), not a count of 0.
        assertNull(rows.get(2).get("Hit count"));
        assertEquals(4, rows.get(3).get("Hit count"));
    }

    @Test
    public void refusedRunsAddNoFields() {
        DFEntity target = load(TARGET);
        // This table has only the ID field and one empty row, so the mode refuses it for lacking a
        // structure field.
        DFEntity noStructure = new DFEntity("plain", TableType.MOLECULES);
        DFEntityDataProviders.find(noStructure).insert(new HashMap<>());
        run("Full search", noStructure, target, 0, null);
        assertTrue(feedback.toString().contains("[ERROR] The query table has no structure field."));
        // A refused run adds no result fields, so only ID remains.
        assertEquals(1, noStructure.getFields().size());

        OverlapSearchMode mode = mode("Full search", target);
        assertThrows(IllegalArgumentException.class, () -> mode.setMaxResultCount(-1));
        // getSearchOptions needs setMaxResultCount to have been called first.
        assertThrows(IllegalStateException.class, mode::getSearchOptions);
        DFEntity query = load("c1ccccc1 benzene");
        mode.executeOverlapAnalysis(new OverlapSearchMode.Context(query, null, null, false));
        assertTrue(feedback.toString().contains("[ERROR] The overlap analysis failed: java.lang.IllegalStateException"));
        // A failed run adds no fields: 3 is the number the table was loaded with, since a
        // successful Full search adds two (5 below).
        assertEquals(3, query.getFields().size());

        run("Full search", query, target, 0, null);
        run("Full search", query, target, 0, null);
        // The second run would add "Hit count" and "Hits" again; duplicate field names are
        // refused, so the run reports this and the field count stays at 5.
        assertTrue(feedback.toString().contains("[ERROR] The result fields could not be added"));
        assertEquals(5, query.getFields().size());

        DFEntity locked = load("c1ccccc1 benzene");
        DFLock held = DIFUtilities.getLockable(DFEntityDataProviders.find(locked)).obtainLock("busy");
        // Another holder's lock on the data provider is not reported as feedback; it makes the run
        // throw.
        assertThrows(IllegalStateException.class, () -> run("Full search", locked, target, 0, null));
        held.release();
        // Once the lock is released, the same table runs normally; benzene's full-search hit is
        // row 4.
        assertEquals(List.of("4"), run("Full search", locked, target, 0, null).get(1).get("Hits"));
    }

    private void assertHits(String modeName, String countField, String hitsField, String... hits) {
        Map<String, Object> row = run(modeName, load("OC(=O)c1ccccc1 acid"), load(TARGET), 0, null).get(1);
        // The count must equal the number of expected ids, and the hits must match them in
        // best-first order.
        assertEquals(hits.length, row.get(countField));
        assertEquals(List.of(hits), row.get(hitsField));
    }

    private static List<String> names(TableType type) {
        // A new entity that has only a table type is enough for mode discovery.
        return OverlapSearchMode.Factory.findApplicableSearchModes(new DFEntity("target", type)).stream()
                .map(OverlapSearchMode::getName).toList();
    }

    private static DFEntity load(String... lines) {
        return load(List.of(lines));
    }

    private static DFEntity load(List<String> lines) {
        // Each line is "SMILES name"; rows get ids 1..n in line order, which is what the expected
        // hit ids refer to.
        return OverlapAnalysisHost.load("table", lines);
    }

    private static OverlapSearchMode mode(String name, DFEntity target) {
        // If the target type does not offer the named mode, orElseThrow makes the test fail here.
        return OverlapSearchMode.Factory.findApplicableSearchModes(target).stream()
                .filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
    }

    /** Runs the mode and returns the query rows by id, their values by field name. */
    private static Map<Object, Map<String, Object>> run(String modeName, DFEntity query, DFEntity target, int limit, String prefix) {
        OverlapSearchMode mode = mode(modeName, target);
        mode.setMaxResultCount(limit);
        // The context has no output field, so hits are ids, and the echo is off.
        mode.executeOverlapAnalysis(new OverlapSearchMode.Context(query, prefix, null, false));
        return rows(query);
    }

    private static Map<Object, Map<String, Object>> rows(DFEntity entity) {
        DFEntityDataProvider edp = DFEntityDataProviders.find(entity);
        Map<Object, Map<String, Object>> result = new HashMap<>();
        // ALL_DATA returns every row id; DEV_NULL drops any feedback from these reads.
        edp.getData(edp.queryForIds(DFTermExpression.ALL_DATA, SortDirective.EMPTY, DFEnvironmentRO.DEV_NULL), DFEnvironmentRO.DEV_NULL)
                .forEach((id, values) -> {
                    Map<String, Object> row = new HashMap<>();
                    for (DFField f : entity.getFields()) {
                        Object value = values.get(f.getId());
                        // Arrays are turned into lists because assertEquals compares arrays by
                        // identity, not by content.
                        row.put(f.getName(), value instanceof String[] ? Arrays.asList((String[]) value) : value);
                    }
                    result.put(id, row);
                });
        return result;
    }
}
