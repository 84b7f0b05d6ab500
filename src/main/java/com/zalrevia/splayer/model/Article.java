/*
 * Persists a phrase and its translation as one row of the Dictionary table through ActiveAndroid's
 * Model base class.
 */
package com.zalrevia.splayer.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Dictionary")
public class Article extends Model {
    /**
     * Unique, so saving a duplicate phrase replaces the stored row instead of failing.
     */
    @Column(name = "phrase", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public String phrase;

    @Column(name = "translation")
    public String translation;

    public Article() {

        super();
    }

    public Article(String phrase, String translation) {

        super();

        this.phrase = phrase;
        this.translation = translation;
    }
}
