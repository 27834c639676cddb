/*
 * Builds a basket product entry from a product XML string. The XML constructor first swaps escaped
 * angle brackets for markers and then parses. A first pass over the properties reads type,
 * localized name and description, reference and prices. It then builds one sub item per usable
 * SUBELEMENT, picks the currency, fills params, and a second pass over PROPERTIES settles the
 * short name. generateQuery and generateQueryLog serialize typeName, params and subItems in list
 * order, and getProducer separately reads producer and folder GUIDs from another XML string.
 */
package com.callenia.flm.client.windows.basket;

import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.Window;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;

public class ProductItem extends DocumentTreeItem {
	/**
	 * Values stored in isEdited through setEdited; ELEMENT_OK is the value every new item starts
	 * with.
	 */
	public static final int ELEMENT_OK = 0;
	public static final int ELEMENT_NOT_IN_LIBRARY = 1;
	public static final int ELEMENT_CHANGED = 2;

	String xmlData;
	String groupID;
	String typeName;
	String shortName;
	String fullName;
	String description;
	Double maxDiscount;
	public String productGuid;
	Boolean saved;
	Double maxEffectiveDiscount;

	/**
	 * Filled by the XML constructor in SUBELEMENT document order, keeping only entries with a
	 * non-zero count and a non-empty type; generateQuery writes acc and subElements in this same
	 * order.
	 */
	public ArrayList<ProductSubItem> subItems = new ArrayList<ProductSubItem>();

	/**
	 * Holds the product's own type and reference. Its type is first set to the first comma entry
	 * of TYPE, then replaced by the whole TYPE text in the second PROPERTIES pass.
	 */
	public ProductSubItem mainSubItem = new ProductSubItem();
	public boolean isTradeCondExceeded = false;
	public boolean isLimitExceeded = false;
	int checkStatus = 0;
	public String subHelper = "";

	int isEdited = ELEMENT_OK;

	int stockQuan = 0;

	public int getStockQuan() {
		return stockQuan;
	}

	public void setStockQuan(int stockQuan) {
		this.stockQuan = stockQuan;
	}

	public int getStockTime() {
		return stockTime;
	}

	public void setStockTime(int stockTime) {
		this.stockTime = stockTime;
	}

	int stockTime = 0;

	/**
	 * Name/value pairs taken from the first PARAMETERS element in document order by
	 * getParameters(String); generateQuery writes them in index order.
	 */
	Parameters params = new Parameters();

	String producerGuid = "";

	public String getProducerGuid() {
		return producerGuid;
	}

	public void setProducerGuid(String producerGuid) {
		this.producerGuid = producerGuid;
	}

	/**
	 * Appended to by getProducer and never cleared there, so repeated calls accumulate folder
	 * GUIDs.
	 */
	ArrayList<String> folderGuids = new ArrayList<String>();

	public ArrayList<String> getFolderGuids() {
		return folderGuids;
	}

	public void setFolderGuids(ArrayList<String> folderGuids) {
		this.folderGuids = folderGuids;
	}

	/**
	 * Always returns an empty string, whatever checkStatus holds.
	 */
	public String getCheckStatusName() {
		return "";
	}

	public String getXmlData() {
		return xmlData;
	}

	public void setXmlData(String xmlData) {
		this.xmlData = xmlData;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	@Override
	public String getTypeName() {
		return typeName;
	}

	@Override
	public void setTypeName(String type) {
		this.typeName = type;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public Double getMaxDiscount() {
		return maxDiscount;
	}

	public void setMaxDiscount(Double maxDiscount) {
		this.maxDiscount = maxDiscount;
	}

	public String getProductGuid() {
		return productGuid;
	}

	public void setProductGuid(String productGuid) {
		this.productGuid = productGuid;
	}

	public Boolean getSaved() {
		return saved;
	}

	public void setSaved(Boolean saved) {
		this.saved = saved;
	}

	public void setCheckStatus(int stat) {
		checkStatus = stat;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

	public void setEdited(int stat) {
		isEdited = stat;
	}

	public int getIsEdited() {
		return isEdited;
	}

	public Double getMaxEffectiveDiscount() {
		return maxEffectiveDiscount;
	}

	public void setMaxEffectiveDiscount(Double maxEffectiveDiscount) {
		this.maxEffectiveDiscount = maxEffectiveDiscount;
	}

	/**
	 * Sets the string fields to empty, maxDiscount to 0 and saved to false; maxEffectiveDiscount
	 * stays null.
	 */
	public ProductItem() {
		xmlData = "";
		groupID = "";
		typeName = "";
		shortName = "";
		fullName = "";
		description = "";
		maxDiscount = 0.0;
		productGuid = "";
		saved = false;
	}

	public ProductItem(String xml) {

		this();
		isEdited = ELEMENT_OK;
		catalogPrice = 0.0;
		purPrice = 0.0;
		transportRatio = 1.0;

		maxDiscount = 0.0;
		currency = "PLN";
		shortName = "";

		// Locale name compared case-insensitively with each NAME or DESC xml:lang attribute.
		String lang = LocaleInfo.getCurrentLocale().getLocaleName();
		// "empty" marks that no matching NAME or DESC was seen, so a name whose text is literally
		// "empty" counts as absent.
		String locName = "empty";
		String enName = "empty";
		String locDesc = "empty";
		String enDesc = "empty";

		int typeIndex = 0;

		// escaped angle brackets are swapped for markers so they survive parsing
		String xmlToParse = xml.replace("&lt; &gt;", "xxL_Gxx");
		// The pair must be replaced before the single entities. Otherwise "&lt; &gt;" would become
		// "xxL xxG" and could not be told apart from two separate brackets.
		xmlToParse = xmlToParse.replace("&lt;", "xxL");
		xmlToParse = xmlToParse.replace("&gt;", "xxG");
		Document xmlDocument = XMLParser.parse(xmlToParse);
		try {
			// A missing GUID attribute or any other failure is swallowed and leaves productGuid as
			// the empty string set by this().
			this.productGuid = xmlDocument.getDocumentElement()
					.getAttribute("GUID").toString();
		} catch (Exception e) {

		}
		NodeList cmbndpropsNodeList = null;

		try {
			// CMBNDPROPS is preferred when the raw text mentions it; otherwise the list stays null
			// and the check below falls back to the first PROPERTIES element.
			if (xml.contains("CMBNDPROPS"))
				cmbndpropsNodeList = xmlDocument
						.getElementsByTagName("CMBNDPROPS").item(0)
						.getChildNodes();
		} catch (Exception ex) {
			try {
				cmbndpropsNodeList = xmlDocument
						.getElementsByTagName("PROPERTIES").item(0)
						.getChildNodes();
			} catch (Exception ex1) {

				cmbndpropsNodeList = xmlDocument
						.getElementsByTagName("PROPERTIES").item(0)
						.getChildNodes();

			}
		}
		if (cmbndpropsNodeList == null)
			cmbndpropsNodeList = xmlDocument.getElementsByTagName("PROPERTIES")
					.item(0).getChildNodes();
		String temp = null;
		String temp2 = null;

		// Whitespace between property elements appears as "#text" nodes, which are skipped by
		// name.
		for (int i = 0; i < cmbndpropsNodeList.getLength(); i++) {

			Node cmbndpropsNodeItem;
			String cmbndNodeName;
			try {
				cmbndpropsNodeItem = cmbndpropsNodeList.item(i);

				cmbndNodeName = cmbndpropsNodeItem.getNodeName();
			} catch (Exception ex1) {
				cmbndpropsNodeItem = cmbndpropsNodeList.item(i);

				cmbndNodeName = cmbndpropsNodeItem.getNodeName();
			}

			if (cmbndNodeName.compareTo("#text") != 0) {

				try {
					// The element's first child text has its markers turned back, so "&lt;x&gt;"
					// becomes "<x>", while the pair "&lt; &gt;" becomes "<->", not "< >". A
					// property with no text becomes "".
					temp = cmbndpropsNodeItem.getChildNodes().item(0)
							.getNodeValue();
					temp = temp.replace("xxL_Gxx", "<->");
					temp = temp.replace("xxL", "<");
					temp = temp.replace("xxG", ">");
				} catch (NullPointerException ex) {
					temp = "";
				} catch (Exception ex) {
					temp = "";
				}
				if (temp == null)
					temp = "";

				// TYPE keeps the full text in typeName and shortName, while the main sub item gets
				// only the first comma entry: "A,B" gives "A".
				if (cmbndNodeName.compareToIgnoreCase("TYPE") == 0) {

					typeIndex = i;

					typeName = temp;
					shortName = temp;
					String[] typeTab = temp.split(",");
					mainSubItem.setTypeName(typeTab[0]);
					mainSubItem.setShortName(temp);

				} else if (cmbndNodeName.compareToIgnoreCase("NAME") == 0) {
					// A NAME without xml:lang counts as English. Text in the current locale goes
					// to locName and English text goes to enName; the choice between them is made
					// after the loop.
					try {
						String ln = ((Element) cmbndpropsNodeItem)
								.getAttribute("xml:lang");
						if (ln == null)
							ln = "en";
						if (ln.equalsIgnoreCase(lang)) {
							fullName = temp;
							locName = temp;
						} else if (ln.equalsIgnoreCase("en")) {
							fullName = temp;
							enName = temp;
						}
					} catch (Exception e) {
					}
				} else if (cmbndNodeName.compareToIgnoreCase("DESC") == 0) {
					try {
						String ln = ((Element) cmbndpropsNodeItem)
								.getAttribute("xml:lang");
						if (ln == null)
							ln = "en";
						if (ln.equalsIgnoreCase(lang)) {
							description = temp;
							locDesc = temp;
						} else if (ln.equalsIgnoreCase("en")) {
							description = temp;
							enDesc = temp;
						}
					} catch (Exception e) {
					}
				} else if (cmbndNodeName.compareToIgnoreCase("GENREF") == 0) {
					// The full GENREF text stays in reference, but the main sub item takes only
					// the part before the first '+': "R1+X" gives "R1".
					reference = temp;
					String[] refTab = temp.split("\\+");
					mainSubItem.setReference(refTab[0]);

				} else if (cmbndNodeName.compareToIgnoreCase("CAT_PRI") == 0) {
					// Prices are read from the text of the property's second child node (index 1).
					// Null text counts as "0", and any failure keeps the value set above, 0.0.
					try {
						temp2 = cmbndpropsNodeItem.getChildNodes().item(1)
								.getChildNodes().item(0).getNodeValue();
						if (temp2 == null)
							temp2 = "0";
						catalogPrice = Double.parseDouble(temp2);
					} catch (Exception e) {

					}
				} else if (cmbndNodeName.compareToIgnoreCase("PUR_PRI") == 0) {
					try {
						temp2 = cmbndpropsNodeItem.getChildNodes().item(1)
								.getChildNodes().item(0).getNodeValue();
						if (temp2 == null)
							temp2 = "0";
						purPrice = Double.parseDouble(temp2);
					} catch (Exception e) {

					}
				} else if (cmbndNodeName.compareToIgnoreCase("MAX_DSC") == 0) {
					try {
						temp2 = cmbndpropsNodeItem.getChildNodes().item(1)
								.getChildNodes().item(0).getNodeValue();
						if (temp2 == null)
							temp2 = "0";
						maxDiscount = Double.parseDouble(temp2);
					} catch (Exception e) {

					}
				} else if (cmbndNodeName.compareToIgnoreCase("TRN_RAT") == 0) {
					// A null transport ratio text counts as "1"; any failure keeps the 1.0 set
					// above.
					try {
						temp2 = cmbndpropsNodeItem.getChildNodes().item(1)
								.getChildNodes().item(0).getNodeValue();
						if (temp2 == null)
							temp2 = "1";
						transportRatio = Double.parseDouble(temp2);
					} catch (Exception e) {

					}
				}

			}
		}
		// Localized text wins over English. If neither was seen, both fullName and description end
		// up as the literal "empty".
		if (locName.equals("empty"))
			fullName = enName;
		else
			fullName = locName;
		if (locDesc.equals("empty"))
			description = enDesc;
		else
			description = locDesc;
		// Quantity is reset to 1 before the inherited total calculation, which runs only after the
		// prices are parsed.
		quantity = 1;

		xmlData = xml;
		calculateTotalPurPrice();

		NodeList subElems = null;
		try {
			subElems = xmlDocument.getElementsByTagName("SUBELEMENT");
		} catch (Exception e) {

		}
		// Each SUBELEMENT may become a sub item; its own PROPERTIES supply type, reference and
		// name.
		for (int i = 0; i < subElems.getLength(); i++) {
			Element subParameters = null;
			Element subElement = null;
			try {
				subElement = (Element) subElems.item(i);

			} catch (Exception e) {

			}

			String subCount = "";

			// If COUNT is missing, subCount stays "". That is not "0", so the sub element can
			// still be kept.
			try {
				Node countNode = subElement.getElementsByTagName("COUNT").item(0);
				subCount = countNode.getFirstChild().getNodeValue();

			} catch (Exception e) {
			}
			String subName = "";
			String subType = "";
			String guidSub = "";
			String subRef = "";
			try {

				Element subProperties = (Element) subElement.getElementsByTagName("PROPERTIES")
						.item(0);
				guidSub = subElement.getAttribute("GUID");
				Node nameNode = subProperties.getElementsByTagName("NAME").item(0);
				subParameters = (Element) subElement.getElementsByTagName("PARAMETERS").item(0);
				Node typeNode = subProperties.getElementsByTagName("TYPE").item(0);
				Node nlRef = subProperties.getElementsByTagName("GENREF")
						.item(0);

				// If TYPE, GENREF or NAME text is missing, the NAME attribute is used as the name
				// and the count is forced to "0", so the entry is dropped below.
				if (typeNode != null && typeNode.getFirstChild() != null
						&& typeNode.getFirstChild().getNodeValue() != null) {
					subType = typeNode.getFirstChild().getNodeValue();
				} else {
					subName = subElement.getAttribute("NAME");
					subType = "";
					subCount = "0";
				}

				if (nlRef != null && nlRef.getFirstChild() != null
						&& nlRef.getFirstChild().getNodeValue() != null) {
					subRef = nlRef.getFirstChild().getNodeValue();
				} else {
					subName = subElement.getAttribute("NAME");
					subRef = "";
					subCount = "0";
				}

				// Only the first comma entry of a sub element's type is kept: "S1,X" gives "S1".
				if (subType != null && subType.contains(",")) {
					String tab[] = subType.split("\\,");
					subType = tab[0];
				}

				if (nameNode != null && nameNode.getFirstChild() != null
						&& nameNode.getFirstChild().getNodeValue() != null) {
					subName = nameNode.getFirstChild().getNodeValue();
				} else {
					subName = subElement.getAttribute("NAME");
					subCount = "0";
				}
			} catch (Exception ex) {
				// On any failure the NAME attribute is still read, but the count becomes "0" and
				// the parameters are discarded, so this sub element is never added.
				try {
					subName = subElement.getAttribute("NAME");
					subCount = "0";
				} catch (Exception ex1) {
					Window.alert("x4");
				}
				subParameters = null;
			}

			// Kept only when the count is not "0" and the type is not empty. For example, a type
			// "S1" with count "" or "2" is added, while count "0" is skipped.
			if (subType != null && subCount != null && !subCount.equals("0")
					&& subType.length() > 0) {

				try {
					ProductSubItem subItem = new ProductSubItem(subName);

					// a sub element without PARAMETERS has none
					if (subParameters != null)
						getParameters(subParameters, subItem);

					subItem.setTypeName(subType);

					subItem.productGuid = guidSub;

					subItem.reference = subRef;
					subItems.add(subItem);
				} catch (Exception e) {
				}
			}
		}

		NodeList values = null;
		Element parametersElement = null;

		String valueName = "";

		try {
			parametersElement = (Element) xmlDocument.getElementsByTagName("PARAMETERS")
					.item(0);
			values = parametersElement.getElementsByTagName("VALUE");
		} catch (Exception e) {

		}
		// without PARAMETERS there are no values, and the currency stays PLN
		for (int i = 0; values != null && i < values.getLength(); i++) {

			Node valueNode = null;
			try {
				valueNode = values.item(i);
				valueNode.getNodeName();

				valueName = ((Element) valueNode).getAttribute("NAME");
			} catch (Exception e) {
			}
			if (valueName == null)
				valueName = "";
			// The first VALUE named _currency wins; break stops any later one from overriding it.
			if (valueName.equals("_currency")) {

				// the currency is the text between the tags of the serialized node
				String[] tab = valueNode.toString().split(">");
				// For a node serialized as <VALUE NAME="_currency">EUR</VALUE>, tab[1] is
				// "EUR</VALUE" and tab2[0] is "EUR".
				String[] tab2 = tab[1].split("<");
				currency = tab2[0];

				break;
			}

		}

		try {
			// Reparses the same XML to fill params; if there is no PARAMETERS element, the
			// resulting exception is swallowed here.
			this.getParameters(xml);
		} catch (Exception e) {

		}

		// A null or zero transport ratio is replaced by 1.0, so transportRatio is never left as
		// 0.0 or null after construction.
		if (getTransportRatio() == null || getTransportRatio().equals(0.0)
				|| transportRatio == null) {
			this.setTransportRatio(1.0);
		}
		// Second pass over PROPERTIES only, never CMBNDPROPS, and none without PROPERTIES. TYPE
		// here overwrites the main sub item with the whole unsplit string, e.g. "A,B" rather than
		// the "A" set in the first pass.
		Node properties = xmlDocument.getElementsByTagName("PROPERTIES").item(0);
		// A document with no PROPERTIES element gives a null list and skips this pass.
		cmbndpropsNodeList = properties == null ? null : properties.getChildNodes();

		for (int i = 0; cmbndpropsNodeList != null && i < cmbndpropsNodeList.getLength(); i++) {

			Node cmbndpropsNodeItem;
			String cmbndNodeName;
			try {
				cmbndpropsNodeItem = cmbndpropsNodeList.item(i);

				cmbndNodeName = cmbndpropsNodeItem.getNodeName();
			} catch (Exception ex1) {
				cmbndpropsNodeItem = cmbndpropsNodeList.item(i);

				cmbndNodeName = cmbndpropsNodeItem.getNodeName();
			}

			if (cmbndNodeName.compareTo("#text") != 0) {

				try {
					temp = cmbndpropsNodeItem.getChildNodes().item(0)
							.getNodeValue();
					temp = temp.replace("xxL_Gxx", "<->");
					temp = temp.replace("xxL", "<");
					temp = temp.replace("xxG", ">");
				} catch (NullPointerException ex) {
					temp = "";
				} catch (Exception ex) {
					temp = "";
				}
				if (temp == null)
					temp = "";

				if (cmbndNodeName.compareToIgnoreCase("TYPE") == 0) {
					typeName = temp;

					mainSubItem.setTypeName(temp);
					mainSubItem.setShortName(temp);
				} else if (cmbndNodeName.compareToIgnoreCase("NAME") == 0) {
					// Names are collected again only when no sub item was kept. The first-pass
					// values in enName and locName still stand either way.
					if (subItems.size() == 0)
						try {
							String ln = ((Element) cmbndpropsNodeItem)
									.getAttribute("xml:lang");
							if (ln == null)
								ln = "en";
							if (ln.equalsIgnoreCase("en")) {
								enName = temp;
							}
							if (ln.equalsIgnoreCase(lang)) {
								locName = temp;
							}

						} catch (Exception e) {
						}
				}

			}

		}

		// This can replace the TYPE-based shortName set in the first pass. With no NAME at all,
		// shortName becomes "empty".
		if (locName.equals("empty"))
			shortName = enName;
		else
			shortName = locName;

	}
	
	/**
	 * Parses its own copy with the same marker swaps and adds each VALUE's NAME and text to
	 * params. A VALUE without text is skipped, and a document without PARAMETERS throws on the
	 * null element.
	 */
	public void getParameters(String xml) {
		String xmlToParse = xml.replace("&lt; &gt;", "xxL_Gxx");
		xmlToParse = xmlToParse.replace("&lt;", "xxL");
		xmlToParse = xmlToParse.replace("&gt;", "xxG");
		Document xmlDocument = XMLParser.parse(xmlToParse);
		Element parametersElement = (Element) xmlDocument.getElementsByTagName("PARAMETERS")
				.item(0);

		NodeList valueNodes = parametersElement.getElementsByTagName("VALUE");
		String name = "";
		String value = "";

		for (int i = 0; i < valueNodes.getLength(); i++) {
			Node valueNode = valueNodes.item(i);
			try {
				value = valueNode.getChildNodes().item(0)
						.getNodeValue();
				name = ((Element) valueNode).getAttribute("NAME");
				params.addParam(name, value);
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Empties params. getParameters(String) only adds entries, so call this first to refill params
	 * from new XML.
	 */
	public void clearParams(){
		params.clear();
	}

	/**
	 * Same as above but adds to the given sub item. parametersElement must be non-null.
	 */
	public void getParameters(Element parametersElement, ProductSubItem item) {

		// A VALUE without a text child throws inside the try and is skipped, so the remaining
		// values are still added.
		NodeList valueNodes = parametersElement.getElementsByTagName("VALUE");
		String name = "";
		String value = "";

		for (int i = 0; i < valueNodes.getLength(); i++) {
			Node valueNode = valueNodes.item(i);
			try {
				value = valueNode.getChildNodes().item(0)
						.getNodeValue();
				name = ((Element) valueNode).getAttribute("NAME");
				item.addParam(name, value);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds type=A&params=p1|p2&acc=S1|S2&subElements=q1*q2. Only the first comma entry of each
	 * type is used.
	 */
	public String generateQuery() {
		// Empty params and subItems give "type=A&params=&acc=&subElements=". Calling this also
		// changes data: each sub item's type is cut to its first comma entry.
		String ret = "";

		String[] typ = typeName.split(",");

		ret += "type=" + typ[0] + "&" + "params=";

		int size = params.getSize();
		for (int i = 0; i < size; i++) {
			ret += params.getParamEq(i);
			if (i < size - 1)
				ret += "|";
		}
		ret += "&" + "acc=";

		size = subItems.size();
		for (int i = 0; i < size; i++) {

			String subType = subItems.get(i).getTypeName();
			if (subType.contains(",")) {

				subType = subType.substring(0, subType.indexOf(","));
				// The cut type is stored back into the sub item, so later generateQueryLog calls
				// see the shortened type.
				subItems.get(i).setTypeName(subType);
			}
			ret += subItems.get(i).getTypeName();
			if (i < size - 1)
				ret += "|";
		}

		ret += "&" + "subElements=";
		for (int i = 0; i < size; i++) {
			ret += subItems.get(i).generateQuery();
			if (i < size - 1)
				ret += "*";
		}
		return ret;
	}
	
	/**
	 * Builds a readable form such as "type[A], params[p1|p2], acc[S1|S2]" followed by three
	 * newlines; it leaves out subElements and does not change sub item types.
	 */
	public String generateQueryLog() {
		String ret = "";

		String[] typ = typeName.split(",");

		ret += "type[" + typ[0] + "]" + ", " + "params[";

		int size = params.getSize();
		for (int i = 0; i < size; i++) {
			ret += params.getParamEq(i);
			if (i < size - 1)
				ret += "|";
		}
		ret += "], acc[";

		size = subItems.size();
		for (int i = 0; i < size; i++) {
			ret += subItems.get(i).getTypeName();
			if (i < size - 1)
				ret += "|";
		}

		ret += "]" + "\n\n\n";
		return ret;
	}

	public int getSubItemsCount() {
		return subItems.size();
	}

	public ProductSubItem getSubItem(int index) {
		return subItems.get(index);
	}

	/**
	 * Parses xmlData afresh, then takes guid, addDiscount and quantity from item. The total is
	 * recomputed because quantity replaces the 1 set during parsing.
	 */
	public ProductItem(ProductItem item, String xmlData) {
		this(xmlData);
		guid = item.getGuid();
		addDiscount = item.getAddDiscount();
		quantity = item.getQuantity();
		calculateTotalPurPrice();
	}

	/**
	 * Attaches the parsed product under a tree node: that node's guid becomes groupID and its
	 * effective discount becomes parentDiscount.
	 */
	public ProductItem(String xml, DocumentTreeItem sel) {
		this(xml);
		groupID = sel.getGuid();
		parentDiscount = sel.getEffectiveDiscount();
	}

	/**
	 * Turns the *GREATER_THAN* and *LESS_THAN* placeholders in the stored XML back into the &gt;
	 * and &lt; entities.
	 */
	public void replaceGrLs() {
		xmlData = xmlData.replace("*GREATER_THAN*", "&gt;");
		xmlData = xmlData.replace("*LESS_THAN*", "&lt;");
	}

	/**
	 * Copies prices, discounts, names and identifiers field by field. typeName, fullName,
	 * description, params and subItems are not taken; copySubItems fills subItems.
	 */
	public ProductItem(ProductItem product) {
		this();
		this.productGuid = product.getProductGuid();
		this.addDiscount = product.getAddDiscount();
		this.catalogPrice = product.getCatalogPrice();
		this.effectiveDiscount = product.getEffectiveDiscount();
		this.groupID = product.getGroupID();
		this.initDiscount = product.getInitDiscount();
		this.isCopy = product.getIsCopy();
		this.itemPriceAfterDiscount = product.getItemPriceAfterDiscount();
		this.shortName = product.getShortName();
		this.price = product.getPrice();
		this.purPrice = product.getPurPrice();
		this.quantity = product.getQuantity();
		this.reference = product.getReference();
		this.totalPrice = product.getTotalPrice();
		this.totalPurPrice = product.getTotalPurPrice();
		this.transportRatio = product.getTransportRatio();
		this.xmlData = product.getXmlData();
		this.maxDiscount = product.getMaxDiscount();
		this.saved = product.getSaved();
		this.sourceGuid = product.getSourceGuid();
		this.currency = product.getCurrency();
	}

	/**
	 * Clears this item's list first, then adds a new ProductSubItem built from each of the
	 * source's entries, in order.
	 */
	public void copySubItems(ProductItem source) {
		subItems.clear();
		for (int i = 0; i < source.getSubItemsCount(); i++) {
			subItems.add(new ProductSubItem(source.getSubItem(i)));
		}
	}

	/**
	 * An empty string is ignored. Only GUID elements after the one named PROD_GUID become folders:
	 * for X, PROD_GUID=P, F1, F2, the producer is P and the folders are F1 and F2. A GUID element
	 * without a text child makes the call throw.
	 */
	public void getProducer(String xml) {
		if (!xml.equals("")) {
			Document xmlDocument = XMLParser.parse(xml);
			boolean folders = false;

			String guidName;
			String guidValue;
			NodeList guids = xmlDocument.getElementsByTagName("GUID");

			// GUIDs following the producer GUID are folder GUIDs
			for (int i = 0; i < guids.getLength(); i++) {

				guidName = ((Element) guids.item(i)).getAttribute("NAME");
				guidValue = guids.item(i).getChildNodes().item(0).getNodeValue();

				if (guidName != null && guidName.equalsIgnoreCase("PROD_GUID")) {
					producerGuid = guidValue;
					folders = true;
				} else if (folders)
					folderGuids.add(guidValue);

			}
		}
	}

	public ArrayList<ProductSubItem> getSubItems() {
		return subItems;
	}

	@Override
	public String getShortName() {
		return shortName;
	}

	@Override
	public void setShortName(String shortName) {
		this.shortName = shortName;

	}

}
