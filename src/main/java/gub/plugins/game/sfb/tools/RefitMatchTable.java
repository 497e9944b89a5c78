/*
 * Shows a two-column table that pairs each base refit with a chosen variant refit, using
 * RefitMatchTableModel for the data and a list editor for the variant column. Every base refit
 * starts mapped to the delete marker, and getRefitMatches returns the edited pairs.
 */
package gub.plugins.game.sfb.tools;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.ListCellEditor;

public class RefitMatchTable extends JTable {
  public RefitMatchTable(List<String> baseRefits, List<String> variantRefits) {
    super();
    List<RefitMatchTableModel.RefitMatch> refitMatches = new ArrayList<RefitMatchTableModel.RefitMatch>();
    for (String refit : baseRefits) {
      refitMatches.add(new RefitMatchTableModel.RefitMatch(refit, "<Delete>"));
    }
    setModel(new RefitMatchTableModel(refitMatches));

    init(variantRefits);
  }

  protected void init(List<String> variantRefits) {
    TableColumn col = getTableHeader().getColumnModel().getColumn(RefitMatchTableModel.VARIANT_REFIT_COL);
    List<String> rank = new ArrayList<String>();
    rank.add(RefitMatchTableModel.DELETE_REFIT);
    // The delete marker is always the first choice in the editor, ahead of the variant refits in
    // their given order.
    rank.addAll(variantRefits);
    String[] refits = rank.toArray(new String[0]);
    col.setCellEditor(new ListCellEditor(refits));
  }

  public List<RefitMatchTableModel.RefitMatch> getRefitMatches() {
    return ((RefitMatchTableModel) getModel()).getRefitMatches();
  }
}
