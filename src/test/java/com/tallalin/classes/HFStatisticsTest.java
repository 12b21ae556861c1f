/*
 * Checks the betting limit, money movement and the XP cap on statistics objects built from fixed
 * numbers.
 */
package com.tallalin.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HFStatisticsTest {

	@Test
	public void gameOutcomesMoveMoneyAndCountWinsAndLosses() {
		HFStatistics stat = new HFStatistics(500, 1, 0, 0, 0, 1, 100, 80, 0);
		// A bet equal to the money (500) is allowed; one more is refused.
		assertTrue(stat.canBet(500));
		assertFalse(stat.canBet(501));
		stat.deposit(200);
		stat.withdraw(100);
		// 500 + 200 - 100 = 600.
		assertEquals(600, stat.mMoney);
		assertEquals(1, stat.mWin);
		assertEquals(1, stat.mLose);
	}

	@Test
	public void xpIsCappedAtTheNextLevelThreshold() {
		HFStatistics stat = new HFStatistics(0, 0, 0, 0, 0, 1, 100, 80, 0);
		stat.depositXP(20);
		// Adding 20 reaches 100, and adding 30 more leaves it at 100.
		assertEquals(100, stat.mXp);
		stat.depositXP(30);
		assertEquals(100, stat.mXp);
	}
}
