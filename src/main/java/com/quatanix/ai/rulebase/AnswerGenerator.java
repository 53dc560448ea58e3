package com.quatanix.ai.rulebase;

//////////////////////////////////////////////////////
// Decides what to answer if the k-base doesn't know
//////////////////////////////////////////////////////
public interface AnswerGenerator
{
  // This method asks the user a question and gets their answer - returns
  // true if the answer is yes, and false otherwise.  Note that we
  // force a 'yes' or 'no'.
  public boolean test( Rule rule, String listName, Object factKey );
}
