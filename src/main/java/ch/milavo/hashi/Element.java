/*
 * Represents one grid cell that is empty, part of a bridge (edge) or a node, with bridge counts in
 * four directions. The edges array holds the counts on the board now and the solution array holds
 * the generated answer. clearForGame moves the generated edges into solution, records their total
 * as soll and empties edges for the player; solve copies solution back. The flags marked, visited,
 * connected and hinted serve traversal and hinting code. clear and clearCycle reset those flags
 * without touching bridge counts.
 */
package ch.milavo.hashi;

public class Element {
    
    // an Element can be EMPTY, an EDGE or a NODE
    private enum State { EMPTY, EDGE, NODE };
    /**
     * Starts as EMPTY in the constructor and is printed first by toString.
     */
    private State state;
            
    private int kann;
    private int soll; // required number of bridges at the node
    
    private boolean marked; // is it part of a cycle
    /**
     * A counter rather than a flag, so each visit needs a matching unvisit before isVisited turns
     * false again.
     */
    private int visited; // how often have we been here
    private boolean connected; // is it connected to the net (yet)

    private boolean hinted;
    
    
    /**
     * All four per-direction arrays are indexed 0 to 3, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] edges; // number of bridges in direction
    private int[] solution; // number of bridges in solution
    private int[] openDirs; // open directions
    private int numDirs; // number of open directions

    private int x; // x coordinate
    private int y; // y coordinate
    
    public Element (int x, int y) {
        state = State.EMPTY;        // initialise to empty
        marked = false;
        visited = 0;
        connected = false;
        hinted = false;
        edges = new int[4];
        solution = new int[4];
        openDirs = new int[4];
        numDirs = 0;
        this.x = x;
        this.y = y;
    }
    
    public int getX() {
        return x;
    }
    public int getY() {
        return y;
    }
    
    public int getSoll() {
        return soll;
    }
    /**
     * Derives the requirement from the bridges present now; for example, edges {2,1,0,0} gives
     * soll 3.
     */
    public void setSoll() {
        soll = degree();
    }
    public void setSoll(int soll) {
        this.soll = soll;
    }
    
    public int getKann() {
        return kann;
    }
    public void setKann (int kann) {
        this.kann = kann;
    }
        
    public int getEdge(int d) {
        return edges[d];
    }
    public void setEdge(int d, int m) {
        edges[d] = m;
    }

    public void setSolution(int d, int m) {
        solution[d] = m;
    }

    
    public int getOpens(int d) {
        return openDirs[d];
    }
    public void setOpens(int d, int c) {
        openDirs[d] = c;
    }

    public int getNumDirs() {
        return numDirs;
    }
    
    public void setNumDirs(int nd) {
        numDirs = nd;
    }

    public void hint() {
    	hinted = true;
    }
    public boolean isHinted() {
    	return hinted;
    }
    public void unhint() {
    	hinted = false;
    }

    
    public void mark() {
        marked = true;
    }
    public boolean isMarked() {
        return marked;
    }
    
    public void visit() {
        visited++;
    }
    public void unvisit() {
        visited--;
    }
    public int getVisited() {
    	return visited;
    }
    public boolean isVisited() {
        return visited != 0;
    }
    
    public void connect() {
        connected = true;
    }
    public boolean isConnected() {
        return connected;
    }
    
    /**
     * Resets every flag, while clearCycle keeps connected and hinted and clearConnected touches
     * only connected.
     */
    public void clear() {
        marked = false;
        visited = 0;
        connected = false;
        hinted = false;
    }
    public void clearConnected() {
    	connected = false;
    }
    
    public void clearCycle() {
    	marked = false;
    	visited = 0;
    }

    /**
     * Order matters: soll must be summed and edges copied into solution before edges are zeroed,
     * or the generated layout and its degree would be lost.
     */
    public void clearForGame() {
    	soll = degree();
    	for (int i = 0; i < 4; i++) {
        	solution[i] = edges[i];
        	edges[i] = 0;
    	}
    	clear();
    }
    
    /**
     * Restores the layout saved by clearForGame, overwriting whatever the player built.
     */
    public void solve() {
    	for (int d = 0; d < 4; d++) {
    		edges[d] = solution[d];
    	}
    }

    /**
     * Sums the bridges in all four directions.
     */
    public int degree() {
        int d = 0;
        for (int i = 0; i < 4; i++) {
            d += edges[i];
        }
        return d;
    }
    
    @Override
    public String toString() {
        return state + " " + x + "," + y;
    }
    
    public boolean isEmpty() {
        return state == State.EMPTY;
    }
    public boolean isEdge() {
        return state == State.EDGE;
    }
    public boolean isNode() {
        return state == State.NODE;
    }
    public void setEmpty() {
        state = State.EMPTY;
    }
    public void setEdge() {
        state = State.EDGE;
    }
    public void setNode() {
        state = State.NODE;
    }
    
    /**
     * Emits x,y then the four edge digits and the four solution digits with no separators. For
     * example, a cell at 3,5 with edges {1,0,2,0} and the same solution gives "3,5,10201020". This
     * relies on every count being a single digit.
     */
    public String encode() {
    	String res = "";
    	for (int d = 0; d < 4; d++) {
    		res += "" + edges[d];
    	}
    	for (int d = 0; d < 4; d++) {
    		res += "" + solution[d];
    	}
    	return x + "," + y + "," + res;
    }


	public int getSolution(int d) {
		return solution[d];
	}

}
