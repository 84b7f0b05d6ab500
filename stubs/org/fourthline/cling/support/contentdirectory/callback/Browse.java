// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.support.contentdirectory.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;

/**
 * The ContentDirectory Browse action; the DIDL-Lite result goes to received().
 */
public abstract class Browse extends ActionCallback {
    public enum Status {
        NO_CONTENT, LOADING, OK
    }

    /**
     * Fixed at 999 here, while Cling takes this default from getDefaultMaxResults(), which a
     * subclass can override.
     */
    private static final long DEFAULT_MAX_RESULTS = 999;

    public Browse(Service service, String objectID, BrowseFlag flag, String filter,
                  long firstResult, Long maxResults, SortCriterion... orderBy) {
        super(new ActionInvocation(service, "Browse"));
        StringBuilder sortCriteria = new StringBuilder();
        for (SortCriterion criterion : orderBy) {
            sortCriteria.append(sortCriteria.length() == 0 ? "" : ",").append(criterion);
        }
        actionInvocation.setInput("ObjectID", objectID);
        actionInvocation.setInput("BrowseFlag", flag);
        actionInvocation.setInput("Filter", filter);
        actionInvocation.setInput("StartingIndex", firstResult);
        actionInvocation.setInput("RequestedCount",
                maxResults == null ? DEFAULT_MAX_RESULTS : maxResults);
        actionInvocation.setInput("SortCriteria", sortCriteria);
    }

    @Override
    public void run() {
        updateStatus(Status.LOADING);
        super.run();
    }

    @Override
    public void success(ActionInvocation invocation) {
        DIDLContent didl;
        try {
            didl = DIDLContent.parse(invocation.getOutput("Result"));
        } catch (Exception e) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                    "Can't parse DIDL XML response: " + e, e));
            failure(invocation, null, createDefaultFailureMessage(invocation, null));
            return;
        }
        received(invocation, didl);
        // Chooses the status by whether the parsed DIDL is empty, while Cling skips parsing and
        // reports NO_CONTENT when the result count is zero.
        updateStatus(didl.getContainers().isEmpty() && didl.getItems().isEmpty()
                ? Status.NO_CONTENT : Status.OK);
    }

    public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);

    public abstract void updateStatus(Status status);
}
