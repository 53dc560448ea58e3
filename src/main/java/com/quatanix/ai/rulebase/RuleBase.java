package com.quatanix.ai.rulebase;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

///////////////////////////////////////////////////////////////////////////
// Representation of what a Rule-base is and how to load it from XML
///////////////////////////////////////////////////////////////////////////
public class RuleBase
{
  // List of Rule objects
  private List _ruleBase;
  public List ruleList()
  {
    return _ruleBase;
  }

  private String _name;
  public String name()
  {
    return _name;
  }
  
  // Custom SAX error handler
  public class SimpleErrorHandler implements ErrorHandler 
  {
    /**
     * Even warnings are thrown, so any validation problem makes the constructor throw and no
     * rule-base is built.
     */
    public void warning(SAXParseException spe) throws SAXException
    { 
      throw spe;
    }
    
    public void error(SAXParseException spe) throws SAXException
    { 
      throw spe;
    }
    
    public void fatalError(SAXParseException spe) throws SAXException
    { 
      throw spe;
    }
  }
  
  ///////////////////////////////////////
  // Initialize the rules from XML file
  ///////////////////////////////////////
  public RuleBase( String fileName ) throws Throwable
  {
    // The DocumentFactory
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    
    // Setup some properties
    dbf.setValidating( true );
    // Whitespace between elements can only be dropped when a DTD is validated, which
    // setValidating(true) requires.
    dbf.setIgnoringComments( true );
    dbf.setIgnoringElementContentWhitespace( true );
    dbf.setCoalescing( true );
    // Entity references stay as their own nodes, so their text is not a direct child of a premise
    // or conclusion element.
    dbf.setExpandEntityReferences( false );

    // The DocumentBuilder for the rule-base file
    DocumentBuilder db = dbf.newDocumentBuilder();
    db.setErrorHandler( new SimpleErrorHandler() );

    // The input stream for the rule-base XML file
    FileInputStream fin = new FileInputStream( fileName );
    BufferedInputStream bin = new BufferedInputStream( fin );
    
    // Parse the rule-base XML file into a DOM object
    Document doc;
    try
    {
      doc = db.parse( bin );
    }
    finally
    {
      fin.close();
    }

    // Create the empty rule-base
    _ruleBase = new LinkedList();
    
    // For accessing XML elements
    DocumentTraversal traversable = ( DocumentTraversal )doc;

    // Iterate all the elements of the rule-base
    NodeIterator fieldIterator = traversable.createNodeIterator( doc.getDocumentElement(), 
                                                                 NodeFilter.SHOW_ELEMENT,
                                                                 null, 
                                                                 true );

    Node node;
    // The iterator also visits the root element itself, so that is where the rulebase name is
    // read. If there is no rulebase element, _name stays null.
    while( ( node = fieldIterator.nextNode() ) != null )
    {
      if( node.getNodeName().equals( "rulebase" ) )
        _name = ( ( Element )node ).getAttribute( "name" );
      
      else if( node.getNodeName().equals( "rule" ) )
      {
        // This node is a rule, iterate it to get premises
        // and conclusions
        NodeIterator it = traversable.createNodeIterator( node,
                                                          NodeFilter.SHOW_ELEMENT,
                                                          null, 
                                                          true );
        Node child;
        
        List premiseList = new LinkedList();
        List conclusionList = new LinkedList();

        // Iterate all the child nodes of this rule
        while( ( child = it.nextNode() ) != null )
        {
          // The outer loop also visits these child elements later, but they match neither name
          // there.
          if( child.getNodeName().equals( "premise" )
              || child.getNodeName().equals( "conclusion" ) )
          {
            // This node is a premise or conclusion, add it
            
            StringBuffer value = new StringBuffer();
    
            // Get all the text elements from this premise/conclusion
            // node.  DO NOT get any text children of any child nodes
            // These text children might have come from the DTD entity
            // definitions
            NodeIterator textIterator = traversable.createNodeIterator( child, 
                                                                        NodeFilter.SHOW_TEXT
                                                                        | NodeFilter.SHOW_CDATA_SECTION,
                                                                        null, 
                                                                        true );
            
            NodeList nList = child.getChildNodes();
            Node textNode;
            
            // Only nodes that are direct children of this element are appended. Text inside child
            // elements or below an entity reference is skipped. Each candidate is a linear scan of
            // the child list.
            while( ( textNode = textIterator.nextNode() ) != null )
            {
              boolean found = false;
              for( int i = 0; i < nList.getLength(); i++ )
              {
                if( textNode == nList.item( i ) )
                {
                  found = true;
                  break;
                }
              }
                
              if( found ) value.append( textNode.getNodeValue() );
            }
    
            // Add the premise/conclustion
            if( child.getNodeName().equals( "premise" ) ) 
              premiseList.add( value.toString().trim().toLowerCase() );
          
            else if( child.getNodeName().equals( "conclusion" ) ) 
              conclusionList.add( value.toString().trim().toLowerCase() );
          }
        }

        // A missing id attribute gives an empty string. Ids key learnedRuleMap, so rules sharing
        // an id are learned at most once in total.
        _ruleBase.add( new Rule( ( ( Element )node ).getAttribute( "id" ),
                                 premiseList,
                                 conclusionList ) );
      }
    }
  }
  
  // Data-driven forward-chaining against the rule-base with all the previous
  // and new facts to build the tree.
  public void forwardChain( Dictionary learnedRuleMap, Dictionary answerNoMap,
                            Dictionary prvFactMap, Dictionary newFactMap, AnswerGenerator ag )
  {
    // This is a single pass in file order. A rule already in learnedRuleMap is never fired again.
    Iterator it = _ruleBase.iterator();
    while( it.hasNext() )
    {
      Rule r = ( Rule )it.next();
      
      if( ( learnedRuleMap.get( r.id() ) == null )
          && r.fierRuleForward( prvFactMap, newFactMap, answerNoMap, ag ) )
        learnedRuleMap.put( r.id(), r );
    }
  }
  
  // Goal-driven backword-chainging against the rule-base with all the previous
  // and new facts to build the tree.
  public void backwordChain( Dictionary learnedRuleMap, Dictionary answerNoMap,
                            Dictionary prviousFactMap, Dictionary newFactMap, AnswerGenerator ag )
  {
    Iterator it = _ruleBase.iterator();
    while( it.hasNext() )
    {
      Rule r = ( Rule )it.next();
      
      if( ( learnedRuleMap.get( r.id() ) == null )
          && r.fierRuleBackword( prviousFactMap, newFactMap, answerNoMap, ag ) )
        learnedRuleMap.put( r.id(), r );
    }
  }
  
}
