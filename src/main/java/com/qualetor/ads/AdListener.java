/*
 * Empty base type that the Ads callbacks take as their listener argument.
 */
package com.qualetor.ads;

public class AdListener {
}
