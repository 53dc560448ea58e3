/*
 * Tests reading a rule-base from XML and a single forward-chaining pass of RuleBase. The load
 * helper writes rules after an inline DTD into a temporary file, so the parser checks them against
 * that DTD. Other tests read the sample animals.xml. ORDER is shared with RuleBaseEngineTest.
 */
package com.quatanix.ai.rulebase;

import static org.junit.Assert.assertEquals;

import com.quatanix.util.RBTreeMap;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class RuleBaseTest
{
  /**
   * Casts both keys to String, so it only works for maps whose keys are facts or rule ids held as
   * Strings; any other key type throws ClassCastException.
   */
  static final Comparator ORDER = ( a, b ) -> ( ( String )a ).compareTo( ( String )b );

  /**
   * Each rule needs at least one premise, at least one conclusion and a unique id. The fly entity
   * lets a test put an entity reference inside premise text.
   */
  private static final String DTD = "<?xml version=\"1.0\"?>\n"
    + "<!DOCTYPE rulebase [\n"
    + "<!ELEMENT rulebase (rule*)> <!ATTLIST rulebase name CDATA #REQUIRED>\n"
    + "<!ELEMENT rule (premise+, conclusion+)> <!ATTLIST rule id ID #REQUIRED>\n"
    + "<!ELEMENT premise (#PCDATA)> <!ELEMENT conclusion (#PCDATA)>\n"
    + "<!ENTITY fly \"flies\">\n]>\n";

  private static RuleBase load( String rules ) throws Throwable
  {
    File f = File.createTempFile( "rulebase", ".xml" );
    // The file is removed when the JVM exits, so repeated runs leave no files behind.
    f.deleteOnExit();
    Files.writeString( f.toPath(), DTD + "<rulebase name=\"Test\">" + rules + "</rulebase>" );
    return new RuleBase( f.getPath() );
  }

  @Test
  public void loadsTheSampleTrimmedAndLowerCased() throws Throwable
  {
    RuleBase rb = new RuleBase( "animals.xml" );
    assertEquals( "Animals", rb.name() );
    assertEquals( 4, rb.ruleList().size() );

    Rule r1 = ( Rule )rb.ruleList().get( 0 );
    assertEquals( "r1", r1.id() );
    assertEquals( Arrays.asList( "has feathers" ), r1.premiseList() );
    assertEquals( Arrays.asList( "is a bird", "lays eggs" ), r1.conclusionList() );
    assertEquals( "r4", ( ( Rule )rb.ruleList().get( 3 ) ).id() );
  }

  @Test
  public void leavesOutTheTextOfAnEntityReference() throws Throwable
  {
    RuleBase rb = load( "<rule id=\"a\"><premise>Can not &fly; well</premise>"
                        + "<conclusion><![CDATA[Walks]]> a lot</conclusion></rule>" );
    Rule r = ( Rule )rb.ruleList().get( 0 );
    // The entity's replacement text is left out, which leaves two spaces between "not" and "well".
    // The CDATA text is kept and joined to the text after it, and the result is trimmed and
    // lower-cased.
    assertEquals( Arrays.asList( "can not  well" ), r.premiseList() );
    assertEquals( Arrays.asList( "walks a lot" ), r.conclusionList() );
  }

  @Test( expected = SAXParseException.class )
  public void aRuleBaseThatDoesNotValidateThrows() throws Throwable
  {
    // A rule with no conclusion breaks the DTD rule (premise+, conclusion+), so the constructor
    // throws while parsing.
    load( "<rule id=\"a\"><premise>no conclusion</premise></rule>" );
  }

  // One pass fires only the rules whose facts are known by the time they are reached
  @Test
  public void onePassOfForwardChaining() throws Throwable
  {
    RuleBase rb = new RuleBase( "animals.xml" );
    RBTreeMap learned = new RBTreeMap( ORDER ), no = new RBTreeMap( ORDER );
    RBTreeMap known = new RBTreeMap( ORDER ), found = new RBTreeMap( ORDER );

    // The answer generator says yes to every question. Even so, this single pass fires only r1 and
    // r3.
    rb.forwardChain( learned, no, known, found, ( rule, list, fact ) -> true );

    assertEquals( Arrays.asList( "r1", "r3" ), Collections.list( learned.keys() ) );
    assertEquals( Arrays.asList( "has feathers", "has fur" ), Collections.list( known.keys() ) );
    assertEquals( Arrays.asList( "is a bird", "is a mammal", "lays eggs" ),
                  Collections.list( found.keys() ) );
  }
}
