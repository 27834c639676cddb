/*
 * Integer codes for folder types, with idStrings laid out so that each code is the index of its
 * tag name, so idStrings[Fld] is "Fld". Codes and array order must change together.
 */
package com.callenia.flm.client.windows.elementselection;

public class FolderConstants {

    public static final Integer PrdRoot = 1;
    public static final Integer Prd = 2;
    public static final Integer Fld = 3;
    public static final Integer CatRoot = 4;
    public static final Integer PrdCat = 5;
    public static final Integer Cat = 6;
    public static final Integer Unknown = 0;
    
    /**
     * Index 0 is never probed, because the lookup loops start at 1.
     */
    public static final String[] idStrings = {
            "Unknown",
            "PrdRoot",
            "Prd",
            "Fld",
            "CatRoot",
            "PrdCat",
            "Cat"
    } ;
    
}
