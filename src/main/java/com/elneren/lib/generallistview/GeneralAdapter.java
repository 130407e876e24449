/*
 * Turns a list of GeneralRecord entries into ListView rows. getView reads each record's
 * ListItemType, then either inflates that type's layout through a per-type builder and fills it
 * from the record, or, for TYPE_SELF, hands row creation to the record's GeneralInterface. Each
 * builder writes into the shared tempView field and returns it, so the field holds only the last
 * row built. Where a builder checks a field, a resource id of 0 or an empty string means the field
 * is absent and its widget is hidden. Rows are inflated fresh on every call and convertView is
 * never reused.
 */
package com.elneren.lib.generallistview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneren.lib.switchview.SwitchView;

import java.util.List;

public class GeneralAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount and getItem read it on every call.
	 */
	private List<GeneralRecord> mList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Scratch slot shared by every setViewN builder and overwritten on each call, so it is only
	 * meaningful inside the builder that just set it.
	 */
	private View tempView;

	public GeneralAdapter(Context mContext, List<GeneralRecord> mList) {
		this.mList = mList;
		this.mContext = mContext;
		// Obtained once from the context so every row inflation uses the same inflater.
		this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GeneralRecord getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not anything stored in the record, so ids shift when records
		// are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GeneralRecord record = getItem(position);
		// A null entry yields whatever convertView the ListView passed in, which may itself be
		// null.
		if (record == null) {
			return convertView;
		}
		// Each case inflates a new view and ignores convertView, so every call inflates even when
		// a recycled row is offered.
		switch (record.getType()) {
		case TYPE_0:
			convertView = setView0(parent);
			break;
		case TYPE_1:
			convertView = setView1(parent, record);
			break;
		case TYPE_2:
			convertView = setView2(parent, record);
			break;
		case TYPE_3:
			convertView = setView3(parent, record);
			break;
		case TYPE_4:
			convertView = setView4(parent, record);
			break;
		case TYPE_5:
			convertView = setView5(parent, record);
			break;
		case TYPE_6:
			convertView = setView6(parent, record);
			break;
		case TYPE_7:
			convertView = setView7(parent, record);
			break;
		// All three divider types share setLine, which takes the layout from the enum constant
		// itself.
		case TYPE_LINE0:
			convertView = setLine(parent, record.getType());
			break;
		case TYPE_LINE1:
			convertView = setLine(parent, record.getType());
			break;
		case TYPE_LINE2:
			convertView = setLine(parent, record.getType());
			break;
		case TYPE_SELF:
			// TYPE_SELF has no layout (its value is 0), so the record's GeneralInterface must be
			// set, through the two-argument constructor or setGeneralInterface, and it builds the
			// row itself.
			convertView = record.getGeneralInterface().setView(mLayoutInflater, parent);
			break;
		}
		return convertView;
	}

	private View setView0(ViewGroup parent) {
		// attachToRoot is false so the parent's layout params apply while the ListView adds the
		// row itself.
		return mLayoutInflater.inflate(ListItemType.TYPE_0.getValue(), parent, false);
	}

	private View setView1(ViewGroup parent, GeneralRecord item) {
		// Icon, title and select image are set with no zero checks, so a TYPE_1 record needs all
		// three resource ids.
		tempView = mLayoutInflater.inflate(ListItemType.TYPE_1.getValue(), parent, false);
		((ImageView) tempView.findViewById(R.id.item1_icon)).setImageResource(item.getIcon());
		((TextView) tempView.findViewById(R.id.item1_title)).setText(item.getTitle());
		((ImageView) tempView.findViewById(R.id.item1_select)).setImageResource(item.getSelect());
		return tempView;
	}

	private View setView2(ViewGroup parent, GeneralRecord item) {
		tempView = mLayoutInflater.inflate(ListItemType.TYPE_2.getValue(), parent, false);
		// A non-zero icon resource id wins over iconImage, and with neither the icon is hidden.
		// For example, with icon=0 and iconImage set, setBackgroundDrawable is used, so the
		// drawable fills the view's background rather than its image.
		if (item.getIcon() != 0) {
			((ImageView) tempView.findViewById(R.id.item2_icon)).setImageResource(item.getIcon());
		} else if (item.getIconImage() != null) {
			tempView.findViewById(R.id.item2_icon).setBackgroundDrawable(item.getIconImage());
		} else {
			tempView.findViewById(R.id.item2_icon).setVisibility(View.GONE);
		}

		// Same precedence for text: the string resource id first, then titleString, otherwise the
		// view is hidden.
		if (item.getTitle() != 0) {
			((TextView) tempView.findViewById(R.id.item2_title)).setText(item.getTitle());
		} else if (item.getTitleString().length() > 0) {
			((TextView) tempView.findViewById(R.id.item2_title)).setText(item.getTitleString());
		} else {
			tempView.findViewById(R.id.item2_title).setVisibility(View.GONE);
		}

		if (item.getDesc() != 0) {
			((TextView) tempView.findViewById(R.id.item2_desc)).setText(item.getDesc());
		} else if (item.getDescString().length() > 0) {
			((TextView) tempView.findViewById(R.id.item2_desc)).setText(item.getDescString());
		} else {
			tempView.findViewById(R.id.item2_desc).setVisibility(View.GONE);
		}

		// The click listener is attached only when a select image is present, so a record with
		// select=0 gets no handler on item2_click. The listener must be a View.OnClickListener or
		// the cast throws ClassCastException.
		if (item.getSelect() != 0) {
			((ImageView) tempView.findViewById(R.id.item2_select)).setImageResource(item.getSelect());
			tempView.findViewById(R.id.item2_click).setOnClickListener((View.OnClickListener) item.getListener());
		} else {
			tempView.findViewById(R.id.item2_select).setVisibility(View.GONE);
		}
		return tempView;
	}

	private View setView3(ViewGroup parent, GeneralRecord item) {
		tempView = mLayoutInflater.inflate(ListItemType.TYPE_3.getValue(), parent, false);
		((TextView) tempView.findViewById(R.id.item3_title)).setText(item.getTitle());
		// Unlike setView2, TextUtils.isEmpty also treats a null descString as absent.
		if (item.getDesc() != 0) {
			((TextView) tempView.findViewById(R.id.item3_desc)).setText(item.getDesc());
		} else if (!TextUtils.isEmpty(item.getDescString())) {
			((TextView) tempView.findViewById(R.id.item3_desc)).setText(item.getDescString());
		} else {
			tempView.findViewById(R.id.item3_desc).setVisibility(View.GONE);
		}

		if (item.getSelect() != 0) {
			((ImageView) tempView.findViewById(R.id.item3_select)).setImageResource(item.getSelect());
		} else {
			tempView.findViewById(R.id.item3_select).setVisibility(View.GONE);
		}
		// Here the listener goes on item3_click whether or not a select image is shown.
		tempView.findViewById(R.id.item3_click).setOnClickListener((View.OnClickListener) item.getListener());
		return tempView;
	}

	private View setView4(ViewGroup parent, GeneralRecord item) {
		tempView = mLayoutInflater.inflate(ListItemType.TYPE_4.getValue(), parent, false);
		// Title is the only field TYPE_4 reads; with title=0 the row is the bare layout.
		if (item.getTitle() == 0) {
			tempView.findViewById(R.id.item4_title).setVisibility(View.GONE);
		} else {
			((TextView) tempView.findViewById(R.id.item4_title)).setText(item.getTitle());
		}
		return tempView;
	}

	private View setView5(ViewGroup parent, GeneralRecord item) {
		tempView = mLayoutInflater.inflate(ListItemType.TYPE_5.getValue(), parent, false);
		((TextView) tempView.findViewById(R.id.item5_title)).setText(item.getTitle());
		// The description comes only from a resource id; descString is not consulted here.
		if (item.getDesc() != 0) {
			((TextView) tempView.findViewById(R.id.item5_desc)).setText(item.getDesc());
		} else {
			tempView.findViewById(R.id.item5_desc).setVisibility(View.GONE);
		}

		// valueString is shown as given, and a null or empty value hides the view.
		if (TextUtils.isEmpty(item.getValueString())) {
			tempView.findViewById(R.id.item5_value).setVisibility(View.GONE);
		} else {
			((TextView) tempView.findViewById(R.id.item5_value)).setText(item.getValueString());
		}

		if (item.getSelect() != 0) {
			((ImageView) tempView.findViewById(R.id.item5_select)).setImageResource(item.getSelect());
		} else {
			tempView.findViewById(R.id.item5_select).setVisibility(View.GONE);
		}
		// Attached unconditionally; the listener must be a View.OnClickListener.
		tempView.findViewById(R.id.item5_click).setOnClickListener((View.OnClickListener) item.getListener());
		return tempView;
	}

	private View setView6(ViewGroup parent, GeneralRecord item) {
		// Besides the title and optional description, the row carries a SwitchView set from
		// switchValue and wired to the record's listener. That listener must implement
		// SwitchView.OnSwitchChangedListener or the cast throws.
		tempView = mLayoutInflater.inflate(ListItemType.TYPE_6.getValue(), parent, false);
		((TextView) tempView.findViewById(R.id.item6_title)).setText(item.getTitle());
		if (item.getDesc() != 0) {
			((TextView) tempView.findViewById(R.id.item6_desc)).setText(item.getDesc());
		} else {
			tempView.findViewById(R.id.item6_desc).setVisibility(View.GONE);
		}
		((SwitchView) tempView.findViewById(R.id.item6_switch)).setChecked(item.isSwitchValue());
		((SwitchView) tempView.findViewById(R.id.item6_switch)).setOnChangeListener((SwitchView.OnSwitchChangedListener) item
				.getListener());
		return tempView;
	}

	private View setView7(ViewGroup parent, GeneralRecord item) {
		// Same icon, title and description rules as setView2, but with no select image and no
		// click listener.
		tempView = mLayoutInflater.inflate(ListItemType.TYPE_7.getValue(), parent, false);
		if (item.getIcon() != 0) {
			((ImageView) tempView.findViewById(R.id.item7_icon)).setImageResource(item.getIcon());
		} else if (item.getIconImage() != null) {
			tempView.findViewById(R.id.item7_icon).setBackgroundDrawable(item.getIconImage());
		} else {
			tempView.findViewById(R.id.item7_icon).setVisibility(View.GONE);
		}

		if (item.getTitle() != 0) {
			((TextView) tempView.findViewById(R.id.item7_title)).setText(item.getTitle());
		} else if (item.getTitleString().length() > 0) {
			((TextView) tempView.findViewById(R.id.item7_title)).setText(item.getTitleString());
		} else {
			tempView.findViewById(R.id.item7_title).setVisibility(View.GONE);
		}

		if (item.getDesc() != 0) {
			((TextView) tempView.findViewById(R.id.item7_desc)).setText(item.getDesc());
		} else if (item.getDescString().length() > 0) {
			((TextView) tempView.findViewById(R.id.item7_desc)).setText(item.getDescString());
		} else {
			tempView.findViewById(R.id.item7_desc).setVisibility(View.GONE);
		}

		return tempView;
	}

	/**
	 * Divider rows carry no data, so only the type is needed to pick the layout.
	 */
	private View setLine(ViewGroup parent, ListItemType type) {
		return mLayoutInflater.inflate(type.getValue(), parent, false);
	}

}
