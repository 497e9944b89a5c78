/*
 * The client's internal die roller: rollDie gives a 0-based face, from 0 to range-1, so callers add
 * one for the face shown.
 */
package gub;

import java.util.Random;

public class RandomDice {
   private Random random = new Random();

   public int rollDie(int range) {
      return random.nextInt(range);
   }
}
