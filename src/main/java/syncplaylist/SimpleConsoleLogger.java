package syncplaylist;

import java.util.logging.ConsoleHandler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * 	Console Logging
 * 
 * 	Enenables/Disables console logging.
 * 
 *      NOTE: 
 *              This logger disables the parent handlers of the returned logger
 * @category   	Debugging Utilities 
 */

public class SimpleConsoleLogger {

	public SimpleConsoleLogger() {
	}

	/**
	 * 
	 * Sets up a logger instance that is named the name of the class that called it
	 * 
	 * @param state is true to enable logging, false to disable logging
	 * @return   	 a Logger instance 
	 */
	
	public static Logger getLogger(boolean state) {
		StackTraceElement[] ste = new Exception().getStackTrace();
		String callerClassName = "Unknown";
		if (ste.length > 1) {
			callerClassName = ste[1].getClassName();
		}
		Logger log = Logger.getLogger(callerClassName);
		log.setUseParentHandlers(false);
		if (state == true)  {
			ConsoleHandler handler = new ConsoleHandler();
			handler.setFormatter(new LogFormatter());
			log.addHandler(handler);
		}
		return log;
	}

	/**
	 * 	Inner class LogFormatter 
	 *		Formats log entries to look similar to parent loggers
	 */
		
	private static class LogFormatter extends SimpleFormatter {
		
		/**
		 * 
		 * Overrides SimpleFormatter format(), formats strings contained in a log message
		 * 
		 * @param record is the log record to format
		 * @return  a string to be logged to a file or the console
		 */
		
		@Override
		public String format(LogRecord record) {
			Throwable e = record.getThrown();
			if (e != null) {
				String cl = record.getLoggerName();
				int i = cl.lastIndexOf(".");
				if (i > 0) {
					cl = cl.substring(i + 1, cl.length());
				}
				StringBuilder builder = new StringBuilder();
				builder.append(cl);
				builder.append("-");
				builder.append(record.getLevel());
				builder.append(": ");
				builder.append("Exception: ");
				builder.append(record.getMessage());
				builder.append("\n");
				builder.append(e.toString());

				StackTraceElement[] elements = e.getStackTrace();
				for (StackTraceElement t : elements) {
					builder.append("\n");
					builder.append(t.toString());
				}
				return builder.toString();
			} else {
				String cl = record.getLoggerName();
				int i = cl.lastIndexOf(".");
				if (i > 0) {
					cl = cl.substring(i + 1, cl.length());
				}

				StringBuilder builder = new StringBuilder();
				builder.append(cl);
				builder.append("-");
				builder.append(record.getLevel());
				builder.append(": ");

				Object[] parameters = record.getParameters();
				String msg = record.getMessage();

				if (parameters != null) {
					for (int k = 0; k < parameters.length; k++) {
						msg = msg.replace("{" + k + "}", String.valueOf(parameters[k]));
					}
				}
				builder.append(msg);
				builder.append("\n");
				return builder.toString();
			}
		}
	}
}
