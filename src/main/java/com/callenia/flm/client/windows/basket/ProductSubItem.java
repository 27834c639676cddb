/*
 * An accessory line of a ProductItem that carries its own parameters and turns them into a query
 * fragment.
 */
package com.callenia.flm.client.windows.basket;

/**
 * Sub element (accessory) of a ProductItem: a document line with its own product GUID and
 * parameters.
 */
public class ProductSubItem extends DocumentTreeItem {
	public String productGuid = "";
	Parameters params = new Parameters();

	public ProductSubItem() {
	}

	public ProductSubItem(String name) {
		this();
		shortName = name;
	}

	/**
	 * Copies each parameter into this item's own Parameters object, so adding to the copy later
	 * leaves the source's list unchanged.
	 */
	public ProductSubItem(ProductSubItem item) {
		this();
		productGuid = item.productGuid;
		typeName = item.getTypeName();
		shortName = item.getShortName();
		reference = item.getReference();
		for (int i = 0; i < item.params.getSize(); i++) {
			Parameters.Param p = item.params.parameters.get(i);
			params.addParam(p.name, p.value);
		}
	}

	public void addParam(String name, String value) {
		params.addParam(name, value);
	}

	/**
	 * The sub element's part of ProductItem.generateQuery: its parameters as p1|p2.
	 */
	public String generateQuery() {
		// Two parameters give eq0|eq1 with no trailing bar; no parameters give an empty string.
		String ret = "";
		int size = params.getSize();
		for (int i = 0; i < size; i++) {
			ret += params.getParamEq(i);
			if (i < size - 1)
				ret += "|";
		}
		return ret;
	}
}
