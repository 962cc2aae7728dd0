package com.alvomex.sattazon;

/**
 * A bid on a pair of digits: the Single screen with another game name and digit count.
 */
public class Jodi extends Single {
    public Jodi() {
        game = "Jodi";
        digits = 2;
    }
}
