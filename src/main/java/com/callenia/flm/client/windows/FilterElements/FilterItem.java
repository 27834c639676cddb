/*
 * Renders one row of a tri-state filter tree as a checkbox, icon and label placed inside a GWT
 * TreeItem, and keeps the checked states of the whole tree consistent. A checkbox click cycles the
 * state through setState, which pushes the new state down to children according to the row type
 * and across to twin rows sharing the same id. updateStates then walks the producer's subtree
 * bottom-up to set ancestors to unchecked or partially checked. Rows read and write each other's
 * state fields directly through the widgets of the TreeItems. setParent must be called before any
 * click or state change, because almost every path dereferences the stored TreeItem.
 */
package com.callenia.flm.client.windows.FilterElements;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimpleCheckBox;
import com.google.gwt.user.client.ui.TreeItem;

import java.util.ArrayList;

public class FilterItem extends Composite implements ClickHandler {
	static final int TYPE_UNKNOWN = 0;
	static final int TYPE_ELEMENT = 1;
	static final int TYPE_PRODUCER_FOLDER = 2;
	static final int TYPE_SUBFOLDER = 3;
	static final int TYPE_SUBELEMENT = 4;
	/**
	 * Tri-state values held in state; PARTIALLY_CHECKED is shown as a ticked box at 0.4 opacity.
	 */
	static final int UNCHECKED = 0;
	static final int CHECKED = 1;
	
	static final int PARTIALLY_CHECKED = 2;
	

	/**
	 * Values that setStateNoProp stores in checkingMode, passed by its parent-driven and
	 * child-driven callers.
	 */
	static final int MODIFIED_UNKNOWN = -1;
	static final int MODIFIED_MANUALLY = 0;
	static final int MODIFIED_BY_PARENT = 1;
	static final int MODIFIED_BY_CHILD = 1;
	
	/**
	 * Set on every row that propStateToItemsWithId matches by id; propStateToChildItemsForFolder
	 * uses it to decide whether an uncheck from the folder may be skipped.
	 */
	boolean hasTwinItems = false;
	boolean parentFolderChecked = false;
	/**
	 * Set false when a producer becomes checked and true by uncheckAllSubElems; while true,
	 * updateStates demotes a checked producer to partially checked.
	 */
	boolean uncheckedSubElements = true;//for producers only
	
	static final String URL_FOLDER_OPENED = "gfx/elementFilterIcons/folder_opened.png";
	static final String URL_FOLDER_CLOSED = "gfx/elementFilterIcons/folder_closed.png";
	static final String URL_ELEMENT = "gfx/elementFilterIcons/element_ico.png";

	private Label label = new Label();

	private Image img = new Image();

	private SimpleCheckBox check = new SimpleCheckBox();
	HorizontalPanel panel = new HorizontalPanel();

	String id = new String();
	
	private int type = TYPE_UNKNOWN;

	int state = UNCHECKED;
	
	/**
	 * Tree node hosting this widget, given by setParent; parent, child and twin rows are reached
	 * only through it.
	 */
	private TreeItem treeItem;
	
	private int checkedChildsCount = 0;
	
	int checkingMode = MODIFIED_UNKNOWN;

	/**
	 * Leaves id and type at their defaults and sets no icon.
	 */
	public FilterItem() {
		init();
	}

	public FilterItem(String name, String GUID, int elementType) {
		label.setText(name);
		id = GUID;
		type = elementType;
		init();
		// Must run after type is assigned, since the icon is chosen from it.
		setImageFromType();
	}

	private void init() {
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		// Registration order matters: this handler undoes the browser toggle before
		// checkBoxClickHandler runs setState, so the value setState writes is the one left on the
		// box.
		check.addClickHandler(clearDefaultHandler);
		
		check.addClickHandler(checkBoxClickHandler);
		panel.add(check);
		
		panel.add(img);
		panel.add(label);
		panel.setSpacing(1);
		initWidget(panel);
	}
	
	public void setParent(TreeItem it) {
		treeItem = it;
	}
	
	// reverts the checkbox's own toggle; the value is driven by setState instead
	private ClickHandler clearDefaultHandler = new ClickHandler() {
		public void onClick(ClickEvent event) {
				check.setValue(!check.getValue());
		}
	};
	
	/**
	 * Full state change: updates the box, assigns state before propagating so the inequality guard
	 * stops twins and children from bouncing the change back, mirrors it to twin rows, pushes it
	 * to children by type, and on uncheck of a non-producer row under a checked producer clears
	 * every subelement. Partial checks reach twins but not children.
	 */
	void setState(int newState) {
		
		if (state != newState) {
			switch (newState) {
			case UNCHECKED:
				check.getElement().getStyle().setOpacity(1);
				
				check.setValue(false);
				state = newState;
				propStateToTwinItems(state);
				handleChilds();
				// Example: unchecking one element under a checked producer unchecks all
				// subelements of that producer and flags it, so updateStates then shows the
				// producer as partially checked.
				if (type == this.TYPE_SUBFOLDER || type == this.TYPE_ELEMENT || type == this.TYPE_SUBELEMENT)
					if (((FilterItem)getProducerItem().getWidget()).state == CHECKED)
						uncheckAllSubElems();
				state = newState;
				break;
			case CHECKED:
				check.getElement().getStyle().setOpacity(1);
				check.setValue(true);
				state = newState;
				propStateToTwinItems(state);
				
				handleChilds();
				// The flag is reset because handleChilds has just checked every descendant,
				// subelements included.
				if (type == this.TYPE_PRODUCER_FOLDER)
					uncheckedSubElements = false;
				break;
			case PARTIALLY_CHECKED:
				check.getElement().getStyle().setOpacity(0.4);
				check.setValue(true);
				state = newState;
				propStateToTwinItems(state);
				
				break;
			}
		}
	}
	
	/**
	 * Follows the first child at each level down to a leaf, returning treeItem itself when it has
	 * no children.
	 */
	private TreeItem getChild() {
		TreeItem tmp = treeItem;
		
		while(tmp.getChildCount() != 0) {
			tmp = tmp.getChild(0);
		}
		return tmp;
	}
	
	/**
	 * Sets the parent of item to partially checked as soon as one child is not unchecked, and to
	 * unchecked only once the last child is also found unchecked; a root item is left alone.
	 */
	private void handleParents(TreeItem item) {
		
		
		TreeItem parent = item.getParentItem();
		if (parent != null) {
			int count = parent.getChildCount();
			
			for (int i=0;i<count;i++) {
				
				if (((FilterItem)parent.getChild(i).getWidget()).state != UNCHECKED ) {
					((FilterItem)parent.getWidget()).setStateNoProp(PARTIALLY_CHECKED, MODIFIED_BY_CHILD);
					return;
				}
				
				if (((FilterItem)parent.getChild(i).getWidget()).state == UNCHECKED && i == count-1) {
					((FilterItem)parent.getWidget()).setStateNoProp(UNCHECKED, MODIFIED_BY_CHILD);
				}
			}
		}
	}
	
	/**
	 * Recomputes ancestors bottom-up over three levels below the producer, so each parent is
	 * judged on already-updated children; deeper nodes are not visited. Example: producer P
	 * checked, folder F checked with E1 checked and E2 unchecked: E1 makes F partial, E2 leaves it
	 * partial, then F makes P partial.
	 */
	void updateStates(String idEvent){
		TreeItem producer = getProducerItem();
		int count = producer.getChildCount();
		int countElem = 0;
		int countSubElem = 0;
		for (int i = 0;i<count;i++) {
			countElem = producer.getChild(i).getChildCount();
			
			for (int j=0;j<countElem;j++) {
				countSubElem = producer.getChild(i).getChild(j).getChildCount();
				for (int k=0;k<countSubElem;k++) {
					handleParents(producer.getChild(i).getChild(j).getChild(k), idEvent);
				}
				handleParents(producer.getChild(i).getChild(j), idEvent);
			}
			handleParents(producer.getChild(i), idEvent);
		}
		handleParents(producer);
		// A checked producer with a subelement unchecked since its last check is shown as
		// partially checked.
		if (((FilterItem)producer.getWidget()).state == CHECKED && ((FilterItem)producer.getWidget()).uncheckedSubElements) 
			((FilterItem)producer.getWidget()).setStateNoProp(PARTIALLY_CHECKED, MODIFIED_BY_CHILD);
	}
	
	/**
	 * Dispatches on the parent's current state; none of the three handlers ever sets a parent to
	 * checked.
	 */
	private void handleParents(TreeItem it, String idEvent) {
		TreeItem parent = ((FilterItem)it.getWidget()).treeItem.getParentItem();
		if (parent != null) {
			if (((FilterItem)parent.getWidget()).state == CHECKED) {
				handleCheckedParent(((FilterItem)parent.getWidget()));
			} else if (((FilterItem)parent.getWidget()).state == PARTIALLY_CHECKED) {
				handlePartiallyCheckedParent(((FilterItem)parent.getWidget()));
			} else if (((FilterItem)parent.getWidget()).state == UNCHECKED) {
				handleUncheckedParent(((FilterItem)parent.getWidget()));
			}
		}
	}
	
	/**
	 * Element parents are left as they are. Otherwise all children unchecked gives unchecked, any
	 * unchecked or partial child gives partial, and all checked keeps checked. Example: children
	 * C, U, C give unchecked = 1, so partial.
	 */
	private void handleCheckedParent(FilterItem in) {
		int partiallyChecked = 0;
		int unchecked = 0;
		int count = in.treeItem.getChildCount();

		if (in.type == TYPE_ELEMENT) {
			
		} else {
			for (int i=0;i<count;i++) {
				if (((FilterItem)in.treeItem.getChild(i).getWidget()).state == UNCHECKED)
					unchecked++;
				else if (((FilterItem)in.treeItem.getChild(i).getWidget()).state == PARTIALLY_CHECKED)
					partiallyChecked++;
			}
			if (unchecked == count) {
				in.setStateNoProp(UNCHECKED, MODIFIED_BY_CHILD);
			} else 
			if (unchecked > 0 || partiallyChecked > 0) {
				in.setStateNoProp(PARTIALLY_CHECKED, MODIFIED_BY_CHILD);
			}
		}
		
	}
	
	/**
	 * Falls back to unchecked only when every child is unchecked; a partial parent is never
	 * promoted here, even if all children are checked.
	 */
	private void handlePartiallyCheckedParent(FilterItem in) {
		int unchecked = 0;
		int count = in.treeItem.getChildCount();
		
		for (int i=0;i<count;i++) {
			if (((FilterItem)in.treeItem.getChild(i).getWidget()).state == UNCHECKED)
				unchecked++;
		}
		if (unchecked == count) {
			in.setStateNoProp(UNCHECKED, MODIFIED_BY_CHILD);
		} 
	}
	
	private void handleUncheckedParent(FilterItem in) {
		int checked = 0;
		int count = in.treeItem.getChildCount();
		
		for (int i=0;i<count;i++) {
			if (((FilterItem)in.treeItem.getChild(i).getWidget()).state != UNCHECKED) {
				checked++;
				// Setting i to count ends the loop after the first child that is not unchecked.
				i = count;
			}
		}
		if (checked > 0) {
			in.setStateNoProp(PARTIALLY_CHECKED, MODIFIED_BY_CHILD);
		}
	}
	
	/**
	 * Elements and subelements pass nothing down; producers set every descendant, and subfolders
	 * use the folder walk.
	 */
	private void handleChilds() {
		
		switch (type) {
		case TYPE_ELEMENT:
			break;
		case TYPE_PRODUCER_FOLDER:
			propStateToChildItemsForProducer(treeItem, state);
			break;
		case TYPE_SUBFOLDER:
			propStateToChildItemsForFolder(treeItem, state);
			break;
		case TYPE_SUBELEMENT:
			break;
		}
	}
	
	/**
	 * Applies newState to all descendants depth-first with setStateNoProp, ignoring twin flags.
	 */
	private void propStateToChildItemsForProducer(TreeItem item, int newState) {
		int count = item.getChildCount();
		TreeItem child;
		for (int i=0;i<count;i++) {
			child = item.getChild(i);
			((FilterItem)child.getWidget()).setStateNoProp(newState, MODIFIED_BY_PARENT);
			propStateToChildItemsForProducer(child, newState);
		}
	}
	
	/**
	 * Direct children are set; a subfolder among them passes its state on to its own children.
	 */
	private void propStateToChildItemsForFolder(TreeItem item, int newState) {
		int count = item.getChildCount();
		TreeItem child;
		for (int i=0;i<count;i++) {
			child = item.getChild(i);
			if (!((FilterItem)child.getWidget()).hasTwinItems) {
				((FilterItem)child.getWidget()).setStateNoProp(newState, MODIFIED_BY_PARENT);
			} else {
				// a twin item stays checked while another checked folder still contains it
				if (((FilterItem)child.getWidget()).hasTwinItems && newState == UNCHECKED) {
					// Because setState assigns state before handleChilds, the folder being
					// unchecked no longer counts as checked, so only other checked folders can
					// keep the twin checked.
					if (!((FilterItem)child.getWidget()).getChainedValForItem()) {
						((FilterItem)child.getWidget()).setStateNoProp(newState, MODIFIED_BY_PARENT);
					}
				} else {
					((FilterItem)child.getWidget()).setStateNoProp(newState, MODIFIED_BY_PARENT);
				}
			}
			((FilterItem)child.getWidget()).handleChilds();
		}
	}
	
	/**
	 * True when at least one checked top-level folder of the producer directly lists this row's
	 * id.
	 */
	private boolean getChainedValForItem() {
		if (getParentFolders(treeItem).size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Scans only the producer's direct children and, through contains, only their direct children.
	 */
	private ArrayList<FilterItem> getParentFolders(TreeItem item) {
		ArrayList<FilterItem> parents = new ArrayList<FilterItem>(); 
		TreeItem tmp = getProducerItem();
		int count = tmp.getChildCount();

		
		for (int i=0;i<count;i++) {
			if (((FilterItem)tmp.getChild(i).getWidget()).state == CHECKED) {
				if (((FilterItem)tmp.getChild(i).getWidget()).contains(this.id)) {
					parents.add(((FilterItem)tmp.getChild(i).getWidget()));
				}
			}
		}
		return parents;
	}
	
	/**
	 * Compares idToCheck with the ids of direct children only; deeper descendants are not
	 * searched.
	 */
	public boolean contains(String idToCheck) {
		boolean result = false;
		int count = treeItem.getChildCount();

			for (int i=0;i<count;i++) {
				if (((FilterItem)treeItem.getChild(i).getWidget()).id.equals(idToCheck)) 
					result = true;
		}
		return result;
	}
	
	/**
	 * Climbs to the topmost ancestor and checks every row under it whose id matches; a root row
	 * does nothing.
	 */
	private void checkTwinItemsqq() {
		TreeItem tmp = treeItem.getParentItem();
		TreeItem parentItem = tmp;
		while( tmp != null) {
			tmp = tmp.getParentItem();
			if (tmp!=null)
				parentItem = tmp;
		}
		if (parentItem!=null)
			checkItemsWithId(parentItem, this.id);
		
	}
	
	/**
	 * Checks direct children of main with a matching id, then checks matches at every deeper level
	 * through checkItemsWithId.
	 */
	private void getParents(TreeItem main, String idToCheck) {
		int count = main.getChildCount();

		for (int i=0;i<count;i++) {
			if (((FilterItem)main.getChild(i).getWidget()).id.equals(idToCheck)) 
				((FilterItem)main.getChild(i).getWidget()).setState(FilterItem.CHECKED);
			checkItemsWithId(main.getChild(i), idToCheck);
		}
	}
	
	/**
	 * Requires a parent item; on a root row getParentItem returns null and the call fails with a
	 * NullPointerException.
	 */
	private FilterItem getParentFolder() {
		return ((FilterItem) treeItem.getParentItem().getWidget());
	}
	
	/**
	 * Changes this row only, without pushing to children, and records mode even when the state is
	 * unchanged. Checked and unchecked still spread to twin rows, whose setState does push to
	 * their children; partial does not spread.
	 */
	private void setStateNoProp(int newState, int mode) {
		checkingMode = mode;
			if (state != newState) {
				switch (newState) {
				case UNCHECKED:
					check.getElement().getStyle().setOpacity(1);
					
					check.setValue(false);
					state = newState;
					propStateToTwinItems(state);
					break;
				case CHECKED:
					check.getElement().getStyle().setOpacity(1);
					check.setValue(true);
					state = newState;
					propStateToTwinItems(state);
					break;
				case PARTIALLY_CHECKED:
					check.getElement().getStyle().setOpacity(0.4);
					check.setValue(true);
					state = newState;
	
					break;
				}
			}
	}
	
	/**
	 * Climbs to the topmost ancestor; a row without a parent is its own producer.
	 */
	private TreeItem getProducerItem() {
		TreeItem tmp = treeItem.getParentItem();
		TreeItem parentItem = tmp;
		while( tmp != null) {
			tmp = tmp.getParentItem();
			if (tmp != null)
				parentItem = tmp;
		}
		if (parentItem != null)
			return parentItem;
		else 
			return treeItem;
	}
	
	
	/**
	 * Flags the producer, then unchecks every subelement below it at any depth without touching
	 * other types.
	 */
	private void uncheckAllSubElems() {
		TreeItem tmp = treeItem.getParentItem();
		TreeItem parentItem = tmp;
		while( tmp != null) {
			tmp = tmp.getParentItem();
			if (tmp != null)
				parentItem = tmp;
		}
		if (parentItem != null) {
			((FilterItem)parentItem.getWidget()).uncheckedSubElements = true;
			uncheckAllSubElems(parentItem);
		}
	}
	
	private void uncheckAllSubElems(TreeItem prod) {
		int count = prod.getChildCount();
		for (int i=0;i<count;i++) {
			if (((FilterItem)prod.getChild(i).getWidget()).type == TYPE_SUBELEMENT) {
				((FilterItem)prod.getChild(i).getWidget()).setStateNoProp(UNCHECKED, MODIFIED_BY_PARENT);
			}
			uncheckAllSubElems(prod.getChild(i));
		}
	}
	
	
	/**
	 * Unchecked and partial go to checked, checked goes to unchecked; ancestors are then
	 * recomputed for the whole producer.
	 */
	private ClickHandler checkBoxClickHandler = new ClickHandler() {
		public void onClick(ClickEvent event) {
			switch (state) {
			case UNCHECKED:
				setState(CHECKED);
				break;
			case CHECKED:
				setState(UNCHECKED);
				break;
			case PARTIALLY_CHECKED:
				setState(CHECKED);
				break;
			}
			updateStates(id);
		}
	};
	
	/**
	 * Same climb and check as checkTwinItemsqq.
	 */
	private void checkTwinItems() {
		TreeItem tmp = treeItem.getParentItem();
		TreeItem parentItem = tmp;
		while( tmp != null) {
			tmp = tmp.getParentItem();
			if (tmp != null)
				parentItem = tmp;
		}
		if (parentItem != null)
			checkItemsWithId(parentItem, this.id);
		
	}
	
	/**
	 * Depth-first over all descendants of main, not main itself; each match goes through the full
	 * setState.
	 */
	private void checkItemsWithId(TreeItem main, String idToCheck) {
		int count = main.getChildCount();
		for (int i=0;i<count;i++) {
			if (((FilterItem)main.getChild(i).getWidget()).id.equals(idToCheck)) {
				((FilterItem)main.getChild(i).getWidget()).setState(FilterItem.CHECKED);
			}
			this.checkItemsWithId(main.getChild(i), idToCheck);
		}
	}
	
	/**
	 * Searches from the topmost ancestor, so twins are found anywhere under the same producer;
	 * this row matches too, but its setState does nothing because state is already set.
	 */
	private void propStateToTwinItems(int newState) {
		TreeItem tmp = treeItem.getParentItem();
		TreeItem parentItem = tmp;
		while( tmp != null) {
			tmp = tmp.getParentItem();
			if (tmp != null)
				parentItem = tmp;
		}
		if (parentItem != null)
			propStateToItemsWithId(parentItem, this.id, newState);
		
	}
	
	private void propStateToItemsWithId(TreeItem main, String idToCheck, int newState) {
		int count = main.getChildCount();
		for (int i=0;i<count;i++) {
			if (((FilterItem)main.getChild(i).getWidget()).id.equals(idToCheck)) {
				((FilterItem)main.getChild(i).getWidget()).setState(newState);
				((FilterItem)main.getChild(i).getWidget()).hasTwinItems = true;
			}
			this.propStateToItemsWithId(main.getChild(i), idToCheck, newState);
		}
	}
	
	/**
	 * TYPE_UNKNOWN leaves the image without a URL.
	 */
	private void setImageFromType() {
		if (type == TYPE_ELEMENT || type == TYPE_SUBELEMENT)
			setImgUrl(URL_ELEMENT);
		else if (type == TYPE_PRODUCER_FOLDER || type == TYPE_SUBFOLDER)
			setImgUrl(URL_FOLDER_CLOSED);
	}
	
	public void setImgUrl(String imgUrl) {
		this.img.setUrl(imgUrl);
	}

	public int getType() {
		return type;
	}

	/**
	 * Checkbox clicks go to the two handler fields registered in init, not here.
	 */
	public void onClick(ClickEvent event) {
	}
}
