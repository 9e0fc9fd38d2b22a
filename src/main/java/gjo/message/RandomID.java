/*
 * Joins a random number from 0 to 999 and the current millisecond clock with a hyphen.
 */
package gjo.message;

import java.util.Random;

/**
 * RandomID.java
 * 
 */
public class RandomID {

    private static Random r = new Random();

    /**
     * getID
     */
    public static String getID() {
        return "" + r.nextInt(1000) + "-" + System.currentTimeMillis();
    }

}
