/*
 * Holds an entry point for this package whose main method does nothing.
 */
package gjo.pgp;

public class Test
{
 public static void main(String[] args) throws Exception
  {
  }

}
