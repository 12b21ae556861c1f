/*
 * Checks how money amounts are shortened: a plain number below a thousand, otherwise a K, M or B
 * suffix with at most one decimal.
 */
package com.tallalin.classes.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HFCommonTest {

	@Test
	public void amountsUnderAThousandStayWhole() {
		assertEquals("999", HFCommon.stringMoneyToFormattedStringTypes(999));
	}

	@Test
	public void largerAmountsGetTheirSuffixAndAtMostOneDecimal() {
		assertEquals("1.5K", HFCommon.stringMoneyToFormattedStringTypes(1500));
		// A whole result shows no ".0": 100000 gives "100K".
		assertEquals("100K", HFCommon.stringMoneyToFormattedStringTypes(100000));
		assertEquals("2M", HFCommon.stringMoneyToFormattedStringTypes(2000000));
		// A long literal above Integer.MAX_VALUE, so the method takes long amounts; 2,500,000,000
		// gives "2.5B".
		assertEquals("2.5B", HFCommon.stringMoneyToFormattedStringTypes(2500000000L));
	}
}
