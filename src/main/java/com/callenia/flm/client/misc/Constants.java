/*
 * Holds client-wide values: string tags for widget and layout types, fixed server addresses, and
 * mutable static fields for session and producer display data that any client code can read or
 * overwrite. getLocale builds an XML language attribute from the current GWT locale.
 * resolveProducerFullInfo swaps the four producer fields brand, company, addr and contact for
 * localized ones chosen by the producer name.
 */
package com.callenia.flm.client.misc;

import com.callenia.flm.client.i18n.StringConstants;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.LocaleInfo;

public class Constants {
	public final static String FIXED_TYPE = "fixed";
	public final static String DYNAMIC_TYPE = "dynamic";
	public final static String TEXT_BOX_TYPE = "textbox";
	public final static String COMBO_BOX_TYPE = "combo";
	public final static String IMAGE_TYPE = "image";
	public final static String MODEL_TYPE = "model";
	public final static String BUTTON_TYPE = "button";
	public final static String TAB_PANEL_TYPE = "tab";
	
	public final static String CHECKBOX_TYPE = "checkbox";
	public final static String TABLE_TYPE = "table";
	public final static String ROW_TYPE = "row";
	public final static String CELL_TYPE = "cell";
	public final static String TAB_TYPE = "tab";
	public final static String CAPTION_PANEL_TYPE = "captionPanel";
	public final static String RADIO_BUTTON_TYPE = "radio_group";
	
	public final static String URL_PREFIX = "";
	public final static String FIELD_TYPE = "field";
	public static String loadString = "empty";
	public static String context = "";
	
	public static final String serverAddr = "http://vendornet.example:15990/flm-ps24";
	public static final String QueryUrl = "http://vendornet.example:15990/FLM4_PART";

	public static String sessionID = "000-000";
	public static String prodUrlUp = "gfx/disclosure_labels/producent_ar_up_pl.png";
	public static String prodUrlDown = "gfx/disclosure_labels/producent_ar_down_pl.png";
	/**
	 * Defaults for the four producer fields; they stay in effect until resolveProducerFullInfo
	 * first runs, which replaces all four together.
	 */
	public static String brand = "VENDOR";
	public static String company = "Example Sp. z o.o. ";
	public static String addr = "ul. Przykladowa 1, 00-000 " + "Przykladowo" + ", ";
	public static String contact = "e-mail: info@vendor.example, tel.: 000 000 00 00, fax: 000 000 00 01, www.vendor.example";
	public static String prodSuffix ="VENDOR";
	
	/**
	 * Pads the attribute with one space on each side so it can be spliced into a tag. For locale
	 * de the result is a space, xml:lang="de", then a space; with no current locale, pl is used.
	 */
	public static String  getLocale() {
		String loc;
		if(LocaleInfo.getCurrentLocale() != null){
			loc = LocaleInfo.getCurrentLocale().getLocaleName();
		}else{
			loc ="pl";
		}
		return new StringBuilder(" ").append("xml:").append("lang").append("=")
		.append("\"").append(loc).append("\"").append(" ").toString();
		
	}
	
	public static void resolveProducerFullInfo(String producer) {
		StringConstants cons = GWT.create(StringConstants.class);
		// Lowercasing makes the match ignore case, and the branches are tested in order. A name
		// holding both tested substrings takes the first set, and any other name, empty included,
		// falls to the last set.
		producer = producer.toLowerCase();
		if (producer.contains("karpol")) {
			brand = cons.brand_KARPOL();
			company = cons.company_KARPOL();
			addr = cons.addr_KARPOL();
			contact = cons.contact_KARPOL();
		} else if (producer.contains("alnor")) {
			brand = cons.brand_ALNOR();
			company = cons.company_ALNOR();
			addr = cons.addr_ALNOR();
			contact = cons.contact_ALNOR();
		} else {
			brand = cons.brand_GRYFIT();
			company = cons.company_GRYFIT();
			addr = cons.addr_GRYFIT();
			contact = cons.contact_GRYFIT();
		}
	}
}
