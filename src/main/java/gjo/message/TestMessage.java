/*
 * Holds an entry point for the message package whose main method does nothing.
 */
package gjo.message;

public class TestMessage {
    public static void main(String args[]) throws Exception {
    }
}
