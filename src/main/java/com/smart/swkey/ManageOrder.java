/*
 * Lets the user reorder the service's buttons and show or hide each one before saving. Rows are
 * read from the database into buttonList, which the adapter displays; the up, down and checkbox
 * listeners edit that list in memory and refresh the adapter, finding their row through the
 * position stored as the row view's tag. Nothing is written until save, which pushes every row
 * back to the database on a worker thread, restarts SWKeyService so it reloads the order, and has
 * the handler close the progress dialog.
 */
package com.smart.swkey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

//this activity allows you to edit your button order
public class ManageOrder extends Activity {

	private Button close, save;
	private Context mContext;
	private ListView orderView;
	private ArrayList<LabelInfo> buttonList;
	private ArrayAdapter<LabelInfo> mAdapter;
	private dbInstance db;
	private ProgressDialog progressDialog;
	
	/**
	 * One database row held in memory; zorder marks a slot in the order, while _id, name and
	 * visibility move between slots when rows swap.
	 */
	class LabelInfo //labels
	{
		 public Long _id;
		 public String name;
		 public int zorder;
		 public int visibility;
		public void setItem(long _ID, String n, int v, int z)
		{
			zorder = z;
			visibility = v;
			name = n;
			_id = _ID;
			
		}
	}
	
	//main
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //close the activity if the app package can't be found
        PackageManager packageManager = getPackageManager();
    	// Looks up the app's own package; if it is not installed, a toast is shown and finish() is
    	// called.
    	try {
    		packageManager.getApplicationInfo("com.smart.swkey", PackageManager.GET_META_DATA);
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    		Toast.makeText(this, getResources().getString(R.string.protext),Toast.LENGTH_SHORT).show();
    		finish();
    	}
        
        setContentView(R.layout.order);

        mContext = this;
        db = dbInstance.getInstance(mContext);
        // The list must exist before the adapter is built below, since the adapter is given this
        // same list instance.
        setUpArrayList();
        
        //create our listview and assign the adapter
        close = (Button) findViewById(R.id.quitLabel);
		save = (Button) findViewById(R.id.creatLabel);
        
		close.setOnClickListener(new btnClick());
		save.setOnClickListener(new btnClick());
		
        orderView = (ListView) findViewById(R.id.orderstab);
        mAdapter = new MyOrderListAdapter (this, R.layout.orderrow, buttonList);
        orderView.setAdapter(mAdapter);
        
    }
    
    //populate our array with data
	private void setUpArrayList()
	{
		if (buttonList == null) 
			buttonList = new ArrayList<LabelInfo>();
		else
			buttonList.clear();
		
		LabelInfo temp;
		Cursor data = db.getAllOrders();
	    data.moveToFirst();
	    for(int x = 0; x < data.getCount(); x++)
	    {
	    	temp = new LabelInfo();
	    	// Column 0 is the id, 1 the name, 2 the zorder and 3 the visibility, as mapped through
	    	// setItem's argument order (id, name, visibility, zorder).
	    	temp.setItem(data.getLong(0), data.getString(1), data.getInt(3), data.getInt(2));
	    	buttonList.add(temp);
	    	data.moveToNext();
	    }
	    data.close();
	}
	
	//swap two buttons in the list, each position keeps its zorder
	private void updateZOrder(int oldPos, int newPos)
	{
		// Copies the old slot's fields first, since the old slot is overwritten before the new one
		// is filled.
		LabelInfo temp = new LabelInfo();
		
		temp.setItem(buttonList.get(oldPos)._id, buttonList.get(oldPos).name, buttonList.get(oldPos).visibility, buttonList.get(oldPos).zorder);
		
		buttonList.get(oldPos)._id = buttonList.get(newPos)._id;
		buttonList.get(oldPos).name = buttonList.get(newPos).name;
		buttonList.get(oldPos).visibility = buttonList.get(newPos).visibility;
		
		// zorder is never swapped, so each index keeps its own zorder value; for example, moving
		// row 2 up swaps the contents of indexes 2 and 1 while both indexes keep their zorders.
		buttonList.get(newPos)._id = temp._id;
		buttonList.get(newPos).name = temp.name;
		buttonList.get(newPos).visibility = temp.visibility;
		
		mAdapter.notifyDataSetChanged();
	}
	
    //adapter showing one row per button
	class MyOrderListAdapter extends ArrayAdapter<LabelInfo>
    {    	
        private Context mContext;

        //view all the icons and what not for our orderlayout
        public MyOrderListAdapter(Context context,int textViewResourceId, ArrayList<LabelInfo> c)
        {
            super(context, 0, c);
            mContext = context;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = null;
            
            // a new row is inflated every time
            if (view == null) {
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.orderrow, parent, false);
            }
            TextView name = (TextView) view.findViewById(R.id.orderTextRow);
            CheckBox visibilityBox = (CheckBox) view.findViewById(R.id.orderCheckBox);
            
            if (buttonList.get(position).name.contains("dpad"))
            {
            	name.setText(buttonList.get(position).name+ " (Default theme or Theme Pack ONLY");
            }
            else
            if (buttonList.get(position).name.contains("PopControl"))
            {
            	name.setText(buttonList.get(position).name+ " (Default theme or Theme Pack ONLY");
            }
            else
            {
            	name.setText(buttonList.get(position).name);
            }

            //set up the button to be pressed and disable cursors when necessary
            if (position == buttonList.size()-1)
            {
            	// a single row has nowhere to move
            	view.findViewById(R.id.up).setEnabled(position != 0);
            	view.findViewById(R.id.down).setEnabled(false);
            }
            else
            if (position == buttonList.size()-2)
            {
            	// Enabling rules by position, for example with three rows: row 0 has up off and
            	// down on, row 1 (second to last) has both on, and row 2 (last) has up on and down
            	// off; with two rows the second-to-last row is row 0, so its up is turned off.
            	view.findViewById(R.id.down).setEnabled(true);
            	if (buttonList.size()==2) 
            			view.findViewById(R.id.up).setEnabled(false);
            	else
            		   view.findViewById(R.id.up).setEnabled(true);
            }
            
            else
            if (position == 0)
            {
            	view.findViewById(R.id.up).setEnabled(false);
            	view.findViewById(R.id.down).setEnabled(true);
            }
            else
            {
            	view.findViewById(R.id.up).setEnabled(true);
            	view.findViewById(R.id.down).setEnabled(true);
            }
         
 
            
            
            if (view.getTag() == null)
            {
                view.findViewById(R.id.up).setOnClickListener(new orderBtnClicker());
                view.findViewById(R.id.down).setOnClickListener(new orderBtnClicker());
            }
            
            if (view.getTag() == null)
                        visibilityBox.setOnCheckedChangeListener(new maskChangeHandler());
            
            // This position tag is how maskChangeHandler and orderBtnClicker find which list entry
            // a click belongs to.
            view.setTag(position);
            
            if(buttonList.get(position).visibility == 1)
            {
                visibilityBox.setChecked(true );
            }
            else
            {
                visibilityBox.setChecked(false);
            }

            return view;
        } //end of public view 
    } //end of array adapter class
	
	//when a button's checkbox is checked or unchecked, update its visibility
    class maskChangeHandler implements CompoundButton.OnCheckedChangeListener
    {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            	int visibility;
            	if(isChecked) visibility = 1; else visibility = 0;
            	// The checkbox's direct parent must be the row view carrying the position tag;
            	// checked stores 1, unchecked 0.
            	buttonList.get((Integer)((ViewGroup) buttonView.getParent()).getTag()).visibility = visibility;
                mAdapter.notifyDataSetChanged();
            }
    }
	
	//up & down buttons on order layout 
    class orderBtnClicker implements View.OnClickListener
    {
    	public void onClick(View v)
    	{
    		switch(v.getId())
    		{
    		case R.id.up:
            	// The up and down buttons sit two levels below the row view, so the grandparent's
            	// tag gives the position; up swaps with position - 1, down with position + 1, and
            	// the disabled arrows at the ends keep these indexes in range.
            	updateZOrder((Integer)((ViewGroup) v.getParent().getParent()).getTag(),((Integer)((ViewGroup) v.getParent().getParent()).getTag())-1);
    			break;
    			
    		case R.id.down:
            	updateZOrder((Integer)((ViewGroup) v.getParent().getParent()).getTag(),((Integer)((ViewGroup) v.getParent().getParent()).getTag())+1);    			
    			break;
    		}
    	}
    }
    
    class btnClick implements View.OnClickListener
	{
    	public void onClick(View v)
    	{
    		switch(v.getId())
    		{
    		case R.id.creatLabel:
    			// The dialog cannot be cancelled by the user; it stays up until myHandler receives
    			// the message from the worker thread.
    			progressDialog = ProgressDialog.show(mContext, null, getResources().getString(R.string.wait), true, false);
    			
    			new Thread(new Runnable() {

					
					public void run() {
						
						for (int x = 0; x < buttonList.size(); x++)
		    			{
		    				// Every row is written, changed or not, with its slot's zorder and the
		    				// _id, name and visibility now in that slot.
		    				db.updateAll(buttonList.get(x)._id, buttonList.get(x).name, buttonList.get(x).zorder, buttonList.get(x).visibility);
		    			}
						
						// restart the service so it picks up the new order
				    	stopService(new Intent(mContext, SWKeyService.class));
				    	startService(new Intent(mContext, SWKeyService.class));
				    	
				    	// UI work cannot run on this worker thread, so the dialog is closed
				    	// through the handler instead.
				    	myHandler.sendEmptyMessage(1);
				    	
				    	Thread.currentThread().interrupt();
					}
				}).start();
		    
    			
    			
    			break;
    		case R.id.quitLabel:
    			finish();
    			break;
    		}
    	}
	}
    
    /**
     * Created on the main thread as an activity field, so handleMessage runs there; any message
     * closes the progress dialog.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
        	progressDialog.cancel();
        }
    };
}
