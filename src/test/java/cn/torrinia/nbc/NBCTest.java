/*
 * Tests the naive Bayes scores on the discrete weather table and on a table whose first column is
 * marked continuous.
 */
package cn.torrinia.nbc;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.*;

public class NBCTest {

    @Test
    public void discrete() throws Exception {
        NBC nbc = new NBC();
        nbc.readArrayFile("weather.txt");
        assertEquals(new HashSet<>(Arrays.asList("yes", "no")), new HashSet<>(nbc.eigenvalue()));
        // The scores are not normalised, since 0.2420 and 0.9408 do not sum to 1.
        assertEquals(0.2420, nbc.start("sunny", "cool", "high", "true", "yes"), 0.0001);
        assertEquals(0.9408, nbc.start("sunny", "cool", "high", "true", "no"), 0.0001);
        // An unknown decision, a null query or an unseen attribute value each give 0 instead of an
        // error.
        assertEquals(0, nbc.start("sunny", "cool", "high", "true", "maybe"), 0);
        assertEquals(0, nbc.start((String[]) null), 0);
        assertEquals(0, nbc.start("snowy", "cool", "high", "true", "no"), 0);
    }

    @Test
    public void continual() throws Exception {
        NBC nbc = new NBC();
        nbc.readArrayFile("temperature.txt");
        nbc.setRowContinual(0, 66.0);
        // yes: 60, 70 -> mean 65, variance 25; all: mean 75, variance 125; P(yes) = 1/2.
        // N(66; 65, 25) / N(66; 75, 125) * 1/2 = sqrt(5) * e^(81/250 - 1/50) / 2 ≈ 1.51524
        assertEquals(1.51524, nbc.start("66.0", "yes"), 0.00001);
        // The query text must equal the value given to setRowContinual exactly, since "66" against
        // 66.0 scores 0.
        assertEquals(0, nbc.start("66", "yes"), 0);
    }
}
