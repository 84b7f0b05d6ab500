// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.types.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Posts one action to its service's control URL, then reports success or failure.
 */
public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation actionInvocation;
    private ControlPoint controlPoint_;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    void setControlPoint(ControlPoint controlPoint) {
        controlPoint_ = controlPoint;
    }

    @Override
    public void run() {
        UpnpResponse response = null;
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    actionInvocation.getService().getControlURL().openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\""
                    + actionInvocation.getService().getServiceType() + "#"
                    + actionInvocation.getActionName() + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                // A callback run without ControlPoint.execute() has a null control point and
                // throws NullPointerException here, while Cling checks first and throws
                // IllegalStateException.
                out.write(controlPoint_.getConfiguration().getSoapActionProcessor()
                        .writeBody(actionInvocation).getBytes(StandardCharsets.UTF_8));
            }
            response = new UpnpResponse(connection.getResponseCode(),
                    connection.getResponseMessage());
            InputStream in = response.getStatusCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            controlPoint_.getConfiguration().getSoapActionProcessor()
                    .readBody(body, actionInvocation);
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw new ActionException(ErrorCode.ACTION_FAILED, "HTTP error", null);
            }
        } catch (ActionException e) {
            actionInvocation.setFailure(e);
            failure(actionInvocation, response, createDefaultFailureMessage(actionInvocation, response));
            return;
        } catch (IOException e) {
            actionInvocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                    "Connection error: " + e, e));
            failure(actionInvocation, response, createDefaultFailureMessage(actionInvocation, response));
            return;
        }
        success(actionInvocation);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    protected String createDefaultFailureMessage(ActionInvocation invocation,
                                                 UpnpResponse operation) {
        String message = "Error: ";
        ActionException failure = invocation.getFailure();
        if (failure != null) {
            message += failure.getMessage();
        }
        if (operation != null) {
            message += " (HTTP response was: " + operation.getResponseDetails() + ")";
        }
        return message;
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation,
                                 String defaultMsg);
}
