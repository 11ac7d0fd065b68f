/*
 * Builds and shows the settings dialog, binding each control to fields of the activity. Volume and
 * colour scheme take effect at once; bridge count and algorithm are written at once but only flag
 * a rebuild, while seed, board size and density are read back when the dialog is dismissed. On
 * dismissal each control is compared with the value captured at opening, and if anything changed,
 * newGame is called with whether the seed should advance. A change of seed, size or bridge count
 * stops the seed from advancing.
 */
package ch.milavo.hashi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Random;

public class HashiSettingsDialog {

	/**
	 * Set by any change that affects puzzle generation; checked once on dismissal.
	 */
	private boolean makeNewHashi=false;
	/**
	 * Stays true when only density or algorithm changed; seed, size and bridge-count changes clear
	 * it.
	 */
	private boolean increaseSeed=true;
	/**
	 * Density index captured at opening; dismissal writes a density only if the bar's progress
	 * differs from it.
	 */
	private int densityNum;
	/**
	 * Spinner index of the current width at opening; remains 0 if no entry matches.
	 */
	private int oldsize;	
	
	public HashiSettingsDialog(final HashiActivity activity) {
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View layout = li.inflate(R.layout.settings,(ViewGroup) activity.findViewById(R.id.settingsDialog));

	    final SeekBar volumebar = (SeekBar) layout.findViewById(R.id.seekBarSound);
	    // Six steps, 0 to 5; progress 0 also turns sound off through activity.sound.
	    volumebar.setMax(5);
        volumebar.setProgress(activity.soundvolume);
	    volumebar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
	    	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	    		  
	    		  activity.soundvolume=progress;
	    		  activity.sound=progress>0;
	    	  }
	    	  public void onStartTrackingTouch(SeekBar seekBar) {}
	    	  public void onStopTrackingTouch(SeekBar seekBar) {}
	    	});

	    final RadioButton wonb = (RadioButton) layout.findViewById(R.id.radioButtonWhiteOnBlack);
	    final RadioButton bonw = (RadioButton) layout.findViewById(R.id.radioButtonBlackOnWhite);
	    final RadioGroup radioScheme = (RadioGroup) layout.findViewById(R.id.radioGroupScheme);

	    final TextView wonbtext = (TextView) layout.findViewById(R.id.textViewWonB);
	    final TextView bonwtext = (TextView) layout.findViewById(R.id.textViewBonW);

	    // Initial state is set before the listener is attached, so opening the dialog does not
	    // call setColors.
	    wonb.setChecked(activity.colorscheme==0);
	    bonw.setChecked(activity.colorscheme==1);
	    
	    radioScheme.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	    	public void onCheckedChanged(RadioGroup group, int checkedId) {
	    		if (checkedId == R.id.radioButtonWhiteOnBlack) {
		    		activity.setColors(0);
	    		} else if (checkedId == R.id.radioButtonBlackOnWhite) {
		    		activity.setColors(1);
	    		}
	    	}
	    });

	    View.OnClickListener ocl = new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// The labels act as tap targets; checking the button fires the group listener,
	    		// which applies the colours.
	    		if (v.getId() == R.id.textViewWonB) {
	    			if (!wonb.isChecked()) wonb.setChecked(true);
	    		}
	    		if (v.getId() == R.id.textViewBonW) {
	    			if (!bonw.isChecked()) bonw.setChecked(true);
	    		}
	    	}
	    };

	    wonbtext.setOnClickListener(ocl);
	    bonwtext.setOnClickListener(ocl);

	    final EditText editseed = (EditText) layout.findViewById(R.id.editTextSeed);
	    editseed.setText(Integer.toString(activity.seed));
	    
	    Button rndButton = (Button) layout.findViewById(R.id.buttonRandom);
	    rndButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Random r = new Random();
				// Range 0 to 999999, the same range the dismiss step clamps to.
				editseed.setText(Integer.toString(r.nextInt(1000000)));
			}
		});


	    final int [] densityValues=activity.getResources().getIntArray(R.array.densityvalues);
	    final CharSequence [] densityNames=activity.getResources().getStringArray(R.array.densitynames);
	    final TextView densityTitle=(TextView) layout.findViewById(R.id.densityTitle);
	    if(activity.maxbridges==2) {
	    	densityTitle.setText(R.string.density2bridges);
	    }else {
	    	densityTitle.setText(R.string.density3bridges);
	    }

	    final SeekBar densitybar = (SeekBar) layout.findViewById(R.id.seekBarDensity);
	    // One step per entry, so progress indexes both densityValues and densityNames.
	    densitybar.setMax(densityValues.length-1);
	    int newdensity=activity.twoprob;
	    if(activity.maxbridges==3) {
	    	newdensity=activity.threeprob;
	    }
	    activity.quantiseDensity(newdensity);
	    // This index is both the bar's starting position and the baseline compared on dismissal.
	    densityNum=activity.getDensityNum(newdensity);
        densitybar.setProgress(densityNum);
        final TextView diff = (TextView) layout.findViewById(R.id.textViewDifficulty);
        diff.setText(Integer.toString(newdensity)+"% (" + densityNames[densityNum] + ")");
	    densitybar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
	    	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	    
		    	  // Only the label changes here; the chosen percentage is stored on dismissal.
		    	  diff.setText(Integer.toString(densityValues[progress]) + "% (" + densityNames[progress] + ")");
	    	  }
	    	  public void onStartTrackingTouch(SeekBar seekBar) {}
	    	  public void onStopTrackingTouch(SeekBar seekBar) {}
	    	});

	    final RadioButton twoBridges = (RadioButton) layout.findViewById(R.id.radioButton2Bridges);
	    final RadioButton threeBridges = (RadioButton) layout.findViewById(R.id.radioButton3Bridges);
	    final RadioGroup radioBridges = (RadioGroup) layout.findViewById(R.id.radioGroupBridges);

	    twoBridges.setChecked(activity.maxbridges==2);
	    threeBridges.setChecked(activity.maxbridges==3);
	    
	    radioBridges.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	    	public void onCheckedChanged(RadioGroup group, int checkedId) {
	    		// The maxbridges check ignores a click on the already selected count. The bar
	    		// jumps to the new count's stored density before maxbridges changes, so on
	    		// dismissal any difference from densityNum is written to the new count's value.
	    		if (checkedId == R.id.radioButton2Bridges && activity.maxbridges!=2) {
	    			densitybar.setProgress(activity.getDensityNum(activity.twoprob));
		    		activity.maxbridges=2;
			    	densityTitle.setText(R.string.density2bridges);
		    		makeNewHashi=true;
		    		//Dont change seed if only bridges changed!
		    		increaseSeed = false;
	    		} else if (checkedId == R.id.radioButton3Bridges && activity.maxbridges!=3) {
	    			densitybar.setProgress(activity.getDensityNum(activity.threeprob));
		    		activity.maxbridges=3;
			    	densityTitle.setText(R.string.density3bridges);
		    		makeNewHashi=true;
		    		//Dont change seed if only bridges changed!
		    		increaseSeed = false;
	    		}
	    	}
	    });

	    final Spinner spinner = (Spinner) layout.findViewById(R.id.spinnerSize);
	    final ArrayAdapter<CharSequence> sizeAdapter = ArrayAdapter.createFromResource(
	            activity, R.array.size_array, android.R.layout.simple_spinner_item);
	    sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
	    spinner.setAdapter(sizeAdapter);
	    //find the position
	    for(int i=0; i<sizeAdapter.getCount(); i++) {
	        // Compares only the width before the "x"; for an entry such as "10x12", sizex 10
	        // matches.
	        if(Integer.toString(activity.sizex).equals(sizeAdapter.getItem(i).toString().split("x")[0])) {
		        spinner.setSelection(i);
		        oldsize=i;
	        }
	    }

	    final RadioButton algoClear = (RadioButton) layout.findViewById(R.id.radioButtonAlgoClear);
	    final RadioButton algoFill = (RadioButton) layout.findViewById(R.id.radioButtonAlgoFill);
	    final RadioGroup radioAlgo = (RadioGroup) layout.findViewById(R.id.radioGroupAlgo);

	    algoClear.setChecked(activity.algo==0);
	    algoFill.setChecked(activity.algo==1);
	    
	    radioAlgo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	    	public void onCheckedChanged(RadioGroup group, int checkedId) {
	    		// Each branch requires the other algorithm to be active, so only a real switch
	    		// flags a rebuild.
	    		if (checkedId == R.id.radioButtonAlgoClear && activity.algo==1) {
		    		activity.algo=0;
		    		makeNewHashi=true;
	    		} else if (checkedId == R.id.radioButtonAlgoFill && activity.algo==0) {
		    		activity.algo=1;
		    		makeNewHashi=true;
	    		}
	    	}
	    });
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setView(layout);
	    final AlertDialog settingsDialog = builder.create();
	    settingsDialog.setTitle("Hashi Settings");
        // Runs on every dismissal, so closing the dialog by any route commits the settings.
        settingsDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				int oldseed=activity.seed;
				// Text that does not parse leaves the seed unchanged, and so triggers no rebuild.
				try {
					activity.seed=Integer.parseInt(editseed.getText().toString());
				}catch (Exception e) {}
				if(oldseed!=activity.seed) {
					// Clamping runs only after a change is detected; entering 1234567 stores
					// 999999.
					if(activity.seed<0) activity.seed=0;
					if(activity.seed>999999) activity.seed=999999;
		    		increaseSeed = false;
		    		makeNewHashi=true;
				}
				if(spinner.getSelectedItemPosition()!=oldsize) {
                    // Entries are split on "x" into width and height, both parsed as integers.
                    String [] s = sizeAdapter.getItem(spinner.getSelectedItemPosition()).toString().split("x");
					activity.sizex=Integer.parseInt(s[0]);
					activity.sizey=Integer.parseInt(s[1]);
		    		makeNewHashi=true;
		    		increaseSeed = false;
				}
				// Stored under whichever bridge count is active after any switch in this dialog.
				if(densitybar.getProgress()!=densityNum) {
					if(activity.maxbridges==2) {
						activity.twoprob=densityValues[densitybar.getProgress()];						
					}else {
						activity.threeprob=densityValues[densitybar.getProgress()];						
					}
		    		makeNewHashi=true;
				}
				// A rebuild happens only if some setting changed; increaseSeed is true only when
				// none of seed, size or bridge count did.
				if(makeNewHashi){
		            activity.newGame(increaseSeed);                                          
				}
			}
		});
        settingsDialog.show();
	}
}
