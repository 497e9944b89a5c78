/*
 * One SPEED record of an expendable type file: the name of a speed class (for example "Slow") and
 * the movement it gives per turn.
 */
package gub.plugins.game.sfb.expendable;

public class SpeedType {
    String name;
    int speed;

    public SpeedType(String name, int speed) {
        this.name = name;
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public int getSpeed() {
        return speed;
    }

    public String toString() {
        return name + " - " + speed;
    }
}
