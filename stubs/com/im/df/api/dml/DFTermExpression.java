/* Stand-in for the host's query expression: all rows, or one field compared by an operator. */
package com.im.df.api.dml;

import com.im.df.api.ddl.DFField;

import java.util.Map;

public final class DFTermExpression {
    public static final DFTermExpression ALL_DATA = new DFTermExpression(null, null, null, null);

    final DFOperator operator;
    final DFField field;
    final Map<String, Object> options;
    final Object[] values;

    DFTermExpression(DFOperator operator, DFField field, Map<String, Object> options, Object[] values) {
        this.operator = operator;
        this.field = field;
        this.options = options;
        this.values = values;
    }
}
