/*
 * Receives SAX parse diagnostics for one configuration file and tags each log line with that
 * file's path. Warnings are only logged through SmcConfig.LOGGER. Recoverable errors and fatal
 * errors are also printed to the console and then request exit through ExitControl.exit with
 * CONFIG_FAILURE, code 2.
 */
package com.garlatec.setup;

import com.garlatec.base.util.Console;
import com.garlatec.bootstrap.ExitControl;

import java.nio.file.Path;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class ConfigErrorHandler implements ErrorHandler {

  final Path file;
  final SmcConfig owner;
  ConfigErrorHandler(SmcConfig owner, Path file) {
    this.owner = owner;
    this.file = file;
  }


  @Override
  public void warning(SAXParseException exception) throws SAXException {
    SmcConfig.LOGGER.warn( "SMC configuration issue  (file: " + file + "): " + exception);
  }

  /**
   * SAX allows parsing to continue after a recoverable error, but this handler treats it the same
   * as fatalError.
   */
  @Override
  public void error(SAXParseException exception) {
    SmcConfig.LOGGER.error( "SMC configuration issue  (file: " + file + "): " + exception);
    Console.err.println("Error in server configuration (file: " + file + "): \n" + exception.getMessage());
    ExitControl.exit(ProcessExitCode.CONFIG_FAILURE.getCode());
  }

  @Override
  public void fatalError(SAXParseException exception) {
    SmcConfig.LOGGER.fatal( "SMC configuration issue  (file: " + file + "): " + exception);
    Console.err.println("Failed to start server due to invalid configuration (file: \n" + file + "): " + exception);
    ExitControl.exit(ProcessExitCode.CONFIG_FAILURE.getCode());
  }
}
