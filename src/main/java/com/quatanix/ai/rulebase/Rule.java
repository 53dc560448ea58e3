package com.quatanix.ai.rulebase;

import java.util.Dictionary;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

////////////////////////////////////////////////
// Class to store info for an individual rule
////////////////////////////////////////////////
public class Rule
{
  // Unique id for the rule itself
  private String _id;
  public String id()
  {
    return _id;
  }

  // List of premises
  private List _premiseList;
  public List premiseList()
  {
    return _premiseList;
  }
  
  // List of conclusions
  private List _conclusionList;
  public List conclusionList()
  {
    return _conclusionList;
  }
  
  public Rule( String id, List premiseList, List conclusionList )
  {
    _id = id;
    _premiseList = premiseList;
    _conclusionList = conclusionList;
  }
  
  /**
   * A null factMap entry means the fact is unknown. An empty list always returns false, because 0
   * unknown >= 0 facts and the size is not 1.
   */
  protected boolean fierRule( Dictionary factMap, Dictionary newFactMap, 
                              Dictionary answerNoMap, AnswerGenerator ag, List factList )
  {
    List doNotKnow = new LinkedList();
    Iterator it = factList.iterator();
    while( it.hasNext() )
    {
      Object fact = it.next();
      if( factMap.get( fact ) == null ) doNotKnow.add( fact );
    }
    
    // This rule can't fier when none of its facts are known yet,
    // unless the list holds only a single fact
    if( ( doNotKnow.size() >= factList.size() )
        && ( factList.size() != 1 ) ) return false;

    // Ask about every unknown fact, stopping at a prior or new no answer
    it = doNotKnow.iterator();
    while( it.hasNext() )
    {
      Object fact = it.next();

      // We already know the answer to this one...
      if( answerNoMap.get( fact ) != null ) return false;
        
      // The label must equal the list node names that Project4 builds for each rule, or the user
      // is never asked.
      if( !ag.test( this, ( factList == _premiseList ? "premise_list" : "conclusion_list" ), fact ) )
      {
        answerNoMap.put( fact, "" );
        return false;
      }
        
      // Yup, we know it now...
      factMap.put( fact, "" );
    }
      
    // Forward chaining tests premises, so premises join the known facts and conclusions become new
    // facts. Backward chaining does the reverse.
    it = _premiseList.iterator();
    while( it.hasNext() )
    {
      Object fact = it.next();
      if( factList == _premiseList ) factMap.put( fact, "" );
      else newFactMap.put( fact, "" );
    }
      
    it = _conclusionList.iterator();
    while( it.hasNext() )
    {
      // Each branch calls next() once, so every conclusion is consumed exactly once.
      if( factList == _conclusionList ) factMap.put( it.next(), "" );
      else newFactMap.put( it.next(), "" );
    }

    return true;
  }
  
  // Fires the rule and adds facts to the KB if
  // applicable
  public boolean fierRuleForward( Dictionary factMap, Dictionary newFactMap, 
                                  Dictionary answerNoMap, AnswerGenerator ag )
  {
    return fierRule( factMap, newFactMap, answerNoMap, ag, _premiseList );
  }
  
  public boolean fierRuleBackword( Dictionary factMap, Dictionary newFactMap, 
                                   Dictionary answerNoMap, AnswerGenerator ag )
  {
    return fierRule( factMap, newFactMap, answerNoMap, ag, _conclusionList );
  }  
}
