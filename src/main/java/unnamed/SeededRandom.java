package unnamed;

import java.util.Random;

/**
 * A Random seeded with the current time.
 */
public class SeededRandom extends Random {

    public SeededRandom() {
        super(System.currentTimeMillis());
    }
}
