/*
 * Lists the seven dates of the current week or the previous week and fetches usage for the date
 * the user picks. A row tap, or the "Today" or "Yesterday" menu choice, stores that date in
 * usageDate. It then starts DraviriaAPIService with a USAGE command. When the USAGE result reaches
 * handleStatusFinished, handleUsage opens a UsageSummaryFragment with the stored date and the
 * returned summaries. The "Current Week" and "Last Week" choices only flip isCurrentWeek and
 * rebuild the rows. A plain click on the button opens the context menu.
 */
package au.com.draviria.android.activity.usage;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractListFragment;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.schema.UsageResponse;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.android.service.TrackingService;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;

import java.util.Date;
import java.util.List;

public class UsageFragment extends AbstractListFragment
{
    /**
     * Created in onCreateView, before refreshViewFromModel first runs; refreshViewFromModel uses
     * it.
     */
    private ViewHolder viewHolder;
    
    private Date usageDate;
    
	/**
	 * Picks which week the rows show and the button's label; starts on the current week.
	 */
	private boolean isCurrentWeek = true;

	@Override
	public String[] getSections()
	{
		return null;
	}
	
	@Override
	public String getHeaderName()
	{
		return "Usage";
	}
	
	@Override
	public int getHeaderViewFragmentId()
	{
		return R.layout.usage_fragmet_header;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
        viewHolder = new ViewHolder();
        viewHolder.setupViews(view);

        // Setup the usage button
        final Button usageBtn = viewHolder.usageBtn; 
        // The long click is turned off, so the menu opens only through the click listener's
        // showContextMenu call.
        registerForContextMenu(usageBtn);
        usageBtn.setLongClickable(false);
        usageBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
	            usageBtn.showContextMenu();
			}
        });

        refreshViewFromModel();
        
        return view;
	}
	
	@Override
	public void refreshViewFromModel()
	{
		Client client = DraviriaService.getInstance().getClient();
        
        // Setup the header label
        viewHolder.headerLbl.setText("Usage for " + client.getCurrentPhone().getPhoneNumber());
        
		if (isCurrentWeek) 
		{
			viewHolder.usageBtn.setText("Current Week");
		} 
		else 
		{
			viewHolder.usageBtn.setText("Last Week");
		}
		
		// Setup the rows with the dates
        List<String> items = listItems.get(0);
		items.clear();
		for (int i = 0; i < 7; i++) 
		{
			items.add(DraviriaService.formatDate(getDateFromRow(i, isCurrentWeek)));
		}
    
	 	// Runs after the items are rebuilt, so the base class works with the new dates.
	 	super.refreshViewFromModel();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("Please select from the pre-defined date ranges below");
		// All four items share id 0; onContextItemSelected tells them apart only by the order
		// argument, 0 to 3.
		menu.add(0, 0, 0, "Today");
		menu.add(0, 0, 1, "Yesterday");
		menu.add(0, 0, 2, "Current Week");
		menu.add(0, 0, 3, "Last Week");
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// Orders 0 and 1 always use current-week rows, which gives today and yesterday whatever
		// week is listed; any order above 2 is treated as "Last Week".
		if (item.getOrder() == 0) 
		{
			usageDate = getDateFromRow(0, true);
			callGetUsageService();
		} 
		else if (item.getOrder() == 1) 
		{
			usageDate = getDateFromRow(1, true);
			callGetUsageService();
		} 
		else if (item.getOrder() == 2) 
		{
			isCurrentWeek = true;
			refreshViewFromModel();
		} 
		else 
		{
			isCurrentWeek = false;
			refreshViewFromModel();
		}
		// Logged for every choice, using the menu title.
		TrackingService.logChangedUsageDate(item.getTitle().toString());
		return true;
	}
	
	// Row n is n days before today; last week's rows are shifted back another 7 days
	private Date getDateFromRow(int row, boolean thisWeek)
	{
		// The negative day length moves higher rows back in time. For row 1 of this week: 1 *
		// -86400 * 1000 = -86,400,000 ms, which is exactly 24 hours before now, with the time of
		// day kept.
		int numSecondsInDay = -86400;
		int multiplier = row;
		if (!thisWeek) multiplier = row + 7;
		// The product is formed in int before the cast; it stays in range for multipliers up to
		// 24, and here the multiplier is at most 13, which gives -1,123,200,000.
		long showingTime = System.currentTimeMillis() + (long) (multiplier * numSecondsInDay * 1000);
		return new Date(showingTime);
	}
	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener()
	{
		return new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long duration)
			{
				// For example, position 1 is the first date row, which maps to row 0: today, or
				// seven days ago for last week.
				usageDate = getDateFromRow(position-1, isCurrentWeek); // -1 because we have to consider the list header
				callGetUsageService();
			}
		};
	}
	
	/**
	 * Sends the receiver, the command, the current phone, the selected date and the client id to
	 * the API service; mReceiver is what the service is given to report back through.
	 */
	private void callGetUsageService()
	{
		// Call the getUsage service
		Client client = DraviriaService.getInstance().getClient();
		Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
		intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
		intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.USAGE);
		intent.putExtra(IntentEnum.PHONE.name(), client.getCurrentPhone());
		intent.putExtra(IntentEnum.DATE.name(), usageDate);
		intent.putExtra(IntentEnum.CLIENT_ID.name(), client.getClientId());
		getActivity().startService(intent);
	}

	@Override
	protected boolean handleStatusFinished(APICommandEnum command, Bundle resultData) 
	{
        // The base class gets the first chance at the result. Only an unhandled USAGE result is
        // handled here, and any other unhandled command returns false.
        boolean handled = super.handleStatusFinished(command, resultData);
        if (!handled) 
		{
			switch (command) 
			{
				case USAGE: handleUsage(command, resultData); break;
				default: return false;
			}
        }
        return true;
	}
	
	private void handleUsage(APICommandEnum command, Bundle resultData) 
	{
        // The response is read under the "usageResponse" key. The summary screen gets the
        // usageDate set by whichever action started the request.
        UsageResponse ur = (UsageResponse)resultData.getSerializable("usageResponse");
        dismissProgressDialog();

		UsageSummaryFragment usf = new UsageSummaryFragment();
		usf.setUsageDate(usageDate);
		usf.setUsageRecordSummaries(ur.getUsageRecordSummaries());
		navigateTo(usf);
	}
	
	// Get the reference to the elements from the UI
	private class ViewHolder
	{
		TextView headerLbl;
		Button usageBtn;
		
        public void setupViews(View view)
        {
        	headerLbl = (TextView) view.findViewById(R.id.headerLbl);
        	usageBtn = (Button) view.findViewById(R.id.usageBtn);
        }
	}
}
