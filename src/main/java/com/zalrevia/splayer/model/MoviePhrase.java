/*
 * Links a Movie to an Article in the MovieDictionary table, one row per pairing; ActiveAndroid
 * stores each Model field as that record's row id.
 */
package com.zalrevia.splayer.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "MovieDictionary")
public class MoviePhrase extends Model {
    @Column(name = "movie")
    public Movie movie;

    @Column(name = "article")
    public Article article;

    public MoviePhrase() {

        super();
    }

    public MoviePhrase(Movie movie, Article article) {

        super();

        this.movie = movie;
        this.article = article;
    }
}
