/*
 * Declares the localized UI strings as a GWT Constants interface. Each method name is a key, and
 * the instance made by GWT.create returns the value for that key from the properties file of the
 * current locale. The keys cover catalog filters, table columns, dialog buttons, battery editing
 * and view labels, and the contact fields of a quote.
 */
package com.callenia.flm.client.i18n;

import com.google.gwt.i18n.client.Constants;

public interface StringConstants extends Constants {
	String catFilter();
	String prodFilter();
	String addMaterials();
	String choosen();
	String all();
	String users();
	String producer();
	String type();
	String name();
	String desc();
	String date();
	String address();
	String price();
	
	String catalog();
	String insert();
	String close();
	
	String approvals();
	String cert();
	String instr();
	String market();
	String system();
	String number();
	String level();
	String catPage();
	String comments();
	String spec();
	String download();
	
	String help();
	String cancel();
	String ok();
	
	String favourite();
	String myElem();
	String newFolder();
	String elemSelect();
	String elemEdit();
	String elemFilter();
	String elemBat();
	String genReq();
	String flapReq();
	String flapType();
	String sizeReq();
	String batWidth();
	String batLen();
	String addRow();
	String remRow();
	String addCol();
	String remCol();
	String turn();
	String flip();
	
	String prop();
	String cat();
	String batMod();
	String slide2D();
	String slide3D();
	String photo();
	String model3D();
	String viewport3D();
	
	String brand();
	String company();
	String contact();
	String poland();
	String manufacturer();
	String element();
	String export();
	
	/**
	 * Each producer has the same four keys (brand, company, address and contact), which
	 * Constants.resolveProducerFullInfo copies as one set into its shared static fields.
	 */
	String brand_KARPOL();
	String company_KARPOL();
	String addr_KARPOL();
	String contact_KARPOL();
	String brand_GRYFIT();
	String company_GRYFIT();
	String addr_GRYFIT();
	String contact_GRYFIT();
	String brand_ALNOR();
	String company_ALNOR();
	String addr_ALNOR();
	String contact_ALNOR();
	
	String listNumber();
	String product();
	String qtn();
	String netPrice();
	String edit();
	String remove();
	String send();
	String email();
	String website();
	String telno();
	String faxno();
}
