/*
 * Bundles an Element with two int values in public fields.
 */
package ch.milavo.hashi;

public class CycleElement {

	public Element e;
	public int d;
	public int pm;

	public CycleElement (Element e, int d, int pm) {
		this.e = e;
		this.d = d;
		this.pm = pm;
	}

}
