/*
 * Runs a one-line Ruby scriptlet in the shared default container and checks that doubling and
 * summing 1, 2 and 3 gives 12.
 */
package com.evdalor.common.script;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JRubyContainerTest {

	@Test
	public void runsScriptlet() {
		Object result = JRubyContainer.getDefault().getContainer().runScriptlet("[1, 2, 3].map { |x| x * 2 }.sum");
		assertEquals(12L, ((Number) result).longValue());
	}
}
