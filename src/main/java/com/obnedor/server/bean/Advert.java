/*
 * Plain data holder for an advert, with every field kept as a String, including the ids, sort,
 * status and both timestamps.
 */
package com.obnedor.server.bean;

public class Advert {

    public String id;
    public String place_id;
    public String group_id;
    public String play_id;
    public String play_name;
    public String pic;
    public String link;
    public String description;
    public String type;
    public String sort;
    public String status;
    public String created_time;
    public String updated_time;
    public String url;

    /**
     * Lists each field except url, so two adverts that differ only in url print the same.
     */
    @Override
    public String toString() {
        return "Advert{" +
                "id='" + id + '\'' +
                ", place_id='" + place_id + '\'' +
                ", group_id='" + group_id + '\'' +
                ", play_id='" + play_id + '\'' +
                ", play_name='" + play_name + '\'' +
                ", pic='" + pic + '\'' +
                ", link='" + link + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", sort='" + sort + '\'' +
                ", status='" + status + '\'' +
                ", created_time='" + created_time + '\'' +
                ", updated_time='" + updated_time + '\'' +
                '}';
    }
}
