/*
 * Stand-in for the host application's part: it loads SMILES files into in-memory tables, lists the
 * search modes for the target, runs the chosen one and prints each query row with its new fields.
 *
 * Arguments: MODE-NAME QUERY.smi [TARGET.smi] [--limit N] [--prefix P] [--names] [--echo]
 * Without a target file the query table is compared with itself. --limit 0 (the default) keeps
 * all hits; --names names the hits by the target's Name field; --echo also writes the results to
 * the feedback.
 */
package com.im.df.host;

import chemaxon.jchem.db.TableType;

import com.im.commons.progress.DFEnvironmentRO;
import com.im.df.api.chem.MarvinStructure;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFEntityDataProvider;
import com.im.df.api.dml.DFEntityDataProviders;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.support.SortDirective;
import com.im.ijc.chem.overlap.calculator.OverlapSearchMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.exception.CDKException;

public final class OverlapAnalysisHost {
    /** The fields that every loaded table has: ID, Structure and Name. */
    private static final int LOADED_FIELDS = 3;

    private OverlapAnalysisHost() {
    }

    public static void main(String[] args) throws IOException {
        List<String> files = new ArrayList<>();
        int limit = 0;
        String prefix = null;
        boolean names = false;
        boolean echo = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--limit" -> limit = Integer.parseInt(args[++i]);
                case "--prefix" -> prefix = args[++i];
                case "--names" -> names = true;
                case "--echo" -> echo = true;
                default -> files.add(args[i]);
            }
        }
        if (files.size() < 2) {
            System.out.println("Arguments: MODE-NAME QUERY.smi [TARGET.smi] [--limit N] [--prefix P] [--names] [--echo]");
            return;
        }
        DFEntity query = load("query", Files.readAllLines(Paths.get(files.get(1))));
        DFEntity target = files.size() > 2 ? load("target", Files.readAllLines(Paths.get(files.get(2)))) : query;

        List<? extends OverlapSearchMode> modes = OverlapSearchMode.Factory.findApplicableSearchModes(target);
        OverlapSearchMode mode = null;
        System.out.println("Search modes for " + target.getName() + ":");
        for (OverlapSearchMode m : modes) {
            System.out.println("  " + m.getName() + ": " + m.getDescription());
            mode = m.getName().equalsIgnoreCase(files.get(0)) ? m : mode;
        }
        if (mode == null) {
            System.out.println("No search mode is named " + files.get(0));
            return;
        }
        mode.setMaxResultCount(limit);
        DFField outputField = names ? target.getFields().get(LOADED_FIELDS - 1) : null;
        mode.executeOverlapAnalysis(new OverlapSearchMode.Context(query, prefix, outputField, echo));
        print(query);
    }

    /** A table of the lines "SMILES name"; a structure that does not parse is left empty. */
    public static DFEntity load(String name, List<String> lines) {
        DFEntity entity = new DFEntity(name, TableType.MOLECULES);
        DFField structure = entity.addField("Structure", DFField.Type.STRUCTURE);
        DFField title = entity.addField("Name", DFField.Type.TEXT);
        for (String line : lines) {
            if (line.isBlank()) {
                continue;
            }
            String[] parts = line.trim().split("\\s+", 2);
            Map<String, Object> row = new HashMap<>();
            row.put(title.getId(), parts.length > 1 ? parts[1] : null);
            try {
                row.put(structure.getId(), MarvinStructure.fromSmiles(parts[0]));
            } catch (CDKException ex) {
                System.out.println(name + ": no structure in \"" + line + "\": " + ex.getMessage());
            }
            DFEntityDataProviders.find(entity).insert(row);
        }
        return entity;
    }

    private static void print(DFEntity entity) {
        DFEntityDataProvider edp = DFEntityDataProviders.find(entity);
        List<DFField> fields = entity.getFields();
        Map<Comparable<?>, Map<String, Object>> rows = edp.getData(
                edp.queryForIds(DFTermExpression.ALL_DATA, SortDirective.EMPTY, DFEnvironmentRO.DEV_NULL), DFEnvironmentRO.DEV_NULL);
        for (Map.Entry<Comparable<?>, Map<String, Object>> row : rows.entrySet()) {
            StringBuilder line = new StringBuilder(row.getKey() + " " + row.getValue().get(fields.get(LOADED_FIELDS - 1).getId()));
            for (DFField f : fields.subList(LOADED_FIELDS, fields.size())) {
                Object value = row.getValue().get(f.getId());
                line.append(" | ").append(f.getName()).append(": ")
                        .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
            }
            System.out.println(line);
        }
    }
}
