/*
 * Backs the refit matching table with a list of base/variant pairs: column 0 holds read-only base
 * refits and column 1 holds the editable variant choice. Edits write straight into the RefitMatch
 * objects of the held list, so the list passed to the constructor shows them.
 */
package gub.plugins.game.sfb.tools;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class RefitMatchTableModel extends AbstractTableModel {
  public static final int BASE_REFIT_COL = 0, VARIANT_REFIT_COL = 1;
  /**
   * Placeholder variant meaning the base refit has no counterpart; RefitMatchTable uses it as
   * every row's starting value.
   */
  public static final String DELETE_REFIT = "<Delete>";
  private List<RefitMatch> refitMatches;

  public RefitMatchTableModel(List<RefitMatch> refitMatches) {
    super();
    this.refitMatches = refitMatches;
  }

  public int getRowCount() {
    // A null list counts as zero rows.
    return getRefitMatches() == null ? 0 : getRefitMatches().size();
  }

  public int getColumnCount() {
    return 2;
  }

  public String getColumnName(int col) {
    switch (col) {
    case BASE_REFIT_COL:
      return "Base";
    case VARIANT_REFIT_COL:
    // Any column index other than 0 is labelled Variant.
    default:
      return "Variant";
    }
  }

  public Object getValueAt(int row, int col) {
    switch (col) {
    case BASE_REFIT_COL:
      return getRefitMatches().get(row).getBaseRefit();
    case VARIANT_REFIT_COL:
      return getRefitMatches().get(row).getVariantRefit();
    default:
      return "";
    }
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (columnIndex == BASE_REFIT_COL) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Only the variant column can change; a write to column 0 is ignored even when called directly.
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    if (columnIndex == BASE_REFIT_COL) {
      return;
    } else {
      RefitMatch refit = getRefitMatches().get(rowIndex);
      refit.setVariantRefit((String) aValue);
    }
  }

  public List<RefitMatch> getRefitMatches() {
    return refitMatches;
  }

  public void setRefitMatches(List<RefitMatch> refitMatches) {
    this.refitMatches = refitMatches;
  }

  /**
   * One table row: a base refit name and the variant name chosen for it.
   */
  static class RefitMatch {
    private String baseRefit;
    private String variantRefit;

    public RefitMatch(String baseRefit, String variantRefit) {
      this.baseRefit = baseRefit;
      this.variantRefit = variantRefit;
    }

    public String getBaseRefit() {
      return baseRefit;
    }

    public void setBaseRefit(String baseRefit) {
      this.baseRefit = baseRefit;
    }

    public String getVariantRefit() {
      return variantRefit;
    }

    public void setVariantRefit(String variantRefit) {
      this.variantRefit = variantRefit;
    }

  }
}
