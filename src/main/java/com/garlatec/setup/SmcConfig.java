/*
 * Loads one starter XML file, validated against the smc_starter.xsd schema that lies beside this
 * class. Validation problems go to ConfigErrorHandler, which ends the process with CONFIG_FAILURE.
 * Exposes the server's MAX_MEMORY_IN_MB.
 */
package com.garlatec.setup;

import com.garlatec.base.logging.Loggers;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.nio.file.Path;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.SchemaFactory;

import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The only configuration value kept is the memory limit; the parsed document is not retained after
 * the constructor returns.
 */
public final class SmcConfig {

    @NonNull
    public static final Logger LOGGER = Loggers.getLogger("setup.SmcConfig");

    private final int maxMemoryInMb;

    public SmcConfig(@NonNull final Path file) throws IOException, SAXException, ParserConfigurationException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Class.getResource resolves the schema name next to this class's package unless it starts
        // with a slash, and the schema set on the factory makes each parse a validating one.
        factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(SmcConfig.class.getResource(DefaultBootstrapSetup.schemaFileName)));
        final DocumentBuilder builder = factory.newDocumentBuilder();
        // The handler receives this instance before maxMemoryInMb is assigned.
        builder.setErrorHandler(new ConfigErrorHandler(this, file));
        // Only the first server element in the document is read, wherever it is nested; any later
        // ones are ignored.
        final Element server = (Element) builder.parse(file.toFile()).getElementsByTagName("server").item(0);
        // A value such as 2048 becomes 2048 here, and the bootstrap turns it into -Xmx2048m; a
        // non-numeric value such as x is rejected by the schema check during parsing, which
        // BootstrapTest shows ending with code 2.
        this.maxMemoryInMb = Integer.parseInt(server.getAttribute("MAX_MEMORY_IN_MB"));
    }

    public int getMaxMemoryInMb() {
        return maxMemoryInMb;
    }
}
