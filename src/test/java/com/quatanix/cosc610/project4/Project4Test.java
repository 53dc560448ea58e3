/*
 * Starts Project4 in its own JVM and checks that a wrong number of arguments makes it print the
 * usage and exit with status 1.
 */
package com.quatanix.cosc610.project4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class Project4Test
{
  // Starts the window program with the given arguments
  private static Process start( String... args ) throws Exception
  {
    // The first four slots hold the java binary, -cp, the class path and the main class name; the
    // caller's arguments follow.
    String[] cmd = new String[ args.length + 4 ];
    cmd[ 0 ] = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
    cmd[ 1 ] = "-cp";
    cmd[ 2 ] = System.getProperty( "java.class.path" );
    cmd[ 3 ] = Project4.class.getName();
    System.arraycopy( args, 0, cmd, 4, args.length );
    return new ProcessBuilder( cmd ).start();
  }

  @Test
  public void noArgumentOrMoreThanOnePrintsTheUsage() throws Exception
  {
    for( String[] args : new String[][] { {}, { "animals.xml", "animals.xml" } } )
    {
      Process p = start( args );
      // Stderr is read to the end before waitFor, so the child can't block on a full pipe.
      String err = new String( p.getErrorStream().readAllBytes() );
      assertEquals( 1, p.waitFor() );
      assertTrue( err, err.startsWith( "Usage: " ) );
    }
  }
}
