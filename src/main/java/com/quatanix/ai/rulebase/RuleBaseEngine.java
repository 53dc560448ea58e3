package com.quatanix.ai.rulebase;

import com.quatanix.util.RBTreeMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

///////////////////////////////////////////////////////////////////////////
// Runs forward or backword chaining against a rule-base until nothing
// more follows
///////////////////////////////////////////////////////////////////////////
public class RuleBaseEngine
{
  // Returns every fact known at the end, in the comparator's order
  public List forwardChain( RuleBase ruleBase, AnswerGenerator ag, RBTreeMap prevFactMap,
                            RBTreeMap newFactMap, Comparator comparator )
  {
    return chain( ruleBase, true, ag, prevFactMap, newFactMap, comparator );
  }

  public List backwordChain( RuleBase ruleBase, AnswerGenerator ag, RBTreeMap prevFactMap,
                             RBTreeMap newFactMap, Comparator comparator )
  {
    return chain( ruleBase, false, ag, prevFactMap, newFactMap, comparator );
  }

  // Passes over the rule-base until a pass adds no rule and no fact
  private List chain( RuleBase ruleBase, boolean forward, AnswerGenerator ag,
                      RBTreeMap prevFactMap, RBTreeMap newFactMap, Comparator comparator )
  {
    RBTreeMap learnedRuleMap = new RBTreeMap( comparator );
    RBTreeMap answerNoMap = new RBTreeMap( comparator );
    int count;

    do
    {
      count = learnedRuleMap.size() + prevFactMap.size() + newFactMap.size();

      if( forward )
        ruleBase.forwardChain( learnedRuleMap, answerNoMap, prevFactMap, newFactMap, ag );
      else
        ruleBase.backwordChain( learnedRuleMap, answerNoMap, prevFactMap, newFactMap, ag );

      // The new facts join the known ones, so the next pass can fire
      // the rules that rest on them
      Enumeration e = newFactMap.keys();
      while( e.hasMoreElements() )
      {
        Object fact = e.nextElement();
        if( prevFactMap.get( fact ) == null ) prevFactMap.put( fact, "" );
      }
    }
    while( count != learnedRuleMap.size() + prevFactMap.size() + newFactMap.size() );

    return Collections.list( prevFactMap.keys() );
  }
}
