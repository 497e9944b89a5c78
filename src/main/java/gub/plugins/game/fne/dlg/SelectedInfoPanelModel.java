/*
 * Holds the filter, name and summary for one selection of game pieces. Any change to the filter's
 * table model rebuilds the summary by running all the controller's game pieces through the current
 * filter. The summary is built in the constructor, so getSummary is never null after construction.
 */
package gub.plugins.game.fne.dlg;

import gub.GameController;
import gub.gp.filter.Filter;
import gub.gp.filter.FilterConstructorRow;
import gub.gp.filter.FilterConstructorTableModel;
import gub.gp.filter.NoFilter;
import gub.plugins.game.fne.gp.FNEPiecesSummary;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.util.ArrayList;

public class SelectedInfoPanelModel
{
    private FilterConstructorTableModel model = null;
    private String name;

    private transient GameController controller;
    private transient FNEPiecesSummary summary;

    public SelectedInfoPanelModel( GameController controller )
    {
        this.controller = controller;
        refreshSummary();
    }

    public FilterConstructorTableModel getFilterConstructorTableModel() {
        return model;
    }
    public void setFilterConstructorTableModel( FilterConstructorTableModel model ) {
        this.model = model;
        refreshSummary();
    }

    public GameController getGameController()
    {
        return controller;
    }


    /**
     * A missing table model means no filtering, so a NoFilter is returned in its place.
     */
    public Filter getFilter() {

        if ( model == null ) return new NoFilter();

        return model.constructedFilter();
    }

    /**
     * A null row list yields a fresh table model with no given rows, not a null model; either way
     * the summary is rebuilt.
     */
    public void setFilter( ArrayList<FilterConstructorRow> rows ) {

        if ( rows == null ) {
            model = new FilterConstructorTableModel( controller );
        }
        else {
            model = new FilterConstructorTableModel( controller, rows );
        }

        refreshSummary();
    }

    public String getName() {
        return name;
    }
    public void setName( String name ) {
        this.name = name;
    }

    public void refreshSummary() {
        summary = new FNEPiecesSummary();
        // The typed toArray requires every piece returned by the controller to be a UnitGamePiece.
        UnitGamePiece[] allShips = controller.getGamePieces( false ).toArray( new UnitGamePiece[0] );
        summary.addShips( controller.filterGamePiecesByFilter( allShips, getFilter() ) );
    }

    public FNEPiecesSummary getSummary() {
        return summary;
    }
}
