/*
 * Pulls every payload wrapped in MessageConverter's start and end block markers out of pasted
 * text, and throws when there is none. Each pass takes the text between the first start marker and
 * the first end marker, then drops everything up to the end of that end marker.
 */
package gjo.message;

import java.util.Vector;

/**
 * MessageParser <br>
 * The Content parser will now support multiple content block extraction
 */
public class MessageParser {
	private Vector blocks = new Vector();

	public MessageParser(String message) throws Exception {

		int startBlockPos = -1;
		int endBlockPos = -1;

		while (true) {
			String blockMessageData = null;

			startBlockPos = message.indexOf(MessageConverter.startBlock);
			endBlockPos = message.indexOf(MessageConverter.endBlock);

			if (startBlockPos == -1 || endBlockPos == -1) {
				break;
			}
			if ((startBlockPos + MessageConverter.startPos) >= message.length()) {
				break;
			}

			blockMessageData = message.substring(startBlockPos + MessageConverter.startPos, endBlockPos);

			// Inserting at index 0 reverses text order: blocks A then B give [B, A], so
			// getMessageBlock returns B.
			blocks.insertElementAt(blockMessageData, 0);
			message = message.substring(endBlockPos + MessageConverter.endPos, message.length());
		}

		if (blocks.size() == 0) {
			throw new Exception("Not ContentAssurity Content");
		}

	}

	/**
	 * getMessageBlock
	 */
	public String getMessageBlock() {
		if (blocks.size() == 0) {
			return null;
		}
		return (String) blocks.firstElement();
	}

	/**
	 * getMessageBlockStrings
	 */
	public Vector getMessageBlockStrings() {
		return blocks;
	}

	/**
	 * isMulipleMessages
	 */
	public boolean isMulipleMessages() {
		if (blocks.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * isSingleMessage
	 */
	public boolean isSingleMessage() {
		if (isMulipleMessages()) {
			return false;
		} else {
			return true;
		}
	}
}
