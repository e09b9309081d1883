/*
 * Declares a predicate that decides, row by row, whether a table model row is accepted.
 */
package usda.weru.util.table;

import com.klg.jclass.table.TableDataModel;

public interface RowFilter {
  /**
   * Returns true when the row at rowIndex in model passes.
   */
  boolean acceptRow(TableDataModel model, int rowIndex);
}
