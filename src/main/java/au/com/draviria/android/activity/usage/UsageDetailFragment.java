/*
 * Shows the individual usage records behind one usage summary for a chosen date. The caller passes
 * the date and summary in through the setters before the fragment is shown. Both are saved to the
 * state bundle and read back in onCreateView after recreation. The header shows the date and the
 * summary's name and quantity. An inner adapter over the summary's records formats each row's
 * cost, time, quantity and description. Rows cannot be selected and have no click handler.
 */
package au.com.draviria.android.activity.usage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractListFragment;
import au.com.draviria.android.activity.view.AbstractBaseAdapter;
import au.com.draviria.android.model.UsageRecord;
import au.com.draviria.android.model.UsageRecordSummary;
import au.com.draviria.android.model.enums.UsageRecordEnum;
import au.com.draviria.android.service.DraviriaService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.util.StringUtils;

public class UsageDetailFragment extends AbstractListFragment
{
	/**
	 * Set through the setters by the opening fragment, or restored from the saved bundle;
	 * onCreateView and constructListAdapter both read these fields.
	 */
	private Date usageDate;
	private UsageRecordSummary usageRecordSummary;
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// The keys written here must match the ones read back in onCreateView.
		outState.putSerializable("usageDate", usageDate);
		outState.putSerializable("usageRecordSummary", usageRecordSummary);
	}
	
	@Override
	public String[] getSections()
	{
		return null;
	}
	
	@Override
	public int getHeaderViewFragmentId()
	{
		return R.layout.usage_detail_fragmet_header;
	}
	
	@Override
	public String getHeaderName()
	{
		return "Usage for " + DraviriaService.getInstance().getClient().getCurrentPhone().getPhoneNumber();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Restores only when usageDate is still null, so values already given through the setters
		// win over the saved ones.
		if (usageDate == null && savedInstanceState != null) {
			setUsageDate((Date)savedInstanceState.get("usageDate"));
			setUsageRecordSummary((UsageRecordSummary)savedInstanceState.get("usageRecordSummary"));
		}
		
		// The base class builds the view; the usageDate and usageDescription labels below are
		// looked up in the view it returns.
		View view = super.onCreateView(inflater, container, savedInstanceState);
	
		TextView tv = (TextView) view.findViewById(R.id.usageDate); 
		tv.setText(DraviriaService.formatDate(usageDate));
		
		// Setup the usage description
		TextView usageDescription = (TextView) view.findViewById(R.id.usageDescription);
		usageDescription.setText(usageRecordSummary.getName() + ": " + usageRecordSummary.getQuantity());
		
		refreshViewFromModel();
		
		return view;
	}
	
	public void setUsageDate(Date usageDate)
	{
		this.usageDate = usageDate;
	}
	
	public void setUsageRecordSummary(UsageRecordSummary usageRecordSummary)
	{
		this.usageRecordSummary = usageRecordSummary;
	}
	
	@Override
	public boolean isListSelectable() 
	{
		return false;
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener()
	{
		return null;
	}
	@Override
	protected BaseAdapter constructListAdapter() 
	{
		// The adapter keeps the summary's own record list rather than a copy, so
		// usageRecordSummary must be set by the time the list is built.
		return new UsageDetailAdapter(usageRecordSummary.getUsageRecords(), getActivity());
	}
	
	class UsageDetailAdapter extends AbstractBaseAdapter
	{
		/**
		 * The empty list is always replaced by the constructor argument.
		 */
		private List<UsageRecord> mData = new ArrayList<UsageRecord>();
		private LayoutInflater mInflater; 

		public UsageDetailAdapter(List<UsageRecord> data, Context context) 
		{
			mData = data;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() 
		{
			return mData.size();
		}

		public UsageRecord getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row and caches its holder in the view tag only the first time; recycled rows
		 * reuse the cached holder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.usage_detail_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.setupViews(convertView);		
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// The base adapter styles the row background from its position.
			setupCellBackground(convertView, position);

			UsageRecord ur = mData.get(position);
			
			// Setup the UsageRecord cost
			if (ur.isShowCost()) 
			{
				viewHolder.costLbl.setVisibility(View.VISIBLE);
				// The cost is truncated to an int number of cents before it is formatted as
				// dollars and given a "$" prefix.
				viewHolder.costLbl.setText("$" + DraviriaService.formatCentsToDollars(mData.get(position).getCost().intValue()));
			} 
			else 
			{
				// INVISIBLE rather than GONE keeps the cost column's space, so rows stay aligned.
				viewHolder.costLbl.setVisibility(View.INVISIBLE);
			}

			// Setup the label for time
			viewHolder.timeLbl.setText(DraviriaService.formatDateToTime(ur.getTime()));
			
			// Setup the quantity label
			if (ur.getType() == UsageRecordEnum.DATA)
			{
				// The quantity of a data record is taken as kilobytes and shown in megabytes.
				viewHolder.quantityLbl.setText(DraviriaService.formatKBToMB(ur.getQuantity()) + "MB");
				viewHolder.quantityLbl.setVisibility(View.VISIBLE);
			}
			else if (ur.getType() == UsageRecordEnum.CALL) 
			{
				// The quantity of a call is a number of seconds shown as m:ss; 125 gives 2 and 5,
				// which shows as "2:05"; 75 shows as "1:15"; 120 shows as "2:00".
				int mins = ur.getQuantity().intValue() / 60;
				int secs = ur.getQuantity().intValue() % 60;
				if (secs == 0) {
					viewHolder.quantityLbl.setText(mins + ":00");
				} else if (secs < 10) {
					viewHolder.quantityLbl.setText(mins + ":0" + secs);
				} else {
					viewHolder.quantityLbl.setText(mins + ":" + secs);
				}
				viewHolder.quantityLbl.setVisibility(View.VISIBLE);
			} 
			else 
			{
				// Records of any other type show no quantity.
				viewHolder.quantityLbl.setVisibility(View.INVISIBLE);
			}
			
			// hasLength is false for both null and "", so the " - destination" suffix is added
			// only when there is a destination to show.
			if (StringUtils.hasLength(ur.getDestination())) 
			{
				viewHolder.descriptionLbl.setText(ur.getDescription() + " - " + ur.getDestination());
			} 
			else 
			{
				viewHolder.descriptionLbl.setText(ur.getDescription());
			}
			
			return convertView;
		}
	}

	/**
	 * Holds the four row labels so that findViewById runs once per inflated row, not once per
	 * bind.
	 */
	class ViewHolder
	{
		TextView timeLbl;
		TextView quantityLbl;
		TextView costLbl;
		TextView descriptionLbl;
		
		public void setupViews(View view)
		{
			timeLbl = (TextView) view.findViewById(R.id.timeLbl);
			quantityLbl = (TextView) view.findViewById(R.id.quantityLbl);
			costLbl = (TextView) view.findViewById(R.id.costLbl);
			descriptionLbl = (TextView) view.findViewById(R.id.descriptionLbl);
		}
	}
}
