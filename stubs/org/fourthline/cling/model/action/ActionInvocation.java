// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Service;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of a service action: its input arguments, then its output or its failure.
 */
public class ActionInvocation {
    private final Service service_;
    private final String actionName_;
    private final Map<String, Object> input_ = new LinkedHashMap<>();
    private final Map<String, String> output_ = new HashMap<>();
    private ActionException failure_;

    public ActionInvocation(Service service, String actionName) {
        service_ = service;
        actionName_ = actionName;
    }

    public Service getService() {
        return service_;
    }

    public String getActionName() {
        return actionName_;
    }

    public void setInput(String name, Object value) {
        input_.put(name, value);
    }

    public Map<String, Object> getInput() {
        return input_;
    }

    public void setOutput(String name, String value) {
        output_.put(name, value);
    }

    public String getOutput(String name) {
        return output_.get(name);
    }

    public ActionException getFailure() {
        return failure_;
    }

    public void setFailure(ActionException failure) {
        failure_ = failure;
    }
}
