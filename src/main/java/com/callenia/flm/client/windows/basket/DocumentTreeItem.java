/*
 * Holds one priced line of a basket document, possibly with child lines, and keeps its derived
 * prices in step with its inputs. Discounts are fractions combined by multiplying their
 * complements, so 0.1 and 0.2 give 1 - 0.9*0.8 = 0.28. Setting price runs
 * calculateAdditionalDiscount, which derives the additional discount, the effective discount, the
 * unit price after discount and both totals. Setting quantity refreshes only the totals. Catalog
 * price and initial discount must be set before price, since that derivation reads them.
 */
package com.callenia.flm.client.windows.basket;

import com.callenia.flm.client.misc.UUID;

import java.util.ArrayList;
import java.util.List;

public class DocumentTreeItem {
	String guid;
	String sourceGuid;
	Boolean isCopy;
	Double initDiscount;
	Double addDiscount;
	Double effectiveDiscount;
	Double purPrice;
	Double transportRatio;
	Double catalogPrice;
	Integer quantity;
	Double price;
	Double itemPriceAfterDiscount;
	/**
	 * Unlike the other prices, this one is initialised here rather than in the constructor, and
	 * only calculateInitPrice or its setter change it.
	 */
	Double itemPriceAfterInitDiscount = 0.0;
	Double totalPurPrice;
	Double totalPrice;
	String typeName;
	String shortName;
	String fullName;
	String reference;
	String description;
	List<DocumentTreeItem> items;
	Double parentDiscount;
	String currency;
	/**
	 * Defaults to 1; no calculation in this class reads it.
	 */
	Double convertRate = 1.;
	String maxDisc = "";
	String maxValue = "";
	public String src = "flm";
	
	
	public String getMaxDisc() {
		return maxDisc;
	}

	public void setMaxDisc(String maxDisc) {
		this.maxDisc = maxDisc;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public Double getConvertRate() {
		return convertRate;
	}

	public void setConvertRate(Double convertRate) {
		this.convertRate = convertRate;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Boolean getIsCopy() {
		return isCopy;
	}

	public void setIsCopy(Boolean isCopy) {
		this.isCopy = isCopy;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
		// Recomputes the totals from the stored unit price after discount; the discounts
		// themselves are not derived again.
		calculateTotalPrice();
	}

	public Integer getQuantity() {
		return quantity;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getSourceGuid() {
		return sourceGuid;
	}

	public void setSourceGuid(String sourceGuid) {
		this.sourceGuid = sourceGuid;
	}

	public Double getInitDiscount() {
		return initDiscount;
	}

	public void setInitDiscount(Double initDiscount) {
		this.initDiscount = initDiscount;
	}

	public Double getAddDiscount() {
		return addDiscount;
	}

	public void setAddDiscount(Double addDiscount) {
		this.addDiscount = addDiscount;
	}

	public Double getEffectiveDiscount() {
		return effectiveDiscount;
	}

	public void setEffectiveDiscount(Double effectiveDiscount) {
		this.effectiveDiscount = effectiveDiscount;
	}

	public Double getPurPrice() {
		return purPrice;
	}

	public void setPurPrice(Double purPrice) {
		this.purPrice = purPrice;
	}

	public Double getTransportRatio() {
		return transportRatio;
	}

	public void setTransportRatio(Double transportRatio) {
		this.transportRatio = transportRatio;
	}

	public Double getCatalogPrice() {
		return catalogPrice;
	}

	public void setCatalogPrice(Double catalogPrice) {
		this.catalogPrice = catalogPrice;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
		// Stores the requested price, then derives the additional discount from it; the stored
		// price may be lowered to the catalog price or raised back to the initial-discount price.
		calculateAdditionalDiscount();
	}

	public Double getItemPriceAfterDiscount() {
		return itemPriceAfterDiscount;
	}

	public void setItemPriceAfterDiscount(Double itemPriceAfterDiscount) {
		this.itemPriceAfterDiscount = itemPriceAfterDiscount;
	}

	public Double getTotalPurPrice() {
		return totalPurPrice;
	}

	public void setTotalPurPrice(Double totalPurPrice) {
		this.totalPurPrice = totalPurPrice;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public List<DocumentTreeItem> getItems() {
		return items;
	}

	public void setItems(List<DocumentTreeItem> items) {
		this.items = items;
	}

	public Double getParentDiscount() {
		return parentDiscount;
	}

	public void setParentDiscount(Double parentDiscount) {
		this.parentDiscount = parentDiscount;
	}

	public Double getItemPriceAfterInitDiscount() {
		return itemPriceAfterInitDiscount;
	}

	public int getDiscSort() {
		return 0;
	}

	public void setItemPriceAfterInitDiscount(Double itemPriceAfterInitDiscount) {
		this.itemPriceAfterInitDiscount = itemPriceAfterInitDiscount;
	}

	/**
	 * Gives a fresh identifier and zeroes every boxed number, so the calculations do not unbox a
	 * null by default; the purchase total stays 0 until transportRatio is set.
	 */
	public DocumentTreeItem() {
		guid = UUID.uuid();
		sourceGuid = "";
		isCopy = false;
		initDiscount = 0.;
		addDiscount = 0.;
		effectiveDiscount = 0.;
		purPrice = 0.;
		transportRatio = 0.;
		catalogPrice = 0.;
		quantity = 0;
		price = 0.;
		itemPriceAfterDiscount = 0.;
		totalPurPrice = 0.;
		totalPrice = 0.;
		shortName = "";
		fullName = "";
		description = "";
		reference = "";

		items = new ArrayList<DocumentTreeItem>();

		parentDiscount = 0.;
	}
	
	/**
	 * Uses the passed parent discount instead of the parentDiscount field and writes only
	 * itemPriceAfterInitDiscount; for example, catalog 100 with discounts 0.1, 0 and 0 gives 90.
	 */
	public void calculateInitPrice(Double addParentDisc) {
		itemPriceAfterInitDiscount = (1.0-initDiscount)*(1.0-addDiscount)*(1.0-addParentDisc)*catalogPrice;
	}

	/**
	 * With parentDiscount, initDiscount and addDiscount all 0.1, this yields 1 - 0.729 = 0.271.
	 */
	protected void calculateEffectiveDiscount() {
		effectiveDiscount = 1.0 - (1.0 - parentDiscount) * (1.0 - initDiscount) * (1.0 - addDiscount);
	}

	public void calculateAdditionalDiscount() {
		// Caps the price at the catalog price before the ratio is taken.
		if (price > catalogPrice) {
			price = catalogPrice;
		}
		// Divides out the initial discount: catalog 100, initDiscount 0.1 and price 81 give 1 -
		// 81/0.9/100 = 0.1.
		addDiscount = 1.0 - price / (1.0 - initDiscount) / catalogPrice;
		if (addDiscount < 0.) {
			// если итоговая цена оказалась выше расчётной с учётом только
			// начальной скидки, то пересчитываем до получения скидки не ниже
			// нуля и ставим такую цену
			addDiscount = 0.;
			// For example, price 95 with the figures above gives addDiscount -0.056, so it becomes
			// 0 and the price resets to 90.
			price = (1.0 - initDiscount) * (1.0 - addDiscount)
					* catalogPrice;
		}

		calculateEffectiveDiscount();
		// Includes parentDiscount, so with parentDiscount 0.1 and the figures above this is 72.9
		// rather than the stored price 81.
		itemPriceAfterDiscount = (1.0 - effectiveDiscount) * catalogPrice;
		calculateTotalPrice();
	}

	protected void calculateTotalPurPrice() {
		// setPurPrice and setTransportRatio do not call this, so the total changes only when price
		// or quantity is set.
		totalPurPrice = purPrice * quantity * transportRatio;
	}

	protected void calculateTotalPrice() {
		totalPrice = itemPriceAfterDiscount * quantity;
		calculateTotalPurPrice();
	}
}
