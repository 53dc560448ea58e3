package com.quatanix.cosc610.project4;

import com.quatanix.ai.rulebase.AnswerGenerator;
import com.quatanix.ai.rulebase.Rule;
import com.quatanix.ai.rulebase.RuleBase;
import com.quatanix.ai.rulebase.RuleBaseEngine;
import com.quatanix.util.RBTreeMap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

//////////////////////////////////////////////////////////////////////////
// Forward and Backword chaining Rule-base application.
//////////////////////////////////////////////////////////////////////////
public class Project4 implements LayoutManager
{
  // The GUI fields
  private JFrame _frame;
  private JButton _forwardChain = new JButton( "Forward chaining" );
  private JButton _backwordChain = new JButton( "Backword chaining" );
  private JTree _guiTree;
  private MyTreeModel _treeModel;
  private JScrollPane _treeScroll;
  /**
   * A zero size lets the split panes shrink these panels to nothing.
   */
  private Dimension _dim = new Dimension( 0, 0 );

  // The KBase engine fields
  private RuleBase _ruleBase;
  private RuleBaseEngine _ruleBaseEngine;
  private AnswerGenerator _ansGen;
  
  private DefaultMutableTreeNode _top;
  
  private boolean _testFlag = true;

  // The fields related to the knowledge trees KBase
  private JTree _prevKnowTree;
  private JScrollPane _prevKnowScroll;

  private JTree _currKnowTree;
  private JScrollPane _currKnowScroll;
 
  // Helper class to layout scrollpane
  class KnowTreeLayout implements LayoutManager
  {
    private JScrollPane _pane;
    
    KnowTreeLayout( JScrollPane pane )
    {
      _pane = pane;
    }
    
    public void addLayoutComponent( String name, Component comp )
    {
    }
    
    public void layoutContainer( Container parent )
    {
      Rectangle rec = parent.getBounds();
      _pane.setBounds( 0, 0, rec.width, rec.height );
    }
    
    public Dimension minimumLayoutSize( Container parent )
    {
      return _dim;
    }
    
    public Dimension preferredLayoutSize( Container parent )
    {
      return _dim;
    }
    
    public void removeLayoutComponent( Component comp )
    {
    }
  }
  
  private ImageIcon _redNode;
  private ImageIcon _blackNode;

  // The custom tree node renderer class
  public class MyTreeCellRenderer implements TreeCellRenderer
  {
    /**
     * Labels built for the red/black trees are drawn as they are. Any other user object, such as
     * the empty initial roots, draws as a blank label.
     */
    public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus )
    {
      DefaultMutableTreeNode node = ( DefaultMutableTreeNode )value;
      Object o = node.getUserObject();
      
      if( o instanceof Component ) return ( Component )o;
      else return new JLabel( "" );
    }
  }
  
  // The class for the custom tree model
  public static class MyTreeModel extends DefaultTreeModel
  {
    public MyTreeModel( TreeNode root )
    {
      super( root );
    }
  }

  // Expand/collapse the given tree according to the expand flag
  public void expandAll( JTree tree, boolean expand )
  {
    TreeNode root = ( TreeNode )tree.getModel().getRoot();
    expandAll( tree, new TreePath( root ), expand );
  }  
  
  // Internal helper function to iterate the given paths children and expand/collapse
  private void expandAll( JTree tree, TreePath parent, boolean expand )
  {
    TreeNode node = ( TreeNode )parent.getLastPathComponent();
    if( node.getChildCount() >= 0 )
    {
      Enumeration e = node.children();
      while( e.hasMoreElements() )
      {
        TreeNode n = ( TreeNode )e.nextElement();
        TreePath path = parent.pathByAddingChild( n );
        expandAll( tree, path, expand );
      }
    }
      
    if( expand ) tree.expandPath( parent );
    else tree.collapsePath( parent );
  }
         
  // Internal helper function to recursively add red/black tree nodes
  // below the given GUI node
  private void _createGUIRedBlackTree( DefaultMutableTreeNode guiNode, RBTreeMap.Node n )
  {
    if( n == null ) return;
    
    JLabel lbl;
    if( n.color() == RBTreeMap.RED )
    {
      lbl = new JLabel( ( String )n.key(), _redNode, SwingConstants.LEFT );
      lbl.setForeground( Color.red );
    }
  
    else
    {
      lbl = new JLabel( ( String )n.key(), _blackNode, SwingConstants.LEFT );
      lbl.setForeground( Color.black );
    }
  
    DefaultMutableTreeNode nn = new DefaultMutableTreeNode( lbl );
    guiNode.add( nn );

    _createGUIRedBlackTree( nn, n.left() );
    _createGUIRedBlackTree( nn, n.right() );
  }
  
  // Internal helper function to create red/black GUI tree on-the-fly
  private DefaultMutableTreeNode _createGUIRedBlackTree( RBTreeMap.Node n )
  {
    JLabel lbl;
    if( n.color() == RBTreeMap.RED )
    {
      lbl = new JLabel( ( String )n.key(), _redNode, SwingConstants.LEFT );
      lbl.setForeground( Color.red );
    }
  
    else
    {
      lbl = new JLabel( ( String )n.key(), _blackNode, SwingConstants.LEFT );
      lbl.setForeground( Color.black );
    }
  
    DefaultMutableTreeNode ret = new DefaultMutableTreeNode( lbl );
    _createGUIRedBlackTree( ret, n.left() );
    _createGUIRedBlackTree( ret, n.right() );

    return ret;
  }
  
  // Redblack tree change listener for GUI display tree
  class RBChangeListener implements RBTreeMap.ChangeListener
  {
    private JTree _tree;
    
    RBChangeListener( JTree tree )
    {
      _tree = tree;
    }
    
    /**
     * The whole display tree is rebuilt and replaced on every change, not patched.
     */
    public void treeChange( RBTreeMap rbTree )
    {
      // Create the red/black tree swing nodes
      DefaultMutableTreeNode root = _createGUIRedBlackTree( rbTree.root() );
      DefaultTreeModel model = ( DefaultTreeModel )_tree.getModel();
      model.setRoot( root );
      
      // Expand the tree
      expandAll( _tree, true );
    }
  }
  
  ////////////////////////////////////////////////////////////////////////
  // The answer generator - asks the user whether a fact of a rule
  // holds, after selecting that fact in the rule tree.
  ////////////////////////////////////////////////////////////////////////
  public class AnswerGen implements AnswerGenerator
  {
    // Inspect the tree for a rule-based match when we're asked a question
    public boolean test( Rule rule, String list, Object fact )
    {
      // Collapse the tree
      expandAll( _guiTree, false );

      // Toggle the window icon to show that a new question is asked
      setIcon( _testFlag );
      // The icon alternates with every question, so a new question is visible even when the same
      // fact is asked again.
      _testFlag = !_testFlag;

      TreeNode n = null;

      // Find the rule node
      for( int i = 0; i < _top.getChildCount(); i++ )
      {
        n = _top.getChildAt( i );
        if( rule.id().equals( ( ( DefaultMutableTreeNode )n ).getUserObject() ) ) break;
        n = null;
      }
      
      if( n == null ) return false;
      TreeNode ruleNode = n;
      n = null;
      
      // Find the list node
      for( int i = 0; i < ruleNode.getChildCount(); i++ )
      {
        n = ruleNode.getChildAt( i );
        if( ( ( DefaultMutableTreeNode )n ).getUserObject().equals( list ) ) break;
        n = null;
      }
      
      if( n == null ) return false;
      TreeNode listNode = n;
      n = null;
      
      // Find the fact node
      for( int i = 0; i < listNode.getChildCount(); i++ )
      {
        n = listNode.getChildAt( i );
        if( ( ( DefaultMutableTreeNode )n ).getUserObject().equals( fact ) ) break;
        n = null;
      }
      
      if( n == null ) return false;
      TreeNode factNode = n;
      
      // Reveal to the user what we're asking about
      TreePath path = new TreePath( _top );
      _guiTree.expandPath( path );

      path = path.pathByAddingChild( ruleNode );
      _guiTree.expandPath( path );

      path = path.pathByAddingChild( listNode );
      _guiTree.expandPath( path );

      path = path.pathByAddingChild( factNode );
      _guiTree.expandPath( path );
      
      _guiTree.addSelectionPath( path );
            
      // Ask the user...
      String question = fact + "?";

      // Closing the dialog returns neither yes nor no, so it counts as no.
      return ( JOptionPane.showConfirmDialog( _frame.getContentPane(),
                                              question, question,
                                              JOptionPane.YES_NO_OPTION )
        == JOptionPane.YES_OPTION );
    }
  }

  ////////////////////////////////////////////////////////////////////////
  // Convenience function to load/convert the rule-base into a tree
  ////////////////////////////////////////////////////////////////////////
  private TreeNode _loadGUITree()
  {
    // Create the root
    _top = new DefaultMutableTreeNode( _ruleBase.name() );

    // Traverse the list and build the tree
    Iterator it = _ruleBase.ruleList().iterator();
    while( it.hasNext() )
    {
      Rule rule = ( Rule )it.next();

      // Add the rule-id to the root
      DefaultMutableTreeNode ruleNode = new DefaultMutableTreeNode( rule.id() );

      // Add the premise list of this node
      DefaultMutableTreeNode premiseListNode = new DefaultMutableTreeNode( "premise_list" );
      ruleNode.add( premiseListNode );

      Iterator premiseIt = rule.premiseList().iterator();
      while( premiseIt.hasNext() )
      {
        DefaultMutableTreeNode factNode = new DefaultMutableTreeNode( premiseIt.next() );
        premiseListNode.add( factNode );
      }

      // Add the conclusion to this node
      DefaultMutableTreeNode conclusionListNode = new DefaultMutableTreeNode( "conclusion_list" );
      ruleNode.add( conclusionListNode );

      Iterator conclusionIt = rule.conclusionList().iterator();
      while( conclusionIt.hasNext() )
      {
        DefaultMutableTreeNode factNode = new DefaultMutableTreeNode( conclusionIt.next() );
        conclusionListNode.add( factNode );
      }

      _top.add( ruleNode );
    }

    return _top;
  }
  
  // The string comparator class - can be used for any red/black tree
  class StringComparator implements Comparator
  {
    // Returns a negative value if k1 < k2...
    public int compare( Object k1, Object k2 )
    {
      return ( ( String )k1 ).compareTo( ( String )k2 );
    }
    
    public boolean equals( Object o )
    {
      return false;
    }
  }
  
  ////////////////////////////////////////////////////////
  // Constructor initialize GUI and KBase engine objects
  ////////////////////////////////////////////////////////
  public Project4( JFrame frame, String fileName ) throws Throwable
  {
    // The rule-base must be loaded first, because _loadGUITree reads its name and rules.
    _ruleBase = new RuleBase( fileName );
    _ruleBaseEngine = new RuleBaseEngine();
    _ansGen = new AnswerGen();
    _treeModel = new MyTreeModel( _loadGUITree() );
    _guiTree = new JTree( _treeModel );
    _treeScroll = new JScrollPane( _guiTree );
    _frame = frame;

    JPanel top = new JPanel();
    top.setLayout( this );
    top.add( _forwardChain );
    top.add( _backwordChain );
    top.add( _treeScroll );

    JSplitPane mainSplit = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
    JSplitPane subSplit = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
    mainSplit.setDividerLocation( 360 );
    subSplit.setDividerLocation( 200 );

    mainSplit.add( top );
    mainSplit.add( subSplit );
    
    // These are the two knowledge trees that get animated during reasoning
    // - We actually display facts, instead of rules
    _prevKnowTree = new JTree( new DefaultMutableTreeNode() );
    _prevKnowScroll = new JScrollPane( _prevKnowTree );
    subSplit.add( _prevKnowScroll );

    _currKnowTree = new JTree( new DefaultMutableTreeNode() );
    _currKnowScroll = new JScrollPane( _currKnowTree );
    subSplit.add( _currKnowScroll );

    // The single-cell grid makes the split pane fill the whole content pane.
    _frame.getContentPane().setLayout( new GridLayout( 1, 1, 0, 0 ) );
    _frame.getContentPane().add( mainSplit );
    
    // Load the red/black node icons
    _redNode = new ImageIcon( "images/red_node.gif" );
    _blackNode = new ImageIcon( "images/black_node.gif" );
    
    // Set the gui tree cell renderer
    TreeCellRenderer renderer = new MyTreeCellRenderer();
    _prevKnowTree.setCellRenderer( renderer );
    
    renderer = new MyTreeCellRenderer();
    _currKnowTree.setCellRenderer( renderer );

    // Action listeners for chaining
    _forwardChain.addActionListener( new ActionListener()
    {
      // The fact maps are new on every click, so each run starts with no previously known facts.
      public void actionPerformed( ActionEvent e )
      {
        // This KBase uses a String comparator for tree inserting/searching
        StringComparator comparator = new StringComparator();

        // The previous and new fact maps
        RBTreeMap prevMap = new RBTreeMap( comparator );
        prevMap.addChangeListener( new RBChangeListener( _prevKnowTree ) );
          
        RBTreeMap newMap = new RBTreeMap( comparator );
        newMap.addChangeListener( new RBChangeListener( _currKnowTree ) );
          
        // Run it...
        List resultList = _ruleBaseEngine.forwardChain( _ruleBase,
                                                        _ansGen, prevMap, newMap, comparator );

        // Collapse the tree
        expandAll( _guiTree, false );
        
        // Display the root
        TreePath tp = new TreePath( _top );
        _guiTree.expandPath( tp );
        
        // Dialog to show the results
        StringBuffer msg = new StringBuffer( "End result of forward chaining:\n\n" );
        if( resultList != null )
        {
          Iterator it = resultList.iterator();
          while( it.hasNext() )
          {
            msg.append( it.next() + "\n" );
          }
        }
        
        else msg.append( "Error!\n" );
        
        JOptionPane.showInternalMessageDialog( _frame.getContentPane(),
                                               msg.toString(), "End result:",
                                               JOptionPane.INFORMATION_MESSAGE );
      }
    } );

    _backwordChain.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        // This KBase uses a String comparator for tree inserting/searching
        StringComparator comparator = new StringComparator();

        // The previous and new fact maps
        RBTreeMap prevMap = new RBTreeMap( comparator );
        prevMap.addChangeListener( new RBChangeListener( _prevKnowTree ) );
          
        RBTreeMap newMap = new RBTreeMap( comparator );
        newMap.addChangeListener( new RBChangeListener( _currKnowTree ) );
 
        // Run it...
        List resultList = _ruleBaseEngine.backwordChain( _ruleBase,
                                                         _ansGen, prevMap, newMap, comparator );

        // Collapse the tree
        expandAll( _guiTree, false );
        
        // Display the root
        TreePath tp = new TreePath( _top );
        _guiTree.expandPath( tp );
        
        // Dialog to show the results
        StringBuffer msg = new StringBuffer( "End result of backword chaining:\n\n" );
        if( resultList != null )
        {
          Iterator it = resultList.iterator();
          while( it.hasNext() )
          {
            msg.append( it.next() + "\n" );
          }
        }
        
        else msg.append( "Error!\n" );
        
        JOptionPane.showInternalMessageDialog( _frame.getContentPane(),
                                               msg.toString(), "End result:",
                                               JOptionPane.INFORMATION_MESSAGE );
      }
    } );
  }
  
  // Implement LayoutManager 
  public void addLayoutComponent( String name, Component comp )
  {
  }
  
  /**
   * Worked example: width 361 and button height 25 give two 180-pixel buttons at x 0 and 180, and
   * the tree starts at y 25 with height rec.height - 25.
   */
  public void layoutContainer( Container parent )
  {
    // Position things on the left left panel
    Rectangle rec = parent.getBounds();
    int h = Math.max(  _forwardChain.getPreferredSize().height, _backwordChain.getPreferredSize().height );
    
    _forwardChain.setBounds( 0, 0, rec.width / 2, h );
    _backwordChain.setBounds( rec.width / 2, 0, rec.width / 2, h );
    _treeScroll.setBounds( 0, h, rec.width, rec.height - h );
  }
  
  public Dimension minimumLayoutSize( Container parent )
  {
    return _dim;
  }
  
  public Dimension preferredLayoutSize( Container parent )
  {
    return _dim;
  }
  
  public void removeLayoutComponent( Component comp )
  {
  }
  
  // Install an icon on/off based on the given turn-state
  public void setIcon( boolean flag )
  {
    int sz = 13;
    // createImage returns null while the frame is not displayable, so this must run after pack()
    // or setVisible.
    Image img = _frame.createImage( sz, sz );
    Graphics g = img.getGraphics();
    Color bg;
    Color fg;
    
    if( flag )
    {
      bg = Color.red;
      fg = Color.black;
    }
    
    else
    {
      bg = Color.black;
      fg = Color.red;
    }
    
    g.setColor( bg );
    g.fillRect( 0, 0, sz, sz );
    g.setColor( fg );
    // With sz 13, the inner square spans 3 to 10, which is 7 pixels wide, and leaves a 3-pixel
    // border of bg. A true flag gives a red border with a black centre.
    g.fillRect( 3, 3, sz - 6, sz - 6 );
    g.setColor( Color.black );
    g.drawRect( 3, 3, sz - 6, sz - 6 );
    _frame.setIconImage( img );
  }
  
  public static void main( String[] args ) throws Throwable
  {
    if( args.length != 1 )
    {
      System.err.println( "Usage: com.quatanix.cosc610.prj4.Project4 <XML rulebase file name>" );
      System.exit( 1 );
    }

    // Set the LandF
    try
    {
      UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
    }
    
    catch( Exception exc )
    {
      System.err.println( "Error loading L&F: " + exc );
    }

    final JFrame frame = new JFrame( "COSC 610 PRJ4 -- Jane Q. Sample" );
    frame.addWindowListener( 
      new WindowAdapter()
      {
        public void windowClosing( WindowEvent e )
        {
          System.exit( 0 );
        }
      } );

    Project4 p4 = new Project4( frame, args[ 0 ] );

    // pack() makes the frame displayable, which setIcon needs before it can create the image.
    frame.pack();

    // Place in the middle of the screen
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int w = 720;
    int h = 510;
    // Worked example: on a 1280x1024 screen the frame is placed at x 640 - 360 = 280 and y 512 -
    // 255 = 257.
    frame.setLocation( ( screenSize.width / 2 ) - ( w / 2 ), ( screenSize.height / 2 ) - ( h / 2 ) );
    frame.setSize( w, h );
    
    // Just to get something setup...
    p4.setIcon( true );
    frame.setVisible( true );
  }
}
