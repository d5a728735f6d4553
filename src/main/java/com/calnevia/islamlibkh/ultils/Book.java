/*
 * Plain data holder for one book: ids, Khmer and Arabic titles, author, translator, publisher,
 * date, cover and PDF links, type id and description. All eleven fields are strings, stored as
 * given and never validated. A book can be built with the full constructor or field by field
 * through the empty constructor and the setters.
 */
package com.calnevia.islamlibkh.ultils;

public class Book {
    /**
     * Online_Store_Adapter matches this id against the book_id column of books_downloaded and
     * book_favorite.
     */
    private String book_id;
    private String title_kh;
    private String title_ar;
    private String author;
    private String translater;
    private String publisher;
    private String publishing_date;
    /**
     * The two adapters use different no-cover markers: an empty string in the store list and "N"
     * in search results. Neither adapter accepts null here.
     */
    private String imgUrl;
    private String pdfUrl;
    private String type_id;
    private String description;

    /**
     * Leaves every field null until its setter is called.
     */
    public Book() {
    }

    /**
     * The arguments follow the field declaration order, so swapping two of them compiles but
     * stores values in the wrong fields.
     */
    public Book(String book_id, String title_kh, String title_ar, String author, String translater, String publisher, String publishing_date, String imgUrl, String pdfUrl, String type_id, String description) {
        this.book_id = book_id;
        this.title_kh = title_kh;
        this.title_ar = title_ar;
        this.author = author;
        this.translater = translater;
        this.publisher = publisher;
        this.publishing_date = publishing_date;
        this.imgUrl = imgUrl;
        this.pdfUrl = pdfUrl;
        this.type_id = type_id;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBook_id() {
        return book_id;
    }

    public String getTitle_kh() {
        return title_kh;
    }

    public String getTitle_ar() {
        return title_ar;
    }

    public String getAuthor() {
        return author;
    }

    public String getTranslater() {
        return translater;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublishing_date() {
        return publishing_date;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public String getType_id() {
        return type_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public void setTitle_kh(String title_kh) {
        this.title_kh = title_kh;
    }

    public void setTitle_ar(String title_ar) {
        this.title_ar = title_ar;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTranslater(String translater) {
        this.translater = translater;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPublishing_date(String publishing_date) {
        this.publishing_date = publishing_date;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }
}
