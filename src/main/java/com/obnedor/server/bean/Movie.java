/*
 * Data holder for movie metadata, with lists for countries, directors, genres and actors and
 * nested types for the resume point and each actor. getActorNames and the static getCountrys join
 * lists into comma-separated text.
 */
package com.obnedor.server.bean;

import java.util.List;

public class Movie {

    public String aired;
    public String code;
    public List<String> countrys;
    public String credits;
    public String dateadded;
    public List<String> directors;
    /**
     * epbookmark, rating and the resume values are doubles and runtime is a float; no unit is
     * fixed here.
     */
    public double epbookmark;
    public List<String> genres;
    public int id;
    public String lastplayed;
    public String mpaa;
    public String originaltitle;
    public String outline;
    public int playcount;
    public String plot;
    public String premiered;
    public double rating;
    public ResumeBean resume;
    public float runtime;
    public String set;
    public String status;
    public String tagline;
    public String title;
    public int top250;
    public String trailer;
    public int votes;
    public int year;
    /**
     * Stays null when the .nfo has no actor element; getActorNames then gives "".
     */
    public List<ActorBean> actors;
    /**
     * position and total are doubles with no stated unit.
     */
    public static class ResumeBean {
        public double position;
        public double total;
    }

     /**
      * order is an int; name, role and thumb are Strings.
      */
     public static class ActorBean {
        public String name;
        public int order;
        public String role;
        public String thumb;
    }

    /**
     * Joins with commas and no trailing comma, e.g. ["A","B"] gives "A,B". An empty or null list gives "".
     */
    public String getActorNames() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; actors != null && i < actors.size(); i++) {
            // A null actor name is appended as "null", so names "A" and null give "A,null".
            if (i == actors.size() - 1) {
                sb.append(actors.get(i).name);
            } else {
                sb.append(actors.get(i).name + ",");
            }
        }
        return sb.toString();
    }

    /**
     * Same joining as getActorNames, but over the passed list.
     */
    public static String getCountrys(List<String> country) {
        // Static, so it joins any list passed in; a null entry becomes "null" here too.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; country != null && i < country.size(); i++) {
            if (i == country.size() - 1) {
                sb.append(country.get(i));
            } else {
                sb.append(country.get(i) + ",");
            }
        }
        return sb.toString();
    }

}
