/*
 * Gives each basket item its TreeStore key, which is its type name, so items that share a type
 * name get the same key.
 */
package com.callenia.flm.client.windows.basket;

import com.sencha.gxt.data.shared.ModelKeyProvider;

public class BasketItemKeyProvider implements ModelKeyProvider<BasketItem> {

	public BasketItemKeyProvider(){
		
	}
	
	@Override
	public String getKey(BasketItem item) {
		return item.getTypeName();
	}

}
