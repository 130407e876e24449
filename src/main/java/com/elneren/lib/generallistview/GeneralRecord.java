/*
 * Holds the data for one list row: a ListItemType plus optional resource ids, strings, a drawable,
 * a switch state, a listener and a custom view builder. Which fields matter depends on the type,
 * as read by GeneralAdapter. Setters return this, so records can be built by chaining calls.
 */
package com.elneren.lib.generallistview;

import android.graphics.drawable.Drawable;

public class GeneralRecord {
	private ListItemType type;
	/**
	 * Resource ids default to 0; wherever the adapter checks one of these fields, 0 means unset
	 * and the matching view is hidden.
	 */
	private int icon = 0;
	private int title = 0;
	private int desc = 0;
	private int select = 0;
	private Drawable iconImage = null;
	/**
	 * Strings default to empty, which the adapter treats as absent; text resource ids take
	 * precedence over them.
	 */
	private String titleString = "";
	private String descString = "";
	private String valueString = "";
	private boolean switchValue = false;
	/**
	 * Typed as Object because the adapter casts it per row type: View.OnClickListener for TYPE_2,
	 * TYPE_3 and TYPE_5, and SwitchView.OnSwitchChangedListener for TYPE_6.
	 */
	private Object listener = null;
	private GeneralInterface generalInterface;

	public GeneralRecord(ListItemType type) {
		setType(type);
	}

	/**
	 * Covers the built-in types; fields not passed keep their defaults and can be added with the
	 * chained setters.
	 */
	public GeneralRecord(ListItemType type, int icon, int title, int desc, int select, boolean switchValue,
			Object listener) {

		setType(type);
		setIcon(icon);
		setTitle(title);
		setDesc(desc);
		setSelect(select);
		setSwitchValue(switchValue);
		setListener(listener);
	}

	/**
	 * Pairs with TYPE_SELF, whose rows the adapter builds by calling generalInterface.setView.
	 */
	public GeneralRecord(ListItemType type, GeneralInterface generalInterface) {
		setType(type);
		setGeneralInterface(generalInterface);
	}

	public ListItemType getType() {
		return type;
	}

	public GeneralRecord setType(ListItemType type) {
		this.type = type;
		return this;
	}

	public int getTitle() {
		return title;
	}

	public GeneralRecord setTitle(int title) {
		this.title = title;
		return this;
	}

	public int getIcon() {
		return icon;
	}

	public GeneralRecord setIcon(int icon) {
		this.icon = icon;
		return this;
	}

	public int getDesc() {
		return desc;
	}

	public GeneralRecord setDesc(int desc) {
		this.desc = desc;
		return this;
	}

	public int getSelect() {
		return select;
	}

	public GeneralRecord setSelect(int select) {
		this.select = select;
		return this;
	}

	public boolean isSwitchValue() {
		return switchValue;
	}

	public GeneralRecord setSwitchValue(boolean switchValue) {
		this.switchValue = switchValue;
		return this;
	}

	public GeneralInterface getGeneralInterface() {
		return generalInterface;
	}

	public GeneralRecord setGeneralInterface(GeneralInterface generalInterface) {
		this.generalInterface = generalInterface;
		return this;
	}

	public Drawable getIconImage() {
		return iconImage;
	}

	public GeneralRecord setIconImage(Drawable iconImage) {
		this.iconImage = iconImage;
		return this;
	}

	public String getTitleString() {
		return titleString;
	}

	public GeneralRecord setTitleString(String titleString) {
		this.titleString = titleString;
		return this;
	}

	public String getDescString() {
		return descString;
	}

	public GeneralRecord setDescString(String descString) {
		this.descString = descString;
		return this;
	}

	public String getValueString() {
		return valueString;
	}

	public GeneralRecord setValueString(String valueString) {
		this.valueString = valueString;
		return this;
	}

	public String toString() {
		return "type=" + type + "|icon=" + icon + "|title=" + title + "|desc=" + desc + "|select=" + select
				+ "|iconImage=" + iconImage + "|titleString=" + titleString + "|descString=" + descString;
	}

	public Object getListener() {
		return listener;
	}

	public GeneralRecord setListener(Object listener) {
		this.listener = listener;
		return this;
	}

}
