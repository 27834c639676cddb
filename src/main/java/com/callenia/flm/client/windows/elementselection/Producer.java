/*
 * Holds a producer's GUID, name, address, logo path, company, two address lines, phone, fax, email
 * and website. The default constructor fills placeholders equal to the field names. The
 * eleven-argument constructor and SetValues take values in one fixed order, and Set copies every
 * field from another Producer, which Folder and FolderElement use to keep their own copies.
 */
package com.callenia.flm.client.windows.elementselection;

class Producer {
  
    private String GUID;
    private String name;
    private String address;
    private String company;
    private String logoImg;
    private String address_line1;
    private String address_line2;
    private String telno;
    private String faxno;
    private String email;
    private String website;
    
    /**
     * parseXml falls back to this constructor when the document's producer cannot be read, so
     * these placeholder strings can reach the display.
     */
    public Producer() {
        GUID = new String("GUID");
        name = new String("name");
        address = new String("address");
        logoImg = new String("logoImg"); 
        company = new String("company");
        address_line1 = new String("address_line1");
        address_line2 = new String("address_line2");
        telno = new String("telno");
        faxno = new String("faxno");
        email = new String("email");
        website = new String("website");
    }
            
    /**
     * logoImg comes before company in the argument list, unlike the field order. parseXml passes
     * logo_image and then company to match.
     */
    public Producer(String _GUID, String _name, String _address, String _logoImg, String _company, String _address_line1,
            String _address_line2, String _telno, String _faxno, String _email, String _website) {
        
        name = _name;
        GUID = _GUID;
        address = _address;
        logoImg = _logoImg;
        company = _company;
        address_line1 = _address_line1;
        address_line2 = _address_line2;
        telno = _telno;
        faxno = _faxno;
        email = _email;
        website = _website;
                
    }
    
    /**
     * A null argument throws NullPointerException in Set.
     */
    public Producer(Producer in) {
        Set(in);
    }
    
    public String getId() {
        return GUID;
    }
    
    public String GetName() {
        return name;
    }
    
    public String GetLogo() {
        return logoImg;
    }
    
    public String GetAddress() {
        return address;
    }
    
    /**
     * Falls back to the name when company is null or is the same instance as the literal "". The
     * check compares references, not contents. A missing <company> yields the "" literal from
     * secureGetByTagNameOrEmpty, so the name is returned.
     */
    public String GetCompany() {
        
        if (company != "" && company != null) {
            return company;
        }
        else {
         return GetName();
        }
         
    }
    
    public String GetAddressLine1() {
        return address_line1;
    }
    
    public String GetAddressLine2() {
        return address_line2;
    }
    
    public String GetTelno() {
        return telno;
    }
    
    public String GetFaxno() {
        return faxno;
    }
    
    public String GetEmail() {
        return email;
    }
    
    public String GetWebsite() {
        return website;
    }
    
    /**
     * Copies references to immutable strings, so later Set or SetValues calls on either object do
     * not affect the other.
     */
    public void Set(Producer prd) {
        
        GUID = prd.GUID;
        name = prd.name;
        address = prd.address;
        logoImg = prd.logoImg; 
        company = prd.company;
        address_line1 = prd.address_line1;
        address_line2 = prd.address_line2;
        telno = prd.telno;
        faxno = prd.faxno;
        email = prd.email;
        website = prd.website;
    
    }
    
    /**
     * Uses the same argument order as the eleven-argument constructor.
     */
    public void SetValues(String _GUID, String _name, String _address, String _logoImg, String _company, String _address_line1,
            String _address_line2, String _telno, String _faxno, String _email, String _website) {
        
        name = _name;
        GUID = _GUID;
        address = _address;
        logoImg = _logoImg;
        company = _company;
        address_line1 = _address_line1;
        address_line2 = _address_line2;
        telno = _telno;
        faxno = _faxno;
        email = _email;
        website = _website;
        
    }
    
}
