/*
 * Checks the robot's shield and arc geometry against hand-computed answers, with the ship always
 * placed at hex (21,15). Each helper builds a fresh RobotPlayer, sets the target hex, and sets a
 * facing only when one is given. It then compares the result and prints a line for each mismatch.
 * main runs the base-shield, facing-shield and arc groups in turn; passing cases print nothing
 * except the range markers.
 */
package gub.plugins.game.sfb_cadet.ai;

import pd.pfranz.map.BoardLocation;

public class TestRobotPlayer {

	/**
	 * Adds 1.0 to the robot's 0-based result, so the expected values are 1-based and a half value
	 * marks a boundary. A null facing tests baseFacingShield; any other facing tests
	 * adjustFacingShield.
	 */
	static double getShieldFacing( int x, int y, String facing ){
		RobotPlayer robot = new RobotPlayer();
		robot.setTarget(new BoardLocation(x,y));
		robot.setCurrent(new BoardLocation(21,15));
		if (facing != null){
			robot.setCurrentFacing(facing);
			return (1.0 + robot.adjustFacingShield());
		} else {
			return (1.0 + robot.baseFacingShield());
		}
	}
	
	/**
	 * Uses exact double comparison. This works because the robot only returns whole or half
	 * values, which are exact in binary.
	 */
	static boolean testShieldFacing( int x, int y, String facing, double shield ){
		double actualShield = getShieldFacing(x, y, facing);
		if ( actualShield != shield){
			System.out.println("Failed: Target Hex (" + x + 
					"," + y + ") Ship Facing = " + facing 
					+ " : Shield Facing = " + actualShield 
					+ " (Expected: " + shield + ")");
			return false;
		}
		return true;
	}
	
	/**
	 * A null facing leaves currentFacing unset, so baseArc's facing lookup gets null.
	 */
	static String getShieldArc( int x, int y, String facing ){
		RobotPlayer robot = new RobotPlayer();
		robot.setTarget(new BoardLocation(x,y));
		robot.setCurrent(new BoardLocation(21,15));
		if (facing != null){
			robot.setCurrentFacing(facing);
		}
		return robot.baseArc();
	}
	
	/**
	 * Compares the full arc string, order and separators included, so "RF;LF;" and "LF;RF;" count
	 * as different.
	 */
	static boolean testShieldArc( int x, int y, String facing, String shield ){
		String actualShield = getShieldArc(x, y, facing);
		if ( !actualShield.equals(shield)){
			System.out.println("Failed: Target Hex (" + x + 
					"," + y + ") Ship Facing = " + facing 
					+ " : Shield Arc = " + actualShield 
					+ " (Expected: " + shield + ")");
			return false;
		}
		return true;
	}
	
    /**
     * Expected shield numbers for target hexes around the ship, grouped by the range printed after
     * each block.
     */
    public void testBaseShields(){
    	new RobotPlayer();
    	testShieldFacing(19,12,null,6.5);
    	testShieldFacing(20,11,null,1.0);
    	testShieldFacing(21,11,null,1.0);
    	testShieldFacing(22,11,null,1.0);
    	testShieldFacing(23,12,null,1.5);
    	testShieldFacing(24,12,null,2.0);
    	testShieldFacing(25,13,null,2.0);
    	testShieldFacing(25,14,null,2.0);
    	testShieldFacing(25,15,null,2.5);
    	testShieldFacing(25,16,null,3.0);
    	testShieldFacing(25,17,null,3.0);
    	testShieldFacing(24,17,null,3.0);
    	testShieldFacing(23,18,null,3.5);
    	testShieldFacing(20,18,null,4.0);
    	testShieldFacing(22,18,null,4.0);
    	testShieldFacing(21,19,null,4.0);
    	testShieldFacing(19,18,null,4.5);
    	testShieldFacing(18,17,null,5.0);
    	testShieldFacing(17,17,null,5.0);
    	testShieldFacing(17,16,null,5.0);
    	testShieldFacing(17,15,null,5.5);
    	testShieldFacing(17,14,null,6.0);
    	testShieldFacing(17,13,null,6.0);
    	testShieldFacing(18,12,null,6.0);	
    	System.out.println("Range 4 complete\n");
    	
    	testShieldFacing(19,11,null,1.0);
    	testShieldFacing(20,10,null,1.0);
    	testShieldFacing(21,10,null,1.0);
    	testShieldFacing(22,10,null,1.0);
    	testShieldFacing(23,11,null,1.0);
    	testShieldFacing(24,11,null,2.0);
    	testShieldFacing(25,12,null,2.0);
    	testShieldFacing(26,12,null,2.0);
    	testShieldFacing(26,13,null,2.0);
    	testShieldFacing(26,14,null,2.0);
    	testShieldFacing(26,15,null,3.0);
    	testShieldFacing(26,16,null,3.0);
    	testShieldFacing(26,17,null,3.0);
    	testShieldFacing(26,18,null,3.0);
    	testShieldFacing(24,18,null,3.0);
    	testShieldFacing(23,19,null,4.0);
    	testShieldFacing(22,19,null,4.0);
    	testShieldFacing(21,20,null,4.0);
    	testShieldFacing(20,19,null,4.0);
    	testShieldFacing(19,19,null,4.0);
    	testShieldFacing(18,18,null,5.0);
    	testShieldFacing(17,18,null,5.0);
    	testShieldFacing(16,17,null,5.0);
    	testShieldFacing(16,16,null,5.0);
    	testShieldFacing(16,15,null,5.0);
    	testShieldFacing(16,14,null,6.0);
    	testShieldFacing(16,13,null,6.0);
    	testShieldFacing(16,12,null,6.0);
    	testShieldFacing(17,12,null,6.0);
    	testShieldFacing(18,11,null,6.0);
    	System.out.println("Range 5 complete\n");
    	
    	testShieldFacing(20,12,null,1.0);
    	testShieldFacing(21,12,null,1.0);
    	testShieldFacing(22,12,null,1.0);
    	testShieldFacing(23,13,null,2.0);
    	testShieldFacing(24,13,null,2.0);
    	testShieldFacing(24,14,null,2.0);
    	testShieldFacing(24,15,null,3.0);
    	testShieldFacing(24,16,null,3.0);
    	testShieldFacing(23,17,null,3.0);
    	testShieldFacing(22,17,null,4.0);
    	testShieldFacing(21,18,null,4.0);
    	testShieldFacing(20,17,null,4.0);
    	testShieldFacing(19,17,null,5.0);
    	testShieldFacing(18,16,null,5.0);
    	testShieldFacing(18,15,null,5.0);
    	testShieldFacing(18,14,null,6.0);
    	testShieldFacing(18,13,null,6.0);
    	testShieldFacing(19,13,null,6.0);
    	System.out.println("Range 3 complete\n");
    	
    	testShieldFacing(21,13,null,1.0);
    	testShieldFacing(22,13,null,1.5);
    	testShieldFacing(23,14,null,2.0);
    	testShieldFacing(23,15,null,2.5);
    	testShieldFacing(23,16,null,3.0);
    	testShieldFacing(22,16,null,3.5);
    	testShieldFacing(21,17,null,4.0);
    	testShieldFacing(20,16,null,4.5);
    	testShieldFacing(19,16,null,5.0);
    	testShieldFacing(19,15,null,5.5);
    	testShieldFacing(19,14,null,6.0);
    	testShieldFacing(20,13,null,6.5);
    	// A distant target checked in the same group as the near hexes.
    	testShieldFacing(29,3,null,1.5);
    }
    
    /**
     * The same target (2,5) under three facings shows the rotation. B expects 5.0, F expects 1.0
     * and E expects 2.0.
     */
    public void testFacingShields(){
    	testShieldFacing(22,13,"B",6.5);
    	testShieldFacing(2,5,"B",5.0);
    	testShieldFacing(2,5,"F",1.0);
    	testShieldFacing(2,5,"E",2.0);
    }
    /**
     * These arc cases share their targets and facings with testFacingShields. A boundary bearing
     * gives a two-arc string, as with facing F at (2,5).
     */
    public void testArcs(){
    	testShieldArc(22,13,"B","LF;");
    	testShieldArc(2,5,"B","L;LR;");
    	testShieldArc(2,5,"F","RF;LF;");
    	testShieldArc(2,5,"E","R;RF;");
    }
    public static void main(String[] args){
    	TestRobotPlayer test = new TestRobotPlayer();
    	test.testBaseShields();
    	test.testFacingShields();
    	test.testArcs();
    }
}
