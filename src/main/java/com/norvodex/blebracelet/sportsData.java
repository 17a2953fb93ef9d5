package com.norvodex.blebracelet;

/**
 * A sports record; holds nothing yet.
 */
public class sportsData {
}
