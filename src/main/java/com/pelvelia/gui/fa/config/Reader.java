/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelvelia.gui.fa.config;

public class Reader {}
