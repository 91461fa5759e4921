/*
 * setupView builds one empty string list per section and wires the header, footer and adapter into
 * the ListView. constructListAdapter wraps each list in an ArrayAdapter, joined by a
 * SeparatedListAdapter when there are sections. Subclasses fill listItems and call
 * refreshViewFromModel to repaint.
 */
package au.com.draviria.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.view.SeparatedListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that is a list: a header row, the items (in named sections, or one plain list when
 * getSections is null) and a footer line.
 */
public abstract class AbstractListFragment extends AbstractFragment {

	/**
	 * One list of item texts per section.
	 */
	protected List<List<String>> listItems;

	protected BaseAdapter listAdapter;

	public abstract String[] getSections();

	public abstract AdapterView.OnItemClickListener getItemClickListener();

	@Override
	protected int getViewFragmentId() {
		return R.layout.list_fragment;
	}

	public int getHeaderViewFragmentId() {
		return R.layout.list_header;
	}

	public int getSectionHeaderViewId() {
		return R.layout.list_section_header;
	}

	public boolean isListSelectable() {
		return true;
	}

	@Override
	protected void setupView(LayoutInflater inflater, View view) {
		String[] sections = getSections();
		listItems = new ArrayList<List<String>>();
		// The lists must exist before constructListAdapter, which reads listItems by section
		// index. A null getSections gets a single list at index 0. getSections must return the
		// same length on both calls.
		for (int i = 0; i < (sections == null ? 1 : sections.length); i++) {
			listItems.add(new ArrayList<String>());
		}
		ListView listView = (ListView) view.findViewById(R.id.listView);
		// The final false makes the header row unselectable. Click positions from the ListView
		// count this header, so the first item arrives as position 1.
		listView.addHeaderView(inflater.inflate(getHeaderViewFragmentId(), listView, false), null, false);
		listView.addFooterView(inflater.inflate(R.layout.list_footer, listView, false), null, false);
		listAdapter = constructListAdapter();
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(getItemClickListener());
		if (!isListSelectable()) {
			// The transparent selector hides the press highlight; clicks still reach the listener.
			listView.setSelector(android.R.color.transparent);
		}
	}

	protected BaseAdapter constructListAdapter() {
		String[] sections = getSections();
		if (sections == null) {
			return new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.list_item_title,
					listItems.get(0));
		}
		SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity(), getSectionHeaderViewId());
		for (int i = 0; i < sections.length; i++) {
			adapter.addSection(sections[i], new ArrayAdapter<String>(getActivity(), R.layout.list_item,
					R.id.list_item_title, listItems.get(i)));
		}
		return adapter;
	}

	@Override
	public void refreshViewFromModel() {
		if (listAdapter != null) {
			// The ArrayAdapters hold the listItems lists themselves, so editing those lists and
			// notifying is enough to repaint.
			listAdapter.notifyDataSetChanged();
		}
	}
}
