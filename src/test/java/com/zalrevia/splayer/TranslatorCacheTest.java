/*
 * Checks that TranslatorCache misses an unknown phrase, matches a phrase in any letter case,
 * returns translations lower-cased, and keeps a single Article row when a phrase is put again in
 * another case.
 */
package com.zalrevia.splayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.activeandroid.query.Select;
import com.zalrevia.splayer.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslatorCacheTest {
    @Test
    public void findsPhraseInAnyCaseAndReplacesItsRow() {
        assertNull(TranslatorCache.get("Good Night"));

        TranslatorCache.put("Good Night", "Bonne Nuit");
        assertEquals("bonne nuit", TranslatorCache.get("GOOD night"));

        TranslatorCache.put("good night", "Bonsoir");
        assertEquals("bonsoir", TranslatorCache.get("Good Night"));
        assertEquals(1, new Select().from(Article.class).execute().size());
    }
}
