/*
 * Holds an echo selection with its indices, label and open survey, and checks that selection
 * against the survey; one static string array is shared by all instances.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoQuery;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionContext;

public class EchoSettings {

    public String title;
    public String description;
    public int selectedIndex;
    public XtParadigmSurvey survey;
    public int lastIndex;
    public String label;
    EchoQuery primaryQuery;
    EchoQuery secondaryQuery;

    public EchoSettings() {
        String[] sourceOfStrings = getStrings();
        title = "";
        description = "";
        // A value of -1 marks that no index has been chosen yet.
        selectedIndex = -1;
        lastIndex = -1;
        label = "";
        // Replacing the static array here affects every instance, not just this one.
        if (RefractionContext.getCurrent() != null) {
            setStrings(new String[1]);
        }
    }

    /* a survey is open */
    public boolean isValid() {
        return survey != null && survey.isValid();
    }

    /* the survey has the line of number lastIndex */
    public boolean isConsistent() {
        // Call this only when survey is set, since it is read without a null check; the scan stops
        // at the first line whose number equals lastIndex.
        for (int i = 0; i < survey.getLineCount(); i++) {
            if (survey.getLine(i).getLineNumber() == lastIndex) {
                return true;
            }
        }
        return false;
    }

    public static void setStrings(String[] strings) {
        EchoSettings.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }

    private static String[] strings;

    static {
        if (getStrings() == null) {
            setStrings(new String[1]);
        }
    }
}
