/* Stand-in for the host's factory of query expressions. */
package com.im.df.api.dml;

import com.im.df.api.ddl.DFField;

import java.util.Map;

public final class DFTermsFactory {
    private DFTermsFactory() {
    }

    /** The options carry the structure search's options under "jchemSearchOptions". */
    public static DFTermExpression createFieldOperatorValueExpr(DFOperator operator, DFField field, Map<String, Object> options, Object[] values) {
        return new DFTermExpression(operator, field, options, values);
    }
}
