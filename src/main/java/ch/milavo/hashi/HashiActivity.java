/*
 * Main game screen: it reads settings from its private preferences, registers the sound effects
 * and builds the HashiView. A puzzle comes from the saved instance state, else from an encoded
 * string in preferences, else from a new one generated by HashiTask in the background behind a
 * progress dialog. Menu actions call the Hashi held by the view and then redraw it. onDestroy
 * stores an unsolved puzzle in encoded form, or stores the next seed and an empty string after a
 * solve, so that the next start generates a fresh game.
 */
package ch.milavo.hashi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

public class HashiActivity extends Activity {
    public HashiView hashiView = null;
    public SharedPreferences prefs = null;
    
    public int sizex;
    public int sizey;
    /**
     * Defaults to -1, which newGame never increments; after each generation it is overwritten with
     * the seed the Hashi reports.
     */
    public int seed; // remember where we were
    /**
     * Both densities are snapped to an entry of the densityvalues resource when loaded.
     */
    public int twoprob; // probability for two bridges
    public int threeprob; // probability for three bridges
    public int maxbridges;
    public int colorscheme;
    public boolean sound;
    public int soundvolume;
    /**
     * Passed to Hashi only as the boolean algo == 1.
     */
    public int algo;
    private HashiTask hashiTask = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // These preferences are private to this activity.
        prefs = getPreferences(MODE_PRIVATE);
        sizex = prefs.getInt("sizex", 10);
        sizey = prefs.getInt("sizey", 14);
        seed = prefs.getInt("seed", -1);
        twoprob = quantiseDensity(prefs.getInt("twoprob", 20));
        threeprob = quantiseDensity(prefs.getInt("threeprob", 30));
        maxbridges = prefs.getInt("maxbridges", 2);
        colorscheme = prefs.getInt("colorscheme", 0);
        sound = prefs.getBoolean("sound", true);
        soundvolume = prefs.getInt("soundvolume", 5);
        algo = prefs.getInt("algo", 0);
        
        boolean firsttime = prefs.getBoolean("firsttime", true);
        // Help opens only on the first launch, because the flag is written false straight after.
        if (firsttime) {
        	// start help
        	startHelp();
        }
        prefs.edit().putBoolean("firsttime", false).commit();
        
        
        // Each sound is registered under an integer resource key that the rest of the game uses to
        // play it.
        HashiSound.initSounds();
        HashiSound.addSound(this, R.integer.buildsound, R.raw.build);
        HashiSound.addSound(this, R.integer.removesound, R.raw.remove); 
        HashiSound.addSound(this, R.integer.onefullsound, R.raw.onefull);
        HashiSound.addSound(this, R.integer.twofullsound, R.raw.twofull);
        HashiSound.addSound(this, R.integer.loosesound, R.raw.loose);
        HashiSound.addSound(this, R.integer.winsound, R.raw.win);
        // Makes the hardware volume keys adjust the music stream used by the sounds.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
                
        hashiView = new HashiView(this, null, getColors());
        String encodedHashi = null;
        // A saved bundle takes priority over preferences, and an empty string counts as no puzzle
        // in both paths, because onDestroy writes "" after a solved game.
        if (savedInstanceState != null) {
        	encodedHashi = savedInstanceState.getString("hashi");
        	if ((encodedHashi != null) && (encodedHashi.equals("")))
        		encodedHashi = null;
        } else {
        	encodedHashi = prefs.getString("hashi", "");
        	if (encodedHashi.equals(""))
        		encodedHashi = null;
        }
        if (encodedHashi == null) {
        	newGame(false);
        } else {
        	// restore old hashi
        	hashiView.setHashi(new Hashi(encodedHashi, sizex, sizey, (maxbridges == 2) ? twoprob : threeprob, (algo == 1), seed, maxbridges));
        	// The decoded puzzle's bridge limit replaces the stored preference, so the title and
        	// later generation match the restored game.
        	maxbridges = hashiView.getHashi().getMaxbridges();
        }
        setHashiTitle();
	    setContentView(hashiView);
    }

    /**
     * Clamps to the ends of the densityvalues array and otherwise rounds up to the next listed
     * value, which assumes the array is ascending. If the array were {10, 20, 30}, then 25 gives
     * 30, 5 gives 10 and 40 gives 30.
     */
    public int quantiseDensity(int d) {
    	Resources res = getResources();
    	int[] densities = res.getIntArray(R.array.densityvalues);
    	if (d < densities[0])
    		return densities[0];
    	int n = densities.length;
    	if (d > densities[n-1])
    		return densities[n-1];
    	for (int i = 0; i < n; i++) {
    		if (densities[i] == d)
    			return d;
    		if (densities[i] > d)
    			return densities[i];
    	}
    	return densities[n-1];
    }
    
    /**
     * Returns the array index of the quantised density, with 3 as the fallback when no entry
     * matches.
     */
    public int getDensityNum(int d) {
    	d = quantiseDensity(d);
    	Resources res = getResources();
    	int[] densities = res.getIntArray(R.array.densityvalues);
    	for (int i = 0; i < densities.length; i++) {
    		if (d == densities[i])
    			return i;
    	}
    	return 3; // default
    }
    
    /**
     * Any scheme other than 0 or 1 falls back to the dark palette.
     */
    public int[] getColors() {
    	Resources res = getResources();
    	switch (colorscheme) {
    		case 0: 
    	    	return res.getIntArray(R.array.darkcolors);
    		case 1:
    	    	return res.getIntArray(R.array.lightcolors);
    	}
    	// default
    	return res.getIntArray(R.array.darkcolors);
    }
    
    /**
     * Applies the palette, forces a redraw and persists the scheme at once.
     */
    public void setColors() {
    	hashiView.setColors(getColors());
    	hashiView.invalidate();
    	prefs.edit().putInt("colorscheme", colorscheme).commit();
    }

    public void setColors(int scheme) {
    	colorscheme = scheme;
    	setColors();
    }

    /**
     * The title shows the seed so a puzzle can be identified; a bridge limit of 3 picks the
     * triple-bridge name.
     */
    public void setHashiTitle() {
    	if (maxbridges == 3) {
    		// if triple bridge is activated
    		setTitle(getResources().getText(R.string.triplebridge) + " " + seed);
        } else {
        	// if double bridge
        	setTitle(getResources().getText(R.string.app_name) + " " + seed);
        }        	
        
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
	        case R.id.newgame:
	        	newGame(true);
	        	// Stores the incremented seed right away, and onPostExecute stores the seed again
	        	// once generation finishes.
	        	prefs.edit().putInt("seed", seed).commit();
	            break;
	        case R.id.reset:
	        	hashiView.getHashi().reset();
	        	hashiView.invalidate();
	            break;
	        case R.id.hint:
	        	hashiView.getHashi().getHint();
	        	// hintmessage is read only after getHint, which is where it is filled.
	        	Toast.makeText(this, hashiView.getHashi().hintmessage, Toast.LENGTH_LONG).show();
	        	hashiView.invalidate();
	            break;
	        case R.id.solve:
	        	hashiView.getHashi().solve();
	        	hashiView.invalidate();
	            break;
	        case R.id.help:
	        	startHelp();
	            break;
	        case R.id.settings:
	        	showSettings();
	        	break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void startHelp() {
    	Intent myIntent = new Intent(this, HashiHelpActivity.class);
    	startActivity(myIntent);
    }
    
    public void showSettings() {
    	new HashiSettingsDialog(this);
    }

    public void newGame(boolean increaseSeed) {
        if ((increaseSeed) && (seed != -1)) {
        	// The seed wraps below one million; for example, 999999 becomes 0.
        	seed = (seed + 1) % 1000000;
        }
        // Kept in a field so that onDestroy can reach the task's progress dialog.
        hashiTask = new HashiTask();
        hashiTask.execute();
    }

	
    /**
     * Shows the dialog on the UI thread, builds the puzzle off it in doInBackground, then installs
     * the result back on the UI thread.
     */
    private class HashiTask extends AsyncTask<Void, Void, Hashi> {
        ProgressDialog dialog;

        protected void onPreExecute() {
        	// The final true makes the progress indeterminate, since generation reports no
        	// progress.
        	dialog = ProgressDialog.show(hashiView.getContext(), 
                     "Generating Hashi", "Please wait...", true);
        }
        
        @Override
        protected Hashi doInBackground(Void... params) {
        	Hashi tmpHashi = null;
        	// The density that matches the bridge limit is used: twoprob for 2, threeprob
        	// otherwise.
        	if (maxbridges == 2) {
        		tmpHashi = new Hashi(sizex, sizey, twoprob, (algo == 1), seed, maxbridges);
        	} else {
        		tmpHashi = new Hashi(sizex, sizey, threeprob, (algo == 1), seed, maxbridges);
        	}
        	// Moves the generated bridges into the solution so that the player starts with an
        	// empty board.
        	tmpHashi.clearForGame();
            return tmpHashi;
        }

        @Override
        protected void onPostExecute(Hashi tmpHashi) {
            if (hashiView != null) {
            	hashiView.setHashi(tmpHashi);
    	    	// The generator's own seed is adopted, so the title and preferences show the seed
    	    	// actually used.
    	    	seed = tmpHashi.seed;
                setHashiTitle();
            	if (prefs != null) {
		        	prefs.edit().putInt("sizex", sizex).commit();
		        	prefs.edit().putInt("sizey", sizey).commit();
		        	prefs.edit().putInt("seed", seed).commit();
		        	prefs.edit().putInt("twoprob", twoprob).commit();
		        	prefs.edit().putInt("threeprob", threeprob).commit();
		        	prefs.edit().putInt("maxbridges", maxbridges).commit();
		        	prefs.edit().putBoolean("sound", sound).commit();
		        	prefs.edit().putInt("soundvolume", soundvolume).commit();
		        	prefs.edit().putInt("algo", algo).commit();
		        	// Any exception from dismiss is swallowed, for example if the dialog's window
		        	// is already gone.
		        	try {
		        		dialog.dismiss();
		        	} catch (Exception e) {
		        	}
            	}
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key always finishes the activity; other keys are reported as not handled.
    	super.onKeyDown(keyCode, event);
    	boolean handled = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    		handled = true;
    	}
    	return handled;
    }
    
    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
    	Hashi hashi = hashiView.getHashi();
    	if (hashi != null) {
    		// Saves the puzzle only when one exists; while generation is still running, nothing is
    		// saved.
    		savedInstanceState.putString("hashi", hashi.encode());
    	}
    	super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState (Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Rebuilds the puzzle from the bundle, replacing the one set up in onCreate.
    	String encodedHashi = savedInstanceState.getString("hashi");
    	if (encodedHashi != null) {
    		hashiView.setHashi(new Hashi(encodedHashi, sizex, sizey, (maxbridges == 2) ? twoprob : threeprob, (algo == 1), seed, maxbridges));
    	}
    }

    @Override
    protected void onDestroy() {
    	// The progress dialog belongs to this activity's window, so it goes with it.
    	if (hashiTask != null)
    		hashiTask.dialog.dismiss();
    	super.onDestroy();
    	if (hashiView != null) {
    		Hashi h = hashiView.getHashi();
    		if ((h != null) && (prefs != null)) {
    			// After a solve, seed 41, for example, stores 42 and an empty puzzle, so the next
    			// onCreate calls newGame(false) with seed 42.
    			if (h.solved()) {
    		        prefs.edit().putInt("seed", (seed + 1) % 1000000).commit();
    		        prefs.edit().putString("hashi", "").commit();
    			} else {
    		        prefs.edit().putString("hashi", hashiView.getHashi().encode()).commit();
    			}
	        	prefs.edit().putBoolean("sound", sound).commit();
	        	prefs.edit().putInt("soundvolume", soundvolume).commit();
	        	prefs.edit().putInt("colorscheme", colorscheme).commit();
    		}
    	}
    }

}
