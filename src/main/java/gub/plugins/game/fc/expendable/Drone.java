package gub.plugins.game.fc.expendable;

/**
 * Expendable Definition for a drone or missile
 *
 */
public class Drone extends ExpendableTypeDef
{
	private static final long serialVersionUID = 5394435031243127118L;
	static ExpendableTypeWrapper[] drones;
  public static final Drone drone = new Drone();
  public static final Drone antiDrone = new Drone(true);

  static {
    drones = new ExpendableTypeWrapper[2];
    drones[0] = ExpendableTypeWrapper.emptyWrapper;
    drones[1] = new ExpendableTypeWrapper(drone);
  }

  /**
   * Get the list of ExpendableTypeWrapper offered for drone boxes
   * @return the empty wrapper followed by the drone wrapper
   */
  public static ExpendableTypeWrapper[] getDroneWrapperList() {
    return drones;
  }
  
  private Drone()
  {
    super(ExpendableType.DRONE,"DRONE",24,4,12,1f); 
  }

  private Drone(boolean antiDrone)
  {
    super(ExpendableType.DRONE,"DRONE",antiDrone ? 128 : 24,
      antiDrone ? 1 : 4,12,antiDrone ? .5f : 1f); 
  }

  public String toString() {
  	return "Drone";
  }
}
