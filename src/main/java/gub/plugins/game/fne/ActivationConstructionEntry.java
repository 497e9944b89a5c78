/*
 * Holds one shipyard row: a count of ships of one type for one race, whether the row is an
 * activation or a new build, an optional conversion target, and build and conversion costs that
 * are each split into a base, heavy-fighter and fighter part. Cost text is parsed and formatted
 * through ShipInfoTable's static helpers, and getTotalCost folds the parts into one figure for the
 * row.
 */
package gub.plugins.game.fne;

import java.io.Serializable;

/**
 * This is an entry in a shipyard table for activation or construction.
 */
public class ActivationConstructionEntry implements Serializable {
	boolean activation;
	/**
	 * Defaults to one ship, so a fresh row's total already counts a single unit.
	 */
	short numOfType=1;
	String race="";
	String type="";
	float buildCost;
	float buildHeavyFighterCost;
	float buildFighterCost;
	String convertTo="";
	float convertCost;
	float convertHeavyFighterCost;
	float convertFighterCost;
	/**
	 * Activation rows count only the conversion parts, and that sum is cut to a whole number
	 * before it is multiplied by numOfType (2.5 with 3 ships gives 2*3 = 6). Build rows add all
	 * six parts with no truncation.
	 */
	public float getTotalCost(){
		if(activation){
			return (int)(convertCost+convertHeavyFighterCost+convertFighterCost)*numOfType;
		}else{
			return (buildCost+buildHeavyFighterCost+buildFighterCost+convertCost+convertHeavyFighterCost+convertFighterCost)*numOfType;
		}
	}
	public String getFormattedBuildCost(){
		return ShipInfoTable.getFormattedCost(buildCost,buildHeavyFighterCost,buildFighterCost);
	}
	public String getFormattedConversionCost(){
		return ShipInfoTable.getFormattedCost(convertCost,convertHeavyFighterCost,convertFighterCost);
	}

	/**
	 * Takes cost text; when processFormattedCost returns null, the three conversion fields keep
	 * their old values.
	 */
	public void setConversionCost(String s) {
		ShipInfoTable.Cost cost=ShipInfoTable.processFormattedCost(s);
		if(cost==null) return;
        convertCost=cost.getCost();
        convertHeavyFighterCost=cost.getHeavyFighterCost();
        convertFighterCost=cost.getFighterCost();
	}
	/**
	 * Works like setConversionCost but fills the three build parts.
	 */
	public void setBuildCost(String s) {
		ShipInfoTable.Cost cost=ShipInfoTable.processFormattedCost(s);
		if(cost==null) return;
        buildCost=cost.getCost();
        buildHeavyFighterCost=cost.getHeavyFighterCost();
        buildFighterCost=cost.getFighterCost();
	}
	public boolean isActivation() {
		return activation;
	}

	public void setActivation(boolean b) {
		activation = b;
	}

	
	public short getNumOfType() {
		return numOfType;
	}

	public void setNumOfType(short b) {
		numOfType = b;
	}

	public String getType() {
		return type;
	}

	public void setType(String s) {
		type = s;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String s) {
		race = s;
	}

	public float getBuildCost() {
		return buildCost;
	}

	public void setBuildCost(float i) {
		buildCost = i;
	}

	public String getConvertTo() {
		return convertTo;
	}

	public void setConvertTo(String s) {
		convertTo = s;
	}

	public float getConvertCost() {
		return convertCost;
	}

	public void setConvertCost(float i) {
		convertCost = i;
	}
	/**
	 * 
	 * @return the built type of ship, or converted.
	 */
	public String getBuiltType(){
		// Falls back to the original type when convertTo is null or empty.
		if(convertTo!=null && convertTo.length()!=0) return convertTo;
		return type;
	}
	public float getBuildFighterCost() {
		return buildFighterCost;
	}

	public void setBuildFighterCost(float i) {
		buildFighterCost = i;
	}

	public float getConvertFighterCost() {
		return convertFighterCost;
	}

	public void setConvertFighterCost(float i) {
		convertFighterCost = i;
	}
	public float getBuildHeavyFighterCost() {
		return buildHeavyFighterCost;
	}

	public void setBuildHeavyFighterCost(float i) {
		buildHeavyFighterCost = i;
	}

	public float getConvertHeavyFighterCost() {
		return convertHeavyFighterCost;
	}

	public void setConvertHeavyFighterCost(float i) {
		convertHeavyFighterCost = i;
	}

}
