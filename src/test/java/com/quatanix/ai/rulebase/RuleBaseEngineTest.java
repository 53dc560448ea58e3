/*
 * Checks that RuleBaseEngine keeps running passes over the sample rule-base until a pass adds
 * nothing, in both directions. Each test gives a scripted answer generator and two empty maps
 * ordered by RuleBaseTest.ORDER. It then compares the questions asked, the returned facts and what
 * each map holds at the end.
 */
package com.quatanix.ai.rulebase;

import static org.junit.Assert.assertEquals;

import com.quatanix.util.RBTreeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RuleBaseEngineTest
{
  // Answers yes to the given facts only, and records every question
  static class Answers implements AnswerGenerator
  {
    /**
     * Fact keys to answer true; any other key is answered false.
     */
    List yes;
    /**
     * One "listName: factKey" entry per call, in call order, so a test can see which questions
     * were asked and that none was repeated.
     */
    List asked = new ArrayList();

    Answers( String... yes )
    {
      this.yes = Arrays.asList( yes );
    }

    public boolean test( Rule rule, String listName, Object factKey )
    {
      asked.add( listName + ": " + factKey );
      return yes.contains( factKey );
    }
  }

  /**
   * JUnit makes a new test object for each test method, so these start empty in every test; they
   * serve as the known and new fact maps.
   */
  private RBTreeMap known = new RBTreeMap( RuleBaseTest.ORDER );
  private RBTreeMap found = new RBTreeMap( RuleBaseTest.ORDER );

  // "is a penguin" follows only in the second pass; "has fur" is answered no once
  @Test
  public void forwardChainsToTheEnd() throws Throwable
  {
    Answers ag = new Answers( "has feathers", "can not fly" );
    List result = new RuleBaseEngine().forwardChain( new RuleBase( "animals.xml" ), ag,
                                                     known, found, RuleBaseTest.ORDER );

    assertEquals( Arrays.asList( "premise_list: has feathers", "premise_list: has fur",
                                 "premise_list: can not fly" ), ag.asked );
    assertEquals( Arrays.asList( "can not fly", "has feathers", "is a bird", "is a penguin",
                                 "lays eggs" ), result );
    // chain returns the keys of the known map, so the two lists match.
    assertEquals( result, Collections.list( known.keys() ) );
    // Only derived facts end up in found; the answered premises are held only in known.
    assertEquals( Arrays.asList( "is a bird", "is a penguin", "lays eggs" ),
                  Collections.list( found.keys() ) );
  }

  // "lays eggs" is asked only in the second pass, once "is a bird" is known
  @Test
  public void backwordChainsToTheEnd() throws Throwable
  {
    Answers ag = new Answers( "is a penguin", "lays eggs" );
    List result = new RuleBaseEngine().backwordChain( new RuleBase( "animals.xml" ), ag,
                                                      known, found, RuleBaseTest.ORDER );

    assertEquals( Arrays.asList( "conclusion_list: is a penguin", "conclusion_list: is a mammal",
                                 "conclusion_list: is a zebra", "conclusion_list: lays eggs" ),
                  ag.asked );
    assertEquals( Arrays.asList( "can not fly", "has feathers", "is a bird", "is a penguin",
                                 "lays eggs" ), result );
    // The answered facts "is a penguin" and "lays eggs" appear in the result but not in found, so
    // backward chaining puts them straight into the known map.
    assertEquals( Arrays.asList( "can not fly", "has feathers", "is a bird" ),
                  Collections.list( found.keys() ) );
  }
}
