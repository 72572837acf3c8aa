package com.quavomex.lacateespaiculturalfigueres.classes;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A language of the issues, or, with no code, all of them.
 */
public class Language {

    public String name;
    private String lang;

    private Language(String lang) {
        this.lang = lang;
        this.name = lang == null ? "All" : new Locale(lang).getDisplayLanguage();
    }

    /**
     * The "all languages" entry first, then each language of the issues in order of first
     * appearance.
     */
    public static ArrayList<Language> getLanguages(ArrayList<Issue> issues) {
        ArrayList<Language> languages = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();
        languages.add(new Language(null));

        for (Issue issue : issues) {
            if (issue.lang != null && !codes.contains(issue.lang)) {
                codes.add(issue.lang);
                languages.add(new Language(issue.lang));
            }
        }
        return languages;
    }

    /**
     * Positions in issues of the issues in this language.
     */
    public ArrayList<Integer> filterByLanguage(ArrayList<Issue> issues) {
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < issues.size(); i++) {
            if (lang == null || lang.equals(issues.get(i).lang))
                positions.add(i);
        }
        return positions;
    }
}
