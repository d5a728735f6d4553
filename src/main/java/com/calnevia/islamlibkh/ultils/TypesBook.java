/*
 * Plain data holder for a book type: an id and names in Khmer and Arabic. The empty constructor
 * and the setters let it be filled field by field. Nothing is validated, and unset fields stay
 * null.
 */
package com.calnevia.islamlibkh.ultils;

public class TypesBook {
    private String id;
    private String typeKh;
    private String typeAr;

    public TypesBook() {
    }

    public TypesBook(String id, String typeKh, String typeAr) {
        this.id = id;
        this.typeKh = typeKh;
        this.typeAr = typeAr;
    }

    public String getId() {
        return id;
    }

    public String getTypeKh() {
        return typeKh;
    }

    public String getTypeAr() {
        return typeAr;
    }

    public void setTypeKh(String typeKh) {
        this.typeKh = typeKh;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTypeAr(String typeAr) {
        this.typeAr = typeAr;
    }
}
