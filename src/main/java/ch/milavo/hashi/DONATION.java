/*
 * Holds one interface constant, yes, fixed at false, for classes in this package to read.
 */
package ch.milavo.hashi;

interface DONATION {
	static final boolean yes = false;
}
