package ch.milavo.hashi;

//
// class for undo actions
//

public class UndoAction {
	/**
	 * Plain public record of one undo step; the constructor stores four ints in order.
	 */
	public int x,y,d,m;
	
	public UndoAction(int xx, int yy, int dd, int mm) {
		x=xx;
		y=yy;
		d=dd;
		m=mm;
	}
}
