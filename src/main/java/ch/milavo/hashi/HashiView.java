package ch.milavo.hashi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Draws the board and turns touches into bridge edits. When the view and the board differ in
 * orientation, the board is drawn transposed (swap).
 */
public class HashiView extends View {
	// Regarding zooming

	private int pointerID1 = -1;
	private int pointerID2 = -1;
	/**
	 * View transform applied before drawing. A pinch keeps scale within 1 to 3 and each
	 * translation within w*(1-scale) to 0.
	 */
	private float scale = 1.0f, transx = 0.0f, transy = 0.0f;
	/**
	 * Transform at the start of a gesture, so a pinch is computed from its start rather than added
	 * up move by move.
	 */
	private float oldscale = 1.0f, oldtransx = 0.0f, oldtransy = 0.0f;
	private float touchx, touchy, touchxx, touchyy;
	private float pinchx, pinchy, pinchxx, pinchyy;
	private Context context;
	private long lastTap= 0;
	/**
	 * Needs at least five entries: 0 background and inner circle, 1 bridges, outline and digits, 2
	 * satisfied island, 3 connected highlight, 4 hinted island.
	 */
	private int[] colors;
	
	public HashiView(Context context, Hashi hashi, int[] colors) {
		super(context);
		this.context= context;
		this.colors= colors;
		setHashi(hashi);
	}
	
	public void setColors(int[] c) {
	  colors= c;
	}
	
	public void setHashi(Hashi hashi) {
		this.hashi = hashi;
		invalidate(); 
	}
	
	@Override
	 protected void onDraw(Canvas canvas) {
		canvas.save();
		w = this.getWidth();
		h = this.getHeight();
		// draw the background
		ShapeDrawable r = new ShapeDrawable(new RectShape());
		r.getPaint().setColor(colors[0]);
		r.setBounds(0, 0, w-1, h-1);
		r.draw(canvas);
        // then go for zooming
		canvas.translate(transx, transy);
		canvas.scale(scale, scale);
		
		
		swap=false;
		// then draw the hashi board
		if (getHashi()!=null) {
			// The product is negative only when one side is landscape and the other portrait. A
			// square view or board never swaps.
			if ((w-h)*(getHashi().w-getHashi().h)<0) {
				swap=true;
			}
			// Cell size in pixels. Taking the smaller axis fits the board, and 0.98 leaves a
			// margin: w=480 and a board 10 wide give 47.04.
			mul=0.98f * w / getHashi().w;
			if (0.98f * h / getHashi().h<mul) {
				mul=0.98f * h / getHashi().h;
			}
			if (swap) {
				mul=0.98f * w / getHashi().h;
				if (0.98f * h / getHashi().w<mul) {
					mul=0.98f * h / getHashi().w;
				}
				// Centres the board and adds half a cell so grid point 0 sits mid-cell:
				// (480-470.4)/2+23.52 = 28.32.
				offx=(w - getHashi().h * mul)/2+mul/2;
				offy=(h - getHashi().w * mul)/2+mul/2;
			}
			else {
				offx=(w - getHashi().w * mul)/2+mul/2;
				offy=(h - getHashi().h * mul)/2+mul/2;
			}
			float rad=mul/2.5f;
			Paint paintwhite = new Paint();
			paintwhite.setColor(colors[1]);
			paintwhite.setTextSize((int)(mul/1.2));
			paintwhite.setFlags(Paint.ANTI_ALIAS_FLAG);
			paintwhite.setStrokeWidth(2);
			Paint paintwhitesmall = new Paint(paintwhite);
			paintwhitesmall.setTextSize((int)(mul/1.8));
			Paint paintblack = new Paint();
			paintblack.setColor(colors[0]);
			paintblack.setFlags(Paint.ANTI_ALIAS_FLAG);
			Paint paintgreen = new Paint();
			paintgreen.setColor(colors[2]);
			paintgreen.setFlags(Paint.ANTI_ALIAS_FLAG);
			Paint paintred = new Paint();
			paintred.setColor(colors[3]);
			paintred.setFlags(Paint.ANTI_ALIAS_FLAG);
			Paint paintblue = new Paint(paintred);
			paintblue.setColor(colors[4]);
			// first draw the edges of the single elements
			for (Element e : getHashi().nodes) {
				// get all edges
				for (int d=0;d<2;d++) {
					// Parallel bridges are offset 3 px across the bridge: in y for direction 0, in
					// x for direction 1. The offsets are exchanged when the axes are.
					int fx=0;
					int fy=3;
					if (d==1) {
						fx=fy;
						fy=0;
					}
					if (swap) {
						int s=fx;
						fx=fy;
						fy=s;
					}
					// Only directions 0 and 1 are walked, so a bridge is drawn from its left or
					// upper end.
					if (e.getEdge(d)>0) {
						// get the connecting element
						Element n=getHashi().getConnectedNodeInDir(e,d);
						int x= (int)(e.getX()*mul+offx);
						int y= (int)(e.getY()*mul+offy);
						int a= (int)(n.getX()*mul+offx);
						int b= (int)(n.getY()*mul+offy);
						if (swap) {
							x=(int)(e.getY()*mul+offx);
							y=(int)(e.getX()*mul+offy);
							a=(int)(n.getY()*mul+offx);
							b=(int)(n.getX()*mul+offy);						  
						}
						Paint p=paintwhite;
						if (e.isConnected()) {
							p=paintred;
						}
						// One bridge is a centre line. Three bridges add lines at 6 px either side
						// of it, and two bridges sit at 3 px either side.
						if (e.getEdge(d)==1 || e.getEdge(d)==3) {
							canvas.drawLine(x,y,a,b,p);
							fx*=2;
							fy*=2;
						} 
						if (e.getEdge(d)>1) {
							canvas.drawLine(x+fx,y+fy,a+fx,b+fy,p);
							canvas.drawLine(x-fx,y-fy,a-fx,b-fy,p);
						}
					}
				}
			}
			// then draw all elements to prevent the white circle hiding some edges
			for (Element e : getHashi().nodes) {
					float x= (e.getX()*mul+offx);
					float y= (e.getY()*mul+offy);
					if (swap) {
						x=(e.getY()*mul+offx);
						y=(e.getX()*mul+offy);
					}
					Paint p=paintwhite;
					//when the element is connected color it red
					if (e.isConnected()) {
						p=paintred;
					}
					// draw the white circle
					canvas.drawCircle(x,y,rad+2,p);
					// draw the inner circle (black, green or blue if hinted);
					p=paintblack;
					// A satisfied island shows green even when it is hinted.
					if (e.degree()==e.getSoll()) {
						p=paintgreen;
					}
					else if (e.isHinted()) {
					  p=paintblue;
					}
					canvas.drawCircle(x,y,rad+1,p);
					Rect bounds = new Rect();
					// draw the sollzahl into the circle
					if (e.getSoll()<10) {
						paintwhite.getTextBounds(""+e.getSoll(), 0, 1, bounds);
						canvas.drawText(""+e.getSoll(), 0, 1, (int)(x-0.5f*bounds.right), (int)(y-0.5f*bounds.top), paintwhite);
					}
					else {
						paintwhitesmall.getTextBounds(e.getSoll()+"x", 0, 2, bounds);
						canvas.drawText(""+e.getSoll(), 0, 2, (int)(x-0.5f*bounds.right), (int)(y-0.5f*bounds.top), paintwhitesmall);
					}
			}
		}
		canvas.restore();
	 }
	
	// regarding touch screen events
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events are consumed even without a board.
		if (getHashi()==null) {
		  return true;
		}
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
    		// the primary finger is pressed
				touchx = ev.getX();
				touchy = ev.getY();
				// Inverse of the drawing transform; the +.5 rounds to the nearest grid point.
				int x = (int)(((touchx-transx)/scale-offx)/mul+.5);
				int y = (int)(((touchy-transy)/scale-offy)/mul+.5);
				if (swap) {
					int s=x;
					x=y;
					y=s;
				}
				// check if we are pressing a node, yes than it should be marked visually
				if (hashi.onBoard(x, y) && hashi.getElement(x, y).isNode()) {
	    		// Highlights islands while the finger is down; ACTION_UP clears the highlight.
	    		hashi.connected(hashi.getElement(x, y));
	    		invalidate();
	  		}
	  		// store the current x and y, also store the transformation params
				pointerID1 = ev.getPointerId(0);
				pointerID2 = -1;
				oldscale = scale;
				oldtransx = transx;
				oldtransy = transy;
	  		break;
	  	}
	  
			case MotionEvent.ACTION_POINTER_DOWN: {
	    	// a second pointer is pressed, we should start zooming now
	    	oldscale = scale;
	    	oldtransx = transx;
	    	oldtransy = transy;
	    	// store the current coordinates of the second finger
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				pointerID2 = ev.getPointerId(pointerIndex);
				pinchx = ev.getX(pointerIndex);
				pinchy = ev.getY(pointerIndex);
	    	break;
        }
			case MotionEvent.ACTION_POINTER_UP: {
	    	// a pointer went up, stop all pointer tracking
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				// Any pointer lifting ends tracking, so the final ACTION_UP is then neither a
				// slide nor a tap.
				pointerID2=-1;
				pointerID1=-1;
	    	break;            
	    }
			case MotionEvent.ACTION_UP: {
	    	// one pointer is up
				pointerID2=-1;
				getHashi().clearConnected();
				invalidate();
				// stop single pointer mode
				if (pointerID1!=-1) {
					pointerID1=-1;
					float dx=ev.getX()-touchx;
					float dy=ev.getY()-touchy;
					// Slides and taps are told apart by a movement of more than 4 px, summed over
					// x and y in screen pixels.
					if ( Math.abs(dx)+Math.abs(dy) >4) {
						// we are sliding on the screen: build or remove bridges
						touchx=(touchx-transx)/scale;
						touchy=(touchy-transy)/scale;
						dx/=scale;
						dy/=scale;
						// 0= right, 1=down, 2=left, 3=up
						int x=(int)((touchx+dx/2-offx)/mul +.5);
						int y=(int)((touchy+dy/2-offy)/mul+.5);
						int d=0;
						// Direction comes from the dominant axis; ties count as vertical.
						if (Math.abs(dx)>Math.abs(dy)) {
						  if (dx<0) {
						  	d=2;
						  }
						}
						else {
							if (dy>0) {
					    	d=1;
					    }
					    else {
					    	d=3;
					    }
					  }
						Element m = null;
						if (swap) {
	    			  int s=x;
	    				x=y;
	    				y=s;
	    				// Maps 0→1, 1→0, 2→3, 3→2, matching the transposed axes.
	    				d=(5-d)%4;
	    			}
						if (getHashi().onBoard(x, y)) {
							m = getHashi().getElement(x, y);
					    // the exact position was not right, iterate to the right one
						  if (!m.isNode()) { 
						    // Searches against the slide direction for the island the stroke
						    // started from.
						    m=getHashi().getNextNodeInDir(m, (d+2)%4);
						  }
						}
						if (m!=null && getHashi().getNodeInDir(m, d)!=null) {
	    				// if so: remove all bridges when full, otherwise add one
							getHashi().clearHints();
	    			  // At the maximum, all bridges are removed, so repeated slides cycle from 0
	    			  // up to the maximum and back.
	    			  if (m.getEdge(d)>=getHashi().getMaxbridges()) {
	    			  	for(int i=0;i<getHashi().getMaxbridges();i++) {
	    			    	getHashi().subEdge(m, d,true);
	    			  	}
	    			  	play(R.integer.removesound);
	    			  }
	    			  else {
	    			  	getHashi().addEdge(m, d,true);
								// Counts how many of the two ends now have their required number
								// of bridges; this picks the sound.
								int count=0;
								if (m.degree()==m.getSoll()) {
	    			      	count++; 
	    			   	}
								Element n=getHashi().getConnectedNodeInDir(m,d);
								if (n.degree()==n.getSoll()) {
									count++;
	    			    }
								// play sound
								if (count==0) {
									play(R.integer.buildsound);
								}
								else if (count==1) {
	    			  	  play(R.integer.onefullsound);
								}
								else {
								  play(R.integer.twofullsound);
								}
	    			  }
						  checkwin();
						}
					} 
					else {
						// we had a double tap, undo the last action
						if (ev.getEventTime()-lastTap<300) {
							getHashi().backtrack();			
							lastTap=ev.getEventTime();
						}
						else {
							lastTap=ev.getEventTime();
							touchx=(touchx-transx)/scale;
							touchy=(touchy-transy)/scale;
							dx/=scale;
							dy/=scale;
							int x=(int)((touchx+dx/2-offx)/mul +.5);
							int y=(int)((touchy+dy/2-offy)/mul+.5);
							if (swap) {
					  		int s=x;
					  		x=y;
					    	y=s;
					    }				
							if (getHashi().onBoard(x, y)) {
							  Element m = getHashi().getElement(x, y);
					    	// the exact position was not right, iterate to the right one
								if (!m.isNode()) {
									// 0= right, 1=down, 2=left, 3=up
							  	int d= 2;
							  	Element e=getHashi().getNextNodeInDir(m, 0);
							  	if (e==null || e.getEdge(d)==0) {
							    	d=3;
							    	e=getHashi().getNextNodeInDir(m, 1);
							  	}
							  	if (e!=null && e.getEdge(d)>0) {
							  		// we found a single edge, just remove one of that
							  		getHashi().subEdge(e, d,true);
							  		play(R.integer.removesound);
							  		// Reset so that the next tap cannot count as a double tap.
							  		lastTap=0;
							  		checkwin();			
							  	}
					  		} 
							}
						}
					}
				}
				break; 
			}
  		case MotionEvent.ACTION_MOVE: {
  			// A pinch runs only while a second pointer is tracked. Any lookup failure ends
  			// tracking.
  			if (pointerID2!=-1) {
    			// two pointer is moved, zooming now
	 				// we need to check for index out of bounds (not sure this shit is working)
	 				boolean shit=false;
	 				try {
	 					touchxx = ev.getX(pointerID1);
	 					touchyy = ev.getY(pointerID1);
					}
					catch (Exception e) {
						shit=true;
					}
	 				if (shit) {
	 					pointerID2=-1;
	 					pointerID1=-1;
	 					break;
        	}
	 				try {
	 					pinchxx = ev.getX(pointerID2);
	 					pinchyy = ev.getY(pointerID2);
	 				}
	 				catch (Exception e) {
	 					shit=true;
	 				}
	 				if (shit) {
	 					pointerID2=-1;
	 					pointerID1=-1;
	 					break;
	 				}
	 				// the pivot is the center betwen the 2 fingers.
	 				float pivotx = (pinchxx + touchxx) * .5f;
	 				float pivoty = (pinchyy + touchyy) * .5f;
	 				// we now calculate exact difference in x and y (moving two fingers around)
	 				float tx = pinchxx + touchxx - touchx - pinchx;
	 				float ty = pinchyy + touchyy - touchy - pinchy;
	 				// the distance between pinch and touch before for zooming
	 				float d = (float) Math.sqrt((touchx - pinchx) * (touchx - pinchx) + (touchy - pinchy) * (touchy - pinchy));
	 				// same for the new positions
	 				float dd = (float) Math.sqrt((touchxx - pinchxx) * (touchxx - pinchxx) + (touchyy - pinchyy) * (touchyy - pinchyy));
	 				// calculate the new scale
	 				if (d > 0) {
	 					scale =  oldscale * dd / d;
          }
	 				// check for scale limits
	 				if (scale > 3f) {
	 					scale=3f;
	 				}
	 				if (scale < 1f) {
	 					scale=1f;
	 				}
	 				// calculate the movement in x and y after zooming
	 				transx = oldtransx + tx + (1 - scale / oldscale) * pivotx;
	 				transy = oldtransy + ty + (1 - scale / oldscale) * pivoty;
	 				// chack for scroll limits
          if (transx>0) {
          	transx=0;
          }
           if (transy>0) {
          	transy=0;
          }
          if (transx<w*(1-scale)) {
          	transx=w*(1-scale);
          }
          if (transy<h*(1-scale)) {
          	transy=h*(1-scale);
          }

	    		invalidate();
	    	}
	    	break;
	  	}
		}
	 	return true;
	}
	
	public Hashi getHashi() {
		return hashi;
	}

	
	/**
	 * The context must be a HashiActivity. Volume 5 gives 1.0 and 2.5 gives 0.25.
	 */
	private void play(int what) {
		if (((HashiActivity)context).sound) {
			float volume=((HashiActivity)context).soundvolume;
			volume=volume*volume/25f;
			HashiSound.playSound(what,volume);
		}
	}
	
	/**
	 * The connection check runs only once every island is saturated. Its highlight is cleared in
	 * either outcome.
	 */
	private void checkwin() {
		if (getHashi().saturated()) {
			// level finished, let's see if all islands are connected
			if (getHashi().connected(null)) {
	  		Toast.makeText(context, "Congrats!\nIf you like the game consider buying the donation version or send me a postcard (see help for information)", Toast.LENGTH_LONG).show(); 
				play(R.integer.winsound);
				getHashi().clearConnected();
			}
			else
			{
				Toast.makeText(context, "Disconnected Islands :-( This is not a solution", Toast.LENGTH_SHORT).show(); 
				play(R.integer.loosesound);
				getHashi().clearConnected();
			}
		}
	}

	
	private Hashi hashi;
	private int w,h;
	private float offx,offy,mul;
	private boolean swap;
}
