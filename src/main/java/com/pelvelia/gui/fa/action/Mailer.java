package com.pelvelia.gui.fa.action;

public class Mailer {

	public Mailer() {
		try {
			// The space is already written as %20 because the subject sits inside a URI.
			String subject = "ContentAssurity%20Message";
			String[] message = new String[] { "test" };
			String msg = "";

			String arr[] = new String[3];

			// run the rundll dll to execute and start the mail program
			arr[0] = "rundll32.exe";
			// Windows only: rundll32 hands the mailto URI to the registered mail handler.
			arr[1] = "url.dll,FileProtocolHandler";

			// set message to message we want set in message buffer
			msg += "mailto:?subject=" + subject + "&body=" + message[0];

			// set the string to message and create a runtime so we can run the
			// exe
			arr[2] = msg;
			Runtime r = Runtime.getRuntime();

			// start the microsoft windows with the right mailto string
			r.exec(arr);
		} catch (Exception exc) {
			// Failures are only printed, so the constructor never throws.
			exc.printStackTrace(); // out we just default to printing out the
			// stack trace
		}
	}

	
	  public static void main(String args[]){
		  new Mailer();
	  }

}
