package com.talmelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The blood-pressure grading every measurement is stored with. */
public class KUtilTest {

	private static int level(int sbp, int dbp) {
		return KUtil.getBloodPressEvaluation(sbp, dbp)[0];
	}

	@Test
	public void gradeFollowsTheHigherOfSystolicAndDiastolic() {
		assertEquals(0, level(85, 55));
		assertEquals(1, level(115, 75));
		assertEquals(2, level(130, 85));
		assertEquals(3, level(150, 80));
		assertEquals(4, level(125, 102));
		assertEquals(5, level(185, 90));
		// a low diastolic with a high systolic is graded by the high value
		assertEquals(3, level(145, 55));
	}

	@Test
	public void scoreLiesInTheBandOfTheGrade() {
		for (int[] bp : new int[][] { { 85, 55 }, { 115, 75 }, { 130, 85 }, { 150, 95 }, { 170, 105 }, { 200, 120 } }) {
			int[] e = KUtil.getBloodPressEvaluation(bp[0], bp[1]);
			assertTrue(e[2] >= e[0] * 20 && e[2] <= e[0] * 20 + 20);
		}
	}
}
