/*
 * Stores and looks up translations in the local database, lowercasing phrases on both paths so
 * lookups ignore case; stored translations are lowercased too, so cached results come back in
 * lowercase.
 */
package com.zalrevia.splayer;

import com.activeandroid.query.Select;
import com.zalrevia.splayer.model.Article;

public class TranslatorCache {
    static String get(String phrase) {
        Article article = new Select().from(Article.class)
                .where("phrase = ?", phrase.toLowerCase())
                .executeSingle();
        return (article != null) ? article.translation : null;
    }

    static void put(String phrase, String translation) {
        Article article = new Article(phrase.toLowerCase(), translation.toLowerCase());
        article.save();
    }
}
