/*
 * Collects the edition ids of issues that fall inside any of a magazine's stored subscription
 * periods. For every subscription row it scans every issue and keeps those whose published value
 * lies strictly between the period's start and end, all compared as longs.
 */
package app.tasks;

import com.evrorex.mynewstand.models.GetSubscribedIssues;
import com.evrorex.mynewstand.models.Issues;
import storage.DatabaseHelper;

import java.util.ArrayList;

public class IssueFilter {

    public ArrayList filterIssuesBySubscription(DatabaseHelper dbHelper, ArrayList issues, String magId) {
        // Stays empty when there are no subscriptions or no issues.
        ArrayList releasedEditions = new ArrayList();
        ArrayList<GetSubscribedIssues> getSubscribedIssues = dbHelper.getSubscribedIssues(magId);
        if (getSubscribedIssues != null && getSubscribedIssues.size() > 0) {
            if (issues != null && issues.size() > 0)
                for (int i = 0; i < getSubscribedIssues.size(); i++) {
                    for (int j = 0; j < issues.size(); j++) {
                        try {
                            // An issue or period whose values are not numeric throws here, and the
                            // catch skips just that pair without stopping the loops.
                            Long editionDate = Long.valueOf(((Issues) issues.get(j)).getEditionPublished());
                            int indx = editionDate.compareTo(Long.valueOf(getSubscribedIssues.get(i).getStartDate()));
                            int endIndx = editionDate.compareTo(Long.valueOf(getSubscribedIssues.get(i).getEndDate()));
                            // The test is strict: an edition published exactly on the start or end
                            // value is left out, and an edition inside two overlapping periods is
                            // added twice.
                            if (indx == 1 && endIndx == -1) {
                                releasedEditions.add(((Issues) issues.get(j)).getEditionId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
        return releasedEditions;
    }
}
