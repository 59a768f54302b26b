/*
 * Defines the contract for a structure overlap analysis mode, along with the types used to find
 * modes and to pass run arguments. An implementation reports a name and description, accepts a cap
 * on result count, and exposes JChem search options and a parameters panel. It then runs the
 * analysis from a Context. Factory subclasses registered in the global Lookup each decide, by the
 * entity's JChem table type, whether to build a mode for that entity. Context bundles the query
 * entity, field-name prefix, output field and console flag into one immutable value.
 */
package com.im.ijc.chem.overlap.calculator;

import chemaxon.sss.search.JChemSearchOptions;

import com.chemaxon.df.ui.query.structure.JChemSearchParametersPanel;
import com.google.common.collect.Lists;
import com.im.df.api.capabilities.StructureEntityCapability;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.util.DIFUtilities;

import java.util.Collection;
import java.util.List;

import org.openide.util.Lookup;

public interface OverlapSearchMode {    
    public String getName();
    
    public String getDescription();
    
    public void setMaxResultCount(int maxResultCount);
    
    public JChemSearchOptions getSearchOptions();
    
    public JChemSearchParametersPanel getSearchParametersPanel();    
    
    public void executeOverlapAnalysis(Context ctx);
    
    //~ Inner classes ----------------------------------------------------------

    public abstract static class Factory<T extends OverlapSearchMode> {
        
        /**
         * The public no-argument constructor lets the lookup instantiate registered subclasses.
         */
        public Factory() {
            super();
        }    
        
        /**
         * Builds one mode from each registered factory that accepts the entity's JChem table type.
         * A null from create is dropped, so the list can be empty, and it follows lookup order.
         */
        public static List<? extends OverlapSearchMode> findApplicableSearchModes(DFEntity entity) {
            List<OverlapSearchMode> result = Lists.newArrayList();
            // The raw Factory class is looked up because a parameterized type cannot serve as a
            // lookup key.
            Collection<? extends Factory> factories = Lookup.getDefault().lookupAll(Factory.class);
            StructureEntityCapability structCap = DIFUtilities.findCapability(entity, StructureEntityCapability.class);
            int jchemTableType = structCap.getJchemTableType();
            for (Factory f : factories) {
                if (f.supportsTableType(jchemTableType)) {
                    OverlapSearchMode mode = f.create(entity);
                    if (mode != null) {
                        result.add(mode);
                    }
                }
            }
            return result;
        }
        
        protected abstract T create(DFEntity entity);
        
        protected abstract boolean supportsTableType(int tableType);        
        
    }
    
    public static final class Context {
        private final DFEntity query;
        private final String prefix;
        private final DFField outputField;
        private final boolean outputToConsole;
        
        /**
         * The values are stored as given, with no null checks, and the getters are protected so
         * only this package and subclasses read them.
         */
        public Context(DFEntity query, String prefix, DFField outputField, boolean outputToConsole) {
            this.query = query;
            this.prefix = prefix;
            this.outputField = outputField;
            this.outputToConsole = outputToConsole;
        }

        protected DFEntity getQuery() {
            return query;
        }

        protected String getPrefix() {
            return prefix;
        }

        protected DFField getOutputField() {
            return outputField;
        }

        protected boolean isOutputToConsole() {
            return outputToConsole;
        }
        
    }
    
}
