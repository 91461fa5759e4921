/*
 * Shows the current phone's setting groups as a sectioned list, with one SettingsAdapter per group
 * and a final plain section holding the Introduction and Logout rows. Section names from
 * getSections are the keys shared by constructListAdapter, which builds the adapters, and
 * refreshViewFromModel, which looks them up by the same index to refill rows. Tapping a row either
 * sends a toggle straight away or opens a text or single-choice dialog, and every edit goes out
 * through changeSetting. The service reply returns through handleStatusFinished to handleSetting.
 */
package au.com.draviria.android.activity.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractFragmentActivity;
import au.com.draviria.android.activity.AbstractListFragment;
import au.com.draviria.android.activity.home.IntroActivity;
import au.com.draviria.android.activity.view.AbstractBaseAdapter;
import au.com.draviria.android.activity.view.SeparatedListAdapter;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.model.Setting;
import au.com.draviria.android.model.SettingGroup;
import au.com.draviria.android.model.enums.SettingTypeEnum;
import au.com.draviria.android.schema.APIResponse;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.android.service.TrackingService;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;
import au.com.draviria.android.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

public class SettingsFragment extends AbstractListFragment {

	private static final String TAG = "SettingsFragment";

	/**
	 * Returns one key per setting group in group order, then a trailing single-space key for the
	 * action rows, so index i matches settingGroups.get(i) and the last index equals the group
	 * count.
	 */
	@Override
	public String[] getSections() {

		Client client = DraviriaService.getInstance().getClient();
		List<SettingGroup> settingGroups = client.getCurrentPhone().getSettingGroups();

		List<String> sections = new ArrayList<>();

		int i = 0;
		for (SettingGroup settingGroup : settingGroups) {
			if (StringUtils.hasLength(settingGroup.getName())) {
				sections.add(settingGroup.getName());
			}
			else {
				// unnamed groups get distinct blank keys
				sections.add(Utility.padding(i + 2, ' '));
			}
			i++;
		}
		sections.add(" ");

		return sections.toArray(new String[]{});
	}

	@Override
	public String getHeaderName() {
		return "Settings";
	}

	/**
	 * Fills the sections from the current model once the base view has been created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		refreshViewFromModel();
		return view;
	}

	@Override
	public void refreshViewFromModel() {
		Client client = DraviriaService.getInstance().getClient();
		List<SettingGroup> settingGroups = client.getCurrentPhone().getSettingGroups();

		int i = 0;
		String[] sections = getSections();
		for (SettingGroup settingGroup : settingGroups) {
			// Section i belongs to group i because getSections lists groups in the same order, so
			// the adapter is found by that key.
			SettingsAdapter sa = (SettingsAdapter) ((SeparatedListAdapter) listAdapter).getSections().get(sections[i]);
			sa.mData.clear();

			// A grouped-by-first group uses its first setting as a master switch: with three
			// settings and a first value of "false", only that one row is shown; with "true", all
			// three are.
			if (settingGroup.isGroupedByFirst()) {
				Setting setting = settingGroup.getSettings().get(0);

				if (setting.getValue().equals("true")) {
					sa.mData.addAll(settingGroup.getSettings());
				} else {
					sa.mData.add(setting);
				}
			} else {
				sa.mData.addAll(settingGroup.getSettings());
			}

			i++;
		}

		// The action section's index equals the group count; its ArrayAdapter was built over this
		// same list, so refilling it here updates the rows shown.
		List<String> items = listItems.get(settingGroups.size());
		items.clear();
		items.add("Introduction to draviria");
		items.add("Logout");

		super.refreshViewFromModel();
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {

		// Setting rows handle their own clicks in SettingsAdapter, so this dispatch only tells the
		// two action rows apart by their title text.
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.list_item_title);

				if (tv.getText().equals("Logout")) {
					((AbstractFragmentActivity) getActivity()).showLogoutDialog();
				}
				else if (tv.getText().equals("Introduction to draviria")) {
					Intent intent = new Intent(getActivity(), IntroActivity.class);
					startActivity(intent);
				}
				else {
					Log.w(TAG, "Shouldn't be here");
				}
			}
		};
	}

	/**
	 * Builds one section per key from getSections: indexes below the group count get a
	 * SettingsAdapter over that group's settings, and the remaining index gets a plain text
	 * adapter over listItems.
	 */
	@Override
	protected BaseAdapter constructListAdapter() {

		Client client = DraviriaService.getInstance().getClient();
		List<SettingGroup> settingGroups = client.getCurrentPhone().getSettingGroups();

		BaseAdapter ba = new SeparatedListAdapter(getActivity(), getSectionHeaderViewId());

		String[] sections = getSections();
		for ( int i = 0; i < sections.length; i++ ) {
			Adapter mlistadapter;

			if (i >= settingGroups.size()) {
				mlistadapter = new ArrayAdapter<>(getActivity(),
						R.layout.list_item, R.id.list_item_title, listItems.get(i));
			} else {
				mlistadapter = new SettingsAdapter(settingGroups.get(i).getSettings(), getActivity());
			}

			((SeparatedListAdapter) ba).addSection(sections [i], mlistadapter);
		}

		return ba;
	}
	
	/**
	 * Opens a text entry dialog prefilled with the current value and sends a change only when the
	 * confirmed text differs from it.
	 */
	private void showEditTextDialog(final Setting setting) {
		LayoutInflater factory = LayoutInflater.from(getActivity());

		View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);

		final EditText et = (EditText) textEntryView.findViewById(R.id.editTxt);
		et.setText(setting.getValue());
		
		AlertDialog.Builder mBuilder =  new AlertDialog.Builder(this.getActivity())
		.setIcon(android.R.drawable.ic_menu_more)
		.setTitle("SIM name")
		.setView(textEntryView)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (! et.getText().toString().equals(setting.getValue())) {
					setting.setNewValue(et.getText().toString());
					SettingsFragment.this.changeSetting(setting);
				}
			}
		})
		.setNegativeButton("Cancel", null);

		Dialog dialog =  mBuilder.create();        
		// Keeps the keyboard open as soon as the dialog shows and pans the window so the field
		// stays visible.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}
	
	private void showSingleChoiceDialog(final Setting setting) {
		// If the current value is not among the available values this is -1, so no item starts
		// checked and any pick is sent as a change.
		final int currentValueIndex = setting.getAvailableValues().indexOf(setting.getValue());
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_menu_more)
		.setTitle("Choose")
		.setSingleChoiceItems(setting.getAvailableValues().toArray(new String[] {}),
				currentValueIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The dialog closes on the first pick, with no separate confirm step.
				dialog.dismiss();
				if (whichButton != currentValueIndex) {
					setting.setNewValue(setting.getAvailableValues().get(whichButton));
					SettingsFragment.this.changeSetting(setting);
				}
			}
		})
		.setNegativeButton("Cancel", null)
		.create();

		dialog.show();
	}
	
	/**
	 * Hands the change to DraviriaAPIService; the reply comes back through mReceiver as a SETTING
	 * result handled in handleSetting.
	 */
	public void changeSetting(Setting setting) {
		Client client = DraviriaService.getInstance().getClient();

		Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
		// The receiver lets the service report back to this fragment; the phone, setting and
		// client id travel with the command.
		intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
		intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.SETTING);
		
		intent.putExtra(IntentEnum.PHONE.name(), client.getCurrentPhone());
		intent.putExtra(IntentEnum.SETTING.name(), setting);
		intent.putExtra(IntentEnum.CLIENT_ID.name(), client.getClientId());

		getActivity().startService(intent);
	}

	@Override
	protected boolean handleStatusFinished(APICommandEnum command, Bundle resultData) {
		boolean result = true;

		boolean handled = super.handleStatusFinished(command, resultData);
		if (!handled) {
			switch (command) {
				case SETTING:
					handleSetting(command, resultData);
					break;
				default:
					result = false;
			}
		}
		return result;
	}

	private void handleSetting(APICommandEnum command, Bundle resultData) {
		APIResponse ar = (APIResponse) resultData.getSerializable("apiResponse");
		// The progress dialog is dismissed whether or not the call succeeded.
		dismissProgressDialog();

		if (!ar.isSuccessful()) {
			this.showAlertDialog(ar.getSubject(), ar.getMessage());
		} else {
			// On success the setting is read back from the result bundle rather than from the
			// object sent.
			Setting settingSerialiazable = (Setting) resultData.getSerializable(IntentEnum.SETTING.name());
			TrackingService.logChangedSettingsSuccessful(settingSerialiazable);
		}
	}

	/**
	 * Holds its own copy of a group's settings so refreshViewFromModel can clear and refill mData
	 * without changing the model's list.
	 */
	class SettingsAdapter extends AbstractBaseAdapter {
		private List<Setting> mData = new ArrayList<>();
		private LayoutInflater mInflater;

		public SettingsAdapter(List<Setting> settings, Context context) {
			super();
			this.mData.addAll(settings);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Setting getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Listeners are attached only when a row view is first inflated; they read the Setting
			// from the view tag, which is reset on every bind, so recycled views act on the row
			// now shown.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.settings_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.setupViews(convertView);
				convertView.setTag(viewHolder);

				viewHolder.cellWrapperLayout.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View view) {
								Setting setting = (Setting) view.getTag();

								// Tapping the row of a toggle flips its checkbox by hand and sends
								// the new state; free-text settings open the text dialog and all
								// other types the choice dialog.
								if (setting.getType() == SettingTypeEnum.TOGGLE) {
									CheckBox chkBox = (CheckBox) view.findViewById(R.id.checkBox);
									chkBox.setChecked(!chkBox.isChecked());
									setting.setNewValue(String.valueOf(chkBox.isChecked()));
									changeSetting(setting);
								} else if (setting.getType() == SettingTypeEnum.FREE_TEXT) {
									showEditTextDialog(setting);
								} else {
									showSingleChoiceDialog(setting);
								}
							}
						}
				);

				viewHolder.checkBox.setOnClickListener(
						new View.OnClickListener() {
							// The checkbox has already changed its own state when this runs, so
							// its current checked state is the new value.
							public void onClick(View view) {
								Setting setting = (Setting) view.getTag();
								CheckBox chkBox = (CheckBox) view;
								setting.setNewValue(String.valueOf(chkBox.isChecked()));
								changeSetting(setting);
							}
						});

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		
			setupCellBackground(convertView, position);
			
			Setting setting = mData.get(position);

			viewHolder.cellWrapperLayout.setTag(setting);
			viewHolder.titleLbl.setText(setting.getName());
			viewHolder.titleLbl.setVisibility(View.VISIBLE);

			if (setting.getType() == SettingTypeEnum.TOGGLE) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.arrowImg.setVisibility(View.GONE);
				viewHolder.subTitleLbl.setVisibility(View.GONE);

				viewHolder.checkBox.setTag(setting);
				viewHolder.checkBox.setChecked(setting.getValue().equals("true"));
			} else {
				// Dollar settings keep the name as title and show the value with a "$" prefix;
				// other non-toggle types show the value itself as title with an "edit" hint.
				if (setting.getType() == SettingTypeEnum.DOLLARS) {
					viewHolder.checkBox.setVisibility(View.GONE);
					viewHolder.arrowImg.setVisibility(View.VISIBLE);
					viewHolder.subTitleLbl.setVisibility(View.VISIBLE);
					viewHolder.subTitleLbl.setText("$" + setting.getValue());
				} else {
					viewHolder.titleLbl.setText(setting.getValue());
					viewHolder.checkBox.setVisibility(View.GONE);
					viewHolder.arrowImg.setVisibility(View.VISIBLE);
					viewHolder.subTitleLbl.setVisibility(View.VISIBLE);
					viewHolder.subTitleLbl.setText("edit");
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches the child views of one row so getView does not look them up on every bind.
	 */
	private class ViewHolder {
		View cellWrapperLayout;
		TextView titleLbl;
		CheckBox checkBox;
		ImageView arrowImg;
		TextView subTitleLbl;
		
		public void setupViews(View view) {
			cellWrapperLayout = view.findViewById(R.id.wrapperLayout);
			titleLbl = (TextView) view.findViewById(R.id.list_item_title);
			checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			arrowImg = (ImageView) view.findViewById(R.id.arrow);
			subTitleLbl = (TextView) view.findViewById(R.id.list_item_subtitle);
		}
	}
}
