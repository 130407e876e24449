/*
 * Holds one language display name and whether its row is the selected one; toString prints both
 * as, for example, "lang=English|isSelect=true".
 */
package com.elmeza.max.cleaner.user.settings;

public class LanguageRecord {

	private String  lang;
	private boolean isSelect;
	
	public LanguageRecord(String lang, boolean isSelect) {
		super();
		this.lang = lang;
		this.isSelect = isSelect;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public boolean isSelect() {
		return isSelect;
	}

	/**
	 * Set by LanguageActivity on every record each time a row is tapped.
	 */
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("lang").append("=").append(String.valueOf(lang)).append("|");
		sb.append("isSelect").append("=").append(String.valueOf(isSelect));
		return sb.toString();
	}
}
