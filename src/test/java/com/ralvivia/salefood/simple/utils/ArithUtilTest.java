package com.ralvivia.salefood.simple.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Money and weights are computed on decimals and rounded half up to the scale the caller asks. */
public class ArithUtilTest {

    @Test
    public void arithmeticIsExactAndRoundsHalfUp() {
        // 0.1 + 0.2 in double is 0.30000000000000004, so a delta of 0 passes only if add returns
        // exactly 0.3.
        assertEquals(0.3, ArithUtil.add(0.1, 0.2, 2), 0);
        // The sum is 3.305 and must round half up to 3.31; a double sum just under 3.305 would
        // give 3.3.
        assertEquals(3.31, ArithUtil.add(1.10, 2.205, 2), 0);
        assertEquals(110.25, ArithUtil.sub(ArithUtil.add(100.5, 30, 2), 20.25, 2), 0);
        // 12.5 kg at 3.3 is 41.25, money is kept whole; 2.45 x 4 = 9.8 rounds up to 10
        assertEquals(41.0, ArithUtil.mul(12.5, 3.3, 0), 0);
        assertEquals(10.0, ArithUtil.mul(ArithUtil.div(245, 100.0, 4), 4, 0), 0);
        // download progress: 1536 of 4096 bytes is 0.375, 37.5 percent shows as 38
        assertEquals(38, ArithUtil.mul(ArithUtil.div(1536L, 4096L, 3), 100, 0).intValue());
        assertEquals(2.5, ArithUtil.div(5, 2.0, 2), 0);
    }

    @Test
    public void subZeroAndDotDropsTrailingZerosOnly() {
        // 30.0 + "" is "30.0", so ".0" is dropped.
        assertEquals("30", ArithUtil.subZeroAndDot(30.0 + ""));
        assertEquals("2.5", ArithUtil.subZeroAndDot("2.50"));
        assertEquals("1", ArithUtil.subZeroAndDot("1."));
        assertEquals("100", ArithUtil.subZeroAndDot("100"));
        // "0.3" relies on add returning exactly 0.3.
        assertEquals("0.3", ArithUtil.subZeroAndDot(ArithUtil.add(0.1, 0.2, 2) + ""));
    }
}
