/*
 * Tests RBTreeMap against java.util.TreeMap after each put or remove and checks the red-black
 * rules each time. It also covers change listeners, argument checks and the console main program,
 * which runs with redirected standard streams.
 */
package com.quatanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

public class RBTreeMapTest
{
	private static RBTreeMap newMap()
	{
		// Casts keys to Integer, so only Integer keys can be used in these maps.
		return new RBTreeMap((a, b) -> ((Integer)a).compareTo((Integer)b));
	}

	// Returns the black height, after checking the rules below n.
	private static int check(RBTreeMap.Node n, RBTreeMap.Node parent)
	{
		// A null child counts as a black leaf with black height 1.
		if(n == null)
			return 1;
		assertSame("parent of " + n.key(), parent, n.parent());
		if(n.color() == RBTreeMap.RED)
			for(RBTreeMap.Node c : new RBTreeMap.Node[] { n.left(), n.right() })
				assertTrue("red child of red " + n.key(), c == null || c.color() == RBTreeMap.BLACK);
		int h = check(n.left(), n);
		// Both subtrees must give the same black height, or this assertion fails.
		assertEquals("black height at " + n.key(), h, check(n.right(), n));
		// Adds the node's color value to the height below it to get the height reported to the
		// parent.
		return h + n.color();
	}

	@Test
	public void consoleProgramRemovesRootInnerNodeLeafAndMissingKey() throws Throwable
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = System.in;
		PrintStream stdout = System.out;
		// Root 08, inner node 12, leaf 07, missing 99; then add 21 and show it.
		System.setIn(new ByteArrayInputStream(
			"3\n08\n3\n12\n3\n07\n3\n99\n1\n21\nu\n2\n21\n\n5\n6\n7\n".getBytes()));
		System.setOut(new PrintStream(out, true));
		try
		{
			RBTreeMap.main(new String[0]);
		}
		finally
		{
			// Restores the real streams even if main throws, so later tests read and print
			// normally.
			System.setIn(in);
			System.setOut(stdout);
		}
		// Collapses runs of whitespace so line breaks and padding in the printout don't affect the
		// contains checks.
		String printed = out.toString().replaceAll("\\s+", " ");
		assertTrue(printed, printed.contains("data=u [enter]"));
		assertTrue(printed, printed.contains("> 01 02 03 04 05 06 09 10 11 13 15 16 17 18 19 20 21 >>>"));
		assertTrue(printed, printed.contains("> a b c d e f i j k m o p q r s t u >>>"));
	}

	@Test
	public void putsAndRemovesKeepTheOrderAndTheRedBlackRules()
	{
		RBTreeMap map = newMap();
		TreeMap want = new TreeMap();
		for(int i = 0; i < 120; i++)
		{
			// 37 and 41 are coprime, so steps 0 to 40 reach each key from 0 to 40 once; later
			// steps hit keys already seen. For example, step 1 puts 37, and step 2 removes 74 % 41
			// = 33, which isn't there yet, so both maps return null.
			Integer k = (i * 37) % 41;
			Object got = (i % 3 == 2) ? map.remove(k) : map.put(k, "v" + i);
			// The value put or remove returns must match TreeMap's: the previous value, or null.
			assertEquals("step " + i, (i % 3 == 2) ? want.remove(k) : want.put(k, "v" + i), got);
			assertEquals(new ArrayList(want.keySet()), Collections.list(map.keys()));
			assertEquals(new ArrayList(want.values()), Collections.list(map.elements()));
			assertEquals(want.size(), map.size());
			assertEquals(RBTreeMap.BLACK, map.root().color());
			check(map.root(), null);
		}
		for(Object k : new ArrayList(want.keySet()))
			assertEquals(want.get(k), map.remove(k));
		assertTrue(map.isEmpty());
		assertNull(map.get(1));
	}

	@Test
	public void listenersHearEveryChangeAndCopiesShareThem()
	{
		RBTreeMap map = newMap(), other = newMap();
		List heard = new ArrayList();
		map.addChangeListener(source -> heard.add(source.size()));
		other.copyListeners(map);

		map.put(1, "a");
		map.put(1, "b");
		map.put(2, "c");
		map.remove(3);
		map.remove(1);
		other.put(5, "d");
		// The list has five entries for six changes, so remove(3) on a missing key reported
		// nothing. The listener copied to other heard other's put, with other's size 1.
		assertEquals(List.of(1, 1, 2, 1, 1), heard);
	}

	@Test
	public void argumentChecks()
	{
		RBTreeMap map = newMap();
		try
		{
			// Removing from an empty map throws instead of returning null.
			map.remove(1);
			fail("empty tree");
		}
		catch(IllegalArgumentException e)
		{
			assertEquals("Tree is empty.", e.getMessage());
		}
		try
		{
			map.put(null, "a");
			fail("null key");
		}
		catch(IllegalArgumentException e)
		{
			assertEquals("Key can not be null.", e.getMessage());
		}
		try
		{
			// checkRef throws NullPointerException with the given message on a null reference and
			// returns normally for a non-null one.
			Assert.checkRef("no ref", null);
			fail("null ref");
		}
		catch(NullPointerException e)
		{
			assertEquals("no ref", e.getMessage());
		}
		Assert.checkRef("ref", "");
	}
}
