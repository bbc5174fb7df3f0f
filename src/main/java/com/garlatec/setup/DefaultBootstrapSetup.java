/*
 * Prepares a server's working folder before it starts. installConfigFiles copies two classpath
 * resources into the base folder: the descriptor's XML configuration, and the smc_starter.xsd
 * schema, which goes under an xsd subfolder. checkClientMemory compares the client memory limit in
 * a configuration file against the minimum in a template. It reads both through XPath on
 * /smc_starter/server and writes the template's value back when the configured one is lower. Both
 * methods are static and keep no state.
 */
package com.garlatec.setup;

import com.garlatec.base.util.StoneBaseException;
import com.garlatec.base.xml.UBIXmlHelper;
import com.garlatec.boot.BootLog;
import com.garlatec.bootstrap.SMCServerBootStrap;
import com.garlatec.bootstrap.ServerDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

public final class DefaultBootstrapSetup {

    protected static final String xsdDirName            = "xsd";
    protected static final String schemaFileName        = "smc_starter" + ".xsd";

    private DefaultBootstrapSetup() {
        //forbidden
    }


    /**
     * Both resources are opened before anything is written, and both must be present. The same
     * string names the resource and the target file under baseFolder, and files already there with
     * these names are overwritten.
     */
    public static void installConfigFiles(File baseFolder, ServerDescriptor serverDescriptor) throws IOException {
        // One 1024-byte buffer serves both copy loops, since they run one after the other.
        byte[] buffer = new byte[1024];
        final String xmlConfFile = serverDescriptor.getXmlConfFile();
        try (InputStream confStream = SMCServerBootStrap.class.getResourceAsStream(xmlConfFile)) {

            try (InputStream xsdStream = SmcConfig.class.getResourceAsStream(schemaFileName)) {

                int len;
                try (OutputStream out = new FileOutputStream(new File(baseFolder.getPath() + File.separator + xmlConfFile))) {

                    while ((len = confStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }

                // The xsd folder must exist before the schema's output stream is opened; when it
                // already exists mkdir returns false, and that result is ignored.
                new File(baseFolder.getPath() + File.separator + xsdDirName).mkdir();
                try (OutputStream out = new FileOutputStream(new File(baseFolder.getPath() + File.separator + xsdDirName + File.separator + schemaFileName))) {

                    while ((len = xsdStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);

                    }
                }
            }
        }
    }

    /**
     * Checks that the memory configured for the client is not less than the minimal one defined by the template. If it is, the configured
     * value is reset to the minimal one.
     *
     * @param config
     *            server configuration to be checked
     * @param template
     *            server configuration template which define the minimal requirements
     */
    public static void checkClientMemory(Path config, Path template) {
        // Starts with the current attribute name. It switches to MANAGEMENT_MAX_MEMORY_IN_MB only
        // when the configuration file lacks the current one, so the later update writes to the
        // attribute that was actually read.
        String tagAttributeToCheck = "MAX_MEMORY_IN_MB";
        try {
            String minimalRequiredMemory = "0";
            String configuredMemory = "0";
            // read template info
            try {
                minimalRequiredMemory = UBIXmlHelper.readAttributeValueInFileUsingXPath(template, "/smc_starter/server", tagAttributeToCheck);
            } catch (StoneBaseException e) {
                // The template fallback leaves tagAttributeToCheck alone: the template's older
                // attribute only supplies the minimum value.
                BootLog.LOGGER.warn("default attribute to check memory required for Client from template file {} is missing, switching to old one", template, e);
                minimalRequiredMemory = UBIXmlHelper.readAttributeValueInFileUsingXPath(template, "/smc_starter/server", "MANAGEMENT_MAX_MEMORY_IN_MB");
            }
            try {
                // get the configured memory size in the client config file
                configuredMemory = UBIXmlHelper.readAttributeValueInFileUsingXPath(config, "/smc_starter/server", tagAttributeToCheck);
            } catch (StoneBaseException e) {
                BootLog.LOGGER.warn("default attribute to check memory required for Client from configuration file {} is missing, switching to old one", config, e);
                tagAttributeToCheck = "MANAGEMENT_MAX_MEMORY_IN_MB";
                configuredMemory = UBIXmlHelper.readAttributeValueInFileUsingXPath(config, "/smc_starter/server", tagAttributeToCheck);
            }
            // If the real memory size is less than default memory record in the starter xml file, a warning message is shown and configured value is reset to default
            if (Integer.valueOf(configuredMemory) < Integer.valueOf(minimalRequiredMemory)) {
                BootLog.LOGGER.warn("Memory setup for client execution {} is below the minimal setup {}", configuredMemory, minimalRequiredMemory);
                // set the configured value to default one
                UBIXmlHelper.updateAttributeValueInFileUsingXPath(config, "/smc_starter/server", tagAttributeToCheck, minimalRequiredMemory);
            }
        } catch (StoneBaseException e) {
            // A StoneBaseException from a fallback read or from the update ends the check here
            // with only a warning. The update runs only after both reads succeed, so a failed read
            // never rewrites the configuration.
            BootLog.LOGGER.warn("Failed to check memory required for Client from template file {}", template, e);
        }
    }
}
