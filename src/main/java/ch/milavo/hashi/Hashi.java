package ch.milavo.hashi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class Hashi {

	// This is a Hashi grid -- or the model for a Hashi grid.
	// The grid is a Cartesian grid w*h, where every integer position corresponds to an "element".
	// Elements can either be "nodes" (islands), "edges" (bridges
	// between two islands or parts of bridges), or empty. 
	// Every node has a given degree ("degree" := number of bridges emanating from this island),
	// and a solution degree. The solution grid must be solvable with a graph where one can reach any
	// island from any other via the bridges.
	// Edges can have degrees from 0 (no bridge) up to maxbridges.
	
	private Element[][] element;

	
	public String hintmessage;
	public List<Element> nodes=new ArrayList<Element>(); // List of all nodes in the grid
	private List<UndoAction> undo=new ArrayList<UndoAction>(); // List of all current additions/removals of bridges ("actions")
	public int w, h; // grid size
	public int seed; // seed for randomly generating grid
	private Random rand; // random stream (generator)
	
	private int twoprob; // percentage shaping how many bridges a generated edge gets

	private int maxbridges; // maximum number of bridges in a single direction
	
	
	public Hashi(int ww, int hh, int twoprob, boolean fill, int seed, int maxbridges)
	{
		hashiMaker(ww, hh, twoprob, fill, seed, maxbridges);
	}
	
	// This is the constructor to make a Hashi grid from a given encoded game String.
	// We pass also a default size that will be used in case the encoded string cannot be parsed.
	public Hashi(String s, int sizex, int sizey, int prob, boolean fill, int sd, int maxbr)
	{
		// first split on ":"
		String[] parts=s.split(":");
		// first part is w,h,seed,twoprob,maxbridges (to be split on 'x')
		String[] data=parts[0].split("x");
		
		if (data.length<4)
		{
			// if do not have the data, make a random size/grid
			hashiMaker(sizex, sizey, prob, fill, sd, maxbr);
			clearForGame();
		}
		else
		{
			// catch possible errors when parsing the data and revert to random grid
			try
			{
			    w=parseInRange(data[0], 1, Integer.MAX_VALUE);
			    h=parseInRange(data[1], 1, Integer.MAX_VALUE);
			    seed=Integer.parseInt(data[2]);
			    twoprob=Integer.parseInt(data[3]);
			    if (data.length>4)
			    {
			    	maxbridges=Integer.parseInt(data[4]);
				    if (maxbridges<2) maxbridges=2;
				    if (maxbridges>3) maxbridges=3;
			    }
			    else
			    	maxbridges=2;
			    
			    newGrid(w, h); // set grid to empty (all elements are EMPTY and do not yet show any bridges)
			    
			    // the remaining parts of the string are the nodes as <x>,<y>,<bridgecounts>
			    // first add all nodes to the empty grid
			    for (String s1: parts)
			    {
			    	data=s1.split(",");
			    	if (data.length>1)
			    	{
			    		addNode(parseInRange(data[0], 0, w-1), parseInRange(data[1], 0, h-1));
			    	}
			    }
			    // Next, add bridges
			    for (String s1: parts)
			    {
			    	data=s1.split(",");
			    	if (data.length>1)
			    	{
			    		if (data.length<3 || data[2].length()<8) throw new NumberFormatException(s1);
			    		int x=parseInRange(data[0], 0, w-1);
			    		int y=parseInRange(data[1], 0, h-1);
			    		// for both East and South directions, add the given bridge counts
			    		for (int d=0; d<2; d++)
			    		{
			    			int m=parseInRange(data[2].substring(d,d+1), 0, maxbridges);
			    			if (m>0)
			    			{
			    				if (getNextNodeInDir(element[x][y], d)==null) throw new NumberFormatException(s1);
			    				joinNodes(x, y, d, m);
			    			}
			    		}
			    		// next we need to add the solution data to the node
			    		// data[2] holds one digit per direction: the first 4 correspond to E, S, W, N
			    		// and the last 4 are the solution degree on the same edges.
			    		// At the end, we add the solution data to the node with setSolution for every direction, and 
			    		// use setSoll to set the total solution degree of the node (sum of the four edges)
			    		int soll=0;
			    		for (int d=0; d<4; d++)
			    		{
			    			int m=parseInRange(data[2].substring(d+4,d+5), 0, maxbridges);
			    			element[x][y].setSolution(d,m);
			    			soll+=m;
			    		}
			    		element[x][y].setSoll(soll);
			    	}
			    }
		    } catch (NumberFormatException e)
		    // if anything went wrong, we revert to random grid of size given on call.
		    {
			    nodes.clear();
			    hashiMaker(sizex, sizey, prob, fill, sd, maxbr);
			    clearForGame();
		    }
	    }
		
	}

	// parse an integer and require it to lie within min..max (inclusive)
	private static int parseInRange(String s, int min, int max) throws NumberFormatException
	{
		int v=Integer.parseInt(s);
		if (v<min || v>max) throw new NumberFormatException(s);
		return v;
	}
	
	private void hashiMaker(int ww, int hh, int twoprob, boolean fill, int seed, int maxbridges)
	// this method makes a new grid from scratch (random grid)
	// Generation is as follows:
	// 1) Make an empty grid of size ww*hh and pick the seed (random if out of range)
	// 2) Fill in a connected graph of random bridges, call this the solution.
	// 3) Make the solution unique with one of two approaches:
	//    (a) by filling in bridges along ambiguous cycles
	//    (b) by clearing bridges along ambiguous cycles, falling back to (a) if that fails
	{
		this.maxbridges=maxbridges;
		this.twoprob=twoprob;
		newGrid(ww, hh); // make an empty grid
		
		Random seedrand=new Random();
		// sanity check on input seed: it should be between 0 and 1000000.
		if (seed<0 || seed>=1000000)
			this.seed=seedrand.nextInt(1000000);
		else
			this.seed=seed;
		rand=new Random(this.seed);
		
		// Generate connected graph (solution) and fill into model
		generateConnectedGraph();

		// Make uniquely solvable and copy solution to Soll
		// Unless filling is requested, try makeUniqueByClearing first, and
		// if it did not work, fall back on makeUniqueByFilling
		if (fill)
			makeUniqueByFilling();
		else
			if (!makeUniqueByClearing()) makeUniqueByFilling();
		copySoll();
	}


	
	// test if a solution has been achieved with the current set of bridges
	// (ie. if all nodes have the degree as expected by the solution)
	public boolean saturated()
	{
		for (Element e : nodes)
			if (e.getSoll()!=e.degree()) return false;
		return true;
	}

	// test if a solution has been achieved with the current set of bridges,
	// ie. if saturated and if all nodes are connected to the first one.
	public boolean solved()
	{
		return saturated() && connected(null);
	}

	// clear the grid of all brideges
	public void reset()
	{
		for (Element e : nodes)
			for (int d = 0; d < 2; d++)
				while (e.getEdge(d) > 0)
					subEdge(e, d, false);
		clearConnected();
		clearHints();
		undo = new ArrayList<UndoAction>();
	}

	// set all bridges on the grid to the solution (to see the solution to the puzzle)
	public void solve()
	{
		reset();
		for (Element e : nodes)
			for (int d = 0; d < 2; d++)
				for (int j = 0; j < e.getSolution(d); j++)
					addEdge(e, d, false);
	}

	// let every node show its solution
	public void showSolution() {
		for (Element e : nodes)
			e.solve();
	}

	// clear all CONNECTED flags for the nodes
	public void clearConnected()
	{
		for (Element n : nodes) n.clearConnected();
	}

	// clear all CYCLE flags for the nodes
	private void clearCycle()
	{
		for (Element n : nodes) n.clearCycle();
	}

	// Prepare all nodes for a new game and empty all other elements
	public void clearForGame()
	{
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				if (element[x][y].isNode())
					element[x][y].clearForGame();
				else
					element[x][y].setEmpty();
	}

	// Let every node take over its target degree (Soll) from the generated solution
	private void copySoll()
	{
		for (Element e : nodes)
			e.setSoll();
	}

	private boolean clearIfCanBeCleared(CycleElement c)
	// remove all bridges in the direction of the cycle element and keep the removal
	// only if the grid stays connected; otherwise the bridges are put back.
	{
		boolean result = false;
		Element e = c.e;
		int d = c.d;
		int m = e.getEdge(d);
		int i;
		for (i = 0; i < m; i++)
			subEdge(e, d, false);
		if (connected(e))
			result = true;
		else
			for (i = 0; i < m; i++)
				addEdge(e, d, false);
		return result;
	}

	private boolean fillIfCanBeFilled(CycleElement c)
	// fill the direction of the cycle element up to maxbridges, if there is already a bridge
	// or a node can be reached in that direction.
	{
		Element e = c.e;
		int d = c.d;
		int m = maxbridges - e.getEdge(d);
		if (m < maxbridges || getNodeInDir(e, d) != null)
		{
			for (int i = 0; i < m; i++) addEdge(e, d, false);
			return true;
		}
		return false;
	}

	// clear bridges until only one solution remains.
	// Up to 5 iterations are made to remove remaining non-unique edges (cycles)
	private boolean makeUniqueByClearing()
	{
		boolean unique;
		boolean change;
		int num = 0;
		List<CycleElement> cycle;
		while (++num <= 5)
		{
			unique = true;
			change = false;
			for (Element e : nodes)
			{
				clearCycle();
				e.mark();
				cycle = searchCycle(e, 1, -1);
				if (cycle != null)
				{
					unique = false;
					for (int i = 0; i < cycle.size(); i += 2)
					{
						if (clearIfCanBeCleared(cycle.get(i)))
						{
							change = true;
							break;
						}
					}
				}
			}
			if (unique) return true;
			if (!change) return false;
		}
		return false;
	}

	// fill bridges until only one solution remains.
	// Up to 5 iterations are made to remove remaining non-unique edges (cycles)
	private boolean makeUniqueByFilling()
	{
		boolean unique;
		boolean change;
		int num = 0;
		List<CycleElement> cycle;
		while (++num <= 5)
		{
			unique = true;
			change = false;
			for (Element e : nodes)
			{
				clearCycle();
				e.mark();
				cycle = searchCycle(e, 1, -1);
				if (cycle != null)
				{
					unique = false;
					for (int i = 1; i < cycle.size(); i += 2)
					{
						if (fillIfCanBeFilled(cycle.get(i)))
						{
							change = true;
							break;
						}
					}
				}
			}
			if (unique) return true;
			if (!change) return false;
		}
		return false;
	}

	// test if all islands are connected
	// Starting from the given island (or the first one), a breadth-first search
	// over the bridges flags all reachable nodes as CONNECTED and returns true if
	// their number equals the size of the nodes list.
	public boolean connected(Element start)
	{
		clearConnected();
		List<Element> todo = new ArrayList<Element>();
		int found = 0;
		if (start!=null) todo.add(start); else todo.add(nodes.get(0));
		while (todo.size() > 0)
		{
			Element v = todo.remove(0);
			if (!v.isConnected())
			{
				v.connect();
				++found;
				for (int d = 0; d < 4; d++)
				{
					Element n = getConnectedNodeInDir(v, d);
					if (n != null)
					{
						if (!n.isConnected())
						{
							todo.add(n);
						}
					}
				}
			}
		}
		return found == nodes.size();
	}

	// helper function to search a cycle starting from node e
	// parameter pm is the change of bridges to try in each direction
	// (+1 adding a bridge, -1 removing one), alternating along the path.
	// parameter forbidden is the direction leading back to the preceding island.
	// If a bridge removal leads back to the marked start node AND the graph is still
	// connected, a cycle is found. In that case, the list of cycle elements is passed
	// upwards the recursion stack.
	private List<CycleElement> searchCycle(Element e, int pm, int forbidden)
	{
		e.visit();
		for (int d = 0; d < 4; d++)
		{
			if (d != forbidden)
			{
				int m = e.getEdge(d)+pm;
				if (m>=0 && m<=maxbridges)
				{
					Element n = getNodeInDir(e, d);
					if (n != null)
					{
						if (n.isVisited() && (!n.isMarked() || pm != 1))
						// Do not search a visited node, except the marked node during filling phase
						{
							// After clearing an edge, reaching the marked node while connected => return cycle
							if (n.isMarked() && pm == -1 && connected(null))
							{
								List<CycleElement> found = new ArrayList<CycleElement>();
								found.add(new CycleElement(e, d, pm));
								return found;
							}
						}
						else
						{
							if (pm == 1)
								addEdge(e, d, true);
							else
								subEdge(e, d, true);
							List<CycleElement> found = searchCycle(n, -pm, (d + 2) % 4);
							backtrack();
							if (found != null)
							{
								e.unvisit(); // remove flags
								found.add(new CycleElement(e, d, pm));
								return found;
							}
						}
					}
				}
			}
		}
		e.unvisit(); // remove flag
		return null;
	}


	// initalise new grid to a width of ww and height hh, and fill it with empty nodes
	private void newGrid(int ww, int hh)
	{
		w = ww;
		h = hh;
		element = new Element[w][];
		for (int x = 0; x < w; x++)
		{
			element[x] = new Element[h];
			for (int y = 0; y < h; y++)
			{
				element[x][y] = new Element(x, y);
			}
		}
	}

	// Construct random graph
	//   a. Start with one random node
	//   b. Try w*h*h times to add a new node at a random position with an edge in a
	//      random direction to an existing node; the number of bridges is drawn randomly
	private void generateConnectedGraph()
	{
			addNode(rand.nextInt(w), rand.nextInt(h));
		// Exponent shaping the distribution of bridge counts
		double exp=-Math.log(maxbridges)/Math.log((double)twoprob/100);
		for (int i = 0; i < w * h * h; i++)
		{
			int x = rand.nextInt(w);
			int y = rand.nextInt(h);
			int d = rand.nextInt(4);
			if (!element[x][y].isEdge() && element[x][y].getEdge(d) == 0)
			{
				// Check if an edge to an existing node can be added from here
				Element r=edgeTo(element[x][y],d);
				if (r != null)
				{
					addNode(x, y);
					int m=maxbridges-(int)(Math.pow(rand.nextDouble(), exp)*maxbridges);
					joinNodes(x, y, d, m);
				}
			}
		}
	}


	// Set the bridge count in direction d of the node at x,y to m, travel to the next node
	// in that direction marking the passed grid elements as bridge (or empty for m=0),
	// and set the same count on the opposite side of that node.
	private void joinNodes(int x, int y, int d, int m)
	{
		int[] p = getPos(x, y);
		element[x][y].setEdge(d, m);
		p = nbr(p, d);
		while (!getElement(p).isNode())
		{
			if (m > 0) getElement(p).setEdge(); else getElement(p).setEmpty();
			p = nbr(p, d);
		}
		getElement(p).setEdge((d + 2) % 4, m);
	}

	// undo the last action (bridge change) on the grid
	public void backtrack()
	{
		if (undo.size() > 0)
		{
			UndoAction ua = undo.remove(undo.size() - 1);
			if (ua.m == 1)
				addEdge(ua.x, ua.y, ua.d, false);
			else if (ua.m == -1)
				subEdge(ua.x, ua.y, ua.d, false);
		}
	}

	// add one bridge on the grid at the island - one can be identified either by its element e, or by the grid x,y position
	// The boolean flag undoable records the action in the UndoAction list for later undoing.
	public void addEdge(Element e, int d, boolean undoable)
	{
		addEdge(e.getX(), e.getY(), d, undoable);
	}

	public void addEdge(int x, int y, int d, boolean undoable)
	{
		if (element[x][y].getEdge(d) < maxbridges)
		{
			joinNodes(x, y, d, element[x][y].getEdge(d) + 1);
			if (undoable)
				undo.add(new UndoAction(x, y, d, -1));
		}
	}

	// remove one bridge on the grid at the island - one can be identified either by its element e, or by the grid x,y position
	// The boolean flag undoable records the action in the UndoAction list for later undoing.
	public void subEdge(Element e, int d, boolean undoable)
	{
		subEdge(e.getX(), e.getY(), d, undoable);
	}
	
	public void subEdge(int x, int y, int d, boolean undoable)
	{
		if (element[x][y].getEdge(d) > 0)
		{
			joinNodes(x, y, d, element[x][y].getEdge(d) - 1);
			if (undoable)
				undo.add(new UndoAction(x, y, d, +1));
		}
	}


	public Element getNodeInDir(Element e, int d)
	// Find the next node in the d-direction of the current element. If the way is blocked
	// by a bridge element while e has no bridge in that direction, there is no such node.
	// If found, return that node element; if not, return null.
	{
		int[] p = nbr(e.getX(), e.getY(), d);
		if (onBoard(p))
		{
			do
			{
				if (getElement(p).isNode()) return getElement(p);
				if (getElement(p).isEdge() && e.getEdge(d) == 0) return null;
				p = nbr(p, d);
			} while (onBoard(p));
		}
		return null;
	}

	public Element getConnectedNodeInDir(Element e, int d)
	// Use getNodeInDir to return the neighboring node in the given direct, but return only it 
	// if there is a bridge connecting the two nodes.
	{
		return e.getEdge(d) == 0 ? null : getNodeInDir(e, d);
	}

	public Element getNextNodeInDir(Element e, int d)
	// Return the neighboring node in the given direct, regardless if there is a bridge connecting the nodes.
	{
		int[] p = nbr(e.getX(), e.getY(), d);
		if (onBoard(p))
		{
			do
			{
				if (getElement(p).isNode()) return getElement(p);
				p = nbr(p, d);
			} while (onBoard(p));
		}		
		return null;
	}

	private Element edgeTo(Element e, int d)
	// Travelling in the given grid direction from the input element,
	// return the node that is the first recipient of a bridge
	// if the path to the island is free (ie does not cross a bridge).
	// Returns null if there already is a bridge in that direction or if a node is directly adjacent.
	// If such an edge is possible, the returned island may not have enough
	// capacity to receive the edge and the code must test for this...
	{
		if (e.getEdge(d) <= 0)
		{
			int x = e.getX();
			int y = e.getY();
			for (int dd = 0; dd < 4; dd++)
		    {
		        int[] p = nbr(x, y, dd);
				if (onBoard(p))
				{
					if (getElement(p).isNode()) return null;
				}
			}
			int[] p = getPos(x, y);
			do
			{
				p = nbr(p, d);
				if (!onBoard(p)) return null;
				if (getElement(p).isEdge()) return null;
				if (getElement(p).isNode()) return getElement(p);
			} while (true);
		}
		return null;
	}

	public boolean getHint()
		// Determine a hint for the player on how to proceed in solving the current grid configuration.
		// The rules are tried in order, using increasingly refined estimates of the still open bridges
		// (simple, considering capacity, considering connectivity).
		// The first matching island is marked and the hint message set; returns false if no rule applies.
	{
		buildOpensSimple(); // build list of still open edges
	    
		for (Element e : nodes)
	    	if (e.getKann() > 0 && e.degree() + e.getKann() == e.getSoll())
	    	{hintmessage="One can add all possible bridges to the marked island.";e.hint();return true;}
	    
		for (Element e : nodes)
	    	if (e.getNumDirs() == 1)
	    		if (e.degree() < e.getSoll())
	    		{hintmessage="The marked node can only be connected in one direction.";e.hint();return true;}
	    
		for (Element e : nodes)
			if (e.getNumDirs() == 2 && e.degree() == 0 && e.getSoll() > maxbridges)
	    	{hintmessage="The marked island can only be connected in two directions and needs at least one bridge in each of those directions.";e.hint();return true;}
	    
		for (Element e : nodes)
			if (e.getNumDirs() == 3 && e.degree() == 0 && e.getSoll() > maxbridges * 2)
	    	{hintmessage="The marked island can only be connected in three directions and needs at least one bridge in each of those directions.";e.hint();return true;}
	    
	    for (Element e : nodes)
			if (e.getNumDirs() == 4 && e.degree() == 0 && e.getSoll() > maxbridges * 3)
		    {hintmessage="The marked island needs at least one bridge in every direction.";e.hint();return true;}
	    
	    buildOpensCapacity();
	    for (Element e : nodes)
	    	if (e.getKann() > 0 && e.degree() + e.getKann() == e.getSoll())
	    	{hintmessage="Considering the capacity of neighboring islands, one can complete the marked island.";e.hint();return true;}
	    
		for (Element e : nodes)
	    	if (e.getNumDirs() == 1)
	    		if (e.degree() < e.getSoll())
	    		{hintmessage="The marked node can only be connected in one direction.";e.hint();return true;}
	    
		for (Element e : nodes)
			if (e.getNumDirs() == 2 && e.degree() == 0 && e.getSoll() > maxbridges)
		    {hintmessage="The marked island can only be connected in two directions and needs at least one bridge in each of those directions.";e.hint();return true;}
	    
		for (Element e : nodes)
			if (e.getNumDirs() == 3 && e.degree() == 0 && e.getSoll() > maxbridges * 2)
		    {hintmessage="The marked island can only be connected in three directions and needs at least one bridge in each of those directions.";e.hint();return true;}
	    
	    if (maxbridges == 2)
	    {
	    for (Element e : nodes)
			if (e.getNumDirs() == 2 && e.getKann() == 3 && e.getSoll() - e.degree() == 2)
		    {hintmessage="The marked island must have at least a bridge in the direction where two bridges could be added.";e.hint();return true;}
		
	    for (Element e : nodes)
			if (e.getNumDirs() == 3 && e.getKann() == 4 && e.getSoll() - e.degree() == 3)
		    {hintmessage="The marked island must have at least a bridge in the direction where two bridges could be added.";e.hint();return true;}
	    }
	    
	    buildOpensSimpleConnectivity();
	    for (Element e : nodes)
	    	if (e.getKann() > 0 && e.degree() + e.getKann() == e.getSoll())
	    	{hintmessage="For connectivity, one can complete the marked island.";e.hint();return true;}
	    
		for (Element e : nodes)
	    	if (e.getNumDirs() == 1)
	    		if (e.degree() < e.getSoll())
	    		{hintmessage="The marked node can only be connected in one direction.";e.hint();return true;}
	    
		for (Element e : nodes)
			if (e.getNumDirs() == 2 && e.degree() == 0 && e.getSoll() > maxbridges)
		    {hintmessage="The marked island can only be connected in two directions and needs at least one bridge in each of those directions.";e.hint();return true;}
	    
		for (Element e : nodes)
			if (e.getNumDirs() == 3 && e.degree() == 0 && e.getSoll() > maxbridges * 2)
		    {hintmessage="The marked island can only be connected in three directions and needs at least one bridge in each of those directions.";e.hint();return true;}
	    
	    if (maxbridges == 2)
	    {
	    for (Element e : nodes)
			if (e.getNumDirs() == 2 && e.getKann() == 3 && e.getSoll() - e.degree() == 2)
		    {hintmessage="The marked island must have at least a bridge in the direction where two bridges could be added.";e.hint();return true;}
		
	    for (Element e : nodes)
			if (e.getNumDirs() == 3 && e.getKann() == 4 && e.getSoll() - e.degree() == 3)
		    {hintmessage="The marked island must have at least a bridge in the direction where two bridges could be added.";e.hint();return true;}
	    }

	    hintmessage="Sorry, cannot find a hint. Look for connections that would lead to isolated components and avoid them.";
		return false;
	}

	private void buildOpensSimple()
	// Simple version of determining available (unused) bridges 
	// in all four directions of an island.
	{
		for (Element e : nodes)
	    {
	    	int nd = 0;
	    	int kann = 0;
	        for (int d = 0; d < 4; d++)
	        {
	        	int o = 0;
	        	if (e.getEdge(d) > 0)
	        	{
	        		Element n = getNextNodeInDir(e, d);
	        		if (n.degree() == n.getSoll()) o = 0; else o = maxbridges - e.getEdge(d);
	        	}
	        	else
	    		{
	    			if (edgeTo(e, d) != null) o = maxbridges;
	    		}
	        	if (o > 0) ++nd;
	    		e.setOpens(d, o);
	    		kann += o;
	        }
	    	e.setNumDirs(nd);
	    	e.setKann(kann);
	    }
	}

	private void buildOpensCapacity()
	// "Capacity" version of determining available (unused) bridges
	// in all four directions of an island
	{
		for (Element e : nodes)
	    {
	    	int kann = 0;
	    	int nd = 0;
	        for (int d = 0; d < 4; d++)
	        {
	        	int c = 0;
		    	if (e.getEdge(d) > 0 && e.getEdge(d) < maxbridges)
		    	{
	        		Element n = getNextNodeInDir(e, d);
		        	c = maxbridges - e.getEdge(d);
		        	if (n.getSoll() - n.degree() < c)
		        		c = n.getSoll() - n.degree();
		        }
	    		else
	    		{
	    			Element n = edgeTo(e, d);
	    			if (n != null)
	    			{
	    				int k = n.getSoll() - n.degree();
	    				if (k <= maxbridges)
	    					c = k;
	    				else
	    					c = maxbridges;
	    			}
	    		}
	        	if (c > 0) ++nd;
	        	kann += c;
	    		e.setOpens(d, c);
	        }
	        e.setNumDirs(nd);
	    	e.setKann(kann);
	    }
	}
	
	private void buildOpensSimpleConnectivity()
	// "Simple connectivity" version of determining available (unused) bridges
	// in all four directions of an island
	{
		for (Element e : nodes)
	    {
	    	int kann = 0;
	    	int nd = 0;
	        for (int d = 0; d < 4; d++)
	        {
	        	int c = 0;
		    	if (e.getEdge(d) > 0 && e.getEdge(d) < maxbridges)
		    	{
	        		Element n = getNextNodeInDir(e, d);
		        	c = maxbridges - e.getEdge(d);
		        	if (n.getSoll() - n.degree() < c)
		        		c = n.getSoll() - n.degree();
		        	if (n.getSoll() == e.getSoll() && e.getEdge(d) + c > n.getSoll() - 1)
		        		c = n.getSoll() - 1 - e.getEdge(d);
		        }
	    		else
	    		{
	    			Element n = edgeTo(e, d);
	    			if (n != null)
	    			{
	    				int k = n.getSoll() - n.degree();
	    				if (k <= maxbridges)
	    					c = k;
	    				else
	    					c = maxbridges;
	        			if (n.getSoll() == e.getSoll() && c > n.getSoll() - 1)
	        				c = n.getSoll() - 1;
	    			}
	    		}
	        	if (c > 0) ++nd;
	        	kann += c;
	    		e.setOpens(d, c);
	        }
	        e.setNumDirs(nd);
	    	e.setKann(kann);
	    }
	}

	// Return the grid position which is in direction dr to the point x,y
	private int[] nbr(int x, int y, int dr)
	{
		int[] res = new int[]
		{ x, y };
		switch (dr)
		{
		case 0:
			++res[0];
			break;
		case 1:
			++res[1];
			break;
		case 2:
			--res[0];
			break;
		case 3:
			--res[1];
			break;
		}
		return res;
	}

	// Return the grid position which is in direction dr to the point given in pos
	private int[] nbr(int[] pos, int dr)
	{
		return nbr(pos[0], pos[1], dr);
	}

	//Return information on the given grid position being on the grid
	public boolean onBoard(int x, int y)
	{
		return x >= 0 && y >= 0 && x < w && y < h;
	}

	//Return information on the given grid position being on the grid (grid given as w,h)
	private boolean onBoard(int[] pos)
	{
		return pos[0] >= 0 && pos[1] >= 0 && pos[0] < w && pos[1] < h;
	}

	//Return element data at the grid position (given as [x,y] array)
	private Element getElement(int[] pos)
	{
		return element[pos[0]][pos[1]];
	}

	//Return element data at the grid position
	public Element getElement(int x, int y)
	{
		return element[x][y];
	}

	//Create a grid position (integer array) from x,y
	private int[] getPos(int x, int y)
	{
		return new int[]
		{ x, y };
	}

	private void addNode(int x, int y)
	//Add a node at gird position x,y if it does not already exist
	{
		if (!element[x][y].isNode())
		{
			element[x][y].setNode();
			nodes.add(element[x][y]);
		}
	}

	//Generates an encoded String for the current set of nodes and their support/bridge states.
	public String encode()
	{
		// encode size and seed
		String res=w+"x"+h+"x"+seed+"x"+twoprob+"x"+maxbridges;
		// now go through all nodes and append their encoded data
		for (Element e : nodes)
			res += ":" + e.encode();
		return res;
	}

	//Generate a String with a character representation of the current grid
	@Override
	public String toString()
	{
		// Create a space-filled char array for the grid with a 5-char distance
		// between columns and a blank line between rows
		int nc = w * 5 + 1;
		char[] feld = new char[(h * 2 + 1) * nc];
		Arrays.fill(feld, ' ');
		for (int i = nc - 1; i < (h * 2 + 1) * nc; i += nc)
			feld[i] = '\n'; // the last char of every line is the line break
		Element n;
		int i;
		// First draw in bridges
		for (Element e : nodes)
		{
			for (int d = 0; d < 2; d++)
			{
				if (e.getEdge(d) > 0)
				{
					int x = e.getX();
					int y = e.getY();
					n = getNodeInDir(e, d);
					int nx = n.getX();
					int ny = n.getY();
					// Drawing the two East(right) and South(down) directions
					if (d == 0)
					{
						for (i = x * 5 + 2 + y * 2 * nc; i < nx * 5 + 2 + ny * 2 * nc; i++)
						{
							if (e.getEdge(d) == 1)
								feld[i] = '-';
							else if (e.getEdge(d) == 2)
								feld[i] = '=';
							else
								feld[i] = '#';
						}
					} else
					{
						for (i = x * 5 + 2 + y * 2 * nc; i < nx * 5 + 2 + ny * 2 * nc; i += nc)
						{
							if (e.getEdge(d) == 1)
								feld[i] = '|';
							else if (e.getEdge(d) == 2)
								feld[i] = 'H';
							else
								feld[i] = 'W';
						}
					}
				}
			}
		}
		// Then draw in the nodes as the digit of their current degree
		for (Element e : nodes)
		{
			int x = e.getX();
			int y = e.getY();
			feld[x * 5 + 2 + y * 2 * nc] = (char) (e.degree() + '0');
		}
		// Return formatted (and line delimited) grid as string...
		return new String(feld);
	}

	public int getTwoprob() {
		return twoprob;
	}
	
	public int getMaxbridges() {
		return maxbridges;
	}
	
	public void clearHints()
	{
		for (Element e : nodes)
			e.unhint();
	}
	
}
