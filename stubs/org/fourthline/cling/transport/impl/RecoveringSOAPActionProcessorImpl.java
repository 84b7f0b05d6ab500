// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.transport.impl;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.transport.spi.SOAPActionProcessor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Writes SOAP requests and reads responses by element names alone, so a response with missing or
 * wrong namespaces is still read.
 */
public class RecoveringSOAPActionProcessorImpl implements SOAPActionProcessor {
    private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * Unlike Cling, whose writeBody fills an ActionRequestMessage, this returns the envelope as
     * text, and each input argument becomes an unqualified element holding String.valueOf of its
     * value.
     */
    @Override
    public String writeBody(ActionInvocation invocation) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().newDocument();
            Element envelope = document.createElementNS(ENVELOPE, "s:Envelope");
            envelope.setAttributeNS(ENVELOPE, "s:encodingStyle",
                    "http://schemas.xmlsoap.org/soap/encoding/");
            document.appendChild(envelope);
            Element body = document.createElementNS(ENVELOPE, "s:Body");
            envelope.appendChild(body);
            Element action = document.createElementNS(
                    invocation.getService().getServiceType().toString(),
                    "u:" + invocation.getActionName());
            body.appendChild(action);
            for (Map.Entry<String, Object> input : invocation.getInput().entrySet()) {
                Element argument = document.createElement(input.getKey());
                argument.setTextContent(String.valueOf(input.getValue()));
                action.appendChild(argument);
            }
            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer()
                    .transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Could not write SOAP request", e);
        }
    }

    @Override
    public void readBody(String body, ActionInvocation invocation) throws ActionException {
        Element response;
        try {
            // The parser here is not namespace-aware, and a single parse failure ends in
            // ActionException, whereas Cling's recovering processor retries with repaired XML
            // before it gives up.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            response = firstChild(firstByName(document.getDocumentElement(), "Body"));
        } catch (Exception e) {
            throw new ActionException(ErrorCode.ACTION_FAILED, "Could not read SOAP response", e);
        }
        if (response == null) {
            throw new ActionException(ErrorCode.ACTION_FAILED, "No SOAP body in response", null);
        }
        if (localName(response).equals("Fault")) {
            Element code = firstByName(response, "errorCode");
            Element description = firstByName(response, "errorDescription");
            throw new ActionException(
                    code == null ? ErrorCode.ACTION_FAILED.getCode()
                            : Integer.parseInt(code.getTextContent().trim()),
                    description == null ? "SOAP fault" : description.getTextContent());
        }
        for (Node node = response.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                invocation.setOutput(localName(node), node.getTextContent());
            }
        }
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static Element firstByName(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        NodeList all = parent.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (localName(all.item(i)).equals(localName)) {
                return (Element) all.item(i);
            }
        }
        return null;
    }

    private static Element firstChild(Element parent) {
        if (parent == null) {
            return null;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }
}
