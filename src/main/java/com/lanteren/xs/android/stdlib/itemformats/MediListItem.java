/*
 * Shows and edits a list of medicines, each with a name, dose, type and amount taken, as a form
 * item whose answer is the list as a JSON string. init inflates the layout and reloads the list,
 * first from the prompt's saved answer and otherwise from a shared variable. It then binds an
 * adapter to the list and wires three dialogs: a tap sets the amount taken, a long press edits the
 * entry, and the add button creates a new one. The dialog fragments change the static list through
 * static setters and then call refreshListView, which redraws the rows, resizes the ListView and
 * writes the JSON back to the stored variable. Because all state sits in static fields, init must
 * run before any dialog or refreshListView is used.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.forms.ItemFormat;
import com.lanteren.xs.android.core.fragments.AlertDialogFragment;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.utils.GingerbreadUtil;
import com.lanteren.xs.android.stdlib.itemformats.chronosheet.medilist.Drug;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(category = "ChronoSheet", description = "List of medication taken.", appearance = "com.lanteren.xs.android.stdlib.itemformats.MediListItem", 
control = "input", datatype ="string", weight = "25", name="Log Medication",  
visibility = Level.ALPHA)

public class MediListItem extends ItemFormat {
	
	/**
	 * Assigned in init and read by the static refreshListView, so it must be set before any
	 * refresh.
	 */
	static ListView mediListView;
	public static final int MEDI_LIST_MAX_DEFAULT = 25;
	public static final int MEDI_LIST_MAX_PILLS = 40;
	public static final int MEDI_LIST_MAX_DROPS = 50;
	/**
	 * Upper bounds of the amount picker per type; pills are counted in quarters, so 40 allows up
	 * to 10 whole pills.
	 */
	public static final int MEDI_LIST_MAX_CAPSULES = 10;
	public static final int MEDI_LIST_INIT_TYPE = 0;
	/**
	 * Type codes double as spinner positions: they match the order of the three strings in the
	 * edit dialog's spinner, and setSelection(type) and getSelectedItemPosition rely on that.
	 */
	public static final int MEDI_LIST_TYPE_PILLS = 0;
	public static final int MEDI_LIST_TYPE_DROPS = 1;
	public static final int MEDI_LIST_TYPE_CAPSULES = 2;
	public static final int MEDI_LIST_INIT_TAKEN = 0;
	public static final String MEDI_LIST_INIT_NAME = "";
	public static final String MEDI_LIST_INIT_DOSE = "";
	public static final String MEDI_LIST_QUARTER = "¼";
	public static final String MEDI_LIST_HALF = "½";
	public static final String MEDI_LIST_THREE_FOURTHS = "¾";
	public static final String MEDI_LIST_BUNDLE_TYPE = "mediType";
	public static final String MEDI_LIST_BUNDLE_TAKEN = "mediTaken";
	public static final String MEDI_LIST_BUNDLE_NAME = "mediName";
	public static final String MEDI_LIST_BUNDLE_DOSE = "mediDose";
	/**
	 * Bundle keys shared between the list listeners that build the arguments and the dialogs that
	 * read them.
	 */
	public static final String MEDI_LIST_BUNDLE_POSITION = "position";
	public static final String MEDI_LIST_COLON = ": ";
	public static final String MEDI_LIST_SEPERATOR = " ";
	public static final String MEDI_LIST_DIALOG_NAME_TAKEN = "fragment_taken_medicine";
	public static final String MEDI_LIST_DIALOG_NAME_NEW = "fragment_new_medicine";
	public static final String MEDI_LIST_DIALOG_NAME_CHANGE = "fragment_change_medicine";
	/**
	 * The one list behind the adapter, the dialogs and the JSON answer; it is static so the dialog
	 * fragments can change it without a reference to the item.
	 */
	private static ArrayList<Drug> mediList = new ArrayList<Drug>();
	/**
	 * Key under which the JSON list is kept in the shared Variables store.
	 */
	private final String MEDI_LIST_NAME = "MediListItem";

	/**
	 * Set in init only when the prompt has no saved answer; refreshListView writes the JSON into
	 * it only when it is non-null.
	 */
	private static Variable previousAnswer = null;
	private static Gson gson = new Gson();
	

	/**
	 * Dialog for how much of one entry was taken; its arguments must carry the list position and
	 * the type.
	 */
	public static class EnterTakenMedicineDialogFragment extends AlertDialogFragment {
		
		private int position;
		private int type;

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View dialogView = inflater.inflate(2131492994, null);
			
			// Arguments come from the item click listener; without them getArguments returns null
			// and this line throws.
			position = this.getArguments().getInt(MEDI_LIST_BUNDLE_POSITION);
			type = this.getArguments().getInt(MEDI_LIST_BUNDLE_TYPE);
			
			final NumberPicker picker = (NumberPicker) dialogView.findViewById(2131296873);
			picker.setMinValue(0);
			if(type == MEDI_LIST_TYPE_PILLS){
				// shows the picker value in quarter pills
				class TextFormatter implements NumberPicker.Formatter {
					@Override
					public String format(int value) {
						String temp = "";
						int whole = value / 4;
						if (whole > 0) {
							temp = whole + MEDI_LIST_SEPERATOR;
						}
						int quarter = value % 4;
						switch (quarter) {
						case 0:
							break;
						case 1:
							temp += MEDI_LIST_SEPERATOR + MEDI_LIST_QUARTER;
							break;
						case 2:
							temp += MEDI_LIST_SEPERATOR + MEDI_LIST_HALF;
							break;
						case 3:
							temp += MEDI_LIST_SEPERATOR + MEDI_LIST_THREE_FOURTHS;
							break;
						}
						return temp;
					}
				}
				picker.setFormatter(new TextFormatter());
				picker.setMaxValue(MEDI_LIST_MAX_PILLS);
			}
			else if(type == MEDI_LIST_TYPE_DROPS){
				picker.setMaxValue(MEDI_LIST_MAX_DROPS);
			}
			else if(type == MEDI_LIST_TYPE_CAPSULES){
				picker.setMaxValue(MEDI_LIST_MAX_CAPSULES);
			}
			else{
				picker.setMaxValue(MEDI_LIST_MAX_DEFAULT);
			}

			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 2131951628);
			builder.setView(dialogView);
			builder.setTitle(getResources().getString(2131886528));
			builder.setPositiveButton(getResources().getString(2131886649), (dialog, id) -> {
				// The raw picker value is stored, so for pills it is a count of quarters, matching
				// how the adapter renders it.
				int value = picker.getValue();
				// The list is updated before the refresh so the redrawn rows and the stored JSON
				// both show the new amount.
				setMedicineTaken(position,value);
				refreshListView();
				dialog.dismiss();
			});
			builder.setNegativeButton(getResources().getString(2131886203), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			AlertDialog mDialog = builder.create();

			// Button colours are set in the show listener, by which time the dialog has created
			// its buttons.
			mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					AlertDialog mD = (AlertDialog) dialog;
					Button nBtn = mD.getButton(DialogInterface.BUTTON_NEGATIVE);
					nBtn.setTextColor(getResources().getColor(2131100462));
					Button pBtn = mD.getButton(DialogInterface.BUTTON_POSITIVE);
					pBtn.setTextColor(getResources().getColor(2131100462));
				}
			});

			return mDialog;
		}
	}
	
	/**
	 * Dialog for adding an entry (position -1) or editing the entry at the given position.
	 */
	public static class NewMedicineDialogFragment extends AlertDialogFragment {
		
		private String name;
		private int position;
		private String dose;
		private int type;

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View dialogView = inflater.inflate(2131492995, null);
			
			position = this.getArguments().getInt(MEDI_LIST_BUNDLE_POSITION);
			// Position -1 marks a new entry, which starts from the empty defaults instead of
			// reading the arguments.
			if(position == -1){
				name = MEDI_LIST_INIT_NAME;
				dose = MEDI_LIST_INIT_DOSE;
				type = MEDI_LIST_INIT_TYPE;
			}
			else{
				name = this.getArguments().getString(MEDI_LIST_BUNDLE_NAME);
				dose = this.getArguments().getString(MEDI_LIST_BUNDLE_DOSE);
				type = this.getArguments().getInt(MEDI_LIST_BUNDLE_TYPE);
			}
			
			final EditText nameText = (EditText) dialogView.findViewById(2131296872);
			nameText.setText(name);
			final Spinner dropdown = (Spinner) dialogView.findViewById(2131296874);
			// The order of these strings must stay pills, drops, capsules to match the type codes.
			String[] items = new String[] {getResources().getString(2131886534),getResources().getString(2131886530),getResources().getString(2131886525)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dropdown.setAdapter(adapter);
			dropdown.setSelection(type);
			final EditText doseText = (EditText) dialogView.findViewById(2131296870);
			doseText.setText(dose);

			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 2131951628);
			builder.setView(dialogView);
			builder.setTitle(getResources().getString(2131886528));
			builder.setPositiveButton(getResources().getString(2131886649), (dialog, id) -> {
				// Both name and dose must be non-empty; otherwise a toast is shown and the list is
				// left unchanged.
				if (!nameText.getText().toString().isEmpty() & !doseText.getText().toString().isEmpty()) {
					// A new entry is appended with taken set to zero; an edit keeps its taken
					// count and replaces only name, dose and type.
					if (position == -1) {
						addMedicine(new Drug(nameText.getText().toString(), 
								doseText.getText().toString(), 
								dropdown.getSelectedItemPosition(), 
								MEDI_LIST_INIT_TAKEN));
					} else {
						setMedicineName(position, nameText.getText().toString());
						setMedicineDose(position, doseText.getText().toString());
						// The spinner position is stored directly as the type code.
						setMedicineType(position, dropdown.getSelectedItemPosition());
					}
					refreshListView();
					getDialog().dismiss();
				} else {
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(2131886529), Toast.LENGTH_SHORT).show();
				}
			});
			builder.setNegativeButton(getResources().getString(2131886203), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			AlertDialog mDialog = builder.create();

			mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					AlertDialog mD = (AlertDialog) dialog;
					Button nBtn = mD.getButton(DialogInterface.BUTTON_NEGATIVE);
					nBtn.setTextColor(getResources().getColor(2131100462));
					Button pBtn = mD.getButton(DialogInterface.BUTTON_POSITIVE);
					pBtn.setTextColor(getResources().getColor(2131100462));
				}
			});

			return mDialog;
		}
	}
	
	/**
	 * Returns the raw list; the adapter reads rows through it by index.
	 */
	static ArrayList getMediList(){
		return mediList;
	}
	
	 /**
	  * Appends to the end, so the new entry becomes the last row.
	  */
	 public static void addMedicine(Drug med) {
		 mediList.add(med);
	 }
	 
	 /**
	  * Each setter indexes into the list; an invalid position makes ArrayList.get throw
	  * IndexOutOfBoundsException.
	  */
	 public static void setMedicineTaken(int position, int taken) {
		 mediList.get(position).setTaken(taken);
	 }
	 
	 public static void setMedicineType(int position, int type) {
		 mediList.get(position).setType(type);
	 }
	 
	 public static void setMedicineName(int position, String name) {
		 mediList.get(position).setName(name);
	 }
	 
	 public static void setMedicineDose(int position, String dose) {
		 mediList.get(position).setDose(dose);
	 }

	 /**
	  * Redraws the rows, resizes the ListView to fit them and mirrors the list as JSON into the
	  * stored variable.
	  */
	 public static void refreshListView(){
		((BaseAdapter) mediListView.getAdapter()).notifyDataSetChanged();
		setListViewHeightBasedOnChildren(mediListView);
		// With no stored variable, only getAnswer writes the JSON.
		if (previousAnswer != null)
			previousAnswer.setValue(gson.toJson(mediList));
	 }
	 
	 /**
	  * Opens the new-entry dialog with position -1; the item's context must be an
	  * AppCompatActivity for the cast.
	  */
	 private void setAddButtonOnClickAdapter(Button addButton){
			addButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
					FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
					NewMedicineDialogFragment newMedicineDialog = new NewMedicineDialogFragment();
					Bundle args = new Bundle();
					args.putInt(MEDI_LIST_BUNDLE_POSITION, -1);
					newMedicineDialog.setArguments(args);
					newMedicineDialog.show(fm, MEDI_LIST_DIALOG_NAME_NEW);
		        }
		    });
	 }
	 
	 
	private void setListAdapter(ListView listView) {
			// Backed by the list object present when init calls this, so later changes must mutate
			// that list rather than replace it; resource 0 is passed because getView inflates its
			// own row layout.
			ArrayAdapter<Drug> adapter = new ArrayAdapter<Drug>(context, 0, mediList) {
		        public View getView(int position, View convertView, ViewGroup parent) {
		                // Reuses a recycled row view when one is given and inflates only when none
		                // is.
		                if (convertView == null) {
		                        convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
		                                2131492993, null);
		                }
		                Drug medi = ((Drug)getMediList().get(position));

		                if (medi != null) {
		                	TextView medicineTextView = (TextView) convertView.findViewById(2131296872);
		                    // Row title reads "name (dose)".
		                    medicineTextView.setText(medi.getName() + " (" + medi.getDose() + ")");
		                    
		                    String typeString = "";
		                    int type = medi.getType();
		                    // An unknown type leaves the type label empty.
		                    switch (type) {
		                    case MEDI_LIST_TYPE_PILLS:
		                    	typeString = getResources().getString(2131886534);
		                    	break;
		                    case MEDI_LIST_TYPE_DROPS:
		                    	typeString = getResources().getString(2131886530);
		                    	break;
		                    case MEDI_LIST_TYPE_CAPSULES:
		                    	typeString = getResources().getString(2131886525);
		                    	break;
		                    }
		                    
		                    TextView takenTextView = (TextView) convertView.findViewById(2131296873);
		                    String takenString = getResources().getString(2131886535) + MEDI_LIST_COLON;
		                    int taken = medi.getTaken();
		                    // pills are counted in quarters
		                    if(medi.getType() == MEDI_LIST_TYPE_PILLS){
		                    	if(taken == 0){
		                    		takenString += "0";
		                    	}
		                    	if(taken >= 4){
		                    		takenString += taken / 4;
		                    	}
		                    	switch (taken % 4) {
		                    	case 0: 
		                    		break;
		                    	case 1: 
		                    		takenString += MEDI_LIST_SEPERATOR + MEDI_LIST_QUARTER;
		                    		break;
		                    	case 2: 
		                    		takenString += MEDI_LIST_SEPERATOR + MEDI_LIST_HALF;
		                    		break;
		                    	case 3: 
		                    		takenString += MEDI_LIST_SEPERATOR + MEDI_LIST_THREE_FOURTHS;
		                    		break;
		                    	}
		                    } else {
		                    	// Drops, capsules and unknown types show the raw count.
		                    	takenString += taken;
		                    }
		                    takenString += MEDI_LIST_SEPERATOR + typeString;
		                    takenTextView.setText(takenString);
		                }

		                return convertView;
		        }
			};
			listView.setAdapter(adapter);
	 }
	 
	 /**
	  * Sizes the ListView to the summed heights of every row plus dividers, so it shows all rows
	  * at once; three 100 px rows with a 2 px divider give 300 + 2 * 2 = 304.
	  */
	 public static void setListViewHeightBasedOnChildren(ListView listView) {
		    Adapter listAdapter = listView.getAdapter(); 
		    if (listAdapter == null) {
		        // pre-condition
		        return;
		    }

		    int totalHeight = 0;
		    for (int i = 0; i < listAdapter.getCount(); i++) {
		        View listItem = listAdapter.getView(i, null, listView);
		        // measure(0, 0) passes an unspecified spec with size 0, so each row reports its
		        // natural height.
		        listItem.measure(0, 0);
		        totalHeight += listItem.getMeasuredHeight();
		    }

		    ViewGroup.LayoutParams params = listView.getLayoutParams();
		    // Math.max keeps the divider term at zero when the list is empty, so the height
		    // becomes 0.
		    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		    listView.setLayoutParams(params);
	 }
	 
	/**
	 * A tap opens the amount dialog for that row, passing its position and type.
	 */
	private void setMediListOnClickAdapter(ListView mediListView) {
		 mediListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			 @Override 
		        public void onItemClick(AdapterView<?> parent, View parentView, int position, long id) { 
					 FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
					 EnterTakenMedicineDialogFragment enterTakenMedicineDialog = new EnterTakenMedicineDialogFragment();
					 enterTakenMedicineDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
					 Bundle args = new Bundle();
					 args.putInt(MEDI_LIST_BUNDLE_POSITION, position);
					 args.putString(MEDI_LIST_BUNDLE_NAME, mediList.get(position).getName());
					 args.putInt(MEDI_LIST_BUNDLE_TYPE, mediList.get(position).getType());
					 // The amount is put as a double, while the amount dialog reads only position
					 // and type.
					 args.putDouble(MEDI_LIST_BUNDLE_TAKEN, mediList.get(position).getTaken());
					 enterTakenMedicineDialog.setArguments(args);
					 enterTakenMedicineDialog.show(fm, MEDI_LIST_DIALOG_NAME_TAKEN);
		        } 
		    }); 
	}
	 
	/**
	 * A long press opens the edit dialog filled with the row's values.
	 */
	private void setMediListOnLongClickAdapter(ListView mediListView){
		mediListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long id) {
				FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
				NewMedicineDialogFragment newMedicineDialog = new NewMedicineDialogFragment();
				newMedicineDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
				Bundle args = new Bundle();
				args.putInt(MEDI_LIST_BUNDLE_POSITION, position);
				args.putString(MEDI_LIST_BUNDLE_NAME, mediList.get(position).getName());
				args.putString(MEDI_LIST_BUNDLE_DOSE, mediList.get(position).getDose());
				args.putInt(MEDI_LIST_BUNDLE_TYPE, mediList.get(position).getType());
				args.putDouble(MEDI_LIST_BUNDLE_TAKEN, mediList.get(position).getTaken());
				newMedicineDialog.setArguments(args);
				newMedicineDialog.show(fm, MEDI_LIST_DIALOG_NAME_CHANGE);
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
	}
	
	public MediListItem(Context context, FormEntryPrompt prompt, IFormController controller) {
		super(context, prompt, controller);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
	}

	@Override
	public IAnswerData getAnswer() {
		// Serializes the current list, stores it in the shared Variables under the item's key, and
		// returns the same JSON as the answer.
		String strJson = gson.toJson(mediList);
		Variables var = Variables.getInstance();
		Variable v = var.get(MEDI_LIST_NAME);
		// Creates the variable on the first call and updates its value on later ones.
		if (v == null) {
			var.put(MEDI_LIST_NAME, new Variable(MEDI_LIST_NAME, strJson, "String", false));
		} else {
			v.setValue(strJson);
		}
		return new StringData(strJson);
	}

	@Override
	public void clearAnswer() {
	}

	@Override
	public void setFocus(Context arg0) {
		// hide keyboard
        InputMethodManager inputManager = (InputMethodManager) arg0.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for this view's window when the item gets focus.
        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	@Override
	public void init() {
		super.init();
		LinearLayout abc = new LinearLayout(context);
        // Inflates with attachToRoot true, so abcView is the wrapping LinearLayout and the lookups
        // below search the inflated content.
        View abcView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131492996, abc, true);
		// Clears the old static contents; if there is neither a saved answer nor a stored
		// variable, the list stays empty.
		mediList.clear();
		Type type = new TypeToken<ArrayList<Drug>>(){}.getType();
		// A saved answer on the prompt takes precedence over the shared variable.
		if (mPrompt.getAnswerValue() != null) {
			mediList = gson.fromJson(mPrompt.getAnswerText(), type);
		} else {
			previousAnswer = Variables.getInstance().get(MEDI_LIST_NAME);
			if (previousAnswer != null) {
				mediList = gson.fromJson(previousAnswer.getValue(), type);
			}
		}
			
		mediListView = (ListView) abcView.findViewById(2131296871);
			
		// The adapter is bound only after the list has been reloaded, since it keeps the list
		// object it was given.
		setListAdapter(mediListView);
			
		setMediListOnClickAdapter(mediListView);
		setMediListOnLongClickAdapter(mediListView);
			
		Button addButton = (Button) abcView.findViewById(2131296350);
		GingerbreadUtil.forceLowerCaseTitleOnButton(addButton);
		setAddButtonOnClickAdapter(addButton);
		addView(abcView);
			
		// Runs last so the row heights are measured once the adapter and list are both in place.
		refreshListView();
	}

	@Override
	public void destroy(Context context) {
	}
}
