/*
 * One selectable item: category, image and slide paths, description, date, GUID, name, its own
 * Producer, and nine attribute strings that are set separately after construction. Every string
 * field starts as an empty string, so an attribute that is never set reads as "". The
 * constructors, Copy and SetValues copy a producer's fields through Producer.Set, so the element
 * never shares its Producer object with the caller.
 */
package com.callenia.flm.client.windows.elementselection;

class FolderElement {
    
    private String category = new String();
    private String image = new String();
    private String slide = new String();
    private String description = new String();
    private String date = new String();
    private String GUID = new String();
    private String name = new String();
    private Producer producer;
    
    private String symbol = new String();
    private String priceList  = new String();
    private String catalog  = new String();
    private String approvals  = new String();
    private String certificates  = new String();
    private String manuals  = new String();
    private String marketing  = new String();
    private String documentation  = new String();
    private String additionalMaterials  = new String();
    
    // CONSTRUCTORS
    public FolderElement() {
        
       producer = new Producer();
       return;
       
    }
    
    public FolderElement (FolderElement e) {
       Copy(e);
    }
    
    /**
     * A null _producer throws NullPointerException inside Producer.Set.
     */
    public FolderElement(String _category,
                         String _image,
                         String _slide,
                         String _description,
                         String _date,
                         String GUID_,
                         String name_,
                         Producer _producer) {
        
        category = _category;
        image = _image;
        slide = _slide;
        description = _description;
        date = _date;
        GUID = GUID_;
        name = name_;    
        producer = new Producer();
        producer.Set(_producer);
        
    }
    
    // METHODS

    public void Copy(FolderElement e) {
        
        category = e.category;
        image = e.image;
        slide = e.slide;
        description = e.description;
        date = e.date;
        GUID = e.GUID;
        name = e.name;    
        producer = new Producer();
        producer.Set(e.producer);
        
        symbol = e.symbol;
        priceList = e.priceList;
        catalog = e.catalog;
        approvals = e.approvals;
        certificates = e.certificates;
        manuals = e.manuals;
        marketing = e.marketing;
        documentation = e.documentation;
        additionalMaterials = e.additionalMaterials;
       
    }

    /**
     * Removes every brace, not only the outer ones, so "{A-1}" gives "A-1" and "{a}{b}" gives
     * "ab".
     */
    public String getId() {
        
        String id = GUID;
        
        id = id.replace("{", "");
        id = id.replace("}", "");
        
        return id;
        
    }
    
    public String GetSlide() {
        return slide;
    }
    
    public String GetImage() {
        return image;
    }
    
    public String GetName() {
        return name;
    }
    
    public String GetProducerName() {
        return producer.GetName();
    }
    
    public String GetProducerAddress() {
        return producer.GetAddress();
    }
    
    /**
     * Falls back to the producer name when company is the "" literal or null; see
     * Producer.GetCompany.
     */
    public String GetProducerCompany() {
        return producer.GetCompany();
    }
    
    public String GetProducerAddressLine1() {
        return producer.GetAddressLine1();
    }
    
    public String GetProducerAddressLine2() {
        return producer.GetAddressLine2();
    }
    
    public String GetProducerEmail() {
        return producer.GetEmail();
    }
    
    public String GetProducerTelno() {
        return producer.GetTelno();
    }
    
    public String GetProducerFaxno() {
        return producer.GetFaxno();
    }
    
    public String GetProducerWebsite() {
        return producer.GetWebsite();
    }
    
    public String GetProducerLogo() {
        return producer.GetLogo();
    }
    
    public String GetDescription() {
        return description;
    }
    
    public String GetDate() {
        return date;
    }
    
    public String getSymbol() {
        return symbol;
    }

    public String getPrice() {
        return priceList;
    }
    
    public String getDoc() {
        return documentation;
    }
    
    public String getApp() {
        return approvals;
    }
    
    public String getCert() {
        return certificates;
    }
    
    public String getManual() {
        return manuals;
    }
    
    public String getMarketing() {
        return marketing;
    }
    
    public void setSymbol(String in) {
        symbol = in;
    }

    public void setPriceList(String in) {
        priceList = in;
    }
    
    public void setCatalog(String in) {
        catalog = in;
    }
    
    public void setApprovals(String in) {
        approvals = in;
    }
    
    public void setCertificates(String in) {
        certificates = in;
    }
    
    public void setManuals(String in) {
        manuals = in;
    }
    
    public void setMarketing(String in) {
        marketing = in;
    }
    
    public void setDocumentation(String in) {
        documentation = in;
    }
    
    public void setAdditionalMaterials(String in) {
        additionalMaterials = in;
    }
    
    /**
     * Unlike the constructor, this keeps the current Producer object and overwrites its fields.
     * The nine attribute fields are left as they are.
     */
    public void SetValues(String _category,
                         String _image,
                         String _slide,
                         String _description,
                         String _date,
                         String GUID_,
                         String name_,
                         Producer _producer) {
        
        category = _category;
        image = _image;
        slide = _slide;
        description = _description;
        date = _date;
        GUID = GUID_;
        name = name_;    
        producer.Set(_producer);

    }
    
    public String GetCategory() {
        return category;
    }
    
}
