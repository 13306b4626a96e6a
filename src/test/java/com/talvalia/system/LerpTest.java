/*
 * Checks Lerp.lerp from 100 to 10 over a duration of 100. Times at or before 0 give 100, times at
 * or after 100 give 10, and time 50 gives 55.
 */
package com.talvalia.system;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LerpTest {
	@Test
	public void lerpHoldsTheStartBeforeTheTargetAfterAndIsLinearBetween() {
		assertEquals(100f, Lerp.lerp(100f, 10f, 100f, -5f), 0f);
		assertEquals(100f, Lerp.lerp(100f, 10f, 100f, 0f), 0f);
		assertEquals(55f, Lerp.lerp(100f, 10f, 100f, 50f), 1e-4f);
		assertEquals(10f, Lerp.lerp(100f, 10f, 100f, 100f), 0f);
		assertEquals(10f, Lerp.lerp(100f, 10f, 100f, 150f), 0f);
	}
}
