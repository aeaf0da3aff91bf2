/*
 * ORMLite entity for the example_item_info table, with a generated int key and columns for a name,
 * three int scores, a star string, avatar links, a count and several titles. ORMLite creates
 * instances through the empty constructor when reading rows. The full constructor and the setters
 * let code fill a row before it is saved, and toString prints every mapped field.
 */
package com.obnedor.server.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "example_item_info")
public class ExampleItemInfo implements Serializable {

    /**
     * ORMLite assigns this on insert; objects built with the full constructor hold 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;
    /**
     * max, average and min are primitive ints, so in Java they never hold null.
     */
    @DatabaseField(columnName = "max")
    private int max;
    @DatabaseField(columnName = "average")
    private int average;
    /**
     * star is kept as a String, unlike the three int score fields around it.
     */
    @DatabaseField(columnName = "star")
    private String star;
    @DatabaseField(columnName = "min")
    private int min;
    /**
     * The column names here spell "avator_" while the fields say avatar_; queries by column name
     * must use the column spelling.
     */
    @DatabaseField(columnName = "avator_small")
    private String avatar_small;
    @DatabaseField(columnName = "avator_medium")
    private String avatar_medium;
    @DatabaseField(columnName = "avator_large")
    private String avatar_large;

    @DatabaseField(columnName = "avator_name")
    private String avatar_name;
    /**
     * avatar_id is an int column, unlike the three String avatar link fields.
     */
    @DatabaseField(columnName = "avator_id")
    private int avatar_id;
    /**
     * collection_count is a plain int, so it can't be null in Java.
     */
    @DatabaseField(columnName = "collection_count")
    private int collection_count;
    @DatabaseField(columnName = "original_title")
    private String original_title;
    @DatabaseField(columnName = "subtype")
    private String subtype;
    /**
     * year is stored as text, so comparisons on it are string comparisons.
     */
    @DatabaseField(columnName = "year")
    private String year;
    /**
     * genres is a single String column, not a list.
     */
    @DatabaseField(columnName = "genres")
    private String genres;
    @DatabaseField(columnName = "title")
    private String title;


    /**
     * ORMLite builds each row read from the table through this no-argument constructor.
     */
    public ExampleItemInfo() {

    }

    /**
     * Sets every column except id, which stays 0 until the row is inserted.
     */
    public ExampleItemInfo(String name,
                           int max,
                           int average,
                           String star,
                           int min,
                           String avatar_small,
                           String avatar_medium,
                           String avatar_large,

                           String avatar_name,
                           int avatar_id,
                           int collection_count,
                           String original_title,
                           String subtype,
                           String year,
                           String genres,
                           String title) {
        this.name = name;
        this.max = max;
        this.average = average;
        this.star = star;
        this.min = min;
        this.avatar_small = avatar_small;
        this.avatar_medium = avatar_medium;
        this.avatar_large = avatar_large;

        this.avatar_name = avatar_name;
        this.avatar_id = avatar_id;
        this.collection_count = collection_count;
        this.original_title = original_title;
        this.subtype = subtype;
        this.year = year;
        this.genres = genres;
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints every mapped field, id first, so an unsaved object shows id=0.
        return "ExampleItemInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", max=" + max +
                ", average=" + average +
                ", star='" + star + '\'' +
                ", min=" + min +
                ", avatar_small='" + avatar_small + '\'' +
                ", avatar_medium='" + avatar_medium + '\'' +
                ", avatar_large='" + avatar_large + '\'' +

                ", avatar_name='" + avatar_name + '\'' +
                ", avatar_id=" + avatar_id +
                ", collection_count=" + collection_count +
                ", original_title='" + original_title + '\'' +
                ", subtype='" + subtype + '\'' +
                ", year='" + year + '\'' +
                ", genres='" + genres + '\'' +
                ", title='" + title + '\'' +
                '}';
    }


    /**
     * Returns 0 before the row is inserted, then the generated key.
     */
    public int getId() {
        return id;
    }

    /**
     * Changing id by hand changes which row an ORMLite update or delete targets.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The three score getters return the stored ints unchanged; none of them derives anything from
     * the others.
     */
    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getAverage() {
        return average;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /**
     * The small, medium and large avatar getters each return their own column; none falls back to
     * another size.
     */
    public String getAvatar_small() {
        return avatar_small;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public String getAvatar_medium() {
        return avatar_medium;
    }

    public void setAvatar_medium(String avatar_medium) {
        this.avatar_medium = avatar_medium;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public void setAvatar_large(String avatar_large) {
        this.avatar_large = avatar_large;
    }

    public String getAvatar_name() {
        return avatar_name;
    }

    public void setAvatar_name(String avatar_name) {
        this.avatar_name = avatar_name;
    }

    public int getAvatar_id() {
        return avatar_id;
    }

    public void setAvatar_id(int avatar_id) {
        this.avatar_id = avatar_id;
    }

    /**
     * Returns the stored count as is; nothing here increments it.
     */
    public int getCollection_count() {
        return collection_count;
    }

    public void setCollection_count(int collection_count) {
        this.collection_count = collection_count;
    }

    /**
     * original_title and title are separate columns, and neither getter falls back to the other.
     */
    public String getOriginal_title() {
        return original_title;
    }

    public void setOriginal_title(String original_title) {
        this.original_title = original_title;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getGenres() {
        return genres;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    /**
     * Returns title only; when it is null, original_title is not used instead.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
