package gjo.message;

/**
 * MessageConverter class <br>
 * Message converter converts a message to a textual representation for copy and
 * past into email and other forms of electronic communication <br>
 * It makes sure that content is safe before exporting <br>
 * 
 */
public class MessageConverter {

	private static String startMessage = "---ContentAssurity Content begins---\n";
	public static String startBlock = "-----BEGIN CONTENT BLOCK-----";
	/**
	 * Marker length, used by MessageParser to step past the marker to the block data that follows
	 * it.
	 */
	public static int startPos = startBlock.length();
	public static String endBlock = "\n-----END CONTENT BLOCK-----";
	public static int endPos = endBlock.length();
	private static String endMessage = "---ContentAssurity Content ends---";
	private static String admsg = "Please visit http://www.reader-download.example for a free ContentAssurity reader";

	private Message mc = null;
	private StringBuffer mbuf = new StringBuffer();

	/**
	 * Constructor <br>
	 * Builds the readable header for a copy of the given message
	 */
	public MessageConverter(Message m) {
		// Works on a deep copy, so setting every message safe and serialising it below leaves the
		// caller's message unchanged.
		mc = m.deepCopy();

		// make sure that out of our stash all content is accessible
		mc.setAllMessagesSafe();
		mbuf.append(startMessage);

		mbuf.append("\n\nMessage was created on: " + mc.getCreatedDateString());
		mbuf.append("\nTime: " + mc.getCreatedTimeString());

		if (m.getMessageVector().size() < 1) {
			mbuf.append("\n\nMessage was last amended on: " + mc.getMessageLastChangedDate());
			mbuf.append("\nTime: " + mc.getMessageLastChangedTime());
		}

		if (mc.isEncrypted()) {
			mbuf.append("\n\nThis message is protected for: " + mc.getRecipients());
			System.out.println("Pasting an encrypted message");
		} else {
			System.out.println("Pasting signed only message ");
		}

		if (mc.isSigned()) {
			gjo.message.Signer signers[] = mc.getSigners();
			if (signers != null) {

				// add all of the official signer info here
				mbuf.append("\n\n====Signers====");
				for (int i = 0; i < signers.length; i++) {
					mbuf.append("\n\nSigned by: " + signers[i].getAlias());
					mbuf.append("\nSigned on: " + signers[i].getSignDate());
					mbuf.append("\nSigned on: " + signers[i].getSignTime());
				}
			}
		}

		mbuf.append("\n\n" + admsg + "\n\n");
		
	}

	/**
	 * getDisplayMessage <br>
	 * returns a formatted message ready for display in a ui component
	 */
	public String getDisplayMessage() {
		
		// Each call appends another content block to the same buffer, so the text is meant to be
		// fetched once per converter.
		mbuf.append(startBlock + '\n');
		mbuf.append(XBase64.compressObject(mc));
		// endBlock begins with a newline, and the parser matches that newline as part of the end
		// marker.
		mbuf.append(endBlock + '\n');
		mbuf.append('\n' + endMessage);
		return mbuf.toString();
	}

	public static void main(String[] args) {

	}

}
