/*
 * Holds the parts common to every parsed answer: the output messages that parsers add, an
 * approval-required flag and a transaction id.
 */
package hu.galneto.szepkartya.communication.output;

import hu.galneto.szepkartya.communication.OutputMessage;

import java.util.ArrayList;
import java.util.List;

public class OutputAncestor {
	List<OutputMessage> messages = new ArrayList<OutputMessage>();
	boolean approvalRequired;
	String transactionId;

	public OutputAncestor() {
	}

	public void addMessage(OutputMessage m) {
		messages.add(m);
	}

	/**
	 * Returns the list field itself, so callers adding to it change this result.
	 */
	public List<OutputMessage> getMessages() {
		return messages;
	}

	public String getTransactionId() {
		return transactionId;
	}

	/**
	 * Stops at the first ERROR message. An empty list gives false.
	 */
	public boolean isError() {
		for (OutputMessage m : messages) {
			if (m.getType() == OutputMessage.Severity.ERROR)
				return true;
		}
		return false;
	}

	public boolean isJovahagyasszukseges() {
		return approvalRequired;
	}

	public void setJovahagyasszukseges(boolean jovahagyasszukseges) {
		this.approvalRequired = jovahagyasszukseges;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

}
