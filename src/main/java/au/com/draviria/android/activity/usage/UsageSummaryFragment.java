/*
 * Shows the usage summaries for one date, one row per summary with its type name and quantity.
 * Tapping a row opens a UsageDetailFragment for that summary. The date and summary list are given
 * through setters before display, saved to the bundle, and restored on recreation. It reuses the
 * detail screen's header layout, hides its description line and shows a footer note.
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
import au.com.draviria.android.model.UsageRecordSummary;
import au.com.draviria.android.service.DraviriaService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsageSummaryFragment extends AbstractListFragment
{
	private Date usageDate;
	private List<UsageRecordSummary> usageRecordSummaries;

	@Override
	public int getHeaderViewFragmentId()
	{
		return R.layout.usage_detail_fragmet_header;
	}
	
	@Override
	public String[] getSections() 
	{
		return null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("usageDate", usageDate);
		// The cast throws ClassCastException unless the list's actual class is Serializable.
		outState.putSerializable("usageRecordSummaries", (Serializable)usageRecordSummaries);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Restores only when usageDate is still null, so values given through the setters take
		// priority over saved ones.
		if (usageDate == null && savedInstanceState != null) {
			setUsageDate((Date)savedInstanceState.get("usageDate"));
			setUsageRecordSummaries((List<UsageRecordSummary>)savedInstanceState.get("usageRecordSummaries"));
		}
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
	
		TextView tv = (TextView) view.findViewById(R.id.usageDate);
		tv.setText(DraviriaService.formatDate(usageDate));
		
		TextView usageDescription = (TextView) view.findViewById(R.id.usageDescription);
		// GONE removes the header's description line from layout entirely, because this screen
		// covers all summaries rather than one.
		usageDescription.setVisibility(View.GONE);		
		
		// Setup the footer
		TextView footerLbl = (TextView) view.findViewById(R.id.footerLbl);
		footerLbl.setVisibility(View.VISIBLE);
		footerLbl.setText("Call details are updated daily - they are not \"live\"");
		
		refreshViewFromModel();
		
		return view;
	}
	
	public void setUsageDate(Date usageDate)
	{
		this.usageDate = usageDate;
	}

	public void setUsageRecordSummaries(List<UsageRecordSummary> usageRecordSummaries)
	{
		this.usageRecordSummaries = usageRecordSummaries;
	}
	
	@Override
	public String getHeaderName()
	{
		return "Usage for " + DraviriaService.getInstance().getClient().getCurrentPhone().getPhoneNumber();
	}
	@Override
	public AdapterView.OnItemClickListener getItemClickListener()
	{
		return new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long duration) 
			{
				// The detail screen gets the same date and the tapped summary object itself, not a
				// copy.
				UsageDetailFragment udf = new UsageDetailFragment();
				udf.setUsageDate(usageDate);
				udf.setUsageRecordSummary(usageRecordSummaries.get(position-1)); // Need to subtract by 1 because there is a list header row
				navigateTo(udf);
			}
		};
	}
	
	@Override
	protected BaseAdapter constructListAdapter()
	{
		// The adapter holds the same list reference as usageRecordSummaries, so row positions
		// match the indexes used by the click listener.
		return new UsageSummaryAdapter(usageRecordSummaries, getActivity());
	}
	
	class UsageSummaryAdapter extends AbstractBaseAdapter
	{
		private List<UsageRecordSummary> mData = new ArrayList<UsageRecordSummary>();
		private LayoutInflater mInflater; 

		public UsageSummaryAdapter(List<UsageRecordSummary> usageRecordSummaries, Context context) 
		{
			mData = usageRecordSummaries;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() 
		{
			return mData.size();
		}

		public UsageRecordSummary getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.setupViews(convertView);		
				convertView.setTag(viewHolder);
				// The subtitle is made visible only when the row is inflated; recycled rows keep
				// it visible because nothing here hides it.
				viewHolder.list_item_subtitleLbl.setVisibility(View.VISIBLE);
			} 
			else 
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// The base adapter styles the background from the row's position.
			setupCellBackground(convertView, position);

			UsageRecordSummary urs = mData.get(position);
			// The title comes from the summary type's name and the subtitle from its quantity.
			viewHolder.list_item_titleLbl.setText(urs.getType().getName());
			viewHolder.list_item_subtitleLbl.setText(urs.getQuantity());

			return convertView;
		}
	}

	class ViewHolder
	{
		TextView list_item_titleLbl;
		TextView list_item_subtitleLbl;
		
		public void setupViews(View view)
		{
			list_item_titleLbl = (TextView) view.findViewById(R.id.list_item_title);
			list_item_subtitleLbl = (TextView) view.findViewById(R.id.list_item_subtitle);
		}
	}
}
